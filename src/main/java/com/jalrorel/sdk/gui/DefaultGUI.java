/*
 * Implements the GUI interface with LCDUI Forms for message, select and input dialogs, and with
 * overlays painted on a Graphics each frame. Each dialog is a Window thread: it makes its Form the
 * current screen, polls until closed, reports its result to the listener, and puts back the screen
 * it replaced once it is the topmost window again. Image windows live in the DRAWABLES list, which
 * onDraw paints and the event handlers walk. The static fields currentWindow, iWaitScreens and the
 * article button fields are shared by every DefaultGUI instance.
 */
package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.AsyncImage;
import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class DefaultGUI implements GUI
{
    // common stuff

    private static Image imgFog = null;

    /**
     * Source of the Display that Form windows switch. Window stores its arguments only when this
     * is non-null.
     */
    private MIDlet midlet = null;

    /**
     * Image windows in z-order: later entries are painted on top and get input first. Every access
     * locks the vector itself.
     */
    private final Vector DRAWABLES = new Vector();

    /**
     * Screen size from onDisplayResize. It stays 0 until the first call, which shrinks the fog and
     * spinner to a single tile and a zero radius.
     */
    private int iScreenWidth = 0;
    private int iScreenHeight = 0;
    /**
     * While set, onDraw covers the screen with fog and isActive reports true.
     */
    private boolean bAppOnBackground = false;

    public DefaultGUI(MIDlet midlet)
    {
        this.midlet = midlet;
    }

    public boolean isFullScreen()
    {
        return false;
    }

    public boolean isUseGraphics()
    {
        return true;
    }

    public void onUpdate()
    {
    }

    /**
     * The layers are painted in a fixed order: drawables first, then the background fog over them,
     * then the wait spinner over everything.
     */
    public void onDraw(RenderContext rc)
    {
        if (rc == null)
        {
            return;
        }

        // The size test outside the lock only skips the lock when the list is empty. The loop
        // reads the size again while holding the lock.
        if (DRAWABLES.size() > 0)
        {
            synchronized (DRAWABLES)
            {
                for (int i = 0; i < DRAWABLES.size(); i++)
                {
                    ((Window) DRAWABLES.elementAt(i)).draw(rc.graphics);
                }
            }
        }

        if (bAppOnBackground)
        {
            drawAppOnBackground(rc.graphics);
        }

        // iWaitScreens counts wait screen windows that have not been closed, so the spinner shows
        // while at least one is open.
        if (iWaitScreens > 0)
        {
            drawWaitScreen(rc.graphics);
        }
    }

    public void onDisplayResize(int width, int height)
    {
        iScreenWidth = width;
        iScreenHeight = height;
    }

    /**
     * While the articles button is active, its rectangle alone decides the outcome and drawables
     * never see the event. The bounds array holds left, right, top and bottom, all inclusive. With
     * {10,50,20,60}, a tap at (30,40) fires the press listener and returns true. A tap at (5,40)
     * returns false.
     */
    public boolean onPointerEvent(int type, int x, int y)
    {
        try
        {
            if (articlesButtonQty > -1)
            {
                if (x >= articlesButtonDim[0] && x <= articlesButtonDim[1]
                    && y >= articlesButtonDim[2] && y <= articlesButtonDim[3])
                {
                    if (articlesButtonOnPressListener != null)
                    {
                       articlesButtonOnPressListener.onResult(null);
                    }

                    return true;
                }

                return false;
            }

            if (DRAWABLES.size() > 0)
            {
                synchronized (DRAWABLES)
                {
                    // Walks from top to bottom. Window.onPointerEvent returns false on every path,
                    // so each image whose box contains the point gets its click callback.
                    for (int i = DRAWABLES.size() - 1; i >= 0; i--)
                    {
                        if (((Window) DRAWABLES.elementAt(i)).onPointerEvent(type, x, y))
                        {
                            return true;
                        }
                    }
                }
            }

            // When the GUI is active, a pointer event is consumed unless the current window is an
            // articles button. Any exception ends in false.
            if (!isActive())
            {
                return false;
            }

            return (currentWindow.type != Window.TYPE_ARTICLES_BUTTON);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public boolean onKeyEvent(int type, int keyCode)
    {
        // Local copy, because the static currentWindow can be replaced by another window's thread
        // at any time.
        final Window window = currentWindow;

        // a released back key requests "back" on the current window
        if (window != null && type == HCLib.KEY_EVENT_RELEASED && keyCode == HCLib.KEY_ACTION_BACK)
        {
            try
            {
                // Only sets a flag. The window's own thread acts on it in its polling loop within
                // about 20 ms, so cancel handling stays off the event thread.
                window.bBack = true;

                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }

        // Window.onKeyEvent returns false, so after this loop the method ends in false.
        if (DRAWABLES.size() > 0)
        {
            synchronized (DRAWABLES)
            {
                for (int i = DRAWABLES.size() - 1; i >= 0; i--)
                {
                    if (((Window) DRAWABLES.elementAt(i)).onKeyEvent(type, keyCode))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean isActive()
    {
        return (currentWindow != null || articlesButtonQty > -1 || bAppOnBackground || DRAWABLES.size() > 0);
    }

    public void setAppOnBackground(boolean bAppOnBackground)
    {
        this.bAppOnBackground = bAppOnBackground;
    }

    public boolean isAppOnBackground()
    {
        return bAppOnBackground;
    }

    /**
     * Builds the fog tile once and shares it across instances: a 10x10 ARGB image with alpha 0x70
     * and RGB 0, a translucent black. Tiles run up to one past the edge so sizes that are not
     * multiples of 10 are fully covered. On 240x320 that gives 25 columns (x 0 to 240) and 33 rows
     * (y 0 to 320).
     */
    private void drawAppOnBackground(Graphics g)
    {
        try
        {
            if (imgFog == null)
            {
                final int alpha = 0x70;
                final int[] rgb = new int[10 * 10];

                for (int i = 0; i < rgb.length; i++)
                {
                    rgb[i] = alpha << 24;
                }

                imgFog = Image.createRGBImage(rgb, 10, 10, true);
            }

            for (int y = 0; y <= iScreenHeight + 1; y += imgFog.getHeight())
            {
                for (int x = 0; x <= iScreenWidth + 1; x += imgFog.getWidth())
                {
                    g.drawImage(imgFog, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Wait Screen stuff
    private static int iWaitScreens = 0;

    /**
     * Start angle of the spinner in degrees. It advances 18 per frame, so it returns to 0 after 20
     * frames.
     */
    private int waitScreenAngle = 0;

    private void drawWaitScreen(Graphics g)
    {
        try
        {
            // The radius is a twentieth of the shorter side. On 240x320 it is 12, so the arc box
            // is 24 pixels.
            final int r = Math.min(iScreenWidth, iScreenHeight) / 20;
            final int a = 0;
            final int x = iScreenWidth / 2;
            final int y = iScreenHeight / 2;

            g.setColor(0xffffff);
            // Resets the clip to the whole screen so a clip left on this Graphics earlier does not
            // cut the spinner.
            g.setClip(0, 0, iScreenWidth, iScreenHeight);
            // Two 42 degree sectors, 180 degrees apart. LCDUI angles run counterclockwise, so
            // subtracting the growing angle makes the pair turn clockwise.
            g.fillArc(x, y, 2 * r, 2 * r, a - waitScreenAngle, 42);
            g.fillArc(x, y, 2 * r, 2 * r, a - waitScreenAngle + 180, 42);

            // The modulo keeps the angle in 0 to 359. For example, 342 + 18 = 360 becomes 0.
            if ((waitScreenAngle += 18) >= 360)
            {
                waitScreenAngle %= 360;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Windows stuff
    private static final Object RUN_SYNC = new Object();

    /**
     * Topmost Form window, read and written in Window.run under RUN_SYNC. Each window puts back
     * the value it replaced when it finishes.
     */
    private static Window currentWindow = null;

    /**
     * Adds under the vector's lock so onDraw and the event loops never see the list change partway
     * through a walk.
     */
    private void addDrawable(Window window)
    {
        synchronized (DRAWABLES)
        {
            DRAWABLES.addElement(window);
        }
    }

    private void removeDrawable(Window window)
    {
        synchronized (DRAWABLES)
        {
            DRAWABLES.removeElement(window);
        }
    }

    // Articles button
    private static final int[] articlesButtonDim = new int[] { 0, 0, 0, 0 };

    /**
     * -1 means no articles button. Any other value makes isActive true and sends pointer events
     * only to the button hit test.
     */
    private static int articlesButtonQty = -1;

    /**
     * Called with null when a tap lands inside the articles button bounds. Cleared by close.
     */
    private static OnResultListener articlesButtonOnPressListener = null;

    /**
     * Called with null when the articles button window closes, then cleared.
     */
    private static OnResultListener articlesButtonListener = null;

    public WindowController showPromocodeDialog(Label titleLabel,
            Label hintLabel, Label footerLabel,
            Button okButton, Button closeButton,
            Button cancelButton, Button backButton,
            Button[] providerButtonsList, OnResultListener listener)
    {
        return null;
    }

    public WindowController showArticles(int section, Article[] articles,
            OnResultListener listener)
    {
        return null;
    }

    public WindowController showArticlesButton(int anchor, int pos_x,
            int pos_y, int button_size, int icon_size,
            OnResultListener onPressListener, OnResultListener listener)
    {
        return null;
    }

    /**
     * Each Button becomes a Command whose priority is its index plus 1, so commandAction recovers
     * the index as priority minus 1. The button at cancelIndex gets type CANCEL, which the back
     * key looks for. With {Yes, No} and cancelIndex 1, No is CANCEL with priority 2, and choosing
     * it reports Integer(1).
     */
    public WindowController showMessageBox(Label title, Label message,
            Button[] buttons, int cancelIndex, OnResultListener listener)
    {
        Command[] commands = null;
        final Form form = new Form(title != null ? title.text : null);
        final String text = (message != null ? message.text : null);

        if (text != null)
        {
            form.append(new StringItem(null, text));
        }

        if (buttons != null && buttons.length > 0)
        {
            commands = new Command[buttons.length];

            // the command priority keeps the button index + 1
            for (int i = 0; i < buttons.length; i++)
            {
                commands[i] = new Command(buttons[i].text, (i == cancelIndex) ? Command.CANCEL : Command.OK, i + 1);
                form.addCommand(commands[i]);
            }
        }

        final Window window = new Window(Window.TYPE_MESSAGE_BOX, form, commands, null, listener);
        // Returns once the window thread is running and has begun to take over the display.
        window.show();

        return window;
    }

    public WindowController showMessageBox(Label title, Label message,
            Button[] buttons, OnResultListener listener)
    {
        // A single button becomes the cancel target, so the back key selects it. With zero or
        // several buttons, -1 means no command is CANCEL.
        return (showMessageBox(title, message, buttons, ((buttons != null && buttons.length == 1) ? 0 : -1), listener));
    }

    /**
     * The ChoiceGroup is the window's data, so commandAction can read the selection. OK always
     * goes in slot 0 with priority 1, and Cancel goes in the last slot with priority 2. With only
     * a cancel button the array has one slot, and Cancel fills slot 0.
     */
    public WindowController showSelectBox(Label title, Label message,
            Button[] buttons, boolean exclusive, Button okButton,
            Button cancelButton, OnResultListener listener)
    {
        final Form form = new Form(title != null ? title.text : null);
        final String text = (message != null ? message.text : null);

        if (text != null)
        {
            form.append(new StringItem(null, text));
        }

        ChoiceGroup choice = null;

        if (buttons != null && buttons.length > 0)
        {
            choice = new ChoiceGroup(null, exclusive ? ChoiceGroup.EXCLUSIVE : ChoiceGroup.MULTIPLE);
            form.append(choice);

            for (int i = 0; i < buttons.length; i++)
            {
                choice.append(buttons[i].text, null);
            }

            // Preselecting the first item guarantees a radio list reports a valid index.
            if (exclusive)
            {
                choice.setSelectedIndex(0, true);
            }
        }

        int count = 0;

        if (okButton != null)
        {
            count++;
        }

        if (cancelButton != null)
        {
            count++;
        }

        Command[] commands = null;

        if (count > 0)
        {
            commands = new Command[count];

            if (okButton != null)
            {
                commands[0] = new Command(okButton.text, Command.OK, 1);
            }

            if (cancelButton != null)
            {
                commands[commands.length - 1] = new Command(cancelButton.text, Command.CANCEL, 2);
            }

            for (int i = 0; i < commands.length; i++)
            {
                form.addCommand(commands[i]);
            }
        }

        final Window window = new Window(Window.TYPE_SELECT_BOX, form, commands, choice, listener);
        window.show();

        return window;
    }

    /**
     * Each TextInput becomes one TextField, in order. Every field is SENSITIVE and NON_PREDICTIVE,
     * and is also UNEDITABLE when not editable and PASSWORD when hidden. LCDUI throws
     * IllegalArgumentException if the initial text is longer than maxSize. The TextInput array is
     * the window data, and on OK the entered texts are written back into those same objects.
     */
    public WindowController showInputBox(Label title, Label message,
            TextInput[] inputs, Button okButton, Button cancelButton,
            OnResultListener listener)
    {
        final Form form = new Form(title != null ? title.text : null);
        final String text = (message != null ? message.text : null);

        if (text != null)
        {
            form.append(new StringItem(null, text));
        }

        if (inputs != null && inputs.length > 0)
        {
            for (int i = 0; i < inputs.length; i++)
            {
                final int constraints = (inputs[i].editable ? 0 : TextField.UNEDITABLE)
                        | TextField.SENSITIVE | TextField.NON_PREDICTIVE
                        | (inputs[i].hidden ? TextField.PASSWORD : 0);

                final TextField field = new TextField(inputs[i].label, inputs[i].text, inputs[i].maxSize, constraints);
                field.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND);
                form.append(field);
            }
        }

        int count = 0;

        if (okButton != null)
        {
            count++;
        }

        if (cancelButton != null)
        {
            count++;
        }

        Command[] commands = null;

        if (count > 0)
        {
            commands = new Command[count];

            if (okButton != null)
            {
                commands[0] = new Command(okButton.text, Command.OK, 1);
            }

            if (cancelButton != null)
            {
                commands[commands.length - 1] = new Command(cancelButton.text, Command.CANCEL, 2);
            }

            for (int i = 0; i < commands.length; i++)
            {
                form.addCommand(commands[i]);
            }
        }

        final Window window = new Window(Window.TYPE_INPUT_BOX, form, commands, inputs, listener);
        window.show();

        return window;
    }

    public WindowController showProfileManager(OnResultListener onresultListener)
    {
        return null;
    }

    public WindowController showWaitScreen(Label title, OnResultListener listener)
    {
        // The constructor increments the wait screen count, so the spinner shows in onDraw until
        // close on this controller decrements it.
        return (new Window(Window.TYPE_WAIT_SCREEN, null, null, null, listener));
    }

    /**
     * The window joins DRAWABLES, so onDraw paints it every frame and pointer events reach its
     * click test. close removes it.
     */
    public WindowController showAnimation(AsyncImage aImage, int x, int y,
            int anchor, boolean autorefresh,
            OnResultListener onClickListener,
            OnResultListener listener)
    {
        Window w = new Window(Window.TYPE_ASYNC_IMAGE, null, null, aImage,
                listener, onClickListener);
        addDrawable(w);

        return w;
    }

    // Helper classes

    private final class Window extends Thread implements CommandListener, WindowController
    {
        /**
         * The type selects the behaviour of commandAction, close, processBackKey and draw.
         */
        public static final int TYPE_MESSAGE_BOX = 1;

        public static final int TYPE_SELECT_BOX = 2;

        public static final int TYPE_INPUT_BOX = 3;

        public static final int TYPE_STUB = 4;

        public static final int TYPE_ARTICLES_BUTTON = 5;

        public static final int TYPE_ARTICLES_WINDOW = 6;

        public static final int TYPE_WAIT_SCREEN = 7;

        public static final int TYPE_ASYNC_IMAGE = 8;

        /**
         * Set by run once it takes over a displayable. show polls it.
         */
        private boolean bRun = false;

        /**
         * Set by close, often from the LCDUI command thread, and ends the polling loop in run.
         */
        private volatile boolean bClose = false;

        /**
         * Set by onKeyEvent on the event thread and cleared by the window thread after handling
         * it.
         */
        private volatile boolean bBack = false;

        /**
         * Passed to the result listener when the window ends. It stays null when the dialog is
         * cancelled.
         */
        private Object oCloseResult = null;

        private int type = 0;

        private Displayable displayable = null;

        private Command[] commands = null;

        /**
         * Depends on the type: the ChoiceGroup for select boxes, the TextInput array for input
         * boxes, the AsyncImage for image windows.
         */
        private Object data = null;

        private OnResultListener onResultListener = null;
        private OnResultListener onClickListener = null;

        // img positioning
        private static final int POS_IND_X = 0;
        private static final int POS_IND_Y = 1;
        private static final int POS_IND_A = 2;

        /**
         * Drawn position and anchor, guarded by this array's monitor.
         */
        private final int[] pos = new int[3];
        /**
         * Position staged by setPosition. refresh copies it into pos, so the getters report staged
         * values, not drawn ones.
         */
        private final int[] pos_new = new int[3];

        /**
         * The fields are stored only when there is a midlet and the type either needs no
         * displayable or one is given. Otherwise type stays 0. The wait screen count is
         * incremented regardless.
         */
        public Window(int type, Displayable displayable, Command[] commands,
                Object data, OnResultListener onResultListener, OnResultListener onClickListener)
        {
            if (midlet != null)
            {
                if ((type == TYPE_ARTICLES_BUTTON) || (type == TYPE_WAIT_SCREEN) || (type == TYPE_ASYNC_IMAGE) || displayable != null)
                {
                    this.type = type;
                    this.displayable = displayable;

                    if (displayable != null)
                    {
                        // Routes the Form's command presses to commandAction on this window.
                        displayable.setCommandListener(this);
                    }

                    this.commands = commands;
                    this.data = data;
                    this.onResultListener = onResultListener;
                    this.onClickListener = onClickListener;
                }
            }

            if (type == TYPE_WAIT_SCREEN)
            {
                iWaitScreens++;
            }
        }

        public Window(int type, Displayable displayable, Command[] commands,
                Object data, OnResultListener onResultListener)
        {
            this(type, displayable, commands, data, onResultListener, null);
        }

        // Helper methods

        private void show()
        {
            // Starts the thread, then polls every 5 ms until run has set bRun.
            start();
            Thread.yield();

            while (!bRun)
            {
                Utils.sleep(5);
            }
        }

        public boolean onPointerEvent(int type, int x, int y)
        {
            if (this.type == TYPE_ASYNC_IMAGE)
            {
                final AsyncImage aImage = (AsyncImage) data;
                if (onClickListener != null && aImage != null && aImage.isReady() && aImage.getImage() != null)
                {
                    synchronized (pos)
                    {
                        // Inclusive box test starting at pos. With pos (100,50), a 40x30 image and
                        // a tap at (120,60), the listener receives {20,10}.
                        if ((x >= pos[POS_IND_X]) && (y >= pos[POS_IND_Y]) &&
                            (x <= pos[POS_IND_X] + aImage.getWidth()) && (y <= pos[POS_IND_Y] + aImage.getHeight()))
                        {
                            onClickListener.onResult(new int[]{ x - pos[POS_IND_X], y - pos[POS_IND_Y] });
                        }
                    }
                }
            }

            return false;
        }

        public boolean onKeyEvent(int type, int keyCode)
        {
            return false;
        }

        public void draw(Graphics g)
        {
            if (this.type == TYPE_ASYNC_IMAGE)
            {
                try
                {
                    final AsyncImage aImage = (AsyncImage) data;
                    if (aImage != null && aImage.isReady() && aImage.getImage() != null)
                    {
                        synchronized (pos)
                        {
                            // Holding the pos lock keeps refresh from changing the position
                            // halfway through a draw.
                            g.drawImage(aImage.getImage(), pos[POS_IND_X], pos[POS_IND_Y], pos[POS_IND_A]);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Implementation of CommandListener

        public void commandAction(Command c, Displayable d)
        {
            try
            {
                switch (type)
                {
                    case TYPE_ARTICLES_WINDOW:
                        {
                            oCloseResult = data;
                            close();
                            break;
                        }

                    case TYPE_STUB:
                        {
                            break;
                        }

                    case TYPE_MESSAGE_BOX:
                        {
                            oCloseResult = new Integer(c.getPriority() - 1);
                            close();
                            break;
                        }

                    case TYPE_INPUT_BOX:
                        {
                            // Cancel skips validation and closes with a null result.
                            if (c.getCommandType() != Command.CANCEL)
                            {
                                final TextInput[] inputs = (TextInput[]) data;
                                final Form form = (Form) displayable;

                                if (inputs != null && inputs.length > 0 && form != null)
                                {
                                    final int  items = form.size();
                                    final int inputs_length = inputs.length;
                                    int j = 0;

                                    // Walks the form items, skipping the leading message
                                    // StringItem, and pairs the j-th TextField with inputs[j].
                                    // With a message present, item 1 maps to inputs[0].
                                    for (int i = 0; i < items && j < inputs_length; i++)
                                    {
                                        final Item item = form.get(i);

                                        if (item instanceof TextField)
                                        {
                                            String text = ((TextField) item).getString();

                                            if (inputs[j].restrictions != null)
                                            {
                                                boolean checkfailed = false;

                                                // Every character must appear in restrictions, and
                                                // empty text passes. With restrictions "0123456789",
                                                // the text "12a" fails at 'a'.
                                                for (int i2 = 0; i2 < text.length(); i2++)
                                                {
                                                    if (inputs[j].restrictions.indexOf("" + text.charAt(i2)) < 0)
                                                    {
                                                        checkfailed = true;

                                                        break;
                                                    }
                                                }

                                                if (checkfailed)
                                                {
                                                    String s = Strings.getProperty(Strings.TXT_ERROR) + ": " + (inputs[j].label != null ? inputs[j].label : "");

                                                    showMessageBox(new Label(Strings.getProperty(Strings.TXT_ERROR)),
                                                            new Label(s),
                                                            new Button[]
                                                            {
                                                                    new Button(
                                                                            Strings.getProperty(Strings.TXT_OK),
                                                                            null, null, null)
                                                            }, null);

                                                    // Returning without close keeps the input dialog
                                                    // open. The error box opens above it as a new
                                                    // window.
                                                    return;
                                                }
                                            }

                                            if (inputs[j].validator != null)
                                            {
                                                String sError = inputs[j].validator.validate(text);

                                                // Any non-null error blocks closing. An empty string
                                                // blocks without showing a message.
                                                if (sError != null)
                                                {
                                                    if (sError.length() > 0)
                                                    {
                                                        String s = Strings.getProperty(Strings.TXT_ERROR) + ": " + (inputs[j].label != null ? inputs[j].label : "") + " (" + sError + ")";

                                                        showMessageBox(new Label(Strings.getProperty(Strings.TXT_ERROR)),
                                                                new Label(s),
                                                                new Button[]
                                                                {
                                                                        new Button(
                                                                                Strings.getProperty(Strings.TXT_OK),
                                                                                null, null, null)
                                                                }, null);
                                                    }

                                                    return;
                                                }
                                            }

                                            j++;
                                        }
                                    }

                                    // The second pass runs only after every field has passed, so
                                    // the inputs are never partly updated when validation fails.
                                    j = 0;

                                    for (int i = 0; i < items && j < inputs_length; i++)
                                    {
                                        final Item item = form.get(i);

                                        if (item instanceof TextField)
                                        {
                                            inputs[j++].text = ((TextField) item).getString();
                                        }
                                    }

                                    oCloseResult = inputs;
                                }
                            }

                            close();
                            break;
                        }

                    case TYPE_SELECT_BOX:
                        {
                            if (c.getCommandType() != Command.CANCEL)
                            {
                                final ChoiceGroup choice = (ChoiceGroup) data;

                                if (choice != null)
                                {
                                    // A radio list yields its index. For a MULTIPLE list LCDUI
                                    // returns -1, so the per-item flags are reported instead.
                                    final int index = choice.getSelectedIndex();

                                    if (index > -1)
                                    {
                                        oCloseResult = new Integer(index);
                                    }
                                    else
                                    {
                                        boolean bSelected[] = new boolean[choice.size()];
                                        choice.getSelectedFlags(bSelected);
                                        oCloseResult = bSelected;
                                    }
                                }
                            }

                            close();
                            break;
                        }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Implementation of WindowController

        public void close()
        {
            bClose = true;

            if (type == TYPE_ARTICLES_BUTTON)
            {
                articlesButtonQty = -1;

                if (articlesButtonListener != null)
                {
                    articlesButtonListener.onResult(null);
                }

                articlesButtonListener = null;
                articlesButtonOnPressListener = null;
            }
            else if (type == TYPE_WAIT_SCREEN)
            {
                iWaitScreens--;

                if (onResultListener != null)
                {
                    onResultListener.onResult(null);
                }
            }
            else if (type == TYPE_ASYNC_IMAGE)
            {
                // don't clean data object here

                removeDrawable(this);

                if (onResultListener != null)
                {
                    onResultListener.onResult(null);
                }
            }
        }

        /**
         * Makes the staged position the drawn one.
         */
        public void refresh()
        {
            synchronized (pos)
            {
                for (int i = 0; i < pos.length; i++)
                {
                    pos[i] = pos_new[i];
                }
            }
        }

        /**
         * The new values show up in draw and the click test only after refresh.
         */
        public void setPosition(int x, int y, int anchor)
        {
            synchronized (pos)
            {
                pos_new[POS_IND_X] = x;
                pos_new[POS_IND_Y] = y;
                pos_new[POS_IND_A] = anchor;
            }
        }

        public int getAnchor()
        {
            return pos_new[POS_IND_A];
        }

        public int getX()
        {
            return pos_new[POS_IND_X];
        }

        public int getY()
        {
            return pos_new[POS_IND_Y];
        }

        /**
         * Returns 0 for every type other than an image window with an image.
         */
        public int getWidth()
        {
            if (type == TYPE_ASYNC_IMAGE && data != null)
            {
                return ((AsyncImage) data).getWidth();
            }
            else
            {
                return 0;
            }
        }

        public int getHeight()
        {
            if (type == TYPE_ASYNC_IMAGE && data != null)
            {
                return ((AsyncImage) data).getHeight();
            }
            else
            {
                return 0;
            }
        }

        // Implementation of Thread

        public synchronized void run()
        {
            if (!bRun && displayable != null)
            {
                bRun = true;

                final Display display = Display.getDisplay(midlet);
                final Displayable oldDisplayable;
                final Window oldWindow;

                // The old screen and window are saved and this window installed under one lock, so
                // two windows starting together each record the other as the previous one.
                synchronized (RUN_SYNC)
                {
                    oldDisplayable = display.getCurrent();
                    oldWindow = currentWindow;
                    display.setCurrent(displayable);
                    currentWindow = this;
                    Thread.yield();
                }

                // Polls every 20 ms. A pending back key is handled on this thread.
                while (!bClose)
                {
                    if (bBack)
                    {
                        processBackKey();
                        bBack = false;
                    }

                    Utils.sleep(20);
                }

                // The listener runs on this window's thread before the previous screen comes back.
                if (onResultListener != null)
                {
                    onResultListener.onResult(oCloseResult);
                }

                // A window opened later replaces currentWindow. Waiting here makes windows
                // restore in stack order, so each one brings back the screen that was current
                // under it. The shared lock is released between checks.
                while (true)
                {
                    synchronized (RUN_SYNC)
                    {
                        if (currentWindow == this)
                        {
                            display.setCurrent(oldDisplayable);
                            currentWindow = oldWindow;
                            break;
                        }
                    }

                    Utils.sleep(15);
                }
            }
        }

        /**
         * Looks for a CANCEL command and closes with it. A message box reports that command's
         * index, which matches its button index because the command array parallels the buttons.
         * Other types report null. With no CANCEL command, the back key does nothing. A one-button
         * message box reports Integer(0).
         */
        private void processBackKey()
        {
            switch (type)
            {
                case TYPE_MESSAGE_BOX:
                case TYPE_SELECT_BOX:
                case TYPE_INPUT_BOX:
                case TYPE_ARTICLES_WINDOW:
                    {
                        if (commands != null)
                        {
                            for (int i = 0; i < commands.length; i++)
                            {
                                if (commands[i] != null && commands[i].getCommandType() == Command.CANCEL)
                                {
                                    oCloseResult = (type == TYPE_MESSAGE_BOX) ? new Integer(i) : null;

                                    close();
                                }
                            }
                        }

                        break;
                    }

                default:
                    {
                        break;
                    }
            }
        }
    }
}
