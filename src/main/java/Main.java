/*
 * Sets up and runs the app shell: it fixes the logical screen size, registers every menu and game
 * window, starts the SDK, ad and article services, and creates a default profile before the load
 * window opens. The engine lifecycle drives it in order: Init, InitConfig, PostInit, then
 * InitComplite, which calls initHCSDK; LoadGameData later sets isInitComplete, which gates resume
 * handling and lesson frames. Touch replays and authorization travel as engine messages in group
 * 51, which Process receives and turns into delayed actions through the shared static flags and
 * the wait countdown. Music, demo state, red-letter text and once-per-day banner bookkeeping are
 * kept in static helpers and SharedPreferences.
 */
import android.content.Context;
import android.content.SharedPreferences;

import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.ProfileManager;
import com.jalrorel.sdk.ServerAd;
import com.jalrorel.sdk.ServerArticles;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.YourCraftProfile;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.Label;

import java.util.Calendar;

public class Main extends MG_HCVIEW
{
  /**
   * Point captured from a 1234 message and replayed by sendClick once wait runs out.
   */
  private static int[] tmpTouch = { 0, 0 };

  /**
   * prevProfile keeps the active index before changePlayer switches; newProfile keeps the index
   * returned by ProfileManager.newProfile.
   */
  private static int prevProfile = -1;
  private static int newProfile = -1;

  private MG_EFFECT EffectUIModalShow;
  public static boolean etoMusika = false;
  public static boolean inPause = false;

  /**
   * redLet and specCh are parallel arrays of 28 entries each, so redLet[j] maps to specCh[j]; for
   * example %А% becomes <.
   */
  private static final String[] redLet = {
    "А","Б","В","Г","Д","Е","Ж","З","И","К","Л","М","Н","О","П","Р","С","Т","У","Ф","Х","Ц","Ч","Ш",
    "Щ","Э","Ю","Я" };
  private static final String[] specCh = { "<", ">", "[", "]", "^", "{", "}", "§", "$", "*", "~", "±",
    "¬", "|", "¦", "»", "¶", "Ð", "¢", "Æ", "¥", "£", "×", "÷", "Ħ", "đ", "þ", "ø" };
  /**
   * Numeric suffixes of the "T" string keys that setRedLetters rewrites.
   */
  private static final int[] ruStr = { 53, 54, 55, 57, 58, 59, 61, 62, 63, 65, 66, 67, 70, 71, 72, 74, 75, 76,
    77, 78, 80, 82, 130, 136, 137, 138, 139, 140, 142, 143, 144, 145, 146, 147 };

  public static boolean igrali = false;
  public static boolean prosili = false;

  public static boolean bFullscreenBannerOnScreen = false;
  /**
   * Passed as the third argument of the timer added in InitComplite.
   */
  public static final int Timer100MS = 2000;

  /**
   * needTouch and needAutorization hold actions that Process runs once wait drops to zero or
   * below; wait is lowered by the frame delay on each call.
   */
  private static boolean needTouch = false;
  private static boolean needAutorization = false;
  private static boolean isChangePlayer = false;
  private static int wait = 0;
  
  private boolean profileLoaded;
  private boolean isInitComplete;

  public Main()
  {
    MG_LOG.setDebugStatus(-1);
  }

  @Override
  public MG_ABSTRACT_ENGINE getEngine()
  {
    return MG_ENGINE.getEngine(this);
  }

  public static boolean DEMO_STARTED = false;

  @Override
  public void createApp()
  {
    MG_LOG.Print("Main.createApp");
  }

  @Override
  public void pauseApp()
  {
    MG_LOG.Print("Main.pauseApp()");
    inPause = true;
    try
    {
      if (MG_ENGINE.GetCurrentWindow() != 8
          && MG_ENGINE.UI.getActiveWindow() == GameMenu.winGameMenuID)
      {
        ((GameMenu) MG_ENGINE.UI.getWindow(GameMenu.winGameMenuID)).pause();

      }
      if (MG_ENGINE.Sound.isEnableMusic())
      {
        MG_ENGINE.Sound.StopMusic();
        MG_ENGINE.Sound.StopSound();
      }
    }
    catch (Exception e)
    {
    }

  }

  @Override
  public void resumeApp()
  {
    MG_LOG.Print("Main.resumeApp()");
    inPause = false;
    // LoadGameData sets isInitComplete, so a resume arriving before the user data is loaded
    // changes nothing but inPause.
    if (!isInitComplete)
    {
      return;
    }
    boolean ok = true;
    try
    {
      ok = MG_ENGINE.UI.getActiveWindow() != 8;
    }
    catch (Exception e)
    {
    }
    try
    {
      // etoMusika is set only by playMusic, so resuming never restarts sound unless a track was
      // requested earlier.
      if (ok && MG_ENGINE.Sound.isEnableMusic() && etoMusika)
      {
        MG_ENGINE.Sound.resumeApp();
      }
    }
    catch (Exception e2)
    {
    }
  }

  @Override
  public void destroyApp()
  {
    MG_LOG.Print("Main.destroyApp");

  }

  @Override
  public void Init()
  {

    int lRealWidth = getRealWidth();

    int lRealHeight = getRealHeight();

    // Screens wider than 1280 are drawn at 1280x800 and scaled up; a 1920x1200 screen gets a scale
    // of 1.5 on both axes.
    if (lRealWidth > 1280)
    {
      setWidth(1280);
      setHeight(800);
      getEngine().setMainView(this);
      MG_DRAW_DRIVER.setScale(getRealWidth() / (float) getWidth(), getRealHeight() / (float) getHeight());
      MG_DRAW_DRIVER.scaleEnable(true);
    }
    else if (MG_ENGINE.Stage == 14)
    {
      setWidth(800);
      setHeight(480);
      getEngine().setMainView(this);
      MG_DRAW_DRIVER.setScale((float)getRealWidth() / (float)getWidth(),(float)getRealHeight() / (float)getHeight());
      MG_DRAW_DRIVER.scaleEnable(true);
    }
    else if (MG_ENGINE.Stage == 12 && lRealHeight < 600)
    {
      setWidth(1024);
      setHeight(600);
      getEngine().setMainView(this);
      MG_DRAW_DRIVER.setScale(getRealWidth() / (float) getWidth(), getRealHeight() / (float) getHeight());
      MG_DRAW_DRIVER.scaleEnable(true);
    }
    else if (MG_ENGINE.Stage == 11)
    {
      // This branch keeps the real width and raises the height only when it is below 480, so on an
      // 800x400 screen the scale is 1.0 by 0.833; a taller screen keeps whatever height it already
      // had.
      setWidth(lRealWidth);
      if (lRealHeight < 480)
      {
        setHeight(480);
      }
      getEngine().setMainView(this);
      MG_DRAW_DRIVER.setScale(getRealWidth() / (float) getWidth(), getRealHeight() / (float) getHeight());
      MG_DRAW_DRIVER.scaleEnable(true);
    }

    MG_CONFIG.getConfig();
    MG_CONFIG.setFPS(50);
    MG_CONFIG.setShowFps(true);
    MG_CONFIG.setFpsFontID(1);

    MG_CONFIG.setUseNet(false);
    MG_CONFIG.setSoundButtonEnable(true);
    MG_CONFIG.setButtonSound(26);

    MG_LOG.Print("Width, Height: " + lRealWidth + ", " + lRealHeight, 0);
    MG_CONFIG.AddOverloadWindow(new MenuLoad());
    MG_CONFIG.AddOverloadWindow(new MenuMain());
    MG_CONFIG.AddOverloadWindow(new MenuOptions());
    MG_CONFIG.AddOverloadWindow(new MenuAwards());
    MG_CONFIG.AddOverloadWindow(new MenuInfoAward());
    MG_CONFIG.AddOverloadWindow(new MenuQuest());
    MG_CONFIG.AddOverloadWindow(new MenuMap());
    MG_CONFIG.AddOverloadWindow(new Game());
    MG_CONFIG.AddOverloadWindow(new GameMenu());
    MG_CONFIG.AddOverloadWindow(new MenuGamePause());
    MG_CONFIG.AddOverloadWindow(new MenuGameResult());
    MG_CONFIG.AddOverloadWindow(new MenuOnlineTop());
    MG_CONFIG.AddOverloadWindow(new MenuShop());
    MG_CONFIG.AddOverloadWindow(new MenuKeyboard());
    MG_CONFIG.AddOverloadWindow(new MenuStartGame());
    MG_CONFIG.AddOverloadWindow(new MenuCheat());
    MG_CONFIG.AddOverloadWindow(new MenuHelp());
    MG_CONFIG.AddOverloadWindow(new MenuNewAward());
    MG_CONFIG.AddOverloadWindow(new MenuAbout());
    MG_CONFIG.AddOverloadWindow(new MenuLesson());
    MG_CONFIG.AddOverloadWindow(new MenuProfiles());

    // Each window is registered once here before the engine activates any of them; MenuLoad is
    // opened from InitComplite.
    MG_CONFIG.SetLevelForGameState(Game.winGameID, 1);

  }

  @Override
  public void InitConfig()
  {
    MG_LOG.Print("InitConfig()................................................", 0);

    GameData.loadConfig();
    Lessons.setEnabled(true);
  }

  @Override
  public void OnExit()
  {
    HCLib.destroy();
  }

  private void initHCSDK()
  {
    // Runs from InitComplite, after the levels are loaded, and brings the SDK up fully before the
    // first window is shown.
    HCLib.setDelay(585231, 601172);

    MG_LOG.Print("Main.Init().HCLib.init...............................................");
    HCLib.init(getRealWidth(), getRealHeight(), "/translate", false, 10, 1, 92, Profile.class);

    Strings.readFile("/translate", null, null, "_eop_");

    MG_LOG.Print("Main.Init().HCLib.init OK...............................................");

    // The promotion resource id depends only on the engine stage: "s2" from stage 16 up, otherwise
    // "s1".
    String id = "s1";
    if (MG_ENGINE.Stage >= 16)
    {
      id = "s2";
    }
    YourCraftProfile.setPromotionResID(id);

    Strings.setProperty("lib.yc_wait_dlg", "0");
    Strings.setProperty("lib.monet_wait_dlg", "0");

    Strings.activateLocalization(-1);

    DEMO_STARTED = HCLib.isDemoVersion();

    // setGameVersion reads DEMO_STARTED, so it must come after the demo check above; setRedLetters
    // works on the localization activated a few lines earlier.
    setGameVersion();
    setRedLetters();

    HCLib.ready();

    ServerArticles.init(0, -1);

    ServerAd.init(0, 0, GameConfig.port(12), 0, 0);
    // fullscreen banner; the listener reports when it is shown or hidden
    ServerAd.init(1, 3, 2,
      300L, 1L, 50, 10, false, false, 0, 0, new
        OnResultListener()
        {
          @Override
          public void onResult(Object result)
          {
            try
            {
              // Every result other than ON_BANNER_SHOW is treated as the banner closing, and any
              // failure is only printed so it cannot escape the SDK callback.
              onFullscreenBannerStateChanged(result == ServerAd.ON_BANNER_SHOW);
            }
            catch (Throwable e)
            {
              e.printStackTrace();
            }
          }
        });

    // firstStartApp writes its flag on the first call, so igrali is false only on the very first
    // launch.
    igrali = !firstStartApp();
  }

  @Override
  public void PostInit()
  {
    int Wdth = getWidth();
    int Hght = getHeight();
    MG_RM resource = new MG_RM();
    resource.getText("game.d");
    resource.ParseText();
    // The values come from game.d, with the defaults shown here when a key is missing; the same
    // Wdth and Hght size both blackout effects.
    int LogoFadeMax = resource.getProperty("LogoFadeMax", 100);
    int LogoFadeMin = resource.getProperty("LogoFadeMin", 0);
    int LogoFadeStep = resource.getProperty("LogoFadeStep", 5);
    int ModalFadeMax = resource.getProperty("ModalFadeMax", 60);
    int ModalFadeMin = resource.getProperty("ModalFadeMin", 0);
    int ModalFadeStep = resource.getProperty("ModalFadeStep", 100);
    MG_CONFIG.setLogoCount(2);
    MG_CONFIG.setLogoEffect(new MG_BLACKOUT(Wdth, Hght, 4, 4, LogoFadeMin, LogoFadeMax, LogoFadeStep));
    this.EffectUIModalShow = new MG_BLACKOUT(Wdth, Hght, 4, 4, ModalFadeMin, ModalFadeMax, ModalFadeStep);
    MG_CONFIG.AddModalEffect(this.EffectUIModalShow);
  }

  @Override
  public int getTextureStage(int Stage)
  {
    // On stage 16 requests for texture stages 0 and 1 are served from stage 12; every other
    // request gets the current engine stage, whatever value was passed in.
    if ((MG_ENGINE.Stage == 16) && ((Stage == 0) || (Stage == 1)))
    {
      return 12;
    }

    return MG_ENGINE.Stage;
  }

  @Override
  public void InitComplite()
  {
    MG_LOG.Print("InitComplite", 3);
    MG_ENGINE.Timer.AddTimer(100, -1, Timer100MS, 0);

    // In debug builds levels are loaded with loadLevelsFlash first, and loadLevels is used only
    // when that returns false.
    if (GameData.isDebug)
    {
      if (!GameData.loadLevelsFlash("levels"))
      {
        GameData.loadLevels("levels");
      }
    }
    else
    {
      GameData.loadLevels("levels");
    }

    GameData.initNewGame();

    initHCSDK();
    MG_LOG.Print("Profile.active: " + Profile.active);
    if (Profile.active != null)
    {
      MG_LOG.Print("Profile.active.isLoggedIn(): " + Profile.active.isLoggedIn());
    }

    // A profile named PLAYER is created only when none exist, so the first launch always starts
    // with an active profile.
    if (ProfileManager.getProfileQty() == 0)
    {
      ProfileManager.newProfile("PLAYER");
      GameData.sendGA("Profile");
    }
    MG_ENGINE.UI.setActiveWindow(MenuLoad.WinLoadID);
  }

  public void LoadGameData()
  {
    MG_LOG.Print("Load game data", 2);
    GameData.loadUserData();
    isInitComplete = true;

  }

  @Override
  public void Draw()
  {
  }

  @Override
  public void DoFrame()
  {
    if (isInitComplete && Lessons.isEnabled())
    {
      Lessons.DoFrame();
    }
  }

  @Override
  public void PerformKeyDown(int keyCode)
  {
  }

  @Override
  public void PerformKeyUp(int keyCode)
  {
  }

  protected void forceRedraw()
  {
  }

  public static void newProfile()
  {
    String name = Profile.getNextProfileName();
    MG_LOG.Print("newProfile(). name: " + name);
    newProfile = ProfileManager.newProfile(name);
  }

  public static void authorization()
  {
    // Input stays blocked until Process receives 2003, 2004, 2007 or 2008; the queued 2001 is then
    // delayed by 50 before the authorization step runs.
    MG_ENGINE.setBlockInput(true);
    MG_ENGINE.AddMessage(new int[] { 51, 2001 });
  }

  public static void syncProfile()
  {
    final Button[] buttons = { new Button(MG_ENGINE.getTexts(33), null, null, null),
                               new Button(MG_ENGINE.getTexts(34), null, null, null) };

    OnResultListener listener = new OnResultListener()
    {
      @Override
      public void onResult(Object obj)
      {
        // Only button index 0 leads anywhere: it blocks input and queues 2006, which Process turns
        // into authorization().
        int ret = ((Integer) obj).intValue();
        if (ret == 0)
        {
          MG_ENGINE.setBlockInput(true);
          MG_ENGINE.AddMessage(new int[] { 51, 2006 });

        }
      }
    };

    HCLib.getGUI().showMessageBox(new Label(MG_ENGINE.getTexts(302)),
      new Label(MG_ENGINE.getTexts(303)), buttons, -1, listener);
  }

  public static void changePlayer()
  {
    // The previous index is stored before the new profile becomes active; isChangePlayer then
    // makes Process open the authorization form even for a profile that is already logged in.
    prevProfile = ProfileManager.getActiveProfileIndex();
    isChangePlayer = true;
    newProfile();
    authorization();
  }

  // simulates a full tap (press, drag, release) at the given point
  private void sendClick(int x, int y)
  {
    MG_LOG.Print("MG_LEVEL.Process. PerformTouchDown: " + tmpTouch[0] + ", " + tmpTouch[1]);
    // Row 0 of TouchBuf is filled again before each of the press, drag and release calls, so all
    // three carry the same point.
    MG_ENGINE.TouchBuf[0][0] = x;
    MG_ENGINE.TouchBuf[0][1] = y;
    MG_ENGINE.TouchBuf[0][2] = 0;
    getEngine().pointerPressed(MG_ENGINE.TouchBuf, 1);

    MG_ENGINE.TouchBuf[0][0] = x;
    MG_ENGINE.TouchBuf[0][1] = y;
    MG_ENGINE.TouchBuf[0][2] = 0;
    getEngine().pointerDragged(MG_ENGINE.TouchBuf, 1);

    MG_ENGINE.TouchBuf[0][0] = x;
    MG_ENGINE.TouchBuf[0][1] = y;
    MG_ENGINE.TouchBuf[0][2] = 0;
    getEngine().pointerReleased(MG_ENGINE.TouchBuf, 1);
  }

  @Override
  public boolean Process(int[][] touchBuf, int count)
  {
    // With wait at 20 and a frame delay of 20, the first call drops wait to 0 and the next call
    // sends the click; only one pending action runs per call.
    if (wait > 0)
    {
      wait -= MG_ENGINE.getTaktMilisecDelay();
    }
    else if (needTouch && wait <= 0)
    {
      needTouch = false;
      sendClick(tmpTouch[0], tmpTouch[1]);
    }
    else if (needAutorization && wait <= 0)
    {
      needAutorization = false;
      // A logged-in profile that is not being switched skips the form and goes straight to syncing
      // through message 2002.
      if (isChangePlayer || !Profile.active.isLoggedIn())
      {
        Profile.active.authorizationFormAsync("authorizationFormAsync");
      }
      else
      {
        MG_ENGINE.AddMessage(new int[] { 51, 2002 });
      }
    }

    if (touchBuf != null)
    {
      for (int i = 0; i < count; i++)
      {
        // Only messages in group 51 are handled here; any other group or unknown code is ignored,
        // and the method returns true in every case.
        if (touchBuf[i][0] == 51)
        {
          switch (touchBuf[i][1])
          {
          case 1234:
            MG_LOG.Print("Main.Process. PerformTouchDown: " + touchBuf[i][2] + ", " + touchBuf[i][3]);
            needTouch = true;
            tmpTouch[0] = touchBuf[i][2];
            tmpTouch[1] = touchBuf[i][3];
            // A later 1234 before the replay overwrites tmpTouch and restarts the countdown, so
            // only the last point is clicked.
            wait = 20;

            break;
          case 2001:
            needAutorization = true;
            wait = 50;
            profileLoaded = false;
            break;
          case 2002:
            MG_LOG.Print("getYourCraftLogin: " + Profile.active.getYourCraftLogin(), 5);
            Profile.active.syncToServerAsync(new Integer(0));
            break;
          case 2003:
            MG_LOG.Print("===============================================================");
            MG_LOG.Print("MSG_AUTORIZATION_CANCEL");
            MG_LOG.Print("===============================================================");

            MG_ENGINE.setBlockInput(false);

            break;
          case 2004:
            MG_LOG.Print("===============================================================");
            MG_LOG.Print("MSG_AUTORIZATION_ERROR");
            MG_LOG.Print("===============================================================");
            MG_ENGINE.setBlockInput(false);
            break;
          case 2006:
            Main.authorization();
            break;
          case 2007:
            // 2007 marks the profile as loaded and requests its game data, then runs on into 2008
            // to unblock input.
            profileLoaded = true;
            Profile.active.getGameData();
          case 2008:
            MG_ENGINE.setBlockInput(false);
            break;
          }
        }
      }
    }
    return true;
  }

  public static void playMusic(int i)
  {
    try
    {
      if (MG_ENGINE.Sound.isEnableMusic())
      {
        // While paused, the track is recorded with SetLastMusic instead of played, yet etoMusika
        // is still set so that resumeApp will restart sound.
        if(inPause)
          MG_ENGINE.Sound.SetLastMusic(i);
        else
          MG_ENGINE.Sound.PlayMusic(i);
        etoMusika = true;
      }
    }
    catch (Exception e)
    {

    }

  }

  public static void stopMusic()
  { MG_ENGINE.Sound.StopMusic(); }

  @Override
  public void pauseAppForGame()
  {
    try
    {
      // Like pauseApp, but only GameMenu is paused, through pauseOnWF; music keeps playing.
      if (MG_ENGINE.GetCurrentWindow() != 8
          && MG_ENGINE.UI.getActiveWindow() == GameMenu.winGameMenuID)
      {
        ((GameMenu) MG_ENGINE.UI.getWindow(GameMenu.winGameMenuID)).pauseOnWF();
      }
    }
    catch (Exception e)
    {
    }
  }

  public static boolean HCLib_isDemoVersion()
  {
    // Once DEMO_STARTED is false it stays false here without asking HCLib again; a change from
    // demo to full refreshes the main menu, if it exists, and the version text.
    if (!DEMO_STARTED)
      return false;

    DEMO_STARTED = HCLib.isDemoVersion();
    if (!DEMO_STARTED)
    {
      MenuMain menu = (MenuMain) (MG_ENGINE.UI.getWindow(MenuMain.WinMainID));
      if (menu != null)
        menu.updateDemo();
      setGameVersion();
      return false;
    }
    return true;
  }

  public static void setGameVersion()
  {
    // With Ver "Version", VVRR "1.2", demo on and isDefUp false, T19 becomes "Version .1.2".
    Strings.setProperty("T19", Strings.getProperty("Ver") + " " + (DEMO_STARTED ? "." : "")
      + Strings.getProperty("VVRR") + (!HCLib.isDefUp() ? "" : "."));
  }

  // replaces %X% markers (X a Russian capital letter) with the glyph used to draw it in red
  public static void setRedLetters()
  {
    // Runs only for the "ru" localization; strings in other languages keep their markers.
    if (!Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()].equals("ru"))
      return;
    for (int i = 0; i < ruStr.length; i++)
    {
      String text = Strings.getProperty("T" + ruStr[i]);
      for (int j = 0; j < redLet.length; j++)
      {
        String redSubstring = "%" + redLet[j] + "%";
        // indexOf finds only the first match, so each marker is replaced at most once in each
        // string, and the property is saved after each replacement.
        int index = text.indexOf(redSubstring);
        if (index != -1)
        {
          text = text.substring(0, index) + specCh[j] + text.substring(index + redSubstring.length());
          Strings.setProperty("T" + ruStr[i], text);
        }
      }

    }
  }

  /**
   * Stores the day of year when the banner appears; nadoBTF compares against it later.
   */
  public void onFullscreenBannerStateChanged(boolean press)
  {
    if (press)
    {
      bFullscreenBannerOnScreen = true;
      Calendar calendar = Calendar.getInstance();
      int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
      SharedPreferences prefs = AppCtrl.context.getSharedPreferences("forBTF", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("dayOfYear", dayOfYear);
      editor.commit();

    }
    else
      bFullscreenBannerOnScreen = false;
  }

  public static boolean nadoBTF()
  {
    Calendar calendar = Calendar.getInstance();
    int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
    SharedPreferences prefs = AppCtrl.context.getSharedPreferences("forBTF", Context.MODE_PRIVATE);
    int lastShowDay = prefs.getInt("dayOfYear", -1);
    // Returns true when nothing has been stored (-1) or the stored day differs from today; because
    // only the day of the year is kept, the same day number a year later counts as already shown.
    return lastShowDay != dayOfYear;
  }

  public static boolean firstStartApp()
  {
    // The flag is written on the first call, so only that call returns true.
    SharedPreferences prefs = AppCtrl.context.getSharedPreferences("apfnfst", Context.MODE_PRIVATE);
    if (prefs.getBoolean("nefst", false))
      return false;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("nefst", true);
    editor.commit();
    return true;
  }

}
