package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.OnResultListener;

/**
 * <p>This interface represents SDK ingame GUI.</p>
 */

public interface GUI
{

    /**
     * Returns true if application is working in full screen mode
     * 
     * @return true if application is working in full screen mode
     */
    public boolean isFullScreen();

    /**
     * Returns true if application is working in graphics mode
     * 
     * @return true if application is working in graphics mode
     */
    public boolean isUseGraphics();

    /**
     * Update step
     */
    public void onUpdate();

    /**
     * Draws the GUI
     * 
     * @param rc
     *            RenderContext object
     */
    public void onDraw(RenderContext rc);

    /**
     * Notifies about new display size
     * 
     * @param width
     * @param height
     */
    public void onDisplayResize(int width, int height);

    /**
     * Handles a key event
     * 
     * @param event
     * @param key_code
     * @return true if the event was consumed
     */
    public boolean onKeyEvent(int event, int key_code);

    /**
     * Handles a pointer event
     * 
     * @param event
     * @param x
     * @param y
     * @return true if the event was consumed
     */
    public boolean onPointerEvent(int event, int x, int y);

    /**
     * Returns true if any of its window is currently active (modal window etc...)
     * 
     * @return true if any of its window is currently active (modal window etc...)
     */
    public boolean isActive();

    /**
     * Set this flag to true when application is on background and back to false when it returns.
     * 
     * @param bAppOnBackground
     */
    public void setAppOnBackground(boolean bAppOnBackground);

    /**
     * @return true if this.setAppOnBackground(boolean) has been called with true
     */
    public boolean isAppOnBackground();

    /**
     * Shows a window with specified title, message and buttons.
     * 
     * @param titleLabel
     *            a Label instance for the window title (text only)
     * @param messageLabel
     *            a Label instance for the window message (text only)
     * @param buttons
     *            array of button instances
     * @param iCancelPriority
     *            if non-negative this parameter sets the index of button selected by CANCEL event, e.g. whenever Back
     *            key is pressed
     * @param listener
     *            object which implements OnResultListener interface to get message box dialog result
     * @return controller object
     */
    public WindowController showMessageBox(Label titleLabel, Label messageLabel, Button[] buttons, int iCancelPriority,
            OnResultListener listener);

    /**
     * Shows a window with specified title, message and buttons.
     * 
     * @param titleLabel
     *            a Label instance for the window title (text only)
     * @param messageLabel
     *            a Label instance for the window message (text only)
     * @param buttons
     *            array of button descriptors
     * @param listener
     *            object which implements OnResultListener interface to get message box dialog result
     * @return controller object
     */
    public WindowController showMessageBox(Label titleLabel, Label messageLabel, Button[] buttons, OnResultListener listener);

    /**
     * Shows a window with title, message, array of check box/radio button items and up to two buttons
     * 
     * @param titleLabel
     *            a Label instance for the window title (text only)
     * @param messageLabel
     *            a Label instance for the window message (text only)
     * @param items
     *            array of checkbox/radiobutton items
     * @param exclusive
     *            if this parameter is true then it shows radiobutton list, else it shows checkbox list
     * @param undecorOkButton
     *            OK button, may be null
     * @param undecorCancelButton
     *            cancel button, may be null
     * @param listener
     *            object which implements OnResultListener interface to get select box dialog result, result is an Integer
     *            index if there is a single selected item (in radiobutton case) or boolean[] array with selected item marks
     *            otherwise
     * @return controller object
     */
    public WindowController showSelectBox(Label titleLabel, Label messageLabel, Button[] items, boolean exclusive, Button undecorOkButton,
            Button undecorCancelButton, OnResultListener listener);

    /**
     * Shows an input dialog window
     * 
     * @param titleLabel
     *            a Label instance for the window title (text only)
     * @param messageLabel
     *            a Label instance for the window message (text only). This parameter may be null if there is no message
     *            on the dialog
     * @param inputs
     *            input items to receive a list of texts from
     * @param undecorOkButton
     *            OK button, may be null
     * @param undecorCancelButton
     *            cancel button, may be null
     * @param listener
     *            object which implements OnResultListener interface, result is an array of TextInput
     * @return controller object
     */
    public WindowController showInputBox(Label titleLabel, Label messageLabel, TextInput[] inputs, Button undecorOkButton,
            Button undecorCancelButton, OnResultListener listener);

    /**
     * Shows profile manager dialog
     * 
     * @param listener
     *            object which implements OnResultListener interface
     * @return controller object
     */
    public WindowController showProfileManager(OnResultListener listener);

    /**
     * Shows promo code dialog
     * 
     * @param titleLabel
     *            a Label instance for the window title (text only)
     * @param hintLabel
     *            a Label instance for the window hint
     * @param footerLabel
     *            a Label instance for the window footer
     * @param undecorOkButton
     *            OK button
     * @param undecorCancelButton
     *            cancel button
     * @param undecorBackButton
     *            back button
     * @param undecorHelpButton
     *            help button
     * @param undecorProviderButtons
     *            promo code providers buttons
     * @param listener
     *            object which implements OnResultListener interface to get promo code dialog result
     * @return controller object
     */
    public WindowController showPromocodeDialog(Label titleLabel, Label hintLabel, Label footerLabel,
            Button undecorOkButton, Button undecorCancelButton, Button undecorBackButton, Button undecorHelpButton,
            Button[] undecorProviderButtons, OnResultListener listener);

    /**
     * Shows wait screen
     * 
     * @param messageLabel
     *            a Label instance for the window message (text only)
     * @param listener
     *            object which implements OnResultListener interface, called when the wait screen is closed. This
     *            parameter may be null
     * @return controller object
     */
    public WindowController showWaitScreen(Label messageLabel, OnResultListener listener);

    /**
     * Shows animation
     * 
     * @param aImage
     *            an instance of image to show
     * @param x
     *            X position on the screen to draw image
     * @param y
     *            Y position on the screen to draw image
     * @param anchor
     *            image drawing anchor
     * @param autoRefresh
     *            set to true if animation has more than one frame
     * @param onClickListener
     *            object which implements OnResultListener interface, this parameter may be null if no listener need. callback
     *            method will receive int[2] with relative click position
     * @param listener
     *            object which implements OnResultListener interface, receives null when the image is closed by
     *            controller.close()
     * @return controller object
     */
    public WindowController showAnimation(AsyncImage aImage, int x, int y, int anchor, boolean autoRefresh,
            OnResultListener onClickListener, OnResultListener listener);

    /**
     * Shows articles sliding window
     * 
     * @param sectionNum
     *            selected page num of articles
     * @param articles
     *            list of articles
     * @param listener
     *            object which implements OnResultListener interface to get memorized articles sliding window state
     * @return controller object
     */
    public WindowController showArticles(int sectionNum, Article[] articles, OnResultListener listener);

    /**
     * Shows articles button.
     * 
     * @param anchor
     *            anchor used for the button
     * @param pos_x
     *            X position on the screen
     * @param pos_y
     *            Y position on the screen
     * @param button_size
     *            size of button in pixels
     * @param icon_size
     *            size of icon in pixels
     * @param onPressListener
     *            object which implements OnResultListener interface is called when article button is pressed
     * @param listener
     *            object which implements OnResultListener interface to get memorized button state
     * @return controller object
     */
    public WindowController showArticlesButton(int anchor, int pos_x, int pos_y, int button_size, int icon_size,
            OnResultListener onPressListener, OnResultListener listener);
}
