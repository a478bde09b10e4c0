/*
 * Keeps one player's saved progress as a YourCraftProfile subclass, moving it between its own
 * fields, the static GameData and Lessons state, and a byte stream for local and server storage.
 * onLoad fills the fields from a stream, onActivate makes this the static active profile and
 * pushes its fields into GameData through getGameData, and setGameData pulls the current GameData
 * back before onSave writes it out. Server callbacks post numbered engine messages,
 * onProfileSynchronization merges another copy field by field, and purchase callbacks set a
 * purchase flag that switches banners off. onSave must write fields in exactly the order onLoad
 * reads them.
 */
import android.content.Context;
import android.content.SharedPreferences;

import com.jalrorel.sdk.DataInputStreamEx;
import com.jalrorel.sdk.DataOutputStreamEx;
import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.XInt;
import com.jalrorel.sdk.YourCraftException;
import com.jalrorel.sdk.YourCraftProfile;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.Label;

import java.io.IOException;
import java.util.Hashtable;

public class Profile extends YourCraftProfile {
	/**
	 * Bit in flags, set by every purchase state that onPurchaseStateChanged handles and checked by
	 * needBanners.
	 */
	public static final int FLAG_ANY_PURCHASE = 1 << 0;
	
	// static
	public static Profile active;
	/**
	 * Only getNextProfileName changes this, by pre-increment, so the first name is PLAYER1, then
	 * PLAYER2; this class never stores it, so it restarts at zero whenever the class is loaded.
	 */
	private static int profileIndex = 0;
	/**
	 * Filled by onDemoDialog as title, message, SMS address, SMS text, rate URL; it is static so
	 * the dialog listener can still read it after the call returns.
	 */
	public static String [] defParams;
	public static String getNextProfileName() {
		return "PLAYER" + (++profileIndex);
	}
	
	/**
	 * The purchase runs on a new thread; active must already be set by onActivate, or the thread
	 * fails with a NullPointerException.
	 */
	public static void buyProduct(final int product){
		new Thread(new Runnable() {
			public void run() {
				active.purchaseProduct(product);
			}
		}).start();
	}
	
	// instance
	public XInt Game_Score = new XInt(0);
	/**
	 * Like the other XInt fields, written and read in the fixed order Score, Coin, Force, flags
	 * ahead of the buffered data.
	 */
	public XInt Game_Coin  = new XInt(0);
	/**
	 * New profiles start with a force of 15 rather than zero.
	 */
	public XInt Game_Force = new XInt(15);
	public XInt flags	   = new XInt(0);
	
	/**
	 * Restored only from data whose version is 3 and otherwise reset to 0; synchronization keeps
	 * the larger value.
	 */
	public int pageBook;
	
	public boolean lessonsComplete;
	/**
	 * Per-lesson values, padded by setLessons to at least the current lesson count.
	 */
	public int lessons[];
	
	private int bonus[];
	/**
	 * Award pairs flattened: pair i sits at indexes 2i and 2i+1, taken from GameData.awards[i][0]
	 * and [1].
	 */
	private int awards[];
	private int lvlStatus[];
	private int lvlTime[];
	/**
	 * Held by reference in both directions, unlike the cloned level arrays.
	 */
	private byte[] gameState;
	
	/**
	 * Set only by onGetServerScoresResult, when the result is not null and there is no error.
	 */
	public String scores[][];
	
	/**
	 * True only when level 1 has a status of at least 1 and neither this profile's flag nor the
	 * global ANY_PURCHASE property records a purchase; for example flags = 1 gives false whatever
	 * the level status.
	 */
	public boolean needBanners(){
		return GameData.lvlStatus[1] >= 1
				&& (flags.get() & FLAG_ANY_PURCHASE) == 0
				&& !HCLib.getGlobalProperty("ANY_PURCHASE", false);
	}
	
	/**
	 * Stays true until data is loaded or new game data is created; while it is true, onActivate
	 * and onSave build a fresh game first, and synchronization ignores this profile as a source.
	 */
	private boolean emptyProfile; 
	public Profile(){
		MG_LOG.Print("Profile.Profile()");
		emptyProfile = true;
		
	}
	
	protected boolean canApplyProduct(int index) {
		// Accepts product indexes 0 to 3 inclusive.
		return index >= 0 && index <= 3;
		
	}
	
	protected void onReceiveBonuses(Hashtable bonuses) {}
	public void onPurchaseStateChangedMy( String currencyType, int amount ) {}
	
	/**
	 * Maps the result to message codes: 2002 on success, 2003 when the user canceled, and 2004
	 * both for not permitted and for any other error.
	 */
	protected void onAuthorizationFormResult(Object data, YourCraftException e) {
		MG_LOG.Print("===============================================================");
		MG_LOG.Print("onAuthorizationFormResult: YourCraftException: " + e);
		if (e != null) {
			MG_LOG.Print(e.getMessage());
		}
		MG_LOG.Print("===============================================================");
		if (e == null) {
			MG_ENGINE.AddMessage(new int[] {51, 2002});
		} else if (e.isUserCanceled()) {
			MG_ENGINE.AddMessage(new int[] {51, 2003});
		} else if (e.isNotPermitted()) {
			MG_LOG.Print("onAuthorizationFormResult: isNotPermitted");
			MG_ENGINE.AddMessage(new int[] {51, 2004});
		} else {
			MG_ENGINE.AddMessage(new int[] {51, 2004});
		}
		
	}

	/**
	 * On success a one-button message box is shown and 2007 is posted only when the user dismisses
	 * it; a failure posts 2008 at once.
	 */
	protected void onSyncToServerResult(Object data, YourCraftException e) {
		MG_LOG.Print("===============================================================");
		MG_LOG.Print("onSyncToServerResult: YourCraftException: " + e);
		if (e != null) {
			MG_LOG.Print(e.getMessage());
		}
		MG_LOG.Print("===============================================================");
		if (e == null) {
			Button[] buttons = new Button[] {//
					new Button(MG_ENGINE.getTexts(12), null, null, null)
					};
			//
			OnResultListener listener = new OnResultListener() {
				public void onResult(Object obj) {
					MG_ENGINE.AddMessage(new int[] {51, 2007});
				}
			};
			//
			HCLib.getGUI().showMessageBox(
					//
					new Label(MG_ENGINE.getTexts(302)), //
					new Label(MG_ENGINE.getTexts(304)), //
					//
					buttons, -1, listener);
		} else {
			MG_ENGINE.AddMessage(new int[] {51, 2008});
		}
	}
	
	/**
	 * Only transaction states 0 and 6 are handled. Every handled case sets the purchase flag and
	 * the global ANY_PURCHASE property; state 0 with product 0 to 2 also passes {1,
	 * GameData.getMoneyBuy(productIndex)} to GameData.setGlobalParam.
	 */
	protected void onPurchaseStateChanged(int productIndex,
			int quantity, int transactionState, int errorCode) {
		if (
				transactionState != 0
				&& transactionState != 6) {
			return;
		}
		
		if(transactionState == 0) {
			if(productIndex >= 0 && productIndex <= 2) {
				int [] m = {1, GameData.getMoneyBuy(productIndex)};
				GameData.setGlobalParam(m);
				flags.set(flags.get() | FLAG_ANY_PURCHASE);
				HCLib.setGlobalProperty("ANY_PURCHASE", true);
				HCLib.saveGlobalProperties();
			}else {
				flags.set(flags.get() | FLAG_ANY_PURCHASE);
				HCLib.setGlobalProperty("ANY_PURCHASE", true);
				HCLib.saveGlobalProperties();				
			}
		}else {
			flags.set(flags.get() | FLAG_ANY_PURCHASE);
			HCLib.setGlobalProperty("ANY_PURCHASE", true);
			HCLib.saveGlobalProperties();
		}
		// setGameData pulls the updated GameData into the fields before save, so the stored
		// profile includes the purchase. Banners are then recomputed, and because the flag is now
		// set they turn off and vServOff runs.
		setGameData();
		save();
		GameData.isShowBanners = needBanners(); 
		if (!GameData.isShowBanners)
			vServOff();
		
		// Refreshes the shop only for products 0 to 2 and only when window 22 is active.
		if (productIndex >= 0 && productIndex <= 2 && MG_ENGINE.UI.getActiveWindow() == 22) {
			MenuShop menuShop = (MenuShop) MG_ENGINE.UI.getWindow(MenuShop.WinShopID);
			if (menuShop != null) {
				menuShop.update();
			}
		}
	}

	protected void onEarnStateChanged(int currencyType, int amount,
			int transactionState, int errorCode) {}
	
	public String getCurProfileName(){
		return getProfileName() + ", login: " + getYourCraftLogin();
	}
	
	/**
	 * setGameData has to copy the freshly initialized GameData into the fields before getGameData
	 * pushes them back, or getGameData would read null arrays.
	 */
	protected void onActivate() {
		MG_LOG.Print("Profile.onActivate: " + getCurProfileName());
		if (emptyProfile){
			// создадим новый профиль игры
			MG_LOG.Print("Profile.onSave: Profile is empty. Init new game data");
			GameData.initNewGame();
			setGameData();
			emptyProfile = false;
		}
			
		active = this;
		getGameData();
	}
	
	protected void onLoad(DataInputStreamEx is, int version) throws IOException
	{
		MG_LOG.Print("Profile.onLoad: " + getCurProfileName() + " -------------------------------------");
		
		// An empty stream counts as no saved data, so the profile stays empty and is initialized
		// later.
		int res = is.available();
		MG_LOG.Print(" res: "+res);
		if (res <= 0){
			MG_LOG.Print(" data null");
			emptyProfile = true;
		}
		else {
			Game_Score.readFrom(is);
			Game_Coin.readFrom(is);
			Game_Force.readFrom(is);
			flags.readFrom(is);
			// Matches the 16 KB buffer that onSave writes after the four XInt values.
			byte [] data = new byte [16 * 1024];
			res = is.read(data);
			MG_LOG.Print(" data size: " + res);
			MG_DATA_BUFFER buffer = new MG_DATA_BUFFER(data);
			int ver = GameConfig.readConfigVersion(buffer);
			
			MG_LOG.Print(" data version: " + ver);
			
			lessonsComplete = buffer.readBoolean();
			// Goes through setLessons so that data saved with fewer lessons is padded to the
			// current count.
			setLessons(buffer.readIntArray());
			bonus = buffer.readIntArray();
			awards = buffer.readIntArray();
			lvlStatus = buffer.readIntArray();
			lvlTime = buffer.readIntArray();
			gameState = buffer.readArray();
			// pageBook is the last field onSave writes, so it is read only when the version is 3.
			if (ver == 3)
				pageBook = buffer.readInt();
			else 
				pageBook = 0;
			emptyProfile = false;
			
			
			MG_LOG.Print("Profile.onLoad: OK ---------------------------------");
			
			
		}
	}

	protected void onLoadFromServerResult(boolean localChanged, Object data,
			YourCraftException e)
	{
		MG_LOG.Print("Profile.onLoadFromServerResult: " + getCurProfileName() + " -------------------------------------");
		
		// Posts 2005 whether or not an error occurred.
		MG_ENGINE.AddMessage(new int[] {51, 2005});
		
	}

	/**
	 * Merges another copy: if it is empty, nothing changes; otherwise score, force, pageBook,
	 * lessons, bonus and awards take the larger value, flags are ORed, and coins are left as they
	 * are. Arrays are walked by this profile's lengths, so the other copy's arrays must be at
	 * least as long.
	 */
	protected void onProfileSynchronization(YourCraftProfile src)
	{
		MG_LOG.Print("Profile.onProfileSynchronization: " + getCurProfileName() + " -------------------------------------");
		
		Profile other = (Profile) src;
		if (other.emptyProfile){
			return;
		}
		Game_Score.set(Math.max(Game_Score.get(), other.Game_Score.get()));
		Game_Force.set(Math.max(Game_Force.get(), other.Game_Force.get()));
		flags.set(flags.get() | other.flags.get());
		pageBook = Math.max(pageBook, other.pageBook);
		
		lessonsComplete |= other.lessonsComplete;
		for (int i = 0, n = lessons.length; i < n; i++)
			lessons[i] = Math.max(lessons[i], other.lessons[i]);
		
		for (int i = 0, n = bonus.length; i < n; i++)
			bonus[i] = Math.max(bonus[i], other.bonus[i]);
		
		for (int i = 0, n = GameData.AWARDS.length; i < n; i++) {
			awards[(i << 1) + 0] = Math.max(awards[(i << 1) + 0], other.awards[(i << 1) + 0]);
			awards[(i << 1) + 1] = Math.max(awards[(i << 1) + 1], other.awards[(i << 1) + 1]);
		}
		
		for (int i = 0, n = GameData.lvlStatus.length; i < n; i++) {
			// For each level, a positive status or time from the other copy wins when this copy
			// has none or has a larger one, so the smallest positive value survives; for example
			// ours 3 and theirs 2 gives 2, and ours 0 and theirs 2 gives 2.
			if (other.lvlStatus[i] > 0) {
				if (lvlStatus[i] < 1 || lvlStatus[i] > other.lvlStatus[i]) {
					lvlStatus[i] = other.lvlStatus[i];
				}
			}
			if (other.lvlTime[i] > 0) {
				if (lvlTime[i] == 0 || lvlTime[i] > other.lvlTime[i]) {
					lvlTime[i] = other.lvlTime[i];
				}
			}
		}
	}

	/**
	 * The buffer is written with no length prefix, which is why onLoad reads everything left in
	 * the stream into one array.
	 */
	protected void onSave(DataOutputStreamEx os) throws IOException
	{
		MG_LOG.Print("Profile.onSave:" + getCurProfileName() + " -------------------------------------");
		if (emptyProfile){
			// создадим новый профиль игры
			MG_LOG.Print("Profile.onSave: Profile is empty. Init new game data");
			GameData.initNewGame();
			setGameData();
			emptyProfile = false;
		}
	
		Game_Score.writeTo(os);
		Game_Coin.writeTo(os);
		Game_Force.writeTo(os);
		flags.writeTo(os);
		
		final MG_DATA_BUFFER buffer = new MG_DATA_BUFFER(16 * 1024);
		// The version comes first so that onLoad can decide whether pageBook is present.
		GameConfig.writeConfigVersion(buffer);
		
		buffer.write(lessonsComplete);
		buffer.write(lessons);
		buffer.write(bonus);
		buffer.write(awards);
		buffer.write(lvlStatus);
		buffer.write(lvlTime);
		buffer.write(gameState);
		buffer.write(pageBook);
		final byte [] data = buffer.getData();
		os.write(data);
		MG_LOG.Print(" data size: " + data.length);

		MG_LOG.Print("Profile.onSave: OK -------------------------------------");
		
	}

	/**
	 * Posts 2011 only on success; a failure is only logged.
	 */
	public void onSaveToServerResult(Object data, YourCraftException e) {
		MG_LOG.Print("===============================================================");
		MG_LOG.Print("Profile.onSaveToServerResult: YourCraftException: " + e);
		if (e != null) {
			MG_LOG.Print(e.getMessage());
		}
		MG_LOG.Print("===============================================================");
		if (e == null) {
			MG_ENGINE.AddMessage(new int[] {51, 2011});
		}
	}

	protected void onSubmitServerScoresResult(int[] level, Object data,
			YourCraftException e) {
		
		if (e == null) {
			// Posts 2013 only when there is no error.
			MG_ENGINE.AddMessage(new int[] {51, 2013});
		}
	}
	
	public void onGetServerScoresResult(String[][] scores, Object data,
			YourCraftException e) {
		
		if (e == null && scores != null) {
			this.scores = scores;
			MG_ENGINE.AddMessage(new int[] {51, 2012});
		}
	}
	
	/**
	 * Resets GameData with initNewGame and then overwrites it with this profile's values before
	 * loadGame. lvlStatus, lvlTime and gameState are shared by reference, so play changes this
	 * profile's arrays until setGameData replaces them with clones.
	 */
	public void getGameData(){
		GameData.initNewGame();
		GameData.Gamer_Name = this.getProfileName();
		GameData.isShowBanners = needBanners(); 
		if (!GameData.isShowBanners)
			vServOff();
		
		GameData.Game_Score = Game_Score.get();
		GameData.Game_Coin  = Game_Coin.get();
		GameData.Game_Force = Game_Force.get();
		GameData.pageBook = pageBook;
		Lessons.lessonsComplete = lessonsComplete; 
		Lessons.setLessons(lessons);
		GameData.setGamerBonus(bonus);
		
		// Unpacks the flattened pairs, with half the flat length as the pair count.
		for (int i = 0, n = awards.length >> 1; i < n; i++) {
			GameData.awards[i][0] = awards[(i << 1) + 0];
			GameData.awards[i][1] = awards[(i << 1) + 1];
		}
		
		GameData.lvlStatus = lvlStatus;
		GameData.lvlTime = lvlTime;
		GameData.gameState = gameState;
		
		GameData.loadGame();
	}
	
	/**
	 * When lengths differ, copies into an array of max(count, saved length): with 10 lessons and 8
	 * saved values the result has 10 entries, the last two zero; longer saved data keeps its extra
	 * entries.
	 */
	private void setLessons(int[] lessonsData) {
		int lessonsCount = Lessons.getLessons().length;
		
		if(lessonsData.length != lessonsCount){
			int[] les = new int[Math.max(lessonsCount,lessonsData.length)];
			System.arraycopy(lessonsData, 0, les, 0, lessonsData.length);
			this.lessons = les;
		}else{
			this.lessons = lessonsData;
		}
	}
	
	
	/**
	 * Clones the lesson, bonus and level arrays so later play does not change the stored snapshot;
	 * the score is cast to int before it is stored.
	 */
	public void setGameData(){
		Game_Score.set((int) GameData.Game_Score);
		Game_Coin.set(GameData.Game_Coin);
		Game_Force.set(GameData.Game_Force);
		pageBook = GameData.pageBook;
		lessonsComplete = Lessons.lessonsComplete; 
		lessons = (int[]) Lessons.getLessons().clone();
		bonus = (int[]) GameData.getGamerBonus().clone();
		
		// Sized at two ints per award, as the flattened pair layout needs.
		awards = new int [GameData.AWARDS.length << 1];
		for (int i = 0, n = awards.length >> 1; i < n; i++) {
			awards[(i << 1) + 0] = GameData.awards[i][0];
			awards[(i << 1) + 1] = GameData.awards[i][1];
		}
		lvlStatus = (int[]) GameData.lvlStatus.clone();
		lvlTime = (int[]) GameData.lvlTime.clone();
		gameState = GameData.gameState;
	}
	
	/**
	 * Missing title and message fall back to engine texts. The second button appears only when
	 * both the SMS address and the SMS text are present.
	 */
	protected void onDemoDialog(String title, String message, String smsAddress, String smsMessage, String rateURL) 
	{
		defParams = new String [] {title, message, smsAddress, smsMessage, rateURL};
		if (defParams[0] == null)
			defParams[0] = MG_ENGINE.getTexts(301);
		if (defParams[1] == null)
			defParams[1] = 
				MG_ENGINE.getTexts(15) + "\n" + MG_ENGINE.getTexts(19) + "\n" +
				MG_ENGINE.getTexts(16) + "\n" + MG_ENGINE.getTexts(18) + "\n\n" +
				MG_ENGINE.getTexts(131) + "\n" + MG_ENGINE.getTexts(27) + "\n\n" +
				MG_ENGINE.getTexts(20) + "\n" + MG_ENGINE.getTexts(21) + "\n" +
				MG_ENGINE.getTexts(22) + "\n" + MG_ENGINE.getTexts(24) + "\n" +
				MG_ENGINE.getTexts(23) + "\n" + MG_ENGINE.getTexts(25) + "\n\n" +
				MG_ENGINE.getTexts(26) + "\n" + MG_ENGINE.getTexts(27) + "\n" +
				MG_ENGINE.getTexts(28) + "\n" + MG_ENGINE.getTexts(29) + "\n\n" +
				MG_ENGINE.getTexts(152) + "\n" + MG_ENGINE.getTexts(153) + "\n\n" +
				MG_ENGINE.getTexts(181) + "\n" + MG_ENGINE.getTexts(182) + "\n" + MG_ENGINE.getTexts(183) + "\n" +
				MG_ENGINE.getTexts(184) + "\n" + MG_ENGINE.getTexts(185) + "\n\n" +
				MG_ENGINE.getTexts(201) + "\n" + MG_ENGINE.getTexts(202) + "\n" + MG_ENGINE.getTexts(203) + "\n\n" +
				MG_ENGINE.getTexts(30) + "\n" + MG_ENGINE.getTexts(31)
				; 
		boolean sendSMS = defParams[2] != null && defParams[3] != null;
				
		Button[] res = sendSMS ? new Button[] {//
			new Button(MG_ENGINE.getTexts(12), null, null, null),//
			new Button(MG_ENGINE.getTexts(300), null, null, null) } :
			new Button[] {//
				new Button(MG_ENGINE.getTexts(12), null, null, null),//
			};
		    
		OnResultListener listener = new OnResultListener() {
			public void onResult(Object obj) {
				// Button 0 opens the rate URL; any other button first sends the SMS when both SMS
				// values are present, then opens the URL. Either way HCLib.destroy follows.
				int button = ((Integer) obj).intValue();
				if (button == 0) {
					Utils.openBrowser(defParams[4]);
					HCLib.destroy();
				} else {
					if (defParams[2] != null && defParams[3] != null)
					Utils.sendSMS(defParams[2], defParams[3]);
					Utils.openBrowser(defParams[4]);
					HCLib.destroy();
				}
			}
		};

		HCLib.getGUI().showMessageBox(new Label(defParams[0]), new Label(defParams[1]), res, -1, listener);
	}

	/**
	 * Sets the two ad-stop flags in the private "gamePrefs" preferences and commits them
	 * synchronously; AppCtrl.context must already be set.
	 */
	public static void vServOff() 
	{
		final Context c = AppCtrl.context;
		final SharedPreferences settings = c.getSharedPreferences("gamePrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit(); 
		editor.putBoolean("stopPreAd", true);
		editor.putBoolean("stopPostAd", true);
		editor.commit();
	}
}
