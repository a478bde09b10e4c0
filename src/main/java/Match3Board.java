/**
 * Keeps an 8x8 match-three board as up to 64 Match3Item objects with pixel positions, and rebuilds
 * grid views from them (the id map `board`, solver input `calcTmp`, frozen `mask`) whenever a
 * method needs them. Each frame, `next` advances items through `processItems`, removes killed
 * items through the listener, refills columns, and marks matches with Match3Solution; once the
 * board is still, it looks for a legal move and saves a packed snapshot. Packed cells carry the
 * colour+1 in bits 0..3, collector in bit 4, chain in bits 5..6, crystal in bit 7, bonus+1 in bits
 * 8..12 and bonus level in bits 13..15. `selectItem` swaps two adjacent items only when the swap
 * makes a match or involves a bonus. Any method that reads `board` needs a fresh `buildBoard`
 * first.
 */
public class Match3Board
{
	/**
	 * Keys read by configureMatch3 from the level's flat key/value cfg array; only the value 1
	 * turns the feature on.
	 */
	public static final int M3_ADDITEMS = 1;
	public static final int M3_UNDO_ENABLE = 2;
	
	public static final int BOARD_SIZE = 8;
	public static final int BOARD_LENGTH = BOARD_SIZE*BOARD_SIZE;
	/**
	 * Allowed colour indices (0..6) written by generateItemList; only the first itemNum entries
	 * are valid, and random colours are drawn from them.
	 */
	public int[] itemList = new int[8];
	public int itemNum; 
	/**
	 * Indexed by item id, and board cells store these ids; a null slot is free and is reused by
	 * the refill code.
	 */
	public Match3Item[] items = new Match3Item[BOARD_LENGTH];

	/**
	 * Sixteen packed 64-cell snapshots in row-major order; boardState points at the slot currently
	 * in use.
	 */
	public short[][] boardUndo = new short[16][BOARD_LENGTH];
	public int[] movesUndo = new int[16];
	public int[] scoresUndo = new int[16];
	
	public int maxChain; 
	/**
	 * Ids of live items sorted bottom-first by processItems; touch[j] is the tap rectangle of
	 * items[sort[j]], so selectItem takes a sort index.
	 */
	public int []sort = new int[BOARD_LENGTH];
	/**
	 * Per item id, a pending kill stored as frame+1, so 0 means none; processItems shakes the item
	 * with the stored frame and then clears the entry.
	 */
	private int[] toKill = new int[BOARD_LENGTH];
	/**
	 * Row-major [row][col] map of item ids, with -1 for empty or animating cells, rebuilt by
	 * buildBoard.
	 */
	public int[][] board = new int[BOARD_SIZE][BOARD_SIZE];
	public int[][] mask = new int[BOARD_SIZE][BOARD_SIZE];
	public int[][] calcTmp = new int[BOARD_SIZE][BOARD_SIZE];
	private int[] tmpItems = new int[BOARD_LENGTH];

	public int boardX, boardY;	// offsets
	/**
	 * Cell size in pixels; item x and y are divided by it to get the column and row.
	 */
	public static int itemSize;
	public int maxSteel;
	public int steelProbability, frozenProbability;
	public boolean steelShield;
	public boolean isAnimation, endGame;
	private int sortCount;
	/**
	 * Start y for new items in a column that has no item waiting above the board.
	 */
	public static int addItemY;
	/**
	 * Millisecond counters, reduced or increased by the frame time passed to next and compared
	 * with the limits below.
	 */
	private int processDelay, stopTime, checkTime;
	private int oldAnim;
	private boolean needAdd, isClear, isShake, needCheck, forceCheck, needSave, isMove;
	/**
	 * Filled by solution.getMove; moves[0][0] < 0 means no legal move was found.
	 */
	public int[][] moves = new int[64][4];
	public int[][] busy = new int[8][8];
	private int[] columns = new int[8], minColumn = new int[8];
	/**
	 * Per-group counters reset by clearGroup at the start of each frame; column 1 counts killed
	 * plain items.
	 */
	public int[][] group = new int[50][8];
	/**
	 * Tap rectangles [x0, y0, x1, y1] in sorted order; unused slots are parked at 10000 so no tap
	 * lands on them.
	 */
	public int[][] touch = new int[BOARD_LENGTH][4];
	private int[] awardParam = new int[10];

	public boolean isUserSelect;
	private int [] capsOption;
	private float crystalProbability;
	private boolean addItemsEnabled;
	private boolean undoEnabled;

	/**
	 * Limits in milliseconds, because next treats frame as ms (processItems converts it with
	 * frame/1000).
	 */
	private final int stopTimeMax = 500, checkTimeMax = 100, processDelayMax = 300;

	private Level level;
	public Match3Solution solution;
	public int selectedItem, firstItem, secondItem;
	private int selectedRow, selectedCol;
	public int undoPos;
	public short[] boardState;
	public int[] bonusLevel;
	public boolean isChange;
	private Match3BoardListener listener;

	/**
	 * configureMatch3 must run before undoPos is set, because undoPos depends on undoEnabled.
	 */
	public Match3Board(Level level)
	{
		this.level = level;
		configureMatch3(level.cfg);
		solution = new Match3Solution(BOARD_SIZE);
		selectedItem = -1;
		firstItem = -1;
		secondItem = -1;
		// With undo on, undoPos starts at -1 so the first saveBoard moves to slot 0; with undo
		// off, every save overwrites slot 0.
		undoPos = undoEnabled ? -1 : 0;
		boardState = boardUndo[0];
		initLevelParams(level);

		{
			int i;
			short[] src = level.levelData;
			short[] dst = boardState;
			int size = dst.length;

			// The copy runs for all 64 cells, so a non-null levelData needs at least 64 entries; a
			// null one gives an all-empty snapshot.
			if (src != null)
			{
				for (i = 0; i < size; i++)
					dst[i] = src[i];
			}
			else
			{
				for (i = 0; i < size; i++)
					dst[i] = 0;
			}
		}

		// Makes the first idle pass of next run the move search.
		isChange = true;
	}

	public Level getLevel() { return level; }

	/**
	 * Reads cfg as key/value pairs, with both features reset to defaults first. An odd trailing
	 * entry and unknown keys are ignored; for example, {1,0,2,1} turns off refills and turns on
	 * undo.
	 */
	private void configureMatch3(int[] cfg)
	{
		addItemsEnabled = true;
		undoEnabled = false;

		// Integer halving drops any unpaired last element.
		int count = cfg.length>>1;
		for (int i=0; i<count; i++)
		{
			int offset = i<<1;
			int key = cfg[offset];
			int value = cfg[offset+1];
			switch (key)
			{
				case M3_ADDITEMS: addItemsEnabled = (value == 1); break;
				case M3_UNDO_ENABLE: undoEnabled = (value == 1); break;
				default:
			}
		}
	}
	
	/**
	 * A set bit i forbids colour i. Only bits 0..6 are read, so 0x80 allows all seven colours
	 * (itemNum 7), while 0x05 leaves colours 1, 3, 4, 5 and 6.
	 */
	private void generateItemList(int mask)
	{
		itemNum = 0;
		for (int i=0; i<7; i++)
		{
			if ((mask&1) == 0)
				itemList[itemNum++] = i;
			mask >>= 1;
		}
	}
	public void setListener(Match3BoardListener l)
	{
		this.listener = l;
	}
	
	/**
	 * With no level, all colours are allowed and an 18-entry zeroed caps option array is used;
	 * with a level, both come from it and the crystal counter restarts at zero.
	 */
	public void initLevelParams(Level level) 
	{
		this.level = level;
		if (level == null) 
		{
			generateItemList(0x80);
			capsOption = new int[18];
		} 
		else 
		{
			capsOption = level.capsOptions;
			generateItemList(level.forbidCaps);
			crystalProbability = 0.0f;
		}
	}

	/**
	 * Counts cells in the current snapshot whose colour nibble is not 15; empty cells (0) are
	 * counted too.
	 */
	public int getItemsLast()
	{
		int size = boardState.length;
		int ones = 0;
		for (int i = 0; i < size; i++)
		{
			int val = boardState[i]&0xF;
			if (val != 15) ones++;
		}
		return ones;
	}
	
	/**
	 * Item type keeps the colour index in bits 1 and up, and the crystal flag in bit 0. For
	 * example, type 5 with chain 1 packs as (5>>1)+1 = 3, then |0x80 gives 0x83, then |0x20 gives
	 * 0xA3. Bonus 2 at level 1 packs as 0x300|0x2000 = 0x2300, with the colour nibble 0. A null
	 * item packs to 0, the empty cell.
	 */
	public int packItem(Match3Item item)
	{
		int cell;
		if (item == null)
			return 0;
		if (item.bonus < 0) 
		{
			// Colour is stored plus one so that 0 can mean an empty cell.
			cell = (item.type >> 1)+1;		// bits 0..3 col
			if ((item.type&1) == 1)			// bit 7 crystal
				cell |= 0x80;
			if (item.chain > 0)				// bits 5,6 chain
				cell |= (item.chain&3) << 5;
			if (item.collect)				// bit 4 collector
				cell |= 0x10;
		} 
		else 
			cell = ((item.bonus + 1) << 8) | ((item.bonusLevel&7)<<13);	// bits 8..15: full bonus
		return cell;
	}
	
	/**
	 * Animating and above-board items are missing from buildBoard's map, so their cells are saved
	 * as 0.
	 */
	private void saveBoard() 
	{
		buildBoard();
		int[][] tmp = board;
		int j, k;
		if (undoEnabled)
		{
			int len = boardUndo.length;
			// Advances while free slots remain; slot 15 is the last.
			if (undoPos < len-1) {
				undoPos++;
			}
			else
			{
				// When all 16 slots are used, each snapshot shifts down one and the last slot is
				// rewritten, so the oldest is dropped and undoPos stays at 15.
				for (j=1; j<len; j++)
					for (k=0; k<BOARD_LENGTH; k++)
						boardUndo[j-1][k] = boardUndo[j][k];
			}

			boardState = boardUndo[undoPos];
		}
		// Writes in the same row-major order that undo and fillBoard read back.
		k=0;
		for (j = 0; j < BOARD_SIZE; j++) {
			for (int i = 0; i < BOARD_SIZE; i++) {
				int id = tmp[j][i];
				boardState[k++] = (id >= 0) ? (short)packItem(items[id]) : 0;
			}
		}
	}

	/**
	 * Overwrites the current snapshot, keeping only chained plain items (colour and chain bits)
	 * and zeroing every other cell. A later fillBoard(false) keeps those colours and draws the
	 * rest at random.
	 */
	private void saveChains()
	{
		buildBoard();
		int[][] tmp=board;
		int k=0;
		for (int j = 0; j < BOARD_SIZE; j++) {
			for (int i = 0; i < BOARD_SIZE; i++) {
				int id = tmp[j][i];
				int cell = 0;
				Match3Item item;
				
				// The assignment inside the condition also skips null slots before reading bonus.
				if ((id >= 0) && ((item = items[id])!=null) && (item.bonus<0)) {
					if (item.chain > 0)
					{
						cell = (item.type >> 1)+1;		// bits 0..3 col
						cell |= (item.chain&3) << 5;		// bits 5,6 chain
					}
				}
				boardState[k++] = (short)cell;
			}
		}
	}
	
	/**
	 * Steps back one snapshot and recreates every item in place at its cell.
	 */
	public void undo() 
	{
		int i, j, k;
		// Slot 0 is the oldest snapshot, so there is nothing older to return to.
		if (undoPos < 1) return;
		undoPos--;
		boardState = boardUndo[undoPos];
		// Until the next buildBoard, board holds packed cell values instead of item ids.
		int [][] tmp = board;
		k=0;
		for (j=0; j<BOARD_SIZE; j++) {
			for (i=0; i<BOARD_SIZE; i++) {
				tmp[j][i] = boardState[k++]; 
			}
		}
		// A new array, so any outside reference to the old items array no longer sees board
		// changes.
		items = new Match3Item[BOARD_LENGTH];
		addItems(tmp, true);
	}
	
	public boolean hasUndo() 
	{
		return (undoPos > 0);
	}
	
	/**
	 * Counts cells with the crystal flag (bit 7) set in the last saved state.
	 */
	public int getCrystals() 
	{
		int count = 0;
		int size = BOARD_LENGTH;
		for (int i=0; i<size; i++) 
		{
			if ((boardState[i] & 0x80) != 0) 
			{
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Prints the grid one row per line to standard output.
	 */
	public void debugBoard(int board[][]) 
	{
		for (int i = 0; i < BOARD_SIZE; i++) {
			for (int j = 0; j < BOARD_SIZE; j++) {
				System.out.print(board[i][j] + ", ");
			}
			System.out.println(" ");
		}
	}
	
	/**
	 * Rerolls colours until the solver finds no matched cell or the pass limit runs out, then
	 * rebuilds all items above the board so they fall in. With canMatch true, the snapshot is used
	 * as it is and every matched cell is rerolled. With canMatch false, empty colour nibbles get
	 * random colours, and cells that already had a colour keep it on each reroll.
	 */
	public void fillBoard(boolean canMatch) 
	{
		int i, j, k;
		boolean moves = true;
		boolean resolve;
		int [][] tmp = board;
		int [][] tmp2 = calcTmp;
		int [][] cells = new int[BOARD_SIZE][BOARD_SIZE];
		int inum = itemNum;
		int [] ilist = itemList;
		k=0;
		// The & 0xFFFF undoes the sign extension of short cells that have bit 15 set.
		if (canMatch) 
		{
			for (j=0; j<BOARD_SIZE; j++) 
				for (i=0; i<BOARD_SIZE; i++) 
					tmp[j][i] = boardState[k++] & 0xFFFF;
		} 
		else 
		{
			int r;
			for (j=0; j<BOARD_SIZE; j++) 
			{
				for (i=0; i<BOARD_SIZE; i++) 
				{
					int cell = boardState[k];
					if ((r=cell&0xF) == 0)
					{
						// Bits above the nibble (bonus, chain, crystal) stay as stored; only the
						// colour is filled in.
						cell |= ilist[Utility.getRandom(inum)] + 1;
					}
					// Remembers the preset colour (0 = random) so that rerolls give fixed cells
					// their own colour back.
					cells[j][i] = r;
					tmp[j][i] = cell;
					k++;
				}
			}
		}
		k = 0;
		// At most 33 passes, with k running 0..32; if a match is still left after that, the board
		// is kept as it is.
		while (moves && (k++ <= 32))
		{
			// solution.calc rewrites tmp2 in place, and matched cells come back positive.
			convertItems(tmp, tmp2);
			solution.calc(tmp2);
			moves = false;
			for (j = 0; j < BOARD_SIZE; j++) 
			{
				for (i = 0; i < BOARD_SIZE; i++) 
				{
					resolve = tmp2[j][i] > 0;
					if (resolve) 
					{
						int cell = cells[j][i];
						if (cell == 0)
							cell = ilist[Utility.getRandom(inum)]+1;
						// Keeps collector, chain, crystal and bonus bits and swaps only the colour
						// nibble.
						tmp[j][i] = (tmp[j][i]&0xFFF0) | cell;
						moves = true;
					}
				}
			}
		}
		// Every old item is dropped before the rebuild, and ids are reassigned by addItems.
		for (i = 0; i < items.length; i++) items[i] = null;
		addItems(tmp, false);
	}
	
	/**
	 * Builds solver input from packed cells: bonus and collector cells become 101, empty cells
	 * become -1, and other cells become their 0-based colour. For example, 0xA3 gives 2, because
	 * crystal and chain bits are ignored.
	 */
	public void convertItems(int[][] tmpBoard, int[][] tmp2) 
	{
		int cell, cell2;
		for (int j=0; j<BOARD_SIZE; j++) 
		{
			for (int i=0; i<BOARD_SIZE; i++) 
			{
				cell = tmpBoard[j][i];
				if ((cell & 0xFF00) != 0) 
				{
					tmp2[j][i] = 101;
				} 
				else if ((cell&0x10) != 0) 
				{
					tmp2[j][i] = 101;
				} 
				else 
				{
					cell2 = cell&0xF;
					if (cell2 == 0) 
					{
						tmp2[j][i] = -1;
					} 
					else 
					{
						tmp2[j][i] = cell2-1;
					}
				}
			}
		}
	}
	
	/**
	 * Plain items (bonus < 0) get null, which processItems uses to include them in group kill
	 * counts.
	 */
	public ItemAction getItemAction(Match3Item item) {
		int bonus = item.bonus;
		if (bonus>= 0) {
			return level.bonusList[bonus].action;
		}
		return null;
	}
	
	/**
	 * Creates items from packed cells, scanning each column from the bottom up. The slot id is
	 * col*8 plus the distance from the bottom, and empty cells leave their slot null. With
	 * overBoard, each item sits on its cell. Without it, items are stacked above the board in the
	 * same order, so the bottom cell starts at -boardY-size.
	 */
	public void addItems(int[][] tmpBoard, boolean overBoard)
	{
		int curType;
		int cell;
		int itemNum = 0;
		int j, x, y;
		int size = itemSize;
		// The local itemNum shadows the field and counts every cell, empty or not, to give fixed
		// slot ids.
		for (x=0; x<BOARD_SIZE; x++) {
			y = 0;
			for (j=0; j<BOARD_SIZE; j++) {
				curType = BOARD_SIZE-j-1;
				// curType holds the row here, going from 7 down to 0.
				if ((cell = tmpBoard[curType][x]) == 0) {
					y++;
					itemNum++;
					continue;
				}

				if (overBoard) items[itemNum] = new Match3Item(this, x*size, curType*size,((cell & 0xF)-1) << 1);
				else items[itemNum] = new Match3Item(this, x*size, -boardY-(y+1)*size,((cell & 0xF)-1) << 1);
				items[itemNum].frame = Utility.getRandom(65536);
				// Bonus cells have colour nibble 0, so the type computed above for them is
				// (0-1)<<1 = -2.
				int fullBonus = tmpBoard[curType][x];
				if ((fullBonus & 0xFF00) > 0) 
				{
					// Bonus index is bits 8..12 minus one, undoing packItem's +1.
					int bonus = ((fullBonus & 0x1f00) >> 8) - 1;
					int bonusLev = ((fullBonus>>13)&7);
					items[itemNum].bonus = bonus;
					// Level 7 means the bonus list's default level is used instead.
					if (bonusLev < 7)
						items[itemNum].bonusLevel = bonusLev;
					else
						items[itemNum].bonusLevel = level.bonusList[bonus].level;
					// Bonus ids 1, 5, 6 and 7 are stored as bonus 0. The level above was already
					// taken from the original id, but killAction comes from entry 0.
					if (items[itemNum].bonus == 1 || items[itemNum].bonus == 5 || items[itemNum].bonus == 6 || items[itemNum].bonus == 7)
						items[itemNum].bonus = 0;
				} 
				else 
				{
					// Odd type marks a crystal.
					if ((cell&0x80) == 0x80) 
						items[itemNum].type++;
					
					if ((tmpBoard[curType][x]&0x60) != 0) 
						items[itemNum].chain = (tmpBoard[curType][x]&0x60) >> 5;
					if ((tmpBoard[curType][x]&0x10) != 0) 
						items[itemNum].collect = true;
				}
				// Must follow the bonus rewrite so that the action matches the final bonus id.
				items[itemNum].killAction = getItemAction(items[itemNum]);
				itemNum++;
				y++;
			}
		}
	}
	
	/**
	 * Refills free item slots with random colours and stacks them above each column that has fewer
	 * than 8 items. Crystals and at most one frozen item may be mixed in. Returns whether any item
	 * was created.
	 */
	private boolean addItems()
	{
		int ind = 0, i, j, k, x, y;
		boolean wasAdded = false;
		int size = items.length;
		int chained = 0, ones = 0;
		int crystalsLeft, variants, addCrystals, randCyst;
		int as = itemSize, inum = itemNum;
		int [] ilist = itemList;
		int [] columns = this.columns, mCol = minColumn;
		// Here mCol tracks the highest y above the board per column; 0 means no item is waiting
		// there.
		for (i = 0; i < 8; i++)
		{
			columns[i] = 0;
			mCol[i] = 0;
		}
		crystalsLeft = listener.getCrystalsToEnd();
		// Each free slot gets one pre-rolled even (non-crystal) type, and ind ends as the number
		// of free slots.
		for (i = 0; i < size; i++)
		{
			if (items[i] != null) {
				int col = items[i].x / as;
				columns[col]++;
				if (items[i].y < mCol[col]) mCol[col] = items[i].y;
				if ((items[i].type&1) == 1) 
				{
					crystalsLeft--;
					ones++;
				}
				if (items[i].chain > 0)
					chained++;
			} else
				tmpItems[ind++] = ilist[Utility.getRandom(inum)]<<1;
		}
		// Crystals are added only while the board has fewer than crystalsOnBoard of them and the
		// level goal still needs more.
		if ((ones < level.crystalsOnBoard) && crystalsLeft > 0) 
		{
			addCrystals = level.crystalsOnBoard - ones;
			variants = ind; 
			if (crystalsLeft > addCrystals) crystalsLeft = addCrystals;
			// Each added crystal uses up one unit of crystalProbability. With crystalPeriod 25,
			// each kill adds 0.25, so four kills earn one crystal.
			if (crystalProbability < 1.0f) crystalsLeft = 0;
			if (crystalsLeft > 0) 
			{
				if (crystalsLeft > variants) crystalsLeft = variants;
				for (i=0; i<crystalsLeft; )
				{
					if (crystalProbability < 1.0f)
						break;
					randCyst = Utility.getRandom(variants);
					// Only picks that are not yet crystals count, so the loop keeps drawing until
					// it finds even types.
					if ((tmpItems[randCyst] & 1) == 0) 
					{
						if (tmpItems[randCyst] != 14)
							tmpItems[randCyst] |= 1;
						i++;
						crystalProbability--;
					}
				}
			}
		}

		if (!steelShield && level.forbidSteel == 0 && maxSteel > 0)
		{
			if (Utility.getRandom(20000) <= steelProbability)
				Utility.getRandom(ind);
		}

		// Index into the pre-rolled types of the one new item that starts chained, or -1 for none.
		int frozen = -1;
		// Frozen items appear only while fewer than maxChain items are chained, and with chance
		// set by frozenProbability out of 20000.
		if (level.forbidChain == 0 && chained < maxChain && Utility.getRandom(20000) <= frozenProbability)
		{
			frozen = Utility.getRandom(ind);
		}
		// Reset so that pre-rolled types are used in the same order their free slots are found.
		ind = 0;
		k=0;
		x = 0;
		for (i=0; i<BOARD_SIZE; i++) 
		{
			if (columns[i] >= BOARD_SIZE)
			{
				x += as;
				continue;
			}
			// Starts just above the highest waiting item, or at addItemY if none is waiting, and
			// then stacks upward.
			y = mCol[i] >= 0 ? addItemY : mCol[i]-as;
			while (columns[i] < BOARD_SIZE)
			{
				// k keeps the scan position, so each free slot is filled once across all columns.
				for (j=k; j<size; j++) 
				{
					if (items[j] != null) continue;
					items[j] = new Match3Item(this, x, y, tmpItems[ind]);
					items[j].frame = Utility.getRandom(65536);
					if (frozen == ind)
					{
						items[j].chain = 1;
					}
					ind++;
					items[j].killAction = getItemAction(items[j]);
					wasAdded = true;
					j++;
					break;
				}
				// Each added item sits one cell higher than the previous one in this column.
				y -= as;
				k = j;
				columns[i]++;
			}
			x += as;
		}

		return wasAdded;
	}
	
	/**
	 * Items still above the board are discarded, and each other item gets a drop animation whose
	 * last argument counts its row from the bottom. For example, y = 2*itemSize gives row 2 and
	 * passes 5. With move, the next idle frames of next refill first and then run
	 * fillBoard(false).
	 */
	public void dropItems(int frame, boolean move) 
	{
		int i;
		int size = items.length;
		int x, y, as = itemSize;
		for (i=0; i<size; i++) 
		{
			if (items[i] == null) continue;
			if (items[i].y < 0) {
				items[i] = null;
				continue;
			}
			x = items[i].x;
			y = items[i].y;
			items[i].dropTo(x, frame, BOARD_SIZE-1-(y/as));
		}
		this.isClear = move;
		needAdd = move;
	}
	
	/**
	 * Animating items and items above or below the grid are left out. If two items share a cell,
	 * the higher id wins. x must already lie within the 8 columns.
	 */
	public void buildBoard() 
	{
		int i;
		int x, y, as = itemSize;
		boolean exit;
		int size = items.length;
		for (y=0; y<BOARD_SIZE; y++)
			for (x=0; x<BOARD_SIZE; x++)
				board[y][x] = -1;
		for (i=0; i<size; i++) 
		{
			exit = (items[i] == null);
			if (exit || items[i].isAnimate()) continue;
			x = items[i].x/as;
			y = items[i].y/as;
			if ((y >= 0) && (y<BOARD_SIZE))
				board[y][x] = i;
		}
	}
	
	/**
	 * Same encoding as convertItems but read from live items: colour is type>>1, so the crystal
	 * bit is dropped. Bonus and collector items become 101, and empty or animating cells become
	 * -1.
	 */
	private void getBoardItems(int[][] moves) 
	{
		int x, y;
		for (y=0; y<BOARD_SIZE; y++) 
		{
			for (x=0; x<BOARD_SIZE; x++) 
			{
				int id = board[y][x];
				boolean exit;
				exit = ((id < 0) || (items[id] == null) || items[id].isAnimate());
				if (exit) {moves[y][x] = -1; continue;}
				
				if (items[id].bonus >= 0) 
					moves[y][x] = 101;
				else {
					if (items[id].collect) 
						moves[y][x] = 101;
					else 
						moves[y][x] = items[id].type>>1;
				}
			}
		}
	}
	
	/**
	 * Builds the mask for solution.getMove: -1 for empty, animating or chained cells, and 0 for
	 * the rest.
	 */
	private void getFrozenItems(int[][] moves) 
	{
		int x, y;
		for (y=0; y<BOARD_SIZE; y++) 
		{
			for (x=0; x<BOARD_SIZE; x++) 
			{
				int id = board[y][x];
				boolean exit;
				exit = ((id < 0) || (items[id] == null) || items[id].isAnimate());
				if (exit) {moves[y][x] = -1; continue;}

				if (items[id].chain > 0)
					moves[y][x] = -1;
				else
					moves[y][x] = 0;
			}
		}
	}

	/**
	 * Marks every matched item: it shakes (mode 0 for bonuses, 1 otherwise) and records its group.
	 * board must be fresh because ids are read from it.
	 */
	private void calcBoard() 
	{
		int x, y;
		boolean moves;
		moves = false;
		int [][] tmp = board;
		int [][] tmp2 = calcTmp;
		int id, grp;
		
		getBoardItems(tmp2);
		solution.calc(tmp2);
		
		for (y=0; y<BOARD_SIZE; y++) 
		{
			for (x=0; x<BOARD_SIZE; x++) 
			{
				id = tmp[y][x];
				// After calc, a matched cell holds its group number plus one.
				grp = tmp2[y][x]-1;
				if ((id >= 0) && (grp>=0))
				{
					if (items[id].bonus >= 0)
						items[id].shake(0);
					else
						items[id].shake(1);
					items[id].group = grp;
					isChange = true;
					moves = true;
				}
			}
		}
		// The player's pending swap has produced a match, so the flag is cleared.
		if (isUserSelect && moves) isUserSelect = false;
	}
	
	/**
	 * True only for a settled, present item that carries a bonus.
	 */
	private boolean isBonusItem(int itemId) 
	{
		if ((itemId < 0) || (items[itemId] == null) || items[itemId].isAnimate())
			return false;
		if (items[itemId].bonus >= 0)
			return true;
		return false;
	}
	/**
	 * Allows any swap that involves a bonus. Otherwise it swaps the two cells in a solver copy and
	 * needs one of them to end up in a match. Callers must run buildBoard first.
	 */
	private boolean needChange(int row1, int col1, int row2, int col2)
	{
		boolean moves;
		int tmp, tmp2;
		if (isBonusItem(board[row1][col1]) || isBonusItem(board[row2][col2])) return true;

		moves = false;
		int [][] tmpArr = calcTmp;
		
		getBoardItems(tmpArr);
		tmp = tmpArr[row1][col1];
		tmp2 = tmpArr[row2][col2];
		tmpArr[row1][col1] = tmp2;
		tmpArr[row2][col2] = tmp;
		// Cells that end up >= 1 are part of a match.
		solution.calc(tmpArr);
		for (int y=0; y<BOARD_SIZE; y++) 
		{
			for (int x=0; x<BOARD_SIZE; x++) 
			{
				if (tmpArr[y][x] >= 1)
				{
					if ((y == row1 && x==col1) || (y==row2 && x==col2))
						moves = true;
				}
			}
		}
		return moves;
	}
	
	/**
	 * sel is an index into sort and touch, not an item id. The first tap selects an item. A second
	 * tap on a side neighbour swaps the two when needChange allows, or otherwise plays a
	 * bounce-back. Any other tap moves the selection to the new item.
	 */
	public void selectItem(int sel)
	{
		if (sel<0) return;

		Match3Item[] tmpItems = items;

		int itemId = sort[sel];
		Match3Item item2, item = tmpItems[itemId];

		if (item == null)
		{
			selectedItem = -1;
			firstItem = -1;
			secondItem = -1;
			return;
		}
		
		// Chained, animating and above-board items cannot be picked, and tapping the selected item
		// again does nothing.
		if ((itemId != selectedItem) && (!item.isAnimate()) && (tmpItems[itemId].chain <= 0) && (tmpItems[itemId].y >= 0)) 
		{
			boolean valid;
			int col, row, dx=0, dy=0;

			col = tmpItems[itemId].x/itemSize;
			row = tmpItems[itemId].y/itemSize;
			if (selectedItem >= 0)
			{
				item2 = tmpItems[selectedItem];
				// If the earlier pick has started animating, it is dropped and this tap becomes a
				// new first pick.
				valid = !item2.isAnimate();
				if (valid) 
				{
					dx = tmpItems[itemId].x-item2.x;
					dy = tmpItems[itemId].y-item2.y;
				} else {
					selectedItem = -1;
					firstItem = -1;
					secondItem = -1;
				}
			}
			if (selectedItem < 0 ) 
			{
				selectedItem = itemId;
				firstItem = itemId;
				selectedRow = row;
				selectedCol = col;
			}				
			else if ((GameUtility.abs(dx) <= itemSize) && (tmpItems[itemId].y == tmpItems[selectedItem].y)) 
			{
				// Same y and a horizontal gap of at most one cell makes a horizontal neighbour.
				buildBoard();
				if (needChange(row, col, selectedRow, selectedCol)) 
				{
					tmpItems[itemId].moveTo(tmpItems[selectedItem].x, tmpItems[selectedItem].y);
					tmpItems[selectedItem].moveTo(tmpItems[itemId].x, tmpItems[itemId].y);
					listener.onMoveItem(selectedItem);
					isUserSelect = true;
					secondItem = itemId;
				} 
				else 
				{
					// The rejected pair nudges 2 pixels toward each other and then returns, and
					// the listener gets -1.
					tmpItems[itemId].moveBackTo(tmpItems[selectedItem].x + GameUtility.sign(dx) * 2, tmpItems[selectedItem].y);
					tmpItems[selectedItem].moveBackTo(tmpItems[itemId].x - GameUtility.sign(dx) * 2, tmpItems[itemId].y);
					listener.onMoveItem(-1);
					firstItem = -1;
					secondItem = -1;
					MG_ENGINE.Sound.PlaySound( GameConfig.Sound_ItemBack, 1 );
				}
				// After any attempted swap, nothing stays selected.
				selectedItem = -1;
			} 
			else if ((GameUtility.abs(dy) <= itemSize) && (tmpItems[itemId].x == tmpItems[selectedItem].x)) 
			{
				// Same x and a vertical gap of at most one cell makes a vertical neighbour.
				buildBoard();
				if (needChange(row, col, selectedRow, selectedCol)) 
				{
					tmpItems[itemId].moveTo(tmpItems[selectedItem].x, tmpItems[selectedItem].y);
					tmpItems[selectedItem].moveTo(tmpItems[itemId].x, tmpItems[itemId].y);
					listener.onMoveItem(selectedItem);
					isUserSelect = true;
					secondItem = itemId;
				} 
				else 
				{
					tmpItems[itemId].moveBackTo(tmpItems[selectedItem].x, tmpItems[selectedItem].y + GameUtility.sign(dy)*2);
					tmpItems[selectedItem].moveBackTo(tmpItems[itemId].x, tmpItems[itemId].y - GameUtility.sign(dy)*2);
					listener.onMoveItem(-1);
					firstItem = -1;
					secondItem = -1;
					MG_ENGINE.Sound.PlaySound( GameConfig.Sound_ItemBack, 1 );
				}
				selectedItem = -1;
			} 
			else 
			{
				// A tap on a non-neighbour becomes the new first pick.
				selectedItem = itemId;
				firstItem = itemId;
				selectedRow = row;
				selectedCol = col;
			}
		}

	}
	
	/**
	 * Recursive quicksort of ids between i and j, in place, by item y with the larger y first, so
	 * bottom rows come first.
	 */
	private void SortObjects(int[] order, int i, int j) 
	{
		Match3Item[] tmpItems = items;
		int rowpivot = tmpItems[order[(i + j) >> 1]].y;
		int leftpoint = i;
		int rightpoint = j;
		while (true) 
		{
			while (tmpItems[order[leftpoint]].y > rowpivot)
				leftpoint++;
			while (tmpItems[order[rightpoint]].y < rowpivot)
				rightpoint--;
			
			if (leftpoint <= rightpoint) 
			{
				int temp = order[leftpoint];
				order[leftpoint] = order[rightpoint];
				order[rightpoint] = temp;
				leftpoint++;
				rightpoint--;
			}
			if (leftpoint > rightpoint)
				break;
		}
		
		if (rightpoint > i)
			SortObjects(order, i, rightpoint);
		if (leftpoint < j)
			SortObjects(order, leftpoint, j);
		return;
	}
	
	/**
	 * Returns the nearest other item in the same column at or below this one (smallest y >=
	 * item.y), or null.
	 */
	public Match3Item getLowerItem(Match3Item item) 
	{
		int i, size;
		int id = -1;
		int y, col;
		Match3Item[] tmpItems = items;
		size = tmpItems.length;
		y = item.y;
		col = item.col;
		y = 10000;
		for (i = 0; i < size; i++) 
		{
			if ((tmpItems[i] == item) || (tmpItems[i] == null))
				continue;
			if ((tmpItems[i].col == col) && (tmpItems[i].y >= item.y)) 
			{
				if (tmpItems[i].y < y) 
				{
					y = tmpItems[i].y;
					id = i;
				}
			}
		}
		return (id < 0) ? null : tmpItems[id];
	}
	
	/**
	 * Returns the nearest item strictly above in the same column (largest y < item.y), or null.
	 */
	public Match3Item getUpperItem(Match3Item item) 
	{
		int i, size;
		int id = -1;
		int y, col;
		Match3Item[] tmpItems = items;
		size = tmpItems.length;
		y = item.y;
		col = item.col;
		y = -10000;
		for (i = 0; i < size; i++) 
		{
			if ((tmpItems[i] == item) || (tmpItems[i] == null))
				continue;
			if ((tmpItems[i].col == col) && (tmpItems[i].y < item.y)) 
			{
				if (tmpItems[i].y > y) 
				{
					y = tmpItems[i].y;
					id = i;
				}
			}
		}
		return (id < 0) ? null : tmpItems[id];
	}
	
	/**
	 * Returns the id of the topmost item in the column (smallest y), or -1 if the column is empty.
	 */
	public int getUpperItem(int col) 
	{
		Match3Item[] tmpItems = items;
		int i, size;
		int id = -1;
		int y;
		size = tmpItems.length;
		y = 10000;
		for (i = 0; i < size; i++) 
		{
			if (tmpItems[i] == null) 
				continue;
			if (tmpItems[i].col == col) 
			{
				if (tmpItems[i].y < y) 
				{
					y = tmpItems[i].y;
					id = i;
				}
			}
		}
		return id;
	}
	
	/**
	 * Returns the settled item at the same y one column left; returns null at the left edge, or if
	 * this item or its neighbour is animating.
	 */
	public Match3Item getLeftItem(Match3Item item) 
	{
		boolean flag;
		int i, size;
		int y, col;
		
		flag = item.isAnimate();
		if (flag) 
			return null;
		col = item.col-1;
		if (col < 0) 
			return null;
		Match3Item[] tmpItems = items;
		size = tmpItems.length;
		y = item.y;
		for (i = 0; i < size; i++) 
		{
			if ((tmpItems[i] == null) || (tmpItems[i] == item))
				continue;
			if ((tmpItems[i].col == col) && (tmpItems[i].y == y)) 
			{
				flag = tmpItems[i].isAnimate();
				if (!flag) 
				{
					return tmpItems[i];
				}
			}
		}
		return null;
	}

	/**
	 * Returns the nearest settled item below this one's y in the column to the left.
	 */
	public Match3Item getLeftLowerItem(Match3Item item) 
	{
		boolean flag;
		int i, size;
		int y, col;
		int id;
		int dy;
		
		flag = item.isAnimate();
		if (flag) 
			return null;
		col = item.col-1;
		if (col < 0) 
			return null;
		Match3Item[] tmpItems = items;
		size = tmpItems.length;
		y = item.y;
		dy = 10000;
		id = -1;
		for (i = 0; i < size; i++) 
		{
			if ((tmpItems[i] == null) || (tmpItems[i] == item))
				continue;
			// Only strictly lower items count, and the smallest such y wins.
			if ((tmpItems[i].col == col) && (tmpItems[i].y > y)) 
			{
				flag = tmpItems[i].isAnimate();
				if (!flag) 
				{
					if (tmpItems[i].y < dy) 
					{
						dy = tmpItems[i].y;
						id = i;
					}
				}
			}
		}
		return (id < 0) ? null : tmpItems[id];
	}
	
	/**
	 * Mirrors getLeftItem, using the column to the right.
	 */
	public Match3Item getRightItem(Match3Item item) 
	{
		boolean flag;
		int i, size;
		int y, col;
		
		flag = item.isAnimate();
		if (flag) 
			return null;
		col = item.col+1;
		if (col >= BOARD_SIZE) 
			return null;
		Match3Item[] tmpItems = items;
		size = tmpItems.length;
		y = item.y;
		for (i = 0; i < size; i++) 
		{
			if ((tmpItems[i] == null) || (tmpItems[i] == item))
				continue;
			if ((tmpItems[i].col == col) && (tmpItems[i].y == y)) 
			{
				flag = tmpItems[i].isAnimate();
				if (!flag) 
				{
					return tmpItems[i];
				}
			}
		}
		return null;
	}

	/**
	 * Unlike the left version, returns the first settled lower item found in slot order, not the
	 * nearest one.
	 */
	public Match3Item getRightLowerItem(Match3Item item) 
	{
		boolean flag;
		int i, size;
		int y, col;
		
		flag = item.isAnimate();
		if (flag) 
			return null;
		col = item.col+1;
		if (col >= BOARD_SIZE) 
			return null;
		Match3Item[] tmpItems = items;
		size = tmpItems.length;
		y = item.y;
		for (i = 0; i < size; i++) 
		{
			if ((tmpItems[i] == null) || (tmpItems[i] == item))
				continue;
			if ((tmpItems[i].col == col) && (tmpItems[i].y > y)) 
			{
				flag = tmpItems[i].isAnimate();
				if (!flag) 
				{
					return tmpItems[i];
				}
			}
		}
		return null;
	}
	
	/**
	 * Runs one frame of item updates and returns how many items are animating. It removes dropped
	 * items, sorts the rest bottom-first, links each to its neighbours above and below, and
	 * advances them. It then rebuilds tap rectangles, counts group kills, and removes killed items
	 * once the listener accepts them. Finally it starts the shakes queued by killItem.
	 */
	private int processItems(int frame)
	{
		Match3Item[] tmpItems = items;
		int i, j, size = tmpItems.length;
		int[] toKill = this.toKill;

		// This is always 0, so each tap rectangle spans one cell from the item's top-left corner.
		int oldHalfSize = (itemSize-itemSize)>>1;
		int halfSize = oldHalfSize + itemSize;

		int[] sort = this.sort;
		sortCount = 0;
		isMove = false;
		isShake = false;
		int tid;

		for (i=0; i<size; i++)							// Scan items
		{
			if (tmpItems[i] == null) continue;
			if (tmpItems[i].isDrop()) 					// Remove items is droped
			{
				tmpItems[i] = null;
				continue;
			}
			sort[sortCount++] = i;

			// Actions 2, 3 and 6 set isMove and action 4 sets isShake; either one holds idle items
			// back for processDelayMax ms.
			tid = tmpItems[i].action;
			if ( !isMove && (tid == 2 || tid == 3 || tid == 6))
				isMove = true;

			if ( !isShake && tid == 4)
				isShake = true;
		}

		if (isMove || isShake)
			processDelay = processDelayMax;

		// Sorted before neighbour links and touch rectangles so that both use bottom-first order.
		if (sortCount > 0)
			SortObjects(sort, 0, sortCount-1);          // Items sort
		
		for (j=0; j<sortCount; j++)						// Set lower&upper items
		{
			if (tmpItems[sort[j]] == null) continue;
			tmpItems[sort[j]].lowerItem = getLowerItem(tmpItems[sort[j]]);
			tmpItems[sort[j]].upperItem = getUpperItem(tmpItems[sort[j]]);
		}

		j = 0;
		float dt = frame / 1000.0f;
		int anim = 0;
		for (j=0; j<sortCount; j++)						// Next action & touchable zones
		{
			if (tmpItems[sort[j]] == null) continue;

			// Idle items (action 0) advance only once processDelay has run out; busy items always
			// advance.
			if (!isMove && !isShake)
			{
				if (tmpItems[sort[j]].action == 0)
				{
					if (processDelay == 0)
						tmpItems[sort[j]].next(dt);
				}
				else
					tmpItems[sort[j]].next(dt);
			}
			else
			{
				if (tmpItems[sort[j]].action != 0)
					tmpItems[sort[j]].next(dt);
			}
			tmpItems[sort[j]].frame++;
			touch[j][0] = tmpItems[sort[j]].x + oldHalfSize;
			touch[j][1] = tmpItems[sort[j]].y + oldHalfSize;
			touch[j][2] = tmpItems[sort[j]].x + halfSize;
			touch[j][3] = tmpItems[sort[j]].y + halfSize;
			// An animating item loses the selection, so a swap cannot start from it.
			if (tmpItems[sort[j]].isAnimate()) 
			{
				anim++;
				if (selectedItem == sort[j]) selectedItem = -1;
			}
		}

		if (!endGame)
		{
			for (j=0; j<sortCount; j++)
			{
				if (tmpItems[sort[j]] == null) continue;
				// Counts only killed plain items with no kill action; item.group must be below 50.
				if (tmpItems[sort[j]].collect || tmpItems[sort[j]].kill != true || tmpItems[sort[j]].killAction != null) continue;
				group[tmpItems[sort[j]].group][1]++;
			}
		}

		for (j=0; j<sortCount; j++)
		{
			if (tmpItems[sort[j]] == null) continue;
			if (tmpItems[sort[j]].collect && !tmpItems[sort[j]].isAnimate()) 
			{
				// A collector is removed only when it settles in the bottom row.
				if ((tmpItems[sort[j]].y/itemSize) == (BOARD_SIZE-1)) 
				{
					// The listener may refuse, and then the item stays for another frame.
					if (listener.onKillItem(sort[j]))
					{
						incCrystalProbability();
						items[sort[j]] = null;
						needAdd = true;
					}
				}
			} 
			else if (tmpItems[sort[j]].kill == true) 
			{
				if (listener.onKillItem(sort[j]))
				{
					incCrystalProbability();
					level.destroyed++;
					items[sort[j]] = null;
					needAdd = true;
				}
			}
		}

		for (i=0; i<size; i++) 
		{
			if (toKill[i] > 0) 
			{
				if (tmpItems[i] != null) 
				{
					anim++;
					// The shake starts with the frame given to killItem and counts as animation,
					// so next keeps waiting.
					tmpItems[i].shake(toKill[i]-1);
				}
				toKill[i] = 0;
			}
		}
		if (sortCount < size)
		{
			for (j = sortCount; j<size; j++)
			{
				touch[j][0] = 10000;
				touch[j][1] = 10000;
				touch[j][2] = 10001;
				touch[j][3] = 10001;
			}
		}
		
		return anim;
	}

	/**
	 * Each accepted kill adds crystalPeriod percent of one crystal; addItems spends it in whole
	 * units.
	 */
	private void incCrystalProbability()
	{
		crystalProbability += level.crystalPeriod/100.0f;
	}
	
	/**
	 * Run at the start of each frame, so group counts cover a single frame only.
	 */
	private void clearGroup() 
	{
		int size = group.length;
		int[] g;
		for (int i=0; i<size; i++)
		{
			g = group[i];
			g[0] = -1;
			g[1] = 0;
			g[2] = 0;
			g[3] = 0;
			g[4] = 0;
			g[5] = 0;
			g[6] = -1;
			g[7] = -1;
		}
	}
	
	/**
	 * Moves items out of any column holding more than 8 into columns with room. Here mCol holds
	 * the id of each column's topmost item, or -1 for none. Each moved item takes the top of its
	 * old column and is placed above the target's top item if that item is above the board, or at
	 * addItemY otherwise. Returns true in every case.
	 */
	private boolean checkItems() 
	{
		int i, j, size;
		int[] columns = this.columns, mCol = minColumn;
		Match3Item[] tmpItems = items;
		int ci;
		int as = itemSize;
		size = tmpItems.length;
		for (i = 0; i < BOARD_SIZE; i++)
		{
			columns[i] = 0;
			mCol[i] = -1;
		}
		for (i = 0; i < size; i++) 
		{
			if (tmpItems[i] != null)
			{
				ci = tmpItems[i].x/as;
				columns[ci]++;
				if (mCol[ci] < 0)
					mCol[ci] = i;
				else
				{
					if (tmpItems[i].y < tmpItems[mCol[ci]].y) 
						mCol[ci] = i;
				}
			}
		}

		for (i = 0; i < BOARD_SIZE; i++)
		{
			if (columns[i] > BOARD_SIZE) 
			{
				for (j=0; j<BOARD_SIZE; j++)
				{
					// Columns that are already full cannot take more.
					if (columns[j] >= BOARD_SIZE) continue;
					ci = getUpperItem(i);
					tmpItems[ci].col = j;
					tmpItems[ci].x = j*as;
					if (mCol[j] < 0)
						tmpItems[ci].y = addItemY;
					else 
					if (tmpItems[mCol[j]].y < 0) 
						tmpItems[ci].y = tmpItems[minColumn[j]].y - as;
					else
						tmpItems[ci].y = addItemY;
					tmpItems[ci].action = 1;
					mCol[j] = ci; 
					columns[j]++;
					columns[i]--;
					// Stops once the source column is back to 8 items.
					if (columns[i] <= BOARD_SIZE) break;
				}
			}
		}
		return true;
	}

	/**
	 * Advances the board by frame ms. Matches are checked about every 100 ms after the animation
	 * count drops, or at once when movement stops. Once nothing has animated for over 500 ms, it
	 * refills, refreshes the board, or searches for a move, and then saves a snapshot. Returns 0
	 * in every case.
	 */
	public int next(int frame)
	{
		clearGroup();

		// The end of an isMove phase forces an immediate match check.
		boolean bb = isMove;
		int anim = processItems(frame);
		if (!isMove && bb) forceCheck = true;

		if ((processDelay -= frame) < 0) processDelay = 0;

		// checkItems runs only while nothing animates, so items are never moved between columns
		// mid-animation.
		if (anim > 0) 								// Items am animating
			isAnimation = true;
		else
			checkItems();
		
		if (needCheck  && checkTime > checkTimeMax  || forceCheck) 
		{
			checkTime = 0;
			needCheck = false;
			forceCheck = false;
			buildBoard();
			calcBoard();
			// Refill waits until no item is in a move action.
			if (needAdd && !isMove)
			{
				needAdd = false;
				if (addItemsEnabled)
				{
					addItems();
					isChange = true;
				}
			}
		}
		else
		{
			checkTime += frame;
		}
		if (anim != oldAnim) 
		{										// Animation status changed
			// Fewer animations means some items have landed, so a match check is scheduled.
			if (anim < oldAnim) 
			{
				checkTime = 0;
				needCheck = true;
			}
			oldAnim = anim;
			stopTime = 0;
		} 
		else if (anim == 0) 
		{											// Board is stopped
			// stopTime goes back to 0 each time it passes 500 ms, so stopTime == 0 below marks the
			// end of a full still period.
			stopTime += frame;
			if (stopTime>stopTimeMax)
			{
				stopTime = 0;
				isAnimation = false;
			}
			// Refill comes first; fillBoard after a clear waits for a later idle frame.
			if (needAdd)
			{
				needAdd = false;
				if (addItemsEnabled)
				{
					addItems();
					isChange = true;
				}
			}
			else
			{
				if (isClear) 
				{
					isClear = false;
					isChange = true;
					if (addItemsEnabled)
						fillBoard(false);
				} 
				else
				{
					// The move search runs once per board change, after a full still period.
					if (isChange && (stopTime == 0) && (!endGame)) 
					{
						isChange = false;
						buildBoard();
						getBoardItems(calcTmp);
						getFrozenItems(mask);
						solution.getMove(calcTmp, mask, moves);
						// With no move left, only chained cells are kept in the snapshot before
						// the listener is told.
						if (moves[0][0] < 0) 
						{
							saveChains();
							listener.onNoMoves();
						} 
						else 
						{
							needSave = true;
						}
					}
				}
			}
			
			// Snapshots are taken only when a legal move exists.
			if (needSave) {
				needSave = false;
				saveBoard();
				isAnimation = false;
			}
		}

		return 0;
	}

	/**
	 * Returns false while animating; otherwise it fills moves and returns whether a move exists.
	 */
	public boolean getMoves()
	{
		if (isAnimation) return false;

		buildBoard();
		getBoardItems(calcTmp);
		getFrozenItems(mask);
		solution.getMove(calcTmp, mask, moves);
		return (moves[0][0]>=0);
	}

	/**
	 * Collects the ids of settled, on-board, unkilled items; resItems needs room for 64.
	 */
	public int getItemCount(int[] resItems)
	{
		int i, size = items.length;
		int count = 0;

		Match3Item item;
		for (i=0; i<size; i++)
		{
			item = items[i];
			if (item == null || item.isAnimate() || item.y < 0 || item.kill) continue;
			resItems[count++] = i;
		}

		return count;
	}

	/**
	 * Returns null for cells outside the grid and for empty cells; reads board as last built.
	 */
	public Match3Item getItem(int col, int row)
	{
		if (col<0 || row<0 || col>=BOARD_SIZE || row>=BOARD_SIZE) return null;

		int id = board[row][col];
		return id >= 0 ? items[id] : null;
	}

	/**
	 * Keeps only plain items with no bonus, chain, collector or crystal bit, compacting in place;
	 * safe because the write index never passes the read index.
	 */
	public int getItems(int[] resItems)
	{
		int count = getItemCount(resItems);

		int i, id;
		i = 0;
		for (int j=0; j<count; j++)
		{
			id = packItem(items[resItems[j]]);
			if ((id&0xFF00) != 0 || (id&0x60) != 0 || (id&0x10) != 0 || (id&0x80) != 0)
				continue;

			resItems[i++] = resItems[j];
		}

		return i;
	}

	/**
	 * Picks count random items that have no chain, no bonus and no crystal; collectors are allowed
	 * here. When fewer qualify, all of them are returned. Otherwise a partial shuffle moves count
	 * random picks to the front.
	 */
	public int getItems(int count, int[] resItems)
	{
		int num = getItemCount(resItems);

		int i, id;
		i = 0;
		for (int j=0; j<num; j++)
		{
			id = resItems[j];
			if (items[id].chain != 0 || items[id].bonus >= 0 || ((items[id].type&1) == 1))
				continue;
			
			resItems[i++] = resItems[j];
		}
		// Returns the whole filtered set when it does not exceed count.
		if (count >= i) return i;

		int n, k;
		n = 0;
		while (n < count)
		{
			k = n + Utility.getRandom(i-n);
			id = resItems[k];
			if (id == -1) continue;
			resItems[k] = resItems[n];
			resItems[n++] = id;
		}

		return count;
	}

	/**
	 * Matches on colour index (type>>1), so crystals of that colour are included.
	 */
	public int getItemsType(int type, int[] resItems)
	{
		int n = 0;
		int i, size = items.length;
		int count = 0;
		Match3Item item;
		for (i=0; i<size; i++)
		{
			item = items[i];
			if (item == null || item.isAnimate() || item.y < 0 || item.kill) continue;
			if ((item.type>>1) != type) continue;
			resItems[n++] = i;
			count++;
		}
		// Fills every later entry with -1, up to items.length.
		for (; n<size; n++)
			resItems[n] = -1;

		return count;
	}

	/**
	 * The low nibble is colour+1, and 0xF matches any colour. Bit 0x10 needs an exact packed
	 * match; otherwise 0x80 needs a crystal, or else 0x60 needs a chain. For example, 0x83 picks
	 * crystals of colour 2, and 0x0F picks every settled item, bonuses included.
	 */
	public int getItemsByMask(int mask, int[] resItems)
	{
		int n = 0;
		int i, size = items.length;
		int count = 0;
		int m = mask&0xF, id;
		Match3Item item;
		for (i=0; i<size; i++)
		{
			item = items[i];
			if (item == null || item.isAnimate() || item.y < 0 || item.kill) continue;
			id = packItem(item);
			if (m == 0xf) id|= 0xf;
			if ((id&0xF) == m)
			{
				if ((mask&0x10) != 0)
				{
					if (id != mask) continue;
				}
				else 
				if ((mask&0x80) != 0 && (id&0x80) == 0) continue;
				else if ((mask&0x60) != 0 && (id&0x60) == 0) continue;

				resItems[n++] = i;
				count++;
			}
		}
		for (; n<size; n++)
			resItems[n] = -1;

		return count;
	}

	/**
	 * Returns settled crystals that are neither bonuses nor collectors, with the rest of the array
	 * filled with -1.
	 */
	public int getCrystals(int[] resItems)
	{
		int n = 0;
		int i, size = items.length;
		int count = 0;
		int id;
		Match3Item item;
		for (i=0; i<size; i++)
		{
			item = items[i];
			if (item == null || item.isAnimate() || item.y < 0 || item.kill) continue;
			id = packItem(item);
			if ((id&0xFF00) != 0 || (id&0x10) != 0) continue;
			if ( (id&0x80) == 0) continue;

			resItems[n++] = i;
			count++;
		}
		for (; n<size; n++)
			resItems[n] = -1;

		return count;
	}

	/**
	 * Queues the kill; the shake starts on the next processItems call, and +1 keeps frame 0
	 * distinct from no kill.
	 */
	public void killItem(int id, int group, int frame)
	{
		items[id].group = group;
		toKill[id] = frame+1;
	}
	
	/**
	 * Cells outside the grid and empty cells are ignored; board must be fresh.
	 */
	public void killItem(int col, int row, int group, int frame, boolean effectDisable)
	{
		if (col>=0 && row>=0 && col<BOARD_SIZE && row<BOARD_SIZE && board[row][col]>=0)
		{
			items[board[row][col]].group = group;
			items[board[row][col]].effectDisable = effectDisable;
			toKill[board[row][col]] = frame+1;
		}
	}
	
	public void killItem(int col, int row, int group, int frame)
	{
		killItem(col, row, group, frame, false);
	}
	
	/**
	 * Starts the shake at once for every settled on-board item whose packed value equals mask, and
	 * 0xF matches any colour. It returns the count without filling the rest of the list with -1.
	 */
	public int killItemsType(int mask, int group, int[] list)
	{
		int i;
		int size = BOARD_LENGTH;
		Match3Item item;
		int m = mask&0xF, count = 0, id;
		for (i=0; i<size; i++)
		{
			item = items[i];
			if (item == null || item.isAnimate() || item.y < 0) continue;
			id = packItem(item);
			if (m == 0xf) id|= 0x0F;
			if (id == mask)
			{
				item.shake(1);
				item.group = group;
				list[count++] = i;
			}
		}

		return count;
	}

	/**
	 * Removes one chain level from each chained crystal; items with an even type are skipped.
	 */
	public void killFrozen(int[] list)
	{
		int i;
		int size = BOARD_LENGTH;
		Match3Item item;
		for (i=0; i<size; i++)
		{
			item = items[i];
			if (item == null || item.isAnimate() || item.y < 0) continue;
			if (items[i].chain <= 0) continue;
			if ((items[i].type&1) != 1) continue;

			items[i].chain--;
		}
	}

	/**
	 * Turns one random plain item into the given bonus; if none qualifies, list[0] is set to -1.
	 */
	public void addBonus(int bonusId, int level, int[] list)
	{
		if (getItems(1, list) > 0)
		{
			items[list[0]].addBonus(bonusId, level, 10);
			isChange = true;
		}
		else
			list[0] = -1;
	}
}
