/**
 * A scrollbar object built from a progress bar and a draggable button, whose value is held as a
 * percentage in Parametrs[0]. StartOnce derives that percentage from an engine value lying between
 * a minimum and maximum. Touch handlers turn a drag distance into a new percentage, and
 * PerformAction maps it back into the range, writes the engine value and queues a message. Draw
 * pushes the percentage into the progress bar and slides the button along its path.
 * AddScrollBarData attaches the two parts; dragging stays inactive until both are attached.
 */
public class MG_SCROLLBAR extends MG_OBJECT2D
{
    public final static int Horizontal = 0;
    public final static int Vertical   = 1;
    protected MG_BUTTON Btn;
    protected MG_PROGRESSBAR Prb;
    protected byte Type;
    protected short PosX, PosY, PosBtnX, PosBtnY;
    /**
     * Pixels the button travels between 0 and 100 percent. The default of 100 gives one pixel per
     * percent.
     */
    protected int PathLength;

    public MG_SCROLLBAR(MG_WINDOW Window, short id, short parentID, int x, int y, int width, int height, short pivotX, short pivotY, byte align, boolean Enabled)
    {
        super(Window, id, parentID, x, y, width, height, pivotX, pivotY, align, Enabled, null);
        ObjectType = 5;
        Type       = Horizontal;
        PosX       = 0; 
        PosY       = 0;
        PosBtnX    = 0;
        PosBtnY    = 0;
        PathLength = 100;

    }

    public MG_SCROLLBAR(MG_WINDOW Window, int ID, int x, int y)
    {
        this(Window, (short) (ID), (short) (-3), (short) x, (short) y, (int) (0), (int) (0), (short) (0), (short) (0), (byte) (20), true);
    }

    public void AddScrollBarData(byte Type, short PosX, short PosY, short PosBtnX, short PosBtnY, short PathLength, MG_PROGRESSBAR Prb, MG_BUTTON Btn)
    {
        this.Type = Type;
        this.PosX = PosX;
        this.PosY = PosY;
        this.PosBtnX = PosBtnX;
        this.PosBtnY = PosBtnY;
        this.PathLength = PathLength;
        this.Prb = Prb;
        // Both parts are placed relative to the scrollbar's current draw position. Draw later
        // moves the button along one axis only.
        this.Prb.setDrawCx((short) (DrawCx + PosX));
        this.Prb.setDrawCy((short) (DrawCy + PosY));
        this.Btn = Btn;
        this.Btn.setDrawCx((short) (DrawCx + PosBtnX));
        this.Btn.setDrawCy((short) (DrawCy + PosBtnY));
        this.Btn.Parametrs[6] = -1;
    }
    
    @Override
    public MG_OBJECT Clone()
    {
        MG_SCROLLBAR clone = new MG_SCROLLBAR(getWindow(),getID(),getParentID(), getX(), getY(), getWidth(), getHeight(), getPivotX(), getPivotY(), getAlign(), isVisible());
        clone.Sx               = Sx;
        clone.Sy               = Sy;
        clone.Rotation         = Rotation;
        clone.Frame            = Frame;
        clone.DrawCx           = DrawCx;
        clone.DrawCy           = DrawCy;
        clone.Parametrs        = Utility.CloneArray(Parametrs);
        clone.MoveToX          = MoveToX;
        clone.MoveToY          = MoveToY;
        clone.MoveToSpeed      = MoveToSpeed;
        clone.MoveToNow        = MoveToNow;
        clone.PosX             = PosX;
        clone.PosY             = PosY;
        clone.Type             = Type;
        clone.PosBtnX          = PosBtnX;
        clone.PosBtnY          = PosBtnY; 
        clone.PathLength       = PathLength;
        // The parts are cloned as well, so the copy does not move or draw the original's button
        // and bar.
        clone.Prb              = (MG_PROGRESSBAR)Prb.Clone();
        clone.Btn              = (MG_BUTTON)Btn.Clone();
        return clone;
    }

    @Override
    public boolean Draw()
    {
        try
        {
            // The progress bar is given the same percentage each time it is drawn, so it always
            // tracks the scrollbar.
            int val = Parametrs[0];
            if (Prb != null)
            {
                Prb.Parametrs[0] = val;
                Prb.Draw();
            }
            if (Btn != null)
            {
                // Integer division: with PathLength 200 and value 25, px is 50, so the button sits
                // 50 pixels past PosBtnX.
                int px = (int) ((PathLength * val) / 100);
                if (Type == Horizontal)
                {
                    Btn.setDrawCx((short) (DrawCx + PosBtnX + px));
                }
                else
                {
                    Btn.setDrawCy((short) (DrawCy + PosBtnY + px));
                }
                Btn.Draw();
            }
            return true;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SCROLLBAR: Draw: Error: " + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean Animate()
    {
        if (Prb != null)
        {
            Prb.Animate();
        }
        return true;
    }

    @Override
    public boolean GetPressedObject(int[] point, MG_TEST_OBJECT TO)
    {
        try
        {
            if (Btn != null)
            {
                // Hit testing is delegated to the button. Without a button, the call reports true.
                return Btn.GetPressedObject(point, TO);
            }
            return true;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SCROLLBAR: Test: Error: " + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean TouchDown(int[] touch)
    {
        try
        {
            int x = touch[0];
            int y = touch[1];
            if (Btn != null)
            {
                Btn.TouchDown(touch);
            }
            // 4: touch flag, 5: value at touch start, 6/7: touch start point
            Parametrs[4] = 1;
            // Storing the start value and start point lets TouchMove measure the whole drag from
            // where it began, not frame by frame.
            Parametrs[5] = Parametrs[0];
            Parametrs[6] = x;
            Parametrs[7] = y;
            return true;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SCROLLBAR: TouchDown: Error: " + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean TouchMove(int[] touch)
    {
        try
        {
            int x = touch[0];
            int y = touch[1];
            // Acts only while a touch that began on this scrollbar is held and both parts are
            // attached.
            if (Parametrs[4] == 1 && Prb != null && Btn != null)
            {
                int val = 0;
                if (Type == MG_SCROLLBAR.Horizontal)
                {
                    // Drag distance becomes a percentage of the path. Moving right 50 pixels on a
                    // path of 100 gives val -50, which raises the value by 50. Vertical works the
                    // same way, so moving down raises the value too.
                    val = ((Parametrs[6] - x) * 100) / PathLength;
                }
                else
                {
                    val = ((Parametrs[7] - y) * 100) / PathLength;
                }
                // Integer division turns drags under one percent into 0. For example, 1 pixel on a
                // 200-pixel path changes nothing.
                if (val != 0)
                {
                    Parametrs[0] = Parametrs[5] - val;
                    // Clamps the result to 0..100, so dragging past either end stops at that end.
                    if (Parametrs[0] > 100)
                    {
                        Parametrs[0] = 100;
                    }
                    if (Parametrs[0] < 0)
                    {
                        Parametrs[0] = 0;
                    }
                    // Parameter 3 of -1 means no engine value is bound, so only the percentage
                    // changes.
                    if (Parametrs[3] != -1)
                    {
                        PerformAction();
                    }
                }
            }
            return true;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SCROLLBAR: TouchMove: Error: " + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean TouchUP(int[] touch)
    {
        try
        {
            Parametrs[4] = 0;
            if (Btn != null)
            {
                Btn.TouchUP(touch);
            }
            return true;
        }
        catch (Exception e)
        {
            MG_LOG.Print("MG_SCROLLBAR: TouchUP: Error: " + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean StartOnce()
    {
        // 0: position in percent, 1: min value, 2: max value, 3: bound engine value index
        Parametrs[0] = 0;
        if (Parametrs[3] != -1)
        {
            int val = MG_ENGINE.Value[Parametrs[3]];
            if (Parametrs[2] != Parametrs[1])
            {
                // Maps the value into percent. With min 10, max 50 and value 30, the result is
                // 20*100/40 = 50.
                Parametrs[0] = (val - Parametrs[1]) * 100 / (Parametrs[2] - Parametrs[1]);
            }
            else
            {
                // With equal min and max there is no range to divide by, so any nonzero value
                // shows as full and 0 as empty.
                if (val == 0)
                {
                    Parametrs[0] = 0;
                }
                else
                {
                    Parametrs[0] = 100;
                }
            }
        }
        return true;
    }

    public void PerformAction()
    {
        // Message layout: slot 0 holds 2, followed by the object ID, the window ID and the new
        // value.
        int mess[] = new int[4];
        mess[0] = 2;
        // Inverse of StartOnce: min 10, max 50 and 50 percent give 10 + 40*50/100 = 30, rounded
        // toward zero.
        int val = (Parametrs[1] + (((Parametrs[2] - Parametrs[1]) * Parametrs[0]) / 100));
        MG_ENGINE.Value[Parametrs[3]] = val;
        mess[1] = ID;
        mess[2] = Window.getID();
        mess[3] = val;
        MG_ENGINE.AddMessage(mess);
    }

    public short getPosX() {
        return PosX;
    }

    public void setPosX(short PosX) {
        this.PosX = PosX;
    }

    public short getPosY() {
        return PosY;
    }

    public void setPosY(short PosY) {
        this.PosY = PosY;
    }

    public byte getType() {
        return Type;
    }

    public void setType(byte Type) {
        this.Type = Type;
    }

    public short getPosBtnX() {
        return PosBtnX;
    }

    public void setPosBtnX(short PosBtnX) {
        this.PosBtnX = PosBtnX;
    }

    public short getPosBtnY() {
        return PosBtnY;
    }

    public void setPosBtnY(short PosBtnY) {
        this.PosBtnY = PosBtnY;
    }

    public int getPathLength() {
        return PathLength;
    }

    public void setPathLength(int PathLength) {
        this.PathLength = PathLength;
    }
}
