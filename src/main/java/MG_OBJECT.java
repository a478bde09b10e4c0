/**
 * Base for scene objects that holds an ID and a type code. Every draw, animate and touch hook here
 * does nothing and reports true, for subclasses to override. Clone copies only the ID, so the
 * copy's type returns to OBJECT2D.
 */
public class MG_OBJECT {

	public static final int OBJECT2D = 0;
	public static final int ANIMATION = 1;
	public static final int BUTTON = 2;
	public static final int TEXT = 3;
	public static final int PROGRESSBAR = 4;
	public static final int SCROLLBAR = 5;
	public static final int CONTAINER = 6;

	short ID;
	short ObjectType = OBJECT2D;

	public MG_OBJECT Clone() {
		MG_OBJECT NewObject = new MG_OBJECT();
		NewObject.ID = this.ID;
		return NewObject;
	}

	/**
	 * Reports no hit and clears the result object.
	 */
	public boolean GetPressedObject(int[] Points, MG_TEST_OBJECT TestObject) {
		TestObject.SquarePress = 0;
		TestObject.Object = null;
		return false;
	}

	public short getObjectType() {
		return ObjectType;
	}

	public void setObjectType(short objectType) {
		ObjectType = objectType;
	}

	public short getID() {
		return ID;
	}

	public void setID(short iD) {
		ID = iD;
	}

	public boolean Animate() {
		return true;
	}

	public boolean Draw() {
		return true;
	}

	public boolean StartOnce() {
		return true;
	}

	public boolean TouchDown(int[] Points) {
		return true;
	}

	public boolean TouchMove(int[] Points) {
		return true;
	}

	public boolean TouchUP(int[] Points) {
		return true;
	}
}
