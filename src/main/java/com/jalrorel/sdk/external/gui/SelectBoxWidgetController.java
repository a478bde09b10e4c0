/*
 * Shows a list of toggleable items, building one row per Button from a template, and reports the
 * choice to an observer. open builds the rows, and each row's click carries its own index. Clicks
 * toggle a flag held in SelectBoxItem. In exclusive mode a click submits at once and the observer
 * gets an Integer index. Otherwise OK submits an array of booleans, one per row. Cancel and back
 * deliver null, and the dialog closes before the observer is told.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.Label;

import java.util.Hashtable;
import java.util.Vector;

class SelectBoxWidgetController extends DialogWidgetController {
    protected static final int ACTION_BASE = 65539;
    protected static final int ACTION_LAST = 65541;
    protected static final int ACTION_SELECT_BOX_ITEM_CLICK = 65540;
    private Button[] items;
    private OnResultListener observer;
    private Object userData;
    private boolean exclusive;
    private Vector selectBoxItems = null;

    public SelectBoxWidgetController(GUIController controller, int id, Label title, Label _message, Button[] items, boolean exclusive, String okLabel, String cancelLabel, OnResultListener observer, Object userData, int onBackButtonIndex) {
        // Exclusive mode passes no OK text, because a single item click already submits.
        super(controller, id, title, _message, exclusive ? null : okLabel, null, cancelLabel, null, onBackButtonIndex);
        this.items = items;
        this.exclusive = exclusive;
        this.userData = userData;
        this.observer = observer;
    }

    @Override
    public void open(boolean bForceOpen) {
        super.open(bForceOpen);
        GUIWidget rw = getRootWidget();
        getWidget(rw, getRootWidgetIds(), "scrollerPanel").setVisible(true);
        constructSelectBoxItems();
        rw.relayoutChildren();
        refresh();
    }

    @Override
    protected void setupSize() {
        // This uses the same small-screen rule as the promocode dialog: when the longer side is at
        // most 500, the dialog fills the screen and scrolls only when needed.
        if (Math.max(GUIController.screenWidth, GUIController.screenHeight) <= 500) {
            GUIWidget rw = getRootWidget();
            rw.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
            rw.refresh();
            rw.relayoutChildren();
            GUIEngine.getGUIEngine().process();
            enableScrolling(needScrolling());
            this.fullscreen = true;
            return;
        }
        super.setupSize();
    }

    void onSubmitPressed() {
        submit();
    }

    void onCancelPressed() {
        cancel();
    }

    void constructSelectBoxItems() {
        this.selectBoxItems = new Vector();
        GUIController gc = controllerWeakPtr();
        GUIImageManagerHash igm = gc.getGUIImageManagerHash();
        GUIFontHash gfh = gc.getGUIFontHash();
        // The container is later cast to GUIFlexGridLayout, so the layout file must define it as
        // that type.
        GUILayout contentContainer = (GUILayout) getWidget(getRootWidget(), getRootWidgetIds(), "contentContainer");
        contentContainer.addSpacer(new GUISize(), 0, 0);
        GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/selectBoxItem.wxs"));
        // The items array must be non-null. An empty array yields only the two spacers.
        int n = this.items.length;
        for (int i = 0; i < n; i++) {
            Hashtable hEventDescArr = new Hashtable();
            // The row index travels as action data, so onSelectBoxItemClick can find the matching
            // SelectBoxItem.
            hEventDescArr.put("OnSelectBoxItemClick", new GUILoader.GUIEventParams(ACTION_SELECT_BOX_ITEM_CLICK, i));
            GUIWidget rootWidget = loader.parse(hEventDescArr, gfh, igm);
            Hashtable rootWidgetIDs = loader.getWidgetIDs();
            GUIWidget control = getWidget(rootWidget, rootWidgetIDs, "titleTextField");
            control.setText(this.items[i].text);
            contentContainer.addChild(rootWidget, 6146, 3);
            // selectBoxItems keeps the same order as items, so index i refers to the same entry in
            // both.
            SelectBoxItem item = new SelectBoxItem(rootWidget);
            this.selectBoxItems.addElement(item);
        }
        contentContainer.addSpacer(new GUISize(), 0, 0);
        ((GUILayout.GUIFlexGridLayout) contentContainer).setGrowableRows(new int[]{0, contentContainer.getChildrenCount() - 1});
    }

    @Override
    public void processAction(GUIAction action) {
        int type = action.getType();
        // Code 65537 submits, 65538 cancels and 65540 toggles an item. Every other type is
        // ignored.
        if (type == 65537) {
            onSubmitPressed();
        } else if (type != 65538) {
            switch (type) {
                case ACTION_SELECT_BOX_ITEM_CLICK /* 65540 */:
                    onSelectBoxItemClick(action);
                    return;
                default:
                    return;
            }
        } else {
            onCancelPressed();
        }
    }

    private final void onSelectBoxItemClick(GUIAction action) {
        int index = action.getActionDataInt();
        // An index outside the built rows makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        SelectBoxItem item = (SelectBoxItem) this.selectBoxItems.elementAt(index);
        item.setState(!item.getState());
        // The widget's 32768 state flag is set to match the row's new flag.
        item.getWidget().setState(32768, item.getState());
        if (this.exclusive) {
            submit();
        }
    }

    void submit() {
        // Only exclusive mode uses selectedIndex, which holds the last selected row or -1 when
        // none is selected. For example, states {false, true, false} give 1.
        int selectedIndex = -1;
        int n = this.selectBoxItems.size();
        boolean[] states = new boolean[n];
        for (int i = 0; i < n; i++) {
            states[i] = ((SelectBoxItem) this.selectBoxItems.elementAt(i)).getState();
            if (this.exclusive && states[i]) {
                selectedIndex = i;
            }
        }
        Object resultData = states;
        // The dialog closes even when no observer is set. When one is set, it is notified only
        // after the close.
        close();
        if (this.observer != null) {
            OnResultListener onResultListener = this.observer;
            if (this.exclusive) {
                resultData = new Integer(selectedIndex);
            }
            onResultListener.onResult(resultData);
        }
    }

    void cancel() {
        close();
        if (this.observer != null) {
            this.observer.onResult(null);
        }
    }

    @Override
    public void setupRootWidgetBounds() {
        GUIWidget rw = getRootWidget();
        rw.setPosition(new GUIPoint(0, 0));
        controllerWeakPtr();
        rw.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
    }

    @Override
    public boolean isProcessKeyEvent(int keyEventType, int keyCode) {
        // Key code 7 is consumed while the dialog is not closing, but only event type 1 acts on
        // it. With onBackButtonIndex at -1 and cancel text present, it cancels. With an index
        // inside the row range, it toggles that row as if clicked. Other keys go to the base
        // class.
        if (!this.scheduleClose && keyCode == 7) {
            if (keyEventType == 1) {
                if (this.onBackButtonIndex == -1 && this.strCancelBtnText != null) {
                    onCancelPressed();
                } else if (this.selectBoxItems != null && this.onBackButtonIndex >= 0 && this.onBackButtonIndex < this.selectBoxItems.size()) {
                    onSelectBoxItemClick(new GUIAction(-1, this.onBackButtonIndex));
                }
            }
            return true;
        }
        return super.isProcessKeyEvent(keyEventType, keyCode);
    }

    /**
     * Pairs one row widget with its selection flag. The flag lives here and is copied onto the
     * widget on each click.
     */
    private static final class SelectBoxItem {
        private GUIWidget itemWidgetWeakPtr;
        private boolean state = false;

        public SelectBoxItem(GUIWidget itemWidget) {
            this.itemWidgetWeakPtr = itemWidget;
        }

        public void setState(boolean _state) {
            this.state = _state;
        }

        public boolean getState() {
            return this.state;
        }

        public GUIWidget getWidget() {
            return this.itemWidgetWeakPtr;
        }
    }
}
