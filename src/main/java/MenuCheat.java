/**
 * Debug window whose buttons rewrite saved progress through GameData.setGlobalParam, where the
 * first array element picks the operation and the rest are its arguments. Each event of type 1
 * from this window is matched against the button constants below, and an unmatched button does
 * nothing. Key 19 closes the window.
 */
public class MenuCheat extends MG_WINDOW {
	
	private static MenuCheat Form;
	public static final int WinCheatID = 20;
	//
	public static final int OPEN_ALL_LEVEL = 0;
	public static final int OPEN_NEXT_LEVEL = 1;
	public static final int OPEN_PREV_LEVEL = 5;
	public static final int CLEAR_LEVEL = 4;
	public static final int GET_ALL_AWARD = 11;
	public static final int ADD_AWARD = 15;
	public static final int CLEAR_AWARD = 12;
	public static final int ADD_COIN_SHOP = 9;
	public static final int CLEAR_SHOP = 8;
	public static final int BUY_ONE_SHOP = 7;
	public static final int BUY_TWO_SHOP = 13;
	public static final int BUY_ALL_SHOP = 14;
	
	public MenuCheat() {
		super(WinCheatID);
		Form = this;
	}

	@Override
	public boolean StartOnce() {
		
		return true;
	}
	@Override
	public boolean OnShow(boolean IsFrst) {
		update();
		return true;
	}
	@Override
	public boolean Process(int[][] Event, int size) {
		if (Event != null){
			int i;
			int[] EVENT;
			for (i = 0; i < size; i++){
				EVENT = Event[i];
				if (EVENT[0] == 1){
					if (EVENT[2] == WinCheatID){
						int buttonID = EVENT[1]; 
						if(buttonID == OPEN_ALL_LEVEL){// откр все уровни
							int i1;
							for(i1=0;i1<GameData.LEVEL_COUNT;++i1){
								// Operation 0 sets one level by index; here every level from 0 to
								// LEVEL_COUNT-1 gets LVL_GOLD and 10.
								GameData.setGlobalParam(new int[]{0,i1,GameData.LVL_GOLD,10});
							}
						}else if(buttonID == OPEN_NEXT_LEVEL){ // откр след уровень
							int next = GameData.getNextLevel();
							GameData.setGlobalParam(new int[]{0,next,GameData.LVL_GOLD,10});
						}else if(buttonID == OPEN_PREV_LEVEL){ // откр пред уровень
							int next = GameData.getNextLevel();
							// Skips level 0 so the previous index never becomes -1; otherwise it
							// hides the level just before the next one.
							if(next != 0){// такой не нулевой?
								next--;
								GameData.setGlobalParam(new int[]{0,next,GameData.LVL_HIDDEN,0});				
							}
						}else if(buttonID == CLEAR_LEVEL){// очистить все уровни
							int i1;
							for(i1=0;i1<GameData.LEVEL_COUNT;++i1){
								GameData.setGlobalParam(new int[]{0,i1,GameData.LVL_HIDDEN,0});
							}
						}else if(buttonID == ADD_COIN_SHOP){// добавить монет
							GameData.setGlobalParam(new int[]{1,1000});
						}else if(buttonID == CLEAR_SHOP){// очистить магазин
							// Drains coins by adding a large negative amount with operation 1,
							// then issues operation 2.
							GameData.setGlobalParam(new int[]{1,-1000000});
							GameData.setGlobalParam(new int[]{2});
						}else if(buttonID == BUY_ALL_SHOP){// купить все в магазине
							GameData.setGlobalParam(new int[]{3});
						}else if(buttonID == BUY_ONE_SHOP){// купить одного
							GameData.setGlobalParam(new int[]{6,1});
						}else if(buttonID == BUY_TWO_SHOP){// купить двух
							GameData.setGlobalParam(new int[]{6,2});
						}else if(buttonID == GET_ALL_AWARD){// получить все награды
							GameData.setGlobalParam(new int[]{5});
						}else if(buttonID == ADD_AWARD){// получить след награды
							// Adds the current award only while awardNowN is below 14.
							if(GameData.awardNowN < 14){
								GameData.setGlobalParam(new int[]{7,GameData.awardNowN});
							}
						}else if(buttonID == CLEAR_AWARD){// очистить награды
							GameData.setGlobalParam(new int[]{4});
						}
						
						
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

	private void update(){
		
	}
}
