/**
 * Destroys a chain of board items one by one, flying the emitters from each killed item to the
 * nearest remaining one. START kills chains[0], picks the closest remaining item, aims the move
 * and the emitters at it, moves it to chains[0] and shrinks the list; MOVE runs the flight and
 * returns to START on arrival. With one item left, START kills it, stops emission and goes to END,
 * which runs until no particles remain.
 */
public class DelChainsTask extends MoveSpriteTask {
	
	private final static int START = 0;
	private final static int MOVE = 1;
	private final static int WAIT = 2;
	private final static int END = 3;

	private Game game;
	private Emitter[] emitters;
	private int[] chains;
	private int chainsN;
	private int state;
	
	public DelChainsTask(Emitter[] emitters, int[] chains, int chainsN) {
		int n = emitters.length;
		this.emitters = new Emitter[n];
		for (int i = 0; i < n; i++) {
			this.emitters[i] = emitters[i].clone();
		}
		this.chains = Utility.CloneArray(chains);
		this.chainsN = chainsN;
	}
	
	public void setGame(Game g) {
		game = g;
	}
	
	public void initTask(int[] task) {
		task[6] = 0;
		task[7] = task[0];
		task[0] = -1;
		super.initTask(task);
		state = START;
	}

	public int executeTask(int dt, int[] task) {
		Match3Board board = game.getBoard();
		Match3Item[] items = board.items;
		int ret = 1;
		switch (state) {
		case START: {
			Match3Item item1 = items[chains[0]];
			item1.wakeUp();
			board.killItem(chains[0], 45, 0);
			if (chainsN > 1) {
				// jump to the nearest remaining chain item
				int minDist = 1000000000;
				int minI = 1;
				// The test is strict, so a tie keeps the earlier index.
				for (int i = 1; i < chainsN; i++) {
					Match3Item item2 = items[chains[i]];
					int dx = item2.x - item1.x;
					int dy = item2.y - item1.y;
					int dist = GameUtility.sqrt(dx * dx + dy * dy);
					if (dist < minDist) {
						minI = i;
						minDist = dist;
					}
				}
				int half = Match3Item.itemSize >> 1;
				// Start and end are item centres in screen space: board origin plus item offset
				// plus half an item, e.g. itemSize 40 adds 20.
				task[2] = game.getBoardX() + item1.x + half;
				task[3] = game.getBoardY() + item1.y + half;
				Match3Item item3 = items[chains[minI]];
				task[4] = game.getBoardX() + item3.x + half;
				task[5] = game.getBoardY() + item3.y + half;
				// The base init runs again so the move restarts between the new start and end
				// points.
				super.initTask(task);
				int ang = Utility.getAngle(task[2], task[3], task[4], task[5]);
				for (int i = 0, n = emitters.length; i < n; i++) {
					emitters[i].directionFrom = ang;
					emitters[i].directionTo = ang;
				}
				state = MOVE;
				// Removes index minI: the chosen item goes to slot 0 and later entries shift down
				// one, keeping chainsN - 1 entries packed. E.g. {a,b,c,d} with minI 2 becomes
				// {c,b,d}.
				chains[0] = chains[minI];
				for (int i = minI; i < chainsN - 1; i++) {
					chains[i] = chains[i + 1];
				}
				chainsN--;
			}
			else {
				state = END;
				emitters[0].killAll();
				for (int i = 0, n = emitters.length; i < n; i++) {
					emitters[i].emissionEnable(false);
				}
			}
			break;
		}
		case MOVE: {
			int ret1 = super.executeTask(dt, task);
			if (ret1 == 0){
				state = START;
			}
			for (int i = 0, n = emitters.length; i < n; i++) {
				if (!emitters[i].isDead()) {
					emitters[i].setXY(curX, curY);
					emitters[i].update(dt);
				}
			}
			break;
		}
		case WAIT: {
			int n = emitters.length;
			int alive = 0;
			for (int i = 0; i < n; i++) {
				emitters[i].update(dt);
				alive += emitters[i].getAliveCount();
			}
			if (alive == 0) {
				state = START;
			}
			break;
		}
		case END: {
			ret = 0;
			int n = emitters.length;
			for (int i = 0; i < n; i++) {
				emitters[i].update(dt);
				ret += emitters[i].getAliveCount();
			}
			break;
		}
		default:
			ret = 0;
			break;
		}
		return ret;
	}

	public void drawTask(int[] task) {
		int n = emitters.length;
		for (int i = 0; i < n; i++) {
			emitters[i].draw();
		}
	}
	
	public void stopTask(int[] task) {
	}

}
