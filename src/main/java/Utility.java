import java.util.Random;

/**
 * Misk functions
 */
public class Utility {
	/**
	 * Generator
	 */
	private static Random rnd;
	/**
	 * Result buffer for Intersect
	 */
	static int[] ret = new int[4];
	/**
	 * Buffer for touch event (x1,y1,x2,y2)
	 */
	static int[] touchRect = new int[4];

	/**
	 * Get a random value
	 *
	 * @param range Range
	 * @return 0..range-1
	 */
	public static int getRandom(int range) {
		if (rnd == null)
			rnd = new Random(System.currentTimeMillis());
		// The absolute value keeps the result non-negative, e.g. -7 % 5 would give -2;
		// Integer.MIN_VALUE stays negative when negated.
		int ret = rnd.nextInt();
		if (ret < 0)
			ret = -ret;
		return ret % range;
	}

	/**
	 * Is rectangle empty?
	 *
	 * @param rect Intersect rect
	 * @return true if have 0 w or h
	 */
	public static boolean IsEmptyRec(int[] rect) {
		// Reads index 2 and 3 as width and height, the layout of the eight-argument Intersect.
		return (rect[2] == 0 || rect[3] == 0);
	}

	/**
	 * Add add devs to number
	 * Ex. 1234456 => 1.234.456
	 *
	 * @param number Number
	 * @param dev    Devider string symbol
	 * @return String with dev sumbol to every 3 digit
	 */
	public static String addDivNumber(long number, String dev) {
		String ret = "";
		String n = Long.toString(number);
		int len = n.length();
		for (int i = 0; i < len; i++) {
			ret += String.valueOf(n.charAt(i));
			// A divider follows each digit whose position matches the end in groups of three, e.g.
			// 1234567 gives 1.234.567; a minus sign counts as a digit.
			if (i < len - 1 && (i % 3) == ((len - 1) % 3))
				ret += dev;
		}
		return ret;
	}

	/**
	 * Clone array
	 *
	 * @param src Source array
	 * @return New array
	 */
	public static int[] CloneArray(int[] src) {
		return CloneArray(src, src.length);
	}

	/**
	 * Clone array
	 *
	 * @param src Source array
	 * @return New array
	 */
	public static int[] CloneArray(int[] src, int size) {
		int[] ret = new int[size];
		// size must not exceed src.length, or arraycopy throws; the new array has exactly size
		// entries.
		System.arraycopy(src, 0, ret, 0, size);
		return ret;
	}

	/**
	 * Clone array
	 *
	 * @param src Source array
	 * @param size New size
	 * @return New array
	 */
	public static short[] CloneArray(short[] src, int size) {
		short[] ret = new short[size];
		System.arraycopy(src, 0, ret, 0, size);
		return ret;
	}

	public static short[] CloneArray(short[] a) {
		return CloneArray(a, a.length);
	}

	/**
	 * Clone array
	 *
	 * @param src Source array
	 * @param size New size
	 * @return New array
	 */
	public static byte[] CloneArray(byte[] src, int size) {
		byte[] ret = new byte[size];
		System.arraycopy(src, 0, ret, 0, size);
		return ret;
	}

	public static byte[] CloneArray(byte[] a) {
		return CloneArray(a, a.length);
	}

	/**
	 * Intersect two rect
	 *
	 * @param x0 Coord X for 1st rect
	 * @param y0 Coord Y for 1st rect
	 * @param x1 Coord X for 2nd rect
	 * @param y1 Coord Y for 2nd rect
	 * @param r  Rect r[0],r[1]
	 * @return int[x0,y0,x1,y1] or [0,0,0,0]
	 */
	public static int[] Intersect(int x0, int y0, int x1, int y1, int[] r) {
		// Both results share one static buffer, so a later call overwrites any result still in
		// use.
		ret[0] = (x0 < r[0]) ? r[0] : x0;
		ret[1] = (y0 < r[1]) ? r[1] : y0;
		ret[2] = (x1 > r[2]) ? r[2] : x1;
		ret[3] = (y1 > r[3]) ? r[3] : y1;
		// Touching or disjoint rects give all zeros rather than an inverted rect.
		if (ret[0] >= ret[2] || ret[1] >= ret[3]) {
			ret[0] = 0;
			ret[1] = 0;
			ret[2] = 0;
			ret[3] = 0;
		}
		return ret;
	}

	/**
	 * Intersect two rects
	 *
	 * @param x0 Coord X for 1st rect
	 * @param y0 Coord Y for 1st rect
	 * @param w0 Width 1st rect
	 * @param h0 Height 1st rect
	 * @param x1 Coord X for 2nd rect
	 * @param y1 Coord Y for 2nd rect
	 * @param w1 Width 2nd rect
	 * @param h1 Height 2nd rect
	 * @return Intersect rect x,y,w,h or rect 0,0,0,0
	 */
	public static int[] Intersect(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1) {
		ret[0] = (x0 < x1) ? x1 : x0;
		ret[1] = (y0 < y1) ? y1 : y0;
		ret[2] = ((x0 + w0) > (x1 + w1)) ? (x1 + w1) : (x0 + w0);
		ret[3] = ((y0 + h0) > (y1 + h1)) ? (y1 + h1) : (y0 + h0);
		if (ret[0] >= ret[2] || ret[1] >= ret[3]) {
			ret[0] = 0;
			ret[1] = 0;
			ret[2] = 0;
			ret[3] = 0;
		}
		// Turns corners back into width and height, e.g. (0,0,10,10) with (5,5,10,10) gives
		// 5,5,5,5.
		ret[2] = ret[2] - ret[0];
		ret[3] = ret[3] - ret[1];
		return ret;
	}

	/**
	 * Rect square
	 *
	 * @param r Rect r[0],r[1]
	 * @return abs square
	 */
	public static int getSquare(int[] r) {
		// Takes corner form x0,y0,x1,y1 as returned by the five-argument Intersect.
		return (r[2] - r[0]) * (r[3] - r[1]);
	}

	/**
	 * Get touch rect
	 *
	 * @param x0  Coords x
	 * @param y0  Coord y
	 * @param pix Size in pix
	 * @return Rect x0,y0,x1,y1
	 */
	public static int[] getTouchRect(int x0, int y0, int pix) {
		// A size of zero or less falls back to the configured finger size; half of it is added
		// around the point.
		int p2 = (pix <= 0) ? MG_CONFIG.getFingerSize() : pix;
		p2 = p2 >> 1;
		touchRect[0] = x0 - p2;
		touchRect[1] = y0 - p2;
		touchRect[2] = x0 + p2;
		touchRect[3] = y0 + p2;
		return touchRect;
	}

	/**
	 * Acos array (cos * 100)
	 * From 0 to 179 degr.
	 */
	private static final int[] acosdata = {100, 100, 99, 99, 99, 99, 99, 99, 99, 98, 98, 98, 97, 97, 97, 96, 96, 95, 95, 94, 93, 93, 92, 92, 91, 90, 89, 89, 88, 87, 86, 85, 84, 83, 82, 81, 80, 79, 78, 77, 76, 75,
			74, 73, 71, 70, 69, 68, 66, 65, 64, 62, 61, 60, 58, 57, 55, 54, 53, 51, 50, 48, 46, 45, 43, 42, 40, 39, 37, 35, 34, 32, 30, 29, 27, 25, 24, 22, 20, 19, 17, 15, 13, 12, 10, 8, 7, 5, 3, 1, 0, -1,
			-3, -5, -6, -8, -10, -12, -13, -15, -17, -18, -20, -22, -24, -25, -27, -29, -30, -32, -34, -35, -37, -38, -40, -42, -43, -45, -46, -48, -49, -51, -52, -54, -55, -57, -58, -60, -61, -62, -64,
			-65, -66, -68, -69, -70, -71, -73, -74, -75, -76, -77, -78, -79, -80, -81, -82, -83, -84, -85, -86, -87, -88, -89, -89, -90, -91, -91, -92, -93, -93, -94, -95, -95, -96, -96, -96, -97, -97,
			-98, -98, -98, -99, -99, -99, -99, -99, -99, -99, -100};

	/**
	 * Get acos
	 *
	 * @param x Cosine multiplied by 100
	 * @return Angle in degrees
	 */
	private static int acos(int x) {
		// Finds the first degree whose table step brackets x; values outside -100..100 fall
		// through to 0.
		for (int i = 0; i < 179; i++)
			if (acosdata[i] >= x && acosdata[i + 1] <= x) {
				return i;
			}
		return 0;
	}

	/**
	 * Get sqrt fo int value
	 *
	 * @param x Input int value
	 * @return Sqrt value
	 */
	public static int sqrt(int x) {
		if (x <= 0)
			return 0;

		int x1 = x;
		int x2;
		while (true) {
			// Newton's method with integer division; it stops once the estimate stops falling,
			// giving the floor, e.g. 10 gives 3.
			x2 = (x1 + x / x1) >> 1;
			if (x1 <= x2)
				return x1;
			x1 = x2;
		}
	}

	/**
	 * Get angle from line-x axe and vertical line
	 *
	 * @param x0 Coords x1
	 * @param y0 Coord y1
	 * @param x1 Coords x2
	 * @param y1 Coord y2
	 * @return Angle starting at 0 to 360 counterclockwise
	 */
	public static int getAngle(int x0, int y0, int x1, int y1) {
		if (x0 == x1 && y0 == y1)
			return 0;
		int x = x1 - x0;
		int y = y1 - y0;
		int x2 = 0;
		// Reference vector is (-100, 0); cosine is scaled by 100 to index the table, and the
		// product x*x+y*y overflows for deltas above about 32000.
		int g = acos((x * -100 + y * x2) * 100 / (sqrt(100 * 100) * sqrt(x * x + y * y)));
		// Sign of the cross term picks the half-plane so the result covers 0..359.
		if (y * -100 + x * x2 >= 0) {
			return g;
		} else {
			return 360 - g;
		}
	}

	/**
	 * Check bits from state
	 *
	 * @param state  Integer
	 * @param bitnum Bit mask
	 * @return True if all mask bits are set
	 */
	public static boolean CheckBit(int state, int bitnum) {
		int bt = bitnum;
		return (state & bt) == bt;
	}

	/**
	 * Point (x,y) is in rect (rx,ry,rw,rh)
	 */
	public static boolean InsideRectangle(int x, int y, int rx, int ry, int rw, int rh) {
		// Edges count as inside; a rect with zero width or height never contains a point.
		return (rw == 0 || rh == 0) ? false : (x >= rx && x <= rx + rw && y >= ry && y <= ry + rh);
	}

	/**
	 * Smooth change
	 *
	 * @param was Starting value
	 * @param is End value
	 * @param dv DV
	 * @return Updated value
	 */
	public static int slowEffect(int was, int is, int dv) {
		// Moves was toward is by dv per call without passing it, e.g. 0 toward 10 with dv 4 gives
		// 4, 8, 10.
		if (is == was)
			return is;
		if (is > was) {
			int ret = was + dv;
			return (is > ret) ? ret : is;
		} else if (is < was) {
			int ret = was - dv;
			return (is < ret) ? ret : is;
		}
		return is;
	}
}
