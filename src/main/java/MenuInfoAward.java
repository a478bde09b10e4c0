/**
 * Shows a modal card for one award, filling two texts and an animation frame from the award index.
 * ShowForm goes through the instance stored by the constructor and sets the index before showing
 * the window, and the award sound plays on show.
 */
public class MenuInfoAward extends MG_WINDOW {

    public static final int WinInfoAwardID = 5;
    private static MenuInfoAward FormInfo;
    private static int AwardID;

    public MenuInfoAward() {
        super(WinInfoAwardID);
        FormInfo = this;
    }

    public static void ShowForm(int item) {
        if (FormInfo != null) {
            FormInfo.SetShopIndex(item);
            FormInfo.ShowModal();
        }
    }

    @Override
    public boolean OnShow(boolean modal) {
        MG_ENGINE.Sound.PlaySound(GameConfig.Sound_AwardInfo, 1);
        return true;
    }

    /**
     * The text id GameData.AwardText[index] fills object 4, the next text id fills object 3, and
     * the animation frame equals the index itself.
     */
    public void SetShopIndex(int index) {
        AwardID = index;
        MG_LOG.Print("Award " + AwardID);
        ((MG_TEXT) GetObject(4)).setTextStr(MG_ENGINE.getTexts(GameData.AwardText[AwardID]));
        ((MG_TEXT) GetObject(3)).setTextStr(MG_ENGINE.getTexts(GameData.AwardText[AwardID] + 1));        
        ((MG_ANIMATION) GetObject(5)).setFrame(AwardID);
    }

    @Override
    public boolean PerformKeyDown(int key) {
        // Key 19 closes the card; every key is reported as handled.
        if (key == 19) {
            Close();
        }
        return true;
    }
}
