/**
 * A screen window that keeps a sparse table of 2D objects indexed by ID, plus one root container
 * whose children are what gets drawn. The Base methods (StartOnceBase, DrawBase, DoFrameBase,
 * ProcessBase, PrepareBase) do the shared work and then call hook methods that by default just
 * return true. Touches are routed by hit-testing the root container on touch-down; the object
 * found there receives the later move and up events. The view can be scrolled step by step towards
 * a target offset by moving the root container, and a list can be set up with UseWindowList and
 * then given a scrollbar with UseScrollList, in that order.
 */
public class MG_WINDOW {

    /**
     * Static, so one hit-test result holder is shared by every window; the first constructed
     * window creates it and PerformTouchDown reads the hit object back from it.
     */
    protected static MG_TEST_OBJECT tObject;
    protected MG_WINDOW Parent;
    protected boolean Once;
    protected boolean ModalMode;
    /**
     * Four bounds for scrolling the view, starting as 0, 0, screen width, screen height; MoveTo
     * and setOffsetX/Y read them as limits.
     */
    protected int[] ClientRectangle;
    /**
     * Only element 0 is used, by OnShow, so this must be set before the window is shown.
     */
    protected int[] ScriptID;
    protected MG_CONTAINER Container;
    protected int ID;
    /**
     * Sparse: an object's ID is its index here, and null slots left by RemoveObject are reused by
     * AddObject.
     */
    protected MG_OBJECT2D[] Objects;
    protected MG_OBJECT2D PressedObject;
    /**
     * Counts non-null slots rather than the array length; the walks in StartOnceBase and
     * PrepareBase stop after this many live objects.
     */
    protected short ObjectsCount;
    /**
     * Target offset and per-frame step for the scroll animation; while MoveToNow is true,
     * DoFrameBase calls CalculateNewPos each frame.
     */
    protected int MoveToX;
    protected int MoveToY;
    protected int MoveToSpeed;
    protected boolean MoveToNow;
    /**
     * Current view offset; the root container is placed at its negation.
     */
    private int OffsetX;
    private int OffsetY;
    /**
     * Snapshot taken by RememberState and installed by RestoreState.
     */
    protected MG_OBJECT2D[] RememberObjects;
    protected MG_CONTAINER RememberContainer;
    protected short RememberObjectsCount;
    protected boolean HasRememberState;
    protected boolean UsingList;
    protected boolean UsingListScroll;
    protected MG_CONTAINER CntBase;
    protected MG_CONTAINER CntElement;
    protected int ContainerCount;
    protected MG_CONTAINER progressList;
    protected MG_ANIMATION progressListPercent;
    /**
     * Frames left before the scrollbar hides; -1 means no hide is pending.
     */
    private int delay;
    /**
     * Sizes along the list axis (width or height), fixed when UseScrollList is called and used by
     * DoFrameScrollBar to place the thumb.
     */
    private int progressListSize;
    private int itemSize;
    private int innerSize;
    private int listSize;

    public MG_WINDOW(int id) {
        this.delay = -1;
        if (tObject == null) {
            tObject = new MG_TEST_OBJECT();
        }
        this.ID = id;
        this.Objects = null;
        this.PressedObject = null;
        this.ObjectsCount = 0;
        // The root container uses ID -3 and parent -1, the same values GetObject treats specially.
        this.Container = new MG_CONTAINER(this, -3, -1, 0, 0);
        this.Once = false;
        this.ClientRectangle = new int[]{0, 0, MG_ENGINE.WidthScreen, MG_ENGINE.HeightScreen};
        this.MoveToNow = false;
        this.HasRememberState = false;
        this.UsingList = false;
        this.UsingListScroll = false;
        this.CntBase = null;
        this.CntElement = null;
        this.ContainerCount = 0;
        this.progressList = null;
        this.progressListPercent = null;
    }

    public static MG_WINDOW GetWindow(int iWinID) {
        // A window registered in MG_CONFIG for this ID takes precedence; otherwise a plain window
        // is created.
        MG_WINDOW Win = MG_CONFIG.GetOverloadWindow(iWinID);
        if (Win == null) {
            Win = new MG_WINDOW(iWinID);
        }
        return Win;
    }

    public MG_OBJECT2D GetObject(int iID) {
        // -1 means "no object" and yields null; other IDs index Objects directly, so an ID outside
        // the array throws.
        if (iID == -1) {
            return null;
        }
        // -3 is the window's own root container
        return iID == -3 ? this.Container : this.Objects[iID];
    }

    /**
     * Places the object in the first null slot, or grows the array by one and appends. Example:
     * with three occupied slots the array becomes length 4 and the object gets ID 3. Returns the
     * new ID, or -1 if anything throws, for example when Obj is null.
     */
    public int AddObject(MG_OBJECT2D Obj) {
        int ret = -1;
        try {
            int t = 0;
            if (this.Objects != null) {
                // The ret == -1 test stops the scan at the first hole.
                for (t = 0; t < this.Objects.length && ret == -1; ++t) {
                    if (this.Objects[t] != null) continue;
                    ret = t;
                }
            }
            if (ret == -1) {
                MG_OBJECT2D[] objectArray = this.Objects;
                MG_OBJECT2D[] temp = new MG_OBJECT2D[(objectArray == null ? 0 : objectArray.length) + 1];
                if (objectArray != null) {
                    // Copying ObjectsCount entries covers the whole old array because this branch
                    // runs only when no slot was null.
                    System.arraycopy(objectArray, 0, temp, 0, this.ObjectsCount);
                }
                this.Objects = temp;
                ret = this.ObjectsCount;
            }
            // The ID is set to the slot index so that GetObject(ID) returns this object.
            Obj.setID((short)ret);
            this.Objects[ret] = Obj;
            ++this.ObjectsCount;
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: AddObject: Error: " + E.getMessage());
            ret = -1;
        }
        return ret;
    }

    public boolean AddObjectToDrawList(MG_OBJECT2D Obj) {
        return this.Container.ChildrenAdd(Obj);
    }

    public boolean RemoveObjectAtDrawList(int iID) {
        return this.Container.ChildrenRemove(iID);
    }

    public int ExistObjectAtDrawList(int iID) {
        return this.Container.ChildrenExist(iID);
    }

    /**
     * The count drops only when the slot was occupied, so removing the same ID twice does not
     * undercount; the object is not taken off the draw list here.
     */
    public void RemoveObject(int iID) {
        if (this.Objects[iID] != null) {
            this.ObjectsCount = (short)(this.ObjectsCount - 1);
        }
        this.Objects[iID] = null;
    }

    public boolean PerformTouchDown(int[][] aTPos) {
        boolean Ret = false;
        try {
            // Only the first touch entry is used, and a non-zero value at index 2 makes the event
            // be ignored with false.
            if (aTPos[0][2] != 0) {
                return false;
            }
            // Cleared first so that a touch that hits nothing leaves no object receiving the later
            // move and up events.
            this.PressedObject = null;
            this.Container.GetPressedObject(aTPos[0], tObject);
            this.PressedObject = tObject.Object;
            if (this.PressedObject != null) {
                Ret = this.PressedObject.TouchDown(aTPos[0]);
            }
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: PerformTouchDown: Error: " + E.getMessage());
            Ret = false;
        }
        return Ret;
    }

    /**
     * Returns true even when nothing is pressed; false only if the forwarded call throws.
     */
    public boolean PerformTouchMove(int[][] aTPos) {
        boolean Ret = false;
        try {
            Ret = true;
            if (this.PressedObject != null) {
                this.PressedObject.TouchMove(aTPos[0]);
            }
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: PerformTouchMove: Error: " + E.getMessage());
            Ret = false;
        }
        return Ret;
    }

    public boolean PerformTouchUp(int[][] aTPos) {
        boolean Ret = false;
        try {
            Ret = true;
            if (aTPos[0][2] != 0) {
                return false;
            }
            // PressedObject is not cleared on release; it stays set until the next touch-down
            // replaces it.
            if (this.PressedObject != null) {
                this.PressedObject.TouchUP(aTPos[0]);
            }
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: PerformTouchUp: Error: " + E.getMessage());
            Ret = false;
        }
        return Ret;
    }

    public boolean PerformKeyDown(int iKeyCode) {
        // Only windows with IDs 12, 6 and 9 react to keys, and for them key code 19 closes the
        // window; the return value is always true.
        if (this.ID != 12 && this.ID != 6 && this.ID != 9) {
            return true;
        }
        if (iKeyCode == 19) {
            this.Close();
        }
        return true;
    }

    public boolean PerformKeyUp(int iKeyCode) {
        return true;
    }

    /**
     * Runs once per window: t counts live objects reached and t2 is the slot index, so holes are
     * skipped. If ObjectsCount exceeds the real number of live objects, t2 runs past the array,
     * and the exception is logged and false is returned.
     */
    public boolean StartOnceBase() {
        boolean Ret = false;
        try {
            if (this.Once) {
                return false;
            }
            Ret = true;
            int t = 0;
            int t2 = 0;
            while (t < this.ObjectsCount) {
                MG_OBJECT2D Obj = this.Objects[t2];
                if (Obj != null) {
                    Obj.StartOnce();
                    ++t;
                }
                ++t2;
            }
            // Once is set before the StartOnce hook runs, so the hook is called only after every
            // object's StartOnce.
            this.Once = true;
            this.StartOnce();
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: StartOnce: Error: " + E.getMessage());
            E.printStackTrace();
            Ret = false;
        }
        return Ret;
    }

    public boolean StartOnce() {
        return true;
    }

    public boolean DrawBase() {
        boolean Ret = false;
        try {
            Ret = true;
            // Order: the window's own Draw, then the root container with all its children, then
            // DrawPost after them.
            this.Draw();
            this.Container.Draw();
            this.DrawPost();
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: DrawBase: ID=" + this.ID + " Error: " + E.getMessage());
            Ret = false;
        }
        return Ret;
    }

    public boolean Draw() {
        return true;
    }

    public boolean DrawPost() {
        return true;
    }

    public boolean DoFrameBase() {
        boolean Ret = false;
        try {
            Ret = true;
            // Per frame: animate children, advance any scroll animation, update the scrollbar,
            // then run the DoFrame hook, whose result is returned.
            this.Container.Animate();
            if (this.MoveToNow) {
                this.CalculateNewPos();
            }
            if (this.UsingListScroll) {
                this.DoFrameScrollBar();
            }
            Ret = this.DoFrame();
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: DoFrameBase: ID=" + this.ID + " Error: " + E.getMessage());
            E.printStackTrace();
            Ret = false;
        }
        return Ret;
    }

    public boolean DoFrame() {
        return true;
    }

    public boolean ProcessBase(int[][] aTPos, int iTCount) {
        // Each touch entry whose first value is 3 restarts the scrollbar hide countdown, and this
        // happens only once a scroll list is active.
        if (this.UsingListScroll && aTPos != null) {
            for (int t = 0; t < iTCount; ++t) {
                if (aTPos[t][0] != 3) continue;
                this.ScrollBarSetDelay();
            }
        }
        return this.Process(aTPos, iTCount);
    }

    public boolean Process(int[][] aTPos, int iTCount) {
        return true;
    }

    public boolean PrepareBase() {
        // Draw positions are computed first, and then each button (object type 2) is prepared,
        // using the same live-object walk as StartOnceBase.
        this.Container.СalcDrawPos();
        MG_BUTTON btn = null;
        int t = 0;
        int t2 = 0;
        while (t < this.ObjectsCount) {
            MG_OBJECT2D Obj = this.Objects[t2];
            if (Obj != null) {
                if (Obj.getObjectType() == 2) {
                    btn = (MG_BUTTON)Obj;
                    btn.PrepareButton();
                }
                ++t;
            }
            ++t2;
        }
        return true;
    }

    public boolean Prepare() {
        return true;
    }

    public boolean OnClose() {
        return true;
    }

    public boolean OnFocusLost() {
        return true;
    }

    public boolean OnShow(boolean iModalMode) {
        this.ModalMode = iModalMode;
        MG_LOG.Print("show window ID =" + this.ID, 7);
        // Needs ScriptID to be set; the script is run with this window's ID.
        MG_ENGINE.Script.ActivateScript(this.ScriptID[0], this.ID);
        return true;
    }

    public void Close() {
        // Only has an effect when this window is the current modal one; the variant below also
        // passes a result through CloseModalWindow.
        if (MG_ENGINE.UI.getModalWindow() == this.ID) {
            MG_ENGINE.UI.setModalWindow(-1);
        }
    }

    public void Close(int iResult) {
        if (MG_ENGINE.UI.getModalWindow() == this.ID) {
            MG_ENGINE.UI.CloseModalWindow(iResult);
        }
    }

    public void Show() {
        MG_ENGINE.UI.setActiveWindow(this.ID);
    }

    public void ShowModal() {
        MG_ENGINE.UI.setModalWindow(this.ID);
    }

    public void setModalWindow(int iID) {
        MG_ENGINE.UI.setModalWindow(iID);
    }

    public boolean OnModalWinClose(int iWinID, int iResult) {
        return true;
    }

    /**
     * Clamps the target and starts the animation, which DoFrameBase then runs; x is kept in
     * [-ClientRectangle[0], getWidth() - ClientRectangle[2]] and y likewise. Example: width 1000
     * and ClientRectangle[2] 480 turn a target x of 700 into 520.
     */
    public boolean MoveTo(int iX, int iY, int iSpeed) {
        int iX2 = iX;
        int iY2 = iY;
        if (iX2 < -this.ClientRectangle[0]) {
            iX2 = -this.ClientRectangle[0];
        } else if (this.getWidth() - this.ClientRectangle[2] - iX2 < 0) {
            iX2 = this.getWidth() - this.ClientRectangle[2];
        }
        if (iY2 < -this.ClientRectangle[1]) {
            iY2 = -this.ClientRectangle[1];
        } else if (this.getHeight() - this.ClientRectangle[3] - iY2 < 0) {
            iY2 = this.getHeight() - this.ClientRectangle[3];
        }
        this.MoveToNow = true;
        this.MoveToX = iX2;
        this.MoveToY = iY2;
        int iDestX = Math.abs(this.OffsetX - this.MoveToX);
        int iDestY = Math.abs(this.OffsetY - this.MoveToY);
        this.MoveToSpeed = iSpeed;
        return true;
    }

    /**
     * Moves the offset one step along a straight line: the longer axis moves by MoveToSpeed and
     * the shorter one in proportion. Example: offset (0,0), target (100,50), speed 10 gives Ax 1,
     * Ay 0.5, so the step is (10,5).
     */
    private boolean CalculateNewPos() {
        try {
            // Arrival is detected on the frame after the last step; it stops the animation and
            // queues message {3, ID}.
            if (this.MoveToX == this.OffsetX && this.MoveToY == this.OffsetY) {
                this.MoveToNow = false;
                int[] MessageRedraw = new int[]{3, this.ID};
                MG_ENGINE.AddMessage(MessageRedraw);
                return true;
            }
            int iWidth = Math.abs(this.OffsetX - this.MoveToX);
            int iHeight = Math.abs(this.OffsetY - this.MoveToY);
            float Ax = 1.0f;
            float Ay = 1.0f;
            // Equal distances leave both factors at 1. If the shorter step truncates to 0, the
            // longer axis arrives first, and after that that axis's distance is 0, so the other
            // axis moves at full speed.
            if (iWidth > iHeight) {
                Ay = (float)iHeight / (float)iWidth;
                Ax = 1.0f;
            } else if (iWidth < iHeight) {
                Ax = (float)iWidth / (float)iHeight;
                Ay = 1.0f;
            }
            // With a speed of 0 both steps are 0 and the target is never reached.
            int iX = (int)((float)this.MoveToSpeed * Ax);
            int iY = (int)((float)this.MoveToSpeed * Ay);
            if (this.MoveToX > this.OffsetX) {
                this.OffsetX = Math.min(this.OffsetX + iX, this.MoveToX);
                // Each step is clamped to the client range and stops at MoveToX, so the offset
                // never passes the target when the step is larger than the remaining distance.
                if (this.getWidth() - this.ClientRectangle[2] - this.OffsetX < 0) {
                    this.OffsetX = this.getWidth() - this.ClientRectangle[2];
                }
            } else if (this.MoveToX < this.OffsetX) {
                this.OffsetX = Math.max(this.OffsetX - iX, this.MoveToX);
                if (this.OffsetX < -this.ClientRectangle[0]) {
                    this.OffsetX = -this.ClientRectangle[0];
                }
            }
            if (this.MoveToY > this.OffsetY) {
                this.OffsetY = Math.min(this.OffsetY + iY, this.MoveToY);
                if (this.getHeight() - this.ClientRectangle[3] - this.OffsetY < 0) {
                    this.OffsetY = this.getHeight() - this.ClientRectangle[3];
                }
            } else if (this.MoveToY < this.OffsetY) {
                this.OffsetY = Math.max(this.OffsetY - iY, this.MoveToY);
                if (this.OffsetY < -this.ClientRectangle[1]) {
                    this.OffsetY = -this.ClientRectangle[1];
                }
            }
            // As in setOffsetX/Y, the root container moves opposite to the offset.
            this.Container.SetPos(-this.OffsetX, -this.OffsetY);
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: CalculateNewPos: Error: " + E.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Builds a new container with the old one's geometry, registers it in a new slot (AddObject
     * overwrites the passed ID), and does the same for a clone of each direct child, which it
     * attaches. Children that are missing, or whose Clone returns null, are skipped. The result is
     * not put on the window's draw list. Returns null if the ID is -1 or anything throws.
     */
    public MG_CONTAINER CloneConteiner(int iCntID) {
        MG_CONTAINER ContainerOLD = null;
        MG_CONTAINER ContainerNew = null;
        try {
            ContainerOLD = (MG_CONTAINER)this.GetObject(iCntID);
            if (ContainerOLD == null) {
                return null;
            }
            ContainerNew = new MG_CONTAINER(this, ContainerOLD.getID(), ContainerOLD.getParentID(), ContainerOLD.getX(), ContainerOLD.getY(), ContainerOLD.getWidth(), ContainerOLD.getHeight(), ContainerOLD.getPivotX(), ContainerOLD.getPivotY(), ContainerOLD.getAlign(), ContainerOLD.isVisible(), null);
            this.AddObject(ContainerNew);
            for (int t = 0; t < ContainerOLD.getChildrenCount(); ++t) {
                MG_OBJECT2D Item = this.GetObject(ContainerOLD.getChildrens()[t]);
                if (Item == null) continue;
                MG_OBJECT2D ItemNew = (MG_OBJECT2D)Item.Clone();
                if (ItemNew == null) continue;
                this.AddObject(ItemNew);
                ContainerNew.ChildrenAdd(ItemNew);
            }
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: CloneConteiner: Error: " + E.getMessage());
            ContainerNew = null;
        }
        return ContainerNew;
    }

    /**
     * Keeps a clone of every slot, the live count and the root container; a null Objects array
     * throws, and the exception is logged and false is returned.
     */
    public boolean RememberState() {
        boolean Ret = false;
        try {
            Ret = true;
            this.RememberObjects = new MG_OBJECT2D[this.Objects.length];
            for (int t = 0; t < this.Objects.length; ++t) {
                MG_OBJECT2D Temp = this.Objects[t];
                this.RememberObjects[t] = Temp == null ? null : (MG_OBJECT2D)this.Objects[t].Clone();
            }
            this.RememberObjectsCount = this.ObjectsCount;
            this.RememberContainer = (MG_CONTAINER)this.Container.Clone();
            this.HasRememberState = true;
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: RemeberState: Error: " + E.getMessage());
            Ret = false;
        }
        return Ret;
    }

    public boolean RestoreState() {
        boolean Ret = false;
        try {
            if (!this.HasRememberState) {
                return false;
            }
            Ret = true;
            // The snapshot arrays themselves become the live state, and draw positions are
            // recalculated because the root container has been replaced.
            this.Objects = this.RememberObjects;
            this.ObjectsCount = this.RememberObjectsCount;
            this.Container = this.RememberContainer;
            this.Container.СalcDrawPos();
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: RestoreState: Error: " + E.getMessage());
            Ret = false;
        }
        return Ret;
    }

    public boolean UseWindowList(int iBaseContainerID, int iElementContainerID, int iSpacing, int iContainerCount) {
        return this.UseWindowList(iBaseContainerID, iElementContainerID, iSpacing, iContainerCount, 0);
    }

    /**
     * Both IDs must refer to containers (object type 6), otherwise an exception is logged and
     * false is returned. UsingList takes whatever CreateList on the base container reports.
     */
    public boolean UseWindowList(int iBaseContainerID, int iElementContainerID, int iSpacing, int iContainerCount, int iHSpacing) {
        boolean Ret = false;
        try {
            Ret = true;
            MG_CONTAINER BaseContainer = null;
            MG_CONTAINER ElementContainer = null;
            MG_OBJECT BaseObject = this.GetObject(iBaseContainerID);
            if (BaseObject == null) {
                throw new Exception("base container with ID = " + iBaseContainerID + "not found");
            }
            if (BaseObject.getObjectType() != 6) {
                throw new Exception("object with ID = " + iBaseContainerID + "is not container");
            }
            MG_OBJECT ElementObject = this.GetObject(iElementContainerID);
            if (ElementObject == null) {
                throw new Exception("element container with ID = " + iElementContainerID + "not found");
            }
            if (ElementObject.getObjectType() != 6) {
                throw new Exception("object with ID = " + iElementContainerID + "is not container");
            }
            BaseContainer = (MG_CONTAINER)BaseObject;
            ElementContainer = (MG_CONTAINER)ElementObject;
            this.CntBase = BaseContainer;
            this.CntElement = ElementContainer;
            this.ContainerCount = iContainerCount;
            this.UsingList = BaseContainer.CreateList(iElementContainerID, iSpacing, iContainerCount, iHSpacing);
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: UseWindowList: Error: " + E.getMessage());
            this.UsingList = false;
            return false;
        }
        return Ret;
    }

    /**
     * Requires a successful UseWindowList first; the bar container starts hidden, and the thumb
     * must be an animation (type 1).
     */
    public boolean UseScrollList(int iProgressListID, int iListPercentID) {
        boolean Ret = false;
        try {
            if (!this.UsingList) {
                return false;
            }
            Ret = true;
            MG_CONTAINER ProgressConainer = null;
            MG_ANIMATION ListPercent = null;
            MG_OBJECT ContainerObject = this.GetObject(iProgressListID);
            if (ContainerObject == null) {
                throw new Exception("scrollbar container with ID = " + iProgressListID + "not found");
            }
            if (ContainerObject.getObjectType() != 6) {
                throw new Exception("object with ID = " + iProgressListID + "is not container");
            }
            MG_OBJECT AnimationObject = this.GetObject(iListPercentID);
            if (AnimationObject == null) {
                throw new Exception("scrollbar animation with ID = " + iListPercentID + "not found");
            }
            if (AnimationObject.getObjectType() != 1) {
                throw new Exception("object with ID = " + iListPercentID + "is not animation");
            }
            ProgressConainer = (MG_CONTAINER)ContainerObject;
            ProgressConainer.setVisible(false);
            ListPercent = (MG_ANIMATION)AnimationObject;
            this.progressList = ProgressConainer;
            this.progressListPercent = ListPercent;
            // List type 1 measures widths and type 2 heights; any other type leaves these sizes as
            // they were.
            if (this.CntBase.getListType() == 1) {
                this.progressListSize = ListPercent.getWidth();
                this.itemSize = this.CntElement.getWidth();
                this.innerSize = this.progressList.getWidth();
            } else if (this.CntBase.getListType() == 2) {
                this.progressListSize = ListPercent.getHeight();
                this.itemSize = this.CntElement.getHeight();
                this.innerSize = this.progressList.getHeight();
            }
            this.listSize = this.itemSize * this.ContainerCount;
            // An empty list keeps UsingListScroll false, so DoFrameScrollBar never runs for it.
            if (this.ContainerCount == 0) {
                ProgressConainer.setVisible(false);
                return true;
            }
            this.UsingListScroll = true;
        }
        catch (Exception E) {
            MG_LOG.Print("MG_WINDOW: UseScrollList: Error: " + E.getMessage());
            return false;
        }
        return Ret;
    }

    public void DoFrameScrollBar() {
        // Counts down the hide delay: after ScrollBarSetDelay it hides on the eleventh call (10
        // down to 0), then settles at -1.
        if (this.delay == 0) {
            this.progressList.setVisible(false);
        }
        if (this.delay >= 0) {
            --this.delay;
        }
        // Maps the list offset to the thumb position. Example: inner 200, thumb 40, 10 items of 50
        // (list 500), offset -150 gives 150*160/300 = 80; offset -300 gives 160, which puts the
        // thumb at the far end.
        int iCalculateNewPos = -this.CntBase.getOffset() * (this.innerSize - this.progressListSize) / (this.listSize - this.innerSize);
        if (this.CntBase.getListType() == 1) {
            this.progressListPercent.setX(iCalculateNewPos);
        } else if (this.CntBase.getListType() == 2) {
            this.progressListPercent.setY(iCalculateNewPos);
        }
    }

    /**
     * Shows the bar and cancels any pending hide, so it stays visible until ScrollBarSetDelay is
     * called again.
     */
    public void TouchMoveScrollBar() {
        if (this.UsingListScroll) {
            this.progressList.setVisible(true);
            this.delay = -1;
        }
    }

    public void ScrollBarSetDelay() {
        this.delay = 10;
    }

    public MG_OBJECT2D[] getObjects() {
        return this.Objects;
    }

    public void setObjects(MG_OBJECT2D[] Objects) {
        this.Objects = Objects;
    }

    public short getObjectsCount() {
        return this.ObjectsCount;
    }

    public void setObjectsCount(short ObjectsCount) {
        this.ObjectsCount = ObjectsCount;
    }

    public int getWidth() {
        return this.Container.getWidth();
    }

    public void setWidth(int mWidth) {
        // Cast to short, so widths above 32767 wrap.
        this.Container.setWidth((short)mWidth);
    }

    public int getHeight() {
        return this.Container.getHeight();
    }

    public void setHeight(int mHeight) {
        this.Container.setHeight((short)mHeight);
    }

    public int getID() {
        return this.ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getOffsetX() {
        return this.OffsetX;
    }

    /**
     * Clamps to [ClientRectangle[0], ClientRectangle[2] - screen width] and moves only the
     * container's x. Example: ClientRectangle[2] 1000 and screen 480 turn 700 into 520. The
     * clamped value is returned.
     */
    public int setOffsetX(int OffsetX) {
        if (OffsetX < this.ClientRectangle[0]) {
            OffsetX = this.ClientRectangle[0];
        } else if (OffsetX > this.ClientRectangle[2] - MG_ENGINE.WidthScreen) {
            OffsetX = this.ClientRectangle[2] - MG_ENGINE.WidthScreen;
        }
        this.OffsetX = OffsetX;
        this.Container.SetPos(-OffsetX, this.Container.getY());
        return OffsetX;
    }

    /**
     * Relative form; the same clamping applies.
     */
    public void setOffsetXInc(int iOffsetXInc) {
        this.setOffsetX(this.OffsetX + iOffsetXInc);
    }

    public int getOffsetY() {
        return this.OffsetY;
    }

    /**
     * Same clamping as setOffsetX, applied to the y bounds and screen height; only the container's
     * y changes.
     */
    public int setOffsetY(int OffsetY) {
        if (OffsetY < this.ClientRectangle[1]) {
            OffsetY = this.ClientRectangle[1];
        } else if (OffsetY > this.ClientRectangle[3] - MG_ENGINE.HeightScreen) {
            OffsetY = this.ClientRectangle[3] - MG_ENGINE.HeightScreen;
        }
        this.OffsetY = OffsetY;
        this.Container.SetPos(this.Container.getX(), -this.OffsetY);
        return OffsetY;
    }

    public void setOffsetYInc(int iOffsetYInc) {
        this.setOffsetY(this.OffsetY + iOffsetYInc);
    }

    public int[] getClientRectangle() {
        // Returns the live array, so changes made by the caller affect the bounds directly.
        return this.ClientRectangle;
    }

    /**
     * Resets the offsets to the negated first two values but does not move the root container
     * until the next offset change.
     */
    public void setClientRectangle(int[] iClientRectangle) {
        this.ClientRectangle = iClientRectangle;
        this.OffsetX = -this.ClientRectangle[0];
        this.OffsetY = -this.ClientRectangle[1];
    }

    public int[] getScriptID() {
        return this.ScriptID;
    }

    public void setScriptID(int[] ScriptID) {
        this.ScriptID = ScriptID;
    }

    public MG_WINDOW getParent() {
        return this.Parent;
    }

    public void setParent(MG_WINDOW Parent) {
        this.Parent = Parent;
    }

    public boolean isModalMode() {
        return this.ModalMode;
    }

    public void setModalMode(boolean ModalMode) {
        this.ModalMode = ModalMode;
    }
}
