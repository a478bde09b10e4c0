/**
 * Shuffles all 64 cells of the 8x8 board when a mixer item fires, then re-deals the board's items
 * to the new layout. mixBoard snapshots each cell's item index and packed item code, draws a
 * uniform random permutation of both in step, and retries random swaps until the match solver
 * finds no match. It then unpacks each code back into the item now at that cell and moves the item
 * into place.
 */
public class MixAction implements ItemAction  {
        @Override
        public boolean execute(Match3Item item)     {
                if (item == null || item.board == null)
                        return false;
            
                mixBoard(item.board);                   
                return true;
        }
        
        public boolean mixBoard(Match3Board b) {
		// Refuses while the board animates and leaves it untouched.
		if (b.isAnimation)
			return false;

		b.buildBoard();
		int[] tmpT = new int[8 * 8];
		int[] tmpS = new int[8 * 8];
		int[] tmpT1 = new int[8 * 8];
		int[] tmpS1 = new int[8 * 8];
		int c = 0;
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++) {
				tmpT[c] = b.board[y][x];
				tmpS[c] = (short)b.packItem( b.items[b.board[y][x]]) ;
				c++;
			}

		int maxS = c;
		c = 0;
		// Each round takes a random survivor and compacts the rest, so maxS counts down from 64 to
		// 1.
		while (c < tmpT1.length) {
			int r = Utility.getRandom(maxS);
			tmpT1[c] = tmpT[r];
			tmpS1[c] = tmpS[r];
			tmpT[r] = -1;
			int count = 0;
			for (int i = 0; i < maxS; i++)
				if (tmpT[i] >= 0) {
					tmpT[count] = tmpT[i];
					tmpS[count] = tmpS[i];
					count++;
				}
			maxS = count;
			c++;
		}

		c = 0;
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++) {
				b.board[y][x] = tmpS1[c];
				tmpT[c] = tmpT1[c];
				c++;
			}

		// swap cells at random until the shuffled board has no ready match
		int iter = 1;
		int[][] t = b.calcTmp;
		while (iter != 0) {
			b.convertItems(b.board, t);
			b.solution.calc(t);

			iter = 0;

			for (int y = 0; y < 8; y++) {
				for (int x = 0; x < 8; x++)
					if (t[y][x] > 0) {
						int xm = Utility.getRandom(8), ym = Utility.getRandom(8);
						int swapTemp = b.board[ym][xm];
						b.board[ym][xm] = b.board[y][x];
						b.board[y][x] = swapTemp;
						swapTemp = tmpT[ym * 8 + xm];
						tmpT[ym * 8 + xm] = tmpT[y * 8 + x];
						tmpT[y * 8 + x] = swapTemp;
						iter = 1;
						break;
					}
				if (iter != 0)
					break;
			}
		}

		// Start points lie on an 8x8 grid spaced itemSize/3 and centred on the board: with
		// itemSize 60, offset is 20 and poss is 160, so starts range from 160 to 300.
		int offset = Match3Board.itemSize / 3;
		int poss = 8 * Match3Board.itemSize - (8 * offset);
		poss = poss >> 1;

		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++) {
				Match3Item item = b.items[tmpT[y * 8 + x]];
				int v = b.board[y][x];

				// Codes with any of bits 8 to 15 set are bonuses: the bonus id is bits 8 to 12
				// minus one and the level is bits 13 to 15. Other codes give type ((v & 0xf) - 1)
				// * 2, plus one when bit 7 is set, and chain from bits 5 and 6; for example 0x83
				// gives type 5.
				if ((v & 0xff00) != 0) {
					item.type = 0;
					item.bonus = ((v & 0x1f00) >> 8) - 1;
					v >>= 13;
					if ((v &= 0x7) >= 0) {
						item.bonusLevel = v;
					} else {
						item.bonusLevel = b.bonusLevel[item.bonus] - 1;
					}
				} else {
					item.type = ((v & 0xf) - 1) << 1;
					if ((b.board[y][x] & 0x80) == 0x80)
						item.type++;

					if ((b.board[y][x] & 0x60) != 0)
						item.chain = (b.board[y][x] & 0x60) >> 5;
				}
				item.directMove(poss + (Utility.getRandom(8) * offset), poss + (Utility.getRandom(8) * offset), x * Match3Board.itemSize, y * Match3Board.itemSize);
			}

		b.isChange = true;

		MG_ENGINE.Sound.PlaySound(GameConfig.Sound_BonusMixer, 1);
		return true;
	}
}
