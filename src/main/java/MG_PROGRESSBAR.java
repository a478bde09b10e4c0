/**
 * Draws a bar as a background sprite frame plus a fill frame clipped to a fraction of its
 * rectangle, and keeps that fraction in step with a value. AddProgressBarData chooses the frames,
 * the fill direction and the offset, and reads the fill rectangle from the sprite. Animate runs
 * each update: it reads the target value from the engine value table or from setValue, moves the
 * displayed value toward it, turns that into a percent and recomputes the filled rectangle. Draw
 * then paints both frames with that rectangle. Minimum, maximum, percent and the animation
 * settings live in the inherited Parametrs array.
 */
public class MG_PROGRESSBAR extends MG_OBJECT2D
{
    /**
     * Fill directions stored in Type; each one sets the edge that CalculateDynamicPos grows the
     * fill from.
     */
    public static final int HorizontalLeft = 0;
    public static final int HorizontalRight = 1;
    public static final int VerticalTop = 2;
    public static final int VerticalBottom = 3;

    /**
     * Size of the filled part, recomputed from ProgressLineRec and the percent by
     * CalculateDynamicPos.
     */
    protected int HeigthVal;
    /**
     * Rectangle of sprite frame StateFrame[1]: elements 0 and 1 offset it from the draw point, and
     * elements 2 and 3 are its full width and height.
     */
    private int[] ProgressLineRec;
    /**
     * Offset of the filled part inside ProgressLineRec; it is nonzero only for HorizontalRight and
     * VerticalBottom.
     */
    protected int StartX;
    protected int StartY;
    protected int WidthVal;
    protected int value;

    /**
     * Element 0 is the background frame, element 1 the fill frame, or -1 to draw no fill.
     */
    protected byte[] StateFrame = new byte[4];
    protected byte Type = 0;
    protected short PosX = 0;
    protected short PosY = 0;

    public MG_PROGRESSBAR(MG_WINDOW window, short id, short parentID, int x, int y, int w, int h,
            short pivotX, short pivotY, byte align,
            boolean visible, MG_SPRITE sprite)
    {
        super(window, id, parentID, x, y, w, h, pivotX, pivotY, align, visible, sprite);
        this.ObjectType = 4;
    }

    /**
     * Shorthand for a visible bar at the given position, with zero size and zero pivot.
     */
    public MG_PROGRESSBAR(MG_WINDOW window, int id, int x, int y, MG_SPRITE sprite)
    {
        this(window, (short) id, (short) -3, (short) x, (short) y, 0, 0, (short) 0, (short) 0,
                (byte) 20, true, sprite);
    }

    /**
     * Must run before Draw or Animate reach CalculateDynamicPos, which reads ProgressLineRec. With
     * a null sprite ProgressLineRec stays unset, and those calls fall into their catch blocks and
     * return false.
     */
    public void AddProgressBarData(byte[] stateFrame, byte type, short posX, short posY)
    {
        StateFrame = stateFrame;
        Type = type;
        PosX = posX;
        PosY = posY;

        if(Sprite != null)
        {
            // The full rectangle serves as the fill until the first percent is computed.
            ProgressLineRec = Sprite.GetDimensions(StateFrame[1]);
            StartX = 0;
            StartY = 0;
            WidthVal = ProgressLineRec[2];
            HeigthVal = ProgressLineRec[3];
        }
    }

    @Override
    public MG_OBJECT Clone()
    {
        MG_PROGRESSBAR clone = new MG_PROGRESSBAR(this.getWindow(), this.getID(), this.getParentID(), this.getX(),
                this.getY(), this.getWidth(), this.getHeight(), this.getPivotX(), this.getPivotY(), this.getAlign(),
                this.isVisible(), this.getSprite());
        clone.Sx = this.Sx;
        clone.Sy = this.Sy;
        clone.Rotation = this.Rotation;
        clone.Frame = this.Frame;
        clone.DrawCx = this.DrawCx;
        clone.DrawCy = this.DrawCy;
        clone.Parametrs = Utility.CloneArray(this.Parametrs);
        clone.value = this.value;
        clone.MoveToX = this.MoveToX;
        clone.MoveToY = this.MoveToY;
        clone.MoveToSpeed = this.MoveToSpeed;
        clone.MoveToNow = this.MoveToNow;
        clone.PosX = this.PosX;
        clone.PosY = this.PosY;
        // Arrays go through Utility.CloneArray rather than plain assignment. The fill size and
        // start offsets are not copied; CalculateDynamicPos rebuilds them on the clone's next
        // Animate or Draw.
        clone.StateFrame = Utility.CloneArray(this.StateFrame);
        clone.Type = this.Type;
        clone.ProgressLineRec = Utility.CloneArray(this.ProgressLineRec);

        return clone;
    }

    public boolean Draw()
    {
        // With no sprite there is nothing to draw, reported as false; a hidden bar is not an error
        // and returns true.
        if(Sprite == null)
        {
            return false;
        }

        if(!isVisible())
        {
            return true;
        }

        try
        {
            Sprite.Draw(DrawCx + PosX, DrawCy + PosY, StateFrame[0]);

            if(StateFrame[1] != -1)
            {
                // Recomputes the fill size from the current Parametrs[0]; an empty fill returns
                // before the clip is touched.
                CalculateDynamicPos();
                if(WidthVal == 0 || HeigthVal == 0)
                {
                    return true;
                }
                int clip_x = MG_ENGINE.Render.GetClipX();
                int clip_y = MG_ENGINE.Render.GetClipY();
                int clip_width = MG_ENGINE.Render.GetClipWidth();
                int clip_height = MG_ENGINE.Render.GetClipHeight();

                // The fill frame is drawn whole, clipped to the intersection of the current clip
                // and the filled part, so only that share shows. For example, width 120 at 40
                // percent in HorizontalLeft shows 48 pixels. The old clip is then restored so
                // later objects are not limited by this bar.
                int[] intersect = Utility.Intersect(clip_x, clip_y, clip_width, clip_height, DrawCx + PosX + StartX
                        + ProgressLineRec[0], DrawCy + PosY + StartY + ProgressLineRec[1], WidthVal, HeigthVal);
                MG_ENGINE.Render.SetClip(intersect[0], intersect[1], intersect[2], intersect[3]);
                Sprite.Draw(DrawCx + PosX, DrawCy + PosY, StateFrame[1]);
                MG_ENGINE.Render.SetClip(clip_x, clip_y, clip_width, clip_height);
            }

            return true;
        }
        catch(Exception ex)
        {
            MG_LOG.Print("MG_PROGRESSBAR: Draw: Error: " + ex.getMessage());
            return false;
        }
    }

    public boolean Animate()
    {
        try
        {
            if(this.GetMoveToNow())
            {
                this.MoveTo();
            }

            // A non-negative Parametrs[6] selects an engine value slot to track; otherwise the
            // value stored by setValue is used.
            Parametrs[0] = 0;
            int val;
            if(Parametrs[6] >= 0)
            {
                val = MG_ENGINE.Value[Parametrs[6]];
            }
            else
            {
                val = value;
            }

            // When Parametrs[3] is nonzero, the displayed value in Parametrs[5] moves at most
            // Parametrs[4] per call toward the target without overshooting. Example: displayed 50,
            // target 120 and step 30 give 80; with min 0 and max 200 the percent becomes
            // 80*100/200 = 40.
            if(Parametrs[3] != 0)
            {
                if(Parametrs[5] != val)
                {
                    if(Parametrs[5] < val)
                    {
                        int step = Parametrs[5] + Parametrs[4];
                        val = (step <= val) ? step : val;
                    }
                    else
                    {
                        int step = Parametrs[5] - Parametrs[4];
                        val = (step >= val) ? step : val;
                    }
                }
            }

            Parametrs[5] = val;

            // Equal min and max would divide by zero, so the percent is then all or nothing: 0 for
            // a zero value, 100 otherwise.
            if(Parametrs[2] != Parametrs[1])
            {
                Parametrs[0] = (((Parametrs[5] - Parametrs[1]) * 100) / (Parametrs[2] - Parametrs[1]));
            }
            else
            {
                if(Parametrs[5] == 0)
                {
                    Parametrs[0] = 0;
                }
                else
                {
                    Parametrs[0] = 100;
                }
            }

            CalculateDynamicPos();

            return true;
        }
        catch(Exception ex)
        {
            MG_LOG.Print("MG_PROGRESSBAR: Animate: Error: " + ex.getMessage());
            return false;
        }
    }

    private void CalculateDynamicPos()
    {
        // The percent is clamped to 0..100 here, because an engine value outside min..max gives a
        // percent outside that range.
        int percent = Parametrs[0];

        if(percent < 0)
        {
            percent = 0;
        }
        if(percent > 100)
        {
            percent = 100;
        }

        StartX = 0;
        StartY = 0;
        WidthVal = ProgressLineRec[2];
        HeigthVal = ProgressLineRec[3];
        // Right and bottom fills keep their far edge fixed by moving the start: width 120 at 40
        // percent gives WidthVal 48 and StartX 72. Any other Type leaves the full rectangle.
        switch(Type)
        {
            case HorizontalLeft:
                WidthVal = (WidthVal * percent) / 100;
                break;
            case HorizontalRight:
                WidthVal = (WidthVal * percent) / 100;
                StartX = (ProgressLineRec[2] - WidthVal);
                break;
            case VerticalTop:
                HeigthVal = (HeigthVal * percent) / 100;
                break;
            case VerticalBottom:
                HeigthVal = (HeigthVal * percent) / 100;
                StartY = (ProgressLineRec[3] - HeigthVal);
                break;
        }
    }

    /**
     * Length of the filled part along the bar's axis; 0 for a Type outside the four directions.
     */
    public int getFilledSpase()
    {
        switch(Type)
        {
            case HorizontalLeft:
            case HorizontalRight:
                return WidthVal;
            case VerticalTop:
            case VerticalBottom:
                return HeigthVal;
        }
        return 0;
    }

    /**
     * Position of the filled part relative to the draw point, without the ProgressLineRec offset.
     */
    public int getDynamicX()
    {
        return PosX + StartX;
    }

    public int getDynamicY()
    {
        return PosY + StartY;
    }

    public int getDynamicWidth()
    {
        return WidthVal;
    }

    public int getDynamicHeight()
    {
        return HeigthVal;
    }

    public short getPosX()
    {
        return PosX;
    }

    public void setPosX(short posX)
    {
        PosX = posX;
    }

    public short getPosY()
    {
        return PosY;
    }

    public void setPosY(short posY)
    {
        PosY = posY;
    }

    public byte[] getStateFrame()
    {
        return StateFrame;
    }

    public void setStateFrame(byte[] stateFrame)
    {
        StateFrame = stateFrame;
    }

    public byte getType()
    {
        return Type;
    }

    public void setType(byte type)
    {
        Type = type;
    }

    public int getMin()
    {
        return Parametrs[1];
    }

    public void setMin(int min)
    {
        Parametrs[1] = min;
    }

    public int getMax()
    {
        return Parametrs[2];
    }

    public void setMax(int max)
    {
        Parametrs[2] = max;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int val)
    {
        // Clamps to min..max: with min 0 and max 100, setValue(150) stores 100 and setValue(-5)
        // stores 0.
        if(val < Parametrs[1])
        {
            val = Parametrs[1];
        }
        value = ((val <= Parametrs[2]) ? val : Parametrs[2]);
    }
}
