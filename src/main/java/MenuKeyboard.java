/*
 * Drives an on-screen typing keyboard window that slides into view, collects characters into
 * InputStr and slides away again. OnShow resets the modes and starts the slide, DoFrame animates
 * it, and Process turns button presses into edits, mode switches or closing. Every edit updates
 * InputText and calls SetCarriagePos, which moves the carriage animation, and the paper in
 * multi-line mode, to follow the text width. Key captions and typed characters come from the same
 * tables, indexed by button ID minus PARAM_START_ID, so SetButtonLabel and Process must agree on
 * IndexLang and ModeSpecial.
 */
import com.jalrorel.sdk.Strings;

public class MenuKeyboard extends MG_WINDOW {
   public final static int WinKeybordID = 17;
   public final static int  PARAM_CARRIAGE_ID = 3;
   public final static int  PARAM_PAPER_ID = 12;
   public final static int  PARAM_INPUT_ID = 13;
   public final static int  PARAM_CLOSE_ID = 46;
   public final static int  PARAM_BACKSPACE_ID = 45;
   public final static int  PARAM_SPACE_ID = 44;
   public final static int  PARAM_LANG_ID = 43;
   public final static int  PARAM_SPEC_OFF_ID = 42;
   public final static int  PARAM_SPEC_ON_ID = 41;
    
   public final static int  PARAM_CANCEL_ID = 6;
   public final static int  PARAM_START_ID = 47;
   /**
    * Character keys use the contiguous IDs 47 to 79, which is 33 buttons, matching the 33
    * characters in each Keys row and in KeysSpecial.
    */
   public final static int  PARAM_END_ID = 79;
    
   /**
    * Distance the keyboard container travels; OnShow places it at -PARAM_HEIGHT_KBD, and the
    * closing slide ends once Y is back at or below that value.
    */
   public final static int  PARAM_HEIGHT_KBD = 430;
   
   public final static int KeyDownSoundID = 10; 
   public final static int CarriageSoundID = 11; 

   public static int PARAM_START_X_CARRIAGE = 150;
   
   int MaxChar = 16;
   
   String  InputStr  = "";
   boolean MultiLines = false;
    
   int LastRowCount;
   /**
    * Each new instance also overwrites the static PARAM_START_X_CARRIAGE with the same
    * GameConfig.port(9) value.
    */
   int StartCarriagePos = PARAM_START_X_CARRIAGE = GameConfig.port( 9 );
   /**
    * Paper Y for the first row; SetPaperPos subtracts one font height for each extra row.
    */
   int StartPaperPos = -137;
    
   MG_TEXT          InputText;
   MG_ANIMATION     Carriage;
   MG_CONTAINER     Paper;
    
   MG_FONT FntText ; 
    
   String Keys[]  = {
     "qwertyuiop@asdfghjkl_-zxcvbnm!?.,",
     "QWERTYUIOP@ASDFGHJKL_-ZXCVBNM!?.," 
   };
   /**
    * Indexed first by the "flagNum" property and then by ModeLang, giving the Keys row. Every
    * entry maps mode 0 to row 1 (uppercase) and mode 1 to row 0 (lowercase). The property must be
    * 0..13 or SetButtonLabel throws.
    */
   public final static int[][] FOR_LANG = {
     {1,0}, {1,0}, {1,0}, {1,0}, {1,0},
     {1,0}, {1,0}, {1,0}, {1,0}, {1,0},
     {1,0}, {1,0}, {1,0}, {1,0}
   };

   String KeysSpecial  = "1234567890/:;()=@'%_-+=#&%\u00A9+-!?.,";
   /**
    * 1 while sliding in, 2 while sliding out, 0 when idle.
    */
   int KeyboardState;
   int IndexLang = 0;
   int ModeLang = 0;
   boolean ModeSpecial = false;
   int SpeedKeyboard;
   MG_CONTAINER BaseCont;
   MG_BUTTON BtnSpecialON;
   MG_BUTTON BtnSpecialOff;
    
   public MenuKeyboard(){
    super ( WinKeybordID );
   }

   
    @Override
    public boolean StartOnce(){
        try {
            // Any missing or wrongly typed object throws here; the catch logs it and makes
            // StartOnce return false.
            InputText = (MG_TEXT)GetObject( PARAM_INPUT_ID );
            Carriage = (MG_ANIMATION)GetObject(PARAM_CARRIAGE_ID);
            Paper = (MG_CONTAINER)GetObject(PARAM_PAPER_ID);
            BtnSpecialON = (MG_BUTTON)GetObject(PARAM_SPEC_ON_ID);
            BtnSpecialOff = (MG_BUTTON)GetObject(PARAM_SPEC_OFF_ID);
            BaseCont = (MG_CONTAINER)GetObject( 0 );
            
            // The font comes from parameter 5 of the input text, so carriage and paper offsets are
            // measured with the font that draws the text.
            FntText = MG_ENGINE.Render.GetFont( InputText.getParametrs( 5 ) );
            
            SetButtonLabel();
        } catch(Exception e){
           MG_LOG.Print("MG_MENU_KEYBOARD: Prepare: Error: " + e.getMessage() );
           return false;
        }
        return true;
    }
    
    @Override
    public boolean OnShow(boolean UpdateAnimate){
        // Starts fully off-position so DoFrame slides the keyboard in from the same place each
        // time the window opens.
        BaseCont.setY(-PARAM_HEIGHT_KBD);
        
        SpeedKeyboard = 5;
        
        // Shows any text preset through setInputStr before the window opened.
        InputText.setTextStr( InputStr );
        
        LastRowCount = -1;
        SetCarriagePos();
        
        ModeSpecial = false;
        
        BtnSpecialON.setVisible( true );
        BtnSpecialOff.setVisible( false );
        
        // Language mode resets to 0, so the keyboard always reopens on the uppercase row chosen by
        // FOR_LANG.
        ModeLang = 0;
        SetButtonLabel();
        
        KeyboardState = 1;
        return true;
    }

    @Override
    public boolean DoFrame(){
        // Speed grows by 2 each frame (5, 7, 9, ...), so after n frames Y has moved n*n+4n pixels.
        // From -430 it reaches 7 after 19 frames, and the 20th frame snaps it to 0.
        if ( KeyboardState == 1) {
            /* Raise the keyboard */
            if ( BaseCont.getY() > 0) {
                BaseCont.setY(0);
                KeyboardState = 0;
            } else {
                BaseCont.setY(BaseCont.getY() + SpeedKeyboard);
                SpeedKeyboard += 2;
            }
        } else if ( KeyboardState == 2) {
            /* Lower the keyboard */
            if ( BaseCont.getY() <= -PARAM_HEIGHT_KBD) {
                // Close happens only once the container is fully off-position; the same
                // accelerating steps take 20 frames starting from 0.
                KeyboardState = 0;
                Close();
            } else {
                BaseCont.setY(BaseCont.getY() - SpeedKeyboard);
                SpeedKeyboard += 2;
            }
        }
        return true;
    }
    
    /**
     * Returns false, leaving the text unchanged, when InputStr already holds MaxChar characters;
     * also returns false if updating the display throws.
     */
    private boolean AddChar( char SymbolKey ){
     try {
       /* Check the maximum length */
       if ( InputStr.length() >= MaxChar ) return false; 

       /* Append the character to the string */
       InputStr += SymbolKey;
            
       /* Show the contents */
       InputText.setTextStr( InputStr );
        
       /* Move the carriage */
       SetCarriagePos();
         
       return true;
    } catch(Exception e){
         MG_LOG.Print("MG_MENU_KEYBOARD: AddChar: Error: " + e.getMessage() );
         return false;
    }
  }

  private void SetButtonLabel(){
      // Picks the Keys row for the current language flag and case mode before relabelling.
      IndexLang = FOR_LANG[  Strings.getProperty("flagNum",1) ][ModeLang];
    
      char SymbolKey;
      String StrTemp;
      MG_BUTTON keyButton;
       
      // Each button caption is the single character its ID types, at offset ID minus
      // PARAM_START_ID. For example, button 47 shows 'Q' in mode 0, or '1' in special mode.
      for ( int i = PARAM_START_ID; i <= PARAM_END_ID; i++) {
           StrTemp = "";
           if ( !ModeSpecial ) {
              SymbolKey = Keys[ IndexLang ].charAt( i - PARAM_START_ID );
              StrTemp +=  SymbolKey; 
           } else { 
              SymbolKey = KeysSpecial.charAt( i - PARAM_START_ID );
              StrTemp += SymbolKey;
           }
           keyButton = (MG_BUTTON) GetObject( i );
           keyButton.setTextStr( StrTemp );
       }
   }

   private void SetCarriagePos(){
        if ( MultiLines ) {
            // Wraps the text to the field width. The elements from IndexD onward are joined with
            // single spaces, and the carriage is placed at StartCarriagePos plus the width of that
            // joined string.
            String[] arrDraw = FntText.PrepareText( InputStr, InputText.getWidth());
            
            int RowCount = FntText.GetRowCount( arrDraw, InputText.getWidth(), InputText.getHeight(), 2, 0 );
            int IndexD = FntText.GetIndexStrInLastRow(  arrDraw,  InputText.getWidth(), InputText.getHeight(), 2, 0  );
            
            String StrTemp = "";
            
            for ( int i = IndexD; i < arrDraw.length; i++) {
                  StrTemp += arrDraw[i];
                  if ( i != arrDraw.length-1) StrTemp += " "; 
            }
            
            // Shifts the paper up one font height per row beyond the first; three rows, for
            // example, put it at StartPaperPos - 2*fontHeight.
            SetPaperPos(RowCount-1);
            
            LastRowCount = RowCount;
            int px = FntText.GetWidthString( StrTemp  );
            Carriage.setX( StartCarriagePos + px );
            Carriage.СalcDrawPos();
        } else {
            // Single-line mode measures the whole string. When it is wider than the field, the
            // display switches to the string from getStringWithPoint, but the carriage is still
            // placed from the full width Px.
            int Px = FntText.GetWidthString( InputStr );
            
            if ( Px > InputText.getWidth() ) {
                 InputText.setTextStr( FntText.getStringWithPoint( InputStr, InputText.getWidth() ) );
            }
            
            Carriage.setX( StartCarriagePos + Px );
            Carriage.СalcDrawPos();
        }
    }
   
    private void SetPaperPos( int Row){
        Paper.setY(StartPaperPos-Row*FntText.getFontHeight());
        Paper.СalcDrawPos();
    }
    
    /**
     * Handles only type 1 messages addressed to this window (Command[2]); Command[1] is the
     * pressed control ID.
     */
    @Override
    public boolean Process( int[][] Message, int MessageCount ){
      if ( Message != null ) {
          for ( int i = 0; i < MessageCount; i++ ) {
              int[] Command = Message[i];
	    	switch ( Command[0] ) {
			case 1:
                                if ( Command[2] == WinKeybordID) {
                                   switch ( Command[1]) {
                                       case PARAM_BACKSPACE_ID:  {
                                          // Backspace on an empty string does nothing.
                                          if ( InputStr.length() > 0) {
                                             /* Delete the last character of the entered string */
                                                InputStr = InputStr.substring( 0, InputStr.length() - 1);
                                             /* Show the contents */
                                                InputText.setTextStr( InputStr );
                                             /* Move the carriage */
                                                SetCarriagePos();
                                           }
                                       } break;
                                       case PARAM_SPACE_ID:  {
                                          AddChar(' ');
                                       } break;
                                       
                                       /* Character keys */
                                       default:{
                                          // IDs outside 47..79 that match no other case are
                                          // ignored.
                                          if ( Command[1] >= PARAM_START_ID && Command[1] <= PARAM_END_ID)
                                          {
                                              if ( !ModeSpecial) {
                                                  AddChar( Keys[ IndexLang ].charAt( Command[1] - PARAM_START_ID  ) );
                                              } else {
                                                  AddChar( KeysSpecial.charAt( Command[1] - PARAM_START_ID ) );
                                              }  
                                          };
                                       } break;
                                       case PARAM_SPEC_OFF_ID:  {
                                            ModeSpecial = false;
                                            BtnSpecialON.setVisible( true );
                                            BtnSpecialOff.setVisible( false );
                                            SetButtonLabel();
                                       } break;
                                       case PARAM_SPEC_ON_ID:  {
                                            ModeSpecial = true;
                                            BtnSpecialON.setVisible( false );
                                            BtnSpecialOff.setVisible( true );
                                            SetButtonLabel();
                                       } break;
                                       // Language toggling is ignored in special mode, where
                                       // KeysSpecial replaces both rows.
                                       case PARAM_LANG_ID:  {
                                          if ( !ModeSpecial) {
                                              ModeLang = 1 - ModeLang;
                                              SetButtonLabel();
                                          }
                                       } break;
                                       // Close keeps InputStr and starts the slide-out at speed 5;
                                       // DoFrame calls Close when the slide is done.
                                       case PARAM_CLOSE_ID: {
                                            KeyboardState = 2;
                                            SpeedKeyboard = 5;
                                       } break;
                                       case PARAM_CANCEL_ID: {
                                           // Cancel discards the typed text before the same
                                           // slide-out, so the window ends with an empty InputStr.
                                           InputStr = "";
                                           KeyboardState = 2;
                                           SpeedKeyboard = 5;
                                       }; break;
                                 }
                           }
                     break;
		}
          }
          return true;
       }
       return true;
    }

    String getInputStr() {
        return InputStr;
    }

    public int getMaxChar() {
        return MaxChar;
    }

    public boolean isMultiLines() {
        return MultiLines;
    }

    public void setInputStr(String InputStr) {
        this.InputStr = InputStr;
    }

    public void setMaxChar(int MaxChar) {
        this.MaxChar = MaxChar;
    }

    public void setMultiLines(boolean MultiLines) {
        this.MultiLines = MultiLines;
    }
    
}
