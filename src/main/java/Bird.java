/**
 * Moves a point across a w by h area in straight legs between random targets, with a facing index
 * 0 to 5 taken from each leg's angle. Each next(dt) adds to the distance travelled on the leg and
 * interpolates x, y; when the leg is done, newPos starts the next one from the old target.
 */
public class Bird {
	
	private final static int TIME = 8000;
	
	private int[] pos = new int[4];
	/**
	 * Rows are {from angle, to angle, index}; the first matching row wins, so 30 maps to 0, 360 to
	 * 0, and 100 falls in 90..150 and gives 2.
	 */
	private int[][] angleTab = {
			{0,		30,		0},
			{30,	90,		1},
			{90,	150,	2},
			{150,	210,	3},
			{210,	270,	4},
			{270,	330,	5},
			{330,	360,	0},
	};
	private int all;
	private int current;
	
	private int widthMap;
	private int heightMap;
	private int x;
	private int y;
	private int direct;
	
	public Bird(int w, int h) {
		this.widthMap = w;
		this.heightMap = h;
		newPos(true);
	}
	
	private void newPos(boolean first) {
		pos[0] = pos[2];
		pos[1] = pos[3];
		pos[2] = Utility.getRandom(widthMap);
		pos[3] = Utility.getRandom(heightMap);
		if (first) {
			pos[0] = Utility.getRandom(widthMap);
			pos[1] = Utility.getRandom(heightMap);
		}
		int ang;
		// Zero coordinates, and a target equal to the start, are redrawn until start and target
		// differ, since a zero distance would divide the flight length.
		do {
			boolean same = pos[2] == pos[0] && pos[3] == pos[1];
			if (pos[2] == 0 || same) {
				pos[2] =  Utility.getRandom(widthMap);
			}
			if (pos[3] == 0 || same) {
				pos[3] =  Utility.getRandom(heightMap);
			}
			ang = Utility.getAngle(pos[0], pos[1], pos[2], pos[3]);
			int c = pos[0] - pos[2];
			int d = pos[1] - pos[3];
			all = Utility.sqrt(c * c + d * d);
		} while (all <= 0);
		current = 0;
		for (int i = 0; i < angleTab.length; i++) {
			if (ang >= angleTab[i][0] && ang <= angleTab[i][1]) {
				direct = angleTab[i][2];
				break;
			}
		}
	}
	
	public int[] getPos() {
		return new int[] {x, y, direct};
	}
	
	public void next(int dt) {
		// This works out to dt * HeightScreen / TIME, one screen height per 8000 ms; e.g. height
		// 320 and dt 50 give 2.
		int delta = (int)(((long)dt * (MG_ENGINE.HeightScreen << 16)) / TIME >> 16);
		current += delta;
		x = GameUtility.getPos(pos[0], pos[2], all, current);
		y = GameUtility.getPos(pos[1], pos[3], all, current);
		if (current >= all) {
			newPos(false);
		}
	}

}
