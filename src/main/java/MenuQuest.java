/**
 * Shows the quest book window: for page i it stretches the image "/img/quest(i+1).(stage).jpg"
 * over the content container and shows text 177+i beneath it. ShowForm(int) opens one given page
 * with the arrows hidden, while ShowForm() opens the last unlocked page (pageBook - 1) with
 * left/right arrows that move between pages 0 and pageBook - 1. The current page is static, so it
 * is shared across openings. The one texture is recycled before each page load and when the window
 * closes.
 */
public class MenuQuest extends MG_WINDOW {
   public static final int CloseBtn = 7;
   public static int WinQuestID = 25;
   private static MenuQuest Form = null;
   public static final int LeftBtn = 8;
   public static final int RightBtn = 9;
   private static int page = 0;
   private MG_CONTAINER ContParent;
   private MG_TEXTURE BackGround;
   private MG_SPRITE BackGroundSprite;
   public MG_BUTTON closeButton;
   public MG_BUTTON leftButton;
   public MG_CONTAINER pageCONTAINER;
   public MG_BUTTON rightButton;
   private boolean showAll;
   public MG_TEXT text;

   public MenuQuest() {
      super(GameConfig.getQuestMenu());
      WinQuestID = GameConfig.getQuestMenu();
      Form = this;
   }

   public boolean StartOnce() {
      this.ContParent = (MG_CONTAINER)this.GetObject(3);
      this.BackGround = new MG_TEXTURE();
      int wndWidth = this.getWidth();
      this.pageCONTAINER = (MG_CONTAINER)this.GetObject(2);
      this.pageCONTAINER.setWidth(wndWidth);
      this.text = (MG_TEXT)this.GetObject(4);
      // Leaves equal margins on both sides; for a window 480 wide with the text at x 20, the width
      // becomes 440.
      this.text.setWidth(wndWidth - this.text.getX() * 2);
      this.text.setX(this.text.getX());
      this.leftButton = (MG_BUTTON)this.GetObject(8);
      this.rightButton = (MG_BUTTON)this.GetObject(9);
      this.closeButton = (MG_BUTTON)this.GetObject(7);
      this.closeButton.setX(this.closeButton.getX());
      MG_ANIMATION ctrl = (MG_ANIMATION)this.GetObject(5);
      ctrl.setWidth(wndWidth);
      // Stretches the sprite of animation 5 to the window width and the page container's height.
      ctrl.getSprite().getVertex().setRect(0, 0, 0, wndWidth, this.pageCONTAINER.getHeight());
      ctrl = (MG_ANIMATION)this.GetObject(6);
      ctrl.setWidth(wndWidth);
      ctrl.getSprite().getVertex().setRect(0, 0, 0, wndWidth, ctrl.getHeight());
      return true;
   }

   public static void ShowForm(int activePage) {
      if (Form != null) {
         page = activePage;
         Form.showAll = false;
         Form.ShowModal();
         // setPage runs after ShowModal and builds the sprite that Draw uses.
         Form.setPage(page);
      }

   }

   public static void ShowForm() {
      if (Form != null) {
         // Opens on the last unlocked page; with pageBook 3 that is index 2.
         page = GameData.pageBook - 1;
         Form.showAll = true;
         Form.ShowModal();
         Form.setPage(page);
      }

   }

   public void Close() {
      super.Close();
      // Frees the page image loaded by setPage.
      this.BackGround.recycle();
   }

   private void setPage(int i) {
      // Frees the previous page's image before loading the next one into the same texture.
      if (this.BackGround.isLoaded()) {
         this.BackGround.recycle();
      }

      this.BackGround.LoadTexture("/img/quest" + (i + 1) + "." + GameConfig.getQuestStage() + ".jpg");
      // The whole source image is mapped onto the container's full size, so it is scaled to fit.
      this.BackGroundSprite = new MG_SPRITE(this.BackGround, 0, 0, this.ContParent.getWidth(), this.ContParent.getHeight(), 0, 0, this.BackGround.getRealWidth(), this.BackGround.getRealHeight());
      this.leftButton.setVisible(this.showAll);
      this.rightButton.setVisible(this.showAll);
      if (this.showAll) {
         // In browse mode the left arrow gets state 2 on the first page and the right arrow on the
         // last unlocked page; otherwise both get 0.
         this.leftButton.setPressed(i == 0 ? 2 : 0);
         this.rightButton.setPressed(i < GameData.pageBook - 1 ? 0 : 2);
      }

      this.text.setTextStr(MG_ENGINE.getTexts(i + 177));
   }

   public boolean Draw() {
      this.BackGroundSprite.Draw(this.ContParent.getDrawCx(), this.ContParent.getDrawCy(), 0);
      return true;
   }

   public boolean Process(int[][] pControls, int Count) {
      if (pControls != null) {
         for(int i = 0; i < Count; ++i) {
            int[] ct = pControls[i];
            if (ct[0] == 1 && ct[2] == WinQuestID) {
               switch(ct[1]) {
               case 7:
                  this.Close();
                  break;
               case 8:
                  --page;
                  // Clamps at the first page, so pressing left on page 0 stays on 0.
                  if (page < 0) {
                     page = 0;
                  }

                  this.setPage(page);
                  break;
               case 9:
                  ++page;
                  // Clamps at the last unlocked page; with pageBook 3, page 1 becomes 2 and a
                  // further press stays on 2.
                  if (page >= GameData.pageBook - 1) {
                     page = GameData.pageBook - 1;
                  }

                  this.setPage(page);
               }
            }
         }
      }

      return true;
   }

   public boolean PerformKeyDown(int KeyCode) {
      if (KeyCode == 19) {
         this.Close();
      }

      return true;
   }
}
