/**
 * Pages through help entries, each showing an animation frame, a text and a "page/total" label.
 * StartOnce binds the widgets and stores the animation's base position, OnShow restarts at the
 * first page, and the left and right buttons move between pages. Each Process call also jitters
 * the animation around its stored position.
 */
public class MenuHelp extends MG_WINDOW {

    private static MenuHelp FormThis;
    public static final int winMenuHelpID = 18;
    /**
     * Control ids compared against the second field of messages addressed to this window.
     */
    private static final int LEFT_BUTTON = 38;
    private static final int RIGHT_BUTTON = 39;
    /**
     * One page per GameData.pageHelp row; each row holds an animation frame and a text id.
     */
    private static final int PAGE_NUM = GameData.pageHelp.length;
    private int helpAnimX;
    private int helpAnimY;

    public MenuHelp() {
        super(winMenuHelpID);
        FormThis = this;
    }

    @Override
    public boolean OnShow(boolean modal) {
        page = 0;
        initPage();
        return true;
    }
    private MG_TEXT helpText;
    private MG_TEXT numText;
    private MG_ANIMATION helpAnim;

    @Override
    public boolean StartOnce() {
        page = 0;
        helpAnim = (MG_ANIMATION) GetObject(46);
        helpAnimX = helpAnim.getX();
        helpAnimY = helpAnim.getY();
        helpText = (MG_TEXT) GetObject(40);
        // Sets bit 0x20 in parameter 2 of the help text, keeping its other bits.
        helpText.setParametrs(2, helpText.getParametrs(2) | 0x20);
        numText = (MG_TEXT) GetObject(41);
        initPage();
        return true;
    }

    /**
     * Requires StartOnce to have bound the widgets; the label is 1-based, for example page 0 of 5
     * shows "1/5".
     */
    public void initPage() {
        helpAnim.setFrame(GameData.pageHelp[page][0]);
        helpText.setTextStr(MG_ENGINE.getTexts(GameData.pageHelp[page][1]));
        numText.setTextStr(Integer.toString(page + 1) + "/" + Integer.toString(PAGE_NUM));
    }
    int n = 0;
    private int page;
    @Override
    public boolean Process(int[][] msgs, int msgCnt) {
        // The offset is applied to the saved base position rather than the current one, so the
        // animation stays near where StartOnce found it.
        helpAnim.setX(helpAnimX + Utility.getRandom(2));
        helpAnim.setY(helpAnimY + Utility.getRandom(2));
        if (msgs != null) {
            for (int i = 0; i < msgCnt; i++) {
                // Only messages of type 1 whose third field is this window's id are handled.
                if (msgs[i][0] != 1 || msgs[i][2] != winMenuHelpID) {
                    continue;
                }
                MG_LOG.Print("page " + page);
                switch (msgs[i][1]) {
                    case LEFT_BUTTON:
                        // Clamped, so the first and last pages ignore further presses in that
                        // direction.
                        if (page > 0) {
                            page--;
                            initPage();
                        }
                        break;
                    case RIGHT_BUTTON:
                        if (page < PAGE_NUM - 1) {
                            page++;
                            initPage();
                        }
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Does nothing if no instance has been constructed, since the constructor is what sets
     * FormThis.
     */
    public static void ShowForm(int level) {
        if (FormThis != null) {
            FormThis.ShowModal();
        }
    }

    @Override
    public boolean PerformKeyDown(int key) {
        if (key == 19) {
            Close();
        }
        return true;
    }

    @Override
    public boolean OnClose() {
        return true;
    }
}
