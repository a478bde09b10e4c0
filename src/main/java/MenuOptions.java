/*
 * Runs the options window: sound toggle, language cycling, player name, and buttons that open the
 * about or profiles windows or start a profile sync. StartOnce builds a flag sprite with one frame
 * per slice of a flag sheet and looks up the other windows. Prepare refreshes the sound button,
 * flag frame and name. It runs on each show, on message kind 5 and after each change. Sound and
 * language changes are saved with saveConfig.
 */
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.YourCraftProfile;

public class MenuOptions extends MG_WINDOW {
	public static final int WinOptionsID = 3;

	/**
	 * Number of equal-width flags across the sheet, and so the number of frames in langSprite (0
	 * to 7).
	 */
	private static final int flagiN = 8;
	
	private MG_ANIMATION animLang;
	private MG_TEXTURE flagTexture;
	private MG_SPRITE langSprite;
	private int langN;
	
	private MenuKeyboard Keyboard;

	private MenuAbout AboutWnd;
	private MenuProfiles ProfilesWnd;
	
	public MenuOptions() {
		super(WinOptionsID);
	}
	
	@Override
	public boolean StartOnce() {
		
		animLang = (MG_ANIMATION) GetObject(8);
		flagTexture = new MG_TEXTURE();
		flagTexture.LoadTexture("/img/flags.png");
		
		// Language cycling wraps at this count.
		langN = Strings.getLocalizationsShort().length;
		int w = animLang.getWidth();
		int h = animLang.getHeight();
		// For example, a 512-pixel sheet gives 64-pixel slices. Frame i takes source x 64*i, drawn
		// at the animation's size.
		int fW = flagTexture.getRealWidth() / flagiN;
		int fH = flagTexture.getRealHeight();
		
		langSprite = new MG_SPRITE(flagTexture, flagiN, flagiN);
		for( int i=0; i<flagiN;i++ )
		{
			langSprite.AddRect(0, 0, w, h, fW*i, 0, fW, fH);
			langSprite.AddFrameData(1);
		}
		
		animLang.setSprite(langSprite);
		
		Keyboard = (MenuKeyboard) MG_ENGINE.UI.getWindow(MenuKeyboard.WinKeybordID);

		AboutWnd = ( MenuAbout ) MG_ENGINE.UI.getWindow( MenuAbout.winMenuAboutID );

		ProfilesWnd = ( MenuProfiles ) MG_ENGINE.UI.getWindow( MenuProfiles.winMenuProfilesID );

		Keyboard.setInputStr(GameData.Gamer_Name);
		
		if (!YourCraftProfile.isEnabled() || Main.HCLib_isDemoVersion())
			GetObject(10).setVisible( false );
                
		return true;
	}
	
	@Override
	public boolean OnShow(boolean firstTime) {
		
		Prepare();
		
		return true;
	}

	@Override
	public boolean Prepare() {
		((MG_BUTTON) GetObject(7)).setPressed(GameData.Sound);

		((MG_ANIMATION) GetObject(8)).setFrame(Strings.getProperty("flagNum", 1));
		((MG_TEXT) GetObject(2)).setTextStr(GameData.Gamer_Name);

		return true;
	}

	@Override
	public boolean Process(int[][] msg, int Messages) {
		if (msg != null) {
			for (int i = 0; i < Messages; i++) {
				switch (msg[i][0]) {
					case 5: {
						Prepare();
						break;
					}
					case 1: {
						if (msg[i][2] != WinOptionsID) {
							break;
						} else {
							if (msg[i][1] == 12) {
								ProfilesWnd.ShowModal();
							} else if (msg[i][1] == 11) {
								// For example, with 3 localizations, index 2 becomes 3 and wraps
								// to 0.
								int lang = Strings.getActiveLocalizationIndex() + 1;
								if( lang >= langN ) lang = 0;
								Strings.activateLocalization( lang );
								Main.setGameVersion();
								Main.setRedLetters();
								MG_ENGINE.ChangeLang(lang);
								Prepare();
								GameData.saveConfig();
							}
							else if (msg[i][1] == 4) {
								AboutWnd.ShowModal();
							}
							else if (msg[i][1] == 7)
							{
			                    // 1 - Sound swaps 0 and 1, and sound and music are both enabled or
			                    // disabled together.
			                    GameData.Sound = (1 - GameData.Sound);
			                    MG_ENGINE.Sound.setEnableSound( GameData.Sound != 0 );
			                    MG_ENGINE.Sound.setEnableMusic( GameData.Sound != 0 );
			                    // On enabling, sound is post-loaded, set to the system volume, and
			                    // the menu music restarted.
			                    if( MG_ENGINE.Sound.isEnableSound() )
			                    {
			                        MG_ENGINE.Sound.PostLoad();
			                        MG_ENGINE.Sound.SetVolume(MG_ENGINE.Sound.getSystemVolume());
			                        Main.playMusic( GameConfig.Music_MainMenu );
			                    }

			                    Prepare();
			                    GameData.saveConfig();
							}
							else if (msg[i][1] == 10)
							{
								// The window closes before the sync starts.
								Close();
								Main.syncProfile();
								GameData.sendGA("Synchro");
							}
							break;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean PerformKeyDown(int keycode) {
		if (keycode == 19) {
			Close();
		}
		return true;
	}

	@Override
	public boolean OnModalWinClose(int winID, int closeResult) {
		// Closing modal window 9 with result 0 starts a new game; any other result reopens options
		// as a modal window.
		if (winID == 9) {
			if (closeResult == 0) {
				GameData.initNewGame();
			} else {
				setModalWindow(WinOptionsID);
			}
		}
		return true;
	}
	
	@Override
	public boolean OnClose() {
                return true;
	}
}
