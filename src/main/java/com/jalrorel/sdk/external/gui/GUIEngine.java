/*
 * Keeps the single GUI engine that owns the open widgets, routes input to them, runs their queued
 * actions and draws them. Widgets opened with openWidget go either to a screen list or to a modal
 * stack. Whenever either list changes, or the background state does, a flag makes checkWidgetQueue
 * rebuild CURRENT_WIDGET_QUEUE, the back-to-front order shared by drawing, pointer hit tests and
 * per-frame processing. Each frame, process drains activated actions through processAction, which
 * can open, close, focus, scroll or navigate widgets, then lets every queued widget run, and draw
 * paints the same queue. Key and pointer events stay with one captured target from the event that
 * selects it until the event that releases it.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.gui.RenderContext;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Only one instance exists, made on the first getGUIEngine call; other classes reach the shared
 * widget lists, tokens and settings through it.
 */
class GUIEngine {

    public static final boolean DEBUG_DRAW_BOUNDS = false;

    /**
     * Drag phases held in m_dragState and read by getDragStart, getDrag and getDragEnd.
     */
    public static final int DS_NO_DRAG      = 0;
    public static final int DS_PENDING_THRESHOLD = 1;
    public static final int DS_START        = 2;
    public static final int DS_DRAG         = 3;
    public static final int DS_END          = 4;

    private static GUIEngine s_self = null;

    /**
     * Non-modal widgets in opening order, so the last one is drawn above the others of this list.
     * Wherever both lists are locked together, this one is locked first and MODAL_VIDGETS second.
     */
    private final Vector SCREEN_VIDGETS = new Vector();
    /**
     * Modal widgets as a stack used through the Vector interface: the last element is the top
     * modal, which receives keys and ends up last in the draw queue, above every other widget.
     */
    private final Vector MODAL_VIDGETS  = new Stack();

    /**
     * FIFO of actions pushed through pushActivatedAction, drained by processActions each frame or
     * one at a time by getActivatedAction.
     */
    private final Vector m_activatedActions = new Vector();

    /**
     * Case-insensitive token table, created only when the first non-null value is stored.
     */
    private Hashtable m_tokens = null;


    private GUIFont         m_font                  = null;
    private StringManager   m_stringManager         = null;
    private SoundManager    m_soundManager          = null;
    private GUIText         m_defaultTruncationText = new GUIText();


    private int screenWidth   = 0;
    private int screenHeight  = 0;
    /**
     * Minimum drag distance in pixels, computed in init from the longer screen side and never
     * below 18.
     */
    private int dragDeadZone = 0;

    /**
     * Scratch point reused by isPointOnWidget instead of allocating one per call.
     */
    private final GUIPoint isPointOnWidget_tmp = new GUIPoint();
    private boolean bAppOnBackground = false;
    private boolean bFullScreen = false;
    /**
     * Scratch point reused by onPointerEvent for the press position.
     */
    private final GUIPoint onPointerEvent_tmp_Point = new GUIPoint();
    /**
     * Widget that captured the current key sequence; set by an event with value 0 and cleared
     * after an event with value 1 has been delivered to it.
     */
    private GUIWidget keyEventTarget = null;
    /**
     * Widget that captured the current pointer sequence, kept and released by the same rule as
     * keyEventTarget.
     */
    private GUIWidget pointerEventTarget = null;
    private GUIWidget processKeyEvent_tmp = null;
    private int m_languageID;

    private boolean m_touchStart;
    private boolean m_touching;
    private boolean m_touchEnd;
    private GUIWidget m_dragTarget;
    private GUIWidget m_clickTarget;
    /**
     * Holds one of the DS_ constants and starts as DS_NO_DRAG in the constructor.
     */
    private int m_dragState;
    private int m_prevDragX;
    private int m_prevDragY;
    /**
     * Backdrop widget placed just under the top modal, or above all screen widgets when the app is
     * in the background. In the background it also takes any key or pointer event that nothing
     * else claims.
     */
    private final Fader fader = new Fader();
    /**
     * Back-to-front list of widgets, rebuilt by updateWidgetQueue. Index 0 is drawn first and
     * searched last for pointer hits.
     */
    private final Vector CURRENT_WIDGET_QUEUE = new Vector(5);
    /**
     * Set whenever a widget list or the background state changes. It starts true, so the first
     * call that needs the queue builds it.
     */
    private boolean bUpdateWidgetQueue = true;
    private GUIWidget draw_tmp = null;
    private GUIWidget drawWidgets_tmp = null;
    private GUIAction.GUIActionCallback processAction_tmp = null;
    private boolean m_tapPrevState = GUIInput.PtTap;
    private int m_dragThreshold = 5;

    /**
     * Screen size stays 0 until init supplies it, so getScreenRect returns an empty rect before
     * then.
     */
    private GUIEngine() {
        m_defaultTruncationText.setString("...");
        m_dragState = DS_NO_DRAG;
        m_actionVibrationEnabled = true;

        screenWidth = 0;
        screenHeight = 0;
    }

    /**
     * Sets the size that getScreenRect hands to every draw as bounds. The dead zone is one
     * fortieth of the longer side, with a floor of 18: 800 by 480 gives 20, while 480 by 320 gives
     * 12, which is raised to 18.
     */
    public void init(int maxWidth, int maxHeight)
    {
        screenWidth = maxWidth;
        screenHeight = maxHeight;
        dragDeadZone = Math.max(screenWidth, screenHeight) / 40;
        if (dragDeadZone < 18) {
            dragDeadZone = 18;
        }
        // The localization index is cached here, and OnLangChanged refreshes it later.
        m_languageID = Strings.getActiveLocalizationIndex();
        GUIInput.init(null);
        resetInput();
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static final GUIEngine getGUIEngine() {
        if (s_self == null) {
            s_self = new GUIEngine();
        }

        return s_self;
    }

    public int getDragDeadZone() {
        return dragDeadZone;
    }

    /**
     * While any modal is open, every point counts as on a widget. Otherwise the point is tested
     * against each screen widget in turn, and the result is true as soon as one contains it.
     */
    public boolean isPointOnWidget(int x, int y) {
        if (MODAL_VIDGETS.size() > 0)
            return true;
        if (SCREEN_VIDGETS.size() > 0) {
            synchronized (SCREEN_VIDGETS) {
                isPointOnWidget_tmp.set(x, y);
                int count = SCREEN_VIDGETS.size();
                for (int i = 0; i < count; i++) {
                    GUIWidget w = (GUIWidget) SCREEN_VIDGETS.elementAt(i);
                    if (w.isContainsPoint(isPointOnWidget_tmp))
                        return true;
                }
                return false;
            }
        }
        return false;
    }

    public boolean isAppOnBackground()
    {
        return bAppOnBackground;
    }

    /**
     * Whether the fader sits in the draw queue depends on this state, so the queue is marked for
     * rebuilding.
     */
    public void setAppOnBackground(boolean b)
    {
        bAppOnBackground = b;
        bUpdateWidgetQueue = true;
    }

    /**
     * Rebuilds the queue first if needed, so the answer reflects widgets opened or closed since
     * the last frame. The result is true when a full-screen widget cut the queue short.
     */
    public boolean isFullScreen()
    {
        synchronized (CURRENT_WIDGET_QUEUE) {
            checkWidgetQueue();
            return bFullScreen;
        }
    }

    /**
     * The fader is not counted, so this can be false while the app is in the background.
     */
    public boolean hasActiveWidgets()
    {
        return MODAL_VIDGETS.size() > 0 || SCREEN_VIDGETS.size() > 0;
    }

    /**
     * An event with value 0 picks a fresh target from processKeyEvent. Later events go to that
     * same target until one with value 1 has been delivered, after which the target is released.
     * Returns true when a target took the event, and also whenever the app is in the background.
     */
    public synchronized boolean onKeyEvent(KeyEventQueue.KeyEvent keyEvent) {
        boolean processed = keyEventTarget != null;
        if (keyEvent.event == 0) {
            GUIWidget w = processKeyEvent(keyEvent);
            if (w != null) {
                keyEventTarget = w;
                processed = true;
            } else {
                keyEventTarget = null;
                processed = false;
            }
        }
        if (keyEventTarget != null) {
            keyEventTarget.onKeyEvent(keyEvent);

            if (keyEvent.event == 1) {
                keyEventTarget = null;
            }
        }
        return processed || isAppOnBackground();
    }

    /**
     * Uses the same capture rule as onKeyEvent, but the target is found by a hit test at the press
     * point. Because later events go to the captured target whatever their position, a move or
     * release outside that widget still reaches it.
     */
    public synchronized boolean onPointerEvent(PointerEventQueue.PointerEvent pointerEvent) {
        boolean processed = pointerEventTarget != null;
        if (pointerEvent.event == 0) {
            onPointerEvent_tmp_Point.set(pointerEvent.x, pointerEvent.y);
            GUIWidget w = findPointerTarget(onPointerEvent_tmp_Point);
            if (w != null) {
                pointerEventTarget = w;
                processed = true;
            } else {
                pointerEventTarget = null;
                processed = false;
            }
        }
        if (pointerEventTarget != null) {
            pointerEventTarget.onReceivePointerEvent(pointerEvent);

            if (pointerEvent.event == 1) {
                pointerEventTarget = null;
            }
        }
        return processed || isAppOnBackground();
    }

    public void resetInput() {
        GUIInput.resetKeys();
    }

    /**
     * Keys go only to the top modal, or to the fader when the app is in the background; screen
     * widgets never get keys from here. The event itself is not inspected.
     */
    private GUIWidget processKeyEvent(KeyEventQueue.KeyEvent kEvent) {
        processKeyEvent_tmp = getTopModal();
        if (processKeyEvent_tmp != null)
            return processKeyEvent_tmp;
        if (isAppOnBackground()) {
            return fader;
        }
        return null;
    }

    /**
     * Searches from the end of the queue, where the topmost drawn widget sits, so the first hit is
     * the one painted on top. If no widget answers, the fader is used in the background and null
     * otherwise.
     */
    private GUIWidget findPointerTarget(GUIPoint p)
    {
        checkWidgetQueue();
        if (CURRENT_WIDGET_QUEUE.size() > 0) {
            synchronized (CURRENT_WIDGET_QUEUE) {
                int i = CURRENT_WIDGET_QUEUE.size() - 1;
                for (; i >= 0 ; i--) {
                    GUIWidget w = (GUIWidget) CURRENT_WIDGET_QUEUE.elementAt(i);
                    GUIWidget clicked = w.findPointerTarget(p);
                    if (clicked != null) {
                        return clicked;
                    }
                }
            }
        }

        if (isAppOnBackground()) {
            return fader;
        }

        return null;
    }

    /**
     * The fader counts as modal even though it is never on the modal stack.
     */
    public boolean isModalWidget(GUIWidget w) {
        return (MODAL_VIDGETS.contains(w)) || (w == fader);
    }

    public int getModalWidgetsCount()
    {
        return MODAL_VIDGETS.size();
    }

    public int getScreenWidgetsCount()
    {
        return SCREEN_VIDGETS.size();
    }

    /**
     * The action is queued rather than run at once: the next process call handles it, or
     * getActivatedAction hands it out.
     */
    void pushActivatedAction(GUIAction a) {
        m_activatedActions.addElement(a);
    }

    /**
     * Removes actions from the front of the queue and drops any whose onActivation returns true.
     * The first one that returns false is returned, and later actions stay queued. Returns null
     * once the queue is empty.
     */
    public GUIAction getActivatedAction() {
        while (m_activatedActions.size() > 0) {

            GUIAction a = (GUIAction) m_activatedActions.elementAt(0);
            m_activatedActions.removeElementAt(0);

            if (a.onActivation()) {
                continue;
            }
            return a;
        }

        return null;
    }

    /**
     * The size check is outside the lock, so lastElement can find the stack already emptied; the
     * exception it then throws is turned into null.
     */
    public GUIWidget getTopModal() {
        if (MODAL_VIDGETS.size() > 0) {
            synchronized (MODAL_VIDGETS) {
                try {
                    return (GUIWidget) MODAL_VIDGETS.lastElement();
                } catch (Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Updates the shared instance, which is this same object whenever the engine came from
     * getGUIEngine.
     */
    void OnLangChanged() {
        GUIEngine e = GUIEngine.getGUIEngine();
        e.m_languageID = Strings.getActiveLocalizationIndex();
    }

    /**
     * Draws the queue from index 0 upward, so later widgets paint over earlier ones.
     * getAnimationActive therefore reports only what was set since the previous draw finished.
     */
    public void draw(RenderContext context) {
        checkWidgetQueue();
        drawWidgets(context, CURRENT_WIDGET_QUEUE);
        /*
         * ANIMATION ACTIVITY FLAG IS RESET AFTER ALL DRAW CALLS
         */
        if (m_animationActive == true) {
            m_animationActive = false;
        }
    }

    /**
     * The flag is cleared before each rebuild, so a change flagged during the rebuild causes one
     * more pass instead of being lost.
     */
    private final void checkWidgetQueue() {
        while (bUpdateWidgetQueue) {
            bUpdateWidgetQueue = false;
            updateWidgetQueue();
        }
    }

    /**
     * Builds the back-to-front order by prepending. The modal stack is walked from its top down,
     * and right after the top modal a fader goes in front of it, so every lower modal and every
     * screen widget lies behind the fader. The screen list follows, also from last to first. A
     * full-screen widget ends the walk at once, so nothing behind it is drawn, hit or processed;
     * when the top modal is full screen, the fader is skipped. Example: screens S1, S2 and modals
     * M1, M2, none full screen, give S1, S2, M1, fader, M2.
     */
    private final void updateWidgetQueue() {
        synchronized (CURRENT_WIDGET_QUEUE) {
            CURRENT_WIDGET_QUEUE.removeAllElements();
            bFullScreen = false;
            // With nothing open and no background fader, the queue stays empty and the shared
            // rect, point and size pools are emptied.
            if (SCREEN_VIDGETS.size() == 0 && MODAL_VIDGETS.size() == 0 && !isAppOnBackground()) {
                clearPools();
                return;
            }

            boolean bFaderAdded = false;
            synchronized (MODAL_VIDGETS) {
                for (int i = MODAL_VIDGETS.size() - 1; i >= 0; i--) {
                    draw_tmp = (GUIWidget) MODAL_VIDGETS.elementAt(i);
                    CURRENT_WIDGET_QUEUE.insertElementAt(draw_tmp, 0);
                    if (draw_tmp.isFullscreen()) {
                        bFullScreen = true;
                        return;
                    }

                    if (!bFaderAdded) {
                        CURRENT_WIDGET_QUEUE.insertElementAt(fader, 0);
                        bFaderAdded = true;
                    }
                }
            }

            // In the background with no modal open, the fader still goes above all screen widgets.
            if (!bFaderAdded && isAppOnBackground()) {
                CURRENT_WIDGET_QUEUE.insertElementAt(fader, 0);
            }

            synchronized (SCREEN_VIDGETS) {
                for (int i = SCREEN_VIDGETS.size() - 1; i >= 0; i--) {
                    draw_tmp = (GUIWidget) SCREEN_VIDGETS.elementAt(i);
                    CURRENT_WIDGET_QUEUE.insertElementAt(draw_tmp, 0);
                    if (draw_tmp.isFullscreen()) {
                        bFullScreen = true;
                        return;
                    }
                }
            }
        }
    }

    private final void clearPools()
    {
        GUIRect.getPool().clear();
        GUIPoint.getPool().clear();
        GUISize.getPool().clear();
    }

    /**
     * Every widget gets the same full-screen bounds from one pooled rect, which is freed after the
     * loop. Each widget's drawScreenTop runs straight after its draw.
     */
    private final void drawWidgets(RenderContext context, Vector widgetQueue) {
        if (widgetQueue.size() == 0) {
            return;
        }

        synchronized (widgetQueue) {
            GUIRect bounds = GUIRect.getPool().lock();
            getScreenRect(bounds);
            for (int i = 0; i < widgetQueue.size(); i++) {
                drawWidgets_tmp = (GUIWidget) widgetQueue.elementAt(i);
                drawWidgets_tmp.draw(context, bounds);
                drawWidgets_tmp.drawScreenTop(context, bounds);
            }
            GUIRect.getPool().free(bounds);
        }
    }

    /**
     * Locks the screen list before the modal stack, the same order closeWidget and closeAll use,
     * so two threads never each hold one lock while waiting for the other. After joining its list
     * the widget receives activation 7, a modal one also takes focus, and the queue is rebuilt on
     * next use.
     */
    public void openWidget(GUIWidget w, boolean bModal) {
        synchronized (SCREEN_VIDGETS) {
            synchronized (MODAL_VIDGETS) {
                if (w == null)
                    return;

                if (bModal) {
                    MODAL_VIDGETS.addElement(w);
                } else {
                    SCREEN_VIDGETS.addElement(w);
                }

                w.activateAction(7, true);

                if (bModal) {
                    w.focus();
                }

                resetInput();

                bUpdateWidgetQueue = true;
            }
        }
    }

    /**
     * Fires activation 6 while the widget is still in its list, detaches it from its parent, and
     * then removes it from whichever list holds it. A widget on neither list is only detached.
     * Afterwards input is reset and the queue is marked for rebuilding.
     */
    public void closeWidget(GUIWidget w) {
        synchronized (SCREEN_VIDGETS) {
            synchronized (MODAL_VIDGETS) {
                if (w == null)
                    return;
                w.activateAction(6, true);
                GUIWidget p = w.getParent();
                if (p != null) {
                    p.removeChild(w);
                }
                if (w.m_parent != null) {
                    w.m_parent.removeChild(w);
                }
                SCREEN_VIDGETS.removeElement(w);

                MODAL_VIDGETS.removeElement(w);

                resetInput();

                bUpdateWidgetQueue = true;
            }
        }
    }

    /**
     * Closes widgets from the end of each list, the screen list first and then the modal stack,
     * until both are empty. Java monitors are reentrant, so the nested closeWidget calls retake
     * these locks without blocking.
     */
    void closeAll()
    {
        synchronized (SCREEN_VIDGETS) {
            synchronized (MODAL_VIDGETS) {
                Vector[] allVIDGETS = new Vector[] { SCREEN_VIDGETS, MODAL_VIDGETS };
                for (int i = 0; i < allVIDGETS.length; i++) {
                    while (allVIDGETS[i].size() > 0) {
                        try {
                            closeWidget((GUIWidget)allVIDGETS[i].lastElement());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the target only while a touch is starting; calls at any other time are ignored.
     */
    void setClickTarget(GUIWidget aClickTarget) {
        if (m_touchStart) {
            m_clickTarget = aClickTarget;
        }
    }

    /**
     * Actions run first because they may open or close widgets. The queue is then rebuilt so this
     * frame sees those changes, and only after that do input and widgets update.
     */
    public void process() {
        processActions();

        checkWidgetQueue();

        GUIInput.process();

        if (CURRENT_WIDGET_QUEUE.size() == 0) {
            return;
        }

        processWidgets(CURRENT_WIDGET_QUEUE);
    }

    /**
     * Walks from the end, so the topmost widget is processed first.
     */
    private final void processWidgets(Vector widgetQueue) {
        if (widgetQueue.size() == 0) {
            return;
        }

        synchronized (widgetQueue) {
            for (int i = widgetQueue.size() - 1; i >= 0; i--) {
                ((GUIWidget) widgetQueue.elementAt(i)).process();
            }
        }
    }

    /**
     * Drains the whole queue under its lock, dropping actions whose onActivation returns true and
     * passing the rest to processAction in arrival order. Because the size is checked on each
     * turn, an action added during the loop is handled in the same pass.
     */
    private final void processActions() {
        if (m_activatedActions.size() > 0) {
            synchronized (m_activatedActions) {
                while (m_activatedActions.size() > 0) {
                    GUIAction a = (GUIAction) m_activatedActions.elementAt(0);
                    m_activatedActions.removeElementAt(0);

                    if (a.onActivation()) {
                        continue;
                    }
                    processAction(a);
                }
            }
        }
    }

    /**
     * A pooled rect, point and size are locked before the switch and freed after it, so every case
     * must leave through break; a return inside the switch would keep them locked. A user callback
     * that returns true ends handling before anything is locked.
     */
    public void processAction(GUIAction action) {
        if (action == null)
            return;

        GUIWidget activationWidget = action.getActivatedWidget();

        // user-defined action types are offered to the widget's callback first
        if (activationWidget != null && action.getType() > 65536) {
            processAction_tmp = activationWidget.getUserActionCallback();
            if (processAction_tmp != null) {
                if (processAction_tmp.invoke(action))
                    return;
            }
        }

        GUIRect bounds = GUIRect.getPool().lock();
        GUIPoint point = GUIPoint.getPool().lock();
        GUISize size = GUISize.getPool().lock();

        switch (action.getType()) {
            case 1:
            case 2:
                GUIWidget e = null;
                boolean bModal = false;
                // Type 1 targets the activated widget, and type 2 targets the top modal with the
                // modal flag set. Either one stops when there is no target.
                if (action.getType() == 1) {
                    e = action.getActivatedWidget();
                } else {
                    e = getTopModal();
                    bModal = true;
                }
                if (e == null)
                    break;

                // A data value of 0 means the activation spot is reused as the opcode. The
                // activation data is passed on only when the opcode equals that spot: opcode 0
                // with spot 4 becomes 4 and keeps the data, while opcode 7 with spot 4 passes
                // null.
                int opCode = action.getActionDataInt();
                if (opCode == 0) {
                    opCode = action.getActivationSpot();
                }

                Object doAction_data = action.getActivationData();

                if (opCode != action.getActivationSpot()) {
                    doAction_data = null;
                }

                e.activateAction(opCode, bModal, doAction_data);
                break;


            case 3:
                // Opens the widget held in the action data as a modal.
                GUIWidget w = (GUIWidget) action.getActionDataPtr();
                openWidget(w, true);
                break;

            case 4:
                // Closes the top modal; when none is open, closeWidget ignores the null.
                closeWidget(getTopModal());
                break;

            case 5:
                // Runs updateOnOpen on the widget held in the action data.
                w = (GUIWidget) action.getActionDataPtr();
                w.updateOnOpen();
                break;

            case 6: {
                    // Attaches the data widget as a child of the top modal and fires activation 7
                    // on it, as openWidget does. Nothing happens unless both widgets exist.
                    GUIWidget top = getTopModal();
                    w = (GUIWidget) action.getActionDataPtr();
                    if (top != null && w != null) {
                        top.addChild(w);
                        w.activateAction(7, true);
                    }
                }
                break;

            case 7:
                closeWidget((GUIWidget) action.getActionDataPtr());
                break;

            case 8: {
                    // Focuses the descendant of the top modal whose ID is the data value,
                    // searching with the recursive flag set. A missing modal or child does
                    // nothing.
                    GUIWidget top = getTopModal();
                    GUIWidget child = top != null ? top.findChildByID(action.getActionDataInt(), true) : null;
                    if (top == null || child == null)
                        break;
                    child.focus();
                }
                break;

            case 9:
                // Types 9 through 24 forward to the activated widget for tab moves, state changes,
                // scrolling by the data amount or scrolling to a margin. Each does nothing when
                // there is no activated widget.
                if (activationWidget != null)
                    activationWidget.tabNext();

                break;

            case 10:
                if (activationWidget != null)
                    activationWidget.tabPrevious();

                break;

            case 11:
                if (activationWidget != null)
                    activationWidget.tabUp();

                break;

            case 12:
                if (activationWidget != null)
                    activationWidget.tabDown();

                break;

            case 13:
                if (activationWidget != null)
                    activationWidget.tabLeft();

                break;

            case 14:
                if (activationWidget != null)
                    activationWidget.tabRight();

                break;

            case 15:
                // Types 15 and 16 turn on and off the state given by the data value.
                if (activationWidget != null)
                    activationWidget.setState(action.getActionDataInt(), true);

                break;

            case 16:
                if (activationWidget != null)
                    activationWidget.setState(action.getActionDataInt(), false);

                break;

            case 17:
                if (activationWidget != null)
                    activationWidget.scrollUp(action.getActionDataInt());

                break;

            case 18:
                if (activationWidget != null)
                    activationWidget.scrollDown(action.getActionDataInt());

                break;

            case 19:
                if (activationWidget != null)
                    activationWidget.scrollLeft(action.getActionDataInt());

                break;

            case 20:
                if (activationWidget != null)
                    activationWidget.scrollRight(action.getActionDataInt());

                break;

            case 21:
                if (activationWidget != null)
                    activationWidget.scrollToTopMargin();

                break;

            case 22:
                if (activationWidget != null)
                    activationWidget.scrollToBottomMargin();

                break;

            case 23:
                if (activationWidget != null)
                    activationWidget.scrollToLeftMargin();

                break;

            case 24:
                if (activationWidget != null)
                    activationWidget.scrollToRightMargin();

                break;

            case 25: {
                    GUIWidget target = action.getActivatedWidget();
                    w = (GUIWidget) action.getActionDataPtr();

                    if (target != null && w != null) {

                        GUIWidget parent = w.getParent();
                        // The thumb's parent supplies the track height, and a thumb with no parent
                        // is left alone.
                        if (parent != null) {
                            // Moves the thumb in proportion to the scroll. For example, scroll 50
                            // over range 200 with a track of 100 px gives y = 50*100/200 = 25. When
                            // the scroll area is as tall as the client area, range is 0 and the
                            // thumb goes to the top.
                            int scroll = target.getScrollPosition().y + target.getLeftTopScrollMargin().height;
                            int range = target.getScrollArea().size.height - target.getClientArea().size.height;

                            w.getSize(size);
                            int data = range != 0 ? scroll * (parent.getClientArea().size.height - size.height) / range : 0;

                            w.getPosition(point);
                            // Only y changes; x is kept from the thumb's current position.
                            w.setPosition(new GUIPoint(point.x, data));
                        }
                    }
                }
                break;

            case 29: {
                    // Drags the thumb widget held in the data along its track and scrolls the
                    // activated widget to match. Only drag activations at spot 17 are handled.
                    w = (GUIWidget) action.getActionDataPtr();

                    GUIWidget target = action.getActivatedWidget();

                    if (target == null || w == null || action.getActivationSpot() != 17)
                        break;

                    GUIWidget parent = w.getParent();
                    if (parent != null) {
                        GUIWidget.SActivationDrag data = (GUIWidget.SActivationDrag) action.getActivationData();

                        w.getSize(size);

                        // Track length is the parent's client height minus the thumb height, for
                        // example 200 - 40 = 160.
                        int trkSize = parent.getClientArea().size.height - size.height;
                        int moveTo = 0;
                        w.getPosition(point);
                        GUIPoint position = new GUIPoint();
                        // The finger point is converted into the parent's coordinates so it can be
                        // compared with the thumb's own position.
                        w.windowToParent(data.currect, false, position);
                        w.getSize(size);
                        /*
                         * PUT ROTARY ON FINGER FOR CORRECT DRAG
                         */
                        position.y -= (size.height >> 1);
                        /*
                         * ADJUST NEW POSITION FOR DOWN MOVEMENT
                         */
                        boolean bOnTrackZone = true;
                        // Above the track, moveTo keeps its initial 0; below it, the thumb is
                        // clamped to the track end. With a thumb 40 high, a finger at parent y 10
                        // gives -10 and moveTo 0, while a finger at 200 gives 180, clamped to 160.
                        if (position.y < 0) {
                            bOnTrackZone = false;
                        } else if (position.y > trkSize) {
                            position.y = trkSize;
                        }

                        if (bOnTrackZone) {
                            moveTo = position.y;
                        }
                        int scrollTo = 0;

                        GUIRect scroll = target.getScrollArea();
                        GUIRect client = target.getClientArea();
                        // Maps the thumb position back to a scroll offset. For example, a scroll
                        // range of 300 with moveTo 40 and trkSize 120 gives 300*40/120 = 100. A
                        // negative result means the content fits, so nothing is moved. A trkSize
                        // of 0 gives a scroll offset of 0.
                        scrollTo = trkSize != 0 ? (scroll.size.height - client.size.height) * moveTo / trkSize : 0;
                        if (scrollTo >= 0) {
                            GUIPoint currScroll = target.getScrollPosition();
                            target.setScrollPosition(new GUIPoint(currScroll.x, scrollTo));
                            // The scroll target is set to the position just applied, so the two
                            // agree.
                            target.setScrollTarget(target.getScrollPosition());
                            // The thumb moves only when a scroll offset was applied.
                            w.getPosition(point);
                            w.setPosition(new GUIPoint(point.x, moveTo));
                        }
                    }
                }
                break;

            case 37: {
                    // A drag at spot 17 scrolls the activated widget by the previous point minus
                    // the current one. A finger moving from y 100 to y 130 passes -30 on y, the
                    // opposite sign of the finger's motion.
                    GUIWidget target = action.getActivatedWidget();

                    if (target == null || action.getActivationSpot() != 17)
                        break;

                    GUIWidget.SActivationDrag data = (GUIWidget.SActivationDrag) action.getActivationData();

                    target.scrollInDirection(data.previous.x - data.currect.x, data.previous.y - data.currect.y);
                }
                break;

            case 27:  {
                    // A click at spot 4 or 5 pages the activated widget. With a thumb widget in
                    // the data, a click at or above the thumb's top fires activation 13 and one at
                    // or below its bottom fires 14. A click on the thumb, or a thumb without a
                    // parent, fires nothing.
                    GUIWidget trackObject = (GUIWidget) action.getActionDataPtr();
                    GUIWidget target = action.getActivatedWidget();

                    if (target == null ||
                        (action.getActivationSpot() != 4 &&
                         action.getActivationSpot() != 5)) {
                        break;
                    }
                    GUIWidget.SActivationClick data = (GUIWidget.SActivationClick) action.getActivationData();

                    if (trackObject != null) {
                        if (trackObject.getParent() != null) {
                            trackObject.getBounds(bounds);
                            if (data.point.y <= bounds.point.y)
                                target.activateAction(13);
                            else if (data.point.y >= bounds.getBottom())
                                target.activateAction(14);
                        }
                        break;
                    }
                    // Without a thumb, half the target's height splits the two cases: with height
                    // 100, a click at y 30 fires 13 and one at y 70 fires 14.
                    target.getBounds(bounds);
                    if (data.point.y < (bounds.size.height >> 1))
                        target.activateAction(13);
                    else target.activateAction(14);
                }
                break;

            case 31:
                if (action.getActivationSpot() == 256) {
                    GUISlider.SActivationValueChanged data = (GUISlider.SActivationValueChanged) action.getActivationData();
                    action.getActionDataInt();
                    System.out.println("m_soundManager.setSoundLevel(sliderData.value); STUB");
                }
                break;

            case 32:
                if (action.getActivationSpot() == 256) {
                    GUISlider.SActivationValueChanged data = (GUISlider.SActivationValueChanged) action.getActivationData();
                    System.out.println("m_soundManager.setSoundLevel(sliderData.value); STUB");
                }
                break;

            case 33:
                if (action.getActivationSpot() == 256) {
                    GUISlider.SActivationValueChanged data = (GUISlider.SActivationValueChanged) action.getActivationData();
                    System.out.println("m_soundManager.setMusicLevel(sliderData.value); STUB");
                }
                break;

            case 34: {
                    // Re-fires the key code in the data on the activated widget: code 11 becomes
                    // activation 513, code 12 becomes 514 and any other code becomes 18. Each is
                    // sent with modal false and the key data attached.
                    GUIWidget target = action.getActivatedWidget();

                    if (target != null) {
                        GUIWidget.SActivationKeyPress data = new GUIWidget.SActivationKeyPress(action.getActionDataInt());
                        if (data.keyCode == 11) {
                            target.activateAction(513, false, data);
                        } else if (data.keyCode == 12) {
                            target.activateAction(514, false, data);
                        } else {
                            target.activateAction(18, false, data);
                        }
                    }
                }
                break;

            case 35: {
                    // Adds an http scheme when the string holds no "://", so a bare host name has
                    // a scheme before Utils.openBrowser receives it.
                    String target = (String)action.getActionDataPtr();
                    if (target != null) {
                        if (target.indexOf("://") < 0)
                            target = "http://" + target;
                        Utils.openBrowser(target);
                    }
                }
                break;

            case 36:
                // Closes every widget before shutting the library down through HCLib.
                closeAll();
                HCLib.destroy();
                break;

        }

        // Every case, including the early breaks, reaches this point, so each pooled object is
        // handed back.
        GUIRect.getPool().free(bounds);
        GUIPoint.getPool().free(point);
        GUISize.getPool().free(size);
    }

    /**
     * Ids are lowercased, so "Score" and "score" name one token. A null value removes the entry,
     * and storing null before any token exists allocates nothing.
     */
    void setToken(String id, Object value) {
        if (m_tokens == null) {
            if (value == null)
                return;
            m_tokens = new Hashtable();
        }

        if (value == null) {
            m_tokens.remove(id.toLowerCase());
        } else {
            m_tokens.put(id.toLowerCase(), value);
        }
    }

    /**
     * Matches ids regardless of case, and returns null when no token was ever stored or the id is
     * unknown.
     */
    Object getToken(String id) {
        if (m_tokens == null)
            return null;
        return m_tokens.get(id.toLowerCase());
    }

    /**
     * The rect has its origin at 0,0 and the size passed to init.
     */
    public void getScreenRect(GUIRect r) {
        r.set(0, 0, getScreenWidth(), getScreenHeight());
    }

    /**
     * These helpers copy the Graphics clip into r or replace the clip from r.
     */
    public static void getClippingRect(Graphics g, GUIRect r) {
        r.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }

    public static void setClippingRect(Graphics g, GUIRect r) {
        g.setClip(r.point.x, r.point.y, r.size.width, r.size.height);
    }

    /**
     * Narrows the current clip to its overlap with r instead of replacing it.
     */
    public static void intersectClippingRect(Graphics g, GUIRect r) {
        g.clipRect(r.point.x, r.point.y, r.size.width, r.size.height);
    }

    /**
     * Tests whether the x spans [x, x + width) of the two boxes overlap; edges that only touch do
     * not count. With p1.x 10 and width 20, p2.x 25 overlaps and p2.x 30 does not, and p2.x 0 with
     * width 10 ends at 10 and does not overlap either.
     */
    public static boolean vIntersectionTest(GUIPoint p1, GUISize s1, GUIPoint p2, GUISize s2) {
        if (p2.x >= p1.x) {
            if (p2.x < (p1.x + s1.width))
                return true;
        } else if ((p2.x + s2.width) <= (p1.x + s1.width)) {
            if ((p2.x + s2.width) > p1.x) {
                return true;
            }
        } else if (p2.x <= p1.x && (p2.x + s2.width) >= (p1.x + s1.width)) {
            return true;
        }

        return false;
    }

    /**
     * Runs the same test on the y spans, using heights.
     */
    public static boolean hIntersectionTest(GUIPoint p1, GUISize s1, GUIPoint p2, GUISize s2) {
        if (p2.y >= p1.y) {
            if (p2.y < (p1.y + s1.height))
                return true;
        } else if ((p2.y + s2.height) <= (p1.y + s1.height)) {
            if ((p2.y + s2.height) > p1.y) {
                return true;
            }
        } else if (p2.y <= p1.y && (p2.y + s2.height) >= (p1.y + s1.height)) {
            return true;
        }

        return false;
    }

    /**
     * Set through setAnimationActive and cleared at the end of each draw.
     */
    private boolean m_animationActive;
    /**
     * The constructor runs after this initializer and sets the value to true.
     */
    private boolean m_actionVibrationEnabled = false;


    public final int getScreenWidth() {
        return screenWidth;
    }

    public final int getScreenHeight() {
        return screenHeight;
    }

    public void setEnableVibration(boolean b) {
        m_actionVibrationEnabled = b;
    }

    public boolean getEnableVibration() {
        return m_actionVibrationEnabled;
    }

    /**
     * Returns the value cached at init and refreshed by OnLangChanged, not a live read from
     * Strings.
     */
    public int getLanguageID() {
        return m_languageID;
    }

    public void setStringManager(StringManager m) {
        m_stringManager = m;
    }

    public StringManager getStringManager() {
        return m_stringManager;
    }

    public void setSoundManager(SoundManager m) {
        m_soundManager = m;
    }

    public SoundManager getSoundManager() {
        return m_soundManager;
    }

    public void setFont(GUIFont font) {
        m_font = font;
    }

    public void setFont(ImageFont font) {
        setFont(new GUIFont(font));
    }

    public void setFont(Font font, int style) {
        setFont(new GUIFont(font, style));
    }

    /**
     * A plain platform font is wrapped in a GUIFont with style -1.
     */
    public void setFont(Font font) {
        setFont(new GUIFont(font, -1));
    }

    public GUIFont getFont() {
        return m_font;
    }

    GUIText getDefaultTruncationText() {
        return m_defaultTruncationText;
    }

    void setDefaultTruncationText(GUIText t) {
        m_defaultTruncationText = t;
    }

    void setAnimationActive(boolean b) {
        m_animationActive = b;
    }

    void setAnimationActive() {
        m_animationActive = true;
    }

    boolean getAnimationActive() {
        return m_animationActive;
    }

    boolean getTouchStart() {
        return m_touchStart;
    }

    boolean getTouching() {
        return m_touching;
    }

    boolean getTouchEnd() {
        return m_touchEnd;
    }

    boolean getDragStart() {
        return m_dragState == DS_START;
    }

    /**
     * True from DS_START through DS_END inclusive; DS_NO_DRAG and DS_PENDING_THRESHOLD do not
     * count.
     */
    boolean getDrag() {
        return m_dragState == DS_START || m_dragState == DS_DRAG || m_dragState == DS_END;
    }

    boolean getDragEnd() {
        return m_dragState == DS_END;
    }
}
