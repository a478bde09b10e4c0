/**
 * A positioned sprite inside a window, drawn at DrawCx and DrawCy, which СalcDrawPos derives from
 * the parent object's draw position, the align bits, X, Y and the pivot. Position setters and
 * MoveTo recompute that draw position. A move started by SetMoveTo is stepped once per Animate
 * call until the target is reached, and then a message is posted to the engine. Draw shows the
 * current frame, optionally rotated and tinted.
 */
public class MG_OBJECT2D extends MG_OBJECT {

	protected MG_WINDOW Window;
	protected short ParentID;

	protected int X;
	protected int Y;

	protected int Width;
	protected int Height;

	
	protected MG_SPRITE Sprite;

	protected short PivotX;
	protected short PivotY;
	protected byte Align;

	protected boolean Visible;

	protected float Sx;
	protected float Sy;
	protected float Rotation;

	protected int[] Parametrs;

	protected short DrawCx;
	protected short DrawCy;

	protected byte Frame;

	protected short MoveToX;
	protected short MoveToY;
	protected short MoveToSpeed;
	protected short MoveToAccelerate;

	protected boolean MoveToNow;
	
	protected boolean isRotation;
	
	protected boolean isUseColor;
	
	protected int color;
	
	public MG_OBJECT2D(MG_WINDOW window, short ID, short parentID, int x, int y, int w, int h, short pivotx, short pivoty,
			byte align, boolean visible, MG_SPRITE sprite) {

		ObjectType = OBJECT2D;

		this.Window = window;
		this.ID = ID;
		this.ParentID = parentID;

		this.X = x;
		this.Y = y;

		this.Width = w;
		this.Height = h;

		this.Sprite = sprite;

		this.PivotX = pivotx;
		this.PivotY = pivoty;
		this.Align = align;

		this.Visible = visible;

		this.Sx = 1;
		this.Sy = 1;
		this.Rotation = 1;

		this.Parametrs = new int[10];

		this.Frame = 0;
	}

	/**
	 * Uses ParentID -3 and align 20, which is 16 + 4, the values СalcDrawPos tests for top and
	 * left; x and y are cut to short first.
	 */
	public MG_OBJECT2D(MG_WINDOW window, int ID, int x, int y, MG_SPRITE sprite) {
		this(window, (short) ID, (short) -3, (short) x, (short) y, 0, 0, (short) 0, (short) 0,
				(byte) 20, true, sprite);
	}

	public MG_OBJECT Clone() {
		MG_OBJECT2D NewObject = new MG_OBJECT2D(this.getWindow(), this.getID(), this.getParentID(), this.getX(),
				this.getY(), this.getWidth(), this.getHeight(), this.getPivotX(), this.getPivotY(), this.getAlign(),
				this.isVisible(), this.getSprite());

		NewObject.Sx = Sx;
		NewObject.Sy = Sy;
		NewObject.Rotation = Rotation;

		NewObject.Frame = Frame;

		NewObject.DrawCx = DrawCx;
		NewObject.DrawCy = DrawCy;

		NewObject.Parametrs = Utility.CloneArray(Parametrs);

		NewObject.MoveToX = MoveToX;
		NewObject.MoveToY = MoveToY;
		NewObject.MoveToSpeed = MoveToSpeed;
		NewObject.MoveToAccelerate = MoveToAccelerate;
		NewObject.MoveToNow = MoveToNow;
		
		return NewObject;
	}

	/**
	 * Returns false only when no sprite is set; a hidden object still counts as drawn. The tint is
	 * set before drawing and put back to 0xFFFFFFFF after, so later draws are not tinted. The
	 * rotation angle is truncated to int.
	 */
	public boolean Draw() {

		if (getSprite() == null) {
			return false;
		}

		if (!isVisible()) {
			return true;
		}
		
		if(isUseColor){
			MG_ENGINE.Render.SetRGBA(color);
		}
		
		if (isRotation) {
			Sprite.Draw(DrawCx, DrawCy, Frame, PivotX, PivotY, (int) Rotation);		
		} else {
			Sprite.Draw(DrawCx, DrawCy, Frame);
		}
		
		if(isUseColor){
			MG_ENGINE.Render.SetRGBA(0xFFFFFFFF);
		}
		
		return true;
	}

	/**
	 * Each call advances an active move by one step.
	 */
	public boolean Animate() {

		if (MoveToNow) {
			MoveTo();
		}

		return true;
	}

	/**
	 * The parent's DrawCx and DrawCy are read as they stand, so a parent must be positioned before
	 * its children. Center and right subtract X, so there X counts inward. When several horizontal
	 * bits are set, the last match wins (left, then center, then right), and the vertical bits
	 * work the same way. Example: parent DrawCx 100, width 200, X 10 and PivotX 5 with the right
	 * bit give 100 + 200 - 10 - 5 = 285.
	 */
	public boolean СalcDrawPos() {
		try {
			MG_OBJECT2D Parent = Window.GetObject(ParentID);
			if (Parent != null) {

				int ParentWidth = Parent.Width;
				int ParentHeigt = Parent.Height;

				// LEFT
				if (Utility.CheckBit(Align, 4)) {
					DrawCx = (short) (Parent.DrawCx + X - PivotX);
				}

				// CENTER X
				if (Utility.CheckBit(Align, 1)) {
					DrawCx = (short) (Parent.DrawCx + ParentWidth / 2 - X - PivotX);
				}

				// RIGHT
				if (Utility.CheckBit(Align, 8)) {
					DrawCx = (short) (Parent.DrawCx + ParentWidth - X - PivotX);
				}

				// TOP
				if (Utility.CheckBit(Align, 16)) {
					DrawCy = (short) (Parent.DrawCy + Y - PivotY);
				}

				// CENTER Y
				if (Utility.CheckBit(Align, 2)) {
					DrawCy = (short) (Parent.DrawCy + ParentHeigt / 2 - Y - PivotY);
				}

				// BOTTOM
				if (Utility.CheckBit(Align, 32)) {
					DrawCy = (short) (Parent.DrawCy + ParentHeigt - Y - PivotY);
				}
			} else {
				// Without a parent in the window, the draw position is left unchanged and false is
				// returned.
				int ScreanWidth = Window.getWidth();
				int ScreanHeigt = Window.getHeight();
				return false;
			}
		} catch (Exception e) {
			MG_LOG.Print("MG_OBJECT2D: CalcPos: Error: " + e.getMessage());
			return false;
		}
		return true;
	}

	public void SetMoveTo(int x, int y, int speed) {
		SetMoveTo(x, y, speed, 0);
	}

	/**
	 * Starts a move that Animate carries out over later calls; accelerate is added to the speed
	 * before each step.
	 */
	public void SetMoveTo(int x, int y, int speed, int accelerate) {
		MoveToX = (short) x;
		MoveToY = (short) y;
		MoveToSpeed = (short) speed;
		MoveToNow = true;
		MoveToAccelerate = (short) accelerate;
	}

	/**
	 * The step along the longer axis equals the speed, and the step on the other axis is scaled by
	 * the ratio of the distances, so the path is close to straight. Example: from 0,0 to 100,50 at
	 * speed 10 gives dx 10 and dy 5. Steps are clamped so they never overshoot. Arrival is
	 * detected on the call after the target is reached; that call clears MoveToNow and posts
	 * message {3, ID} to the engine.
	 */
	public boolean MoveTo() {
		try {
			if ((MoveToX == X) && (MoveToY == Y)) {
				MoveToNow = false;
				MG_ENGINE.AddMessage(new int[] { 3, ID });
				return true;
			}

			int W = Math.abs(X - MoveToX);
			int H = Math.abs(Y - MoveToY);
			float TWh = 1;
			float HTw = 1;

			if (W > H) {
				TWh = (float) H / W;
			} else if (W < H) {
				HTw = (float) W / H;
			}

			MoveToSpeed += MoveToAccelerate;
			// The cast truncates, so a small speed can give 0 on the shorter axis. Once the longer
			// axis is done its distance is 0, the ratio flips, and the other axis moves at full
			// speed.
			int dx = (int) ((float) MoveToSpeed * HTw);
			int dy = (int) ((float) MoveToSpeed * TWh);

			if (MoveToX > X) {
				X += dx;			
				if (MoveToX < X) {
					X = MoveToX;
				}
			} else if (MoveToX < X) {
	
				X -= dx;
				if (MoveToX > X) {
					X = MoveToX;
				}
			}

			if (MoveToY > Y) {
				Y += dy;
			
				if (MoveToY < Y) {
					Y = MoveToY;
				}
			} else if (MoveToY < Y) {
				Y -= dy;
				if (MoveToY > Y) {
					Y = MoveToY;
				}
			}
			СalcDrawPos();
		} catch (Exception e) {
			MG_LOG.Print("MG_OBJECT2D: MoveTo: Error: " + e.getMessage());
			return false;
		}
		return true;
	}

	public int getX() {
		return X;
	}
	public int getY() {
		return Y;
	}
	/**
	 * Position setters recompute the draw position, but the size, pivot and align setters do not,
	 * so call СalcDrawPos after changing those.
	 */
	public void setX(short x) {
		X = x;
		СalcDrawPos();
	}
	/**
	 * The sum is cut to short, so results past 32767 wrap.
	 */
	public void incX(int i) {
		setX((short)(X+i));
	}
	public void incY(int i) {
		setY((short)(Y+i));
	}

	public void setX(int x) {
		setX((short) x);
	}
	public void setY(short y) {
		Y = y;
		СalcDrawPos();
	}
	public void setY(int y) {
		setY((short) y);
	}



	public void SetPos(short x, short y) {
		X = x;
		Y = y;
		СalcDrawPos();
	}

	public void SetPos(int x, int y) {
		SetPos((short) x, (short) y);
	}

	public void SetPosIncrement(short x, short y) {
		X += x;
		Y += y;
		СalcDrawPos();
	}

	public void SetPosIncrement(int x, int y) {
		SetPosIncrement((short) x, (short) y);
	}
	public float getSx() {
		return Sx;
	}

	public void setSx(float sx) {
		Sx = sx;
	}

	public float getSy() {
		return Sy;
	}

	public void setSy(float sy) {
		Sy = sy;
	}

	public float getRotation() {
		return Rotation;
	}

	public void setRotation(float rotation) {
		Rotation = rotation;
	}
	
	public void enableRotation(boolean rotation){
		isRotation = rotation;
	}
	
	public void setColor(int color){
		this.color = color;
	}
	
	public void enableColor(boolean color) {	
		this.isUseColor = color;
	}
	
	public boolean isVisible() {
		return Visible;
	}

	public void setVisible(boolean visible) {
		Visible = visible;
	}

	public MG_SPRITE getSprite() {
		return Sprite;
	}

	public void setSprite(MG_SPRITE sprite) {
		Sprite = sprite;
	}
	
	public byte getFrame() {
		return Frame;
	}

	public void setFrame(byte frame) {
		Frame = frame;
	}

	public void setFrame(int frame) {
		Frame = (byte) frame;
	}

	public short getDrawCx() {
		return DrawCx;
	}

	public void setDrawCx(short drawCx) {
		DrawCx = drawCx;
	}
	public void setDrawCx(int drawCx) {
		setDrawCx((short)drawCx);
	}

	public short getDrawCy() {
		return DrawCy;
	}

	public void setDrawCy(short drawCy) {
		DrawCy = drawCy;
	}
	public void setDrawCy(int drawCy) {
		setDrawCy((short)drawCy);
	}

	public MG_WINDOW getWindow() {
		return Window;
	}

	public void setWindow(MG_WINDOW window) {
		Window = window;
	}

	public short getParentID() {
		return ParentID;
	}

	public void setParentID(short parentID) {
		ParentID = parentID;
	}

	public int getWidth() {
		return Width;
	}

	public void setWidth(short width) {
		Width = width;
	}
	public void setWidth(int width) {
		Width = width;
	}
	
	public int getHeight() {
		return Height;
	}
	
	
	public void setHeight(int height) {
		Height = height;
	}
	public void setHeight(short height) {
		Height = height;
	}

	public short getPivotX() {
		return PivotX;
	}

	public void setPivotX(short pivotX) {
		PivotX = pivotX;
	}

	public short getPivotY() {
		return PivotY;
	}

	public void setPivotY(short pivotY) {
		PivotY = pivotY;
	}

	public byte getAlign() {
		return Align;
	}

	public void setAlign(byte align) {
		Align = align;
	}

	public int[] getParametrs() {
		return Parametrs;
	}
	public int getParametrs(int i) {
		return Parametrs[i];
	}

	public void setParametrs(int[] parametrs) {
		Parametrs = parametrs;
	}

	public void setParametrs(int index, int value) {
		Parametrs[index] = value;
	}

	public boolean GetMoveToNow() {
		return MoveToNow;
	}
}
