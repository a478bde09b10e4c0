/*
 * Implements a tree-structured widget. Each widget owns children in three layer lists, a bit-flag
 * state with animated transitions, scroll state, text, per-slot animations and numbered actions.
 * Key input enters through onKeyEvent and runs through processKeyActions, which visits children
 * before or after the widget itself depending on key preview. Pointer input enters through
 * onReceivePointerEvent and becomes press, hover, release and drag activations with flick
 * velocity. process fits sizes, lays out children, advances scrolling and recurses into every
 * layer; draw paints backgrounds, text, children, borders and overlays, and records the clip later
 * used for pointer hit tests. State changes go through setState and stateTransitionFinished, which
 * fire enter and exit actions and keep each parent's focused-child link in step with flag 4.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Node of the widget tree. Coordinates pass from a widget's window to its parent through binding,
 * alignment, the parent's client origin and the scroll offset; the chain ends at the screen for a
 * widget without a parent.
 */
class GUIWidget {
    /**
     * Within this class it is only read by toString.
     */
    public String XML = null;
    /**
     * Matched by findChildByID; -1 unless a constructor or setID assigns another value.
     */
    private int m_id = -1;
    /**
     * Matched with String.equals by findChildByVarName, so a widget whose name is null is never
     * found by name.
     */
    private String m_var_name = null;

    /*
     * State
     */
    protected GUIWidget m_parent = null;
    /**
     * Cleared by destroyWithChildren; process does nothing while it is false.
     */
    protected boolean live = true;
    /**
     * Created lazily by setAction; it maps an IntObject action index to its GUIAction, and null
     * means no action has been set yet.
     */
    private Hashtable m_actions = null;
    /**
     * Index is the child's layer. Layer 0 is drawn inside the client clip and is the only layer
     * used by tabbing, scroll-area and content fitting. Layer 1 is drawn after the borders, and
     * layer 2 is drawn only by drawScreenTop.
     */
    protected final Vector[] m_children = new Vector[3];
    /**
     * Updated through setFocusedChild when a child's focus flag 4 is gained or lost in
     * stateTransitionFinished, and cleared by removeChild when that child leaves.
     */
    private GUIWidget m_focusedChild = null;
    /**
     * Offset subtracted from client coordinates when children and text are placed; processScroll
     * moves it toward m_scrollTarget.
     */
    private final GUIPoint m_scrollPosition = new GUIPoint();
    /**
     * Scroll destination. It is set by scrollToChild and the scroll helpers, and clipped to the
     * scroll area by scrollClipX and scrollClipY.
     */
    private final GUIPoint m_scrollTarget = new GUIPoint();
    /**
     * Union of the visible layer-0 children, the text size and the scroll margins. When it is
     * empty it is rebuilt on demand by getScrollArea and the clip helpers.
     */
    private final GUIRect m_scrollArea = new GUIRect();
    /**
     * Written only by isTakeDrag; processScroll moves the horizontal scroll position only while it
     * is true.
     */
    private boolean m_allowHorizontalScroll = false;
    private boolean m_allowVerticalScroll = false;

    /**
     * Bounds
     */
    private final GUISize m_minSize = new GUISize();
    /**
     * Position relative to the binding point in the parent, plus the outer size; windowToParent
     * turns it into parent coordinates.
     */
    private final GUIRect m_bounds = new GUIRect();
    /**
     * Filled when getBoundsWithChildren is called with refreshCache set; otherwise that method
     * returns the last stored value.
     */
    private final GUIRect m_bounds_w_children_cache = new GUIRect();
    /**
     * Client rectangle inside the bounds, in window coordinates; the gap between it and the bounds
     * is treated as border by setBounds and setClientArea.
     */
    protected final GUIRect m_clientArea = new GUIRect();
    /**
     * Bits 1 and 2 pick the right edge or the centre horizontally, bits 4 and 8 the bottom or the
     * centre vertically, of the rectangle the widget is bound to (see bindingToTopLeft).
     */
    private int m_binding = 0;
    /**
     * Same bit layout as m_binding, but subtracts the widget's own size (see alignToTopLeft).
     */
    private int m_alignment = 0;
    /**
     * Which of the three child lists of the parent holds this widget; setLayer keeps the parent's
     * lists in step.
     */
    private int m_layer = 0;
    /**
     * Bit 1 fits to the background, bits 2 and 4 fit text width and height, bits 8 and 0x10 fit
     * content width and height; fit checks them in that order.
     */
    private int m_fitType = 0;
    /**
     * When false, drawWindowBackground shrinks the tiled window background by the border
     * animations' sizes.
     */
    private boolean m_windowBackgroundUnderBorders = false;

    /**
     * State
     */
    private int m_previousState = 3;
    /**
     * Starts as 3, which is flags 1 and 2, the flags read by getVisible and getEnabled.
     * m_currentState differs from m_nextState only while a transition is pending.
     */
    private int m_currentState = 3;
    /**
     * Flags requested by setState; they become current in stateTransitionFinished.
     */
    private int m_nextState = 3;
    /**
     * -1 keeps the widget out of every tab and directional navigation method.
     */
    private int m_tabIndex = -1;

    /**
     * Animations
     */
    private final Hashtable m_animations = new Hashtable();
    /**
     * Slot to the GUIAnimation chosen for the pending transition by setupCurrentAnimations(true);
     * read by getStateAnimation while current and next state differ.
     */
    private Hashtable m_transitionAnimations = null;
    /**
     * Slot to the GUIAnimation chosen for the current state by setupCurrentAnimations(false).
     */
    private Hashtable m_staticAnimations = null;

    /**
     * Text
     */
    private int m_textLayer = 0;
    /**
     * Created on demand by setTextID and setText(String); null means drawText draws nothing.
     */
    private GUIText m_windowText = null;
    /**
     * Set by text setters, setBounds and setClientArea; fitText only measures when it is true and
     * clears it afterwards.
     */
    private boolean m_windowTextUpdated = true;
    /**
     * Rectangle index requested from the slot-8 animation in drawText when no explicit text rect
     * is set.
     */
    private int m_windowTextBoxID = 0;

    /**
     * Input
     */
    private long m_keyProcessDelay = 350;
    /**
     * Stamped by handleKeyActions whenever any key flag is seen, handled or not.
     */
    private long m_lastKeyProcess = System.currentTimeMillis();
    /**
     * When true, the widget handles its own key actions before its children instead of after them.
     */
    private boolean m_keyPreview = false;

    /**
     * Focus
     */
    private boolean m_allowFocusingDisabled = false;

    /**
     * Scroll margins
     */
    private final GUISize m_leftTopScrollMargin = new GUISize();
    /**
     * Added to the scroll area in updateScrollArea and kept clear around a child in scrollToChild.
     */
    private final GUISize m_rightBottomScrollMargin = new GUISize();

    /**
     * Touch screen support
     */
    private boolean m_transparentForClicks = false;
    /**
     * When true, neither isTakeDrag nor findDragTargetAt selects this widget.
     */
    private boolean m_transparentForDrag = false;
    private boolean m_allowDrag = false;
    /**
     * When true, the drag target also keeps its pressed flag 32 and receives action 5 with the
     * touch point while it is dragged.
     */
    private boolean m_keepTouchingWhenDragging = false;
    /**
     * Set by a child's setState when focus moves away from another child; cleared by
     * setFocusedChild. Every tab method returns at once while it is set.
     */
    private boolean m_transitingFocus = false;
    private GUIAction.GUIActionCallback m_defaultActionCallback = null;
    private GUIAction.GUIActionCallback m_userActionCallback = null;

    /**
     * Walks up the parent chain and returns the first callback found, or null at the root.
     */
    public GUIAction.GUIActionCallback getUserActionCallback() {
        if(m_userActionCallback != null)
            return m_userActionCallback;
        else if(m_parent != null)
            return m_parent.getUserActionCallback();
        else
            return null;
    }

    public void setUserActionCallback(final GUIAction.GUIActionCallback value) {
        m_userActionCallback = value;
    }

    /**
     * Constructor
     */
    public GUIWidget() {
        // Id -1 is the same default the field has.
        this(-1);
    }

    /**
     * All three child lists are created here, so m_children entries are non-null from construction
     * on.
     */
    public GUIWidget(final int id) {
        m_id = id;

        for(int i = 0; i < 3; i++)
             m_children[i] = new Vector();

        resetTextArea();
    }

    /**
     * Text is reparsed before fitting because fitText measures the text.
     */
    public synchronized void refresh() {
        // text updated before fit
        if(m_windowText != null)
            m_windowText.checkIfNeedToReparse();

        fit(true);
    }

    /**
     * Check whether the point lies inside the widget or its out of bounds children
     *
     * @param p Point in absolute coordinates
     * @return True if contained
     */
    public boolean isContainsPoint(final GUIPoint p) {
        // Rect borrowed from the shared pool; the finally block returns it on every path,
        // including the early true return.
        final GUIRect myRect = GUIRect.getPool().lock();
        try {
            this.getAbsoluteBounds(myRect);
            if(myRect.contains(p))
                return true;

            // Besides its own rectangle, children in the layers listed by
            // GUIConst.OUT_OF_BOUNDS_LAYERS are tested, since they may extend outside this widget.
            for(int i = 0; i < GUIConst.OUT_OF_BOUNDS_LAYERS.length; i++) {
                final Vector c = m_children[GUIConst.OUT_OF_BOUNDS_LAYERS[i]];
                for(int c_i = 0; c_i < c.size(); c_i++) {
                    if(((GUIWidget)c.elementAt(c_i)).isContainsPoint(p))
                        return true;
                }
            }
        }
        finally {
            GUIRect.getPool().free(myRect);
        }
        return false;
    }

    /**
     * With refreshCache false only the cached value is copied out, so the first call must pass
     * true to fill it.
     */
    public void getBoundsWithChildren(final boolean refreshCache, final GUIRect bounds) {
        if(refreshCache) {
            final GUIRect tmpRect1 = GUIRect.getPool().lock();
            final GUIRect tmpRect2 = GUIRect.getPool().lock();
            // Fits this widget and its subtree first so the bounds read below are current.
            this.fit(true);
            m_bounds_w_children_cache.set(m_bounds);
            for(int i = 0; i < GUIConst.OUT_OF_BOUNDS_LAYERS.length; i++) {
                // The list is indexed by the loop counter, so with two out-of-bounds layers this
                // reads layers 0 and 1.
                final Vector c = m_children[i];
                for(int c_i = 0; c_i < c.size(); c_i++) {
                    final GUIWidget widget = (GUIWidget)c.elementAt(c_i);
                    if(widget.getVisible()) {
                        // Each visible child's subtree bounds are converted into this widget's
                        // parent coordinates through windowToParent before the union.
                        widget.getBoundsWithChildren(refreshCache, tmpRect1);
                        this.windowToParent(tmpRect1, tmpRect2);
                        m_bounds_w_children_cache.expand(tmpRect2);
                    }
                }
            }
            GUIRect.getPool().free(tmpRect2);
            GUIRect.getPool().free(tmpRect1);
        }
        // A null bounds argument only refreshes the cache.
        if(bounds != null)
            bounds.set(m_bounds_w_children_cache);
    }

    /**
     * Process key event
     *
     * @param event
     * @return True if handled
     */
    public boolean onKeyEvent(final KeyEventQueue.KeyEvent event) {
        // Event codes 0 and 1 go on to GUIInput; any other code is not handled.
        switch (event.event) {
            case 0:
            case 1:
                break;

            default:
                return false; // skip
        }

        // The key's action is marked down for event 0 and up for event 1, then the whole
        // key-action chain runs.
        GUIInput.setKey(event.action, event.event == 0);
        return processKeyActions();
    }

    /**
     * Find the topmost widget that takes the pointer
     *
     * @param point
     */
    public synchronized GUIWidget findPointerTarget(final GUIPoint point) {
        // checks
        if(!this.getState(1) && !this.getNextState(1))
            return null; // skip all childs

        // children
        for(int lay = 2; lay >= 0; lay--) {
            Vector c = m_children[lay];
            for(int c_i = c.size() - 1; c_i >= 0; c_i--) {
                GUIWidget d = ((GUIWidget)c.elementAt(c_i)).findPointerTarget(point);
                if(d != null)
                    return d;
            }
        }

        // itself
        if(isTakePointer(point))
            return this;
        else
            return null;
    }

    /**
     * Find drag target
     *
     * @param is_x Find dragging by X
     * @return Widget taking the drag, self or an ancestor
     */
    public synchronized GUIWidget findDragTarget(final boolean is_x) {
        // checks
        if(this.getState(1) && this.getNextState(1)) {
            // itself
            if(this.isTakeDrag(is_x))
                return this;
        }

        // parent self check
        if(this.m_parent != null)
            return this.m_parent.findDragTarget(is_x);
        else
            return null;
    }

    /**
     * Drag action parameter: previous and current pointer positions relative to the drag target's
     * screen origin.
     */
    static class SActivationDrag {
        public final GUIPoint previous = new GUIPoint();
        public final GUIPoint currect = new GUIPoint();

        public SActivationDrag() {
        }

        public SActivationDrag(final int prev_x, final int prev_y, final int curr_x, final int curr_y) {
            previous.x = prev_x;
            previous.y = prev_y;
            currect.x = curr_x;
            currect.y = curr_y;
        }
    }

    /**
     * Click action parameter: pointer position relative to the widget's screen origin.
     */
    static class SActivationClick {
        public final GUIPoint point = new GUIPoint();

        public SActivationClick() {
        }

        public SActivationClick(final int pos_x, final int pos_y) {
            point.x = pos_x;
            point.y = pos_y;
        }
    }

    /**
     * Key action parameter holding the key code read from GUIInput.
     */
    static class SActivationKeyPress {
        public int keyCode;

        public SActivationKeyPress() {
            keyCode = 0;
        }

        public SActivationKeyPress(final int keyCode) {
            this.keyCode = keyCode;
        }
    }

    /**
     * Hook for subclasses; returning true makes processPointerEvent skip all of its own handling
     * of the event.
     */
    protected boolean onPointerEvent(final PointerEventQueue.PointerEvent event) {
        return false;
    }

    /**
     * currentClip is filled during draw, so hits are limited to the part of the client area that
     * was last visible.
     */
    protected boolean isTakePointer(final GUIPoint point) {
        return !this.m_transparentForClicks && this.currentClip.contains(point);
    }

    /**
     * Checks whether the scroll position could move one step either way along the axis. As a side
     * effect it sets the allow flag that processScroll reads.
     */
    protected boolean isTakeDrag(boolean is_x) {
        if(!this.m_transparentForDrag && this.m_allowDrag) {
            if(is_x) {
                // Example: scroll area x 0, width 300, client width 100 gives a clip range of
                // 0..200; at position 0, +1 clips to 1, which differs, so horizontal scrolling is
                // allowed. With area width 100 the range is 0..0, both probes give 0, and no drag
                // is taken.
                this.m_allowHorizontalScroll =
                        (this.scrollClipX(this.m_scrollPosition.x + 1) != this.m_scrollPosition.x)
                        || (this.scrollClipX(this.m_scrollPosition.x - 1) != this.m_scrollPosition.x);

                if(this.m_allowHorizontalScroll)
                    return true;
            }
            if(!is_x) {
                this.m_allowVerticalScroll =
                        (this.scrollClipY(this.m_scrollPosition.y + 1) != this.m_scrollPosition.y)
                        || (this.scrollClipY(this.m_scrollPosition.y - 1) != this.m_scrollPosition.y);

                if(this.m_allowVerticalScroll)
                    return true;

            }
        }

        return false;
    }

    /**
     * Process pointer event
     *
     * @param event
     */
    public synchronized void onReceivePointerEvent(final PointerEventQueue.PointerEvent event) {
        this.processPointerEvent(event);
    }

    private boolean dragMode = false;
    private boolean pointerJustPressed = false;
    private boolean pointerPressed = false;
    private boolean pointerJustReleased = false;
    private final GUIPoint pointerPressedPoint = new GUIPoint();
    private final GUIPoint pointerReleasedPoint = new GUIPoint();
    private final GUIPoint pointerPoint = new GUIPoint();
    private final GUIPoint pointerPrevPoint = new GUIPoint();
    private long lastPointerEventTime = 0;
    private int stVelX = 0;
    private int stVelY = 0;
    private int iScrollSpeedX = 0;
    private int iScrollSpeedY = 0;
    private boolean dragXChecked = false;
    private boolean dragYChecked = false;
    private GUIWidget dragTarget = null;
    private final GUIRect processPointerEvent_tmp_screenRect = new GUIRect();
    private final GUIRect processPointerEvent_tmp_widgetSize = new GUIRect();

    /**
     * Turns raw pointer events into press, hover, release and drag activations. Codes: 0 pressed,
     * 1 released, 2 dragged.
     */
    protected synchronized void processPointerEvent(final PointerEventQueue.PointerEvent event) {
        if(this.onPointerEvent(event))
            return;

        // The previous point is kept so drag deltas and velocity can be computed.
        this.pointerPrevPoint.set(pointerPoint);
        this.pointerPoint.set(event.x, event.y);

        // The just-pressed and just-released flags only last for the event that set them.
        pointerJustPressed = false;
        pointerJustReleased = false;

        switch (event.event) {
            // A press clears all drag and velocity state, so each gesture starts fresh; the
            // previous point equals the press point, so the first delta is measured from it.
            case 0: { // pressed
                pointerPressedPoint.set(pointerPoint);
                pointerPrevPoint.set(pointerPoint);
                this.dragTarget = null;

                pointerJustPressed = true;
                pointerJustReleased = false;
                dragXChecked = false;
                dragYChecked = false;
                dragMode = false;
                stVelY = 0;
                stVelX = 0;
                iScrollSpeedY = 0;
                iScrollSpeedX = 0;
                lastPointerEventTime = 0;
            }
            break;

            case 1: { // released
                // On release after a drag, the target's smoothed velocity becomes the flick speed
                // used by processScroll, but only when it is above half the engine's dead zone.
                if(this.dragTarget != null) {

                    // Example: dead zone 10 gives 5; a velocity of 6 becomes the flick speed,
                    // while 4 is dropped and the content stops.
                    final int deadZone = (GUIEngine.getGUIEngine().getDragDeadZone() >> 1);
                    if(Math.abs(this.dragTarget.stVelX) > deadZone)
                        this.dragTarget.iScrollSpeedX = this.dragTarget.stVelX;
                    if(Math.abs(this.dragTarget.stVelY) > deadZone)
                        this.dragTarget.iScrollSpeedY = this.dragTarget.stVelY;

                    this.dragTarget.stVelX = 0;
                    this.dragTarget.stVelY = 0;

                    // drag mode actions
                    if(this.dragTarget.getKeepTouchingWhenDragging())
                        this.dragTarget.setState(32, false);
                    // Clearing flag 16 ends the direct-follow mode in processScroll, so easing or
                    // the flick speed takes over.
                    this.dragTarget.setState(16, false);
                }

                pointerReleasedPoint.set(pointerPoint);
                this.dragTarget = null;
                this.dragXChecked = false;
                this.dragYChecked = false;
                pointerJustReleased = true;
            }
            break;

            case 2: { // dragged
                // Each axis is tested at most once per gesture, after the pointer has moved more
                // than the dead zone from the press point. X is tried first; Y is tried only if X
                // found no target.
                if(!dragXChecked || !dragYChecked) {
                    final int DEAD_ZONE = GUIEngine.getGUIEngine().getDragDeadZone();
                    if(!dragXChecked) {
                        if(Math.abs(pointerPressedPoint.x - pointerPoint.x) > DEAD_ZONE) {
                            dragXChecked = true;
                            this.dragTarget = this.findDragTarget(true);
                        }
                    }
                    if(this.dragTarget == null && !dragYChecked) {
                        if(Math.abs(pointerPressedPoint.y - pointerPoint.y) > DEAD_ZONE) {
                            dragYChecked = true;
                            this.dragTarget = this.findDragTarget(false);
                        }
                    }

                    // Once a target is found both axes count as checked, so the target is fixed
                    // until release.
                    if(this.dragTarget != null) {
                        dragMode = true;
                        dragXChecked = true;
                        dragYChecked = true;

                        // keep the target pressed while dragging
                        if(this != this.dragTarget && this.dragTarget.getKeepTouchingWhenDragging())
                            this.dragTarget.setState(32, true);
                        this.dragTarget.setState(16, true);

                        // deactivate
                        if(this != this.dragTarget)
                            this.setState(32, false);

                        // Clearing pointerPressed stops the click branch below from firing press
                        // and release actions for this gesture.
                        pointerPressed = false;
                        this.dragTarget.stVelX = 0;
                        this.dragTarget.stVelY = 0;
                        this.dragTarget.iScrollSpeedX = 0;
                        this.dragTarget.iScrollSpeedY = 0;
                    }
                }
            }
            break;
        }

        // activate drag
        if(this.dragMode) {
            if(this.dragTarget != null) {

                // A zero-origin rectangle of the target's size, taken to screen coordinates, gives
                // the target's screen origin.
                processPointerEvent_tmp_widgetSize.set(0, 0, 0, 0);
                this.dragTarget.getSize(processPointerEvent_tmp_widgetSize.size);
                this.dragTarget.windowToScreen(processPointerEvent_tmp_widgetSize, processPointerEvent_tmp_screenRect);

                final SActivationDrag param = new SActivationDrag();

                param.previous.x = this.pointerPrevPoint.x - processPointerEvent_tmp_screenRect.point.x;
                param.previous.y = this.pointerPrevPoint.y - processPointerEvent_tmp_screenRect.point.y;
                param.currect.x = this.pointerPoint.x - processPointerEvent_tmp_screenRect.point.x;
                param.currect.y = this.pointerPoint.y - processPointerEvent_tmp_screenRect.point.y;

                if(this.dragTarget.getKeepTouchingWhenDragging()) {
                    final SActivationClick param2 = new SActivationClick(
                            this.pointerPoint.x - processPointerEvent_tmp_screenRect.point.x,
                            this.pointerPoint.y - processPointerEvent_tmp_screenRect.point.y);
                    this.dragTarget.activateAction(5, false, param2);
                }

                this.dragTarget.activateAction(17, false, param);

                // Velocity
                int stVX = this.pointerPrevPoint.x - this.pointerPoint.x;
                int stVY = this.pointerPrevPoint.y - this.pointerPoint.y;

                // Velocity is a smoothed sum: add the delta, then remove a third. Example: 0 plus
                // delta 9 gives 9 - 3 = 6; another delta of 9 gives 15 - 5 = 10. Events 33 ms or
                // more apart reset it to zero.
                if(Math.abs(event.time - lastPointerEventTime) < 33) {
                    this.dragTarget.stVelX += stVX;
                    this.dragTarget.stVelY += stVY;
                    this.dragTarget.stVelX -= this.dragTarget.stVelX / 3;
                    this.dragTarget.stVelY -= this.dragTarget.stVelY / 3;
                }
                else
                {
                    this.dragTarget.stVelX = 0;
                    this.dragTarget.stVelY = 0;
                }
            }
        }
        else {
            // Without a drag, the widget that received the event gets press, hover and click
            // handling.
            if(pointerJustPressed || pointerPressed || pointerJustReleased) {
                processPointerEvent_tmp_widgetSize.set(0, 0, 0, 0);
                this.getSize(processPointerEvent_tmp_widgetSize.size);
                this.windowToScreen(processPointerEvent_tmp_widgetSize, processPointerEvent_tmp_screenRect);

                final SActivationClick param = new SActivationClick();
                param.point.x = this.pointerPoint.x - processPointerEvent_tmp_screenRect.point.x;
                param.point.y = this.pointerPoint.y - processPointerEvent_tmp_screenRect.point.y;

                boolean hovered = false;

                // Hover is tested against the whole widget rectangle on screen, not against the
                // clip used by findPointerTarget.
                hovered = processPointerEvent_tmp_screenRect.contains(pointerPoint);

                // Pressing sets flag 32 and enters the pressed phase handled just below in the
                // same call.
                if(pointerJustPressed) {
                    this.setState(32, true);
                    pointerPressed = true;
                    pointerJustPressed = false;
                }
                // While pressed, flag 32 follows whether the pointer is over the widget, and
                // action 5 repeats on every event while it is set.
                if(pointerPressed) {
                    if(hovered && !this.getState(32))
                        this.setState(32, true);
                    else if(!hovered && this.getState(32))
                        this.setState(32, false);

                    if(this.getState(32))
                        this.activateAction(5, false, param);
                }
                // Action 4 fires only when the pointer is released over the widget; flag 32 is
                // cleared either way.
                if(pointerJustReleased) {
                    if(hovered)
                        this.activateAction(4, false, param);

                    this.setState(32, false);

                    pointerPressed = false;
                    pointerJustReleased = false;
                }
            }
        }

        // Read by the velocity test of the next drag event.
        this.lastPointerEventTime = event.time;
    }

    /**
     * Scroll to child
     *
     * @param child
     */
    private void scrollToChild(final GUIWidget child) {
        if(child == null)
            return;

        // check child
        if(child.m_parent != this)
            return;

        final GUIRect childBounds = GUIRect.getPool().lock();
        // Through windowToParent the child's rectangle is placed in this widget's window
        // coordinates, including the current scroll offset.
        child.windowToParent(child.m_bounds.size, childBounds);

        // margins, on a copy of the client area
        final GUIRect s = GUIRect.getPool().lock();
        s.set(this.m_clientArea);
        if(!this.m_leftTopScrollMargin.isZero()) {
            s.setLeft(s.point.x + this.m_leftTopScrollMargin.width);
            s.setTop(s.point.y + this.m_leftTopScrollMargin.height);
        }
        if(!this.m_rightBottomScrollMargin.isZero()) {
            s.setRight(s.getRight() - this.m_rightBottomScrollMargin.width);
            s.setBottom(s.getBottom() - this.m_rightBottomScrollMargin.height);
        }

        if(s.contains(childBounds)) {
            // already visible
        }
        else {
            // Example: client area (10,20,100,80), scroll 0, child centre (200,60): p = (200-50,
            // 60-40) = (150,20); windowToClient subtracts the client origin, giving a scroll
            // target of (140,0).
            final GUIPoint p = new GUIPoint(
                    childBounds.getHCenter() - (this.m_clientArea.size.width >> 1),
                    childBounds.getVCenter() - (this.m_clientArea.size.height >> 1));

            this.windowToClient(p, p);
            // Only the target is set; processScroll performs the movement.
            this.setScrollTarget(p);
        }

        GUIRect.getPool().free(s);
        GUIRect.getPool().free(childBounds);
    }

    /**
     * Set focus to child
     *
     * @param child
     */
    void setFocusedChild(final GUIWidget child) {
        // Clearing the transit flag here is what lets tab navigation run again after a focus
        // change.
        this.m_focusedChild = child;
        m_transitingFocus = false;
        this.scrollToChild(child);
    }

    /**
     * Set child layer
     *
     * @param child
     */
    void setChildLayer(final GUIWidget child, final int layer) {
        // The child is removed from all three lists first, so it ends up in exactly one of them.
        for(int j = 0; j < 3; j++)
            m_children[j].removeElement(child);

        m_children[layer].addElement(child);
    }

    /**
     * Bring child to top
     *
     * @param child
     */
    void bringChildToTop(final GUIWidget child) {
        // The last element of a layer list is drawn last and hit-tested first, so it is the top.
        int layer = child.getLayer();

        // already on top
        if(m_children[layer].size() >= 1)
            if(m_children[layer].elementAt(m_children[layer].size() - 1) == child)
                return;

        // removeElement returns false when the child is not in this layer, and then nothing is
        // added back.
        if(m_children[layer].removeElement(child))
            m_children[layer].addElement(child);
    }

    /**
     * Is child on top
     *
     */
    boolean isChildOnTop(final GUIWidget child) {
        int layer = child.getLayer();
        return (m_children[layer].indexOf(child) == m_children[layer].size() - 1);
    }

    /**
     * Can focus
     *
     */
    boolean canFocus() {
        // A disabled widget can be focused only when allowed; an invisible one never can.
        if(!this.getAllowFocusingDisabled() && !this.getEnabled())
            return false;

        if(!this.getVisible())
            return false;

        return true;
    }

    /**
     * Tab first
     *
     */
    void tabFirst() {
        // Tab methods do nothing while focus is in transit between two children.
        if(m_transitingFocus)
            return;

        // Only layer-0 children take part in tab navigation.
        Vector children = m_children[0];
        GUIWidget bestChild = null;
        int bestTabIndex = -1;

        // Picks the focusable child with the smallest non-negative tab index; on ties the earliest
        // in the list wins, and index 0 ends the search. Example: indexes 3, -1, 1, 1 select the
        // first child with 1.
        for(int i = 0; i < children.size(); i++) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if(!child.canFocus())
                continue;

            int n = child.getTabIndex();
            if(n != -1 && (n < bestTabIndex || bestTabIndex == -1)) {
                bestTabIndex = n;
                bestChild = child;
                if(bestTabIndex == 0)
                    break;
            }
        }

        if(bestChild != null)
            bestChild.focus();
    }

    /**
     * Tab last
     *
     */
    void tabLast() {
        if(m_transitingFocus)
            return;

        Vector children = m_children[0];
        GUIWidget bestChild = null;
        int bestTabIndex = -1;

        // Picks the largest non-negative tab index; strict comparison keeps the earliest child on
        // ties.
        for(int i = 0; i < children.size(); i++) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if(!child.canFocus())
                continue;

            int n = child.getTabIndex();
            if(n != -1 && (n > bestTabIndex || bestTabIndex == -1)) {
                bestTabIndex = n;
                bestChild = child;
            }
        }

        if(bestChild != null)
            bestChild.focus();
    }

    /**
     * Tab next
     *
     */
    void tabNext() {
        if(m_transitingFocus)
            return;

        // no current focus
        if(m_focusedChild == null) {
            tabFirst();
            return;
        }

        // Looks for the smallest tab index above the current one and wraps to tabFirst when none
        // exists. Example: current 2, candidates 5, 3, 7 give 3; current 7 wraps.
        int curIndex = m_focusedChild.getTabIndex();
        Vector children = m_children[0];
        GUIWidget bestChild = null;
        int bestTabIndex = -1;

        for(int i = 0; i < children.size(); i++) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if(!child.canFocus())
                continue;

            int n = child.getTabIndex();
            if(n == -1 || n <= curIndex)
                continue;
            if(n < bestTabIndex || bestTabIndex == -1) {
                bestTabIndex = n;
                bestChild = child;

                // next index - no point searching
                if(n == curIndex + 1)
                    break;
            }
        }

        if(bestChild != null)
            bestChild.focus();
        else
            tabFirst();
    }

    /**
     * Tab previous
     *
     */
    void tabPrevious() {
        if(m_transitingFocus)
            return;

        // no current focus
        if(m_focusedChild == null) {
            tabLast();
            return;
        }

        // Mirror of tabNext: the largest index below the current one, wrapping to tabLast.
        int curIndex = m_focusedChild.getTabIndex();
        Vector children = m_children[0];
        GUIWidget bestChild = null;
        int bestTabIndex = -1;

        for(int i = 0; i < children.size(); i++) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if(!child.canFocus())
                continue;

            int n = child.getTabIndex();
            if(n == -1 || n >= curIndex)
                continue;
            if(n > bestTabIndex || bestTabIndex == -1) {
                bestTabIndex = n;
                bestChild = child;

                // previous index - no point searching
                if(n == curIndex - 1)
                    break;
            }
        }

        if(bestChild != null)
            bestChild.focus();
        else
            tabLast();
    }
    /**
     * Tab up
     *
     */
    public void tabUp() {
        if(m_transitingFocus)
            return;

        if(m_focusedChild == null) {
            tabFirst();
            return;
        }

        // Pooled objects are freed at the end of the method on every path that reaches the search.
        final GUIPoint curSPos = GUIPoint.getPool().lock();
        final GUISize curSSize = GUISize.getPool().lock();
        final GUIPoint aPos = GUIPoint.getPool().lock();
        final GUISize aSize = GUISize.getPool().lock();

        m_focusedChild.getPosition(curSPos);
        m_focusedChild.getSize(curSSize);

        GUIPoint bestTop = new GUIPoint();
        GUISize bestTopSize = new GUISize();
        GUIPoint bestBot = new GUIPoint();
        GUISize bestBotSize = new GUISize();

        Vector children = m_children[0];
        GUIWidget bestTopChild = null;
        GUIWidget bestBotChild = null;
        int bestTopHorizontalDifference = -1;
        int bestBotHorizontalDifference = -1;

        for(int i = 0; i < children.size(); i++) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if(!child.canFocus())
                continue;

            if(child.getTabIndex() == -1)
                continue;

            child.getPosition(aPos);
            child.getSize(aSize);

            // Horizontal distance between the two top-left corners, used to rank candidates after
            // the first.
            int horizontalDifference = Math.abs(curSPos.x - aPos.x);

            // The first candidate on each side must pass vIntersectionTest. Later ones replace it
            // when their y is not less than the best's and their horizontal distance is not
            // larger.
            if(aPos.y < curSPos.y) {
                boolean accept;
                if(bestTopChild == null)
                    accept = GUIEngine.vIntersectionTest(curSPos, curSSize, aPos, aSize);
                else
                    accept = bestTop.y <= aPos.y && horizontalDifference <= bestTopHorizontalDifference;
                if(accept) {
                    bestTopHorizontalDifference = horizontalDifference;
                    bestTop.set(aPos);
                    bestTopChild = child;
                }
            }
            else if(aPos.y > curSPos.y) {
                boolean accept;
                if(bestBotChild == null)
                    accept = GUIEngine.vIntersectionTest(curSPos, curSSize, aPos, aSize);
                else
                    accept = bestBot.y <= aPos.y && horizontalDifference <= bestBotHorizontalDifference;
                if(accept) {
                    bestBotHorizontalDifference = horizontalDifference;
                    bestBot.set(aPos);
                    bestBotChild = child;
                }
            }
        }

        if(bestTopChild != null)
            bestTopChild.focus();
        else if(bestBotChild != null)
            bestBotChild.focus();
        else
            tabFirst();

        GUIPoint.getPool().free(curSPos);
        GUISize.getPool().free(curSSize);
        GUIPoint.getPool().free(aPos);
        GUISize.getPool().free(aSize);
    }
    /**
     * Tab down
     *
     */
    void tabDown() {
        if(m_transitingFocus)
            return;

        if(m_focusedChild == null) {
            tabLast();
            return;
        }

        final GUIPoint curSPos = GUIPoint.getPool().lock();
        final GUISize curSSize = GUISize.getPool().lock();
        final GUIPoint aPos = GUIPoint.getPool().lock();
        final GUISize aSize = GUISize.getPool().lock();

        m_focusedChild.getPosition(curSPos);
        m_focusedChild.getSize(curSSize);

        GUIPoint bestTop = new GUIPoint();
        GUISize bestTopSize = new GUISize();
        GUIPoint bestBot = new GUIPoint();
        GUISize bestBotSize = new GUISize();

        Vector children = m_children[0];
        GUIWidget bestTopChild = null;
        GUIWidget bestBotChild = null;
        int bestTopHorizontalDifference = -1;
        int bestBotHorizontalDifference = -1;

        for(int i = 0; i < children.size(); i++) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if(!child.canFocus())
                continue;

            if(child.getTabIndex() == -1)
                continue;

            child.getPosition(aPos);
            child.getSize(aSize);

            int horizontalDifference = Math.abs(curSPos.x - aPos.x);

            // Here a later candidate replaces the best when its y is not greater, so lower-placed
            // ones lose to higher ones on the preferred side.
            if(aPos.y > curSPos.y) {
                boolean accept;
                if(bestTopChild == null)
                    accept = GUIEngine.vIntersectionTest(curSPos, curSSize, aPos, aSize);
                else
                    accept = bestTop.y >= aPos.y && horizontalDifference <= bestTopHorizontalDifference;
                if(accept) {
                    bestTopHorizontalDifference = horizontalDifference;
                    bestTop.set(aPos);
                    bestTopChild = child;
                }
            }
            else if(aPos.y < curSPos.y) {
                boolean accept;
                if(bestBotChild == null)
                    accept = GUIEngine.vIntersectionTest(curSPos, curSSize, aPos, aSize);
                else
                    accept = bestBot.y >= aPos.y && horizontalDifference <= bestBotHorizontalDifference;
                if(accept) {
                    bestBotHorizontalDifference = horizontalDifference;
                    bestBot.set(aPos);
                    bestBotChild = child;
                }
            }
        }

        if(bestTopChild != null)
            bestTopChild.focus();
        else if(bestBotChild != null)
            bestBotChild.focus();
        else
            tabLast();

        GUIPoint.getPool().free(curSPos);
        GUISize.getPool().free(curSSize);
        GUIPoint.getPool().free(aPos);
        GUISize.getPool().free(aSize);
    }

    /**
     * Tab left
     *
     */
    void tabLeft() {
        if(m_transitingFocus)
            return;

        if(m_focusedChild == null) {
            tabFirst();
            return;
        }

        final GUIPoint curSPos = GUIPoint.getPool().lock();
        final GUISize curSSize = GUISize.getPool().lock();
        final GUIPoint aPos = GUIPoint.getPool().lock();
        final GUISize aSize = GUISize.getPool().lock();

        m_focusedChild.getPosition(curSPos);
        m_focusedChild.getSize(curSSize);

        GUIPoint bestTop = new GUIPoint();
        GUISize bestTopSize = new GUISize();
        GUIPoint bestBot = new GUIPoint();
        GUISize bestBotSize = new GUISize();

        Vector children = m_children[0];
        GUIWidget bestTopChild = null;
        GUIWidget bestBotChild = null;
        int bestTopVerticalDifference = -1;
        int bestBotVerticalDifference = -1;

        for(int i = 0; i < children.size(); i++) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if(!child.canFocus())
                continue;

            if(child.getTabIndex() == -1)
                continue;

            child.getPosition(aPos);
            child.getSize(aSize);

            // Vertical distance between the top-left corners ranks later candidates.
            int verticalDifference = Math.abs(curSPos.y - aPos.y);

            if(aPos.x < curSPos.x) {
                boolean accept;
                if(bestTopChild == null)
                    accept = GUIEngine.hIntersectionTest(curSPos, curSSize, aPos, aSize);
                else
                    accept = bestTop.x <= aPos.x && verticalDifference <= bestTopVerticalDifference;
                if(accept) {
                    bestTopVerticalDifference = verticalDifference;
                    bestTop.set(aPos);
                    bestTopChild = child;
                }
            }
            else if(aPos.x > curSPos.x) {
                boolean accept;
                if(bestBotChild == null)
                    accept = GUIEngine.hIntersectionTest(curSPos, curSSize, aPos, aSize);
                else
                    accept = bestBot.x <= aPos.x && verticalDifference <= bestBotVerticalDifference;
                if(accept) {
                    bestBotVerticalDifference = verticalDifference;
                    bestBot.set(aPos);
                    bestBotChild = child;
                }
            }
        }

        if(bestTopChild != null)
            bestTopChild.focus();
        else if(bestBotChild != null)
            bestBotChild.focus();
        else
            tabFirst();

        GUIPoint.getPool().free(curSPos);
        GUISize.getPool().free(curSSize);
        GUIPoint.getPool().free(aPos);
        GUISize.getPool().free(aSize);
    }

    /**
     * Tab right
     *
     */
    void tabRight() {
        if(m_transitingFocus)
            return;

        if(m_focusedChild == null) {
            tabLast();
            return;
        }

        final GUIPoint curSPos = GUIPoint.getPool().lock();
        final GUISize curSSize = GUISize.getPool().lock();
        final GUIPoint aPos = GUIPoint.getPool().lock();
        final GUISize aSize = GUISize.getPool().lock();

        m_focusedChild.getPosition(curSPos);
        m_focusedChild.getSize(curSSize);

        GUIPoint bestTop = new GUIPoint();
        GUISize bestTopSize = new GUISize();
        GUIPoint bestBot = new GUIPoint();
        GUISize bestBotSize = new GUISize();

        Vector children = m_children[0];
        GUIWidget bestTopChild = null;
        GUIWidget bestBotChild = null;
        int bestTopVerticalDifference = -1;
        int bestBotVerticalDifference = -1;

        for(int i = 0; i < children.size(); i++) {
            GUIWidget child = (GUIWidget)children.elementAt(i);

            if(!child.canFocus())
                continue;

            if(child.getTabIndex() == -1)
                continue;

            child.getPosition(aPos);
            child.getSize(aSize);

            int verticalDifference = Math.abs(curSPos.y - aPos.y);

            if(aPos.x > curSPos.x) {
                boolean accept;
                if(bestTopChild == null)
                    accept = GUIEngine.hIntersectionTest(curSPos, curSSize, aPos, aSize);
                else
                    accept = bestTop.x >= aPos.x && verticalDifference <= bestTopVerticalDifference;
                if(accept) {
                    bestTopVerticalDifference = verticalDifference;
                    bestTop.set(aPos);
                    bestTopChild = child;
                }
            }
            else if(aPos.x < curSPos.x) {
                boolean accept;
                if(bestBotChild == null)
                    accept = GUIEngine.hIntersectionTest(curSPos, curSSize, aPos, aSize);
                else
                    accept = bestBot.x >= aPos.x && verticalDifference <= bestBotVerticalDifference;
                if(accept) {
                    bestBotVerticalDifference = verticalDifference;
                    bestBot.set(aPos);
                    bestBotChild = child;
                }
            }
        }

        if(bestTopChild != null)
            bestTopChild.focus();
        else if(bestBotChild != null)
            bestBotChild.focus();
        else
            tabLast();

        GUIPoint.getPool().free(curSPos);
        GUISize.getPool().free(curSSize);
        GUIPoint.getPool().free(aPos);
        GUISize.getPool().free(aSize);
    }

    /**
     * Draw children
     *
     * @param context
     * @param layer
     * @param windowRect Window rect in screen coordinates
     */
    private int drawIndex;

    /**
     * Draws in list order, so later children paint over earlier ones.
     */
    void drawChildren(final RenderContext context, final int layer, final GUIRect windowRect) {
        for(drawIndex = 0; drawIndex < m_children[layer].size(); drawIndex++)
            ((GUIWidget)m_children[layer].elementAt(drawIndex)).draw(context, windowRect);
    }

    /**
     * Fit
     *
     */
    public void fit() {
        fit(false);
    }

    /**
     * Fit
     *
     */
    public void fit(final boolean fitChildren) {
        // Children are fitted first so that content fitting of this widget sees their updated
        // bounds.
        if(fitChildren) {
            for(int i = 0; i < 3; i++) {
                final Vector cds = getChildren(i);

                for(int index = 0; index < cds.size(); index++)
                    ((GUIWidget)cds.elementAt(index)).fit(fitChildren);
            }
        }

        // Only one fit kind runs: background wins over text, and text over content. Example: fit
        // type 6 runs fitText.
        if((m_fitType & 1) != 0)
            fitBackground();
        else if((m_fitType & 6) != 0)
            fitText();
        else if((m_fitType & 0x18) != 0)
            fitContent();
    }

    /**
     * Fit background
     *
     */
    private void fitBackground() {
        // Acts only when the fit type is exactly 1.
        if(m_fitType != 1)
            return;

        final GUISize maxSize = GUISize.getPool().lock();
        final GUIAnimation BG = getStateAnimation(8);
        if(BG != null) {
            BG.getMaxSize(maxSize);
            // The client area takes the background animation's largest frame size, the bounds
            // follow it with the borders kept, and that size becomes the minimum size.
            if(!m_clientArea.size.equals(maxSize)) {
                setClientArea(new GUIRect(
                        m_clientArea.point.x, m_clientArea.point.y,
                        maxSize.width, maxSize.height), true);

                setMinSize(maxSize);
            }
        }
        GUISize.getPool().free(maxSize);
    }

    /**
     * Fit text
     *
     */
    final private GUIRect m_widgetTextRect = new GUIRect(); // area for widget text drawing
    final private GUISize m_TextSize = new GUISize(); // Window text size

    /**
     * Resizes the client area to the measured text on the axes selected by bits 2 and 4, and
     * records the text size to skip repeats.
     */
    void fitText() {
        GUIText text = getText();
        if(text == null)
            return;

        if(!m_windowTextUpdated)
            return;

        final GUISize clientSize = GUISize.getPool().lock();
        final GUISize textSize = GUISize.getPool().lock();
        try {
            // window client size
            clientSize.set(
                          (m_fitType & 2) != 0 ? GUIEngine.getGUIEngine().getScreenWidth() : m_clientArea.size.width,
                          m_clientArea.size.height
            );

            if((m_fitType & 2) != 0) {
                text.getTextSize(clientSize.width, clientSize);
                // When only width is fitted, the height stays at the current client height.
                if((m_fitType & 4) == 0)
                    clientSize.height = m_clientArea.size.height;
            } else if((m_fitType & 4) != 0) {
                // Example: fit type 4 with client width 120 keeps the width and sets the height to
                // the text height at width 120.
                clientSize.height = text.getTextHeight(clientSize.width);
            }

            text.getTextSize(clientSize.width, textSize);
            // Nothing changes when the text size equals the one from the last fit.
            if(m_TextSize.equals(textSize))
                return;

            if(!m_clientArea.size.equals(clientSize)) {
                setClientArea(new GUIRect(
                        m_clientArea.point.x, m_clientArea.point.y, clientSize.width, clientSize.height), true);

                // The minimum size follows the new bounds on the fitted axes.
                if((m_fitType & 2) != 0)
                    m_minSize.width = m_bounds.size.width;
                if((m_fitType & 4) != 0)
                    m_minSize.height = m_bounds.size.height;
            }

            text.getTextSize(clientSize.width, m_TextSize);
        }
        finally {
            // Runs on every path after the text check, including the early return, so the next fit
            // measures only after another text or size change.
            m_windowTextUpdated = false;
             GUISize.getPool().free(textSize);
             GUISize.getPool().free(clientSize);
        }
    }

    /**
     * Fit content
     *
     */
    private void fitContent() {
        final GUIRect rContent = GUIRect.getPool().lock();

        int newStartX = m_clientArea.point.x;
        int newStartY = m_clientArea.point.y;
        int newWidth = m_clientArea.size.width;
        int newHeight = m_clientArea.size.height;

        for(int i = 0, total = getChildren(0).size(); i < total; ++i) {
            // Raw child bounds are used, without binding or alignment.
            rContent.set(((GUIWidget)getChildren(0).elementAt(i)).m_bounds);

            // Example: children at x 10 width 30 and x 0 width 20 give start 10 width 30, then
            // start 0 width 40.
            if((m_fitType & 8) != 0)
                if(i == 0) {
                    newStartX = rContent.point.x;
                    newWidth = rContent.size.width;
                } else {
                    if(rContent.point.x < newStartX) {
                        newWidth += newStartX - rContent.point.x;
                        newStartX = rContent.point.x;
                    }
                    if(rContent.getRight() > newStartX + newWidth)
                        newWidth += rContent.getRight() - newStartX - newWidth;
                }

            if((m_fitType & 0x10) != 0)
                if(i == 0) {
                    newStartY = rContent.point.y;
                    newHeight = rContent.size.height;
                } else {
                    if(rContent.point.y < newStartY) {
                        newHeight += newStartY - rContent.point.y;
                        newStartY = rContent.point.y;
                    }
                    if(rContent.getBottom() > newStartY + newHeight)
                        newHeight += rContent.getBottom() - newStartY - newHeight;
                }
        }

        // Axes that are not fitted keep the client area's own start and size.
        rContent.set(newStartX, newStartY, newWidth, newHeight);

        if(!m_clientArea.equals(rContent)) {
            // Bounds follow the new client area with the borders kept, and the minimum size
            // follows on the fitted axes.
            setClientArea(rContent, true);

            if((m_fitType & 8) != 0)
                m_minSize.width = m_bounds.size.width;

            if((m_fitType & 0x10) != 0)
                m_minSize.height = m_bounds.size.height;
        }

        GUIRect.getPool().free(rContent);
    }

    /**
     * Process children
     *
     * @param layer
     */
    void processChildren(final int layer) {
        // checks
        if(!this.getState(1) && !this.getNextState(1))
            return;

        Vector c = m_children[layer];
        for(int c_i = 0; c_i < c.size(); c_i++)
            ((GUIWidget)c.elementAt(c_i)).process();
    }

    /**
     * Window to parent coords
     *
     * @param size
     * @param result
     */
    private final GUIRect windowToParent_tmp_GUIRect = new GUIRect();
    public void windowToParent(final GUISize size, final GUIRect result) {
        synchronized (windowToParent_tmp_GUIRect) {
            windowToParent_tmp_GUIRect.set(0, 0, size.width, size.height);
            windowToParent(windowToParent_tmp_GUIRect, result);
        }
    }

    /**
     * Window to parent coords
     *
     * @param win_rect
     * @param result
     */
    public void windowToParent(final GUIRect win_rect, final GUIRect result) {
        // Includes the parent's scroll offset by default.
        this.windowToParent(win_rect, true, result);
    }

    /**
     * Window to parent coords
     *
     * @param size
     * @param fitScrollArea
     * @param result
     */
    public void windowToParent(final GUISize size, final boolean fitScrollArea, final GUIRect result) {
        synchronized (windowToParent_tmp_GUIRect) {
            windowToParent_tmp_GUIRect.set(0, 0, size.width, size.height);
            windowToParent(windowToParent_tmp_GUIRect, fitScrollArea, result);
        }
    }

    /**
     * Window to parent coords
     *
     * @param win_rect
     * @param fitScrollArea
     * @param result
     */
    public void windowToParent(final GUIRect win_rect, final boolean fitScrollArea, final GUIRect result) {
        // Only the point is converted; the size is copied unchanged.
        result.set(win_rect);
        this.windowToParent(win_rect.point, fitScrollArea, result.point);
    }
    /**
     * Window to parent coords
     *
     * @param win_point
     * @param fitScrollArea
     * @param result
     */
    private final GUISize windowToParent_tmp_bindingRectSize = new GUISize();
    private final GUIRect windowToParent_tmp_screenRect = new GUIRect();
    /**
     * Converts a point in this widget's window to the parent's window. The binding rect is the
     * screen for a root, the parent's client area for layer 0, and the parent's full bounds for
     * the other layers.
     */
    public void windowToParent(final GUIPoint win_point, final boolean fitScrollArea, final GUIPoint result) {
        synchronized (windowToParent_tmp_bindingRectSize) {
            windowToParent_tmp_bindingRectSize.set(0, 0);
            if(this.m_parent == null) {
                GUIEngine.getGUIEngine().getScreenRect(windowToParent_tmp_screenRect);
                windowToParent_tmp_bindingRectSize.set(windowToParent_tmp_screenRect.size);
            }
            else
            if(this.m_layer == 0)
                windowToParent_tmp_bindingRectSize.set(this.m_parent.getClientArea().size);
            else
                windowToParent_tmp_bindingRectSize.set(this.m_parent.m_bounds.size);

            // Example: parent client width 200, binding 1, alignment 1, bounds x -10 and width 50
            // give x = -10 + 200 - 50 = 140 before the client offset.
            result.set(win_point.x + m_bounds.point.x, win_point.y + m_bounds.point.y);

            this.bindingToTopLeft(result, windowToParent_tmp_bindingRectSize, m_binding, result);
            this.alignToTopLeft(result, m_bounds.size, m_alignment, result);

            // Only layer-0 children are offset by the parent's client origin and scroll, so the
            // other layers do not scroll with the content.
            if(this.m_layer == 0) {
                if(m_parent != null)
                    m_parent.clientToWindow(result, fitScrollArea, result);
            }
        }
    }

    /**
     * Window to screen coords
     *
     * @param win_rect
     * @param result
     */
    public void windowToScreen(final GUIRect win_rect, final GUIRect result) {
        result.set(win_rect);
        this.windowToScreen(win_rect.point, result.point);
    }

    /**
     * Window to screen coords
     *
     * @param win_point
     * @param result
     */
    public void windowToScreen(GUIPoint win_point, GUIPoint result) {
        // Applies windowToParent at every level up to the root, each time with the scroll offset.
        result.set(win_point);

        GUIWidget widget = this;
        while(widget != null) {
            widget.windowToParent(result, true, result);
            widget = widget.m_parent;
        }
    }

    private void windowToClient(final GUIRect p1, final boolean fitScrollArea, final GUIRect p2) {
        p2.set(p1);
        this.windowToClient(new GUIPoint(p1.point), fitScrollArea, p2.point);
    }

    private void windowToClient(GUIPoint p1, final GUIPoint p2) {
        this.windowToClient(p1, true, p2);
    }

    /**
     * With fitScrollArea the scroll offset is added, so the result is in scrolled content
     * coordinates.
     */
    private void windowToClient(final GUIPoint p1, final boolean fitScrollArea, final GUIPoint p2) {
        if(!fitScrollArea)
            p2.set(p1.x - m_clientArea.point.x, p1.y - m_clientArea.point.y);
        else
            p2.set(p1.x - m_clientArea.point.x + m_scrollPosition.x, p1.y - m_clientArea.point.y + m_scrollPosition.y);
    }

    public void clientToWindow(final GUIRect p1, final GUIRect p2) {
        this.clientToWindow(p1, true, p2);
    }

    private void clientToWindow(final GUIRect p1, final boolean fitScrollArea, final GUIRect p2) {
        p2.set(p1);
        this.clientToWindow(p1.point, fitScrollArea, p2.point);
    }

    /**
     * Without fitScrollArea the point is passed through unchanged.
     */
    private void clientToWindow(final GUIPoint p1, final boolean fitScrollArea, final GUIPoint p2) {
        if(!fitScrollArea)
            p2.set(p1.x, p1.y);
        else
            p2.set(p1.x + m_clientArea.point.x - m_scrollPosition.x, p1.y + m_clientArea.point.y - m_scrollPosition.y);
    }

    /**
     * Reset text area
     *
     */
    void resetTextArea() {
        // Size -1 by -1 marks that no text rect was set; drawText tests it with isEmpty.
        m_widgetTextRect.point.x = 0;
        m_widgetTextRect.point.y = 0;
        m_widgetTextRect.size.width = -1;
        m_widgetTextRect.size.height = -1;
    }

    /**
     * Get text area
     * @return Area
     */
    private GUIRect getTextArea() {
        return m_widgetTextRect;
    }

    /**
     * Set text area
     * @param r Area
     */
    void setTextArea(final GUIRect r) {
        // The rect is copied, and drawText offsets it by the client origin.
        m_widgetTextRect.set(r);
    }

    /**
     * Get self children
     *
     * @param layer
     * @return children
     */
    public Vector getChildren(final int layer) {
        // Returns the live list, so changes by the caller affect this widget directly.
        return m_children[layer];
    }

    /**
     * Add child
     *
     * @param child
     */
    public GUIWidget addChild(GUIWidget child) {
        // A null argument creates and adds a blank widget, which is returned.
        if(child == null)
            child = new GUIWidget();

        // A child with a parent is first removed from it, so a widget is never listed under two
        // parents. A layout lets go of the child's layout item; a layout item that is still its
        // parent then lets go of the child.
        GUIWidget p = child.getParent();
        if (p != null)
            p.removeChild(child);
        if (child.m_parent != null)
            child.m_parent.removeChild(child);

        // The layer list is chosen from the child's own layer field.
        child.m_parent = this;
        m_children[child.getLayer()].addElement(child);

        return child;
    }

    /**
     * Remove child
     * @param child
     */
    void removeChild(GUIWidget child) {
        // Stops at the first layer that held the child.
        boolean removed = false;
        for(int j = 0; j < 3; j++)
            if(m_children[j].removeElement(child)) {
                removed = true;
                break;
            }

        if(removed) {
            child.m_parent = null;

            // When the focused child leaves, the focus link is cleared and tabNext picks another
            // child; with no current focus it starts from tabFirst.
            if(this.m_focusedChild == child) {
                this.m_focusedChild = null;
                this.tabNext();
            }
        }
    }

    /**
     * Get parent, skipping layout items
     * @return Parent
     */
    public GUIWidget getParent() {
        // Layout items are skipped repeatedly, so the result is the nearest ancestor that is not a
        // GUILayout.GUILayoutItem.
        GUIWidget p = this.m_parent;
        if(p == null)
            return null;
        else if(p instanceof GUILayout.GUILayoutItem)
            return p.getParent();

        return p;
    }

    /**
     * Set state
     *
     * @param stateFlag
     * @param stateValue
     */
    public void setState(int stateFlag, boolean stateValue) {
        // no state change
        if((m_nextState & stateFlag) == (stateValue ? stateFlag : 0))
            return;

        // focus is one and only per container
        if((stateFlag & 4) != 0 && stateValue) {
            if(!this.canFocus())
                return;

            if(this.m_parent != null) {
                GUIWidget parentsFocusedChild = m_parent.getFocusedChild();

                if(parentsFocusedChild != null && parentsFocusedChild != this) {
                    // unfocus potentially focused widget
                    parentsFocusedChild.setFocused(false);
                    // no child widget focused atm
                    this.m_parent.setFocusedChild(null);
                    // widget now on transit, do not tab
                    this.m_parent.setTransitingFocus(true);
                }
            }
        }

        if(stateValue)
            m_nextState = m_nextState | stateFlag;
        else
            m_nextState = m_nextState & (~stateFlag);

        // Start state transition
        if(this.setupCurrentAnimations(true) == 0)
            this.stateTransitionFinished();
    }

    /**
     * Applies the flags and finishes the transition at once, with no transition animations and no
     * focus rules.
     */
    void setStateImmediate(final int stateFlag, final boolean stateValue) {
        if(stateValue)
            m_nextState = m_nextState | stateFlag;
        else
            m_nextState = m_nextState & (~stateFlag);

        stateTransitionFinished();
    }

    /**
     * Called from draw each frame; the pending state becomes current once every transition
     * animation reports finished.
     */
    void checkForTransitionFinish() {
        if(m_currentState != m_nextState) {
            if(m_transitionAnimations == null) {
                this.stateTransitionFinished();
                return;
            }

            Enumeration transition = m_transitionAnimations.elements();
            boolean finished = true;
            while(transition.hasMoreElements()) {
                final GUIAnimation animation = (GUIAnimation)transition.nextElement();
                if(!animation.getFinished()) {
                    finished = false;
                    break;
                }
            }
            if(finished)
                this.stateTransitionFinished();
        }
    }

    /**
     * Makes the requested state current, fires enter and exit actions, and updates the parent's
     * focus link.
     */
    void stateTransitionFinished() {
        if(m_transitionAnimations != null) {
            // Reset transition animations
            Enumeration transition = m_transitionAnimations.elements();
            while(transition.hasMoreElements()) {
                final GUIAnimation animation = (GUIAnimation)transition.nextElement();
                animation.setCurrentFrame(0);
                animation.setFinished(false);
            }
        }

        m_previousState = m_currentState;
        m_currentState = m_nextState;

        // Static animations are chosen for the new current state.
        this.setupCurrentAnimations(false);

        // Each changed bit s fires action 20 + s when set and 52 + s when cleared. Example: 3 to 7
        // changes bit 2 and fires action 22.
        int changedState = m_previousState ^ m_currentState;

        // state enter actions start at 20, exit actions at 52
        for(int s = 0; s < 32; s++) {
            int tmpstate = 1 << s;
            if((changedState & tmpstate) != 0) {
                if((tmpstate & m_currentState) != 0)
                    this.activateAction(20 + s);
                else
                    this.activateAction(52 + s);
            }
        }

        // Gaining focus unfocuses a sibling, focuses the parent if it is not focused (which climbs
        // further up the tree), and records this widget as the parent's focused child.
        if(this.stateChangedTo(4, true)) {
            if(this.m_parent != null) {
                GUIWidget parentsFocusedChild = this.m_parent.getFocusedChild();
                if(parentsFocusedChild != null && parentsFocusedChild != this)
                    parentsFocusedChild.setFocused(false);

                if(!this.m_parent.getFocused())
                    this.m_parent.focus();

                this.m_parent.setFocusedChild(this);
            }
        }

        if(this.stateChangedTo(4, false)) {
            if(this.m_parent != null) {
                GUIWidget parentsFocusedChild = this.m_parent.getFocusedChild();
                if(parentsFocusedChild != null && parentsFocusedChild == this)
                    this.m_parent.setFocusedChild(null);
            }
        }

        // Flag 8 is cleared as soon as it is set, so it acts as a pulse: action 23 fires, then
        // action 55 once the clearing transition completes.
        if(this.stateChangedTo(8, true))
            this.setState(8, false);
    }

    boolean getState(final int stateFlag) {
        // True only when all bits of the mask are set.
        return (m_currentState & stateFlag) == stateFlag;
    }

    boolean getPreviousState(final int stateFlag) {
        return (m_previousState & stateFlag) == stateFlag;
    }

    boolean getNextState(final int stateFlag) {
        return (m_nextState & stateFlag) == stateFlag;
    }

    boolean stateChanged(final int stateFlag) {
        if(getState(stateFlag) != getPreviousState(stateFlag))
            return true;
        return false;
    }

    /**
     * True when the flag changed in the last finished transition and now has the given value.
     */
    boolean stateChangedTo(final int stateFlag, final boolean stateValue) {
        if(!stateChanged(stateFlag))
            return false;

        return (getState(stateFlag) == stateValue);
    }

    /**
     * Bring self to top of siblings (use with caution)
     *
     */
    void bringToTop() {
        // no parent - top already
        if(m_parent == null)
            return;

        m_parent.bringChildToTop(this);
    }

    /**
     * Is self on top of siblings
     *
     */
    boolean isOnTop() {
        // no parent - top already
        if(m_parent == null)
            return true;

        return m_parent.isChildOnTop(this);
    }

    void setFocused(boolean stateValue) {
        // Only layer-0 widgets take focus; the call is ignored for other layers.
        if(this.m_layer != 0)
            return;

        this.setState(4, stateValue);
    }

    /**
     * Destroy enqueued widget
     *
     */
    public void close() {
        // Handled by the engine; this widget itself is not changed here.
        GUIEngine.getGUIEngine().closeWidget(this);
    }

    /**
     * Set widget layer
     *
     * @param layer
     */
    void setLayer(final int layer) {
        // The parent's lists are updated before the field, so the child is never in a list that
        // disagrees with its layer after the call.
        if (this.m_parent != null)
            this.m_parent.setChildLayer(this, layer);

        this.m_layer = layer;
    }

    /**
     * Find child by ID
     *
     * @param id
     * @param toDepth
     * @return
     */
    public GUIWidget findChildByID(int id, boolean toDepth) {
        return this.findChild(id, null, toDepth);
    }

    /**
     * Find child by Var Name
     *
     * @param varName
     * @param toDepth
     * @return
     */
    public GUIWidget findChildByVarName(String varName, boolean toDepth) {
        // Guard needed because findChild treats a null name as a search by id.
        if(varName == null)
            return null;

        return this.findChild(-1, varName, toDepth);
    }

    /**
     * Find child by ID or VarName
     *
     * @param id
     * @param varName
     * @param toDepth
     * @return
     */
    private GUIWidget findChild(int id, String varName, boolean toDepth) {
        // Depth-first over layers 0 to 2: each child is tested before its own subtree is searched,
        // so a shallower earlier match wins.
        final boolean use_id = (varName == null);

        for(int j = 0; j < 3; j++)
            for(int i = 0; i < m_children[j].size(); i++) {
                GUIWidget child = (GUIWidget)m_children[j].elementAt(i);
                if((use_id && child.getID() == id) || (!use_id && varName.equals(child.getVarName())))
                    return child;

                if(toDepth) {
                    GUIWidget subChild = child.findChild(id, varName, toDepth);
                    if(subChild != null)
                        return subChild;
                }
            }

        return null;
    }

    /**
     * This method should be called after widget or it's children changed
     * Layouts self children and then layouts each child's children
     *
     */
    public void relayoutChildren() {
        relayoutChildren(true, true);
    }

    /**
     * This method should be called after widget or it's children changed
     * Layouts self children and then layouts each child's children
     *
     */
    public void relayoutChildren(final boolean self, final boolean children) {
        // Fitting runs once for the whole subtree at the top call; recursive calls pass false so
        // it is not repeated.
        if(children)
            this.fit(true);

        this.layoutChildren();

        for(int j = 0; j < 3; j++) {
            final Vector cds = getChildren(j);
            for(int i = 0; i < cds.size(); i++)
                ((GUIWidget)cds.elementAt(i)).relayoutChildren(self, false);
        }
    }

    /**
     * Set bounds
     *
     * @param rect
     */
    public synchronized void setBounds(final GUIRect rect) {
        // Equal bounds return without any action or flag change.
        if(m_bounds.equals(rect))
            return;

        // A position change sets flag 64, which process clears at the end of its pass.
        if(!m_bounds.point.equals(rect.point))
            setState(64, true);

        // borders rect
        GUIPoint bSize = new GUIPoint(
                m_bounds.size.width - m_clientArea.point.x - m_clientArea.size.width,
                m_bounds.size.height - m_clientArea.point.y - m_clientArea.size.height);

        m_bounds.set(rect);

        GUISize rectSize = new GUISize(
                m_bounds.size.width - m_clientArea.point.x - bSize.x,
                m_bounds.size.height - m_clientArea.point.y - bSize.y
        );

        GUIRect newClientArea = new GUIRect(m_clientArea.point, rectSize);
        // Clamped to the new bounds by the non-resizing branch of setClientArea.
        setClientArea(newClientArea);

        // Action 19 also rebuilds the scroll area (see activateAction).
        activateAction(19);
        this.refreshBounds();

        this.m_windowTextUpdated = true;
    }

    /**
     * Set fullscreen size
     *
     */
    public void setBoundsFullscreen() {
        final GUIRect screenRect = GUIRect.getPool().lock();
        GUIEngine.getGUIEngine().getScreenRect(screenRect);
        setBounds(screenRect);
        GUIRect.getPool().free(screenRect);
    }

    /**
     * Set position
     *
     * @param position
     */
    public void setPosition(final GUIPoint position) {
        // Keeps the current size.
        setBounds(new GUIRect(position, m_bounds.size));
    }

    /**
     * Move by offset
     *
     * @param offset
     */
    void move(final GUIPoint offset) {
        // Pooled point, freed after setPosition.
        final GUIPoint position = GUIPoint.getPool().lock();
        getPosition(position);
        position.x += offset.x;
        position.y += offset.y;
        setPosition(position);
        GUIPoint.getPool().free(position);
    }

    /**
     * Set client area
     *
     * @param clientArea Area
     * @param resizeBounds Whether bounds follow the client area
     */
    public synchronized void setClientArea(final GUIRect clientArea, final boolean resizeBounds) {
        // Without resizing, the client area is clamped to the bounds. Example: bounds width 100,
        // client x 10 width 120 becomes width 90.
        if(!resizeBounds) {
            m_clientArea.set(clientArea);
            if(m_clientArea.point.x + m_clientArea.size.width >= m_bounds.size.width)
                m_clientArea.size.width = m_bounds.size.width - m_clientArea.point.x;
            if(m_clientArea.point.y + m_clientArea.size.height >= m_bounds.size.height)
                m_clientArea.size.height = m_bounds.size.height - m_clientArea.point.y;
        }
        else {
            // With resizing, the right and bottom border widths are kept and the bounds' right and
            // bottom edges move to follow the new client area.
            GUIPoint borders = new GUIPoint(
                    m_bounds.getRight() - m_clientArea.getRight(),
                    m_bounds.getBottom() - m_clientArea.getBottom());
            m_clientArea.set(clientArea);
            GUIRect oldBounds = new GUIRect(m_bounds);
            m_bounds.setRight(m_clientArea.getRight() + borders.x);
            m_bounds.setBottom(m_clientArea.getBottom() + borders.y);
            // Action 19 fires only when the bounds actually changed.
            if(!oldBounds.equals(m_bounds)) {
                activateAction(19);
                this.refreshBounds();
            }
        }
        m_windowTextUpdated = true;
    }

    private final void refreshBounds() {
    }

    /**
     * State value and mask 0 make an entry that matches any state with zero bits, so it is used as
     * the static choice when nothing matches better.
     */
    public GUIAnimation setAnimation(int slot, ImageManager manager, int animationId) {
        return setAnimation(slot, manager, animationId, true, 0, 0);
    }

    public GUIAnimation setAnimation(int slot, ImageManager manager, int animationId, boolean looped) {
        return setAnimation(slot, manager, animationId, looped, 0, 0);
    }

    public GUIAnimation setAnimation(int slot, ImageManager manager, int animationId, boolean looped, int stateValue, int stateMask) {
        GUIAnimation animation = new GUIAnimation(manager, animationId, looped);
        setAnimation(slot, animation, stateValue, stateMask);
        return animation;
    }

    public GUIAnimation setAnimation(int slot, Image image) {
        return setAnimation(slot, image, 0, 0);
    }

    public GUIAnimation setAnimation(int slot, Image image, int stateValue, int stateMask) {
        GUIAnimation animation = new GUIAnimation(image);
        setAnimation(slot, animation, stateValue, stateMask);
        return animation;
    }

    GUIAnimation setAnimation(int slot, int resource, int variant) {
        return setAnimation(slot, resource, variant, 0, 0);
    }

    GUIAnimation setAnimation(int slot, int resource, int variant, int stateValue, int stateMask) {
        GUIAnimation animation = new GUIAnimation(resource, variant);
        setAnimation(slot, animation, stateValue, stateMask);
        return animation;
    }

    /**
     * Set animation for a slot and state, replacing the one with the same state
     *
     * @param slot
     * @param animation Animation or null to remove
     * @param stateValue
     * @param stateMask
     */
    void setAnimation(int slot, GUIAnimation animation, int stateValue, int stateMask) {
        // Each slot holds a list of animations keyed by state value and mask.
        IntObject key = new IntObject(slot);
        if(m_animations.get(key) == null)
            m_animations.put(key, new Vector());

        Enumeration e = ((Vector)m_animations.get(key)).elements();
        while(e.hasMoreElements()) {
            GUIWidgetAnimation existing = (GUIWidgetAnimation)e.nextElement();
            // An entry with the same state value and mask is replaced, so each pair appears at
            // most once per slot; a null animation only removes.
            if(existing.getStateValue() == stateValue && existing.getStateMask() == stateMask) {
                ((Vector)m_animations.get(key)).removeElement(existing);
                break;
            }
        }

        if(animation != null) {
            GUIWidgetAnimation widgetAnimation = new GUIWidgetAnimation(stateValue, stateMask, animation);
            ((Vector)m_animations.get(key)).addElement(widgetAnimation);
        }
    }

    /**
     * Reused lookup key; getAnimation sets its value before each lookup.
     */
    private final IntObject getAnimation_tmp = new IntObject();
    /**
     * Exact match on value and mask, unlike the best-match selection of setupCurrentAnimations.
     */
    GUIAnimation getAnimation(int slot, int stateValue, int stateMask) {
        getAnimation_tmp.value = slot;
        Vector list = (Vector)m_animations.get(getAnimation_tmp);
        if(list == null)
            return null;

        Enumeration e = list.elements();
        while(e.hasMoreElements()) {
            GUIWidgetAnimation widgetAnimation = (GUIWidgetAnimation)e.nextElement();
            if(widgetAnimation.getStateValue() == stateValue && widgetAnimation.getStateMask() == stateMask)
                return widgetAnimation.getAnimation();
        }
        return null;
    }

    /**
     * Bounds area without borders
     *
     * @return Area
     */
    GUIRect getAnimationBorderedArea() {
        // Slots 6, 7, 4 and 5 hold the left, right, top and bottom borders, as in drawBorder.
        GUIAnimation leftBorder = getStateAnimation(6);
        GUIAnimation rightBorder = getStateAnimation(7);
        GUIAnimation topBorder = getStateAnimation(4);
        GUIAnimation bottomBorder = getStateAnimation(5);
        // Uses each border's current size, not its largest frame size.
        GUIRect area = new GUIRect(0, 0, m_bounds.size.width, m_bounds.size.height);
        if(leftBorder != null)
            area.setLeft(leftBorder.getSize().width);
        if(rightBorder != null)
            area.size.width -= rightBorder.getSize().width;
        if(topBorder != null)
            area.setTop(topBorder.getSize().height);
        if(bottomBorder != null)
            area.size.height -= bottomBorder.getSize().height;
        return area;
    }

    public void updateAnimations() {
        // Static animations are chosen before fitting because fitBackground reads the slot-8
        // animation.
        setupCurrentAnimations(false);
        fit();
    }

    /**
     * The static and transition maps are cleared too, so nothing is drawn until animations are set
     * and selected again.
     */
    void resetAnimations() {
        if(m_staticAnimations != null)
            m_staticAnimations.clear();
        if(m_transitionAnimations != null)
            m_transitionAnimations.clear();
        if(m_animations != null)
            m_animations.clear();
    }

    /**
     * Pick the best matching animation of each slot for the current or next state
     *
     * @param transition Pick transition animations instead of static ones
     * @return Number of animations picked
     */
    private int setupCurrentAnimations(final boolean transition) {
        if(m_animations == null)
            return 0;

        int count = 0;
        // The target map is cleared first, so slots without a match drop their previous choice.
        final Hashtable current = transition ? m_transitionAnimations : m_staticAnimations;
        if(current != null)
            current.clear();

        final int state = transition ? m_nextState : m_currentState;

        Enumeration keys = m_animations.keys();
        while(keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            final Vector list = (Vector)m_animations.get(key);
            if(list == null)
                continue;

            Enumeration e = list.elements();
            GUIWidgetAnimation selected = null;
            int bestBits = -1;
            GUIWidgetAnimation best = null;
            while(e.hasMoreElements()) {
                GUIWidgetAnimation candidate = (GUIWidgetAnimation)e.nextElement();
                int stateMask = candidate.getStateMask();
                // the high mask bit marks transition animations
                if(transition && (stateMask & 0x80000000) == 0 || !transition && (stateMask & 0x80000000) != 0)
                    continue;

                int stateValue = candidate.getStateValue();
                // Counts the mask bits where the candidate's value equals the state; for
                // transitions, only bits that change between current and next count. Example:
                // current 3, next 7, value 4, mask 0x80000004 give ~(4^7) & 4 & (3^7) = 4, one
                // bit.
                int matched = stateMask & 0x7fffffff & (!transition ? ~(stateValue ^ state)
                        : ~(stateValue ^ state) & (m_currentState ^ m_nextState));
                if(best == null) {
                    bestBits = GUIWidgetAnimation.getBitCount(matched);
                    best = candidate;
                    continue;
                }
                int bits = GUIWidgetAnimation.getBitCount(matched);
                // The highest bit count wins; on a tie the earlier candidate in the list stays.
                if(bits > bestBits) {
                    best = candidate;
                    bestBits = bits;
                }
            }
            // A static slot takes its best candidate even with zero matched bits; a transition
            // slot needs at least one matched bit.
            if(!transition || bestBits != 0)
                selected = best;

            if(selected != null) {
                Hashtable target;
                if(transition) {
                    // Maps are created only when something is selected.
                    if(m_transitionAnimations == null)
                        m_transitionAnimations = new Hashtable();
                    target = m_transitionAnimations;
                } else {
                    if(m_staticAnimations == null)
                        m_staticAnimations = new Hashtable();
                    target = m_staticAnimations;
                }
                target.put(key, selected.getAnimation());
                count++;
            }
        }
        return count;
    }

    private final IntObject tmp_getStateAnimation = new IntObject();
    /**
     * While a transition is pending only the transition map is read, so a slot with no transition
     * animation yields null until the transition ends.
     */
    protected GUIAnimation getStateAnimation(int slot) {
        tmp_getStateAnimation.value = slot;
        if(m_currentState != m_nextState) {
            if(m_transitionAnimations != null)
                return (GUIAnimation)m_transitionAnimations.get(tmp_getStateAnimation);
        }
        else {
            if(m_staticAnimations != null)
                return (GUIAnimation)m_staticAnimations.get(tmp_getStateAnimation);
        }
        return null;
    }

    /**
     * Replaces any action stored under the same index.
     */
    GUIAction setAction(int actionIndex, int type, int param, Object data, GUIAction.GUIActionCallback callback) {
        GUIAction action = new GUIAction(type, param, data, callback);
        setAction(actionIndex, action);
        return action;
    }

    GUIAction setAction(GUIWidget target, int actionIndex, int type, int param, Object data, GUIAction.GUIActionCallback callback) {
        GUIAction action = new GUIAction(type, param, data, callback);
        action.setTargetWidget(target);
        setAction(actionIndex, action);
        return action;
    }

    GUIAction chainAction(int actionIndex, int type) {
        return chainAction(actionIndex, type, 0, null, null);
    }

    GUIAction chainAction(int actionIndex, int type, int param, Object data) {
        return chainAction(actionIndex, type, param, data, null);
    }

    /**
     * Appends to the action already stored under the index, or stores it when there is none.
     */
    GUIAction chainAction(int actionIndex, int type, int param, Object data, GUIAction.GUIActionCallback callback) {
        GUIAction action = new GUIAction(type, param, data, callback);
        chainAction(actionIndex, action);
        return action;
    }

    GUIAction chainAction(GUIWidget target, int actionIndex, int type, int param, Object data, GUIAction.GUIActionCallback callback) {
        GUIAction action = new GUIAction(type, param, data, callback);
        action.setTargetWidget(target);
        chainAction(actionIndex, action);
        return action;
    }

    void setAction(int actionIndex, GUIAction action) {
        if(m_actions == null)
            m_actions = new Hashtable();

        IntObject key = new IntObject(actionIndex);
        // A null action removes the entry.
        if(action == null)
            m_actions.remove(key);
        else
            m_actions.put(key, action);
    }

    void chainAction(int actionIndex, GUIAction action) {
        GUIAction existing = getAction(actionIndex);
        if(existing != null)
            existing.chainAction(action);
        else
            setAction(actionIndex, action);
    }

    private final IntObject getAction_tmp = new IntObject();
    /**
     * Reused lookup key; null when no action was ever set.
     */
    GUIAction getAction(int actionIndex) {
        if(m_actions == null)
            return null;

        getAction_tmp.value = actionIndex;
        return (GUIAction)m_actions.get(getAction_tmp);
    }

    public void getBounds(final GUIRect result) {
        result.set(m_bounds);
    }

    /**
     * Converts the bounds to parent coordinates, then adds each ancestor's absolute position
     * recursively.
     */
    public void getAbsoluteBounds(final GUIRect result) {
        windowToParent(m_bounds.size, result);
        if(m_parent != null) {
            final GUIRect parentBounds = GUIRect.getPool().lock();
            m_parent.getAbsoluteBounds(parentBounds);
            result.point.x += parentBounds.point.x;
            result.point.y += parentBounds.point.y;
            GUIRect.getPool().free(parentBounds);
        }
    }

    private final GUIRect drawWindowBackground_windowRect = new GUIRect();
    /**
     * Tiles the slot-9 window background over the window rect, inset by the border animations
     * unless it may lie under them.
     */
    protected void drawWindowBackground(final RenderContext context, final GUIRect windowRect) {
        // make a protected copy
        this.drawWindowBackground_windowRect.set(windowRect);

        if(!m_windowBackgroundUnderBorders) {
            GUISize maxSize = GUISize.getPool().lock();

            // left border
            GUIAnimation leftBorder = getStateAnimation(6);

            // right border
            GUIAnimation rightBorder = getStateAnimation(7);

            // top border
            GUIAnimation topBorder = getStateAnimation(4);

            // bottom border
            GUIAnimation bottomBorder = getStateAnimation(5);

            if(leftBorder != null) {
                leftBorder.getMaxSize(maxSize);
                this.drawWindowBackground_windowRect.setLeft(this.drawWindowBackground_windowRect.point.x + maxSize.width);
            }

            if(rightBorder != null) {
                rightBorder.getMaxSize(maxSize);
                this.drawWindowBackground_windowRect.setRight(this.drawWindowBackground_windowRect.getRight() - maxSize.width);
            }

            if(topBorder != null) {
                topBorder.getMaxSize(maxSize);
                this.drawWindowBackground_windowRect.setTop(this.drawWindowBackground_windowRect.point.y + maxSize.height);
            }

            if(bottomBorder != null) {
                bottomBorder.getMaxSize(maxSize);
                this.drawWindowBackground_windowRect.setBottom(this.drawWindowBackground_windowRect.getBottom() - maxSize.height);
            }

            GUISize.getPool().free(maxSize);
        }
        // Slot 9 is drawn whether or not border slots are set.
        final GUIAnimation windowBackground = getStateAnimation(9);
        if(windowBackground != null)
            windowBackground.drawTiled(context, this.drawWindowBackground_windowRect);
    }

    /**
     * Slot 8 is tiled over the client rect when its tile flag is set, else drawn once at the
     * client origin.
     */
    void drawBackground(final RenderContext context, final GUIRect clientRect) {
        GUIAnimation BGAnim = getStateAnimation(8);
        if(BGAnim != null)
            if(BGAnim.getTile())
                BGAnim.drawTiled(context, clientRect);
            else
                BGAnim.drawAndAdvance(context, clientRect.point.x, clientRect.point.y);
    }

    /**
     * Draw text
     *
     * @param context Render context
     * @param clientRect Client rect in screen coordinates
     */
    protected void drawText(final RenderContext context, final GUIRect clientRect) {
        if(m_windowText == null)
            return;

        final Graphics g = context.graphics;
        final GUIRect oldClipping = GUIRect.getPool().lock();
        final GUIRect textRect = GUIRect.getPool().lock();

        GUIAnimation textBox = getStateAnimation(8);

        // A set text rect takes priority, then the text box rect from the background animation,
        // else the client rect; the first two are offset by the client rect's origin.
        if(!m_widgetTextRect.isEmpty()) {
            // Widget text rect present
            textRect.set(m_widgetTextRect);
            // Explicit text rect coordinates are relative to the client origin.
            textRect.point.x += clientRect.point.x;
            textRect.point.y += clientRect.point.y;
            clientRect.set(textRect);
        }
        else if(textBox != null) { // textBox animation as alternative text rect
            // Text Box ID
            textBox.getRect(this.m_windowTextBoxID, textRect);

            if(!textRect.isEmpty()) {
                textRect.point.x += clientRect.point.x;
                textRect.point.y += clientRect.point.y;
                clientRect.set(textRect);
            }
        }

        // Set clip
        GUIEngine.getClippingRect(g, oldClipping);
        GUIEngine.intersectClippingRect(g, clientRect);

        // Draw text
        clientRect.point.x -= m_scrollPosition.x;
        clientRect.point.y -= m_scrollPosition.y;

        m_windowText.draw(context, clientRect);

        // Restore clip
        GUIEngine.setClippingRect(g, oldClipping);

        GUIRect.getPool().free(textRect);
        GUIRect.getPool().free(oldClipping);
     }

        private final GUISize drawBorder_tmp_sizeLT = new GUISize();
        private final GUISize drawBorder_tmp_sizeRT = new GUISize();
        private final GUISize drawBorder_tmp_sizeLB = new GUISize();
        private final GUISize drawBorder_tmp_sizeRB = new GUISize();
        private final GUIRect drawBorder_tmp_rect = new GUIRect();
        private final GUISize drawBorder_tmp_size = new GUISize();
        /**
         * Draws four tiled edges, shortened by the corners' largest frame sizes, then the four
         * corners over them.
         */
        protected void drawBorder(final RenderContext context, final GUIRect windowRect)
        {
                // Reset each call, so a missing corner does not shorten the edges.
                drawBorder_tmp_sizeLT.set(0, 0);
                drawBorder_tmp_sizeRT.set(0, 0);
                drawBorder_tmp_sizeLB.set(0, 0);
                drawBorder_tmp_sizeRB.set(0, 0);

                // left border
                final GUIAnimation leftBorder = getStateAnimation(6);

                // right border
                final GUIAnimation rightBorder = getStateAnimation(7);

                // top border
                final GUIAnimation topBorder = getStateAnimation(4);

                // bottom border
                final GUIAnimation bottomBorder = getStateAnimation(5);

                // left-top corner
                final GUIAnimation cornerLeftTop = getStateAnimation(0);

                // right-top corner
                final GUIAnimation cornerRightTop = getStateAnimation(1);

                // left-bottom corner
                final GUIAnimation cornerLeftBottom = getStateAnimation(2);

                // right-bottom corner
                final GUIAnimation cornerRightBottom = getStateAnimation(3);

                if(cornerLeftTop != null)
                {
                        cornerLeftTop.getMaxSize(drawBorder_tmp_sizeLT);
                }
                if(cornerRightTop != null)
                {
                        cornerRightTop.getMaxSize(drawBorder_tmp_sizeRT);
                }
                if(cornerLeftBottom != null)
                {
                        cornerLeftBottom.getMaxSize(drawBorder_tmp_sizeLB);
                }
                if(cornerRightBottom != null)
                {
                        cornerRightBottom.getMaxSize(drawBorder_tmp_sizeRB);
                }

                // The left edge is a strip as wide as the border's largest frame and as tall as
                // the window, shortened at the top and bottom by the left corner heights.
                if(leftBorder != null)
                {
                        leftBorder.getMaxSize(drawBorder_tmp_size);
                        drawBorder_tmp_rect.set(windowRect.point.x, windowRect.point.y, drawBorder_tmp_size.width, windowRect.size.height);
                        drawBorder_tmp_rect.setTop(drawBorder_tmp_rect.point.y + drawBorder_tmp_sizeLT.height);
                        drawBorder_tmp_rect.setBottom(drawBorder_tmp_rect.getBottom() - drawBorder_tmp_sizeLB.height);
                        leftBorder.drawTiled(context, drawBorder_tmp_rect, false);
                }

                if(rightBorder != null)
                {
                        rightBorder.getMaxSize(drawBorder_tmp_size);
                        drawBorder_tmp_rect.set(windowRect.getRight()-drawBorder_tmp_size.width, windowRect.point.y, drawBorder_tmp_size.width, windowRect.size.height);
                        drawBorder_tmp_rect.setTop(drawBorder_tmp_rect.point.y + drawBorder_tmp_sizeRT.height);
                        drawBorder_tmp_rect.setBottom(drawBorder_tmp_rect.getBottom() - drawBorder_tmp_sizeRB.height);
                        rightBorder.drawTiled(context, drawBorder_tmp_rect, false);
                }

                if(topBorder != null)
                {
                        topBorder.getMaxSize(drawBorder_tmp_size);
                        drawBorder_tmp_rect.set(windowRect.point.x, windowRect.point.y, windowRect.size.width, drawBorder_tmp_size.height);
                        drawBorder_tmp_rect.setLeft(drawBorder_tmp_rect.point.x + drawBorder_tmp_sizeLT.width);
                        drawBorder_tmp_rect.setRight(drawBorder_tmp_rect.getRight() - drawBorder_tmp_sizeRT.width);
                        topBorder.drawTiled(context, drawBorder_tmp_rect, false);
                }

                if(bottomBorder != null)
                {
                        bottomBorder.getMaxSize(drawBorder_tmp_size);
                        drawBorder_tmp_rect.set(windowRect.point.x, windowRect.getBottom()-drawBorder_tmp_size.height, windowRect.size.width, drawBorder_tmp_size.height);
                        drawBorder_tmp_rect.setLeft(drawBorder_tmp_rect.point.x + drawBorder_tmp_sizeLB.width);
                        drawBorder_tmp_rect.setRight(drawBorder_tmp_rect.getRight() - drawBorder_tmp_sizeRB.width);
                        bottomBorder.drawTiled(context, drawBorder_tmp_rect, false);
                }

                // Corners are drawn after the edges, so they cover the edge ends.
                if(cornerLeftTop != null)
                {
                        cornerLeftTop.drawAndAdvance(context, windowRect.point.x, windowRect.point.y, false);
                }

                if(cornerRightTop != null)
                {
                        cornerRightTop.drawAndAdvance(context, windowRect.getRight()-drawBorder_tmp_sizeRT.width, windowRect.point.y, false);
                }

                if(cornerLeftBottom != null)
                {
                        cornerLeftBottom.drawAndAdvance(context, windowRect.point.x, windowRect.getBottom()-drawBorder_tmp_sizeLB.height, false);
                }

                if(cornerRightBottom != null)
                {
                        cornerRightBottom.drawAndAdvance(context, windowRect.getRight()-drawBorder_tmp_sizeRB.width, windowRect.getBottom()-drawBorder_tmp_sizeRB.height, false);
                }
        }

    /**
     * Hook run before a widget draws; returning true skips that widget's drawing.
     */
    private interface PreDrawDelegate
    {
        boolean preDrawDelegate(final GUIWidget widget, final Graphics g);
    }

    private interface PostDrawDelegate
    {
        boolean postDrawDelegate(final GUIWidget widget, final Graphics g);
    }

    /**
     * Hook run before layout; returning true skips updateScrollArea and the post hook.
     */
    private interface PreLayoutChildrenDelegate
    {
        boolean preLayoutChildrenDelegate(final GUIWidget widget);
    }

    private interface PostLayoutChildrenDelegate
    {
        boolean postLayoutChildrenDelegate(final GUIWidget widget);
    }

    private PreDrawDelegate 			pre_draw = null;
    private PostDrawDelegate 			post_draw = null;
    private PreDrawDelegate 			pre_drawScreenTop = null;
    private PostDrawDelegate 			post_drawScreenTop = null;
    private PreLayoutChildrenDelegate 	pre_layoutChildren = null;
    private PostLayoutChildrenDelegate 	post_layoutChildren = null;

    /**
     * Layout children
     *
     */
    public void layoutChildren()
    {
        if(pre_layoutChildren != null && pre_layoutChildren.preLayoutChildrenDelegate(this))
            return;

        this.updateScrollArea();

        if(post_layoutChildren != null)
            post_layoutChildren.postLayoutChildrenDelegate(this);
    }

    /**
     * Get self scroll area
     * @return Area
     */
    public GUIRect getScrollArea()
    {
        // An empty area is rebuilt on demand, so the first read after a reset is not empty unless
        // the content is.
        if(m_scrollArea.isEmpty())
            this.updateScrollArea();

        return m_scrollArea;
    }

        /**
         * Scratch rect for updateScrollArea, guarded by its synchronized block.
         */
        private final GUIRect updateScrollArea_tmp_GUIRect = new GUIRect();
    public void updateScrollArea() {
        m_scrollArea.set(0, 0, 0, 0);
        final Vector c = m_children[0];
        // Find scroll area that includes all visible widgets (in parent's coordinates but relative to current widget's window)
        for(int i = c.size() -1 ; i >= 0; i--) {
            final GUIWidget child = (GUIWidget)c.elementAt(i);
            if(child.getVisible()) {
                synchronized(updateScrollArea_tmp_GUIRect) {
                    // The conversion is done without the scroll offset, so the area does not move
                    // when the content scrolls.
                    child.windowToParent(child.m_bounds.size, false, updateScrollArea_tmp_GUIRect);
                    m_scrollArea.expand(updateScrollArea_tmp_GUIRect);
                }
            }
        }

        // Text may make the area larger, never smaller.
        if(this.m_windowText != null) {
            final int th = m_windowText.getTextHeight();
            final int tw = m_windowText.getTextWidth();
            if(this.m_scrollArea.size.height < th)
                this.m_scrollArea.size.height = th;
            if(this.m_scrollArea.size.width < tw)
                this.m_scrollArea.size.width = tw;
        }

        // margins
        this.m_scrollArea.point.x -= this.m_leftTopScrollMargin.width;
        this.m_scrollArea.size.width += this.m_leftTopScrollMargin.width;
        this.m_scrollArea.point.y -= this.m_leftTopScrollMargin.height;
        this.m_scrollArea.size.height += this.m_leftTopScrollMargin.height;

        this.m_scrollArea.size.width += this.m_rightBottomScrollMargin.width;
        this.m_scrollArea.size.height += this.m_rightBottomScrollMargin.height;
    }

    /**
     * Calculate x to perform scroll clip
     *
     * @param x position to clip
     *
     * @return Clipped X position
     */
    int scrollClipX(int x) {
        // Clamps to the range from the area's left edge to its right edge minus the client width;
        // the lower bound is applied last. Example: area width 80 and client width 100 give an
        // upper bound of -20, so the result is 0.
        if(m_scrollArea.isEmpty())
            this.updateScrollArea();

        if(x > m_scrollArea.point.x + m_scrollArea.size.width - m_clientArea.size.width) {
            x = m_scrollArea.point.x + m_scrollArea.size.width - m_clientArea.size.width;
        }

        if(x < m_scrollArea.point.x) {
            x = m_scrollArea.point.x;
        }
        return x;
    }
    /**
     * Calculate y to perform scroll clip
     *
     * @param y position to clip
     *
     * @return Clipped Y position
     */
    int scrollClipY(int y) {
        // Vertical counterpart of scrollClipX.
        if(m_scrollArea.isEmpty())
            this.updateScrollArea();

        if(y > m_scrollArea.point.y + m_scrollArea.size.height - m_clientArea.size.height)
            y = m_scrollArea.point.y + m_scrollArea.size.height - m_clientArea.size.height;

        if(y < m_scrollArea.point.y)
            y = m_scrollArea.point.y;
        return y;
    }

    /**
     * Set self target scroll position
     * @param p Target position
     */
    void setScrollTarget(GUIPoint p) {
        m_scrollTarget.set(p);
    }

    /**
     * Updates self scroll position
     *
     */
    private final GUIPoint processScroll_tmp_oldScrollPosition = new GUIPoint();
    /**
     * Advances the scroll position one frame toward the target on each allowed axis.
     */
    void processScroll() {
        synchronized(processScroll_tmp_oldScrollPosition) {
            processScroll_tmp_oldScrollPosition.set(m_scrollPosition);

            // horizontal
            if(m_allowHorizontalScroll) {
                if((m_scrollPosition.x != m_scrollTarget.x) || (iScrollSpeedX != 0)) {
                    synchronized(m_scrollPosition) {
                        // While flag 16 is set, which processPointerEvent does during a drag, the
                        // position jumps straight to the target.
                        if(this.getState(16))
                            m_scrollPosition.x = m_scrollTarget.x;
                        else {
                            // A flick speed moves the clipped target and the position together.
                            if(iScrollSpeedX != 0) {
                                m_scrollTarget.x = this.scrollClipX(m_scrollTarget.x + iScrollSpeedX);
                                m_scrollPosition.x = m_scrollTarget.x;
                            } else {
                                if(m_scrollPosition.x != m_scrollTarget.x) {
                                    // Easing: jumps when the distance is under 2 or at least 3/4
                                    // of the client width, otherwise steps 1/8 of it, at least 1.
                                    // Example: client width 160 gives a limit of 120; distance 40
                                    // steps 5, distance 7 steps 1.
                                    int stX = this.scrollClipX(m_scrollTarget.x);
                                    int dX = stX - m_scrollPosition.x;
                                    if(dX < 0) dX = -dX;
                                    int clientWidth = m_clientArea.size.width;
                                    final int threshholdLimit = (clientWidth >> 1) + (clientWidth >> 2);

                                    if(dX < 2 || dX >= threshholdLimit) {
                                        // jump directly for tiny or large distances
                                        m_scrollTarget.x = this.scrollClipX(m_scrollTarget.x);
                                        m_scrollPosition.x = m_scrollTarget.x;
                                    } else {
                                        dX = dX >> 3;
                                        if(dX <= 0) dX = 1;
                                        if(m_scrollPosition.x > stX)
                                            m_scrollPosition.x -= dX;
                                        else
                                            m_scrollPosition.x += dX;
                                    }
                                }
                            }
                        }
                    } // synchronized scroll pos
                } // check scroll update
            } // scroll update
            // vertical
            if(m_allowVerticalScroll) {
                if((m_scrollPosition.y != m_scrollTarget.y) || (iScrollSpeedY != 0)) {
                    // Same rules on the vertical axis, using the client height.
                    synchronized(m_scrollPosition) {
                        if(this.getState(16))
                            m_scrollPosition.y = m_scrollTarget.y;
                        else {
                            if(iScrollSpeedY != 0) {
                                m_scrollTarget.y = this.scrollClipY(m_scrollTarget.y + iScrollSpeedY);
                                m_scrollPosition.y = m_scrollTarget.y;
                            } else {
                                if(m_scrollPosition.y != m_scrollTarget.y) {
                                    int stY = this.scrollClipY(m_scrollTarget.y);
                                    int dY = stY - m_scrollPosition.y;
                                    if(dY < 0) dY = -dY;
                                    int clientHeight = m_clientArea.size.height;
                                    final int threshholdLimit = (clientHeight >> 1) + (clientHeight >> 2);

                                    if(dY < 2 || dY >= threshholdLimit) {
                                        // jump directly for tiny or large distances
                                        m_scrollTarget.y = this.scrollClipY(m_scrollTarget.y);
                                        m_scrollPosition.y = m_scrollTarget.y;
                                    } else {
                                        dY = dY >> 3;
                                        if(dY <= 0) dY = 1;
                                        if(m_scrollPosition.y > stY)
                                            m_scrollPosition.y -= dY;
                                        else
                                            m_scrollPosition.y += dY;
                                    }
                                }
                            }
                        }
                    } // synchronized scroll pos
                } // check scroll update
            }

            // scroll changed check & activation
            if(!processScroll_tmp_oldScrollPosition.equals(m_scrollPosition)) {
                activateAction(12);
                GUIEngine.getGUIEngine().setAnimationActive();
            }
            else {
                m_scrollTarget.y = scrollClipY(m_scrollTarget.y);
                m_scrollTarget.x = scrollClipX(m_scrollTarget.x);
            }
            // The speed decays by 7/8 with integer division. Example: 16, 14, 12, 10, 8, 7, 6, 5,
            // 4, 3, 2, 1, 0.
            if(iScrollSpeedX != 0) {
                iScrollSpeedX = iScrollSpeedX * 7 / 8;
            }
            if(iScrollSpeedY != 0) {
                iScrollSpeedY = iScrollSpeedY * 7 / 8;
            }
        }
    }

    /**
     * Handle self key actions
     *
     */
    boolean handleKeyActions() {
        // Each GUIInput flag maps to one action index. The time stamp is taken whether or not an
        // action handled the key.
        boolean result = false;
        if(GUIInput.KeyUp) {
            result |= this.activateAction(8);
            m_lastKeyProcess = System.currentTimeMillis();
        }
        if(GUIInput.KeyDown) {
            result |= this.activateAction(9);
            m_lastKeyProcess = System.currentTimeMillis();
        }
        if(GUIInput.KeyLeft) {
            result |= this.activateAction(10);
            m_lastKeyProcess = System.currentTimeMillis();
        }
        if(GUIInput.KeyRight) {
            result |= this.activateAction(11);
            m_lastKeyProcess = System.currentTimeMillis();
        }
        if(GUIInput.KeySoftLeft) {
            result |= this.activateAction(1);
            m_lastKeyProcess = System.currentTimeMillis();
        }
        if(GUIInput.KeySoftRight) {
            result |= this.activateAction(3);
            m_lastKeyProcess = System.currentTimeMillis();
        }
        if(GUIInput.KeyFire) {
            result |= this.activateAction(2);
            m_lastKeyProcess = System.currentTimeMillis();
        }

        if(GUIInput.AnyKey) {
            // Action 18 receives the key code through SActivationKeyPress.
            result |= this.activateAction(18, false, new SActivationKeyPress(GUIInput.keyCode));
            m_lastKeyProcess = System.currentTimeMillis();
        }

        return result;
    }

    /**
     * Process self key actions and key actions of children
     *
     */
    boolean processKeyActions() {
        // preview
        if(!m_keyPreview && processChildrenKeyActions())
            return true;

        // This widget's own actions run only after the delay since its last key. Example: delay
        // 350, last key at 1000 ms, new key at 1200 ms gives 200, so they are skipped.
        if(Math.abs(System.currentTimeMillis() - m_lastKeyProcess) > m_keyProcessDelay)
            if(handleKeyActions())
                return true;

        // preview
        if(m_keyPreview)
            return processChildrenKeyActions();
        return false;
    }

    /**
     * Process children key actions
     *
     */
    boolean processChildrenKeyActions()
    {
        // Children are visited layer by layer in list order; the first that handles a key stops
        // the search.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < m_children[i].size(); j++)
                if (((GUIWidget)m_children[i].elementAt(j)).processKeyActions())
                    return true;

        return false;
    }
    /**
     * Find the deepest widget taking a drag at the given point
     * @param parentZ Passed through to children
     * @param clipRect Clip rectangle of the parent
     * @param parentRect Parent rect in absolute coordinates
     * @param tx touch event x
     * @param ty touch event y
     * @return Target widget
     */
    GUIWidget findDragTargetAt(int parentZ, GUIRect clipRect, GUIRect parentRect, final int tx, final int ty) {
        // checks
        if(!this.getState(1) && !this.getNextState(1))
            return null; // skip all childs

        GUIWidget child = null;
        final GUIRect dragParent = new GUIRect();
        // dragParent is this widget's rectangle in absolute coordinates, passed down as the parent
        // rect.
        this.windowToParent(new GUIRect(m_bounds.size), dragParent);
        dragParent.point.x += parentRect.point.x;
        dragParent.point.y += parentRect.point.y;
        final GUIRect childClip = clipRect.clip(new GUIRect(
                dragParent.point.x + m_clientArea.point.x, dragParent.point.y + m_clientArea.point.y,
                m_clientArea.size.width, m_clientArea.size.height));

        // itself
        if(!m_transparentForDrag && dragParent.contains(new GUIPoint(tx, ty)))
            child = this;

        // children of each layer
        for(int c_i = m_children[0].size() - 1; c_i >= 0; c_i--) {
            GUIWidget d = ((GUIWidget)m_children[0].elementAt(c_i)).findDragTargetAt(parentZ, childClip, dragParent, tx, ty);
            if(d != null)
                child = d;
        }
        for(int c_i = m_children[1].size() - 1; c_i >= 0; c_i--) {
            GUIWidget d = ((GUIWidget)m_children[1].elementAt(c_i)).findDragTargetAt(parentZ, childClip, dragParent, tx, ty);
            if(d != null)
                child = d;
        }
        for(int c_i = m_children[2].size() - 1; c_i >= 0; c_i--) {
            GUIWidget d = ((GUIWidget)m_children[2].elementAt(c_i)).findDragTargetAt(parentZ, childClip, dragParent, tx, ty);
            if(d != null)
                child = d;
        }

        return child;
    }

    private final GUIRect process_tmp_windowRect = new GUIRect();

    /**
     * One processing pass: fit, layout, scroll, then every child layer; flag 64 is cleared last.
     */
    public void process() {
        if(live) {
            this.fit();
            this.layoutChildren();
            this.processScroll();
            this.processChildren(0);
            this.processChildren(1);
            this.processChildren(2);
            // Clears the position-changed flag set by setBounds, so it lasts until the end of this
            // pass.
            this.setState(64, false);
        }
    }

    /**
     * Detaches this widget's links and clears its child lists, but does not destroy the children
     * themselves.
     */
    void destroy() {
        m_parent = null;
        m_actions = null;
        m_focusedChild = null;
        m_animations.clear();
        m_transitionAnimations = null;
        m_staticAnimations = null;
        m_windowText = null;
        for(int i = 0; i < 3; i++) {
            Enumeration e = m_children[i].elements();
            GUIWidget prev = null;
            // The lagging reference clears each child's parent link after the enumeration has
            // moved past it.
            while(e.hasMoreElements()) {
                if(prev != null)
                    prev.m_parent = null;
                prev = (GUIWidget)e.nextElement();
            }
            if(prev != null)
                prev.m_parent = null;
            m_children[i].removeAllElements();
        }
    }

    /**
     * Marks the widget dead, removes it from its parent (which may move the parent's focus), and
     * destroys the whole subtree.
     */
    public void destroyWithChildren() {
        live = false;
        if (this.m_parent != null)
            this.m_parent.removeChild(this);

        m_actions = null;
        m_focusedChild = null;
        resetAnimations();
        m_animations.clear();
        m_transitionAnimations = null;
        m_staticAnimations = null;
        m_windowText = null;

        for(int i = 0; i < 3; i++) {
            // The count is read once before the loop; since each child is detached before it is
            // destroyed, the list keeps its length.
            for(int j = 0, total = m_children[i].size(); j < total; ++j) {
                GUIWidget w = (GUIWidget)m_children[i].elementAt(j);
                if(w != null) {
                    // detach first so the child does not remove itself from this list
                    w.m_parent = null;
                    w.destroyWithChildren();
                }
            }
            m_children[i].removeAllElements();
        }

        this.m_parent = null;
    }

    private final GUIRect getAbsoluteClippingRect_tmp = new GUIRect();
    private final GUIRect getAbsoluteClippingRect_cache = new GUIRect();

    /**
     * Computes the absolute client rect clipped to parentClip and, when rootHasAsChild, unites it
     * with the results of the layer 1 and layer 2 children. With foundParentWithBackground false,
     * the last cached value is returned.
     */
    public void getAbsoluteClippingRect(boolean rootHasAsChild, final boolean foundParentWithBackground, final GUIRect parentPos, final GUIRect parentClip, final GUIRect targetClip)
    {
        if(foundParentWithBackground)
        {
            // Locks the same object as draw, since both use the draw temporaries.
            synchronized(draw_tmp_windowRect)
            {
                this.getAbsoluteClippingRect_cache.set(0, 0, 0, 0);

                if(this.getState(1) || this.getNextState(1))
                {
                    GUIEngine.getGUIEngine().getScreenRect(draw_tmp_screenRect);
                    this.fitBackground();

                    this.windowToParent(this.m_bounds.size, draw_tmp_windowRect);
                    draw_tmp_windowRect.point.x += parentPos.point.x;
                    draw_tmp_windowRect.point.y += parentPos.point.y;
                    draw_tmp_clientRect.set(
                            draw_tmp_windowRect.point.x + m_clientArea.point.x, draw_tmp_windowRect.point.y + m_clientArea.point.y,
                            m_clientArea.size.width, m_clientArea.size.height);

                    // The widget's own rect counts only when it is on screen or its state is
                    // changing; layer-2 children are added in both cases.
                    if(draw_tmp_screenRect.intersects(draw_tmp_windowRect) || m_currentState != m_nextState)
                    {
                        this.getAbsoluteClippingRect_cache.set(draw_tmp_clientRect);
                        this.getAbsoluteClippingRect_cache.clip(parentClip);

                        if(rootHasAsChild) {
                            final Vector c = this.m_children[1];
                            for(int i = 0; i < c.size(); i++) {
                                GUIWidget child = (GUIWidget)c.elementAt(i);
                                if(child.getVisible())
                                {
                                    child.getAbsoluteClippingRect(rootHasAsChild, foundParentWithBackground, draw_tmp_windowRect, parentClip, getAbsoluteClippingRect_tmp);
                                    // An empty child result is skipped, and an empty cache is
                                    // replaced rather than united.
                                    if(getAbsoluteClippingRect_tmp.getWidth() > 0 && getAbsoluteClippingRect_tmp.getHeight() > 0)
                                        if(this.getAbsoluteClippingRect_cache.getWidth() > 0 && this.getAbsoluteClippingRect_cache.getHeight() > 0)
                                            this.getAbsoluteClippingRect_cache.expand(getAbsoluteClippingRect_tmp);
                                        else
                                            this.getAbsoluteClippingRect_cache.set(getAbsoluteClippingRect_tmp);
                                }
                            }
                        }
                    }

                    if(rootHasAsChild) {
                        final Vector c = this.m_children[2];
                        for(int i = 0; i < c.size(); i++) {
                            GUIWidget child = (GUIWidget)c.elementAt(i);
                            if(child.getVisible()) {
                                child.getAbsoluteClippingRect(rootHasAsChild, foundParentWithBackground, draw_tmp_windowRect, parentClip, getAbsoluteClippingRect_tmp);
                                if(getAbsoluteClippingRect_tmp.getWidth() > 0 && getAbsoluteClippingRect_tmp.getHeight() > 0)
                                    if(this.getAbsoluteClippingRect_cache.getWidth() > 0 && this.getAbsoluteClippingRect_cache.getHeight() > 0)
                                        this.getAbsoluteClippingRect_cache.expand(getAbsoluteClippingRect_tmp);
                                    else
                                        this.getAbsoluteClippingRect_cache.set(getAbsoluteClippingRect_tmp);
                            }
                        }
                    }
                }
            }
        }
        if(targetClip != null)
            targetClip.set(this.getAbsoluteClippingRect_cache);
    }

    /**
     * Reset at the start of every draw and set only when the widget gets past its culling tests.
     */
    private final GUIRect currentClip = new GUIRect();  // clip of the last draw, used for pointer hit tests

    // draw temporaries
    final GUIRect draw_tmp_windowRect = new GUIRect();
    /**
     * Scratch rects shared with getAbsoluteClippingRect and guarded by the lock on
     * draw_tmp_windowRect.
     */
    final GUIRect draw_tmp_screenRect = new GUIRect();
    final GUIRect draw_tmp_clip = new GUIRect();
    final GUIRect draw_tmp_clientRect = new GUIRect();

    /**
     * Draws this widget and its layer 0 and 1 children; windowRect is the parent's window rect on
     * screen.
     */
    public void draw(final RenderContext context, final GUIRect windowRect) {
        synchronized(draw_tmp_windowRect) {
            final Graphics g = context.graphics;
            currentClip.set(0, 0, 0, 0);

            // A widget neither visible nor becoming visible draws nothing and keeps an empty
            // currentClip.
            if(!this.getState(1) && !this.getNextState(1))
                return;

            if(pre_draw != null && pre_draw.preDrawDelegate(this, g))
                return;

            GUIEngine.getGUIEngine().getScreenRect(draw_tmp_screenRect);
            GUIEngine.getClippingRect(g, draw_tmp_clip);
            // Fitting to the background happens before the rect is computed, so the rect uses the
            // fitted size.
            this.fitBackground();

            this.windowToParent(this.m_bounds.size, draw_tmp_windowRect);
            draw_tmp_windowRect.point.x += windowRect.point.x;
            draw_tmp_windowRect.point.y += windowRect.point.y;
            draw_tmp_clientRect.set(
                    draw_tmp_windowRect.point.x + m_clientArea.point.x, draw_tmp_windowRect.point.y + m_clientArea.point.y,
                    m_clientArea.size.width, m_clientArea.size.height);

            // A widget whose state is changing is drawn even when it lies off screen.
            if(draw_tmp_screenRect.intersects(draw_tmp_windowRect)
              || m_currentState != m_nextState) {
                // The window background is drawn under the caller's clip, before clipping to the
                // client area.
                this.drawWindowBackground(context, draw_tmp_windowRect);

                GUIEngine.intersectClippingRect(g, draw_tmp_clientRect);
                GUIEngine.getClippingRect(g, currentClip);

                // Client content, that is the background, text on layer 0 and layer-0 children, is
                // drawn only when the client clip is not empty or a transition is pending.
                if(!currentClip.isEmpty() || m_currentState != m_nextState) {
                    this.drawBackground(context, draw_tmp_clientRect);

                    if(this.m_textLayer == 0)
                        this.drawText(context, draw_tmp_clientRect);

                    this.drawChildren(context, 0, draw_tmp_windowRect);
                }

                // Restoring the clip lets borders, text on a nonzero layer and layer-1 children
                // draw outside the client area.
                GUIEngine.setClippingRect(g, draw_tmp_clip);

                this.drawBorder(context, draw_tmp_windowRect);

                if(this.m_textLayer != 0)
                    this.drawText(context, draw_tmp_clientRect);

                this.drawChildren(context, 1, draw_tmp_windowRect);
            }

            // Checked even for widgets that were culled, so their transitions still complete.
            this.checkForTransitionFinish();

            if(post_draw != null)
                post_draw.postDrawDelegate(this, g);
        }
    }

    /**
     * Draws only layer-2 children, placed relative to this widget's window rect.
     */
    void drawScreenTop(final RenderContext context, final GUIRect windowRect) {
        // checks
        if(!getVisible())
            return;

        final GUIRect draw_tmp_windowRect = GUIRect.getPool().lock();

        this.windowToParent(this.m_bounds.size, draw_tmp_windowRect);
        draw_tmp_windowRect.point.x += windowRect.point.x;
        draw_tmp_windowRect.point.y += windowRect.point.y;

        this.drawChildren(context, 2, draw_tmp_windowRect);

        GUIRect.getPool().free(draw_tmp_windowRect);
    }

    /**
     * Prepares a widget when it opens: scroll area, static animations, fit, focus link and scroll
     * snap.
     */
    void updateOnOpen() {
        this.updateScrollArea();
        this.setupCurrentAnimations(false);
        this.fit();

        // update focus
        final Vector c = m_children[0];
        // The last focused layer-0 child found from the end focuses this widget and becomes its
        // focused child.
        for(int i = c.size() -1; i >= 0; i--) {
            final GUIWidget child = (GUIWidget)c.elementAt(i);
            if(child.getFocused()) {
                this.focus();
                this.setFocusedChild(child);
                break;
            }
        }

        // scroll position to target pos
        if(m_allowHorizontalScroll) {
            m_scrollPosition.x = m_scrollTarget.x;
            m_scrollPosition.x = this.scrollClipX(m_scrollPosition.x);
        }
        if(m_allowVerticalScroll) {
            m_scrollPosition.y = m_scrollTarget.y;
            m_scrollPosition.y = this.scrollClipY(m_scrollPosition.y);
        }
        this.processScroll();

        this.activateAction(12);
    }

    /**
     * Activate action on self
     *
     * @param actionIndex
     * @param propagate Also activate on all children
     * @return True if any action was activated
     */
    public final boolean activateAction(final int actionIndex, final boolean propagate)
    {
        return this.activateAction(actionIndex, propagate, null);
    }

    public final boolean activateAction(final int actionIndex)
    {
        return this.activateAction(actionIndex, false, null);
    }

    /**
     * Runs the action stored under the index and, when propagate is set, the same index throughout
     * the subtree; the result tells whether any action ran.
     */
    public final boolean activateAction(final int actionIndex, final boolean propagate, final Object target)
    {
        // Action 7 also runs a built-in GUIAction of type 5 with this widget as its data before
        // the normal lookup.
        if(actionIndex == 7) {
            new GUIAction(5, 0, this, null).Activate(this, actionIndex, target, m_defaultActionCallback);
        }

        // Action 19 rebuilds the scroll area before the stored action runs.
        if(actionIndex == 19)
            this.updateScrollArea();

        boolean result = false;
        switch (actionIndex) {
            // key actions are handled only by a focused widget
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
            case 10:
            case 11:
                // An unfocused widget returns here, before propagation, so its children are not
                // reached for these key actions.
                if (!getFocused())
                    return false;
                break;
            default:
                break;
        }

        final GUIAction act = getAction(actionIndex);
        if(act != null) {
            act.Activate(this, actionIndex, target, m_defaultActionCallback);
            result = true;
        }

        if(propagate)
            for(int lay = 0; lay < 3; lay++) {
                for(int c_i = 0; c_i < m_children[lay].size(); c_i++)
                    result |= ((GUIWidget)m_children[lay].elementAt(c_i)).activateAction(actionIndex, true, target);
            }

        return result;
    }

    /**
     * Set text layer
     *
     * @param layer
     */
    public void setTextLayer(final int layer) {
        m_textLayer = layer;
    }

    /**
     * The text layer defines whether the text is drawn under or over the borders.
     *
     * @return Text layer
     */
    public int getTextLayer() {
        return m_textLayer;
    }

    /**
     * Set Text (by StringID)
     * Text by identifer.
     *
     * @param stringID
     */
    public synchronized void setTextID(final String stringID) {
        // Null removes the text, unlike setText(String), which ignores null.
        if(stringID == null) {
            m_windowText = null;
            return;
        }

        if(m_windowText == null)
            m_windowText = new GUIText();

        m_windowText.setStringID(stringID);
        m_windowTextUpdated = true;
    }

    /**
     * Set Text
     * Translated text.
     * @param text
     */
    public synchronized void setText(final String text) {
        if(text == null)
            return;

        if(m_windowText == null)
            m_windowText = new GUIText();

        m_windowText.setString(text);
        m_windowTextUpdated = true;
    }

    /**
     * Sets self text
     *
     * @param text
     */
    public synchronized void setText(GUIText text) {
        // Replaces the reference even with null.
        m_windowText = text;
        m_windowTextUpdated = true;
    }

    /**
     * Scroll position to target position
     *
     */
    public void scrollPositionToTarget() {
        // Jumps without easing or clipping.
        m_scrollPosition.set(m_scrollTarget);
    }

    /**
     * Scroll to left margin
     *
     */
    public void scrollToLeftMargin() {
        // Uses m_scrollArea as it stands, without rebuilding or clipping.
        m_scrollTarget.set(m_scrollArea.point.x, m_scrollTarget.y);
    }

    /**
     * Scroll to right margin
     *
     */
    public void scrollToRightMargin() {
        // Right edge of the area minus the client width, the same upper bound as scrollClipX.
        m_scrollTarget.set(
                m_scrollArea.point.x + m_scrollArea.size.width - m_clientArea.size.width, m_scrollTarget.y);
    }

    /**
     * Scroll to top margin
     *
     */
    public void scrollToTopMargin() {
        m_scrollTarget.set(m_scrollTarget.x, m_scrollArea.point.y);
    }

    /**
     * Scroll to bottom margin
     *
     */
    public void scrollToBottomMargin() {
        m_scrollTarget.set(m_scrollTarget.x, m_scrollArea.point.y + m_scrollArea.size.height - m_clientArea.size.height);
    }

    /**
     * Scroll position up
     *
     * @param diff Magnitude of scroll, default is height/8 (0)
     */
    void scrollUp(int diff) {
        // Zero means one eighth of the screen height. Example: height 320 gives 40.
        if(diff == 0)
            diff = GUIEngine.getGUIEngine().getScreenHeight() >> 3;

        // If the position is still moving down toward the target, the target steps back by diff
        // until it is not below the position, then is clipped. Example: position 10, target 50,
        // diff 16 give 34, 18, 2.
        if(m_scrollPosition.y < m_scrollTarget.y) {
            while(m_scrollPosition.y < m_scrollTarget.y) {
                m_scrollTarget.y -= diff;
            }
        } else
            m_scrollTarget.y = m_scrollPosition.y - diff;
        m_scrollTarget.y = scrollClipY(m_scrollTarget.y);
    }

    /**
     * Scroll position down
     *
     * @param diff Magnitude of scroll, default is height/8 (0)
     */
    public void scrollDown(int diff) {
        if(diff == 0)
            diff = GUIEngine.getGUIEngine().getScreenHeight() >> 3;

        // Mirror of scrollUp: steps the target down past the position when it is above it.
        if(m_scrollPosition.y > m_scrollTarget.y) {
            while(m_scrollPosition.y > m_scrollTarget.y) {
                m_scrollTarget.y += diff;
            }
        } else
            m_scrollTarget.y = m_scrollPosition.y + diff;
        m_scrollTarget.y = scrollClipY(m_scrollTarget.y);
    }

    /**
     * Scroll position left
     *
     * @param diff Magnitude of scroll, default is width/8 (0)
     */
    void scrollLeft(int diff) {
        if(diff == 0)
            diff = GUIEngine.getGUIEngine().getScreenWidth() >> 3;

        // Unlike scrollUp, the target steps back only once. Example: position 10, target 50, diff
        // 16 give 34.
        if(m_scrollPosition.x < m_scrollTarget.x)
            m_scrollTarget.x -= diff;
        else
            m_scrollTarget.x = m_scrollPosition.x - diff;
        m_scrollTarget.x = scrollClipX(m_scrollTarget.x);
    }

    /**
     * Scroll position right
     *
     * @param diff Magnitude of scroll, default is width/8 (0)
     */
    void scrollRight(int diff) {
        if(diff == 0)
            diff = GUIEngine.getGUIEngine().getScreenWidth() >> 3;

        // Mirror of scrollLeft.
        if(m_scrollPosition.x > m_scrollTarget.x)
            m_scrollTarget.x += diff;
        else
            m_scrollTarget.x = m_scrollPosition.x + diff;
        m_scrollTarget.x = scrollClipX(m_scrollTarget.x);
    }

    /**
     * Scroll in a given direction
     *
     * @param x,y Magnitudes of scroll in x and y directions
     */
    void scrollInDirection(final int x, final int y) {
        // Each axis is clipped after it moves.
        m_scrollTarget.x += x;
        m_scrollTarget.x = scrollClipX(m_scrollTarget.x);
        m_scrollTarget.y += y;
        m_scrollTarget.y = scrollClipY(m_scrollTarget.y);
    }

    /**
     * Moves a point to the binding point of the rect. In the low pair, 1 is the right edge, 2 the
     * centre, and 0 or 3 no change; 4 and 8 do the same vertically. Example: binding 8 with height
     * 30 adds 15.
     */
    private void bindingToTopLeft(final GUIPoint init, final GUISize rectSize, final int binding, final GUIPoint result) {
        result.set(init);

        // horizontal: 1 - right, 2 - center
        switch(binding & 3) {
            default: // do not change
                break;
            case 1:
                result.x += rectSize.width;
                break;
            case 2:
                result.x += (rectSize.width >> 1);
                break;
        }

        // vertical: 4 - bottom, 8 - center
        switch(binding & 0xc) {
            default: // do not change
            break;

            case 4:
                result.y += rectSize.height;
                break;

            case 8:
                result.y += (rectSize.height >> 1);
                break;
        }
    }

    /**
     * Pulls the point back by the widget's own size, the counterpart of bindingToTopLeft. Example:
     * alignment 2 with width 50 subtracts 25.
     */
    private void alignToTopLeft(final GUIPoint init, final GUISize rectSize, final int alignment, final GUIPoint result) {
        result.set(init);

        // horizontal: 1 - right, 2 - center
        switch(alignment & 3) {
            default: // do not change
                    break;
            case 1:
                result.x -= rectSize.width;
                break;
            case 2:
                result.x -= (rectSize.width >> 1);
                break;
        }

        // vertical: 4 - bottom, 8 - center
        switch(alignment & 0xc) {
            default: // do not change
                break;
            case 4:
                result.y -= rectSize.height;
                break;
            case 8:
                result.y -= (rectSize.height >> 1);
                break;
        }
    }

    /**
     * Get size
     *
     * @param result Receives the widget's size
     */
    public void getSize(final GUISize result) {
        result.set(m_bounds.size);
    }

    /**
     * Get position
     *
     * @param result Receives the widget's position
     */
    public void getPosition(final GUIPoint result) {
        result.set(m_bounds.point);
    }

    /**
     * Gets self min size
     *
     * @return Widget's min size
     */
    public GUISize getMinSize() {
        // Returns a copy, so changes by the caller do not affect the widget.
        return new GUISize(m_minSize);
    }

    /**
     * Sets self min size
     *
     * @param minSize New min size
     */
    public void setMinSize(final GUISize minSize) {
        // When the new minimum exceeds the bounds on either axis, the bounds are resized to
        // exactly the minimum size; otherwise only action 19 fires.
        if(m_minSize.width != minSize.width || m_minSize.height != minSize.height) {
            m_minSize.set(minSize);
            if (m_minSize.width > m_bounds.size.width || m_minSize.height > m_bounds.size.height)
                this.setSize(m_minSize);
            else
                activateAction(19);
        }
    }

    /**
     * Sets self size
     *
     * @param size New size
     */
    public void setSize(final GUISize size)
    {
        // Keeps the position; setBounds keeps the border widths.
        this.setBounds(new GUIRect(m_bounds.point, size));
    }

    /**
     * Set client area
     *
     * @param clientArea Area
     */
    void setClientArea(final GUIRect clientArea) {
        this.setClientArea(clientArea, false);
    }

    /**
     * Get client area
     *
     * @return Area
     */
    GUIRect getClientArea() {
         return m_clientArea;
    }

    /**
     * Set fit to background
     *
     */
    public void setFitBackground(boolean fit) {
        // Replaces the whole fit type, clearing any text or content fit bits.
        if(fit)
            m_fitType = 1;
        else
            m_fitType = 0;
    }

    /**
     * Is fitted to background
     *
     * @return If widget fits to background
     */
    boolean getFitBackground() {
        // True only when background fitting is the sole fit bit.
        return (m_fitType == 1);
    }

    /**
     * Set fit type
     *
     */
    void setFitType(final int fitType) {
        m_fitType = fitType;
    }

    /**
     * Get fit type
     *
     * @return Fit type
     */
    int getFitType() {
        return m_fitType;
    }

    /**
     * Set window background under borders
     *
     */
    void setWindowBackgroundUnderBorders(boolean underBorders) {
        m_windowBackgroundUnderBorders = underBorders;
    }

    /**
     * Is window background under borders
     *
     * @return If background is drawn under borders
     */
    boolean getWindowBackgroundUnderBorders() {
        return m_windowBackgroundUnderBorders;
    }

    /**
     * Get layer
     *
     * @return Layer
     */
    int getLayer() {
        return m_layer;
    }

    /**
     * Set self enabled
     *
     * @param enabled Is widget to be enabled
     */
    void setEnabled(boolean enabled) {
        // Flag 2 goes through setState, so transitions and actions 21 and 53 apply.
        this.setState(2, enabled);
    }

    /**
     * Is self enabled
     *
     * @return If Window is enabled
     */
    boolean getEnabled() {
        return this.getState(2);
    }

    /**
     * Set self visible
     *
     * @param visible Is widget to be visible
     */
    public void setVisible(boolean visible) {
        // Flag 1 goes through setState, so a hidden widget stays drawable until its transition
        // finishes.
        this.setState(1, visible);
    }

    /**
     * Is self visible
     *
     * @return If Window is visible
     */
    public boolean getVisible() {
        return this.getState(1);
    }

    /**
     * Focus self
     *
     */
    void focus() {
        // Ignored for widgets outside layer 0; see setFocused.
        this.setFocused(true);
    }

    /**
     * Is self focused
     *
     * @return If window is focused
     */
    boolean getFocused() {
        return this.getState(4);
    }

    /**
     * Set allow focusing disabled widget
     *
     */
    void setAllowFocusingDisabled(boolean allow) {
        m_allowFocusingDisabled = allow;
    }

    /**
     * Does widget allow focusing while disabled
     *
     * @return if disabled is allowed to be focused
     */
    boolean getAllowFocusingDisabled() {
        return m_allowFocusingDisabled;
    }

    /**
     * Set tab order
     * @param i Tab Index
     */
    void setTabIndex(int i) {
            m_tabIndex = i;
    }
    /**
     * Get tab order
     * @return Tab Index
     */
    int getTabIndex() {
            return m_tabIndex;
    }

    public synchronized GUIText getText() {
        return this.m_windowText;
    }

    /**
     * Key process delay
     *
     */
    public final void setKeyProcessDelay(final long delay) {
        m_keyProcessDelay = delay;
    }

    /**
     * Key process delay
     *
     */
    public final long getKeyProcessDelay() {
        return m_keyProcessDelay;
    }

    /**
     * Set key preview
     *
     */
    public final void setKeyPreview(boolean preview) {
        m_keyPreview = preview;
    }

    /**
     * Get key preview
     *
     */
    public final boolean getKeyPreview() {
        return m_keyPreview;
    }

    /**
     * Set transparent for clicks
     *
     */
    public final void setTransparentForClicks(boolean value) {
        m_transparentForClicks = value;
    }
    /**
     * Get transparent for clicks
     *
     */
    public final boolean getTransparentForClicks() {
        return m_transparentForClicks;
    }

    /**
     * Set transparent for drag
     *
     */
    public final void setTransparentForDrag(boolean value) {
        m_transparentForDrag = value;
    }

    /**
     * Get transparent for drag
     *
     */
    public final boolean getTransparentForDrag() {
        return m_transparentForDrag;
    }

    /**
     * Set keep touching when dragging
     *
     */
    public final void setKeepTouchingWhenDragging(boolean value) {
        m_keepTouchingWhenDragging = value;
    }

    /**
     * Get keep touching when dragging
     *
     */
    public final boolean getKeepTouchingWhenDragging() {
        return m_keepTouchingWhenDragging;
    }

    /**
     * Set allow drag
     *
     */
    public final void setAllowDrag(boolean value) {
        m_allowDrag = value;
    }

    /**
     * Get allow drag
     *
     */
    public final boolean getAllowDrag() {
        return m_allowDrag;
    }

    public final void setScrollPosition(final GUIPoint position) {
        m_scrollPosition.set(position);
    }

    public final GUIPoint getScrollPosition() {
        // Returns the internal point, so changing it moves the scroll position directly.
        return m_scrollPosition;
    }

    public final void setID(final int id) {
        m_id = id;
    }

    public final int getID() {
        return m_id;
    }

    public final void setVarName(final String varName) {
        m_var_name = varName;
    }

    public final String getVarName() {
        return m_var_name;
    }

    /**
     * Applies the same bit value to both, so the widget's matching edge sits on the matching edge
     * of the binding rect.
     */
    public final void setBindingAndAlignment(final int value) {
        setBinding(value);
        setAlignment(value);
    }

    public final void setBinding(final int binding) {
        m_binding = binding;
    }

    public final int getBinding() {
        return m_binding;
    }

    public final void setAlignment(final int alignment) {
        m_alignment = alignment;
    }

    public final int getAlignment() {
        return m_alignment;
    }

    public final void setLeftTopScrollMargin(final GUISize margin) {
        m_leftTopScrollMargin.set(margin);
    }

    public final GUISize getLeftTopScrollMargin() {
        // Returns the internal object, so changes take effect on the next scroll-area rebuild.
        return m_leftTopScrollMargin;
    }

    public final void setRightBottomScrollMargin(final GUISize margin) {
        m_rightBottomScrollMargin.set(margin);
    }

    public final GUISize getRightBottomScrollMargin() {
        return m_rightBottomScrollMargin;
    }

    /**
     * The child recorded by setFocusedChild; null while focus is in transit.
     */
    public final GUIWidget getFocusedChild() {
        return m_focusedChild;
    }

    public final void setTransitingFocus(final boolean value) {
        m_transitingFocus = value;
    }

    /**
     * True when the raw bounds cover the whole screen or any child in an out-of-bounds layer does.
     */
    public synchronized boolean isFullscreen() {
        if(m_bounds.getLeft() <= 0 &&  m_bounds.getTop() <= 0 && m_bounds.getRight() >= GUIEngine.getGUIEngine().getScreenWidth() && m_bounds.getBottom() >= GUIEngine.getGUIEngine().getScreenHeight())
            return true;

        for (int i = 0; i < GUIConst.OUT_OF_BOUNDS_LAYERS.length; i++) {
	        final Vector c = m_children[GUIConst.OUT_OF_BOUNDS_LAYERS[i]];
	        for(int c_i = 0; c_i < c.size(); c_i++) {
	            if(((GUIWidget)c.elementAt(c_i)).isFullscreen())
                    return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Combines the variable name, the XML field and Object.toString.
        return "{WIDGET: " + this.getVarName() + " / " + this.XML + " / " + super.toString() + "}";
    }
}
