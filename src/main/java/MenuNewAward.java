/**
 * Shows a modal award popup with a particle burst for about three seconds. The constructor stores
 * the instance in a static, so ShowForm can reach it. ShowForm calls SetAward before ShowModal
 * because OnShow reads the award animation that SetAward looks up. OnShow places a cloned emitter
 * at that animation's centre and queues it in a task manager, which DoFrame advances and DrawPost
 * draws. Process closes the popup once more than 3000 ms have passed, first storing the award as a
 * global parameter and saving user data.
 */
public class MenuNewAward extends MG_WINDOW {
    private int AwardID;

    public static final int winMenuNewAwardID = 7;
    /**
     * Shared by all instances. It is true from SetAward until Process closes the popup, and isShow
     * reports it.
     */
    private static boolean IsShow = false;

    private static MenuNewAward FormThis = null;

    private Emitter [] awardEmitters;
    private static final int SPRITE_PARTICLES = 155;

    private MG_ANIMATION awardAnim;
    private MG_TEXT awardText;

    private long startTime;

    private TaskManager tm;
    private int[] tmpTask;

    public MenuNewAward() {
        super(winMenuNewAwardID);
        FormThis = this;

        tm = new TaskManager();
        tmpTask = tm.getTmpTaskParam();

        awardEmitters = GameData.loadEmitters("effects/award.dat");
    }

    public static void ShowForm(int awardID) {
        if (FormThis != null) {
            FormThis.SetAward(awardID);
            FormThis.ShowModal();
        }
    }

    public void SetAward(int id) {
        AwardID = id;
        IsShow = true;

        ((MG_ANIMATION) GetObject(1)).ActiveAnimation();
        ((MG_ANIMATION) GetObject(1)).setFrame(0);

        awardAnim = ((MG_ANIMATION) GetObject(6));
        awardAnim.setVisible(false);
        awardText = ((MG_TEXT) GetObject(7));
        awardAnim.setFrame(AwardID);
        // AwardID must be a valid index into GameData.AwardText and a frame of the award
        // animation.
        awardText.setTextStr(MG_ENGINE.getTexts(GameData.AwardText[AwardID]));

        startTime = System.currentTimeMillis();
    }

    @Override
    public boolean StartOnce() {
        try {
            MG_SPRITE spr = MG_ENGINE.Render.GetSprite(SPRITE_PARTICLES);
            GameData.setEmitterSprite(awardEmitters, spr);

            return true;
        } catch (Exception e) {
            MG_LOG.Print("MenuNewAward: Init: Error: ");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean OnShow(boolean FirstTime) {
        MG_ENGINE.Sound.PlaySound(GameConfig.Sound_Award, 1);

        // The shared task parameter array receives the centre of the award animation as its first
        // two entries.
        tmpTask[0] = awardAnim.getDrawCx() + (awardAnim.getWidth() / 2);
        tmpTask[1] = awardAnim.getDrawCy() + (awardAnim.getHeight() / 2);
        awardEmitters[0].setXY(tmpTask[0], tmpTask[1]);
        // A clone is queued, so the template emitter stays unchanged for the next award.
        Emitter emt = awardEmitters[0].clone();
        ShowEffectTask task = new ShowEffectTask(emt);
        tm.add(task, tmpTask);

        return true;
    }

    public static boolean isShow() {
        return IsShow;
    }

    @Override
    public boolean DrawPost() {
        try {
            tm.draw();
            // Kept hidden so the engine does not draw it under the particles. It is shown only
            // while drawn here, on top, and then hidden again.
            awardAnim.setVisible(true);
            awardAnim.Draw();
            awardAnim.setVisible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean DoFrame() {
        try {
            tm.process(MG_ENGINE.getTaktMilisecDelay());

            return true;
        } catch (Exception e) {
            MG_LOG.Print("MenuNewAward: DoFrame: Error: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean Process(int[][] msg, int message) {
        if (IsShow) {
            // The timeout is checked only when Process runs, so the popup closes on the first call
            // after 3000 ms.
            if (System.currentTimeMillis() - startTime > 3000) {
                IsShow = false;
                GameData.setGlobalParam(new int[]{8, AwardID});
                GameData.saveUserData();
                Close();
            }
        }
        return true;
    }

}
