/**
 * Runs a modal screen that animates three birds and closes on button 7 or key 19. The constructor
 * stores the instance in a static field, so ShowForm opens nothing until one has been built.
 * StartOnce caches the container's starting Y, binds one animation per FishID entry and makes a
 * Bird sized to the window for each. Every Process call advances each Bird by the engine frame
 * delay and copies its x, y and frame into the paired animation, and OnShow puts the container
 * back at the cached Y.
 */
public class MenuAbout extends MG_WINDOW {
	private static MenuAbout FormThis = null;
	
	public static final int winMenuAboutID = 11;
	
	private Bird[] bird; // птицы на экране
	private MG_ANIMATION[] BirdANIM; // анимация птиц
	private MG_WINDOW WinMap;
	private int startY;
	
	/**
	 * Animation object ids, paired by index with bird[i]; there must be at least three, since both
	 * loops run to bird.length.
	 */
	private final int[] FishID = new int[]{56,57,58};
	
	public static void ShowForm(){
		if(FormThis != null){
			FormThis.ShowModal();
		}
	}
	
	public MenuAbout(){
		super(winMenuAboutID);
		FormThis = this;
	}
	
	public boolean StartOnce(){
		startY = ((MG_CONTAINER) GetObject(2)).getY();
		WinMap = MG_ENGINE.UI.getWindow(winMenuAboutID);
		bird = new Bird[3];
		// анимация
		int i = 0;
		BirdANIM = new MG_ANIMATION[bird.length];
		for(i=0; i<bird.length; ++i){
			BirdANIM[i] = (MG_ANIMATION) WinMap.GetObject(FishID[i]);
		}
		for(i=0; i<bird.length; ++i){
			bird[i] = new Bird(WinMap.getWidth(), WinMap.getHeight());
		}
		return true;
	}
	
	public boolean OnShow(boolean IsFrst){
		((MG_ANIMATION)GetObject(1)).setFrame(GameConfig.getBorderFrame());
		((MG_CONTAINER) GetObject(2)).setY(startY);
		return true;
	}
	
	public boolean Process(int[][] Event,int size) {
		// update / set Bird Animation
		int i;
		for(i=0; i<bird.length; ++i){
			bird[i].next(MG_ENGINE.getTaktMilisecDelay());
			int[] pos = bird[i].getPos();
			BirdANIM[i].setX(pos[0]);
			BirdANIM[i].setY(pos[1]);
			BirdANIM[i].setFrame(pos[2]);
		}
		
		if(Event != null){
			int[] EVENT;
			for (i=0;i<size;i++){
				EVENT = Event[i];
				if (EVENT[0] == 1){
					if (EVENT[2] == winMenuAboutID){
						if (EVENT[1] == 7){ Close();}
					}
				}
			}
		}
		return true;
	}

	 public boolean PerformKeyDown(int keyCode) {
	  if(keyCode == 19){
	   Close(); 
	  }
	  return true;
	 }
}
