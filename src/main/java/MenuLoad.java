/*
 * Shows a loading screen. StartOnce blocks input, starts loading the "d." data and sets the flag
 * animation frame from the language property (0 gives frame 1, anything else frame 0). Each Draw
 * advances the loader and stores its percentage in MG_ENGINE.Value[106]. Process ignores its first
 * call; after that, a type 4 message loads the game data, unblocks input and switches to the main
 * menu.
 */
import com.jalrorel.sdk.Strings;

public class MenuLoad extends MG_WINDOW {
    public final static int WinLoadID = 21;
    private boolean first = true;
    
    public MenuLoad(){
        super ( WinLoadID );
    };
    
    @Override
    public boolean StartOnce(){
        try {
            MG_LOG.Print("=============================================================", 1);
            MG_ENGINE.setBlockInput( true );
            MG_ENGINE.Loader.LoadData("d.");
            int lang = Strings.getProperty("flagNum", 1);
            if (lang == 0) {
                lang = 1;
            } else {
                lang = 0;
            }
            MG_ANIMATION flag = (MG_ANIMATION) GetObject( 1 );
            flag.setFrame(lang);
        } catch(Exception e){
            MG_LOG.Print("MenuLoad: StartOnce: Error: " + e.getMessage());
            return false;
        }
        return true;
    }
    
    @Override
    public boolean Draw(){
       try {
           MG_ENGINE.Loader.Loding();     
           MG_ENGINE.Value[106] = MG_ENGINE.Loader.GetLoadDataProcent();
           
           return true;
       } catch(Exception e){
           MG_LOG.Print("MenuLoad: Draw: Error: " + e.getMessage());
           return false;
       }
    };
    
    @Override
    public boolean Process( int[][] Message, int MessageCount ){
       // The first call is skipped whatever messages it holds.
       if ( first ) {
           first = false;
           return true;
       }
       if ( Message != null ) {
          for ( int i = 0; i < MessageCount; i++ ) {
              switch ( Message[i][0] ) {
                  // Input stays blocked from StartOnce until this message arrives.
                  case 4:{
                      ((Main)MG_ENGINE.MainView).LoadGameData();
                      MG_ENGINE.setBlockInput( false );
                      MG_ENGINE.UI.setActiveWindow( MenuMain.WinMainID );
                  }
              }
          }
       }
       return true;
    }
}
