/*
 * Runs the profile selection window, where the player picks, adds or deletes saved profiles kept
 * by ProfileManager. OnShow and every change call restoreWindowState and then fillList, because
 * fillList fills the rows through CntBase, which only restoreWindowState sets. The add and delete
 * buttons open other modal windows (the keyboard or a yes/no box), and the action field records
 * which button was pressed so OnModalWinClose can act on the result once that window closes.
 */
import com.jalrorel.sdk.ProfileManager;

public class MenuProfiles extends MG_WINDOW {
   private static final int AT_ADD_PROFILE = 0;
   private static final int AT_DELETE_PROFILE = 1;
   private static final int BaseContID = 10;
   private static final int ElementID = 11;
   private static final int btnDeleteID = 5;
   /**
    * Holds the most recently constructed instance, so the static ShowForm can open the window
    * without a reference to it.
    */
   private static MenuProfiles FormThis = null;
   public static int winMenuProfilesID = 24;
   private int action;
   private MenuKeyboard Keyboard;
   private int selectedIndex;

   public MenuProfiles() {
      super(GameConfig.getProfilesMenu());
      // Replaces the default 24 with the configured id; Process and OnModalWinClose compare window
      // ids against this value.
      winMenuProfilesID = GameConfig.getProfilesMenu();
      FormThis = this;
   }

   public boolean StartOnce() {
      // Keeps the keyboard window that the add flow opens and later reads the typed name from.
      this.Keyboard = (MenuKeyboard)MG_ENGINE.UI.getWindow(MenuKeyboard.WinKeybordID);
      return true;
   }

   public boolean OnShow(boolean fromNext) {
      this.restoreWindowState();
      this.fillList();
      return true;
   }

   public boolean restoreWindowState() {
      try {
         this.RestoreState();
         this.RememberState();
         // Caches the row container (id 10, BaseContID), which fillList needs before it can fill
         // any rows.
         this.CntBase = (MG_CONTAINER)this.GetObject(10);
         return true;
      } catch (Exception e) {
         MG_LOG.Print("MenuLevels: RestoreWindowState: Error: " + e.getMessage());
         return false;
      }
   }

   public boolean fillList() {
      try {
         String[] profileNames = ProfileManager.getProfileNames();
         int activeProfile = ProfileManager.getActiveProfileIndex();
         int count = 0;
         if (profileNames.length > 0) {
            count = profileNames.length;
         }

         ((MG_BUTTON)this.GetObject(5)).setPressed(count < 2 ? 2 : 0);
         ((MG_BUTTON)this.GetObject(4)).setPressed(count >= 20 ? 2 : 0);
         // Builds count rows from element template 11 inside container 10.
         this.UseWindowList(10, 11, 0, count);

         for(int i = 0; i < count; ++i) {
            MG_CONTAINER cont = (MG_CONTAINER)this.CntBase.GetElement(i);
            MG_ANIMATION ctrl = (MG_ANIMATION)cont.GetChildren(3);
            // The marker animation is shown only in the row of the active profile.
            ctrl.setVisible(activeProfile == i);
            MG_TEXT txt = (MG_TEXT)cont.GetChildren(1);
            // Row numbers are shown 1-based, so index 0 displays "1".
            txt.setTextStr(Integer.toString(i + 1));
            txt = (MG_TEXT)cont.GetChildren(2);
            txt.setTextStr(profileNames[i]);
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   public boolean Process(int[][] pControls, int Count) {
      if (pControls != null) {
         for(int i = 0; i < Count; ++i) {
            int[] ct = pControls[i];
            // Type 1 is a button event, with ct[1] the control id and ct[2] the window id; type 4
            // is a list pick, with ct[1] the row index.
            switch(ct[0]) {
            case 1:
               if (ct[2] == winMenuProfilesID) {
                  switch(ct[1]) {
                  case 4:
                     this.action = 0;
                     this.Keyboard.ShowModal();
                     break;
                  case 5:
                     this.action = 1;
                     GameUtility.showMsgBoxYesNo(MG_ENGINE.getTexts(175), MG_ENGINE.getTexts(176));
                     break;
                  case 6:
                     this.Close();
                  }
               }
               break;
            case 4:
               this.selectedIndex = ct[1];
               // Negative indices are ignored.
               if (this.selectedIndex >= 0) {
                  // The profile is re-activated and the change reported only when a different row
                  // is picked, but the name and list are refreshed either way.
                  if (this.selectedIndex != ProfileManager.getActiveProfileIndex()) {
                     ProfileManager.activateProfile(this.selectedIndex);
                     GameData.sendGA("ProfileChange");
                  }

                  GameData.Gamer_Name = ProfileManager.getNameByIndex(this.selectedIndex);
                  this.restoreWindowState();
                  this.fillList();
               }
            }
         }
      }

      return true;
   }

   public static void ShowForm() {
      // Does nothing if no instance has been constructed yet.
      if (FormThis != null) {
         FormThis.ShowModal();
      }

   }

   public boolean PerformKeyDown(int KeyCode) {
      if (KeyCode == 19) {
         this.Close();
      }

      return true;
   }

   public boolean OnModalWinClose(int WinID, int Result) {
      // window 17 is the on-screen keyboard used to enter a new profile name
      if (WinID == MenuKeyboard.WinKeybordID) {
         String name = this.Keyboard.getInputStr();
         if (name != null && name.length() > 0) {
            // A duplicate name opens a yes/no box while action is still 0, so the box's handler
            // below can reopen the keyboard.
            if (ProfileManager.nameExists(name)) {
               GameUtility.showMsgBoxYesNo(MG_ENGINE.getTexts(173), MG_ENGINE.getTexts(174));
            } else {
               // Called on the current active profile before the new profile is created and named.
               Profile.active.setGameData();
               ProfileManager.newProfile(name);
               GameData.sendGA("Profile");
               GameData.Gamer_Name = name;
               this.restoreWindowState();
               this.fillList();
            }
         } else {
            // An empty or null name makes this window modal again without creating anything.
            this.setModalWindow(winMenuProfilesID);
         }
      }

      // window 9 is the yes/no message box; Result 0 means "yes"
      if (WinID == 9) {
         if (this.action == 0) {
            if (Result == 0) {
               this.Keyboard.ShowModal();
            } else {
               this.setModalWindow(winMenuProfilesID);
            }
         } else if (this.action == 1) {
            if (Result == 0) {
               String[] profileNames = ProfileManager.getProfileNames();
               int activeProfile = ProfileManager.getActiveProfileIndex();
               if (profileNames != null && profileNames.length > 1) {
                  int count = profileNames.length;
                  // Deletes the active profile, not a selected row, and only while at least two
                  // profiles exist.
                  ProfileManager.deleteProfile(activeProfile);
               }
            }

            this.setModalWindow(winMenuProfilesID);
         }
      }

      return true;
   }
}
