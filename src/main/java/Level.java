/**
 * Holds one level's settings, unpacked by the main constructor from an int array at the PARAM_*
 * offsets, plus fields for play results and board state that no constructor here sets. The
 * two-argument constructor builds a level without layout data, the copy constructor duplicates
 * settings only, and setLevelData replaces the layout afterwards.
 */
public class Level {
    private static final int PARAM_GEMS = 0;
    private static final int PARAM_FORBID_CAPS = 1;
    private static final int PARAM_FORBID_STEEL = 2;
    private static final int PARAM_FORBID_CHAIN = 3;
    private static final int PARAM_GOLD_TIME = 4;
    /**
     * Offsets 5 and 8 are the seconds halves of the gold and silver times, read as PARAM_GOLD_TIME
     * + 1 and PARAM_SILVER_TIME + 1.
     */
    private static final int PARAM_GOLD_MONEY = 6;
    private static final int PARAM_SILVER_TIME = 7;
    private static final int PARAM_SILVER_MONEY = 9;
    private static final int PARAM_DEF_MONEY = 10;
    private static final int PARAM_CRYSTAL_PERIOD = 11;
    private static final int PARAM_BUILDING_ID = 12;
    private static final int PARAM_BUILDING_LEVEL = 13;
    private static final int PARAM_MOVES_TO_WIN = 14;
    private static final int PARAM_DEF_LEVEL = 15;

    /**
     * Packs width in bits 4 to 7 and height in bits 0 to 3, so 0x86 gives an 8 by 6 board and
     * neither side can exceed 15.
     */
    private static final int PARAM_LEVEL_SIZE = 16;
    private static final int PARAM_MAX_CRYSTALS = 17;

    public int ID;
    public int gems;
    public int forbidCaps;
    public int[] capsOptions;
    public int forbidSteel;
    public int forbidChain;
    public int goldTimeMin;
    public int goldTimeSec;
    public int goldMoney;
    public int silverTimeMin;

    public int silverTimeSec;
    public int silverMoney;
    public int defMoney;
    public int crystalPeriod;
    public int buildingID;
    public int buildingLevel;
    public int movesToWin;
    public int defLevel;
    public int levelWidth;
    public int levelHeight;
    public int[] cfg;
    public short[] levelData;
    /**
     * Fields from here on are set by no constructor and start at 0 or null.
     */
    public int score;
    public int time;
    public int bestTime;
    public int gold;
    public int destroyed;
    public int crystalsOnBoard;
    public int usedBonus;
    public Bonus[] bonusSlot;
    public Bonus[] bonusList;
    public byte[] levelState;

    public int bestCombo;

    /**
     * cfg must hold at least 18 entries since offset 17 is read; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Level(int id, int[] cfg, short[] levelData) {
        this.ID = id;
        this.gems = cfg[PARAM_GEMS];
        this.forbidCaps = cfg[PARAM_FORBID_CAPS];
        this.forbidSteel = cfg[PARAM_FORBID_STEEL];
        this.forbidChain = cfg[PARAM_FORBID_CHAIN];
        this.goldTimeMin = cfg[PARAM_GOLD_TIME];
        this.goldTimeSec = cfg[PARAM_GOLD_TIME + 1];
        this.goldMoney = cfg[PARAM_GOLD_MONEY];
        this.silverTimeMin = cfg[PARAM_SILVER_TIME];
        this.silverTimeSec = cfg[PARAM_SILVER_TIME + 1];
        this.silverMoney = cfg[PARAM_SILVER_MONEY];
        this.defMoney = cfg[PARAM_DEF_MONEY];
        this.crystalPeriod = cfg[PARAM_CRYSTAL_PERIOD];
        // Out-of-range periods are clamped: 0 or less becomes 50, 250 becomes 100, and 30 stays
        // 30.
        if (this.crystalPeriod < 1) {
            this.crystalPeriod = 50;
        } else if (this.crystalPeriod > 100) {
            this.crystalPeriod = 100;
        }
        this.buildingID = cfg[PARAM_BUILDING_ID];
        this.buildingLevel = cfg[PARAM_BUILDING_LEVEL];
        this.movesToWin = cfg[PARAM_MOVES_TO_WIN];
        this.defLevel = cfg[PARAM_DEF_LEVEL];
        this.levelWidth = (cfg[PARAM_LEVEL_SIZE] & 0xFF) >> 4;
        this.levelHeight = cfg[PARAM_LEVEL_SIZE] & 0xF;
        this.crystalsOnBoard = cfg[PARAM_MAX_CRYSTALS];
        // Layout data is kept only when defLevel is nonzero and data is given; otherwise levelData
        // stays null.
        if ((this.defLevel != 0) && (levelData != null)) {
            fillLevel(levelData, levelWidth, levelHeight);
        }
    }

    public Level(int id, int[] cfg) {
        this(id, cfg, null);
    }

    /**
     * Copies the configuration only: progress, scores and bonus arrays are not carried over, and
     * cfg, capsOptions and levelData are shared, not copied.
     */
    public Level(Level lvl) {
        this.ID = lvl.ID;
        this.gems = lvl.gems;
        this.forbidCaps = lvl.forbidCaps;
        this.forbidSteel = lvl.forbidSteel;
        this.forbidChain = lvl.forbidChain;
        this.goldTimeMin = lvl.goldTimeMin;
        this.goldTimeSec = lvl.goldTimeSec;
        this.goldMoney = lvl.goldMoney;
        this.silverTimeMin = lvl.silverTimeMin;
        this.silverTimeSec = lvl.silverTimeSec;
        this.silverMoney = lvl.silverMoney;
        this.defMoney = lvl.defMoney;
        this.crystalPeriod = lvl.crystalPeriod;
        this.buildingID = lvl.buildingID;
        this.buildingLevel = lvl.buildingLevel;
        this.movesToWin = lvl.movesToWin;
        this.defLevel = lvl.defLevel;
        this.levelWidth = lvl.levelWidth;
        this.levelHeight = lvl.levelHeight;
        this.crystalsOnBoard = lvl.crystalsOnBoard;
        this.levelData = lvl.levelData;
        this.cfg = lvl.cfg;
        this.capsOptions = lvl.capsOptions;
    }

    private void fillLevel(short[] newState, int width, int height) {
        // Stores the reference, so later changes to the caller's array show through this level.
        this.levelData = newState;
    }

    public void setLevelData(short[] newState, int width, int height) {
        fillLevel(newState, width, height);
    }

    public void setLevelData(short[] newState) {
        // Uses the size already decoded from the configuration.
        fillLevel(newState, levelWidth, levelHeight);
    }

}
