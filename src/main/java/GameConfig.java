/**
 * Holds the game's fixed settings: storage names, message codes, sound ids, event-name strings and
 * a table of layout values. The static methods pick resource ids or layout values from
 * MG_ENGINE.Stage and, for some stages, the screen width and height. So MG_ENGINE.Stage, and the
 * screen size where it is used, must be set before any of them is called. writeConfigVersion and
 * readConfigVersion write and read a signature followed by a version byte at the start of an
 * MG_DATA_BUFFER.
 */
public class GameConfig
{
  public static final String RSLFS = "mgdlfs";
  public static final String RSBASENAME = "mgdsq";
  public static final String RSRECORDS = "mgdsqrec";
  public static final String RSCFGNAME = "mgdsqcfg";

  /**
   * Message codes run from 2001 to 2013 with no gaps, so a new code must not reuse any value
   * already in this range.
   */
  public static final int MSG_AUTORIZATION = 2001;
  public static final int MSG_AUTORIZATION_OK = 2002;
  public static final int MSG_AUTORIZATION_CANCEL = 2003;
  public static final int MSG_AUTORIZATION_ERROR = 2004;
  public static final int MSG_LOAD_PROFILE_OK = 2005;
  public static final int MSG_SYNC_PROFILE = 2006;
  public static final int MSG_SYNC_PROFILE_OK = 2007;
  public static final int MSG_SYNC_PROFILE_ERROR = 2008;
  public static final int MSG_SELECT_GAME_TYPE = 2009;
  public static final int MSG_RESET_PROFILE = 2010;
  public static final int MSG_SAVE_PROFILE_OK = 2011;
  public static final int MSG_LOAD_SCORES_OK = 2012;
  public static final int MSG_SUBMIT_SCORES_OK = 2013;


  /**
   * writeConfigVersion writes the literals 3 and 1179010893 rather than these constants, so
   * changing a constant here does not change what is written.
   */
  public static final int configVersion = 3;
  public static final int CONFIG_SIGNATURE = 1179010893;

  public static final String PROP_ANY_PURCHASE = "ANY_PURCHASE";
  /**
   * Product indices are 0 to 2, in order of the amount in their names.
   */
  public static final int PRODUCT_MONEY_50 = 0;
  public static final int PRODUCT_MONEY_500 = 1;
  public static final int PRODUCT_MONEY_2000 = 2;

  public static final int TIME_AD_MAP = 15000;
  public static final int ACTION_SELECT_BONUS = 0;
  public static final int ACTION_SET_MULTIMODE = 1;
  public static final int ACTION_SEND_CLICK = 1234;

  public static final int SHOW_SCORE_BONUS_TIME = 2000;
  public static final int SHOW_SCORE_ITEM_TIME = 1500;
  public static final int SHOW_COMBO_TIME = 2000;
  public static final int BULLET_DELAY = 5;
  public static final int EXPLOSION_DELAY = 1;
  public static final int DETONATE_DELAY = 3;
  public static final int MULTIPLIER_DELAY = 3;
  public static final int SCORE_ADD_TIME = 1000;
  public static final int TIME_SCORE_TICK = 50;
  /**
   * Music ids start at 50, above the sound ids 0 to 30, so the two sets never share a value.
   */
  public static final int Music_MainMenu = 50;
  public static final int Music_Game1 = 51;
  public static final int Sound_ItemDestroy = 0;
  public static final int Sound_ItemBack = 1;
  public static final int Sound_AddCrystal1 = 2;
  public static final int Sound_ChainDestroy = 3;
  public static final int Sound_BonusTime = 4;
  public static final int Sound_BonusEnable = 5;
  public static final int Sound_Money = 6;
  public static final int Sound_Award = 7;
  public static final int Sound_LevelEnd = 8;
  public static final int Sound_ResultStar = 9;
  public static final int Sound_FlyCrystal = 10;
  public static final int Sound_AddCrystal2 = 11;
  public static final int Sound_AddCrystal3 = 12;
  public static final int Sound_BonusExplosion = 13;
  public static final int Sound_BonusBullet = 14;
  public static final int Sound_BonusMultiplier = 15;
  public static final int Sound_Combo1 = 16;
  public static final int Sound_Combo2 = 17;
  public static final int Sound_Combo3 = 18;
  public static final int Sound_Combo4 = 19;
  public static final int Sound_Combo5 = 20;
  public static final int Sound_Combo6 = 21;
  public static final int Sound_BonusMixer = 22;
  public static final int Sound_MapClick = 23;
  public static final int Sound_GameOver = 24;
  public static final int Sound_AwardInfo = 25;
  public static final int Sound_GuiClick = 26;
  public static final int Sound_BonusRainbow = 27;
  public static final int Sound_BonusWarder = 28;
  public static final int Sound_BonusHunter = 29;
  public static final int Sound_ScoreTick = 30;
  /**
   * Both arrays are public and mutable and map a variant index to a sound id. For example,
   * comboSounds[0] is Sound_Combo1 (16) and crystalSounds[2] is Sound_AddCrystal3 (12). Any index
   * must stay below the length, which is 3 for crystalSounds and 6 for comboSounds.
   */
  public static int[] crystalSounds = { Sound_AddCrystal1, Sound_AddCrystal2, Sound_AddCrystal3 };
  public static int[] comboSounds = { Sound_Combo1, Sound_Combo2, Sound_Combo3, Sound_Combo4, Sound_Combo5, Sound_Combo6 };

  private static final int AL_L = 0;
  private static final int AL_C = 2;

  /**
   * The S_BUY_BONUS_* strings end with "=", unlike the other names. Joining a value to one gives a
   * key-value pair: S_BUY_BONUS_BULLET + 3 gives "Bullet=3".
   */
  public static final String S_START_LEVEL = "Launch";
  public static final String S_START_LEVEL1 = "LaunchUnique";
  public static final String S_VICTORY_LEVEL = "Victory";
  public static final String S_RESTART_LEVEL = "Restart";
  public static final String S_BONUS_USED = "BonusUsed";
  public static final String S_HIT_BOOK = "Book";
  public static final String S_HIT_STORE = "Store";
  public static final String S_HIT_PLAY = "Play";
  public static final String S_HIT_BANK = "AddCoins";
  public static final String S_HIT_ACHIV = "Trophies";
  public static final String S_HIT_SCORES = "HighScores";
  public static final String S_HIT_FACEBOOK = "Facebook";
  public static final String S_HIT_VKONTAKTE = "Vkontakte";
  public static final String S_HIT_TWITTER = "Twitter";
  public static final String S_HIT_MORE_GAMES = "MoreGames";
  public static final String S_HIT_SETTINGS = "Settings";
  public static final String S_HIT_HELP = "Help";
  public static final String S_HIT_SYN = "Synchro";
  public static final String S_HIT_SYNHS = "HighScoresSynchro";
  public static final String S_PURCHASE = "PurchaseType";
  public static final String S_BUY_GAME = "BuyGame";
  public static final String S_BUY_BONUS = "BuyBonus";
  public static final String S_BUY_BONUS_POWER = "Power=";
  public static final String S_BUY_BONUS_BULLET = "Bullet=";
  public static final String S_BUY_BONUS_CHAOS = "Chaos=";
  public static final String S_BUY_BONUS_CATCHER = "Catcher=";
  public static final String S_BUY_BONUS_FISH = "Balloon=";
  public static final String S_BUY_BONUS_MULTIPLIER = "Multiplier=";
  public static final String S_BUY_BONUS_RAINBOW = "Rainbow=";
  public static final String S_BUY_BONUS_GUARD = "Guard=";
  public static final String S_BUY_BONUS_CHRONO = "Chrono=";
  public static final String S_ADD_PROFILE = "Profile";
  public static final String S_CHANGE_PROFILE = "ProfileChange";
  public static final String S_MEDALS_LEVEL = "Medals";
  /**
   * The PORT_* values 0 to 12 are the row indexes of the port table, one for each of its 13 rows.
   */
  public static final int PORT_CURSOR_OFFSET = 0;
  public static final int PORT_SCORE_FONT_ITEM = 1;
  public static final int PORT_SCORE_FONT_BONUS = 2;
  public static final int PORT_SCORE_TARGET_BAR_SIZE = 3;
  public static final int PORT_COMBO_FONT = 4;
  public static final int PORT_ACTIVE_LEVEL_DY = 5;
  public static final int PORT_LESSON_POS_GAME = 6;
  public static final int PORT_LESSON_DELAY = 7;
  public static final int PORT_MAX_SCALE_LC = 8;
  public static final int PORT_X_CARRIAGE = 9;
  public static final int PORT_BUY_BUTTON_FONT = 10;
  public static final int PORT_BUY_BUTTON_SCALE = 11;
  public static final int PORT_AD_ALIGN = 12;
  // rows are PORT_* parameters, columns are engine stages
  public static final int[][] port = {
    new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 9, 0, 0, 0, 9, 9 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 8, 8 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 28, 40, 0, 0, 0, 38, 38 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 8, 8 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000, 10000 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 85196, 98304, 131072, 131072, 131072, 131072, 131072, 131072 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 112, 150, 150, 150, 150, 150, 150, 150 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 11, 0, 0, 0, 0, 0, 0 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 58982, 55705, 55705, 55705, 55705, 55705, 55705, 55705 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2 }
  };

  /**
   * Returns the table entry at row t and column Stage. For example, with Stage 11,
   * port(PORT_X_CARRIAGE) reads row 9 at index 11, which is 150. With Stage 10 it reads 112
   * instead. Each row has 18 columns, so Stage outside 0 to 17, or t outside 0 to 12, throws
   * ArrayIndexOutOfBoundsException.
   */
  public static int port(int t)
  {
    return port[t][MG_ENGINE.Stage];
  }

  /**
   * Stage 12 chooses by height: below 600 gives 174, from 600 up to 767 gives 139, and 768 or more
   * gives 9. For example, a height of 700 gives 139. Stage 16 splits at 750, giving 139 below and
   * 9 otherwise. Every other stage gives 9.
   */
  public static int getItemAnim()
  {
    int w = MG_ENGINE.WidthScreen;
    int h = MG_ENGINE.HeightScreen;

    switch (MG_ENGINE.Stage) {
    case 12:
      return (h >= 600) ? (h < 768) ? 139 : 9 : 174;
    case 16:
      return h < 750 ? 139 : 9;
    }return 9;
  }

  /**
   * Stage 12 gives 25 whatever the size. Stage 16 gives 19 only when the height is under 750.
   * Stage 11 gives 19 only when the height is exactly 600, so 601 already falls back to 2.
   */
  public static int getGame()
  {
    int w = MG_ENGINE.WidthScreen;
    int h = MG_ENGINE.HeightScreen;

    switch (MG_ENGINE.Stage) {
    case 12:
      return 25;
    case 16:
      return h < 750 ? 19 : 2;
    case 11:
      return h == 600 ? 19 : 2;
    }
    return 2;
  }

  /**
   * Stage 12 always gives 24. Stage 11 gives 23 only for heights above 480. Every other case gives
   * 1.
   */
  public static int getGameMenu()
  {
    int w = MG_ENGINE.WidthScreen;
    int h = MG_ENGINE.HeightScreen;

    switch (MG_ENGINE.Stage) {
    case 12:
      return 24; case 11:
      return h > 480 ? 23 : 1;
    }
    return 1;
  }

  /**
   * Only Stage 12 with a height under 600 gives 26. Every other case gives 16.
   */
  public static int getStartGameMenu()
  {
    int w = MG_ENGINE.WidthScreen;
    int h = MG_ENGINE.HeightScreen;

    switch (MG_ENGINE.Stage) {
    case 12:
      return (h >= 600) ? 16 : 26;
    }
    return 16;
  }

  /**
   * Stage 12 gives 23 below a height of 600. Stage 11 gives 24 above 480. All other cases give 4.
   */
  public static int getAwardsMenu()
  {
    int w = MG_ENGINE.WidthScreen;
    int h = MG_ENGINE.HeightScreen;

    switch (MG_ENGINE.Stage) {
    case 12:
      return (h < 600) ? 23 : 4;
    case 11:
      return (h > 480) ? 24 : 4;
    }
    return 4;
  }

  /**
   * For each stage, getProfilesMenu, this method, getBankMenu and getFullVersionMenu return four
   * consecutive ids: 23 to 26 for stage 10, 26 to 29 for 11, 30 to 33 for 12, and 24 to 27
   * otherwise. A new stage case has to be added to all four so the pattern holds.
   */
  public static int getQuestMenu()
  {
    switch (MG_ENGINE.Stage) {
    case 10:
      return 24;
    case 11:
      return 27;
    case 12:
      return 31;
    }
    return 25;
  }

  /**
   * Only Stage 10 maps to 10. Every other stage, including 12 and 16, maps to 11.
   */
  public static int getQuestStage()
  {
    switch (MG_ENGINE.Stage) {
    case 10:
      return 10;
    }
    return 11;
  }

  public static int getFullVersionMenu()
  {
    switch (MG_ENGINE.Stage) {
    case 10:
      return 26;
    case 11:
      return 29;
    case 12:
      return 33;
    }
    return 27;
  }

  /**
   * Stage 12 uses height thresholds: under 600 gives 2, under 768 gives 1, and otherwise 0. Stage
   * 16 needs exact sizes, each accepting two heights one pixel apart. Any width of 1366 gives 4
   * whatever the height, and a size such as 1280x760 falls through to 0. In stage 11, a width of
   * 854 gives 1 before the height is checked. Otherwise a height of exactly 600 gives 2, and
   * anything else 0.
   */
  public static int getBorderFrame()
  {
    int w = MG_ENGINE.WidthScreen;
    int h = MG_ENGINE.HeightScreen;

    switch (MG_ENGINE.Stage) {
    case 12:
      return h < 600 ? 2 : h < 768 ? 1 : 0;
    case 16:
      if ((w == 1196) && ((h == 719) || (h == 720)))
        return 2;
      if ((w == 1280) && ((h == 799) || (h == 800)))
        return 1;
      if ((w == 1280) && ((h == 719) || (h == 720)))
        return 3;
      if (w == 1366) {
        return 4;
      }
      return 0;
    case 11:
      return w != 854 ? (h == 600) ? 2 : 0 : 1;
    }
    return 0;
  }

  public static int getProfilesMenu()
  {
    switch (MG_ENGINE.Stage) {
    case 10:
      return 23;
    case 11:
      return 26;
    case 12:
      return 30;
    }
    return 24;
  }

  public static int getBankMenu()
  {
    switch (MG_ENGINE.Stage) {
    case 10:
      return 25;
    case 11:
      return 28;
    case 12:
      return 32;
    }
    return 26;
  }

  /**
   * Builds a new three-element array on each call, so a caller changing it does not affect later
   * calls. Stage 11 differs from stage 10 only in the last value, 157 instead of 156.
   */
  public static int[] getSilverButton()
  {
    switch (MG_ENGINE.Stage) {
    case 10:
      return new int[] { 92, 134, 156 };
    case 11:
      return new int[] { 92, 134, 157 };
    case 12:
      return new int[] { 60, 128, 173 };
    }
    return new int[] { 164, 165, 166 };
  }

  /**
   * The int signature must come before the version byte, because readConfigVersion checks the
   * signature first and then reads the byte.
   */
  public static void writeConfigVersion(MG_DATA_BUFFER mdb)
  {
    mdb.write(1179010893);
    mdb.write((byte) 3);
  }

  // returns 0 and rewinds the buffer when the signature is missing
  public static int readConfigVersion(MG_DATA_BUFFER mdb)
  {
    int v;
    // The signature is consumed either way. On a match, the next read() returns the version byte
    // written after it.
    if (mdb.readInt() == 1179010893) {
      v = mdb.read();
    }
    else {
      // setPos(0) moves to the absolute start of the buffer. It therefore restores the data only
      // when the signature was expected at position 0. A return of 0 cannot be mistaken for a real
      // version, because 3 is what gets written.
      mdb.setPos(0);
      v = 0;
    }
    return v;
  }
}
