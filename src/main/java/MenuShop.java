/*
 * Runs the shop window where the player spends coins on bonus upgrades. OnShow rebuilds the card
 * list with one element per GameData.ShopBonus row, fillLevels fills each card, and Process turns
 * touch events into selection, card rotation and calls to buy. A purchase takes the price, raises
 * the bonus level, saves, and refills the cards. When coins fall short and bank products are
 * supported, a yes/no box leads through OnModalWinClose to showBank, which opens the bank window
 * and places up to three promotion badges next to its product buttons. Badge images are loaded by
 * ShowForm into public static arrays, and a red arrow swings beside the bank button while a
 * promotion exists.
 */
import android.graphics.Bitmap;

import com.jalrorel.sdk.YourCraftProfile;

import javax.microedition.lcdui.Image;

public class MenuShop extends MG_WINDOW
{
	/**
	 * Passed to the base constructor and compared with the window field of button-down events in
	 * Process.
	 */
	public static final int					WinShopID			= 22;
	private static final int				ElementID			= 0;
	/**
	 * Object id of the list container; UseWindowList gets it with the template id ElementID and
	 * the row count.
	 */
	private static final int				BaseContID			= 34;
	
	private MG_TEXT							CoinTXT;
	private MG_TEXT							ForceTXT;
	private MG_BUTTON						buyBtn;
	
	/**
	 * -1 means no card is selected, which also shows the buy button in pressed state 2.
	 */
	private int								selected			= -1;
	/**
	 * Per-row prices from calcPrice, indexed like ShopBonus; 0 means the row has no coin price.
	 */
	private int[]							price;
	/**
	 * Last constructed instance, so the static ShowForm can reach the window.
	 */
	private static MG_WINDOW				FormThis;
	
	private Bird[]							bird;
	private MG_ANIMATION[]					BirdANIM;
	/**
	 * Object ids of the bird animations, one per entry of bird, so the array needs at least
	 * bird.length entries.
	 */
	private final int[]						FishID				= { 39, 40, 42 };
	/**
	 * Horizontal shift given to the list container in OnShow; ShowForm sets a full screen width,
	 * OnShow may replace it, and a failed force check in buy sets the window width.
	 */
	private static int						contShift			= 0;
	
	/**
	 * Screen points recorded by fillLevels for bonus id 0 only, returned by the getters below.
	 */
	private int[]							starPos				= new int[2];
	private int[]							cardPos				= new int[2];
	
	/**
	 * Frame currently set on every card's child 1; setRotateCard skips work when it is unchanged.
	 */
	private int								rotate				= 0;
	
	/**
	 * Child indexes inside each card container: the first is shown or hidden with the force group,
	 * the next four are slot icons (k + 1) and the last four slot texts (k + 5).
	 */
	private static final int[]				slotElements		= new int[] { 13, 14, 15, 16, 17, 18, 19, 20, 21 };
	
	public static MG_TEXTURE[]				ProcTexture			= new MG_TEXTURE[3];
	public static MG_SPRITE[]				ProcSprite			= new MG_SPRITE[3];
	/**
	 * Per bank product: ProcShowEnabled becomes true once its badge sprite exists, ProcShow once
	 * showBank has positioned it, and closing the bank clears ProcShow.
	 */
	public static boolean[]					ProcShow			= { false, false, false };
	public static int[]						ProcX				= { 0, 0, 0 };
	public static int[]						ProcY				= { 0, 0, 0 };
	public static boolean[]					ProcShowEnabled			= { false, false, false };
	/**
	 * Set in StartOnce; buy uses it to choose between offering the bank and a plain message.
	 */
	public static boolean					bankButtonVisible	= false;
	
	/**
	 * Set when the bank offer box is shown; OnModalWinClose opens the bank only if it is still
	 * set.
	 */
	private boolean showBank = false;
	/**
	 * Cleared by restoreWindowState and set by fillLevels, so the star offset is applied once per
	 * restore.
	 */
	private boolean starsOffsetDone = false;
	
	public MenuShop()
	{
		super(WinShopID);
		FormThis = this;
	}
	
	public static void ShowForm()
	{
		// Nothing happens until the constructor has stored an instance.
		if (FormThis != null)
		{
			try
			{
				if(YourCraftProfile.isPromotionExists())
				{
					// Slots already enabled are skipped, so images load once; any exception
					// abandons the rest of the loop and the remaining slots are retried on the
					// next call.
					for(int i = 0; i < 3; i++)
					{
						if(!ProcShowEnabled[i])
						{
							YourCraftProfile.PromotionInfo pi = YourCraftProfile.getPromotionInfo(i);
							if(pi != null)
							{
								Image img = pi.getImage();
								int pixel_h = img.getHeight();
								int pixel_w = img.getWidth();
								// One int per pixel with the row stride equal to the width, e.g. a
								// 40x20 image needs 800 entries.
								int[] pixels_rgba = new int[pixel_h * pixel_w];
								img.getRGB(pixels_rgba, 0, pixel_w, 0, 0, pixel_w, pixel_h);
								Bitmap bm = Bitmap.createBitmap(pixels_rgba, pixel_w, pixel_h, Bitmap.Config.ARGB_8888);
								
								ProcTexture[i] = new MG_TEXTURE(bm, pixel_w, pixel_h);
								if(ProcTexture[i] != null)
								{
									ProcSprite[i] = new MG_SPRITE(ProcTexture[i]);
									if(ProcSprite[i] != null)
									{
										ProcShowEnabled[i] = true;
									}								
								}
							}
						}	
					}
				}
			}
			catch (Exception e)
			{
			}
			
			// Starts the list one screen width to the right; OnShow may replace this.
			contShift = MG_ENGINE.WidthScreen;
			
			FormThis.Show();
		}
	}
	
	public boolean StartOnce()
	{
		int frameID = GameConfig.getBorderFrame();
		MG_ANIMATION anim = (MG_ANIMATION) GetObject(1);
		anim.setFrame(frameID);
		
		anim = (MG_ANIMATION) GetObject(8);
		
		MG_BUTTON b = (MG_BUTTON) GetObject(6);
		
		int supported = 0;
		// Counts products 1 to 3 only; the bank button shows if any of them is supported.
		for (int i = 1; i < 4; i++)
			if (Profile.isProductSupported(i))
				supported++;
		
		b.setVisible(supported > 0);
		bankButtonVisible = supported > 0;
		
		// Only sized here; OnShow fills both arrays, and Process reads them.
		bird = new Bird[3];
		BirdANIM = new MG_ANIMATION[bird.length];
		
		// Created once per instance from the bank button's layout.
		if (RedArrowTexture == null)
			createArrow();
		
		return true;
	}
	
	public static void showBank()
	{
		int winID = GameConfig.getBankMenu();
		
		MG_WINDOW wnd = MG_ENGINE.UI.getWindow(winID);
		MG_BUTTON b = (MG_BUTTON)wnd.GetObject(1);		
		MG_BUTTON b1 = (MG_BUTTON)wnd.GetObject(2);
		MG_BUTTON b2 = (MG_BUTTON)wnd.GetObject(3);
		
		// The three bank buttons follow products 0, 1 and 2.
		b.setVisible(Profile.isProductSupported(0));
		b1.setVisible(Profile.isProductSupported(1));
		b2.setVisible(Profile.isProductSupported(2));
		
		// Stage 16 and above uses "s2", every other stage "s1".
		String resID = "s1";
		if(MG_ENGINE.Stage >= 16) resID = "s2";
		
		YourCraftProfile.setPromotionResID(resID);
				
		if(ProcShowEnabled[0] || ProcShowEnabled[1] || ProcShowEnabled[2])
		{
			if(ProcShowEnabled[0]){
				if (b.isVisible())
				{
					// X starts at the button's right edge; stage 16+ moves left by three quarters
					// of the badge width, stage 10 by 13 pixels, others by half. E.g. right edge
					// 300, badge width 64: stage 16 gives 252, stage 12 gives 268.
					ProcX[0] = b.getDrawCx() + b.getWidth();					
					if(MG_ENGINE.Stage >= 16)
					{
						ProcX[0] -= ProcTexture[0].getRealWidth();
						ProcX[0] += (ProcTexture[0].getRealWidth() >> 2);
					}
					else if(MG_ENGINE.Stage == 10) ProcX[0] -= 13;
					else
					{
						ProcX[0] -= ProcTexture[0].getRealWidth();
						ProcX[0] += (ProcTexture[0].getRealWidth() >> 1);
					}
					// Centres the badge vertically on the button: y 50, height 80, badge height 30
					// gives 75.
					ProcY[0] = b.getDrawCy() + (b.getHeight() >> 1) - (ProcTexture[0].getRealHeight() >> 1);
					ProcShow[0] = true;					
				}
			}
			// Same placement as the first badge, against the second button.
			if(ProcShowEnabled[1]){
				if (b1.isVisible())
				{
					ProcX[1] = b1.getDrawCx() + b1.getWidth();					
					if(MG_ENGINE.Stage >= 16)
					{
						ProcX[1] -= ProcTexture[1].getRealWidth();
						ProcX[1] += (ProcTexture[1].getRealWidth() >> 2);
					}
					else if(MG_ENGINE.Stage == 10) ProcX[1] -= 13;
					else
					{
						ProcX[1] -= ProcTexture[1].getRealWidth();
						ProcX[1] += (ProcTexture[1].getRealWidth() >> 1);
					}
					ProcY[1] = b1.getDrawCy() + (b1.getHeight() >> 1) - (ProcTexture[1].getRealHeight() >> 1);
					ProcShow[1] = true;					
				}
			}
			// Same placement again, against the third button.
			if(ProcShowEnabled[2]){
				if(b2.isVisible()){
					ProcX[2] = b2.getDrawCx() + b2.getWidth();					
					if(MG_ENGINE.Stage >= 16)
					{
						ProcX[2] -= ProcTexture[2].getRealWidth();
						ProcX[2] += (ProcTexture[2].getRealWidth() >> 2);
					}
					else if(MG_ENGINE.Stage == 10) ProcX[2] -= 13;
					else
					{
						ProcX[2] -= ProcTexture[2].getRealWidth();
						ProcX[2] += (ProcTexture[2].getRealWidth() >> 1);
					}
					ProcY[2] = b2.getDrawCy() + (b2.getHeight() >> 1) - (ProcTexture[2].getRealHeight() >> 1);
					ProcShow[2] = true;					
				}
			}
		}
		
		// Its closing is handled in OnModalWinClose under the bank window id.
		MG_ENGINE.UI.setModalWindow(winID);
	}
	
	private void setParameters()
	{
		CoinTXT.setTextStr(Integer.toString(GameData.Game_Coin));
		ForceTXT.setTextStr(Integer.toString(GameData.Game_Force));
		
		// State 2 while nothing is selected, 0 once a card is picked.
		if (selected == -1)
			buyBtn.setPressed(2);
		else
			buyBtn.setPressed(0);
	}
	
	public boolean OnShow(boolean firstTime)
	{
		// Runs first because it reloads the container that the later lookups and UseWindowList
		// depend on.
		restoreWindowState();
		
		for (int i = 0; i < bird.length; i++)
			BirdANIM[i] = (MG_ANIMATION) GetObject(FishID[i]);
		
		for (int i = 0; i < bird.length; i++)
			bird[i] = new Bird(MG_ENGINE.WidthScreen, MG_ENGINE.HeightScreen);
		
		CoinTXT = (MG_TEXT) GetObject(33);
		ForceTXT = (MG_TEXT) GetObject(43);
		
		buyBtn = (MG_BUTTON) GetObject(30);
		
		UseWindowList(BaseContID, ElementID, 0, GameData.ShopBonus.length);
		
		selected = -1;
		
		setParameters();
		// While lesson 11 or 14 is unfinished, stage 10 shifts left by one element width and other
		// stages use no shift; otherwise the value from ShowForm or buy is kept.
		if (Lessons.getLessons()[14] == 0 || Lessons.getLessons()[11] == 0)
			contShift = (MG_ENGINE.Stage == 10) ? -GetObject(ElementID).getWidth() : 0;
		
		CntBase.setShift(contShift);
		fillLevels();
		
		return true;
	}
	
	public void update()
	{
		setParameters();
	}
	
	public int[] getStarPos()
	{
		return starPos;
	}
	
	public int[] getBonusCardPos()
	{
		return cardPos;
	}
	
	public boolean restoreWindowState()
	{
		try
		{
			RestoreState();
			starsOffsetDone = false;
			
			// Saves the restored layout as the new baseline before the container is resized.
			RememberState();
			
			CntBase = (MG_CONTAINER) GetObject(BaseContID);
			// Gives equal margins on both sides: screen 1280 with the container at x 40 gives
			// width 1200.
			CntBase.setWidth(MG_ENGINE.WidthScreen - CntBase.getDrawCx() * 2);
			
		}
		catch (Exception e)
		{
			MG_LOG.Print("MenuLevels: RestoreWindowState: Error: " + e.getMessage());
			return false; //couldn't restore form
		}
		
		return true;
	}
	
	private int[] calcPrice()
	{
		// Columns read here: 0 bonus id, 1 type, and 5 onward prices. Type 0 takes column level +
		// 5 (level 1 reads column 6) and keeps 0 at level 3; type 1 is priced only at level 0;
		// type 2 always uses column 5; other types stay 0.
		int size = GameData.ShopBonus.length;
		int[] price = new int[size];
		int level;
		for (int i = 0; i < size; i++)
		{
			switch (GameData.ShopBonus[i][1])
			{
				case 0:
					level = GameData.getGamerBonusLevel(GameData.ShopBonus[i][0]);
					if (level != 3)
						price[i] = GameData.ShopBonus[i][level + 5];
						break;
				case 1:
					level = GameData.getGamerBonusLevel(GameData.ShopBonus[i][0]);
					if (level == 0)
						price[i] = GameData.ShopBonus[i][5];
						break;
				case 2:
					price[i] = GameData.ShopBonus[i][5];
					break;
				default:
					
					break;
			}
		}
		return price;
	}
	
	public boolean fillLevels()
	{
		try
		{
			MG_CONTAINER con;
			MG_BUTTON card;
			MG_ANIMATION background;
			MG_ANIMATION level, cards, coins, slash, liteningStars, lock, slotIcon;
			MG_TEXT name, description, cost, forceTotal, slotText;
			int offset = 0;
			
			// The 80-pixel star offset applies only on stage 12 at screen height 768, once per
			// restore.
			if (MG_ENGINE.Stage == 12 && MG_ENGINE.HeightScreen == 768 && !starsOffsetDone)
				offset = 80;
			
			CntBase.ChildrenRemove(0);
			int size = GameData.ShopBonus.length;
			price = calcPrice();
			int myForce, force;
			int forceSize = slotElements.length;
			boolean isShowAll;
			
			for (int i = 0; i < size; i++)
			{
				// Each container must hold these children at fixed indexes; a wrong type fails the
				// cast and lands in the catch.
				con = (MG_CONTAINER) CntBase.GetElement(i);
				
				card = (MG_BUTTON) con.GetChildren(0);
				background = (MG_ANIMATION) con.GetChildren(2);
				name = (MG_TEXT) con.GetChildren(3);
				description = (MG_TEXT) con.GetChildren(4);
				
				level = (MG_ANIMATION) con.GetChildren(5);
				cards = (MG_ANIMATION) con.GetChildren(6);
				cost = (MG_TEXT) con.GetChildren(7);
				coins = (MG_ANIMATION) con.GetChildren(8);
				liteningStars = (MG_ANIMATION) con.GetChildren(9);
				lock = (MG_ANIMATION) con.GetChildren(10);
				slash = (MG_ANIMATION) con.GetChildren(11);
				forceTotal = (MG_TEXT) con.GetChildren(12);
				
				// The offset is added to the current Y once after each state restore, so repeated
				// fills do not move the stars again.
				liteningStars.setY(liteningStars.getY() + offset);
				
				background.setFrame(GameData.ShopBonus[i][4]);
				
				name.setTextStr(MG_ENGINE.getTexts(GameData.ShopBonus[i][3]));
				description.setTextStr(MG_ENGINE.getTexts(GameData.ShopBonus[i][3] + 1));
				card.setPressed(0);
				
				switch (GameData.ShopBonus[i][1])
				{
					case 0:
						// Type 0: the level frame shows the current level, the lock appears at
						// level 3 and the card only below it.
						int l = GameData.getGamerBonusLevel(GameData.ShopBonus[i][0]);
						
						level.setFrame(l);
						
						if (GameData.ShopBonus[i][0] == 0)
						{
							starPos[0] = level.getDrawCx() + level.getWidth() / 2;
							starPos[1] = level.getDrawCy() + level.getHeight();
							
							cardPos[0] = cards.getDrawCx() + cards.getWidth() / 2;
							cardPos[1] = cards.getDrawCy() + cards.getHeight() / 2;
						}
						
						lock.setVisible(l == 3);
						cards.setVisible(l < 3);
						
						if (l == 3)
							l = 2;
						
						// Description text follows the level, with level 3 treated as 2: level 0
						// uses text id + 1 and level 3 uses id + 3.
						description.setTextStr(MG_ENGINE.getTexts(GameData.ShopBonus[i][3] + l + 1));
						break;
					case 1:
						// Type 1 is locked once owned (level not 0), otherwise its card shows.
						lock.setVisible(GameData.getGamerBonusLevel(GameData.ShopBonus[i][0]) == 0 ? false : true);
						cards.setVisible(GameData.getGamerBonusLevel(GameData.ShopBonus[i][0]) == 0 ? true : false);
						level.setVisible(false);
						break;
					case 2:
						level.setVisible(false);
						lock.setVisible(false);
						cards.setVisible(true);
						break;
					default:
						
						break;
				}
				
				// Cost and coin icon show only for a positive price; bonus id 9 shows a fixed
				// "0.99" label instead of a coin amount.
				isShowAll = price[i] > 0;
				if (isShowAll)
				{
					if (GameData.ShopBonus[i][0] == 9)
						cost.setTextStr("0.99");
					else
						cost.setTextStr(Integer.toString(price[i]));
				}
				cost.setVisible(isShowAll);
				coins.setVisible(isShowAll);
				
				// Type 2 rows hide the whole force section.
				isShowAll = GameData.ShopBonus[i][1] != 2;
				
				forceTotal.setVisible(isShowAll);
				slash.setVisible(isShowAll);
				for (int j = 0; j < forceSize; j++)
					con.GetChildren(slotElements[j]).setVisible(isShowAll);
					
				if (isShowAll)
				{
					Bonus b = GameData.getBonus(GameData.ShopBonus[i][0]);
					int bonusLevel = GameData.getGamerBonusLevel(b.ID);
					bonusLevel = bonusLevel > 2 ? 2 : bonusLevel;
					
					myForce = 0;
					force = 0;
					
					// At the level clamped to 2, each slot shows only for a positive requirement,
					// and the largest is the total. Requirements {0, 15, 30, 0} with force 20 show
					// two slots, total 30, slash frame 0.
					for (int k = 0; k < 4; k++)
					{
						force = b.items[bonusLevel][k];
						if (force > myForce)
							myForce = force;
						isShowAll = force > 0;
						slotIcon = (MG_ANIMATION) con.GetChildren(slotElements[k + 1]);
						slotText = (MG_TEXT) con.GetChildren(slotElements[k + 5]);
						
						slotIcon.setVisible(isShowAll);
						slotText.setVisible(isShowAll);
						if (isShowAll)
						{
							slotIcon.setFrame(isShowAll ? 1 : 0);
							slotText.setTextStr(Integer.toString(b.items[bonusLevel][k]));
						}
					}
					forceTotal.setTextStr(Integer.toString(myForce));
					slash.setFrame(myForce > GameData.Game_Force ? 0 : 1);
				}
				
			}
			// Resets rotate to 0 without touching card frames, and returns the buy button to the
			// unselected state.
			starsOffsetDone = true;
			buyBtn.setPressed(2);
			rotate = 0;
			
		}
		catch (Exception e)
		{
			MG_LOG.Print("MenuLevels: fillLevels: Error: " + e.getMessage());
			e.printStackTrace();
			// Any failure is logged with its stack trace and returns false.
			return false; //couldn't fill form
		}
		
		return true;
	}
	
	private void setRotateCard(int newRotate)
	{
		if (newRotate == rotate)
			return;
		int size = GameData.ShopBonus.length;
		for (int i = 0; i < size; i++)
		{
			MG_CONTAINER con = (MG_CONTAINER) CntBase.GetElement(i);
			MG_ANIMATION card = (MG_ANIMATION) con.GetChildren(1);
			card.setFrame(newRotate);
		}
		rotate = newRotate;
	}
	
	private void buy(String from)
	{
		if (selected >= 0)
		{
			int[] bonus = GameData.ShopBonus[selected];
			int priceCur = price[selected];
			boolean isNoForce = true;
			// A zero price or one above the coins leads to the bank offer; bonus id 9 skips this
			// check. A type 0 bonus at level 3 has price 0 but fails level < 3, so no box appears.
			if ((priceCur == 0 || priceCur > GameData.Game_Coin)&& bonus[0] != 9)
			{
				if (bankButtonVisible)
				{
					if (bonus[1] != 2)
					{
						Bonus b = GameData.getBonus(bonus[0]);
						int level = GameData.getGamerBonusLevel(b.ID);
						
						if ((bonus[1] == 0 && level < 3) || (bonus[1] == 1 && level < 1))
						{
							showBank = true;
							GameUtility.showMsgBoxYesNo(MG_ENGINE.getTexts(173), MG_ENGINE.getTexts(191));
						}
					}
					else
					{
						showBank = true;
						GameUtility.showMsgBoxYesNo(MG_ENGINE.getTexts(173), MG_ENGINE.getTexts(191));
					}
				}
				else
					GameUtility.showMsgBox(MG_ENGINE.getTexts(173), MG_ENGINE.getTexts(305));
			}
			else
			{
				// Every one of the four requirements at the clamped level must be within the
				// player's force; the first that is not shows message 205 and stops the purchase.
				isNoForce = true;
				if (bonus[1] != 2)
				{
					Bonus b = GameData.getBonus(bonus[0]);
					
					int minForce = 0;
					int level = GameData.getGamerBonusLevel(b.ID);
					
					level = level > 2 ? 2 : level;
					
					for (int i = 0; i < 4; i++)
					{
						minForce = b.items[level][i];
						
						if (GameData.Game_Force < minForce)
						{
							isNoForce = false;
							showBank = false;
							contShift = getWidth();
							GameUtility.showMsgBox(MG_ENGINE.getTexts(173), MG_ENGINE.getTexts(205));
							break;
						}
						
					}
				}
				if (isNoForce)
				{
					// Receives the negated price of the selected row.
					GameData.setGlobalParam(new int[] { 1, -price[selected] });
					MG_ENGINE.Sound.PlaySound(GameConfig.Sound_Money, 1);
					
					MG_LOG.Print("selected " + selected);
					
					if (bonus[0] == 8)
					{
						GameData.Game_Force += 20;
						GameData.sendGA("BuyBonus", "Power=0");
						setParameters();
					}
					else
					{
						switch (bonus[1])
						{
							case 0:
								// Type 0 goes up one level, type 1 is set to level 1, and type 2
								// changes no level.
								GameData.setGamerBonusLevel(bonus[0], GameData.getGamerBonusLevel(bonus[0]) + 1);
								
								GameData.checkAward(3, null);
								
								int l = GameData.getGamerBonusLevel(bonus[0]);
								
								if (bonus[0] == 0)
									GameData.sendGA("BuyBonus", "Balloon=" + l);
								else if (bonus[0] == 1)
									GameData.sendGA("BuyBonus", "Chrono=" + l);
								else if (bonus[0] == 2)
									GameData.sendGA("BuyBonus", "Bullet=" + l);
								else if (bonus[0] == 3)
									GameData.sendGA("BuyBonus", "Multiplier=" + l);
								else if (bonus[0] == 4)
									GameData.sendGA("BuyBonus", "Rainbow=" + l);
								else if (bonus[0] == 5)
									GameData.sendGA("BuyBonus", "Guard=" + l);
								else if (bonus[0] == 6)
									GameData.sendGA("BuyBonus", "Catcher=" + l);
								
								break;
							case 1:
								GameData.setGamerBonusLevel(bonus[0], 1);
								GameData.checkAward(3, null);
								
								if (bonus[0] == 7)
									GameData.sendGA("BuyBonus", "Chaos=1");
								
								break;
							default:
								;
						}
					}
					// After saving, the selection is cleared and the cards refilled so they show
					// the new levels.
					GameData.saveUserData();
					
					//clear activ buy sign
					selected = -1;
					buyBtn.setPressed(2);
					price = calcPrice();
					
					fillLevels();
					setParameters();
					setRotateCard(0);
					
					// The from label tells whether the buy came from the button or a second card
					// click.
					GameData.sendGA("PurchaseType", from);
				}
			}
		}
	}
	
	public boolean Process(final int[][] iEvent, final int iEventCnt)
	{
		// Each frame moves the arrow and birds, shows a pending award if none is open, then
		// handles events.
		processRedArrow();// red arrow shows users that bank exists
		
		for (int i = 0; i < bird.length; i++)
		{
			bird[i].next(MG_ENGINE.getTaktMilisecDelay());
			int[] pos = bird[i].getPos();
			// getPos returns x, y and the animation frame in that order.
			BirdANIM[i].setX(pos[0]);
			BirdANIM[i].setY(pos[1]);
			BirdANIM[i].setFrame(pos[2]);
		}
		
		if (!MenuNewAward.isShow())
		{
			int id = GameData.awardTestNow();
			if (id != -1)
				MenuNewAward.ShowForm(id);
		}
		if (iEvent != null)
		{
			for (int i = 0; i < iEventCnt; i++)
			{
				switch (iEvent[i][0])
				{
					// Only buttons of this window count: 6 opens the bank, 30 buys the selection.
					case 1: // button down
						if (iEvent[i][2] == WinShopID)
						{
							switch (iEvent[i][1])
							{
								case 6:
									showBank();
									GameData.sendGA("AddCoins", "From=store");
									break;
								case 30:
									buy("From=button");
									break;
							}
						}
						
						break;
					case 4: // card clicked
						setRotateCard(0);
						int cur = iEvent[i][1];
						// a second click on the selected card buys it
						if (selected == cur)
							buy("From=bonus");
						else
							selected = cur;
						
						if (selected >= 0)
							buyBtn.setPressed(0);
						else
							buyBtn.setPressed(2);
						
						break;
					case 7:
						// Rotates every card to frame cur + 1 and drops the selection.
						cur = iEvent[i][1];
						
						
						setRotateCard(cur + 1);
						
						selected = -1;
						
						buyBtn.setPressed(2);
							
						break;
					
					default:
						break;
				}
			}
		}
		return true;
	}
	
	public boolean PerformKeyDown(int iKeyCode)
	{
		// Key 19 switches to the map window; every key is reported handled.
		if (iKeyCode == 19)
			MG_ENGINE.UI.setActiveWindow(MenuMap.WinMapID);
		return true;
	}
	
	public boolean OnModalWinClose(int winID, int buttonID)
	{
		if (winID == 9)
		{
			// The offer flag is cleared before the bank opens, so a later close of window 9 does
			// not reopen it.
			if (buttonID == 0 && showBank)
			{
				showBank = false;
				showBank();
			}
		}
		else if (winID == GameConfig.getBankMenu())
		{
			ProcShow[2] = false;
			ProcShow[1] = false;
			ProcShow[0] = false;
			
			// Bank buttons 1 to 3 buy products 0 to 2, matching the buttons set visible in
			// showBank.
			if(buttonID > 0 && buttonID < 4)
			{
				Profile.buyProduct(buttonID - 1);
				GameData.sendGA("AddCoins", "From=dialog");
			}
			
		}
		
		return true;
	}
	
	public boolean DrawPost()
	{
		// Drawn after the window so the arrow sits on top.
		drawRedArrow();
				
		return true;
	}
	
	public boolean OnClose()
	{
		return true;
	}
	
	int		oldL14;
	int		RedArrowX, RedArrowY;
	/**
	 * The arrow swings between RedArrowX0 on the left and RedArrowX on the right.
	 */
	int		RedArrowX0, RedArrowCurrX; // RedArrowX - max amplitude
	int		RedArrowStep;
	int		RedArrowCnt_;
	boolean	RedArrowToLeft	= true;
	/**
	 * Number of Process calls per arrow step.
	 */
	int		RedArrowCnt = 2;
	MG_TEXTURE		RedArrowTexture;
	MG_SPRITE		RedArrowSprite;
	
	private void createArrow()
	{
		String RESFILE = "/img/Ar";
		// Stage 10 loads its own arrow image; every other stage loads the other one.
		if (MG_ENGINE.Stage == 10)
			RESFILE += "10_.png";
		else
			RESFILE += "11_.png";
		
		RedArrowTexture = new MG_TEXTURE();
		RedArrowTexture.LoadTexture(RESFILE);
		
		MG_BUTTON b = (MG_BUTTON) GetObject(6);
		
		// Centred vertically on the bank button, starting three quarters across it.
		RedArrowY = b.getDrawCy() + (b.getHeight() >> 1) - (RedArrowTexture.getRealHeight() >> 1);
		RedArrowX = b.getDrawCx() + (b.getWidth() >> 1);
		
		RedArrowX += b.getWidth() >> 2;
		
		RedArrowX0 = RedArrowX - (b.getWidth() >> 3);
		// Step is an eighth of the width split into five, at least 1: width 160 gives step 4 and a
		// 20-pixel swing; width 32 gives step 1 and a 5-pixel swing.
		RedArrowStep = (b.getWidth() >> 3) / 5;
		if (RedArrowStep < 1)
			RedArrowStep = 1;
		RedArrowX0 = RedArrowX - RedArrowStep * 5;
		RedArrowCurrX = RedArrowX;
		RedArrowToLeft = true;
		
		RedArrowSprite = new MG_SPRITE(RedArrowTexture);
		RedArrowCnt_ = 0;
	}
	
	private void processRedArrow()
	{
		if (RedArrowTexture != null && YourCraftProfile.isPromotionExists())
		{
			// Moves one step every RedArrowCnt calls; overshooting a bound flips direction and
			// undoes the step, so x stays between the bounds.
			if (++RedArrowCnt_ >= RedArrowCnt)
			{
				RedArrowCnt_ = 0;
				if (RedArrowToLeft)
				{
					RedArrowCurrX -= RedArrowStep;
					if (RedArrowCurrX < RedArrowX0)
					{
						RedArrowToLeft = false;
						RedArrowCurrX += RedArrowStep;
					}
				}
				else
				{
					RedArrowCurrX += RedArrowStep;
					if (RedArrowCurrX > RedArrowX)
					{
						RedArrowToLeft = true;
						RedArrowCurrX -= RedArrowStep;
					}
				}
			}
		}
	}
	
	private void drawRedArrow()
	{
		// Shown only while the texture is loaded and a promotion exists.
		if (RedArrowTexture != null && YourCraftProfile.isPromotionExists())
			RedArrowSprite.Draw(RedArrowCurrX, RedArrowY, 0);
	}
}
