/*
 * Drives the main menu window. StartOnce caches child objects and the starting positions of the
 * options and exit dialog containers. OnShow loads the stage background, starts music and ads, and
 * sets which optional buttons are visible. Process turns this window's button messages into window
 * switches, modal dialogs and tracking events. In demo builds a buy panel slides in from the left
 * and a sprite pulses in brightness; DoFrame advances both from the frame delay, DrawPost draws
 * them, and initBuyButton resets them.
 */
import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.ServerAd;
import com.jalrorel.sdk.ServerArticles;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.google.GooglePlayBilling;

public class MenuMain extends MG_WINDOW {
	public static final int WinMainID = 0;
	public static final int WinOptionsID = 3;
	
	public static final int WinHelpID = 18;

	public static final int WinExitID = 12;
	
	public static final int anmBuyID = 19;
	
	private MG_TEXTURE BackGround;
	private MG_SPRITE BackGroundSprite;

	private MG_WINDOW WinOptions;
	private MG_WINDOW WinExit;

	private MG_CONTAINER Cont, ContParent;
	private MG_CONTAINER ContExit;
	private MG_BUTTON btnExit;
	
	private int ang = 0;
	private float scale = 1.0f;
	private int ds = 1;
	
	/**
	 * Start positions are recorded once so each dialog can be put back at its layout position
	 * before it is opened again.
	 */
	private int WinOptionsStartX, WinOptionsStartY;
	private int WinHelpStartX, WinHelpStartY;
	private int WinExitStartX, WinExitStartY;
	
	// buy button
	private MG_CONTAINER contBuy;
	private MG_CONTAINER contBuyTxt;
	private MG_SPRITE sprBuyFullTxt;
	private MG_SPRITE sprNoAdsTxt;
	/**
	 * contBuyX is how many pixels the buy panel still lies off-screen to the left, counted down to
	 * 0 by DoFrame. contBuyTextX is the caption container's offset from the panel.
	 */
	private int contBuyX, contBuyTextX;
	private MG_SPRITE sprBuy;
	/**
	 * Draw position of the hidden buy animation, whose sprite DrawPost draws itself.
	 */
	private int sprBuyX, sprBuyY;
	/**
	 * Brightness from 0 to 255, used for all four colour channels. sprBuyDir is +1 while rising
	 * and -1 while falling.
	 */
	private int sprBuyFade;
	private int sprBuyDir;
	
	public MenuMain() {
		super(WinMainID);
	}
	
	@Override
	public boolean StartOnce() {
		ContParent = (MG_CONTAINER)GetObject(0);
		
		btnExit = (MG_BUTTON)GetObject(7);
		
		BackGround = new MG_TEXTURE();

		WinOptions = MG_ENGINE.UI.getWindow(WinOptionsID);
		WinExit = MG_ENGINE.UI.getWindow(WinExitID);

		// The options window's root container. Process puts it back at the position recorded here
		// before showing that window.
		Cont = (MG_CONTAINER)WinOptions.GetObject(0);

		WinOptionsStartX = Cont.getX();
		WinOptionsStartY = Cont.getY();

		ContExit = (MG_CONTAINER)WinExit.GetObject(0);

		WinExitStartX = ContExit.getX();
		WinExitStartY = ContExit.getY();

		// buy game button init
		{
			contBuy = (MG_CONTAINER) GetObject(9);
			contBuyTxt = (MG_CONTAINER) GetObject(12);
			
			// Measured once while both containers sit at their layout positions. DrawPost can then
			// place the captions relative to the sliding panel.
			contBuyTextX = contBuyTxt.getDrawCx() - contBuy.getDrawCx();
			
			MG_ANIMATION anm = (MG_ANIMATION) GetObject(11);
			// Hidden so the engine does not draw it. DrawPost draws its sprite with a fading
			// colour, and only once the panel has fully arrived.
			anm.setVisible(false);
			
			sprBuyX = anm.getDrawCx();
			sprBuyY = anm.getDrawCy();
			sprBuy = anm.getSprite();
		}
		
		return true;
	}
	
	@Override
	public boolean OnShow(boolean firstTime) {
		MG_LOG.Print("MainMenu: OnShow");

		// OnClose recycles the texture, so reopening the menu reloads it. The sprite is then
		// rebuilt, stretching the whole image over the parent container.
		if (!BackGround.isLoaded()) {
			BackGround.LoadTexture("/img/menu." + MG_ENGINE.Stage + ".jpg");
			BackGroundSprite = new MG_SPRITE(BackGround,
					0, 0, ContParent.getWidth(), ContParent.getHeight(),
					0, 0,
					BackGround.getRealWidth(), BackGround.getRealHeight());
		}
		
		Main.playMusic( GameConfig.Music_MainMenu );
		
		btnExit.setVisible(Profile.active.isMoreGamesURLAvailable());

		((MG_ANIMATION)GetObject(1)).setFrame(Strings.getProperty( "flagNum", 1) == 0 ? 1 : 0 );

		// The article button is placed at x 10, at half the view height (>> 1 halves it).
		if (ServerArticles.isSupported(0))
	        ServerArticles.showButton(0, 10, MG_ENGINE.MainView.getRealHeight() >> 1, 0);
		
		if(GameData.isShowBanners) {
			ServerAd.play(0);
		}
		if(Main.igrali && Main.nadoBTF()) {
			ServerAd.play(1);
		}


		// The restore is requested while prosili is false. prosili is set before the call, so a
		// later show does not request it again, even if the call throws.
		if (!Main.igrali && Profile.active.needBanners() && !Main.prosili) {
			Main.prosili = true;
			try {
				GooglePlayBilling.getInstance().restorePurchases();
			} catch (Exception e) {
			}
		}

		// Caption sprites come from texts 186 and 187. They exist only in demo mode, which is also
		// the only mode in which DrawPost draws them.
		if( Main.HCLib_isDemoVersion() )
		{
			sprBuyFullTxt = MG_ENGINE.Render.GetFont(GameConfig.port(10)).RenderToSprite(MG_ENGINE.getTexts(186));
			sprNoAdsTxt = MG_ENGINE.Render.GetFont(GameConfig.port(10)).RenderToSprite(MG_ENGINE.getTexts(187));
		}
		// Runs in every mode. DoFrame and DrawPost ignore the buy state outside demo mode.
		initBuyButton();

		MG_OBJECT2D facebook = GetObject(15);
                facebook.setVisible(Profile.active.isExternalNetworkURLAvailable(1));
                
                MG_OBJECT2D twitter = GetObject(16);
                twitter.setVisible(Profile.active.isExternalNetworkURLAvailable(2));
                
                MG_OBJECT2D vk = GetObject(17);
		// The same condition Process checks before opening network 0.
		vk.setVisible(Profile.active.isExternalNetworkURLAvailable(0) && Strings.getProperty( "flagNum", 1) == 0);
		
		return true;
	}
	
	/**
	 * Puts the panel fully off-screen at x = -width and records that width as the distance still
	 * to slide. For example, a 200-pixel panel starts at x -200. The fade restarts from 0 and
	 * rising.
	 */
	private void initBuyButton()
	{
		int w = contBuy.getWidth();
		contBuyX = w;
		contBuy.setX(-w);
		sprBuyFade = 0;
		sprBuyDir = 1;
	}

	public void hideAds() {
	    ServerAd.stop(0, true);
	}


	@Override
	public boolean OnClose() {
		BackGround.recycle();
		if (ServerArticles.isSupported(0))
		    ServerArticles.hideButton(0);

		hideAds();
		return true;
	}

	@Override
	public boolean OnFocusLost() {
		if (ServerArticles.isSupported(0))
		    ServerArticles.hideButton(0);

		hideAds();
        
        return true;
    }

	@Override
	public boolean Draw() {
		// Draw Background
		BackGroundSprite.Draw(ContParent.getDrawCx(), ContParent.getDrawCy(),
				0);
		
		return true;
	}
	
	@Override
	public boolean DrawPost() {
		// buy button
		{
			if( Main.HCLib_isDemoVersion() )
			{
				if (contBuyX==0) {
					// All four channels take the fade value, so at 0 the sprite is black and
					// transparent, and at 255 it is untinted. The colour is reset afterwards so
					// later drawing is not tinted.
					MG_ENGINE.Render.SetRGBA(sprBuyFade, sprBuyFade, sprBuyFade, sprBuyFade);
					sprBuy.Draw(sprBuyX, sprBuyY, 0);
					MG_ENGINE.Render.SetRGBA(255, 255, 255, 255);
				}
				
				// 16.16 fixed-point scale
				int scale = GameConfig.port(11);
				float f = scale / 65536.0f;
				// Horizontal centre of the captions, shifted right by contBuyX so they slide with
				// the panel. For example, window 800, panel 200, offset 20, text width 100 and
				// contBuyX 50 give 800-200+20+50+50 = 720.
				int x = getWidth()-contBuy.getWidth()+contBuyTextX+contBuyTxt.getWidth()/2 + contBuyX;
				// Vertical centre of the caption container. The first caption is drawn ending
				// there and the second starting there.
				int y = contBuyTxt.getDrawCy()+contBuyTxt.getHeight()/2;
				// The scaled width is halved to centre the caption. For example, scale 32768 gives
				// f 0.5, so a 120-pixel sprite is shifted left by 30.
				sprBuyFullTxt.Draw( x - ((int)(sprBuyFullTxt.getWidth()*f))/2, 
							y - (int)(sprBuyFullTxt.getHeight()*f), 0, 0, 0, scale, scale, 0);
				
				sprNoAdsTxt.Draw( x - ((int)(sprNoAdsTxt.getWidth()*f))/2, 
						y, 0, 0, 0, scale, scale, 0);
			}
		}
		
		return true;
	}

    @Override
    public boolean DoFrame() {
    	int dt = MG_ENGINE.getTaktMilisecDelay();
    	if( Main.HCLib_isDemoVersion() )
    	{
    		if (contBuyX>0) {
    			// Slides half a pixel per millisecond, so 16 ms frames move it 8 pixels. The clamp
    			// lets DrawPost's contBuyX == 0 check be reached exactly.
    			contBuyX-=dt/2;
    			if (contBuyX<0) contBuyX=0;
    		}
    		contBuy.setX(-contBuyX);
    		
    		if (sprBuyDir>0)
    		{
    			// One step per millisecond, so a full rise or fall takes about 255 ms. It is
    			// clamped and reversed at each end, which makes it swing between 0 and 255.
    			sprBuyFade += dt;
    			if (sprBuyFade>255)
    			{
    				sprBuyFade=255;
    				sprBuyDir=-1;
    			}
    		} else {
    			sprBuyFade-=dt;
    			if( sprBuyFade<0 )
    			{
    				sprBuyFade=0;
    				sprBuyDir=1;
    			}
    		}
    	}
        return true;
    }
    
	@Override
	public boolean Process(int[][] msg, int Messages) {
		// Only the first Messages rows are read. Rows of kind 1 whose column 2 equals this
		// window's ID are dispatched on column 1, whose values match the object indices used in
		// OnShow (15, 16, 17).
		if (msg != null) 
		{
			for (int i = 0; i < Messages; i++) 
			{
			    // This row is only reported as "Play"; no window switch happens here.
			    if (msg[i][0] == 50 &&
				msg[i][1] == 8) 
			    {
				GameData.sendGA("Play");
			    }
                            
			    if (msg[i][0] == 1
				    && msg[i][2] == WinMainID) 
				{
					MG_LOG.Print("Message " + msg[i][1]);
					if (msg[i][1] == 4) 
					{
						Cont.SetPos(
								WinOptionsStartX,
								WinOptionsStartY);
							MG_ENGINE.UI.setModalWindow(WinOptionsID);
							GameData.sendGA("Settings");
				    }
					else
					if (msg[i][1] == 5) 
					{
							MG_ENGINE.UI.setActiveWindow(MenuAwards.WinAwardsID);
							GameData.sendGA("Trophies");
					}
					else
					if (msg[i][1] == 6) 
					{
						ContExit.SetPos(
								WinHelpStartX,
								WinHelpStartY);
							MG_ENGINE.UI.setModalWindow(MenuMain.WinHelpID);
							GameData.sendGA("Help", "From=menu");
					}
					else
                                        if (msg[i][1] == 7)
					{
						GameUtility.showMsgBoxYesNo(" ", MG_ENGINE.getTexts(250));
					}
                                        else
					if (msg[i][1] == 8)
					{
							MG_ENGINE.UI.setActiveWindow(MenuMap.WinMapID);
					}
					else if( msg[i][1] == 10 )
					{
						// Outside demo mode the buy button does nothing.
						if( Main.HCLib_isDemoVersion() )
						{
							GameData.sendGA("BuyGame", "From=menu");
							HCLib.demoPurchase();
						}
					}
                                        else
					if (msg[i][1] == 15)
					{
						// Availability is checked again here rather than relying on the button's
						// visibility.
						if( Profile.active.isExternalNetworkURLAvailable(1) ) {
							GameData.sendGA("Facebook");
							Profile.active.openExternalNetworkURL(1);
						}
					}
                                        else
					if (msg[i][1] == 16)
					{
						if( Profile.active.isExternalNetworkURLAvailable(2) ) {
							GameData.sendGA("Twitter");
							Profile.active.openExternalNetworkURL(2);
						}
					}
					else
					if (msg[i][1] == 17)
					{
						if( Profile.active.isExternalNetworkURLAvailable(0) 
								&& Strings.getProperty( "flagNum", 1) == 0) {
							GameData.sendGA("Vkontakte");
							Profile.active.openExternalNetworkURL(0);
						}
					}
				}
			}
		}

		return true;
	}
	
	@Override
	public boolean PerformKeyDown(int keycode) {
		// Key code 19 opens the exit dialog, after resetting its container to its start position.
		if (keycode == 19) {
			ContExit.SetPos(WinExitStartX, WinExitStartY);
			MG_ENGINE.UI.setModalWindow(WinExitID);
		}

		return true;
	}
	
        public void onPurchaseStateChanged(int state, int systemID) {}
        
        /**
         * Restarts the buy panel slide and stops banner ad 0.
         */
        public void updateDemo() {
		initBuyButton();
		hideAds();
	}
	// OnModalWindow close
	@Override
	public boolean OnModalWinClose(int windowID, int Result) {

		// Closing modal window 9 with result 0 opens the more-games URL; any other result does
		// nothing.
		if( windowID == 9 )
		{
			if( Result==0 )
			{
				Profile.active.openMoreGamesURL();
				GameData.sendGA("MoreGames");
			}
		}

		return true;
	}
	
}
