/**
 * Holds one bonus definition: an ID, an animation and frame, the action run on the item, and a 3
 * by 4 table of values filled from a flat list of identifier/value pairs. The constants are those
 * identifiers; RED1 to BLUE3 map to rows 0 to 2 and columns 0 to 3 in red, green, yellow, blue
 * order.
 */
public class Bonus {
	
	public static final int ANIMATION	= 0;
	public static final int FRAME		= 1;
	public static final int RED1		= 2;
	public static final int GREEN1		= 3;
	public static final int YELLO1		= 4;
	public static final int BLUE1		= 5;
	public static final int RED2		= 6;
	public static final int GREEN2		= 7;
	public static final int YELLO2		= 8;
	public static final int BLUE2		= 9;
	public static final int RED3		= 10;
	public static final int GREEN3		= 11;
	public static final int YELLO3		= 12;
	public static final int BLUE3		= 13;

	public int ID;
	public int count;
	public int level;
	public int anim;
	public int frame;
	public ItemAction action;
	/**
	 * item values per line (3 lines x 4 colors)
	 */
	public int[][] items;
	
	public Bonus() {
		items = new int[3][4];
	}
	
	public Bonus(int ID, int[] b, ItemAction ba) {
		this();
		this.ID = ID;
		setParams(b);
		this.action = ba;
	}
	
	public void setParams(int[] b) {
		// b is read as {identifier, value} pairs; an odd trailing entry and unknown identifiers
		// are ignored, and a repeated identifier keeps its last value. E.g. {0, 5, 7, 3} sets anim
		// to 5 and items[1][1] to 3.
		int i, n = b.length >> 1;
		for (i = 0; i < n; i++) {
			int idx = i << 1;
			int identifier = b[idx];
			int value = b[idx + 1];
			switch (identifier) {
				case ANIMATION: {
					anim = value;
					break;
				}

				case FRAME:
					frame = value;
					break;
					
				case RED1: {
					items[0][0] = value;
					break;
				}
					
				case GREEN1: {
					items[0][1] = value;
					break;
					}
					
				case YELLO1: {
					items[0][2] = value;
					break;
				}
					
				case BLUE1: {
					items[0][3] = value;
					break;
				}
					
				case RED2: {
					items[1][0] = value;
					break;
				}
					
				case GREEN2: {
					items[1][1] = value;
					break;
				}
					
				case YELLO2: {
					items[1][2] = value;
					break;
				}
					
				case BLUE2: {
					items[1][3] = value;
					break;
				}
					
				case RED3: {
					items[2][0] = value;
					break;
				}
					
				case GREEN3: {
					items[2][1] = value;
					break;
				}
					
				case YELLO3: {
					items[2][2] = value;
					break;
				}
					
				case BLUE3: {
					items[2][3] = value;
					break;
				}
			}
		}
	}
	
	public void setAction(ItemAction a) {
		this.action = a;
	}

}
