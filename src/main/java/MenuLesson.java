/**
 * Shows a modal lesson panel. showLesson picks a lesson number and opens the window; OnShow sizes
 * and places the panel from the lesson's background frame; update loads the help text and an
 * optional pointing cursor from Lessons. DoFrame cycles cursorOffset over one second, and DrawPost
 * uses it to wobble the cursor. Touching the cursor's hit box saves user data and closes the
 * panel, and so does touching the panel itself when closeOnCursor is false. lesson, help and the
 * cursor position are static, shared with showLesson through formThis.
 */
public class MenuLesson extends MG_WINDOW {
    public final static int winMenuLessonID = 15;
    
    private final static int SPRITE_BACKGROUND = 1;
    private final static int SPRITE_CURSOR = 4;
    private final static int TEXT_HELP = 5;
    
    private MG_ANIMATION background;
    private MG_CONTAINER baseCont;
    private MG_ANIMATION cursor;
    private MG_TEXT textHelp;
    private MG_BUTTON closeBtn;
    
    /**
     * Set by the constructor; showLesson does nothing until an instance exists.
     */
    private static MenuLesson formThis;
    
    private static int cursorX;
    private static int cursorY;
    
    private static int lesson;
    private static int[] help;
    
    private static boolean showCursor;
    
    private int cursorOffset;
    
    private int frame;
    private int startFrame;
    
    /**
     * Cursor hit box as x, y, width and height; update sets the position and StartOnce sets the
     * size.
     */
    private int touch[] = new int[4];
    
    private boolean closeOnCursor;
    
    public static void showLesson( int number ) {
        if (formThis != null) {
            lesson = number;
            help = null;
            // Clearing help makes update read the lesson directly rather than through a help list.
            MG_ENGINE.UI.setModalWindow( winMenuLessonID, 0, false );
        }
    }
    public MenuLesson(){
        super ( winMenuLessonID );
        formThis = this;
    }

    @Override
    public boolean StartOnce(){
        baseCont = (MG_CONTAINER)GetObject( 0 );
        
        textHelp = (MG_TEXT)GetObject( TEXT_HELP );
        // Sets bit 0x20 in text parameter 2 while keeping its other bits.
        textHelp.setParametrs(2, textHelp.getParametrs(2) | 0x20);
        
        cursor = (MG_ANIMATION)GetObject( SPRITE_CURSOR );
        background = (MG_ANIMATION)GetObject( SPRITE_BACKGROUND );
        closeBtn = (MG_BUTTON) GetObject( 2 );
        
        touch[2] = cursor.getWidth();
        touch[3] = cursor.getHeight();
        
        if (MG_ENGINE.Stage == 11) {
            textHelp.setParametrs(3, -5);
        } else {
            if (textHelp.getParametrs(3) > 0) {
                textHelp.setParametrs(3, 0);
            }
        }
        
        return true;
    }
    
    @Override
    public boolean OnShow(boolean ColdInit){
        int LessonInfo[] = Lessons.getLesson(lesson);
        boolean close = false;
        
        cursorOffset = 0;
        
        // LessonInfo[11] picks the background frame, whose size also places the panel below.
        background.setFrame(LessonInfo[11]);
        
        // The cursor stays hidden so it appears only through the explicit Draw in DrawPost.
        cursor.setVisible( false );
        
        update();
        
        MG_SPRITE bgSprite = background.getSprite();
        bgSprite.GetDimensions(0);
        int[] rect = bgSprite.GetDimensions(LessonInfo[11]);
        
        // Centres the panel horizontally and aligns its bottom edge with the screen. A screen of
        // 800x480 with a 600x200 frame gives x=100 and y=280.
        baseCont.setX((MG_ENGINE.WidthScreen - rect[2]) / 2 );
        baseCont.setY((MG_ENGINE.HeightScreen - rect[3]) );
        
        // Leaves the same margin below the text as its Y offset above it.
        textHelp.setHeight(rect[3] - textHelp.getY() * 2);
        
        // LessonInfo[10] equal to 1 hides the close button and disables closing by touching the
        // panel, so only the cursor closes it.
        if (LessonInfo[10] == 1) {
            close = true;
        }
        
        closeOnCursor = close;
        closeBtn.setVisible(!close);
        
        return true;
    }
    
    /**
     * Moves the given point left by the cursor width when flag 0x08 is set and up by its height
     * when 0x20 is set, then stores it as the cursor position.
     */
    private void alignCursor(int x, int y, int flags) {
        int ax = x;
        int ay = y;
        if ((flags & 0x08) == 0x08) {
            ax -= cursor.getWidth();
        }
        if ((flags & 0x20) == 0x20) {
            ay -= cursor.getHeight();
        }
        cursorX = ax;
        cursorY = ay;
    }
    
    private void update() {
        String text = "";
        int LessonInfo[];
        
        showCursor = false;
        
        if (help == null) {
            LessonInfo = Lessons.getLesson(lesson);
        
        } else if (help.length > 0){
            // With a help list, lesson indexes into it; an empty list leaves the text empty and
            // the cursor hidden.
            LessonInfo = Lessons.getLesson(help[lesson]);
        } else {
            LessonInfo = null;
        }

        if ( LessonInfo != null ) {
            text = MG_ENGINE.getTexts(LessonInfo[3]);
            // The cursor is shown only when Lessons returns a position for this lesson.
            int[] cursorPos = Lessons.getCursorPos( lesson );
            showCursor = cursorPos != null;
            
            if ( showCursor ) {
                int flag = LessonInfo[7];
                startFrame = frame = 0;

                if ( flag == 20 ) {
                    startFrame = 0;
                } else if ( flag == 24 ) {
                    startFrame = 1;
                } else if ( flag == 36 ) {
                    startFrame = 3;
                } else if ( flag == 40 ) {
                    startFrame = 2;
                }
                cursorX = cursorPos[0];
                cursorY = cursorPos[1];
                
                // Centres the hit box on the cursor point.
                touch[0] = cursorX - cursor.getWidth() / 2;
                touch[1] = cursorY - cursor.getHeight() / 2;
            }
        }
        
        textHelp.setTextStr( text );
    }
    
    @Override
    public boolean DrawPost() {
        if (showCursor) {
            int flag = Lessons.getLesson( lesson )[7];
            int offset = cursorOffset;
            // cursorOffset runs from 0 to 999 ms and maps to 0..359 degrees, giving a swing of up
            // to 5 pixels; an offset of 250 gives angle 90 and dx 5.
            int angle = (offset * 360 / 1000);
            double sin = Math.sin( (angle * Math.PI) / 180 );
            double dx = sin * 5;
            int dir = -1;
            // Flags 0, 20 and 40 move x and y in step along a diagonal; any other flag mirrors the
            // x movement.
            if (flag == 0 || flag == 20 || flag == 40) {
                dir = 1;
            }
            int drawX = cursorX + dir * (int)dx;
            int drawY = cursorY + (int)dx;
            // Same bit shifts as alignCursor: 24 and 40 (bit 0x08) shift left, and 36 and 40 (bit
            // 0x20) shift up.
            if ((flag & 0x08) != 0) {
                drawX -= cursor.getWidth();
            }
            if ((flag & 0x20) != 0) {
                drawY -= cursor.getHeight();
            }
            cursor.setDrawCx(drawX);
            cursor.setDrawCy(drawY);
            int frm = 0;
            if (flag == 24) {
                frm = 1;
            } else if (flag == 40) {
                frm = 2;
            } else if (flag == 36) {
                frm = 3;
            }
            // Visible only for this one Draw call and hidden again straight after.
            cursor.setVisible( true );
            
            cursor.setFrame( frm );
            cursor.Draw();
            cursor.setVisible( false );
        }
        return true;
    }
    
    @Override
    public boolean DoFrame(){
        int delay = MG_ENGINE.getTaktMilisecDelay();

        cursorOffset += delay;

        // The offset restarts at 0 on reaching 1000, dropping any excess.
        if (cursorOffset >= 1000) {
            cursorOffset = 0;
        }
        
        return true;
    }
    
    @Override
    public boolean Process( int[][] Message, int MessageCount ){
      if ( Message != null ) {
          for ( int i = 0; i < MessageCount; i++ ) {
              int[] Command = Message[i];
	    	switch ( Command[0] ) {
                case 1:
                     if ( Command[2] == winMenuLessonID) {
                         switch ( Command[1]) {
                             // Control 2 is the close button fetched in StartOnce.
                             case 2: {
                                 GameData.saveUserData();
                                 Close();
                             } break;
                         }
                     }
                break;

	    }
        }
      }
      return true;
    }
    
    @Override
    public boolean PerformTouchDown( int[][] touch ) {
        
        MG_LOG.Print( "MenuLesson: PerformTouchDown: x=" + touch[0][0]  + ", y=" + touch[0][1]);
        int x = touch[0][0];
        int y = touch[0][1];
        // The touch parameter shadows the field, so this.touch is the cursor hit box; only the
        // first pointer's x and y are tested.
        if ( showCursor 
                && (x >= this.touch[0] 
                && y >= this.touch[1] 
                && x <= this.touch[0] + this.touch[2] 
                && y <= this.touch[1] + this.touch[3]) ) {
            Close();
            // After closing, posts message type 51 with code 1234 and the touch point.
            MG_ENGINE.AddMessage( new int[]{
                        51,
                        1234,
                        x,
                        y
                    });
            GameData.saveUserData();
            return true;
        }
        else if ( !closeOnCursor 
                && x >= baseCont.getDrawCx() 
                && y >= baseCont.getDrawCy() 
                && x <= baseCont.getDrawCx() + baseCont.getWidth() 
                && y <= baseCont.getDrawCy() + baseCont.getHeight() ) {
            GameData.saveUserData();
            Close();
            return true;
        }
        return super.PerformTouchDown( touch );
    }
    
    @Override
    public boolean PerformKeyDown(final int keyCode) {
		switch (keyCode) {
		// Key code 19 closes the window without saving user data.
		case 19:
			{
				Close();
			}
			break;
		}
		return true;
    }
}
