/*
 * Runs one match-3 level: it sets up the board and sprites, advances the game each frame, turns
 * board events into score, crystals, energy and effect tasks, and saves or restores a level in
 * progress. setLevel builds a new Match3Board and registers this object as its listener, so
 * StartOnce and then setLevel must run before OnShow, which reads the board. Touch callbacks only
 * record positions and set flags; DoFrame applies them in a fixed order alongside the clock, the
 * crystal progress bar, score counting, board steps, combos and hints. Every task takes its
 * parameters from the single shared tmpTask array, which is refilled before each add. The time,
 * crystal and energy displays read slots of MG_ENGINE.Value that this class writes.
 */
import com.jalrorel.sdk.YourCraftProfile;

public class Game extends MG_WINDOW implements Match3BoardListener {

	/**
	 * Read in DoFrame (only quest mode moves to the next clock window) and in calcScore (puzzle
	 * mode leaves combo at zero).
	 */
	public static int gameMode = 0;
	public static final byte GM_QUEST = 0;
	public static final byte GM_ENDLESS = 1;
	public static final byte GM_PUZZLE = 2;

	/**
	 * Indices into MG_ENGINE.Value. VAR_ITEMS is the first of four consecutive slots (102 to 105),
	 * one per energy colour, written by setEnergyCount.
	 */
	private static final int VAR_TIME = 100;
	private static final int VAR_CRYSTALLS = 101;
	private static final int VAR_ITEMS = 102;

	private static final int SPRITE_PARTICLES = 155;
	private static final int SPRITE_ITEM = 9;
	private static final int SPRITE_BONUS_FISH = 16;
	private static final int SPRITE_CHAIN = 135;
	private static final int SPRITE_CURSOR = 15;
	private static final int SPRITE_ITEM_COIN = 113;
	private static final int SPRITE_ITEM_PAGE = 149;
	private static final int SPRITE_ITEM2 = 139;
	private static final int SPRITE_EXPLOSION = 27;

	public static final int winGameResultID = 13;
	/**
	 * Overwritten by the constructor with GameConfig.getGame().
	 */
	public static int winGameID = 2;

	// shared rectangle used by downTouch
	private static int[] scratchRect = new int[4];

	public GameMenu menu;
	private int bonusSize;
	private Match3Board board;

	private int boardX, boardY;

    private MG_ANIMATION animBoard;
	private MG_SPRITE spriteItem;
	private MG_SPRITE particles;
	private MG_SPRITE spriteChain;
	private MG_SPRITE spriteCursor;
	private MG_SPRITE[] spriteCrystals;
	private MG_SPRITE spriteExplosion;
	private int itemSize;

    private MG_SPRITE[] spriteCollectedItem;
	/**
	 * Sprite IDs chosen in onKillItem by item type & 7, so each masked value has an entry.
	 */
	private int[] spriteCollectedItemID = {149, 113, 149, 113, 149, 113, 149, 113};

	/**
	 * Receives item indexes from board.getItems in addBonus.
	 */
	private int[] tmpList = new int[64];
	private int boardCenterX, boardCenterY;
	private int screenCenterX, screenCenterY;

	/**
	 * Scales scoreSpeed in calcScore. At 1000, scoreSpeed equals the pending score, so
	 * processScore counts the pending amount in over about one second.
	 */
	private int addTime, addTimeMax = 1000;
	/**
	 * Combo window in milliseconds: a combo ends once this much time passes with no new scoring
	 * group and no item move.
	 */
	private final int comboTimeMax = 1100;
	/**
	 * millis collects frame time until a full second rolls into seconds, minutes and gameTime.
	 */
	private int millis, seconds, minutes;
	private int gameTime, gameTimeTotal;
	public int gameScore;
	/**
	 * While multiplier is above 1, groups whose type equals multiplierItem score multiplier times;
	 * multiModeTime counts down in milliseconds in DoFrame.
	 */
	private int multiplier, multiplierItem, multiModeTime;
	/**
	 * Passed to GameData.checkAward; slot 0 carries the value for the award being checked.
	 */
	private int[] awardParam = new int[10];
	/**
	 * hint indexes board.moves, or is -1; hintTime counts down the milliseconds until showHint
	 * runs on its own; a hintCount above zero means a hint is on screen.
	 */
	private int hint = -1, hintTime, hintCount, hintInterval, hintIntervalMax;
	/**
	 * Pending activations per bonus slot. Process adds one for each user request, and DoFrame
	 * calls useSlot while a count is above zero.
	 */
	private int[] useSlot = new int[] {0, 0, 0};
	/**
	 * Hint emitter indexes, taken from the colour (type >> 1) of the two hinted items.
	 */
	private int hint1, hint2;
	/**
	 * Wobble phase of the hint in milliseconds, kept in 0..999 by DoFrame.
	 */
	private int hintOffset;
	/**
	 * Indexes into board.items of the two items that make up the hinted swap.
	 */
	private int hintItem1, hintItem2;
	private TaskManager taskManager;
	/**
	 * Parameter array owned by the task manager; every add call refills it, so the values must be
	 * set right before each add.
	 */
	private int[] tmpTask;
	private boolean needInit;
	/**
	 * Energy per colour, clamped to 0..maxEnergyCount by setEnergyCount. Eight slots exist, but
	 * only the first four reach the engine values.
	 */
	public int[] energyCount;
	private boolean checkCombo, comboStart; 
	/**
	 * Counters for the running combo, cleared together when the combo window closes in DoFrame.
	 */
	private int combo, bestCombo, comboBonus, comboFrozen, comboItems, comboCrystals;
	public long comboTime;
	/**
	 * Saved bytes taken from level.levelState in setLevel and read by restoreGame on the next
	 * OnShow.
	 */
	private byte[] gameState;

	public int score;
	/**
	 * Score earned but not yet counted into score; processScore moves it across a little each
	 * frame.
	 */
	private int scoreAdd;
	private int scoreTime;
	/**
	 * crystals grows when addCrystal runs; instantCrystals grows at the moment a crystal item is
	 * killed and drives getCrystalsToEnd.
	 */
	public int crystals;
	public int instantCrystals;
	public int maxCrystals;
	public String maxCrystalsString;
	public int maxEnergyCount;
	/**
	 * Displayed progress in hundredths of a crystal. DoFrame grows it towards crystals * 100, and
	 * the level ends when it reaches PROGRESS_MAX.
	 */
	private int crystalsBarH;
	public int crystallArrowY;
	public int destCrystalsX;
	public int destCrystalsY;
	private int frame;
	/**
	 * While true the clock stops and the progress bar cannot end the level a second time.
	 */
	private boolean endGame;

	private Level level;
	
	private LevelCompleteTask levelCompleteTask;
	private LevelStartTask levelStartTask;
	private ShowScoreTask showScoreTask;
	private ShowComboTask showComboTask;
	private MoveSpriteTask moveSpriteTask;
	
	private Emitter[] itemEmitters;
	private Emitter[] crystalEmitters;
	private Emitter[] detonateEmitters;
	private Emitter[] bulletEmitters;
	private Emitter[] addBonusEmitters;
	private Emitter[] addTimeEmitters;
	private Emitter[] changeItemEmitters;
	private Emitter[] warderEmitters;
	private Emitter[] hintEmitters;
	
	public boolean multiMode;
	public String scoreString;
	public String crystalsCountString;
	public String timeString;

	public Bonus[] bonusSlot;

	/**
	 * Emitter sets are loaded here, before any sprite exists; StartOnce binds them to the particle
	 * sprite. endGame starts true so the clock stays still until a level is initialised or
	 * restored.
	 */
	public Game() {
		super(GameConfig.getGame());

		winGameID = GameConfig.getGame();
		taskManager = new TaskManager();
		tmpTask = taskManager.getTmpTaskParam();

		needInit = true;
		energyCount = new int[8];
		
		itemEmitters = GameData.loadEmitters("effects/explosion.dat");
		crystalEmitters = GameData.loadEmitters("effects/crystal.dat");
		detonateEmitters = GameData.loadEmitters("effects/detonate.dat");
		bulletEmitters = GameData.loadEmitters("effects/bullet.dat");
		addBonusEmitters = GameData.loadEmitters("effects/addbonus.dat");
		// The time-bonus effect loads the same file as the detonate effect into a separate array.
		addTimeEmitters = GameData.loadEmitters("effects/detonate.dat");
		changeItemEmitters = GameData.loadEmitters("effects/changeitem.dat");
		warderEmitters = GameData.loadEmitters("effects/warder.dat");
		hintEmitters = GameData.loadEmitters("effects/hint.dat");

		endGame = true;
	}

	/**
	 * Progress-bar value that completes the level. setLevel sets it to gems * 100, so a 30-gem
	 * level ends at 3000.
	 */
	public static int PROGRESS_MAX = 1000;
	
	/**
	 * Resolves sprites, the board origin and item sizes, and pushes the item size into the static
	 * fields of Match3Board and Match3Item. The centres and offsets set here are later read by
	 * showLevelNumber, drawBoard and onKillItem. On any exception it logs and returns false.
	 */
	public boolean StartOnce() {
		MG_LOG.Print("Game: StartOnce");
		try {
			showScoreTask = new ShowScoreTask();
			moveSpriteTask = new MoveSpriteTask();
			levelCompleteTask = new LevelCompleteTask();
			levelStartTask = new LevelStartTask();
			showComboTask = new ShowComboTask();
			
			menu = (GameMenu)MG_ENGINE.UI.getWindow(GameMenu.winGameMenuID);
		
			spriteItem = MG_ENGINE.Render.GetSprite(GameConfig.getItemAnim());
			bonusSize = MG_ENGINE.Render.GetSprite(SPRITE_BONUS_FISH).getWidth();

			spriteChain = MG_ENGINE.Render.GetSprite(SPRITE_CHAIN);
			spriteCursor = MG_ENGINE.Render.GetSprite(SPRITE_CURSOR);

			animBoard = (MG_ANIMATION)GetObject(0);

			spriteExplosion = MG_ENGINE.Render.GetSprite(SPRITE_EXPLOSION);

			particles = MG_ENGINE.Render.GetSprite(SPRITE_PARTICLES);

			GameData.setEmitterSprite(itemEmitters, particles);
			GameData.setEmitterSprite(crystalEmitters, particles);
			GameData.setEmitterSprite(detonateEmitters, particles);
			GameData.setEmitterSprite(bulletEmitters, particles);
			GameData.setEmitterSprite(addBonusEmitters, particles);
			GameData.setEmitterSprite(addTimeEmitters, particles);
			GameData.setEmitterSprite(changeItemEmitters, particles);
			GameData.setEmitterSprite(warderEmitters, particles);
			GameData.setEmitterSprite(hintEmitters, particles);

			// All item coordinates are offsets from this origin, the draw centre of container
			// object 1.
			MG_CONTAINER boardContainer = (MG_CONTAINER)GetObject(1);
			boardX = boardContainer.getDrawCx();
			boardY = boardContainer.getDrawCy();

			//collected item sprites
			int size = spriteCollectedItemID.length;
			spriteCollectedItem = new MG_SPRITE[size];
			for (int i = 0; i < size; i++)
				spriteCollectedItem[i] = MG_ENGINE.Render.GetSprite(spriteCollectedItemID[i]);

			//crystal sprites
			spriteCrystals = new MG_SPRITE[7];
			spriteCrystals[0] = MG_ENGINE.Render.GetSprite(136);
			spriteCrystals[1] = MG_ENGINE.Render.GetSprite(27);
			spriteCrystals[2] = MG_ENGINE.Render.GetSprite(6);
			spriteCrystals[3] = MG_ENGINE.Render.GetSprite(5);
			spriteCrystals[4] = MG_ENGINE.Render.GetSprite(137);
			spriteCrystals[5] = MG_ENGINE.Render.GetSprite(138);
			spriteCrystals[6] = MG_ENGINE.Render.GetSprite(4);

			itemSize = spriteItem.getWidth();
			Match3Board.itemSize = itemSize;
			// New items start one row above the top edge of the screen: board-relative y of
			// -boardY - itemSize is screen y -itemSize.
			Match3Board.addItemY = -boardY - itemSize;

			Match3Item.itemSize = itemSize;
			Match3Item.maxSpeed = itemSize / 2;
			// With itemSize 64, items fall at most 32 pixels per step and the fall interval is 96.
			Match3Item.intervalToFall = itemSize * 3 / 2;

			// The board is 8 by 8 cells, so itemSize << 3 is its width; with itemSize 64 the
			// centre is boardX + 256.
			boardCenterX = boardX + (itemSize << 3) / 2;
			boardCenterY = boardY + (itemSize << 3) / 2;

			screenCenterX = MG_ENGINE.WidthScreen >> 1;
			screenCenterY = MG_ENGINE.HeightScreen >> 1;

			// Centres the cursor sprite within a cell, plus the port(0) adjustment.
			cursorOffset = (itemSize - spriteCursor.getWidth()) / 2 + GameConfig.port(0);

			return true;
		} catch (Exception e) {
			MG_LOG.Print("Game: Init: Error: ");
			e.printStackTrace();
			return false;
        }
	}

	/**
	 * Needs board, which setLevel creates. A fresh level is initialised, a saved one restored, and
	 * otherwise only the clock window is recomputed; the first two also show the level number.
	 */
	public boolean OnShow(boolean firstShow) {
		MG_LOG.Print("Game: OnShow");

		MG_ENGINE.Sound.StopMusic();
		MG_ENGINE.Sound.SetLastMusic(-1);

        board.boardY = boardY;
        board.isAnimation = true;
        // Slot requests queued before the window was shown are dropped.
        useSlot[0] = 0;
        useSlot[1] = 0;
        useSlot[2] = 0;

		if (needInit) {
			MG_LOG.Print("Game: OnShow.needInit");
			initGame();
			needInit = false;
			showLevelNumber();
		} else if (needRestore) {
			MG_LOG.Print("Game: OnShow.needRestore");
			restoreGame();
			gameState = null;
			needRestore = false;
			showLevelNumber();
		} else {
			initClock();
		}
		updateInfo();
        return true;
	}

	/**
	 * Layout: short crystals, board state, byte minutes, byte seconds, int score, int
	 * maxEnergyCount, a count byte, then that many ints of energy. setData reads the fields in
	 * this same order.
	 */
	public byte[] getData() {
		MG_DATA_BUFFER buffer = new MG_DATA_BUFFER(1024);
		buffer.write((short)crystals);
		buffer.write(board.boardState);
		buffer.write((byte)minutes);
		buffer.write((byte)seconds);
		buffer.write(score);
		buffer.write(maxEnergyCount);
		int size = energyCount.length;
		buffer.write((byte)size);
		for (int i = 0; i < size; i++)
			buffer.write(energyCount[i]);
		return buffer.getData();
	}

	/**
	 * maxEnergyCount is read before the energy values, so setEnergyCount clamps them against the
	 * saved maximum. Both crystal counters take the saved crystal count.
	 */
	private void setData(byte[] data) {
		MG_DATA_BUFFER buffer = new MG_DATA_BUFFER(data);
		crystals = instantCrystals = buffer.readShort();
		board.boardState = buffer.readShortArray();
		minutes = buffer.read();
		seconds = buffer.read();
		score = buffer.readInt();
		maxEnergyCount = buffer.readInt();
		int size = energyCount.length;
		// The stored count byte is read past; the loop length comes from energyCount.
		buffer.read();
		for (int i = 0; i < size; i++)
			energyCount[i] = setEnergyCount(i, buffer.readInt());
	}
	/**
	 * @return the board
	 */
	public Match3Board getBoard() {
		return board;
	}

	/**
	 * @return the boardX
	 */
	public int getBoardX() {
		return boardX;
	}

	/**
	 * @return the boardY
	 */
	public int getBoardY() {
		return boardY;
	}

	/**
	 * @return the level
	 */
	public Level getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(Level level) {
		//stop running tasks
		taskManager.stop();
		// menu can still be null if this runs before StartOnce.
		if (menu != null) menu.getTaskManager().stop();
		
		this.level = level;
		// A level (restart() comes here too) starts without the multiplier, as DoFrame ends it.
		multiModeTime = 0; multiplier = 1; multiMode = false;

		maxEnergyCount = GameData.Game_Force;
		// Example: level.gems 30 gives maxCrystals 30 and PROGRESS_MAX 3000.
		maxCrystalsString = Integer.toString(maxCrystals = level.gems);
		PROGRESS_MAX = maxCrystals * 100;
		
		// Medal thresholds in seconds; 2 minutes 30 seconds becomes 150.
		goldTime = level.goldTimeMin * 60 + level.goldTimeSec;
		silverTime = level.silverTimeMin * 60 + level.silverTimeSec;

		bonusSlot = level.bonusSlot;

		// Each call builds a new board, so restart drops the old board and all its items.
		board = new Match3Board(level);
		board.setListener(this);
		// A detached item used to carry bonus settings when a slot bonus runs its action directly.
		tmpItem = new Match3Item(board, 0, 0, 0);
		

		// Saved state is used once: it is cleared from the level, and the next OnShow takes the
		// restore path.
		if (level.levelState != null) {
			gameState = level.levelState;
			level.levelState = null;
			endGame = false;
			needInit = false;
			needRestore = true;
		} else {
			needInit = true;
        } 
	}

	/**
	 * Level IDs come in groups of 20: ID 47 shows as group 3, level 8.
	 */
	public void showLevelNumber() {
		tmpTask[0] = level.ID / 20 + 1;
		tmpTask[1] = level.ID % 20 + 1;
		tmpTask[2] = boardCenterX;
		tmpTask[3] = boardCenterY;
		tmpTask[4] = 2000;
		tmpTask[5] = GameConfig.port(2);
		menu.getTaskManager().add(levelStartTask, tmpTask);
	}

	/**
	 * Initialises at once instead of waiting for OnShow, and clears needInit so the next OnShow
	 * does not initialise again.
	 */
	public void restart() {
		setLevel(level);
		initGame();
		needInit = false;
		updateInfo();
		showLevelNumber();
		GameData.sendGA("Restart", "Level=" + GameData.getLevelNum(level.ID));
    }

	/**
	 * Zeroes the counters and engine values; only the four displayed energy slots are reset.
	 * fillBoard(false) deals a new board.
	 */
	private void initGame() {
		MG_LOG.Print("Game: initGame");

        endGame = false;
        score = 0;
        scoreAdd = 0;
        crystals = 0;
		instantCrystals = 0;
		crystalsBarH = 0;
		crystallArrowY = 0;
		gameTime = 0;
		millis = 0;
		minutes = 0;
		seconds = 0;
		initClock();
		setTime(gameTime);
		setCrystals(crystalsBarH = crystals * 100);
		for (int i = 0; i < 4; i++) {
			energyCount[i] = 0;
			setEnergyCount(i, 0);
		}
		board.fillBoard(false);
	}

	/**
	 * Rebuilds the elapsed seconds from the saved minutes and seconds, so a save at 2:05 resumes
	 * with gameTime 125; fillBoard(true) uses the restored board state.
	 */
	private void restoreGame() {
		setData(gameState);
		gameTime = minutes * 60 + seconds;
		initClock();
		setTime(gameTime);
		setCrystals(crystalsBarH = crystals * 100);
		board.fillBoard(true);
	}

	/**
	 * Stops both task managers, records time and score, picks a reward by time and saves
	 * everything before showing the modal result window.
	 */
	public void levelComplete() {
        taskManager.stop();
    	menu.getTaskManager().stop();

		level.time = gameTime;
		level.score = score;
			
		String levelNum = GameData.getLevelNum(level.ID);
		GameData.sendGA("Victory", "Level=" + levelNum);
		
		// Example: gold 90, silver 150 and a time of 120 pay silverMoney; 160 pays defMoney.
		if (gameTime <= goldTime) {
			level.gold = level.goldMoney;
			GameData.sendGA("Medals", "Gold=Level" + levelNum);
		} else if (gameTime <= silverTime) {
			level.gold = level.silverMoney;
			GameData.sendGA("Medals", "Silver=Level" + levelNum);
		} else {
			level.gold = level.defMoney;
			GameData.sendGA("Medals", "Bronze=Level" + levelNum);
		}

		level.bestCombo = bestCombo;
		// A stored time of 0 counts as no previous best, so the current time is taken as it is.
		level.bestTime = GameData.lvlTime[level.ID] == 0 ? gameTime : Math.min(GameData.lvlTime[level.ID], gameTime);

		GameData.setLevelResult(level);
		// The local records table is only updated when the imported profile SDK is not enabled.
		if(!YourCraftProfile.isEnabled()) {
			Records.addRecord_(GameData.Gamer_Name, (int)GameData.Game_Score);
		}

		GameData.saveGame();
		GameData.saveUserData();

		((MenuGameResult)MG_ENGINE.UI.getWindow(winGameResultID)).setLevel(level);
		MG_ENGINE.UI.setModalWindow(winGameResultID);
	}

	public boolean isEndGame() {
		return endGame;
    }

	/**
	 * Discards any saved state so a later OnShow cannot restore it.
	 */
	public void forceEndGame() {
    	endGame = true;
    	gameState = null;
		needRestore = false;
	}

	private void updateInfo() {
		updateTimeString();
		updateScoreString();
		updateCrystalsString();
	}

	private int goldTime;
	private int silverTime;

	private int clockType;

	/**
	 * Picks the next threshold not yet reached: under gold counts towards gold (type 2), under
	 * silver towards silver (type 1), otherwise type 0 with gameTimeTotal left as it was.
	 */
	private void initClock() {
		if (gameTime < goldTime) {
			gameTimeTotal = goldTime;
			clockType = 2;
		} else if (gameTime < silverTime) {
			gameTimeTotal = silverTime;
			clockType = 1;
		} else {
			clockType = 0;
		}
	}

	/**
	 * Start of the current clock window: 0 for gold, goldTime for silver, silverTime after both.
	 */
	public int getMinTime() {
		if (clockType == 2)
			return 0;
		else if (clockType == 1)
			return goldTime;
		else
			return silverTime;
	}

	public int getTotalTime() {
		return gameTimeTotal;
	}

	public int getClockType() {
		return clockType;
    }

	/**
	 * Publishes the remaining time. With gold 90 and time 30 at type 2 it writes 60; at type 1
	 * with silver 150 and time 100 it writes 90 + 150 - 100 = 140; at type 0 it writes -time.
	 */
	private void setTime(int time) {
		int maxTime = 0;
		if (clockType == 2)
			maxTime = goldTime;
		else if (clockType == 1)
			maxTime = goldTime + silverTime;
		MG_ENGINE.Value[VAR_TIME] = maxTime - time;
	}
    
	/**
	 * Shifts the elapsed time by a signed number of seconds, never below zero. Example: 70 s with
	 * -30 becomes 0:40, and initClock may return to the gold window. The sub-second part is
	 * cleared and the change floats up at the menu's time position.
	 */
	public void addTime(int time) {		
		int timeSec = minutes * 60 + seconds;
		timeSec += time;
		if (timeSec < 0) timeSec = 0;
		minutes = timeSec / 60;
		seconds = timeSec % 60;
		gameTime = timeSec;

		initClock();
		updateTimeString();
		setTime(gameTime);
		millis = 0;
  
		int position[] = menu.getTimePos();
		tmpTask[0] = time;
		tmpTask[1] = 0;
		tmpTask[2] = position[0];
		tmpTask[3] = position[1];
		tmpTask[4] = 1500;
		tmpTask[5] = GameConfig.port(1);
		menu.getTaskManager().add(showScoreTask, tmpTask);
	}

	public void addTimeTask(int time, int tails) {
		MG_ENGINE.Sound.PlaySound(GameConfig.Sound_BonusTime, 1);
		menu.addTimeTask(time, tails, addTimeEmitters);
	}

	public void addCrystal() {
		// The sound cycles through three clips by the count before it grows; the count stops at
		// maxCrystals.
		MG_ENGINE.Sound.PlaySound(GameConfig.crystalSounds[crystals % 3], 1);
		if (++crystals > maxCrystals) crystals = maxCrystals;
		menu.updateCrystals();
	}

	private void setCrystals(int value) {
		MG_ENGINE.Value[VAR_CRYSTALLS] = value;
	}

	/**
	 * Clamps to 0..maxEnergyCount and returns the result for the caller to store. Only indexes
	 * 0..3 are published. Example: maximum 10 and value 12 give 10.
	 */
	private int setEnergyCount(int index, int value) {
		if (value < 0) {
			value = 0;
		} else if (value > maxEnergyCount) {
			value = maxEnergyCount;
		}
		if (index > 3) return value;
		MG_ENGINE.Value[VAR_ITEMS + index] = value;
		return value;
	}

	/**
	 * A multiplier of 1 or less turns the mode off and leaves multiplierItem and multiModeTime as
	 * they were.
	 */
	private void setMultiMode(int multiplier, int multiplierItem, int multiModeTime) {
		if (multiplier > 1) {
			multiMode = true;
			this.multiplier = multiplier;
			this.multiplierItem = multiplierItem;
			this.multiModeTime = multiModeTime;
		} else {
			multiMode = false;
			this.multiplier = 1;
        }
    }

	/**
	 * Effect tasks are drawn after the board so they appear over the items.
	 */
	public boolean DrawPost() {
		try {
			drawBoard();
			taskManager.draw();
			return true;
		} catch (Exception e) {
			MG_LOG.Print("Game: DrawPost: Error: " + e.toString());
			e.printStackTrace();
			return false;
        }
	}

	/**
	 * Draws each item at its pixel offset from the board origin, with the hint wobble, then the
	 * hint emitters and the cursor on top.
	 */
	private void drawBoard() { 
        int x, y;

        x = boardX;
        y = boardY;

        Match3Item[] items = board.items;
        int itemCount = items.length;

		int frame = this.frame;

		MG_VERTEX v = particles.getVertex();
		MG_TEXTURE texture = v.getTexture();
		int[] srcPos = v.getRectTexturePos(17);

		int saveClipX = MG_ENGINE.Render.GetClipX();
		int saveClipY = MG_ENGINE.Render.GetClipY();
		int saveClipWidth = MG_ENGINE.Render.GetClipWidth();
		int saveClipHeight = MG_ENGINE.Render.GetClipHeight();

		int offset = (itemSize - bonusSize) / 2;

		Match3Item selectedItem = board.selectedItem < 0 ? null : items[board.selectedItem];

		int hintShift;
		if (hintCount == 0) {
			hintShift = 0;
		} else {
			double radian = Math.PI / 180;
			// One sine period per 1000 ms of hintOffset, 5 pixels wide; integer maths gives whole
			// degrees, so 250 ms is 90 degrees and a shift of 5.
			hintShift = (int)(5 * Math.sin(hintOffset * 360 / 1000 * radian));
		}

		for (int i = 0; i < itemCount; i++) {
			Match3Item item = items[i];
			if (item == null) continue;

			int xo = item.x;
			int yo = item.y;


			if (hintCount > 0) {
				// A value of 0 marks a horizontal swap, so the two items move in opposite
				// directions along x; otherwise along y.
				if (board.moves[hint][2] == 0) {
					if (i == hintItem1) {
						xo += hintShift;
						hintEmitters[hint1].setXY(xo + x + itemSize / 2, yo + y + itemSize / 2);
					} else if (i == hintItem2) {
						xo -= hintShift;
						hintEmitters[hint2].setXY(xo + x + itemSize / 2, yo + y + itemSize / 2);
					}
				} else {
					if (i == hintItem1) {
						yo += hintShift;
						hintEmitters[hint1].setXY(xo + x + itemSize / 2, yo + y + itemSize / 2);
					} else if (i == hintItem2) {
						yo -= hintShift;
						hintEmitters[hint2].setXY(xo + x + itemSize / 2, yo + y + itemSize / 2);
					}
				}
			}


            if (item.bonus >= 0) {
                MG_SPRITE spr = MG_ENGINE.Render.GetSprite(level.bonusList[item.bonus].anim);

				int xx = xo + x;
				int yy = yo + y;
				spr.Draw(xx + offset, yy + offset, frame % spr.getFrameCount());

				// For bonus 2, item.frame cycles 0..201. While it is below 40 it grows by two per
				// draw, so s runs 22, 24, ... 60 over 20 draws; after that it grows by one until
				// it wraps.
				if (item.bonus == 2) {
					if (item.frame < 40) {
						int s = 22 + item.frame++;
						MG_ENGINE.Render.SetBlendFunc(774, 1);
						// The clip keeps the overlay inside the item's cell, and it is restored
						// right after.
						MG_ENGINE.Render.SetClip(xx, yy, itemSize, itemSize);
						MG_ENGINE.Render.DrawTexture(
								texture,
								srcPos[0], srcPos[1],
								srcPos[2], srcPos[3],
								xx + itemSize - s,
								yy + s,
								28, 28,
								75);
						MG_ENGINE.Render.SetClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
						MG_ENGINE.Render.SetBlendFunc(1, 771);
					} 
					item.frame++;
					if (item.frame > 200)
						item.frame = 0;
				}
			} else if (item.collect) {
				MG_SPRITE spr = spriteCollectedItem[1];
				spr.Draw(xo + x + offset, yo + y + offset, frame % spr.getFrameCount());
			} else {
                // An odd type is a crystal; type >> 1 selects one of the seven crystal sprites.
                // Plain items use the type as the frame of the item sprite.
                if ((item.type & 1) != 0) {
                    int imgCrystal = item.type >> 1;
                    MG_SPRITE spr = spriteCrystals[imgCrystal];
					spr.Draw(x + xo + offset, y + yo + offset, frame % spr.getFrameCount());
                } else {
					spriteItem.Draw(x + xo, y + yo, item.type);
                }
				// A chain value of 1 draws one chain frame; 2 draws frames 0 and 1 together.
				if (item.chain == 1) {
					spriteChain.Draw(xo + x + offset, yo + y + offset, 0);
				} else if (item.chain == 2) {
					spriteChain.Draw(xo + x + offset, yo + y + offset, 0);
					spriteChain.Draw(xo + x + offset, yo + y + offset, 1);
				}
			}

		}

		if (hintCount > 0) {
			hintEmitters[hint1].draw();
			hintEmitters[hint2].draw();
		}

        if (selectedItem != null) {
			spriteCursor.Draw(
					x + selectedItem.x + cursorOffset,
					y + selectedItem.y + cursorOffset,
					frame % spriteCursor.getFrameCount());
        }
	}

	/**
	 * Tiles the glow texture over all 8x8 cells, each clipped to its cell and shifted diagonally
	 * by frame % itemSize, then restores blend and clip.
	 */
	private void drawGlow() { 
		int x, y;
		int shiftXY;

		x = boardX;
		y = boardY;

		int frame = this.frame;
		int itemSize = this.itemSize;

		MG_VERTEX v = particles.getVertex();
		MG_TEXTURE texture = v.getTexture();
		int[] srcPos = v.getRectTexturePos(17);

				int saveClipX = MG_ENGINE.Render.GetClipX();
				int saveClipY = MG_ENGINE.Render.GetClipY();
				int saveClipWidth = MG_ENGINE.Render.GetClipWidth();
				int saveClipHeight = MG_ENGINE.Render.GetClipHeight();

				MG_ENGINE.Render.SetBlendFunc(774, 1);

				for (int i = 0, j = 0; j < 8; j++, y += itemSize) {
					for (x = boardX, i = 0; i < 8; i++, x += itemSize) {
						int xx = x;
						int yy = y;
						shiftXY = frame % itemSize;
						MG_ENGINE.Render.SetClip(xx, yy, itemSize, itemSize);
						MG_ENGINE.Render.DrawTexture(
								texture,
								srcPos[0], srcPos[1],
								srcPos[2], srcPos[3],
								xx + shiftXY,
								yy + shiftXY,
								itemSize, itemSize,
								0);
					}
				}
				MG_ENGINE.Render.SetBlendFunc(1, 771);
				MG_ENGINE.Render.SetClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
	}

	/**
	 * Returns the index of the touch cell whose rectangle the touch area covers by the largest
	 * share of the cell's own area, or -1 if none overlaps. The share is fixed point: a 1024-pixel
	 * overlap of a 4096-pixel cell gives 1024 * 65536 / 4096 * 100 = 1638400.
	 */
	public static int downTouch(int[][] touch, int touchX, int touchY) {
		int touchRect[] = Utility.getTouchRect(touchX, touchY, 0);

		int size = touch.length;
		int cellIndex = -1;
		int maxSqr = 0;
		for (int i = 0; i < size; i++) {
			int[] cell = touch[i];
			scratchRect[0] = cell[0];
			scratchRect[1] = cell[1];
			scratchRect[2] = cell[2];
			scratchRect[3] = cell[3];
	
			int[] intersection = Utility.Intersect(scratchRect[0], scratchRect[1], scratchRect[2], scratchRect[3], touchRect);
	
			if (intersection != null) {
				int square = Utility.getSquare(scratchRect);
				int sqr = Utility.getSquare(intersection);
				if (sqr > 0) {
					long ratio = sqr * 0x10000L / square * 100L;
					if (ratio > maxSqr) {
						maxSqr = (int)ratio;
						cellIndex = i;
					}
				}
			}
		}
		return cellIndex;
	}

	private int touchX, touchY;
	protected int[] pressedPos = {0, 0};
	protected int[] draggedPos = {0, 0};
	protected int[] releasedPos = {0, 0};
	private int oldTouchX, oldTouchY;
	private int cursorOffset;

	protected boolean isPressed = false;
	protected boolean isDragged = false;
	protected boolean isReleased = false;

	/**
	 * Coordinates are made relative to the board before the hit test. A successful selection also
	 * stores the anchor for dragging and hides the hint.
	 */
	public void pointerPressed(int touchX, int touchY) {
		try {
			this.touchX = touchX;
			this.touchY = touchY;

			int oldSelectedItem = board.selectedItem;

			int index = downTouch(board.touch, this.touchX - boardX, this.touchY - boardY);
			board.selectItem(index);

			if (board.selectedItem >= 0) {
				oldTouchX = this.touchX;
				oldTouchY = this.touchY;
				hideHint();
			}
		} catch (Exception e) {
			MG_LOG.Print("Game: PerformTouchDown: Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Once the drag passes half a cell along its larger axis, it probes the centre of the
	 * neighbouring cell in that direction. Example: itemSize 64, item.x 128, drag +40 in x gives
	 * 128 + 32 + 64 = 224, the centre of column 3.
	 */
	public void pointerDragged(int touchX, int touchY) {
		try {
			this.touchX = touchX;
			this.touchY = touchY;

			Match3Item[] item = board.items;
			int oldSelectedItem = board.selectedItem;
			if (oldSelectedItem >= 0) {
				if (item[oldSelectedItem] != null) {
					int mx = this.touchX - oldTouchX;
					int my = this.touchY - oldTouchY;

					int size = itemSize;
					int step = size >> 1;

					if (GameUtility.abs(mx) >= step || GameUtility.abs(my) >= step) {
						if (GameUtility.abs(mx) > GameUtility.abs(my)) {
							int destX = item[oldSelectedItem].x + step + GameUtility.sign(mx) * size;
							if (mx != 0) {
								int ind = downTouch(board.touch, destX, item[oldSelectedItem].y + step);
								board.selectItem(ind);
							}
						} else {
							int destY = item[oldSelectedItem].y + step + GameUtility.sign(my) * size;
							if (my != 0) {
								int ind = downTouch(board.touch, item[oldSelectedItem].x + step, destY);
								board.selectItem(ind);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			MG_LOG.Print("Game: PerformTouchDown: Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void pointerReleased(int touchX, int touchY) {
	}

	/**
	 * The touch callbacks only store the first pointer and set a flag; DoFrame does the work, so
	 * input runs in step with tasks and board updates.
	 */
	public boolean PerformTouchDown(int[][] touch) {
		pressedPos[0] = touch[0][0];
		pressedPos[1] = touch[0][1];
		isPressed = true;
		return true;
	}

	public boolean PerformTouchMove(int[][] touch) {
		draggedPos[0] = touch[0][0];
		draggedPos[1] = touch[0][1];
		isDragged = true;
		return true;
	}

	/**
	 * Release sets no flag, so pointerReleased is not reached from here.
	 */
	public boolean PerformTouchUp(int[][] touch) {
		return true;
	}

	public void showCombo(int textID) {
		tmpTask[0] = textID;
		tmpTask[1] = boardCenterX;
		tmpTask[2] = boardCenterY;
		tmpTask[3] = 2000;
		tmpTask[4] = GameConfig.port(4);
		menu.getTaskManager().add(showComboTask, tmpTask);
	}
	
	/**
	 * Order each frame: multiplier countdown, queued slots, tasks, buffered input, clock, progress
	 * bar, score counting, board step, time-out check, group scoring, combo close and hints. Any
	 * exception is logged and the frame returns false.
	 */
	public boolean DoFrame() {
		try {
			int milliseconds = MG_ENGINE.getTaktMilisecDelay();
			if (multiplier > 1) {
				multiModeTime -= milliseconds;
				if (multiModeTime <= 0) {
					multiModeTime = 0;
					multiplier = 1;
					multiMode = false;
				}
			}

			for (int i = 0; i < 3; i++) {
				if (useSlot[i] > 0) useSlot(i);
			}

			taskManager.process(milliseconds);

			if (isPressed) {
				pointerPressed(pressedPos[0], pressedPos[1]);
				isPressed = false;
			}

			if (isDragged) {
				pointerDragged(draggedPos[0], draggedPos[1]);
				isDragged = false;
			}

			if (isReleased) {
				pointerReleased(releasedPos[0], releasedPos[1]);
				isReleased = false;
			}

			// Time only builds up during play, but a leftover full second is still rolled over.
			if (!endGame) millis += milliseconds;
			if (millis >= 1000) {
				millis -= 1000;
				seconds++;
				gameTime++;
				// In quest mode, passing the current window's total moves the clock on, for
				// example from gold to silver.
				if (gameMode == GM_QUEST && gameTime > gameTimeTotal)
					initClock();
				GameData.checkAward(11, awardParam);
				if (seconds >= 60) {
					seconds -= 60;
					minutes++;
				}
				updateTimeString();
				setTime(gameTime);
			}
			// The bar grows milliseconds / 2 hundredths per frame: a 16 ms frame adds 8, so one
			// crystal's 100 takes about 200 ms.
			int crystalsBarH0 = crystals * 100;
			if (crystalsBarH < crystalsBarH0) {
				crystalsBarH += milliseconds / 2;
				if (crystalsBarH >= crystalsBarH0) crystalsBarH = crystalsBarH0;
				// Reaching the target ends the level once: items drop, the board and game are
				// marked ended and a level-complete task is queued on the menu.
				if (crystalsBarH >= PROGRESS_MAX && !endGame) {
					crystalsBarH = PROGRESS_MAX;
					board.dropItems(getHeight(), false);
					board.endGame = true;
					endGame = true;
	                tmpTask[0] = 7;
	                tmpTask[1] = screenCenterX;
	                tmpTask[2] = screenCenterY;
	                tmpTask[3] = 3000;
	                tmpTask[4] = GameConfig.port(2);
					levelCompleteTask.setGame(this);
	                menu.getTaskManager().add(levelCompleteTask, tmpTask);
					MG_ENGINE.Sound.PlaySound(GameConfig.Sound_LevelEnd, 1);
				}
				setCrystals(crystalsBarH);

				updateCrystalsString();
			}

			processScore(milliseconds);

			board.next(milliseconds);

			// Type 0 means the silver time has passed; with no default reward the level is lost
			// and a yes/no message is shown.
			if (clockType == 0 && level.defMoney == 0) {
				MG_ENGINE.Sound.PlaySound(GameConfig.Sound_GameOver, 1);
				forceEndGame();
				GameUtility.showMsgBoxYesNo(MG_ENGINE.getTexts(160), MG_ENGINE.getTexts(161));
			}
			calcScore();
			// A combo is closed once the window passes with no new group. Text IDs 151, 150 and
			// 149 are shown at 9, 6 and 4 groups; bestCombo is only updated once comboStart is
			// set.
			if (checkCombo && comboTime > comboTimeMax) {
				checkCombo = false;
				if (comboStart) {
					if (combo >= 9) {
						showCombo(151);
						GameData.checkAward(0, null);
					} else if (combo >= 6) {
						showCombo(150);
					} else if (combo >= 4) {
						showCombo(149);
					}
					if (combo > bestCombo) bestCombo = combo;
				}
				combo = 0;
				comboStart = false;
				comboItems = 0;
				comboCrystals = 0;
				comboBonus = 0;
				comboFrozen = 0;
				comboTime = 0;
			}
			comboTime += milliseconds;
			
			// Any board animation cancels the hint and restarts its 10 second countdown, so hints
			// only come after idle time.
			if (isAnimation()) {
				hideHint();
			}

			// The countdown only runs while no hint is shown.
			if (hintCount == 0 && hintTime > 0) {
				hintTime -= milliseconds;
				if (hintTime <= 0) {
					showHint();
				}
			}

			if (hintCount > 0) {
				hintEmitters[hint1].update(milliseconds);
				hintEmitters[hint2].update(milliseconds);

				hintOffset += milliseconds;
				if (hintOffset >= 1000)
					hintOffset = 0;
			}

			return true;
		} catch (Exception e) {
			MG_LOG.Print("Game: DoFrame: Error: " + e.getMessage());
			e.printStackTrace();
			return false;
        }
	}

	private int scoreTmp;
	private float scoreSpeed;

	/**
	 * Each frame counts in round(scoreSpeed * ms / 1000), at least 1 and at most what is pending.
	 * Example: scoreSpeed 500 over 20 ms adds 10. When the pending amount empties, the batch total
	 * is checked for awards.
	 */
	private void processScore(int milliseconds) {
		if (scoreAdd > 0) {
			int fps = MG_ENGINE.FPS > 0 ? MG_ENGINE.FPS : 1;
			int score = scoreAdd / fps;
			int r = Math.round(scoreSpeed * milliseconds / 1000f);
			if (r < 1) r = 1;
			score = r;
			if (score > scoreAdd) score = scoreAdd;

			this.score += score;
			scoreAdd -= score;

			scoreTmp += score;

			if (scoreAdd <= 0) {
				awardParam[0] = scoreTmp;
				scoreTmp = 0;
				scoreAdd = 0;
				GameData.checkAward(1, awardParam);
			}

			updateScoreString();
		}
	}

	public boolean isAnimation() {
		return board.isAnimation;
	}

	/**
	 * Only the first four slots are checked; shorter arrays are treated as empty past their end.
	 */
	public boolean hasBonusSlot() {
		int length = bonusSlot.length;
		for (int i = 0; i < 4; i++) {
            boolean hasBonusSlot = false;
            if (i < length && bonusSlot[i] != null)
                hasBonusSlot = true;
            if (hasBonusSlot)
                return true;
        }
		return false;
	}

	/**
	 * A slot is usable when all four energy counts meet the cost row for the player's bonus level,
	 * which is 1-based, hence level - 1.
	 */
	public boolean hasActiveSlot() {
		int length = bonusSlot.length;
		for (int i = 0; i < 4; i++) {
            boolean hasBonusSlot = false;
            if (i < length && bonusSlot[i] != null)
                hasBonusSlot = true;
            if (hasBonusSlot) {
                int bonusLevel = GameData.getGamerBonusLevel(bonusSlot[i].ID);
                int[] need = bonusSlot[i].items[bonusLevel-1];
                if (energyCount[0] >= need[0] && energyCount[1] >= need[1] && energyCount[2] >= need[2] && energyCount[3] >= need[3])
                	return true;
            }
		}
		return false;
	}

	public boolean hasBonusOnBoard() {
		Match3Item[] items = board.items;
		for (Match3Item item : items)
			if (item != null && item.bonus >= 0)
                return true;
		return false;
	}

	/**
	 * Screen centre of the first bonus item found in item order, or null when there is none.
	 */
	public int[] getBonusPos() {
		Match3Item[] items = board.items;
		for (Match3Item item : items)
			if (item != null && item.bonus >= 0)
				return new int[] {boardX + item.x + itemSize / 2, boardY + item.y + itemSize / 2};
		return null;
	}

	/**
	 * True only when all four displayed energies reach GameData.Game_Force, the value setLevel
	 * uses as maxEnergyCount.
	 */
	public boolean isForceFull() {
		int force = GameData.Game_Force;
		return energyCount[0] >= force && energyCount[1] >= force && energyCount[2] >= force && energyCount[3] >= force;
	}

	/**
	 * Also restarts the 10 second wait before the next automatic hint.
	 */
	private void hideHint() {
		hint = -1;
		hintTime = 10000;
		hintCount = 0;
	}

	/**
	 * A moves entry is {row, col, direction}: direction 0 pairs the item with its right neighbour,
	 * any other value with the one below. Each hint emitter is chosen by item colour and reset,
	 * and the selection is cleared.
	 */
	public void showHint(int hint) {
		this.hint = hint;
		board.selectedItem = -1;
		int x = board.moves[this.hint][0];
		int y = board.moves[this.hint][1];

		hintItem1 = board.board[x][y];
		hint1 = board.items[hintItem1].type >> 1;
		hintEmitters[hint1].reset();

		hintOffset = 0;
		if (board.moves[this.hint][2] == 0) { //horizontal swap
			hintItem2 = board.board[x][y + 1];
		} else { //vertical swap
			hintItem2 = board.board[x + 1][y];
		}
		hint2 = board.items[hintItem2].type >> 1;
		hintEmitters[hint2].reset();
	}

	/**
	 * hintCount counts entries with a row of 0 or more, and a random one of the first hintCount
	 * entries is shown. Without moves nothing changes.
	 */
	public boolean showHint() {
		boolean hasMoves = board.getMoves();
		if (hasMoves) {
			int count = board.moves.length;
			hintCount = 0;
			for (int i = 0; i < count; i++) {
				if (board.moves[i][0] >= 0) hintCount++;
			}
			showHint(Utility.getRandom(hintCount));
		}
		return hasMoves;
	}

	/**
	 * Looks only among the first hintCount moves. The row is y on screen and the column is x: row
	 * 2, col 3 with itemSize 64 gives boardX + 224, boardY + 160.
	 */
	public int[] showHintAt(int x, int y) {
		for (int i = 0; i < hintCount; i++) {
			if (board.moves[i][0] == x && board.moves[i][1] == y) {
				showHint(i);
				return new int[] { boardX + y * itemSize + itemSize / 2, boardY + x * itemSize + itemSize / 2};
			}
		}
		return null;
	}

	/**
	 * Group fields: [0] type (set to -1 once scored), [1] length, [2] crystals, [4] bonuses, [5]
	 * chains broken, [6] and [7] the score position. Example: length 4, one crystal, combo 3 gives
	 * 200 + 50 + 200 = 450, and 900 under a matching x2 multiplier.
	 */
	private void calcScore() {
		int groups[][] = board.group;
		int sc = 0;
		for (int[] igroup: groups) {
			int type = igroup[0];
			if (type < 0) continue;

			int multi = 1;
			if (multiplierItem == type) {
				multi = multiplier;
			}
			igroup[0] = -1;
			int score = 0;
			int len = igroup[1];
			sc += len;
			int crystals = igroup[2];
			comboItems += len;
			comboCrystals += crystals;
			comboBonus += igroup[4];
			comboFrozen += igroup[5];
			if (len < 3) {
				score = 50;
			} else {
				score = (len - 2) * 100;
			}
			
			if (crystals > 0) {
				score += crystals * 50;
			}
			if (igroup[4] > 1) {
				score += igroup[4] * 50;
			}
			if (combo > 1) {
				score += (combo - 1) * 100;
			}

			// The floating text shows the unmultiplied score together with the multiplier.
			tmpTask[0] = score;
			tmpTask[1] = multi;
			tmpTask[2] = boardX + igroup[6];
			tmpTask[3] = boardY + igroup[7];
			tmpTask[4] = igroup[4] > 0 ? 2000 : 1500;
			tmpTask[5] = igroup[4] > 0 ? GameConfig.port(2) : GameConfig.port(1);
			menu.getTaskManager().add(showScoreTask, tmpTask);

			score *= multi;

			if (score > 0) {
				scoreAdd += score;

				// Recomputed from the whole pending total, so new points speed up the counting of
				// older ones.
				scoreSpeed = (float)scoreAdd * addTimeMax / 1000f;

				addTime = 0;
			}

		}
		
		if (sc > 0) {
			awardParam[0] = sc;
			GameData.checkAward(4, awardParam);
			if (gameMode != GM_PUZZLE) {
				// combo grows once per frame that scored, however many groups scored. In puzzle
				// mode it is not incremented at all. comboSounds is indexed 0..4 for combos 4..8.
				if (++combo >= 9) {
					MG_ENGINE.Sound.PlaySound(GameConfig.Sound_Combo6, 1);
				} else if (combo >= 4) {
					MG_ENGINE.Sound.PlaySound(GameConfig.comboSounds[combo - 4], 1);
				}
			}
			if (combo >= 2 && !comboStart) comboStart = true;
			checkCombo = true;
			comboTime = 0;
        }
	}

	private void updateTimeString() {
		timeString = GameUtility.TimeToStringMS(minutes * 60 + seconds);
	}

	private void updateScoreString() {
		scoreString = Integer.toString(score);
	}

	/**
	 * Follows the animated bar, not crystals, so the number counts up along with the bar.
	 */
	private void updateCrystalsString() {
		crystalsCountString = Integer.toString(crystalsBarH / 100);
	}

	/**
	 * Keeps asking the board for a random item until one is accepted, at most 64 times. Returns
	 * false when the board has no item to give or none was accepted.
	 */
	private boolean addBonus(int bonus) {
		boolean isLessons = Lessons.isEnabled() && !Lessons.lessonsComplete;

		// One item is asked for per try; count holds how many the board returned.
		int count = 1, tries = 64;
		boolean toCont; 
		do {
			count = board.getItems(count, tmpList);
			if (count == 1) {
				Match3Item item = board.items[tmpList[0]];
				int col = item.col;
				int row = item.y / itemSize;
				// during lessons the bonus must not land in the lowest rows
				if (!isLessons || row <= 5) {
					int offset = itemSize >> 1;
					// Row comes from the pixel y, while the column is stored on the item.
					tmpTask[0] = board.board[row][col];
					tmpTask[1] = bonus;
					tmpTask[2] = boardX + item.x + offset;
					tmpTask[3] = boardY + item.y + offset;
					tmpTask[4] = 400;

					AddBonusTask task = new AddBonusTask(board, addBonusEmitters);
					taskManager.add(task, tmpTask);

					MG_ENGINE.Sound.PlaySound(GameConfig.Sound_BonusEnable, 1);
					return true;
				}
				toCont = --tries > 0;
			} else {
				toCont = false;
			}
		} while (toCont);
		return false;
	}

	/**
	 * Changes the type at once, then plays a copy of the first change effect at the item's centre.
	 */
	public void changeItemType(Match3Item item, int type) {
		item.changeType(type);

		int offset = itemSize >> 1;

		tmpTask[0] = boardX + item.x + offset;
		tmpTask[1] = boardY + item.y + offset;

		Emitter e = changeItemEmitters[0].clone();
		ShowEffectTask task = new ShowEffectTask(e);

		taskManager.add(task, tmpTask);
	}

	/**
	 * The task receives this game so it can call back into it.
	 */
	public void delChains(int[] itemIndexes, int type) {
		tmpTask[0] = 350;
		DelChainsTask task = new DelChainsTask(warderEmitters, itemIndexes, type);
		task.setGame(this);
		taskManager.add(task, tmpTask);
	}

	private Match3Item tmpItem;

	/**
	 * Sets up tmpItem as a chrono bonus at the player's level (stored 0-based, hence -1) and runs
	 * its kill action; the slot index goes along as userData.
	 */
	private boolean useChrono(int index) {
		tmpItem.bonus = 1;
		tmpItem.bonusLevel = GameData.getGamerBonusLevel(1) - 1;
		tmpItem.killAction = level.bonusList[1].action;
		((ChronoAction)tmpItem.killAction).setGame(this);
		tmpItem.userData = new Integer(index);
		return tmpItem.killAction.execute(tmpItem);
	}
	
	/**
	 * Same setup as useChrono, for bonus 5 with its WarderAction.
	 */
	private boolean useWarder() {
		tmpItem.bonus = 5;
		tmpItem.bonusLevel = GameData.getGamerBonusLevel(5) - 1;
		tmpItem.killAction = level.bonusList[5].action;
		((WarderAction)tmpItem.killAction).setGame(this);
		return tmpItem.killAction.execute(tmpItem);
	}

	private boolean useHunter() {
		tmpItem.bonus = 6;
		tmpItem.bonusLevel = GameData.getGamerBonusLevel(6) - 1;
		tmpItem.killAction = level.bonusList[6].action;
		((HunterAction)tmpItem.killAction).setGame(this);
		return tmpItem.killAction.execute(tmpItem);
	}

	/**
	 * Unlike the other helpers, the action gets no game reference here.
	 */
	private boolean mixBoard() {
		tmpItem.bonus = 7;
		tmpItem.bonusLevel = GameData.getGamerBonusLevel(7) - 1;
		tmpItem.killAction = level.bonusList[7].action;
		return tmpItem.killAction.execute(tmpItem);
	}

	/**
	 * Bonuses 0, 2, 3 and 4 are placed onto the board, so their use is counted in onKillItem when
	 * the item is destroyed. Slot bonuses other than chrono wait while the board animates: they
	 * return without using the request, and DoFrame tries again next frame.
	 */
	private void useSlot(int slotNum) {
		int index = level.bonusSlot[slotNum].ID;
		switch (index) {
			case 0:
			case 2:
			case 3:
			case 4:
				// bonuses placed onto the board
				if (board.isAnimation) return;
				addBonus(index);
				useSlot[slotNum]--;
				break;
			case 1:
				useChrono(slotNum);
				useSlot[slotNum]--;
				level.usedBonus++;
				GameData.sendGA("BonusUsed", "Level=" + GameData.getLevelNum(level.ID));
				break;
			case 5:
				if (board.isAnimation) return;
				useWarder();
				useSlot[slotNum]--;
				level.usedBonus++;
				GameData.sendGA("BonusUsed", "Level=" + GameData.getLevelNum(level.ID));
				break;
			case 6:
				if (board.isAnimation) return;
				useHunter();
				useSlot[slotNum]--;
				level.usedBonus++;
				GameData.sendGA("BonusUsed", "Level=" + GameData.getLevelNum(level.ID));
				break;
			case 7:
				if (board.isAnimation) return;
				mixBoard();
				// Mixing clears all pending requests for this slot instead of using just one.
				useSlot[slotNum] = 0;
				level.usedBonus++;
				GameData.sendGA("BonusUsed", "Level=" + GameData.getLevelNum(level.ID));
				break;
		}
	}

	/**
	 * Shows a pending award if none is on screen, then handles events: user event 0 queues a slot
	 * and pays its energy cost, clamped at zero; user event 1 sets the multiplier; the timer event
	 * whose third field is 2000 advances the animation frame.
	 */
	public boolean Process(int event[][], int eventSize) {
		boolean result = true;
		if (!MenuNewAward.isShow()) {
			int awardId = GameData.awardTestNow();
			if (awardId != -1) {
				MenuNewAward.ShowForm(awardId);
			}
		}
		
		if (event != null) {
			for (int i = 0; i < eventSize; i++) {
				int e[] = event[i];
				switch (e[0]) {
				case 51:	//user events
					switch (e[1]) {
					case 0: { //use bonus slot
						int slotNum = e[2];
						useSlot[slotNum]++;
						int index = level.bonusSlot[slotNum].ID;
						int size = 4;
						int[] need;
						need = level.bonusList[index].items[GameData.getGamerBonusLevel(index)-1];
						for (int j = 0; j < size; j++)
							energyCount[j] = setEnergyCount(j, energyCount[j] - need[j]);
						break;
					}
					case 1:
						setMultiMode(e[2], e[3], e[4]);
						break;
					}
					break;
				case 6:	//timer
					switch (e[2]) {
					case 2000:
						frame++;
						break;
					}
					break;

				}
			}
		}
		return result;
	}

	/**
	 * Any move restarts the combo window.
	 */
	public void onMoveItem(int type) {
		comboTime = 0;
	}

	/**
	 * Returns true for collected items and for plain destruction. Action items and chained items
	 * return false, with their kill flag cleared.
	 */
	public boolean onKillItem(int i) {
		Match3Item killItem = board.items[i];
		boolean killed = false;
		if (killItem == null) return false;

		int task[] = tmpTask;
		// The action is cleared before it runs so it fires only once. Bonus 0 then sends a
		// detonate effect to each in-board, non-empty cell in its offset table, skipping the
		// centre; bonus 2 fires bullets vertically at level 0, horizontally at level 1 and both
		// ways at level 2.
		if (killItem.killAction != null) {
			ItemAction action = killItem.killAction;
			killItem.killAction = null;
			action.execute(killItem);
			if (killItem.bonus >= 0) {
				int bonusLevel = killItem.bonusLevel;
				if (killItem.bonus == 0) {
					int[][] tnt = DetonateAction.tnt[bonusLevel];
					int cnt = tnt.length;
					for (int k = 0; k < cnt; k++) {
						if (tnt[k][0] == 0 && tnt[k][1] == 0) continue;
						int col = killItem.col + tnt[k][0];
						int row = killItem.y / itemSize + tnt[k][1];
						// Offsets can leave the 8x8 board, and cells holding a negative index are
						// skipped.
						if (col >= 0 && row >= 0 && col < 8 && row < 8 && board.board[row][col] >= 0) {
							int offset = itemSize >> 1;
							task[0] = -1;
							task[1] = 0;
							task[2] = boardX + killItem.x + offset;
							task[3] = boardY + killItem.y + offset;
							task[4] = task[2] + tnt[k][0] * itemSize;
							task[5] = task[3] + tnt[k][1] * itemSize;
							task[6] = 0;
							task[7] = 250;

							DetonateTask taskDetonate = new DetonateTask(detonateEmitters);
							taskManager.add(taskDetonate, task);

							MG_ENGINE.Sound.PlaySound(GameConfig.Sound_BonusExplosion, 1);
						}
					}
				} else if (killItem.bonus == 2) {
					int offset = itemSize >> 1;

					if (bonusLevel == 0 || bonusLevel == 2) {
						task[0] = -1;
						task[1] = 0;
						task[2] = boardX + killItem.x + offset;
						task[3] = boardY + killItem.y + offset;
						task[4] = task[2];
						task[5] = 0;
						task[6] = 600;
						task[7] = 0;
						BulletTask bulletTask = new BulletTask(bulletEmitters);
						taskManager.add(bulletTask, task);
						task[5] = MG_ENGINE.HeightScreen;
						bulletTask = new BulletTask(bulletEmitters);
						taskManager.add(bulletTask, task);
					}

					if (bonusLevel == 1 || bonusLevel == 2) {
						task[0] = -1;
						task[1] = 0;
						task[2] = boardX + killItem.x + offset;
						task[3] = boardY + killItem.y + offset;
						task[4] = 0;
						task[5] = task[3];
						task[6] = 600;
						task[7] = 0;
						BulletTask bulletTask = new BulletTask(bulletEmitters);
						taskManager.add(bulletTask, task);
						task[4] = MG_ENGINE.WidthScreen;
						bulletTask = new BulletTask(bulletEmitters);
						taskManager.add(bulletTask, task);
					}

					MG_ENGINE.Sound.PlaySound(GameConfig.Sound_BonusBullet, 1);
				}
			}
			killItem.kill = false;
			return false;
		}
		// Collected items fly to the crystal counter, half a cell above its point.
		if (killItem.collect) {
			task[0] = spriteCollectedItemID[killItem.type & 7];
			task[1] = 0;
			task[2] = boardX + killItem.x;
			task[3] = boardY + killItem.y;
			task[4] = destCrystalsX;
			task[5] = destCrystalsY - (itemSize >> 1);
			task[6] = 0;
			task[7] = 1000;
			task[8] = 0;

			MoveSpriteTask taskMoveSprite = new MoveSpriteTask();
			menu.getTaskManager().add(taskMoveSprite, task);

			return true;
		}

		// The group score is shown at its first item, unless a later item asks for it with
		// scoreHere.
		int group = killItem.group;
		if (board.group[group][6] < 0
				|| board.group[group][7] < 0
				|| killItem.scoreHere) {
			board.group[group][6] = killItem.x;
			board.group[group][7] = killItem.y;
		}
		killItem.scoreHere = false;

		if (killItem.collect) {
			killItem.group = -1;
			killItem.kill = false;
		} else
		if (killItem.chain > 0) {
			int offset = itemSize >> 1;

			task[0] = SPRITE_CHAIN;
			task[1] = killItem.chain > 1 ? 1 : 0;
			task[2] = boardX + killItem.x + offset;
			task[3] = boardY + killItem.y + offset;
			task[4] = task[2];
			task[5] = task[3] + 3 * itemSize;
			task[6] = 0;
			task[7] = 1000;
			task[8] = 80;

			MoveSpriteTask taskMoveSprite = new MoveSpriteTask();
			menu.getTaskManager().add(taskMoveSprite, task);
			
			awardParam[0] = 1;
			if (killItem.delChain > 0) {
				killItem.chain -= killItem.delChain;
				if (killItem.delChain == 2) {
					awardParam[0] = 2;
					task[1] = 0;
					taskMoveSprite = new MoveSpriteTask();
					menu.getTaskManager().add(taskMoveSprite, task);
				}
			} else {
				killItem.chain--;
			}
			MG_ENGINE.Sound.PlaySound(GameConfig.Sound_ChainDestroy, 1);
			GameData.checkAward(10, awardParam);

			task[0] = boardX + killItem.x + (itemSize >> 1);
			task[1] = boardY + killItem.y + (itemSize >> 1);

			Emitter e = itemEmitters[8].clone();

			ShowEffectTask showEffectTask = new ShowEffectTask(e);

			taskManager.add(showEffectTask, task);

			killItem.kill = false;
			board.group[group][0] = killItem.type >> 1;
			board.group[group][5]++;

			killItem.group = -1;
			int i1 = killItem.type >> 1 & 7;
			energyCount[i1] = setEnergyCount(i1, energyCount[i1] + 1); 
		} else {
			// Normal kills mark the group as scored and add one energy per colour. Crystals also
			// count towards the end at once and fly to the counter.
			board.group[group][0] = killItem.type >> 1;
			if (board.group[group][3] == 0) board.group[group][3] = 1;
			if (killItem.bonus >= 0) {
				level.usedBonus++;
				GameData.sendGA("BonusUsed", "Level=" + GameData.getLevelNum(level.ID));
				board.group[group][4]++;
			} else if ((killItem.type & 1) == 1) {
				board.group[group][2]++;
				int i1 = killItem.type >> 1 & 7;
				energyCount[i1] = setEnergyCount(i1, energyCount[i1] + 1); 
				instantCrystals++;
				int offset = itemSize >> 1;

				task[0] = 0;
				task[1] = i1;
				task[2] = boardX + killItem.x + offset;
				task[3] = boardY + killItem.y + offset;
				task[4] = destCrystalsX;
				task[5] = destCrystalsY;
				task[6] = 400;
				task[7] = 0;

				Emitter e = crystalEmitters[0].clone();

				MG_ENGINE.Sound.PlaySound(GameConfig.Sound_FlyCrystal, 1);

				AddCrystallTask addCrystallTask = new AddCrystallTask();
				addCrystallTask.setGame(this);
				addCrystallTask.emitter = e;

				menu.getTaskManager().add(addCrystallTask, task);
			} else if (!killItem.collect) {
				int i1 = killItem.type >> 1 & 7;
				energyCount[i1] = setEnergyCount(i1, energyCount[i1] + 1);
			}
			if (!killItem.effectDisable) {
				task[0] = boardX + killItem.x + (itemSize >> 1);
				task[1] = boardY + killItem.y + (itemSize >> 1);

				// The effect follows the item colour unless the item names its own emitter. Groups
				// of 4 or more add a second effect at colour + 9: colour 3 in a group of 5 plays
				// emitters 12 and 3.
				int emitterType = killItem.emitter < 0 ? (killItem.type >> 1 & 7) : killItem.emitter;
				int count = board.group[group][1];
				if (killItem.emitter < 0 && count >= 4) {
					Emitter e = itemEmitters[emitterType + 9].clone();
					ShowEffectTask showEffectTask = new ShowEffectTask(e);
					taskManager.add(showEffectTask, task);
				}

				Emitter e = itemEmitters[emitterType].clone();
				ShowEffectTask showEffectTask = new ShowEffectTask(e);
				taskManager.add(showEffectTask, task);

				MG_ENGINE.Sound.PlaySound(GameConfig.Sound_ItemDestroy, 1);
			}
			killed = true;
		}
		return killed;
	}

	public int getCrystalsToEnd() {
		return maxCrystals - instantCrystals;
	}

	/**
	 * Passes true to dropItems, unlike the level-end call in DoFrame, and does nothing after the
	 * game has ended.
	 */
	public void onNoMoves() {
		if (!endGame)
			board.dropItems(getHeight(), true);
	}

	private boolean needRestore;
	
	/**
	 * The board is drawn in DrawPost.
	 */
	public boolean Draw() {
		return true;
	}

	public boolean OnClose() {
		return true;
	}
}
