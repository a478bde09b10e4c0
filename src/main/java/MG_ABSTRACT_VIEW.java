/**
 * The platform view: lifecycle, drawing, input and the screen sizes used by the engine.
 */
public interface MG_ABSTRACT_VIEW 
    {
    /**
    * Создать приложение
    */
    void createApp();
    /**
    * Уничтожить приложение
    */
    void destroyApp();
    /**
    * Поставить на паузу
    */
    void pauseApp();  
    /**
    * Возобновить приложение
    */
    void resumeApp(); 
    /**
    * Пауза игры
    */
    void pauseAppForGame(); 
    /**
    * Функция отрисовки
    */
    void Draw();
    /**
    * Функция постотрисовки
    */
    void DrawPost();
    /**
    * Проведение вычислений 
    */
    void DoFrame();
    /**
    * Обработка нажатий с клавиатуры
    */
    void PerformKeyDown(int keyCode);
    void PerformKeyUp(int keyCode);
    /**
    * Обработка касаний
    */
    void PerformTouchDown(int buf[][]);
    void PerformTouchUp(int buf[][]);
    void PerformTouchMove(int buf[][]);
    /**
    * Возвращает двигатель
    */
    MG_ABSTRACT_ENGINE getEngine();
    /**
    * Изначальная настройка конфигурации
    */
    void InitConfig();
    /**
    * Изменение конфигурации
    */
    void OnChangeConfig();        
    void Init();
    void InitComplite();
    void PostInit();
    void Exit(); 
    void OnExit();
    /**
     * Maps a stage number to the texture stage the view uses.
     */
    int  getTextureStage(int s);
    MG_ABSTRACT_VIEW getInstance();
    /**
     * Обработка буфера касаний
     * @param buf - буфер касаний
     * @param touch_type - тип касания
     * @return 
     */        
    boolean Process(int buf[][],int touch_type);
    /**
     * There are three size pairs: the view size, the stage size and the real size, each with its
     * own setter.
     */
    int getWidth();
    void setWidth(int width);
    int getHeight();
    void setHeight(int height);
    
    int getStageWidth();
    void setStageWidth(int w);
    int getStageHeight();
    void setStageHeight(int h);
    
    int getRealWidth();
    void setRealWidth(int w);
    int getRealHeight();
    void setRealHeight(int h);

    
    /**
     * Platform key codes are translated to these indices before they reach the engine.
     */
    final static byte KEY_RIGHT = 0;
    final static byte KEY_LEFT  = 1;
    final static byte KEY_UP    = 2;
    final static byte KEY_DOWN  = 3;
    final static byte KEY_SELECT= 4;
    final static byte KEY_CHANGE= 5;
    final static byte KEY_BACK  = 6;
    }
