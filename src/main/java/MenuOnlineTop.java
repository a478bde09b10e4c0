/*
 * Shows the high-score table in a modal window and refreshes it from the server. OnShow restores
 * the saved window state, caches the list container, and fills one row per record from Records.
 * Object 17 is hidden when YourCraftProfile is not enabled. Pressing it, when feature 2 is
 * supported, stores the current score and submits it asynchronously. Message 2013 then requests
 * scores, and message 2012 copies the profile's table into Records, saves it and refills the list.
 */
import com.jalrorel.sdk.YourCraftProfile;

public class MenuOnlineTop extends MG_WINDOW {

    public static final int winMenuOnlineTopID = 14;

    private static MenuOnlineTop FormThis = null;
    
    private static final int BaseContID = 8;
    private static final int ElementID = 18;
    
    public MenuOnlineTop() {
        super(winMenuOnlineTopID);
        FormThis = this;
    }

    public static void ShowForm() {
        if (FormThis != null) {
            FormThis.ShowModal();
        }
    }

    @Override
    public boolean OnShow(boolean FirstTime) {
        restoreWindowState();

        // Fill records list
        fillList();

        if (!YourCraftProfile.isEnabled())
            GetObject(17).setVisible( false );
        
        return true;
    }

    /**
     * CntBase is set here, so this must run before fillList, which reads rows from it. Errors are
     * logged and reported as false.
     */
    public boolean restoreWindowState() {
        try {
            RestoreState();
            RememberState();

            CntBase = (MG_CONTAINER)GetObject(BaseContID);

            return true;
        } catch (Exception e) {
            MG_LOG.Print("MenuLevels: RestoreWindowState: Error: " + e.getMessage());
            return false;
        }
    }

    public boolean fillList() {
        try {
            // These are parallel lists indexed by the same row, so names and scores must be at
            // least as long as numbers.
            int[] numbers = Records.getNumberList(); 

            String[] names = Records.getNameList(); 

            int[] scores = Records.getScoreList();
            
            int currPos = Records.getCurrentPos();
            
            int lnLength = numbers.length;
            // The list is set up for one row per record before the loop reads each row container.
            UseWindowList(BaseContID, 18, 0, lnLength);
            
            final int numOfTops = 3;
            
            for (int i = 0; i < lnLength; i++) {
            	MG_CONTAINER cont = (MG_CONTAINER) CntBase.GetElement(i);
            	MG_ANIMATION back = (MG_ANIMATION) cont.GetChildren(0);
            	MG_TEXT t_num = (MG_TEXT) cont.GetChildren(1);
            	MG_TEXT t_name = (MG_TEXT) cont.GetChildren(2);
            	MG_TEXT t_scores = (MG_TEXT) cont.GetChildren(3);
                MG_ANIMATION trophy = (MG_ANIMATION) cont.GetChildren(4);
            	 
            	t_num.setTextStr(Integer.toString(numbers[i]));
            	t_name.setTextStr(names[i]);
            	t_scores.setTextStr(Integer.toString(scores[i]));
            	
            	// Rows 0 to 2 show a trophy instead of a number; for example, row 1 shows trophy
            	// frame 1 with its number hidden.
            	boolean topThreeVisible = i < numOfTops;
            	trophy.setVisible( topThreeVisible ); 
            	t_num.setVisible( !topThreeVisible );
            	if( topThreeVisible )
                    trophy.setFrame( i );
            	
            	// Only the row at currPos gets background frame 1; with currPos -1 no row is
            	// highlighted.
            	if (currPos == i) {
                    back.setFrame(1);
            	} else {
                    back.setFrame(0);
            	}
            }

            return true;
        } catch (Exception e) {
            MG_LOG.Print("MenuLevels: fillLevels: Error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean Process(int[][] msg, int message) {
        if (msg != null) {
            for (int i = 0; i < message; i++) {
                switch (msg[i][0]) {
                    case 1: {
                        if (msg[i][2] == winMenuOnlineTopID) {
                            if (msg[i][1] == 17 && YourCraftProfile.isFeatureSupported( 2L ) ) {
                                GameData.sendGA("HighScoresSynchro");
                        
                                Profile.active.setScore("scores", (int)GameData.Game_Score);
								Profile.active.submitServerScoresAsync( "scores", "scores" );
                            }
                        }
                        break;
                    }
                    case 51: {
                        switch (msg[i][1]) {
                            case 2012: {
                                MG_LOG.Print("MenuOnlineTop: MSG_LOAD_SCORES_OK", 5);

                                setRecords();

                                fillList();
                                break;
                            }
                            case 2013: {
                                MG_LOG.Print("MenuOnlineTop: MSG_SUBMIT_SCORES_OK", 5);
								Profile.active.getServerScoresAsync( "scores", 0, 3, 1, 5, "scores" );
                                break;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    private void setRecords() {
		// Each row is read as [number, name, score, marker]. A non-empty marker marks the current
		// player, and the last such row wins. Any exception, such as an unparsable number, is
		// swallowed before Records is updated, so nothing is saved.
		String[][] sRecords = Profile.active.scores;
		int lnSize = sRecords.length;

		int[] numbers = new int[lnSize];
		String[] names = new String[lnSize];
		int[] scores = new int[lnSize];
                
		int currPos = -1;
                
        try {
			for (int i = 0; i < lnSize; i++) {
				numbers[i] = Integer.parseInt(sRecords[i][0]);
				names[i] = sRecords[i][1];
				scores[i] = Integer.parseInt(sRecords[i][2]);
                                
                                if( sRecords[i][3].length() > 0 )
                                    currPos = i;
			}

			Records.setRecords(numbers, names, scores, currPos);
			GameData.records = Records.getData();
			GameData.saveUserData();

		} catch (Exception e) {
		}
    }

    @Override
    public boolean PerformKeyDown(int KeyCode) {
        // Key code 19 closes the window.
        if (KeyCode == 19) {
            Close();
        }

        return true;
    }
}
