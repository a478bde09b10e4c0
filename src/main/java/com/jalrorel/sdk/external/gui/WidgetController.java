/*
 * Abstract base for controllers that run as windows under a GUIController: it keeps the parent
 * controller and the screen size at construction time, leaves drawing, input handling, opening and
 * updating to subclasses, and on close detaches itself from the parent.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;
import com.jalrorel.sdk.gui.WindowController;

abstract class WidgetController implements WindowController {

    protected int screenWidth = 0;
    protected int screenHeight = 0;
    protected GUIController controllerWeakPtr;
    

    WidgetController(GUIController parent) 
    {
    	this.controllerWeakPtr = parent;
        // Captured once, so later changes to GUIController's screen size are not seen by this
        // instance.
        screenWidth = GUIController.screenWidth;
        screenHeight = GUIController.screenHeight;
    }

    @Override
    public void close()
    {
        GUIController controller = controllerWeakPtr;
        // Detaches from the parent first, then clears the parent's pending touch events so none
        // queued for this window are still delivered.
        controller.removeWidget(this);
        controller.getTouchEventQueue().clearQueue();
    }

    protected GUIController controllerWeakPtr() {
        return controllerWeakPtr;
    }

    protected int getVisibleWidgetsCount() {
        return controllerWeakPtr.getWidgets().size();
    }

    public abstract void draw(RenderContext context);

    public abstract boolean isFullScreen();

    public abstract boolean isModal();

    public abstract boolean isPointOnWidget(int x, int y);

    public abstract boolean isProcessKeyEvent(int keyCode, int keyAction);

    public abstract boolean isProcessPointerEvent(int x, int y);

    public abstract void open(boolean bInvokeModal);

    public abstract boolean processPointerEvent(int x, int y, int eventType);

    public abstract void update(long time);
}
