/**
 * Pause window: showing it stops the music and clears the engine's last-music slot, and closing it
 * plays the game track again. Presses of type 1 continue, restart, open help or leave for the map.
 * Restart and help close with codes 2 and 3, so they can be told apart from a plain close.
 */
public class MenuGamePause extends MG_WINDOW {

	public static final int winGamePauseID = 8;

	
	public MenuGamePause() {
		super(winGamePauseID);
	}

	public boolean StartOnce() {
		return true;
	}
	
    public boolean OnShow(boolean IsFrst){
    	
		Main.stopMusic();
		MG_ENGINE.Sound.SetLastMusic(-1);
		return true;
	}
    
    public boolean OnClose(){
    	Main.playMusic(GameConfig.Music_Game1);
		return true;
	}
    
    private void continueGame(){
    	MG_ENGINE.setEngineState(1);
    	MG_ENGINE.UI.setActiveWindow(GameMenu.winGameMenuID);
    }
    
    private void exitToMenu(){
    	MG_ENGINE.setEngineState(0);
    	MG_ENGINE.UI.setActiveWindow(MenuMain.WinMainID);// в главное меню переходим
    }
	private void exitToMap(){
		GameData.saveGame();
		GameData.saveUserData();
    	MG_ENGINE.setEngineState(0);
    	MG_ENGINE.UI.setActiveWindow(MenuMap.WinMapID);// переходим на карту
    }
	@Override
	public boolean Process(int[][] Event, int size){
		if(Event != null){
			int[] EVENT;
			int buttonID = 0;
			int i;
			for (i=0;i<size;i++){
				EVENT = Event[i];
				if (EVENT[0] == 1){
					buttonID = EVENT[1];
					if(buttonID == 1){// продолжить
						Close();
					}else if(buttonID == 2){ // перезапустить уровень
						Close(2);
					}else if(buttonID == 3){ // помощь
						GameData.sendGA("Help","From=pause");
						Close(3);
					}else if(buttonID == 5){ // выйти на карту
						// Clears the modal window first, then saves and switches to the map with
						// the engine state set to 0.
						MG_ENGINE.UI.setModalWindow(-1,0,false);
						exitToMap();
					}
				}
			}
		}
		return true;
	}
	 @Override
	public boolean PerformKeyDown(int keyCode) {
		 if(keyCode == 19){
			 Close();
		 }
		 return true;
	 }


}
