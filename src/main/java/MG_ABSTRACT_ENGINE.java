/**
* Главный движок. Класс, учитывающий только общие черты между разными платформами.
* Это абстрактный класс, т.е. он не используется сам по себе, а реализуется через наследование
*/
public abstract class MG_ABSTRACT_ENGINE
    {
    public static int TouchMode = 0;

    public static final int SINGLE_TOUCH = 0;
    public static final int MULTI_TOUCH  = 1;
    /**
     * The state constants are negative for exit and loading and non-negative for menu and game.
     */
    public static final int STATE_EXIT    = -2;
    public static final int STATE_LODING  = -1;
    public static final int STATE_MAINMENU = 0;
    public static final int STATE_GAME    = 1;

    public static int  WidthScreen;
    public static int  HeightScreen;
    public static MG_ABSTRACT_VIEW MainView = null;
    public static int  KeyboardMode = 0;
    public static int  TouchBuf[][] = null;
    public static int  Stage = 0;
    
  protected static boolean Workable = false;
    
    /**
     * Установка основного вьюера
     * @param view
     */
    public void setMainView(MG_ABSTRACT_VIEW view)
        {
        // The screen size and stage are read from the view once, so a later size change needs this
        // method to be called again.
        MainView = view;
        WidthScreen = view.getWidth();
        HeightScreen = view.getHeight();
        // Two rows of three ints each for touch data.
        TouchBuf = new int[2][3];
        Stage = getStage(WidthScreen,HeightScreen);
        MG_LOG.Print("Detected Stage " + Stage,2);
        }   
    /** конструктор 
    @param theView класс вывода изображения, т.е. точка обзора 
    */
    protected MG_ABSTRACT_ENGINE(MG_ABSTRACT_VIEW theView)
        {
        // Runs before any subclass constructor body, so subclass fields are not yet set when
        // getWidth is called.
        setMainView(theView);
        }
    /** 
    * Инициализация движка
    */
    public void init()
        {
        // Workable stays false until Init succeeds.
        Workable = Init();
        }
    /**
     * определить стадию по известным ширине и высоте
     * @param wx
     * @param hy
     * @return 
     */
    public static int getStage(int wx, int hy)
        {
        // Stage is picked from the width first; height matters only in the 640 to 799 range.
        // Widths below 320 fall back to the same stage as 480.
        if (wx > 1366) return 17;
        if (wx >= 1196) return 16;
        if (wx >= 1024) return 12;
        if (wx >= 960)  return 14;
        if (wx >= 800)  return 11;
        if (wx >= 640)
            {
            if (hy > 360)
                {
                return 13;
                }
            else
                {
                return 9;
                }
            }
        if (wx >= 480)   return 10;
        if (wx >= 320)   return 6;
        return 10;
        }
    /** 
    * Инициализация движка
    */
    protected abstract  boolean Init();
     /**
    * Основной цикл обработки. Обрабатывает логику, выводит кадр на экран.     
    */
    public abstract int MainLoop();
   /**
    * Метод, ставящий задание на обновление кадра
    * для исключения сверхрастраты ресурсов.
    * @return - если true - обновление было запушено, false - не было запушено 
    */
    public abstract boolean  PerformDrawTask();
    
    /**
    * фнкция для внешних вызовов сплошь и рядом в порту, которая посылает преключение
    * состояния в приостановленное состояние для всех объектов
    */
    protected abstract boolean    pause();
    /**
    * фнкция для внешних вызовов сплошь и рядом в порту, которая посылает преключение
    * состояния из приостановленного состояния для всех объектов
    */
    protected abstract boolean   resume();
    
    public abstract void    keyPressed(int keyCode);
    public abstract void   keyReleased(int keyCode);
    public abstract void pointerDragged(int buf[][], int eventType);
    public abstract void pointerPressed(int buf[][], int eventType);
    public abstract void pointerReleased(int buf[][], int eventType);
    }
