import com.jalrorel.sdk.Utils;

import java.util.Vector;

/**
 * Player progress, level table, bonus and shop tables, awards and settings of the game. Progress is
 * kept by the active Profile; settings and local records are kept in device files.
 */
public class GameData {

	public static boolean isDebug = false;
	public static boolean isCheat = false;

	/**
	 * Level status: a hidden level is not finished yet; a lower positive value is a better medal.
	 */
	public static final int LVL_HIDDEN = 0;
	public static final int LVL_GOLD = 1;
	public static final int LVL_SILVER = 2;
	public static final int LVL_NORMAL = 3;

	/**
	 * lvlStatus, lvlTime and lvlID all have this length. getLevelNum counts 20 levels per sea, so
	 * 80 levels make four seas.
	 */
	public static final int LEVEL_COUNT = 80;
	/**
	 * bonuses, BONUS_PARAMS and gamerBonus hold one entry per id 0 to 7. Shop card 8 has no bonus
	 * of its own.
	 */
	public static final int BONUS_COUNT = 8;

	/**
	 * Object id of each level button in map window 10: level i is object 31 + i.
	 */
	public static int[] lvlID = new int[LEVEL_COUNT];
	static {
		for (int i = 0; i < LEVEL_COUNT; i++)
			lvlID[i] = 31 + i;
	}

	/**
	 * Help pages as {animation frame, text id}.
	 */
	public static final int[][] pageHelp = {
		{0, 136}, {1, 137}, {2, 138}, {3, 139}, {4, 140}
	};

	/**
	 * Shop cards: {bonus id, kind, unused, name text id, background frame, price at level 0, 1, 2}.
	 * Kind 0 is raised up to level 3 (descriptions are name + 1 to name + 3), kind 1 is bought
	 * once, kind 2 has no force panel; id 8 adds 20 force.
	 */
	public static int[][] ShopBonus = {
		{0, 0, 0, 52, 0, 25, 100, 250},
		{1, 0, 0, 56, 1, 50, 150, 300},
		{2, 0, 0, 60, 2, 50, 150, 300},
		{3, 0, 0, 64, 3, 75, 200, 400},
		{4, 0, 0, 68, 4, 75, 200, 400},
		{5, 0, 0, 72, 5, 100, 250, 500},
		{6, 0, 0, 76, 6, 100, 250, 500},
		{7, 1, 0, 80, 7, 150, 0, 0},
		{8, 2, 0, 82, 8, 200, 0, 0}
	};

	/**
	 * Bonus templates for Bonus.setParams: sprite 16 + id on the board, slot frame id, and the
	 * force of each colour needed at levels 1 to 3.
	 */
	private static final int[][] BONUS_PARAMS = {
		{Bonus.ANIMATION, 16, Bonus.FRAME, 0, Bonus.RED1, 8, Bonus.RED2, 8, Bonus.YELLO2, 6, Bonus.RED3, 10, Bonus.YELLO3, 8},
		{Bonus.ANIMATION, 17, Bonus.FRAME, 1, Bonus.GREEN1, 8, Bonus.GREEN2, 10, Bonus.BLUE2, 6, Bonus.GREEN3, 12, Bonus.BLUE3, 8},
		{Bonus.ANIMATION, 18, Bonus.FRAME, 2, Bonus.YELLO1, 8, Bonus.RED2, 6, Bonus.YELLO2, 8, Bonus.RED3, 8, Bonus.YELLO3, 10},
		{Bonus.ANIMATION, 19, Bonus.FRAME, 3, Bonus.BLUE1, 8, Bonus.GREEN2, 6, Bonus.BLUE2, 8, Bonus.GREEN3, 8, Bonus.BLUE3, 10},
		{Bonus.ANIMATION, 20, Bonus.FRAME, 4, Bonus.RED1, 6, Bonus.GREEN1, 6, Bonus.RED2, 8, Bonus.GREEN2, 8, Bonus.RED3, 10, Bonus.GREEN3, 10},
		{Bonus.ANIMATION, 21, Bonus.FRAME, 5, Bonus.YELLO1, 6, Bonus.BLUE1, 6, Bonus.YELLO2, 8, Bonus.BLUE2, 8, Bonus.YELLO3, 10, Bonus.BLUE3, 10},
		{Bonus.ANIMATION, 22, Bonus.FRAME, 6, Bonus.RED1, 6, Bonus.BLUE1, 6, Bonus.RED2, 8, Bonus.BLUE2, 8, Bonus.RED3, 10, Bonus.BLUE3, 10},
		{Bonus.ANIMATION, 23, Bonus.FRAME, 7, Bonus.GREEN1, 6, Bonus.YELLO1, 6, Bonus.GREEN2, 6, Bonus.YELLO2, 6, Bonus.GREEN3, 6, Bonus.YELLO3, 6}
	};

	/**
	 * These are shared templates with no action. Each started level gets its own copies from
	 * newLevel.
	 */
	private static Bonus[] bonuses = new Bonus[BONUS_COUNT];
	static {
		for (int i = 0; i < BONUS_COUNT; i++)
			bonuses[i] = new Bonus(i, BONUS_PARAMS[i], null);
	}

	/**
	 * Awards as {checkAward kind, goal, mode}. Mode 0: one value reaches the goal; mode 1: the
	 * values add up to the goal; mode 2: the calls add up to the goal. Kind 20 is the number of gold
	 * medals and 21 the number of finished levels, both checked by setLevelResult.
	 */
	public static final int[][] AWARDS = {
		{0, 1, 1},		// a combo of 9 or more
		{1, 1000, 0},	// 1000 points at one go
		{2, 100, 1},	// 100 crystals
		{2, 1000, 1},	// 1000 crystals
		{3, 1, 1},		// first bonus bought
		{3, 10, 1},		// 10 bonuses bought
		{4, 10, 0},		// 10 items in one blow
		{4, 5000, 1},	// 5000 items
		{10, 50, 1},	// 50 chains broken
		{11, 3600, 2},	// an hour in levels
		{20, 10, 0},	// 10 gold medals
		{21, 20, 0},	// the first sea
		{21, 80, 0}		// every level
	};

	/**
	 * Text id of each award's title; its description is the next id.
	 */
	public static int[] AwardText = {84, 86, 88, 90, 92, 94, 96, 98, 100, 102, 104, 106, 108};

	public static Level[] levels;

	// player state
	public static long Game_Score;
	public static int Game_Coin;
	public static int Game_Force = 15;
	public static String Gamer_Name = "";
	public static int pageBook;
	/**
	 * Per award: [0] is 0 while not won, 2 once won and 1 once announced; [1] is the progress of a
	 * counting award.
	 */
	public static int[][] awards;
	public static int awardNowN;
	public static int[] lvlStatus;
	public static int[] lvlTime;
	public static byte[] gameState;
	public static byte[] records;
	public static int Sound = 1;
	public static boolean isShowBanners;

	/**
	 * One entry per bonus id: 0 while not owned, otherwise the bought level 1 to 3. A board plays
	 * one level lower.
	 */
	private static int[] gamerBonus;

	/**
	 * getMoneyBuy takes a product index from 0 to 2.
	 */
	private static final int[] MONEY_BUY = {50, 500, 2000};

	/**
	 * Without a saved file the current Sound value stays. Sound and music are always switched
	 * together.
	 */
	public static void loadConfig() {
		byte[] data = MG_RM.LoadDataDevice(GameConfig.RSCFGNAME);
		if (data != null) {
			MG_DATA_BUFFER buffer = new MG_DATA_BUFFER(data);
			GameConfig.readConfigVersion(buffer);
			// Sound follows the version, the same order saveConfig writes.
			Sound = buffer.read();
		}
		MG_ENGINE.Sound.setEnableSound(Sound != 0);
		MG_ENGINE.Sound.setEnableMusic(Sound != 0);
	}

	public static void saveConfig() {
		MG_DATA_BUFFER buffer = new MG_DATA_BUFFER(16);
		GameConfig.writeConfigVersion(buffer);
		buffer.write((byte) Sound);
		MG_RM.SaveDataDevice(GameConfig.RSCFGNAME, buffer.getData());
	}

	/**
	 * The levels file: an int count, then per level the parameter array read by Level (int
	 * array), the board settings as key/value pairs read by Match3Board (int array) and the 64
	 * board cells (short array, empty for a random board). Arrays carry a 16-bit length.
	 */
	private static boolean setLevels(byte[] data) {
		// Missing data leaves the loaded levels unchanged.
		if (data == null)
			return false;
		MG_DATA_BUFFER buffer = new MG_DATA_BUFFER(data);
		int n = buffer.readInt();
		Level[] list = new Level[n];
		for (int i = 0; i < n; i++) {
			int[] params = buffer.readIntArray();
			int[] cfg = buffer.readIntArray();
			short[] board = buffer.readShortArray();
			// A level's position in the file becomes its id.
			list[i] = new Level(i, params, board);
			// After loading, cfg is never null.
			list[i].cfg = cfg == null ? new int[0] : cfg;
			// capsOptions holds the params array itself.
			list[i].capsOptions = params;
		}
		levels = list;
		return true;
	}

	public static boolean loadLevels(String name) {
		return setLevels(new MG_RM().getData(name));
	}

	public static boolean loadLevelsFlash(String name) {
		return setLevels(MG_RM.LoadDataFlash(GameConfig.RSLFS, name));
	}

	public static void initNewGame() {
		Game_Score = 0;
		Game_Coin = 0;
		Game_Force = 15;
		pageBook = 0;
		lvlStatus = new int[LEVEL_COUNT];
		lvlTime = new int[LEVEL_COUNT];
		awards = new int[AWARDS.length][2];
		awardNowN = 0;
		gamerBonus = new int[BONUS_COUNT];
		// A new game has no running level to resume.
		gameState = null;
		Lessons.initLessons();
	}

	public static void loadUserData() {
		if (Profile.active != null)
			Profile.active.getGameData();
		// When the device has no records file, the records already loaded stay.
		byte[] data = MG_RM.LoadDataDevice(GameConfig.RSRECORDS);
		if (data != null) {
			records = data;
			Records.setData(data);
		}
	}

	public static void saveUserData() {
		if (Profile.active != null) {
			Profile.active.setGameData();
			Profile.active.save();
		}
		// Records are saved to the device even when there is no active profile.
		records = Records.getData();
		MG_RM.SaveDataDevice(GameConfig.RSRECORDS, records);
	}

	private static ItemAction newAction(int id) {
		switch (id) {
			case 0: return new DetonateAction();
			case 1: return new ChronoAction();
			case 2: return new BulletAction();
			case 3: return new MultiplierAction();
			case 4: return new RainbowAction();
			case 5: return new WarderAction();
			case 6: return new HunterAction();
			default: return new MixAction();
		}
	}

	/**
	 * A copy of level index with a fresh bonus list at the player's levels and the owned bonuses
	 * among ids in its slots.
	 */
	private static Level newLevel(int index, int n, int[] ids) {
		// levels must be loaded, and index is the level id.
		Level l = new Level(levels[index]);
		l.bonusList = new Bonus[BONUS_COUNT];
		for (int i = 0; i < BONUS_COUNT; i++) {
			l.bonusList[i] = new Bonus(i, BONUS_PARAMS[i], newAction(i));
			// A bonus bought at level 3 plays at 2. An unowned bonus also gets 0 but never reaches
			// a slot.
			l.bonusList[i].level = Math.max(0, gamerBonus[i] - 1);
		}
		Bonus[] slot = new Bonus[n];
		int k = 0;
		// ids must hold at least n entries. Unowned ids are dropped and the slots shrink: ids {0,
		// 5, 7} with only 5 owned gives one slot.
		for (int i = 0; i < n; i++)
			if (gamerBonus[ids[i]] > 0)
				slot[k++] = l.bonusList[ids[i]];
		l.bonusSlot = new Bonus[k];
		System.arraycopy(slot, 0, l.bonusSlot, 0, k);
		return l;
	}

	public static void startGame(int levelIndex, int n, int[] ids) {
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		game.setLevel(newLevel(levelIndex, n, ids));
		// Launch is sent on every start, LaunchUnique only while the level is unfinished.
		sendGA("Launch", "Level=" + getLevelNum(levelIndex));
		if (lvlStatus[levelIndex] == LVL_HIDDEN)
			sendGA("LaunchUnique", "Level=" + getLevelNum(levelIndex));
		MG_ENGINE.setEngineState(1);
		MG_ENGINE.UI.setActiveWindow(GameMenu.winGameMenuID);
	}

	/**
	 * The running level is kept as its id, the ids of its bonus slots and Game.getData; a finished
	 * level leaves nothing.
	 */
	public static void saveGame() {
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		Level l = game.getLevel();
		if (game.isEndGame() || l == null) {
			gameState = null;
			return;
		}
		// Only the slot ids are stored. Bonus levels are rebuilt from gamerBonus when loading.
		int[] ids = new int[l.bonusSlot.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = l.bonusSlot[i].ID;
		// loadGame reads back in this order: level id, slot ids, state bytes.
		MG_DATA_BUFFER buffer = new MG_DATA_BUFFER(2048);
		buffer.write(l.ID);
		buffer.write(ids);
		buffer.write(game.getData());
		gameState = buffer.getData();
	}

	public static void loadGame() {
		Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
		// With no saved state the game window is ended instead of resumed.
		if (gameState == null) {
			game.forceEndGame();
			return;
		}
		MG_DATA_BUFFER buffer = new MG_DATA_BUFFER(gameState);
		int id = buffer.readInt();
		int[] ids = buffer.readIntArray();
		byte[] state = buffer.readArray();
		// A missing slot list gives zero slots, so ids is never read.
		Level l = newLevel(id, ids == null ? 0 : ids.length, ids);
		l.levelState = state;
		game.setLevel(l);
	}

	public static void setLevelResult(Level level) {
		int id = level.ID;
		int status;
		// Times are in seconds: a gold limit of 1 min 30 s accepts a time of up to 90.
		if (level.time <= level.goldTimeMin * 60 + level.goldTimeSec)
			status = LVL_GOLD;
		else if (level.time <= level.silverTimeMin * 60 + level.silverTimeSec)
			status = LVL_SILVER;
		else
			status = LVL_NORMAL;
		// A medal only improves. A hidden level takes any result, and otherwise only a lower
		// status replaces the old one.
		if (lvlStatus[id] == LVL_HIDDEN || status < lvlStatus[id])
			lvlStatus[id] = status;
		// The level's bestTime is stored as it is, not compared.
		lvlTime[id] = level.bestTime;
		Game_Coin += level.gold;
		Game_Score += level.score;
		// A finished level drops the saved running level.
		gameState = null;

		// The counts cover all levels after this result. Awards 20 and 21 use mode 0, so the count
		// itself is compared with the goal.
		int gold = 0, done = 0;
		for (int i = 0; i < LEVEL_COUNT; i++) {
			if (lvlStatus[i] == LVL_GOLD)
				gold++;
			if (lvlStatus[i] != LVL_HIDDEN)
				done++;
		}
		checkAward(20, new int[] {gold});
		checkAward(21, new int[] {done});
	}

	/**
	 * The first level not finished yet, or the last level when all are.
	 */
	public static int getNextLevel() {
		for (int i = 0; i < LEVEL_COUNT; i++)
			if (lvlStatus[i] == LVL_HIDDEN)
				return i;
		return LEVEL_COUNT - 1;
	}

	/**
	 * Sea and level within it, both from 1, e.g. id 25 gives "2-6".
	 */
	public static String getLevelNum(int levelId) {
		return (levelId / 20 + 1) + "-" + (levelId % 20 + 1);
	}

	public static int getGamerBonusLevel(int id) {
		return gamerBonus[id];
	}

	public static void setGamerBonusLevel(int id, int level) {
		gamerBonus[id] = level;
	}

	/**
	 * This is the live array, so changes through it change the player's bonuses. setGamerBonus
	 * keeps the given array, which needs BONUS_COUNT entries.
	 */
	public static int[] getGamerBonus() {
		return gamerBonus;
	}

	public static void setGamerBonus(int[] bonus) {
		gamerBonus = bonus;
	}

	public static Bonus getBonus(int id) {
		return bonuses[id];
	}

	/**
	 * The card whose first column matches, or null.
	 */
	public static int[] getBonusShop(int bonusId) {
		for (int i = 0; i < ShopBonus.length; i++)
			if (ShopBonus[i][0] == bonusId)
				return ShopBonus[i];
		return null;
	}

	public static int getBonusCount() {
		int n = 0;
		for (int i = 0; i < BONUS_COUNT; i++)
			if (gamerBonus[i] > 0)
				n++;
		return n;
	}

	/**
	 * Whether the coins pay for some card of the shop at its current price.
	 */
	public static boolean canBuyAnyBonus() {
		for (int i = 0; i < ShopBonus.length; i++) {
			int[] row = ShopBonus[i];
			// A price of 0 means nothing to buy: a kind 0 card at level 3, or a kind 1 card
			// already owned.
			int price = 0;
			if (row[1] == 2)
				price = row[5];
			else {
				int level = gamerBonus[row[0]];
				if (row[1] == 0 && level < 3)
					price = row[5 + level];
				else if (row[1] == 1 && level == 0)
					price = row[5];
			}
			if (price > 0 && price <= Game_Coin)
				return true;
		}
		return false;
	}

	public static int getMoneyBuy(int product) {
		return MONEY_BUY[product];
	}

	/**
	 * cmd[0] selects: 0 {lvl, status, time} sets a level; 1 {delta} adds coins; 2 clears the
	 * bonuses; 3 buys every bonus; 4 clears the awards; 5 gives every award; 6 {n} sets the
	 * bonuses to level n; 7 {n} wins award n; 8 {n} marks award n as announced.
	 */
	public static void setGlobalParam(int[] cmd) {
		switch (cmd[0]) {
			case 0:
				lvlStatus[cmd[1]] = cmd[2];
				lvlTime[cmd[1]] = cmd[3];
				break;
			case 1:
				// Coins never drop below 0.
				Game_Coin = Math.max(0, Game_Coin + cmd[1]);
				break;
			case 2:
				for (int i = 0; i < BONUS_COUNT; i++)
					gamerBonus[i] = 0;
				break;
			case 3:
			case 6:
				for (int i = 0; i < ShopBonus.length; i++) {
					int[] row = ShopBonus[i];
					if (row[1] == 0)
						gamerBonus[row[0]] = cmd[0] == 3 ? 3 : cmd[1];
					else if (row[1] == 1)
						gamerBonus[row[0]] = 1;
				}
				break;
			case 4:
				awards = new int[AWARDS.length][2];
				awardNowN = 0;
				break;
			case 5:
				for (int i = 0; i < AWARDS.length; i++)
					awards[i][0] = 1;
				awardNowN = AWARDS.length;
				break;
			case 7:
				if (cmd[1] < AWARDS.length) {
					// An award already won or announced keeps its state.
					if (awards[cmd[1]][0] == 0)
						awards[cmd[1]][0] = 2;
					awardNowN = cmd[1] + 1;
				}
				break;
			case 8:
				awards[cmd[1]][0] = 1;
				break;
		}
	}

	/**
	 * Only awards of this kind that are not won yet are checked. A null param counts as 1.
	 * Progress is capped at the goal: the 5000-item award at 4990 plus 30 stores 5000 and is won.
	 */
	public static void checkAward(int kind, int[] param) {
		for (int i = 0; i < AWARDS.length; i++) {
			int[] a = AWARDS[i];
			if (a[0] != kind || awards[i][0] != 0)
				continue;
			// A non-null param needs at least one element.
			int value = (param == null || a[2] == 2) ? 1 : param[0];
			if (a[2] != 0)
				value = awards[i][1] = Math.min(a[1], awards[i][1] + value);
			if (value >= a[1])
				awards[i][0] = 2;
		}
	}

	/**
	 * An award won but not announced yet, or -1.
	 */
	public static int awardTestNow() {
		// The lowest index comes first.
		for (int i = 0; i < AWARDS.length; i++)
			if (awards[i][0] == 2)
				return i;
		return -1;
	}

	/**
	 * The asset holds emitter records one after another, each as a 16-bit length and the bytes
	 * Emitter(byte[]) reads.
	 */
	public static Emitter[] loadEmitters(String assetPath) {
		byte[] data = new MG_RM().getData(assetPath);
		Vector list = new Vector();
		if (data != null) {
			MG_DATA_BUFFER buffer = new MG_DATA_BUFFER(data);
			// Records are read to the end of the data. A missing asset gives an empty array.
			while (buffer.getPos() < buffer.getSize())
				list.addElement(new Emitter(buffer.readArray()));
		}
		Emitter[] res = new Emitter[list.size()];
		list.copyInto(res);
		return res;
	}

	public static void setEmitterSprite(Emitter[] emitters, MG_SPRITE sprite) {
		for (int i = 0; i < emitters.length; i++)
			emitters[i].setSprite(sprite);
	}

	public static void sendGA(String event) {
		Utils.track(event);
	}

	public static void sendGA(String event, String params) {
		Utils.track(event, params);
	}
}
