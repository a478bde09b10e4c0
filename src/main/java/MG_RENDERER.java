/*
 * Bridges Android input to the engine. Touch and key events from the view are scaled into the
 * engine's coordinate space, written into the shared MG_ABSTRACT_ENGINE.TouchBuf and passed to the
 * engine's pointer and key handlers. The constructor also gives the view to MG_DRAW_DRIVER, so
 * both read the same view. No touch is forwarded while MG_ABSTRACT_ENGINE.Workable is false, and
 * subclasses supply the GLSurfaceView.Renderer callbacks.
 */
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public abstract class MG_RENDERER implements GLSurfaceView.Renderer, MG_KEY_CODES{

    protected boolean isInited;
    protected boolean isSurfaceInited;
    protected boolean isEngineInitComplite = false;
    protected MG_ABSTRACT_ENGINE engine;
    protected MG_ABSTRACT_VIEW mainView;
    protected boolean initProjection;
    public static GL10 gl;

    public MG_RENDERER(MG_ABSTRACT_VIEW _mainView)
    {
        mainView = _mainView;
        MG_DRAW_DRIVER.mainView = _mainView;
    }

    /**
     * Converts a screen x to engine space. With driver scaling on it divides by the scale;
     * otherwise it rescales by view width over real width. Example: width 480, real width 960 and
     * x 300 give 150. Without a view the value passes through unchanged.
     */
    public int transformX(int x)
    {
        if (mainView != null)
        {
            return MG_DRAW_DRIVER.isScaleEnable() ? (int) (((float) x) / MG_DRAW_DRIVER.getScaleX())
                    : (mainView.getWidth() != mainView.getRealWidth() ? (int) (((float) x) * mainView
                            .getWidth() / ((float) mainView.getRealWidth())) : x);
        }
        return x;
    }

    /**
     * Same as transformX on the vertical axis, using scale Y and the heights.
     */
    public int transformY(int y)
    {
        if (mainView != null)
        {
            return MG_DRAW_DRIVER.isScaleEnable() ? (int) (((float) y) / MG_DRAW_DRIVER.getScaleY())
                    : (mainView.getHeight() != mainView.getRealHeight() ? (int) (((float) y) * mainView
                            .getHeight() / ((float) mainView.getRealHeight())) : y);
        }
        return y;
    }

    public boolean onTouchEvent(final MotionEvent event)
    {
        if(!MG_ABSTRACT_ENGINE.Workable)
        {
            return true;
        }

        // Touch mode 0 reports a single pointer whatever the event holds; mode 1 at most as many
        // as TouchBuf has rows.
        int pointerNum = (MG_ABSTRACT_ENGINE.TouchMode == 0) ? 1 : Math.min(event.getPointerCount(), MG_ABSTRACT_ENGINE.TouchBuf.length);
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        if(actionCode == MotionEvent.ACTION_POINTER_DOWN
                || (actionCode == MotionEvent.ACTION_POINTER_UP && MG_ABSTRACT_ENGINE.TouchMode == 1))
        {
            // For secondary pointers, the upper bits of the action hold the pointer index. Only
            // that pointer is written, into row 0, and the engine is called directly rather than
            // through the overridable hooks below. In touch mode 0 a secondary release goes to the
            // other branch and matches no case.
            int id = action >> 8;

            MG_ABSTRACT_ENGINE.TouchBuf[0][0] = transformX((int) event.getX(id));
            MG_ABSTRACT_ENGINE.TouchBuf[0][1] = transformY((int) event.getY(id));
            MG_ABSTRACT_ENGINE.TouchBuf[0][2] = id;

            if(actionCode == MotionEvent.ACTION_POINTER_DOWN)
            {
                engine.pointerPressed(MG_ABSTRACT_ENGINE.TouchBuf, 1);
            }
            if(actionCode == MotionEvent.ACTION_POINTER_UP)
            {
                engine.pointerReleased(MG_ABSTRACT_ENGINE.TouchBuf, 1);
            }
        }
        else
        {
            for(int i = 0; i < pointerNum; i++)
            {
                // Each counted pointer is refreshed, and its row index is stored as its id.
                MG_ABSTRACT_ENGINE.TouchBuf[i][0] = transformX((int) event.getX(i));
                MG_ABSTRACT_ENGINE.TouchBuf[i][1] = transformY((int) event.getY(i));
                MG_ABSTRACT_ENGINE.TouchBuf[i][2] = i;
            }

            switch(actionCode)
            {
                case MotionEvent.ACTION_DOWN:
                    pointerPressed(MG_ABSTRACT_ENGINE.TouchBuf, pointerNum);
                break;

                case MotionEvent.ACTION_UP:
                    pointerReleased(MG_ABSTRACT_ENGINE.TouchBuf, pointerNum);
                break;

                case MotionEvent.ACTION_MOVE:
                    pointerDragged(MG_ABSTRACT_ENGINE.TouchBuf, pointerNum);
                break;

                default:
            }
        }
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        // On key down, volume keys return false before conversion, which leaves them to Android's
        // default handling.
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            return false;
        default:
        }
        
        // Unmapped keys come back as -1 and are reported as unhandled.
        keyCode = convertKey(keyCode);
        if (keyCode >= 0)
        {
            engine.keyPressed(keyCode);
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Unlike onKeyDown, volume keys are converted and sent to the engine here, as 21 and 22.
        keyCode = convertKey(keyCode);
        if (keyCode >= 0)
        {
            engine.keyReleased(keyCode);
            return true;
        }
        return false;
    }

    /**
     * Hooks for primary-pointer events; subclasses can override them to filter or change touches
     * before the engine sees them.
     */
    protected void pointerPressed(int[][] touch, int pointerCount)
    {
        engine.pointerPressed(touch, pointerCount);
    }

    protected void pointerDragged(int[][] touch, int pointerCount)
    {
        engine.pointerDragged(touch, pointerCount);
    }

    protected void pointerReleased(int[][] touch, int pointerCount)
    {
        engine.pointerReleased(touch, pointerCount);
    }    

    // Maps Android key codes to engine key codes (back, volume up, volume down)
    private int convertKey(int keyCode)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK: 
                keyCode = 19;
            break;
            case KeyEvent.KEYCODE_VOLUME_UP: 
                keyCode = 21;
            break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: 
                keyCode = 22;
            break;
            
            default:
                keyCode = -1;
        }
        return keyCode;
    }

}
