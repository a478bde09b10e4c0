/** 
* Класс, описывающий объекты анимации спрайта
*/
public class MG_ANIMATION extends MG_OBJECT2D
    {   
    public static final int Users      = 0;
    public static final int CirculAuto = 1;
    public static final int CirculManual = 2;
    public static final int OneTimeAuto = 3;
    public static final int OneTimeManual = 4;
    
    /**
     * Copied by Clone but never read in this class.
     */
    long LastAnimateTime = 0;
    
    public int getDelayMiliSecond()
        {
        return Parametrs[1];
        }
    public void setDelayMiliSecond(int dur)
        {
        Parametrs[1] = dur;
        }
    /**
     * Конструктор анимации
     * @param window - окно в котором происходит вывод
     * @param ID - номер элемента
     * @param PID - родительский элемент
     * @param x - координата x
     * @param y - координата y
     * @param w - ширина
     * @param h - высота
     * @param pX - координата центра анимации x
     * @param pY - координата центра анимации y
     * @param align - выравнивание
     * @param visible - видимость
     * @param anim_data - спрайт анимации
     */
    public MG_ANIMATION(MG_WINDOW window, short ID,short PID,int x, int y, int w, int h, short pX, short pY, byte align, boolean visible, MG_SPRITE anim_data)
        {
        super(window,ID,PID,x, y, w, h, pX, pY, align,visible,anim_data);
        ObjectType = 1;                
        }
    /**
     * Упрощённый конструктор анимации
     * @param window - окно в котором происходит вывод
     * @param ID - номер елемента
     * @param x - позиция x
     * @param y - позиция y
     * @param anim_data  - анимационные данные
     */
    public MG_ANIMATION(MG_WINDOW window, int ID, int x, int y, MG_SPRITE anim_data)
        {
        // Defaults for this constructor: parent -3, no size or pivot, align 20, visible.
        this(window, (short)ID, (short)-3, (short)x, (short)y, 0, 0, (short)0, (short)0, (byte)20,true,anim_data);
        }
    /**
     * Клонировании объекта анимации
     * @return - возвращает клонированный объект
     */
    @Override
    public MG_OBJECT Clone()
        {
        MG_ANIMATION Animation = new MG_ANIMATION(getWindow(),getID(),getParentID(), getX(),getY(),getWidth(),getHeight(), getPivotX(),getPivotY(),getAlign(),isVisible(),getSprite());   
        Animation.Sx = Sx;
        Animation.Sy = Sy;
        Animation.Rotation = Rotation;                
        Animation.Frame = Frame;
        Animation.DrawCx = DrawCx;
        Animation.DrawCy = DrawCy;    
        // Parametrs is cloned so the copy animates independently of the original.
        Animation.Parametrs = Utility.CloneArray(Parametrs);    
        Animation.MoveToX = MoveToX;
        Animation.MoveToY = MoveToY;
        Animation.MoveToSpeed = MoveToSpeed;
        Animation.MoveToNow = MoveToNow;
        Animation.LastAnimateTime = LastAnimateTime;
        return(Animation);
        }
    /** 
    * Метод, реализующий анимацию
    */
    @Override
    public boolean Animate()
        {
        try
            {
            if (GetMoveToNow()) MoveTo();
            // A zero frame delay stops animation completely, including MoveTo being applied on
            // that tick.
            if (Parametrs[1] == 0) return(false);        
            // The automatic modes always advance. The manual modes advance only while Parametrs[7]
            // is set by ActiveAnimation. Users mode never advances.
            if ((Parametrs[0] == CirculAuto)||((Parametrs[0] == CirculManual)&&(Parametrs[7] != 0))||(Parametrs[0] == OneTimeAuto)||((Parametrs[0] == OneTimeManual)&&(Parametrs[7] != 0)) )
                {
                // Parametrs[5] counts ticks up to the delay in Parametrs[1], and Parametrs[4] is
                // the current frame up to the last frame in Parametrs[3]. With a delay of 3, the
                // frame changes every third call.
                if(Parametrs[5] + 1 >= Parametrs[1])
                    { 
                    Parametrs[5] = 0;
                    if (Parametrs[4] >= Parametrs[3])
                        {
                        switch (Parametrs[0])
                            {
                            case Users:
                                break;
                            case CirculAuto:
                                Parametrs[4] = 0;
                                break;
                            case CirculManual:
                                Parametrs[4] = 0;
                                break;
                            case OneTimeAuto:
                                // One-shot modes stop on the last frame and clear the run flag;
                                // cyclic modes wrap back to frame 0.
                                Parametrs[7] = 0;
                                break;
                            case OneTimeManual:
                                Parametrs[7] = 0;
                                break;
                            }
                        }
                    else
                        Parametrs[4]++;
                    }
                else
                    Parametrs[5]++;
                }        
            // Frame is stored as a byte, so frame indices above 127 wrap around.
            Frame = (byte)Parametrs[4];
            return(true);     
            }
        catch(Exception e)
            {
            MG_LOG.Print("MG_ANIMATION: Animate: Error: " + e.getMessage());
            return(false);
            }                
        }
    /**
     * Метод, вызывающий начало анимации
     */
    public void ActiveAnimation()
        {
        Parametrs[7] = 1;
        }     
    @Override
    public void setParametrs(int[] anim_Parameters)
        {                              
        // The array is kept by reference, not copied, so the caller's later changes affect this
        // animation.
        Parametrs = anim_Parameters; 
        Frame = (byte)anim_Parameters[2];
        }  
    @Override
    public void setFrame(int NSpriteFrame)
        {
        Frame = (byte)NSpriteFrame;
        Parametrs[4] = NSpriteFrame;                 
        }  
    @Override
    public void setFrame(byte NSpriteFrame)
        {
        Frame = NSpriteFrame;
        Parametrs[4] = NSpriteFrame;                 
        }  
    /**
     * Отрисовка анимации
     * @return - успешное выполнение
     */
    @Override
    public boolean Draw()
        {
        return(super.Draw());
        }
    }
