/**
 * Keeps a table of windows indexed by id, with one active window and at most one modal window on
 * top of it, and sends input, per-frame logic and drawing to whichever of the two is on top.
 * InitArrayData sizes the table and sets Workable, and most methods return false until it has run.
 * Opening a modal through setModalWindow saves the previous modal in LastModalWindow. The next
 * Draw renders the level and the active window into a back texture and prepares the post effects,
 * and the modal window is only framed once all of them report ready. Closing sets ExitModalWindow,
 * which blocks input. DoFrame waits until every effect completes, then restores the previous
 * modal, posts message {5, id, result} and tells the parent window.
 */
public class MG_UI {
    /**
     * Capacity comes from MG_CONFIG.getMaxPostEffect(); only the first ModalEffectCount slots are
     * visited, and null slots are skipped.
     */
    MG_EFFECT[] ModalEffect;
    /**
     * Result given to CloseModalWindow; it goes into the close message and to the parent's
     * OnModalWinClose.
     */
    int ModalResultParam;
    boolean UseModalEffect;
    /**
     * Source offsets used when the back texture is drawn; each new capture resets them to 0.
     */
    int BackWindowOffsetX;
    int BackWindowOffsetY;
    /**
     * Holds the last return of the top window's PerformTouchDown; isInterceptTouch also reports
     * true whenever a modal is open.
     */
    boolean InterceptTouch;
    /**
     * Set once every effect reports preparation complete; until then effects are not drawn or
     * animated and the modal window is not framed.
     */
    boolean ModalEffectPrepare;
    int ModalEffectCount = 0;
    boolean Workable = false;
    /**
     * Window ids; -1 means none.
     */
    int ActiveWindow = -1;
    int ModalWindow = -1;
    int LastModalWindow = -1;
    /**
     * Nonzero while a modal is closing; input is dropped and the modal window is neither drawn nor
     * framed until the effects finish.
     */
    int ExitModalWindow = 0;
    /**
     * 0 means the back texture must be captured on the next modal Draw; 1 means it has been
     * captured and is reused.
     */
    int BackWindowsState = 0;
    /**
     * Table capacity, while WindowCount counts AddWindow calls, so filling the same id twice
     * counts twice.
     */
    int WindowArraySize = 0;
    int WindowCount = 0;
    MG_WINDOW[] Window = null;
    boolean UseActiveEffect = false;

    public MG_UI() {
        this.ModalEffect = new MG_EFFECT[MG_CONFIG.getMaxPostEffect()];
    }

    /**
     * Only grows the table: existing entries are copied, so InitArrayData(8) after a size of 5
     * keeps slots 0-4. A smaller or equal size leaves the table as it is but still sets Workable.
     */
    public boolean InitArrayData(int size) {
        try {
            int oldSize = this.WindowArraySize;
            if (size > oldSize) {
                MG_WINDOW[] newWins = new MG_WINDOW[size];
                MG_WINDOW[] oldWins = this.Window;
                if (oldWins != null) {
                    System.arraycopy(oldWins, 0, newWins, 0, oldSize);
                }
                this.Window = newWins;
                this.WindowArraySize = size;
            }
            this.Workable = true;
            return true;
        } catch (Exception e) {
            MG_LOG.Print("MG_UI: InitArrayData: Error: " + e.getMessage());
            return false;
        }
    }

    /**
     * An id at or beyond the capacity, or a call before InitArrayData, throws; the error is logged
     * and false returned without changing the count.
     */
    public boolean AddWindow(int id, MG_WINDOW win) {
        try {
            this.Window[id] = win;
            this.WindowCount++;
            return true;
        } catch (Exception e) {
            MG_LOG.Print("MG_UI: AddWindow: Error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Input goes to the modal window if one is open, else to the active window. Returns false when
     * not workable, while a modal is closing, or with no window; returns true even when the target
     * slot is null.
     */
    public boolean PerformTouchDown(int[][] touches) {
        if (!this.Workable) {
            return false;
        }
        if (this.ExitModalWindow != 0) {
            return false;
        }
        if (this.ModalWindow != -1) {
            MG_WINDOW win = this.Window[this.ModalWindow];
            if (win != null) {
                this.InterceptTouch = win.PerformTouchDown(touches);
            }
        } else {
            if (this.ActiveWindow == -1) {
                return false;
            }
            MG_WINDOW win2 = this.Window[this.ActiveWindow];
            if (win2 != null) {
                this.InterceptTouch = win2.PerformTouchDown(touches);
            }
        }
        return true;
    }

    /**
     * Same routing as PerformTouchDown, but the window's result is ignored and InterceptTouch is
     * left unchanged.
     */
    public boolean PerformTouchMove(int[][] touches) {
        if (!this.Workable) {
            return false;
        }
        if (this.ExitModalWindow != 0) {
            return false;
        }
        if (this.ModalWindow != -1) {
            MG_WINDOW win = this.Window[this.ModalWindow];
            if (win != null) {
                win.PerformTouchMove(touches);
            }
        } else {
            if (this.ActiveWindow == -1) {
                return false;
            }
            MG_WINDOW win2 = this.Window[this.ActiveWindow];
            if (win2 != null) {
                win2.PerformTouchMove(touches);
            }
        }
        return true;
    }

    public boolean PerformTouchUp(int[][] touches) {
        if (!this.Workable) {
            return false;
        }
        if (this.ExitModalWindow != 0) {
            return false;
        }
        if (this.ModalWindow != -1) {
            MG_WINDOW win = this.Window[this.ModalWindow];
            if (win != null) {
                win.PerformTouchUp(touches);
            }
        } else {
            if (this.ActiveWindow == -1) {
                return false;
            }
            MG_WINDOW win2 = this.Window[this.ActiveWindow];
            if (win2 != null) {
                win2.PerformTouchUp(touches);
            }
        }
        return true;
    }

    /**
     * Same routing and return rules as the touch handlers.
     */
    public boolean PerformKeyDown(int code) {
        if (!this.Workable) {
            return false;
        }
        if (this.ExitModalWindow != 0) {
            return false;
        }
        if (this.ModalWindow != -1) {
            MG_WINDOW win = this.Window[this.ModalWindow];
            if (win != null) {
                win.PerformKeyDown(code);
            }
        } else {
            if (this.ActiveWindow == -1) {
                return false;
            }
            MG_WINDOW win2 = this.Window[this.ActiveWindow];
            if (win2 != null) {
                win2.PerformKeyDown(code);
            }
        }
        return true;
    }

    public boolean PerformKeyUp(int code) {
        if (!this.Workable) {
            return false;
        }
        if (this.ExitModalWindow != 0) {
            return false;
        }
        if (this.ModalWindow != -1) {
            MG_WINDOW win = this.Window[this.ModalWindow];
            if (win != null) {
                win.PerformKeyUp(code);
            }
        } else {
            if (this.ActiveWindow == -1) {
                return false;
            }
            MG_WINDOW win2 = this.Window[this.ActiveWindow];
            if (win2 != null) {
                win2.PerformKeyUp(code);
            }
        }
        return true;
    }

    public boolean Draw() {
        if (!this.Workable) {
            return false;
        }
        // Without a modal, the active window is drawn, and an active effect is drawn over it once
        // all effects are ready.
        if (this.ModalWindow == -1) {
            if (this.ActiveWindow == -1) {
                return false;
            }
            this.Window[this.ActiveWindow].DrawBase();
            if (this.UseActiveEffect) {
                boolean allPrepared;
                // prepareEffect runs again on each frame until readiness is reached; the check
                // stops at the first effect not yet prepared.
                if (!this.ModalEffectPrepare) {
                    prepareEffect();
                    allPrepared = true;
                    for (int i = 0; i < this.ModalEffectCount && allPrepared; i++) {
                        MG_EFFECT effect = this.ModalEffect[i];
                        if (effect != null) {
                            allPrepared = effect.isPrepareCompleted();
                        }
                    }
                    if (allPrepared) {
                        this.ModalEffectPrepare = true;
                    }
                }
                if (this.ModalEffectPrepare) {
                    MG_ENGINE.Render.PerformDrawTask();
                    drawEffect();
                }
            }
        } else {
            // Runs once after each modal opening: the level (when the engine state is positive)
            // and the active window are rendered into the back texture, and effects are prepared
            // here, not on every frame.
            if (this.BackWindowsState == 0 && this.ExitModalWindow == 0) {
                if (MG_ENGINE.getEngineState() > 0) {
                    MG_ENGINE.Levels.Draw();
                }
                if (this.ActiveWindow != -1) {
                    this.Window[this.ActiveWindow].DrawBase();
                }
                MG_DRAW_DRIVER.RenderToTexture(MG_ENGINE.Render.getBackWindow());
                this.BackWindowsState = 1;
                this.BackWindowOffsetX = 0;
                this.BackWindowOffsetY = 0;
                prepareEffect();
            }
            // Later frames only poll readiness; with no effects or only null slots, the flag is
            // set at once.
            if (!this.ModalEffectPrepare) {
                boolean allPrepared2 = true;
                for (int i2 = 0; i2 < this.ModalEffectCount && allPrepared2; i2++) {
                    MG_EFFECT effect2 = this.ModalEffect[i2];
                    if (effect2 != null) {
                        allPrepared2 = effect2.isPrepareCompleted();
                    }
                }
                if (allPrepared2) {
                    this.ModalEffectPrepare = true;
                }
            }
            if (this.ModalEffectPrepare) {
                // The source rectangle is clamped to the smaller of view and real size, so a view
                // 800 wide with a real width of 1024 reads 800 texels, stretched over the full
                // view size.
                int backW = Math.min(MG_ENGINE.MainView.getWidth(), MG_ENGINE.MainView.getRealWidth());
                int backH = Math.min(MG_ENGINE.MainView.getHeight(), MG_ENGINE.MainView.getRealHeight());
                MG_DRAW_DRIVER.RenderTexture(MG_ENGINE.Render.getBackWindow(), 0, 0, backW, backH, this.BackWindowOffsetX, this.BackWindowOffsetY, MG_ENGINE.MainView.getWidth(), MG_ENGINE.MainView.getHeight(), true);
                drawEffect();
                // While closing, only the back texture and effects are drawn, and the modal window
                // is hidden.
                if (this.ExitModalWindow == 0) {
                    MG_WINDOW win = this.Window[this.ModalWindow];
                    if (win != null) {
                        win.DrawBase();
                    }
                    // Draws MenuShop's three sprites on top of the modal window, each only if
                    // shown and its texture is loaded.
                    if (MenuShop.ProcShow[0] || MenuShop.ProcShow[1] || MenuShop.ProcShow[2]) {
                        for (int i3 = 0; i3 < 3; i3++) {
                            if (MenuShop.ProcShow[i3] && MenuShop.ProcTexture[i3] != null) {
                                MenuShop.ProcSprite[i3].Draw(MenuShop.ProcX[i3], MenuShop.ProcY[i3], 0);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public boolean DoFrame() {
        if (!this.Workable) {
            return false;
        }
        // Before the back texture is captured, the level and the active window keep advancing
        // under the new modal.
        if (this.ModalWindow != -1) {
            if (this.BackWindowsState == 0) {
                if (MG_ENGINE.getEngineState() > 0) {
                    MG_ENGINE.Levels.Draw();
                }
                if (this.ActiveWindow != -1) {
                    this.Window[this.ActiveWindow].DoFrameBase();
                }
            }
            if (this.ModalEffectPrepare) {
                animateEffect();
                MG_WINDOW win = this.Window[this.ModalWindow];
                if (win != null && this.ExitModalWindow == 0) {
                    win.DoFrameBase();
                }
            }
            // Closing ends when every effect reports complete, which is at once with no effects.
            // The previous modal comes back; if there was none, the level and active window get
            // OnShow. Then the message is posted and the parent is told.
            if (this.ExitModalWindow != 0) {
                boolean allComplete = true;
                for (int i = 0; i < this.ModalEffectCount && allComplete; i++) {
                    MG_EFFECT effect = this.ModalEffect[i];
                    if (effect != null) {
                        allComplete = effect.isEffectComplete();
                    }
                }
                if (allComplete) {
                    int[] msg = {5, this.ModalWindow, this.ModalResultParam};
                    this.ExitModalWindow = 0;
                    int oldWindow = this.ModalWindow;
                    this.ModalWindow = this.LastModalWindow;
                    this.LastModalWindow = -1;
                    if (this.ModalWindow == -1) {
                        if (MG_ENGINE.getEngineState() > 0) {
                            MG_ENGINE.Levels.OnShow();
                        }
                        if (this.ActiveWindow != -1) {
                            this.Window[this.ActiveWindow].OnShow(false);
                        }
                    }
                    MG_ENGINE.AddMessage(msg);
                    if (this.Window[oldWindow].getParent() != null) {
                        this.Window[oldWindow].getParent().OnModalWinClose(oldWindow, this.ModalResultParam);
                    }
                }
            }
        } else {
            // An active effect animates until isEffectComplete, and clearing UseActiveEffect then
            // stops Draw from drawing it.
            if (this.ActiveWindow == -1) {
                return false;
            }
            this.Window[this.ActiveWindow].DoFrameBase();
            if (this.UseActiveEffect) {
                animateEffect();
                if (isEffectComplete()) {
                    this.UseActiveEffect = false;
                }
            }
        }
        return true;
    }

    /**
     * Unlike the touch and key handlers, this still reaches the modal window while it is closing.
     */
    public boolean Process(int[][] touches, int key) {
        if (!this.Workable) {
            return false;
        }
        if (this.ModalWindow == -1) {
            if (this.ActiveWindow == -1) {
                return false;
            }
            this.Window[this.ActiveWindow].ProcessBase(touches, key);
        } else {
            this.Window[this.ModalWindow].ProcessBase(touches, key);
        }
        return true;
    }

    public boolean PrepareMenu() {
        if (!this.Workable) {
            return false;
        }
        // Walks every slot up to the capacity, calling PrepareBase before Prepare on each non-null
        // window.
        for (int i = 0; i < this.WindowArraySize; i++) {
            if (this.Window[i] != null) {
                this.Window[i].PrepareBase();
                this.Window[i].Prepare();
            }
        }
        return true;
    }

    public void prepareEffect() {
        for (int i = 0; i < this.ModalEffectCount; i++) {
            MG_EFFECT effect = this.ModalEffect[i];
            if (effect != null) {
                effect.Prepare();
            }
        }
    }

    /**
     * True when no effects exist; stops at the first effect that is not complete.
     */
    public boolean isEffectComplete() {
        boolean complete = true;
        for (int i = 0; i < this.ModalEffectCount && complete; i++) {
            MG_EFFECT effect = this.ModalEffect[i];
            if (effect != null) {
                complete = effect.isEffectComplete();
            }
        }
        return complete;
    }

    public void animateEffect() {
        for (int i = 0; i < this.ModalEffectCount; i++) {
            MG_EFFECT effect = this.ModalEffect[i];
            if (effect != null) {
                effect.Animate();
            }
        }
    }

    /**
     * Gated by UseModalEffect, which takes the useEffect flag of the last setModalWindow call.
     */
    public void drawEffect() {
        if (this.UseModalEffect) {
            for (int i = 0; i < this.ModalEffectCount; i++) {
                MG_EFFECT effect = this.ModalEffect[i];
                if (effect != null) {
                    effect.Draw();
                }
            }
        }
    }

    /**
     * Draw waits for readiness again only while ModalEffectPrepare is false; once it is true, the
     * effect starts drawing at once.
     */
    public void setActiveEffect(int action) {
        for (int i = 0; i < this.ModalEffectCount; i++) {
            MG_EFFECT effect = this.ModalEffect[i];
            if (effect != null) {
                effect.SetAction(action);
            }
        }
        prepareEffect();
        this.UseActiveEffect = true;
    }

    public void CloseModalWindow(int resultParam) {
        setModalWindow(-1, resultParam, true);
    }

    public void setModalWindow(int win) {
        setModalWindow(win, 0, true);
    }

    /**
     * On open, the window that was on top loses focus and becomes the new window's parent, or null
     * with no active window. A replaced modal gets OnClose; with no modal open, the level gets
     * OnClose. Only one previous modal is kept, so a third modal overwrites LastModalWindow. On
     * close, only ExitModalWindow and the result are set, and DoFrame does the switch.
     */
    public void setModalWindow(int win, int resultParam, boolean useEffect) {
        this.UseModalEffect = useEffect;
        int i = 0;
        if (win == -1) {
            this.ExitModalWindow = 1;
            this.ModalResultParam = resultParam;
            if (this.ModalWindow != -1) {
                this.Window[this.ModalWindow].OnClose();
            }
        } else {
            MG_WINDOW modalWin = null;
            if (this.ModalWindow != -1) {
                modalWin = this.Window[this.ModalWindow];
                modalWin.OnClose();
            } else {
                MG_ENGINE.Levels.OnClose();
                if (this.ActiveWindow != -1) {
                    modalWin = this.Window[this.ActiveWindow];
                }
            }
            if (modalWin != null) {
                modalWin.OnFocusLost();
            }
            this.Window[win].setParent(modalWin);
            this.Window[win].StartOnceBase();
            this.Window[win].OnShow(true);
            // Forces a new back capture and a new round of effect preparation for the new modal.
            this.BackWindowsState = 0;
            this.ExitModalWindow = 0;
            this.LastModalWindow = this.ModalWindow;
            this.ModalWindow = win;
            this.ModalEffectPrepare = false;
        }
        // Effects get an action only when no modal lies beneath: the window id when opening over
        // the active window (say 3), and -1 when the bottom modal closes.
        if (this.LastModalWindow == -1 && useEffect) {
            while (i < this.ModalEffectCount) {
                MG_EFFECT effect = this.ModalEffect[i];
                if (effect != null) {
                    effect.SetAction(win);
                }
                i++;
            }
        }
    }

    public MG_WINDOW[] getWindows() {
        return this.Window;
    }

    /**
     * -1 gives null; any other id indexes the table directly.
     */
    public MG_WINDOW getWindow(int id) {
        if (id == -1) {
            return null;
        }
        return this.Window[id];
    }

    public void setWindows(MG_WINDOW[] windows) {
        this.Window = windows;
    }

    public int getWindowCount() {
        return this.WindowCount;
    }

    public void setWindowCount(int windowCount) {
        this.WindowCount = windowCount;
    }

    public int getActiveWindow() {
        return this.ActiveWindow;
    }

    /**
     * The old active window gets OnClose. The new one is started, given no parent and shown with
     * false; passing -1 just clears the active window.
     */
    public void setActiveWindow(int win) {
        if (this.ActiveWindow != -1) {
            this.Window[this.ActiveWindow].OnClose();
        }
        this.ActiveWindow = win;
        if (this.ActiveWindow != -1) {
            this.Window[win].StartOnceBase();
            this.Window[this.ActiveWindow].setParent(null);
            this.Window[this.ActiveWindow].OnShow(false);
        }
    }

    public int getModalWindow() {
        return this.ModalWindow;
    }

    /**
     * An out-of-range id is logged and gives null.
     */
    public MG_EFFECT getModalEffect(int id) {
        try {
            return this.ModalEffect[id];
        } catch (Exception e) {
            MG_LOG.Print("MG_UI: getModalEffect: Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Once the configured capacity is full, further effects are logged and dropped, and the count
     * does not change.
     */
    public void AddModalEffect(MG_EFFECT eff) {
        try {
            this.ModalEffect[this.ModalEffectCount] = eff;
            this.ModalEffectCount++;
        } catch (Exception e) {
            MG_LOG.Print("MG_UI: AddModalEffect: Error: " + e.getMessage());
        }
    }

    /**
     * Looks the object up in the modal window if one is open, else in the active window.
     */
    public MG_OBJECT2D GetObject(int id) {
        int win = this.ActiveWindow;
        int i = this.ModalWindow;
        if (i != -1) {
            win = i;
        }
        if (win != -1) {
            MG_WINDOW mgWin = this.Window[win];
            if (mgWin != null) {
                return mgWin.GetObject(id);
            }
        }
        return null;
    }

    public boolean isWorkable() {
        return this.Workable;
    }

    public void setWorkable(boolean workable) {
        this.Workable = workable;
    }

    public int getLastModalWindow() {
        return this.LastModalWindow;
    }

    public void setLastModalWindow(int lastModalWindow) {
        this.LastModalWindow = lastModalWindow;
    }

    public int getModalEffectCount() {
        return this.ModalEffectCount;
    }

    public void setModalEffectCount(int modalEffectCount) {
        this.ModalEffectCount = modalEffectCount;
    }

    public int getExitModalWindow() {
        return this.ExitModalWindow;
    }

    public void setExitModalWindow(int exitModalWindow) {
        this.ExitModalWindow = exitModalWindow;
    }

    public boolean isInterceptTouch() {
        return this.InterceptTouch || this.ModalWindow != -1;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.InterceptTouch = interceptTouch;
    }

    public int getBackWindowOffsetX() {
        return this.BackWindowOffsetX;
    }

    public void setBackWindowOffsetX(int backWindowOffsetX) {
        this.BackWindowOffsetX = backWindowOffsetX;
    }

    public int getBackWindowOffsetY() {
        return this.BackWindowOffsetY;
    }

    public void setBackWindowOffsetY(int backWindowOffsetY) {
        this.BackWindowOffsetY = backWindowOffsetY;
    }
}
