/**
 * Tutorial sequencer driven by DoFrame each frame: on a countdown it picks a lesson row for the
 * current window through getNextLesson, shows it one check later with MenuLesson.showLesson, marks
 * it in lessons, and follows the row's next-lesson link until a next id of 1000 ends the tutorial.
 * A row is chosen only while unshown, once its previous lesson has been shown, and when
 * isLessonEnabled accepts the current game state. getCursorPos turns a row's cursor columns into a
 * screen point.
 */
public class Lessons {
    private static boolean enabled;
    /**
     * Row indexes cached by getWndLessons(wid, lvl) for the window held in curWnd.
     */
    private static int[] wndLessons;
    /**
     * One flag per LESSONS row at the same index: 1 once the lesson has been shown, 0 while
     * pending.
     */
    private static int[] lessons;
    /**
     * Row index, not lesson id, of the lesson picked and waiting to be shown, or -1.
     */
    private static int currentLessonID;
    /**
     * Lesson id (LESSON_ID column) to try first at the next pick, or -1; the value 1000 ends the
     * tutorial.
     */
    private static int nextLessonID;

    public static boolean lessonsComplete;

    /**
     * Column indexes into a LESSONS row.
     */
    public static final int LESSON_ID = 0;
    public static final int LESSON_WND = 1;
    public static final int LESSON_LEVEL = 2;
    public static final int LESSON_TEXT = 3;
    public static final int LESSON_CURSOR_TYPE = 4;
    public static final int LESSON_V1 = 5;
    public static final int LESSON_V2 = 6;
    public static final int LESSON_ALING = 7;
    public static final int LESSON_NEXT_ID = 8;
    public static final int LESSON_PREV_ID = 9;
    public static final int LESSON_CLOSE_ON_CURSOR = 10;
    public static final int LESSON_BACK_FRAME = 11;
    public static final int FIRST_LVL = 0;
    public static final int BONUS_CARD = 10;
    public static final int BONUS_LVL = 9;


    public static final int CT_NONE = 0;
    public static final int CT_SOFT = 1;
    public static final int CT_VAR = 2;
    public static final int CT_POS = 3;


    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;

    public static final int TL = LEFT | TOP;
    public static final int TR = RIGHT | TOP;
    public static final int BL = LEFT | BOTTOM;
    public static final int BR = RIGHT | BOTTOM;


    public static final int SHOW_ITEM = 1;
    public static final int SHOW_TARGET = 2;
    public static final int SHOW_GEM = 3;
    public static final int SHOW_SHOP = 4;
    public static final int SHOW_FORCE = 5;
    public static final int SHOW_SLOT = 6;
    public static final int SHOW_BONUS = 7;
    public static final int SHOW_CLOCK = 8;

    /**
     * Every row uses FIRST_LVL as its level, which lets the level-0 lookup in getNextLesson reach
     * all of them; ids match row positions, but lookups still go through getLessonIndex.
     */
    private static int[][] LESSONS = new int[][]{
            {0, 10, FIRST_LVL, 158, CT_SOFT, 0, -1, 0, -1, -1, 0, 0},
            {1, 1, FIRST_LVL, 159, CT_SOFT, 1, -1, 0, 2, -1, 0, 0},
            {2, 1, FIRST_LVL, 162, CT_SOFT, 2, -1, 0, 3, 1, 0, 0},
            {3, 1, FIRST_LVL, 163, CT_SOFT, 3, -1, 0, -1, 2, 0, 0},
            {4, 10, FIRST_LVL, 164, CT_SOFT, 4, -1, TR, -1, -1, 1, 0},
            {5, 500, FIRST_LVL, 209, CT_SOFT, 4, -1, TR, -1, -1, 0, 0},
            {6, 1, FIRST_LVL, 166, CT_SOFT, 5, -1, BR, -1, -1, 0, 0},
            {7, 1, FIRST_LVL, 167, CT_SOFT, 6, -1, TR, -1, -1, 1, 0},
            {8, 500, FIRST_LVL, 168, CT_SOFT, 5, -1, BR, -1, -1, 0, 0},
            {9, 1, FIRST_LVL, 169, CT_SOFT, 7, -1, 0, -1, -1, 0, 0},
            {10, 1, FIRST_LVL, 204, CT_SOFT, 8, -1, TR, -1, -1, 0, 1},
            {11, 22, FIRST_LVL, 206, CT_SOFT, 9, -1, TL, -1, -1, 0, 0},
            {12, 500, FIRST_LVL, 207, CT_NONE, -1, -1, 0, -1, -1, 1, 0},
            {13, 500, FIRST_LVL, 208, CT_NONE, -1, -1, 0, -1, -1, 0, 0},
            {14, 22, FIRST_LVL, 165, CT_SOFT, 10, -1, BL, 11, 4, 0, 2}
    };

    private static final int lessonCheckTimeMax = 500;
    /**
     * Countdown in milliseconds to the next lesson check, reduced by each frame's delay.
     */
    private static int lessonCheckTime = 500;

    /**
     * Set to 5 when a lesson is picked and reduced only inside a check, so the lesson shows one
     * check period after it was picked rather than at once.
     */
    private static int waitTime;


    static {
        initLessons();
    }

    /**
     * Clears every shown flag and pending pick; curWnd = -1 forces getWndLessons(wid, lvl) to
     * rebuild its list on the next call.
     */
    public static void initLessons() {
        lessons = new int[LESSONS.length];

        lessonsComplete = false;
        curWnd = -1;
        wndLessons = new int[0];
        currentLessonID = -1;
        nextLessonID = -1;
        lessonCheckTime = lessonCheckTimeMax;
        waitTime = 0;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean en) {
        enabled = en;
    }

    public static void hideLesson(int i) {
        lessons[i] = 1;
    }

    public static int[] getLessons() {
        return lessons;
    }

    public static void setLessons(int[] les) {
        // On a length mismatch the saved flags go into an array as long as the longer of the two
        // and rows without a saved flag stay 0, pending; on equal length the given array itself is
        // kept, so later hideLesson calls write into it.
        if (les.length != lessons.length) {
            int[] tmp = new int[Math.max(les.length, lessons.length)];
            System.arraycopy(les, 0, tmp, 0, les.length);
            lessons = tmp;
        } else {
            lessons = les;
        }
    }

    public static int[] getLesson(int idx) {
        return LESSONS[idx];
    }

    /**
     * Returns the row holding the id, or -1 if none does.
     */
    public static int getLessonIndex(int id) {
        int ind = -1;
        for (int i = 0; i < LESSONS.length; i++) {
            if (LESSONS[i][LESSON_ID] == id) {
                return i;
            }
        }
        return ind;
    }

    // the in-game menu shares its lessons with window 1
    private static int covertWinID(int wid) {
        if (wid == GameConfig.getGameMenu()) {
            wid = 1;
        }
        return wid;
    }

    /**
     * Lists the rows of the window that have already been shown; one pass counts them to size the
     * array, a second fills it.
     */
    public static int[] getWndLessons(int wid) {
        int iCount = 0;
        wid = covertWinID(wid);

        for (int i = 0; i < LESSONS.length; i++) {
            if (LESSONS[i][LESSON_WND] == wid && lessons[i] == 1) {
                iCount++;
            }
        }
        int[] retVal = new int[iCount];
        iCount = 0;

        for (int i = 0; i < LESSONS.length; i++) {
            if (LESSONS[i][LESSON_WND] == wid && lessons[i] == 1) {
                retVal[iCount] = i;
                iCount++;
            }
        }
        return retVal;
    }

    /**
     * Raw window id that wndLessons was last built for; DoFrame also compares against it to detect
     * a window change.
     */
    private static int curWnd;

    public static int[] getWndLessons(int wid, int lvl) {
        // The cache is keyed on wid alone, so a different lvl for the same window returns the old
        // list; the raw id is compared, so the game menu and window 1 each cause a rebuild.
        if (curWnd != wid) {
            curWnd = wid;
            wid = covertWinID(wid);
            // A negative level means no level limit.
            if (lvl < 0) {
                lvl = 1000000;
            }
            int iCount = 0;
            for (int i = 0; i < LESSONS.length; i++) {
                if (LESSONS[i][LESSON_WND] == wid && lvl >= LESSONS[i][LESSON_LEVEL]) {
                    iCount++;
                }
            }
            wndLessons = new int[iCount];
            if (iCount > 0) {
                iCount = 0;
                for (int i = 0; i < LESSONS.length; i++) {
                    if (LESSONS[i][LESSON_WND] == wid && lvl >= LESSONS[i][LESSON_LEVEL]) {
                        wndLessons[iCount] = i;
                        iCount++;
                    }
                }
            }
        }
        return wndLessons;
    }

    public static int getNextLesson(int wid) {
        if (lessonsComplete) {
            return -1;
        }

        // A lesson already picked but not yet shown is returned again, so the pick holds across
        // checks.
        if (currentLessonID >= 0) {
            return currentLessonID;
        }

        if (nextLessonID >= 0) {
            int p = getLessonIndex(nextLessonID);
            // The link is cleared whether or not the linked lesson is accepted, so a rejected link
            // falls back to the window scan below.
            nextLessonID = -1;
            if (p >= 0 && lessons[p] == 0 && isLessonEnabled(LESSONS[p][LESSON_ID])) {
                return p;
            }
        }

        getWndLessons(wid, 0);
        int n = wndLessons.length;
        for (int i = 0; i < n; i++) {
            int p = wndLessons[i];
            // A row with no previous id, or with one not found in the table, has no prerequisite.
            int pp = LESSONS[p][LESSON_PREV_ID] < 0 ? -1 : getLessonIndex(LESSONS[p][LESSON_PREV_ID]);
            if (lessons[p] == 0 && (pp < 0 || (pp >= 0 && lessons[pp] == 1))) {
                if (isLessonEnabled(LESSONS[p][LESSON_ID])) {
                    return p;
                }
            }
        }
        return -1;
    }

    /**
     * Decides from live game and map state whether a lesson id may show now; ids 5, 12, 13 and any
     * id not listed return false. It has side effects: id 1 calls game.showHintAt, and id 3 passes
     * tmpList to getItemsByMask, and getSoftCursor case 3 reads tmpList[0] afterwards.
     */
    private static boolean isLessonEnabled(int id) {
        Game game = (Game)MG_ENGINE.Levels.getWindow(Game.winGameID);
        MenuMap menuMap = (MenuMap)MG_ENGINE.UI.getWindow(MenuMap.WinMapID);

        switch (id) {
            case 0:
                return true;
            case 1:
                if (game.showHint()) {
                    game.showHintAt(1, 1);
                    return true;
                }
                return false;
            case 2:
                return !game.isAnimation();
            case 3:
                if (game.getBoard().getItemsByMask(143, tmpList) > 0) {
                    return true;
                }
                return false;
            case 4:
                // Needs at least 25 coins and the map not animating.
                if (GameData.Game_Coin < 25 || menuMap.isAnimate()) {
                    return false;
                }
                return true;
            case 6:
                if (!game.isAnimation() && game.hasBonusSlot()) {
                    return true;
                }
                return false;
            case 7:
                return game.hasActiveSlot();
            case 8:
                return game.isForceFull();
            case 9:
                if (!game.isAnimation() && game.hasBonusOnBoard()) {
                    return true;
                }
                return false;
            case 10:
                if (game.getClockType() != 1) {
                    return false;
                }
                return true;
            case 11:
                if (GameData.getGamerBonusLevel(0) != 1) {
                    return false;
                }
                return true;
            case 12:
                return false;
            case 13:
                return false;
            case 14:
                if ((GameData.Game_Coin < 25) || (GameData.getGamerBonusLevel(0) != 0)) {
                    return false;
                }
                return true;
        }
        return false;
    }

    private static int[] tmpList = new int[64];

    /**
     * Resolves a CT_SOFT cursor variant to a screen point, mostly by asking the map, game, in-game
     * menu or shop window; an unlisted variant returns null.
     */
    private static int[] getSoftCursor(int var) {
        MG_BUTTON b;
        MenuMap wm = (MenuMap)MG_ENGINE.UI.getWindow(MenuMap.WinMapID);
        Game game = (Game)MG_ENGINE.Levels.getWindow(Game.winGameID);
        GameMenu gameMenu = (GameMenu)MG_ENGINE.UI.getWindow(GameMenu.winGameMenuID);
        MenuShop ws = (MenuShop)MG_ENGINE.UI.getWindow(MenuShop.WinShopID);

        int[] pos = new int[2];
        switch (var) {
            case 0:
                b = (MG_BUTTON)wm.GetObject(GameData.lvlID[FIRST_LVL]);
                // Centre of the first level's button on the map.
                pos[0] = b.getDrawCx() + b.getWidth() / 2;
                pos[1] = b.getDrawCy() + b.getHeight() / 2;
                return pos;
            case 1:
                return game.showHintAt(1, 1);
            case 2:
                return gameMenu.getMaxCrystalsPos();
            case 3:
                // Centre of the board item whose index sits in tmpList[0], shifted by the board
                // origin; it depends on isLessonEnabled(3) having filled tmpList first.
                pos[0] = game.getBoard().items[tmpList[0]].x + Match3Item.itemSize / 2 + game.getBoardX();
                pos[1] = game.getBoard().items[tmpList[0]].y + Match3Item.itemSize / 2 + game.getBoardY();
                return pos;
            case 4:
                return wm.getShopPos();
            case 5:
                return gameMenu.getForcePos();
            case 6:
                return gameMenu.getSlotPos();
            case 7:
                return game.getBonusPos();
            case 8:
                return gameMenu.getClockBarPos();
            case 9:
                return ws.getStarPos();
            case 10:
                return ws.getBonusCardPos();
        }
        return null;
    }

    /**
     * n is a row index; CT_NONE and unknown cursor types leave the result null.
     */
    public static int[] getCursorPos(int n) {
        int[] retVal = null;
        int[] Les = getLesson(n);
        if (Les != null) {
            switch (Les[LESSON_CURSOR_TYPE]) {
                case CT_NONE:
                    break;
                case CT_SOFT:
                    retVal = getSoftCursor(Les[LESSON_V1]);
                    break;
                case CT_VAR:
                    // V1 goes through GameConfig.port to give a sprite id, and V2 picks a
                    // rectangle in that sprite's frame 0.
                    int ii = GameConfig.port(Les[LESSON_V1]);
                    retVal = MG_ENGINE.Render.GetSprite(ii).getRectPosInFrame(0, Les[LESSON_V2]);
                    break;
                case CT_POS:
                    retVal = new int[]{Les[LESSON_V1], Les[LESSON_V2]};
                    break;
            }
        }
        return retVal;
    }

    public static void DoFrame() {
        if (lessonsComplete) {
            return;
        }
        int wid = MG_ENGINE.GetCurrentWindow();
        // No window, or window 15, leaves all lesson state untouched.
        if (wid < 0 || wid == 15) return;
        // A window change triggers an immediate check; curWnd is then updated by getWndLessons
        // when that check reaches getNextLesson, so this reset runs once per change.
        if (curWnd != wid) {
            lessonCheckTime = 0;
            currentLessonID = -1;
            nextLessonID = -1;
        }
        lessonCheckTime -= MG_ENGINE.getTaktMilisecDelay();
        if (lessonCheckTime <= 0) {
            lessonCheckTime = lessonCheckTimeMax;
            if (currentLessonID < 0) {
                currentLessonID = getNextLesson(wid);
                if (currentLessonID >= 0) {
                    // Picking and showing happen in different checks, separated by waitTime.
                    waitTime = 5;
                }
            }
            if (currentLessonID >= 0 && waitTime <= 0) {
                MenuLesson.showLesson(currentLessonID);
                if (currentLessonID >= 0) {
                    // The next link is followed only if the lesson is still unshown and still
                    // enabled after showLesson; the lesson is marked shown either way.
                    if (lessons[currentLessonID] == 0 && isLessonEnabled(LESSONS[currentLessonID][LESSON_ID])) {
                        nextLessonID = LESSONS[currentLessonID][LESSON_NEXT_ID];
                    }
                }
                hideLesson(currentLessonID);
                currentLessonID = -1;
                // Next id 1000 marks the whole tutorial complete, which stops all later checks.
                if (nextLessonID == 1000) {
                    nextLessonID = -1;
                    lessonsComplete = true;
                    return;
                }
                // A linked lesson is checked on the next frame; otherwise the next check waits
                // GameConfig.port(7) milliseconds.
                if (nextLessonID >= 0) {
                    lessonCheckTime = 0;
                } else {
                    lessonCheckTime = GameConfig.port(7);
                }
            }
            if (currentLessonID >= 0 && waitTime > 0) {
                waitTime -= MG_ENGINE.getTaktMilisecDelay();
            }
        }
    }
}
