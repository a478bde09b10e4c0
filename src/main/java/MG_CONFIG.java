/**
 * Holds the engine settings as static fields, so every value is shared process-wide; the singleton
 * instance from getConfig only serves to run the constructor that allocates the overload-window
 * tables.
 */
public class MG_CONFIG {

	private static boolean CacheTexture = true;
	//максимальное число offscren буферов, которые одновременно создаются
	private static int MaxOffscrenBuffer = 2;
	//максимальное число строк в очереди отрисовки
	private static int MaxDrawTask = 2048;
	//максимальное число команд в каждой строке
	private static int MaxDrawTaskLength = 32;
	//флаг загрузки и создания всех текстур в boot'е 
	private static boolean LoadAllTextureInBoot = true;
	//ini файл с картинками на диске
	private static byte[][] IMAGE_IN_MEMORY = { { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 },
												{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 } };
	//флаг использования сети в приложении
	private static boolean UseNet = false;
	//флаг эмуляции сети в приложении, если не нашлись возможности ее работы
	private static boolean EmulateNet = true;
	//максимальный размер очереди приема сообщений
	private static int MaxTakenMessage = 32;
	//количество попыток установки соединения
	private static int TryCount = 2;
	//время между попытками подключения
	private static int WaitTime = (1000*5);
	//ip адрес сервера
	private static String host = "locallhost";
	//номер порта сервера
	private static int port = 0;

	//номер игрового состояния, с которого произойдет подгрузка всех данных на диске в память
	private static int UseStage = -1;
	
	//количество логотипам, которые надо показать
	private static int LogoCount = 2;
	//путь к файлу логотипов
	private static String PathToLogo = "/logo/l";
	
	//максимальное число игровых состояний
	private static int MaxGameState = 15;
	//номер загрузочного состояния
	private static int LoderID = -1;
	//шаг изменения кол-ва место в массиве спрайтов
	private static int IncrementSpriteCount = 10;
	//шаг изменения кол-ва место в массиве текстов
	private static int IncrementTextCount = 10;
	//количесво поддерживаемых языков
	private static int LangCount = 1;
	//максимальное число окон в массиве цепочки вывода
	private static int MaxWindowDrawList = 30;
	//максимальное число сообщений в очереди
	private static int MaxMessage = 10;
	//номер игрового состояния, которое будет каждый раз грузиться при старте приложения
	private static int StartEngineState = 0;
	//размер пальца
	private static int FingerSize = 30;
	//количество кадров в секунду
    private static int TaktPerSecond = 24;	

    private static boolean MultiTouch = false;
    //номер меню, которое надо показать после загрузки движка
    private static int StartMenuIndex = -1;
    //максимальное число эффектов, которые одновременно модут быть наложены друг на друга
    private static int MaxPostEffect = 3;
    //макимальное число скриптов, которые одновременно могуть бытьвыполнены
    private static int MaxActiveScript = 10;
        
    //пути для загрузки или в загрузку
	private static String PathToImg = "/img/Atl";
	private static String PathToData = "d.";
	private static String PathToStartData = "ds.";
	private static String PathToValue = "value.";
	private static String PathToFont = "font.";
	private static String PathToEngineCfg = "engine.d";
	private static String PathToSnd = "snd/";
	private static String PathToSound = "sounds";
	
    private static int OverloadWindowSize;
	private static MG_WINDOW[] OverloadWindow;
	private static int OverloadWindowCount;
	private static int[] ConformityGameState;
	
	//шрифт, котрым рисуется информация в отладочном режиме
	private static int FpsFontID = -1;
	//флаг показа информации
	private static boolean ShowFps = true;
	//кнопка выкл звука
	private static int soundButton = -1;
	private static boolean soundButtonEnable = false;
	
	private static MG_EFFECT LogoEffect;
	
	private static MG_CONFIG config;

	/**
	 * Assigns static fields, so each new instance (including one passed to setConfig after
	 * construction) resets the overload-window list to empty with room for 100 entries.
	 */
	private MG_CONFIG() {
		OverloadWindowSize = 100;
		OverloadWindow = new MG_WINDOW[OverloadWindowSize];
		OverloadWindowCount = 0;
		// The level table is sized from the same 100 as the window list, so game-state indices
		// passed to SetLevelForGameState and GetLevelForGameState must stay below 100, not below
		// MaxGameState.
		ConformityGameState = new int[OverloadWindowSize];
	}

    /**
     * Lazily creates the instance without synchronization; the overload-window arrays stay null
     * until this has been called once, and AddOverloadWindow would then fail on the first add.
     */
    public static  MG_CONFIG getConfig() {
    	
        if (config == null) {
            config = new MG_CONFIG();
        }

        return config;
    }

	public static boolean getShowFps() {
		return ShowFps;
	}

	public static void setShowFps(boolean f) {
		ShowFps = f;
	}

	public static MG_EFFECT getLogoEffect() {
		return LogoEffect;
	}

	public static void setLogoEffect(MG_EFFECT e) {
		LogoEffect = e;
	}
    
    /**
     * Appends a window at the end; duplicates are not checked, and a lookup by ID returns the
     * first match.
     */
    public static void AddOverloadWindow(MG_WINDOW w)
    {
    	// When full, the array grows by exactly one slot per add, so each add past 100 copies the
    	// whole array: going from 100 to 105 windows costs five copies.
    	if (OverloadWindowCount >= OverloadWindowSize)
    	{
    		MG_WINDOW[] olw = new MG_WINDOW[OverloadWindowSize + 1];
    		
    		// The null check only covers a table cleared through setOverloadWindow; the size
    		// counter still reflects the old capacity in that case.
    		if (OverloadWindow != null)
    		 System.arraycopy(OverloadWindow, 0, olw, 0, OverloadWindowCount);
    		 
    		 OverloadWindow = olw;
    		 OverloadWindowSize++;
    	}
    	
    	OverloadWindow[OverloadWindowCount] = w; 
    	OverloadWindowCount++;	    	
    }

    /**
     * Replaces a slot by position without bounds or count checks; an index at or beyond the
     * current count is not counted by the lookups below.
     */
    public static void SetOverloadWindow(int ind, MG_WINDOW w)
    {
    	OverloadWindow[ind] = w;
    }
    
    public static void AddModalEffect(MG_EFFECT e)
    {
    	MG_ENGINE.UI.AddModalEffect(e);
    }
    
	/**
	 * Maps game state a_gs to a level number; unset entries read back as 0.
	 */
	public static void SetLevelForGameState(int a_level, int a_gs)
	{
		ConformityGameState[a_gs] = a_level;
	}
	    
	public static int GetLevelForGameState(int a_gs)
	{
		return ConformityGameState[a_gs];
	}
	
	
	/**
	 * Linear search over the first OverloadWindowCount entries; every one of them must be
	 * non-null, since getID is called on each.
	 */
	public static MG_WINDOW GetOverloadWindow(int id)
	{
		int c = OverloadWindowCount;		
		for (int i=0; i<c; i++)
		{
			if (OverloadWindow[i].getID() == id) 
				return OverloadWindow[i];
		}
		
		return null;		
	}

	/**
	 * Same search as GetOverloadWindow, returning the slot position for SetOverloadWindow, or -1
	 * when no window has that ID.
	 */
	public static int GetOverloadWindowIndex(int id)
	{
		int c = OverloadWindowCount;		
		for (int i=0; i<c; i++)
		{
			if (OverloadWindow[i].getID() == id) 
				return i;
		}
		
		return -1;		
	}
	
	    
	/**
	 * Only swaps the instance reference; the static settings are not copied from a_config.
	 */
	public static void setConfig(MG_CONFIG a_config) {
		config = a_config;
	}

	/**
	 * @return the maxOffscrenBuffer
	 */
	public static int getMaxOffscrenBuffer() {
		return MaxOffscrenBuffer;
	}

	/**
	 * @param maxOffscrenBuffer the maxOffscrenBuffer to set
	 */
	public static void setMaxOffscrenBuffer(int maxOffscrenBuffer) {
		MaxOffscrenBuffer = maxOffscrenBuffer;
	}

	/**
	 * @return the maxDrawTask
	 */
	public static int getMaxDrawTask() {
		return MaxDrawTask;
	}

	/**
	 * @param maxDrawTask the maxDrawTask to set
	 */
	public static void setMaxDrawTask(int maxDrawTask) {
		MaxDrawTask = maxDrawTask;
	}

	/**
	 * @return the maxDrawTaskLength
	 */
	public static int getMaxDrawTaskLength() {
		return MaxDrawTaskLength;
	}

	/**
	 * @param maxDrawTaskLength the maxDrawTaskLength to set
	 */
	public static void setMaxDrawTaskLength(int maxDrawTaskLength) {
		MaxDrawTaskLength = maxDrawTaskLength;
	}

	
	/**
	 * @return the cacheTexture
	 */
	public static boolean isCacheTexture() {
		return CacheTexture;
	}

	/**
	 * @param cacheTexture the cacheTexture to set
	 */
	public static void setCacheTexture(boolean cacheTexture) {
		CacheTexture = cacheTexture;
	}

	/**
	 * @return the loadAllTextureInBoot
	 */
	public static boolean isLoadAllTextureInBoot() {
		return LoadAllTextureInBoot;
	}

	/**
	 * @param loadAllTextureInBoot the loadAllTextureInBoot to set
	 */
	public static void setLoadAllTextureInBoot(boolean loadAllTextureInBoot) {
		LoadAllTextureInBoot = loadAllTextureInBoot;
	}

	/**
	 * @return the iMAGE_IN_MEMORY
	 */
	public static byte[][] getIMAGE_IN_MEMORY() {
		return IMAGE_IN_MEMORY;
	}

	/**
	 * @param iMAGE_IN_MEMORY the iMAGE_IN_MEMORY to set
	 */
	public static void setIMAGE_IN_MEMORY(byte[][] iMAGE_IN_MEMORY) {
		IMAGE_IN_MEMORY = iMAGE_IN_MEMORY;
	}

	/**
	 * @return the maxGameState
	 */
	public static int getMaxGameState() {
		return MaxGameState;
	}

	/**
	 * @param maxGameState the maxGameState to set
	 */
	public static void setMaxGameState(int maxGameState) {
		MaxGameState = maxGameState;
	}

	/**
	 * @return the loder
	 */
	public static int getLoderID() {
		return LoderID;
	}

	/**
	 * @param loader the loder to set
	 */
	public static void setLoderID(int loader) {
		LoderID = loader;
	}

	/**
	 * @return the maxWindowDrawList
	 */
	public static int getMaxWindowDrawList() {
		return MaxWindowDrawList;
	}

	/**
	 * @param maxWindowDrawList the maxWindowDrawList to set
	 */
	public static void setMaxWindowDrawList(int maxWindowDrawList) {
		MaxWindowDrawList = maxWindowDrawList;
	}

	/**
	 * @return the maxMessage
	 */
	public static int getMaxMessage() {
		return MaxMessage;
	}

	/**
	 * @param maxMessage the maxMessage to set
	 */
	public static void setMaxMessage(int maxMessage) {
		MaxMessage = maxMessage;
	}

	/**
	 * @return the startEngineState
	 */
	public static int getStartEngineState() {
		return StartEngineState;
	}

	/**
	 * @param startEngineState the startEngineState to set
	 */
	public static void setStartEngineState(int startEngineState) {
		StartEngineState = startEngineState;
	}

	/**
	 * @return the fingerSize
	 */
	public static int getFingerSize() {
		return FingerSize;
	}

	/**
	 * @param fingerSize the fingerSize to set
	 */
	public static void setFingerSize(int fingerSize) {
		FingerSize = fingerSize;
	}

	/**
	 * @return the fPS
	 */
	public static int getFPS() {
		return TaktPerSecond;
	}

	/**
	 * @param fps the fPS to set
	 */
	public static void setFPS(int fps) {
		TaktPerSecond = fps;
	}

	/**
	 * @return the overloadWindow
	 */
	public static MG_WINDOW[] getOverloadWindow() {
		return OverloadWindow;
	}

	/**
	 * @param overloadWindow the overloadWindow to set
	 */
	public static void setOverloadWindow(MG_WINDOW[] overloadWindow) {
		OverloadWindow = overloadWindow;
	}

	/**
	 * @return the overloadWindowCount
	 */
	public static int getOverloadWindowCount() {
		return OverloadWindowCount;
	}

	/**
	 * @param overloadWindowCount the overloadWindowCount to set
	 */
	public static void setOverloadWindowCount(int overloadWindowCount) {
		OverloadWindowCount = overloadWindowCount;
	}

	/**
	 * @return the conformityGameState
	 */
	public static int[] getConformityGameState() {
		return ConformityGameState;
	}

	/**
	 * @param conformityGameState the conformityGameState to set
	 */
	public static void setConformityGameState(int[] conformityGameState) {
		ConformityGameState = conformityGameState;
	}

	/**
	 * @return the startMenuIndex
	 */
	public static int getStartMenuIndex() {
		return StartMenuIndex;
	}

	/**
	 * @param startMenuIndex the startMenuIndex to set
	 */
	public static void setStartMenuIndex(int startMenuIndex) {
		StartMenuIndex = startMenuIndex;
	}

	/**
	 * @return the maxPostEffect
	 */
	public static int getMaxPostEffect() {
		return MaxPostEffect;
	}

	/**
	 * @param maxPostEffect the maxPostEffect to set
	 */
	public static void setMaxPostEffect(int maxPostEffect) {
		MaxPostEffect = maxPostEffect;
	}

	/**
	 * @return the maxActiveScript
	 */
	public static int getMaxActiveScript() {
		return MaxActiveScript;
	}

	/**
	 * @param maxActiveScript the maxActiveScript to set
	 */
	public static void setMaxActiveScript(int maxActiveScript) {
		MaxActiveScript = maxActiveScript;
	}

	/**
	 * @return the pathToImg
	 */
	public static String getPathToImg() {
		return PathToImg;
	}

	/**
	 * @param pathToImg the pathToImg to set
	 */
	public static void setPathToImg(String pathToImg) {
		PathToImg = pathToImg;
	}

	/**
	 * @return the pathToData
	 */
	public static String getPathToData() {
		return PathToData;
	}

	/**
	 * @param pathToData the pathToData to set
	 */
	public static void setPathToData(String pathToData) {
		PathToData = pathToData;
	}

	/**
	 * @return the pathToValue
	 */
	public static String getPathToValue() {
		return PathToValue;
	}

	/**
	 * @param pathToValue the pathToValue to set
	 */
	public static void setPathToValue(String pathToValue) {
		PathToValue = pathToValue;
	}

	/**
	 * @return the pathToFont
	 */
	public static String getPathToFont() {
		return PathToFont;
	}

	/**
	 * @param pathToFont the pathToFont to set
	 */
	public static void setPathToFont(String pathToFont) {
		PathToFont = pathToFont;
	}

	/**
	 * @return the pathToEngineCfg
	 */
	public static String getPathToEngineCfg() {
		return PathToEngineCfg;
	}

	/**
	 * @param pathToEngineCfg the pathToEngineCfg to set
	 */
	public static void setPathToEngineCfg(String pathToEngineCfg) {
		PathToEngineCfg = pathToEngineCfg;
	}

		/**
	 * @return the logoCount
	 */
	public static int getLogoCount() {
		return LogoCount;
	}

	/**
	 * @param logoCount the logoCount to set
	 */
	public static void setLogoCount(int logoCount) {
		LogoCount = logoCount;
	}

	/**
	 * @return the pathToLogo
	 */
	public static String getPathToLogo() {
		return PathToLogo;
	}

	/**
	 * @param pathToLogo the pathToLogo to set
	 */
	public static void setPathToLogo(String pathToLogo) {
		PathToLogo = pathToLogo;
	}

	/**
	 * @return the pathToStartData
	 */
	public static String getPathToStartData() {
		return PathToStartData;
	}

	/**
	 * @param pathToStartData the pathToStartData to set
	 */
	public static void setPathToStartData(String pathToStartData) {
		PathToStartData = pathToStartData;
	}

	/**
	 * @return the fpsFontID
	 */
	public static int getFpsFontID() {
		return FpsFontID;
	}

	/**
	 * @param fpsFontID the fpsFontID to set
	 */
	public static void setFpsFontID(int fpsFontID) {
		FpsFontID = fpsFontID;
	}

	/**
	 * @return the usestage
	 */
	public static int getUseStage() {
		return UseStage;
	}

	/**
	 * @param usestage the usestage to set
	 */
	public static void setUseStage(int usestage) {
		UseStage = usestage;
	}

	/**
	 * @return the incrimentSpriteCount
	 */
	public static int getIncrementSpriteCount() {
		return IncrementSpriteCount;
	}

	/**
	 * @param incrimentSpriteCount the incrimentSpriteCount to set
	 */
	public static void setIncrementSpriteCount(int incrimentSpriteCount) {
		IncrementSpriteCount = incrimentSpriteCount;
	}

	/**
	 * @return the incrimentTextCount
	 */
	public static int getIncrementTextCount() {
		return IncrementTextCount ;
	}

	/**
	 * @param incrimentTextCount the incrimentTextCount to set
	 */
	public static void setIncimentTextCount(int incrimentTextCount) {
		IncrementTextCount  = incrimentTextCount;
	}

	/**
	 * @return the maxTakenMessage
	 */
	public static int getMaxTakenMessage() {
		return MaxTakenMessage;
	}

	/**
	 * @param maxTakenMessage the maxTakenMessage to set
	 */
	public static void setMaxTakenMessage(int maxTakenMessage) {
		MaxTakenMessage = maxTakenMessage;
	}

	/**
	 * @return the tryCount
	 */
	public static int getTryCount() {
		return TryCount;
	}

	/**
	 * @param tryCount the tryCount to set
	 */
	public static void setTryCount(int tryCount) {
		TryCount = tryCount;
	}

	/**
	 * @return the waitTime
	 */
	public static int getWaitTime() {
		return WaitTime;
	}

	/**
	 * @param waitTime the waitTime to set
	 */
	public static void setWaitTime(int waitTime) {
		WaitTime = waitTime;
	}

	/**
	 * @return the useNet
	 */
	public static boolean isUseNet() {
		return UseNet;
	}

	/**
	 * @param useNet the useNet to set
	 */
	public static void setUseNet(boolean useNet) {
		UseNet = useNet;
	}

	/**
	 * @return the emulateNet
	 */
	public static boolean isEmulateNet() {
		return EmulateNet;
	}

	/**
	 * @param emulateNet the emulateNet to set
	 */
	public static void setEmulateNet(boolean emulateNet) {
		EmulateNet = emulateNet;
	}

	/**
	 * @return the host
	 */
	public static String getHost() {
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public static void setHost(String host) {
		MG_CONFIG.host = host;
	}

	/**
	 * @return the port
	 */
	public static int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public static void setPort(int port) {
		MG_CONFIG.port = port;
	}

	/**
	 * @return the multiTouch
	 */
	public static boolean isMultiTouch() {
		return MultiTouch;
	}

	/**
	 * @param multiTouch the multiTouch to set
	 */
	public static void setMultiTouch(boolean multiTouch) {
		MultiTouch = multiTouch;
	}
	
    /**
	 * @return the pathToSnd
	 */
	public static String getPathToSnd() {
		return PathToSnd;
	}

	/**
	 * @param pathToSnd the pathToSnd to set
	 */
	public static void setPathToSnd(String pathToSnd) {
		PathToSnd = pathToSnd;
	}

	public static String getPathToSound()
	{
		return PathToSound;
	}

	public static void setPathToSound(String sound)
	{
		PathToSound = sound;
	}

	public static boolean isSoundButtonEnabled()
	{
		return soundButtonEnable;
	}

	public static void setSoundButtonEnable(boolean val)
	{
		soundButtonEnable = val;
	}

	public static void setButtonSound(int val)
	{
		soundButton = val;
	}

	public static int getButtonSound()
	{
		return soundButton;
	}

	public static void setLangCount(int count)
	{
		LangCount = count;
	}

}
