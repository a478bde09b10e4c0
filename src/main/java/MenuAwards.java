/**
 * Shows the awards screen: a per-stage background, one button per earned award, and a book button
 * with a particle effect above it. The constructor loads the emitters, and StartOnce binds the
 * container and book button and places the first emitter. OnShow loads the background texture if
 * it is missing, which OnClose recycles, then refreshes button visibility. While the book has
 * pages the emitter is updated each frame and drawn after the window. Button presses open the
 * book, the online top list, or an award info screen.
 */
public class MenuAwards extends MG_WINDOW {

	private static MenuAwards Form;
	public static int WinAwardsID = 4;
	private static final int SPRITE_PARTICLES = 155;
	
	private MG_TEXTURE BackGround;
	private MG_SPRITE  BackGroundSprite;
	/**
	 * Maps a pressed button id to an award index for MenuInfoAward, and -1 opens nothing; for
	 * example button 4 gives award 0 and button 3 gives award 3.
	 */
	private static final int[] AWARD_BUTTON_ID = new int[]{-1,-1,-1,3,0,2,4,9,5,6,7,8,-1,10,11,12,-1,1,-1};
	/**
	 * Entry i is the button shown only when GameData.awards[i][0] is 1, so awards[0] drives button
	 * 4.
	 */
	private static final int[] AWARD_BUTTON_DIRECT_ID =  new int[]{4,17,5,3,6,8,9,10,11,7,13,14,15};
	private MG_CONTAINER ContParent;
	private MG_BUTTON btnBook;
	
	
	private Emitter[] emitters;
	private Emitter emitter;

	
	public MenuAwards() {
		super(GameConfig.getAwardsMenu());
		// The static id is replaced by the configured menu id so that Process matches events sent
		// from this window.
		WinAwardsID  = GameConfig.getAwardsMenu();
		Form = this;
		
		emitters = GameData.loadEmitters("effects/book.dat");
		
	}

	public boolean StartOnce() {
		
		ContParent = (MG_CONTAINER ) GetObject(0);
		BackGround = new MG_TEXTURE();
		btnBook = (MG_BUTTON) GetObject(19);
		((MG_ANIMATION)GetObject(1)).setFrame(GameConfig.getBorderFrame());
		
		// частицы над кнопкой книги
		MG_SPRITE sprite = MG_ENGINE.Render.GetSprite(SPRITE_PARTICLES);
		GameData.setEmitterSprite( emitters, sprite );
		// Centres the emitter horizontally on the book button and offsets it down from the
		// button's draw Y by the emitter's area radius.
		emitters[0].setXY(btnBook.getDrawCx()+btnBook.getWidth()/2, btnBook.getDrawCy()+emitters[0].areaRadius);
		
		return true;
	}

	public boolean OnShow(boolean IsFrst) {
		// Loads only once per open; OnClose recycles the texture, so the next OnShow reloads it
		// for the current stage.
		if(!BackGround.isLoaded()){
			BackGround.LoadTexture("/img/awd." + MG_ENGINE.Stage + ".jpg");
			BackGroundSprite = new MG_SPRITE(BackGround,0,0,ContParent.getWidth(),ContParent.getHeight(),0,0,BackGround.getRealWidth(),BackGround.getRealHeight());
		}
		init();
		return true;
	}
	
	public boolean OnClose(){
		BackGround.recycle();
		return true;
	}
	
	public void init(){
		btnBook.setVisible(GameData.pageBook > 0);
		int i, n = AWARD_BUTTON_DIRECT_ID.length;
		for(i=0;i<n;++i){
			MG_BUTTON awdButton = (MG_BUTTON) GetObject(AWARD_BUTTON_DIRECT_ID[i]);
			awdButton.setVisible(GameData.awards[i][0] == 1);
		}
	}
	public static void initForm(){
		if(Form != null){
			Form.init();
		}
	}
	public boolean Draw() {
		BackGroundSprite.Draw(ContParent.getDrawCx(),ContParent.getDrawCy(),0);
		return true;
	}

	@Override
	public boolean DrawPost() {
		
		// Particles are drawn only when the book button is visible, using the same pageBook test
		// as init.
		if(GameData.pageBook > 0){
			emitters[0].draw();
		}
		
		return true;
	}
	public boolean DoFrame() {
		int passed = MG_ENGINE.getTaktMilisecDelay();
		
		
		if(GameData.pageBook > 0){
			emitters[0].update(passed);
		}
		
		return true;
	}

	public boolean Process(int[][] Event, int size) {
		
		if(Event != null){
			int[] EVENT;
			int i;
			for (i=0;i<size;i++){
				EVENT = Event[i];
				if (EVENT[0] == 1){
					if (EVENT[2] == WinAwardsID){
						int buttonID = EVENT[1]; 
						if (buttonID == 19){
							// книга
							MenuQuest.ShowForm();
							GameData.sendGA("Book");
						}else if (buttonID == 12){
							// рекорды
							MenuOnlineTop.ShowForm();
							GameData.sendGA("HighScores","From=menu");
						}else{
							buttonID = AWARD_BUTTON_ID[buttonID];
							if(buttonID >= 0){
								MenuInfoAward.ShowForm(buttonID);
							}
						}
					}
				}
			}
		}
		return true;
	}
	public boolean PerformKeyDown(int keyCode) {
		if(keyCode == 19){
			MG_ENGINE.UI.setActiveWindow(MenuMain.WinMainID);// в главное меню переходим
		}
		return true;
	}
}
