/*
 * Runs the scrolling level-map screen. It lays out the level buttons by their status, slides a
 * marker from the last reached level to the next one, and turns drags into a clamped scroll
 * offset. StartOnce caches widgets and sprites once. OnShow refreshes the counters and positions
 * and calls init to restyle the buttons. After that, DoFrame advances timers, fades, the marker
 * and the birds each tick, while Draw and DrawPost paint the map and its overlays. The touch
 * handlers share ShiftX/ShiftY, MapMoved and TouchStart. Process turns button events into shop,
 * level-start or best-time actions, and OnModalWinClose acts on the dialog answer using the stored
 * startNewGame and selectedLevel.
 */
import com.jalrorel.sdk.HCLib;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.YourCraftProfile;

public class MenuMap extends MG_WINDOW {    
    /**
     * Overwritten in the constructor from GameConfig; OnModalWinClose compares closing window IDs
     * against it.
     */
    public static int WinBuyFullVersionID = 27;
    /**
     * Static so other screens can request centring; OnShow consumes it once and clears it.
     */
    private static boolean showNextLevel;
    /**
     * Set by the static showRecords(); DoFrame opens modal window 14 once and clears it.
     */
    private static boolean showRecords;
    /**
     * One text ID per world of 20 levels; init shows entry i while the current world index is at
     * least i.
     */
    private static int nameSeaTextID[] = { 26, 114, 115, 116 };
    
    /**
     * The arrow bobs between RedArrowY0 (top) and RedArrowY (bottom), one RedArrowStep every
     * RedArrowCnt frames; RedArrowCnt_ counts those frames.
     */
    boolean RedArrowToTop = true;
    int RedArrowCurrY, RedArrowY0;
    int RedArrowStep;
    MG_TEXTURE RedArrowTexture;
    int RedArrowCnt = 3, RedArrowCnt_;
    int RedArrowX, RedArrowY;
    MG_SPRITE RedArrowSprite;
    
    /**
     * Set right after lesson 5 is shown so the next OnShow does not re-arm it; cleared again on a
     * later show.
     */
    private boolean skipLesson5;
    
    public static final int WinMapID = 10;
    
    private MG_WINDOW WinMap = this;
    public static final int wheelID = 20;
    private MG_ANIMATION wheelAnim;
    
    private Bird bird[];
    private MG_ANIMATION[] BirdANIM;
    private MG_ANIMATION currentAnim;

    private MG_TEXTURE     mapTexture;
    private MG_SPRITE       mapSprite;
    
    private MG_SPRITE goldLvl, silverLvl, normalLvl, nextLvl;
    private MG_SPRITE goldLvlHard, silverLvlHard, nextLvlHard;
    
    private MG_WINDOW WinStartGame;
    
    /**
     * allDist and dist are the marker path length and distance travelled; nextPos and lastPos hold
     * the button coordinates of the next and previous levels.
     */
    private int allDist, dist;
    private int nextPos[] = {0,0};
    private int lastPos[] = {0,0};
    private int moveTime;
    /**
     * Starts at -1; while it differs from nextLevel the marker animation runs and map touches are
     * ignored.
     */
    private int lastLevel;
    
    private int TouchStartX;
    private int TouchStartY;
    /**
     * Current scroll offset of the map, always passed through setPos before use.
     */
    private int ShiftX;
    private int ShiftY;
    private int oldTouchX, oldTouchY;
    private int TouchX;
    private int TouchY;
    private boolean TouchStart;
    
    private MG_CONTAINER ContParent;
    /**
     * Static map and viewport sizes filled in StartOnce; setPos clamps against them.
     */
    public static int widthMap, heightMap;
    public static int widthParent, heightParent;
    private MG_CONTAINER Cont;

    /**
     * Records which question was asked, so OnModalWinClose can interpret the button that closed
     * the dialog.
     */
    private boolean startNewGame;
    private int selectedLevel;
    
    private MG_TEXT ScoreTXT;
    private MG_TEXT CoinTXT;
    private MG_TEXT ForceTXT;
    
    private MG_ANIMATION activeAnim;

    private MG_ANIMATION shopAnim;
    
    /**
     * Reset to 15000 ms on each show and counted down to zero by DoFrame.
     */
    private int adTimer;

    private boolean showLesson5;
    /**
     * Delay in ms, counted only after the marker stops, before lesson 5 opens.
     */
    private int lessonTimer;
    
    /**
     * True while the current gesture counts as a scroll; after a touch-up or a button tap it is
     * false, so the next move first checks the pressed button.
     */
    private boolean MapMoved = true;
    
    /**
     * Alpha of the best-time popup; DoFrame moves fade toward fadeTo by the frame time in ms.
     */
    private int fade;
    private int fadeTo;
    private boolean showBestTime;
    
    /**
     * A negative level hides the popup, fading from 255 to 0 only if it was shown. Otherwise it
     * fades in from 0, anchors container 19 at the button's top centre and fills in the best time.
     * The container stays invisible; DrawPost shows it only for its own draw.
     */
    private void showBestTime(int lvlNumber) {
        boolean _showBestTime = showBestTime;
        showBestTime = lvlNumber >= 0;
        MG_CONTAINER contSelect = (MG_CONTAINER)GetObject(19);
        contSelect.setVisible(false);
        if (lvlNumber < 0) {
            if (_showBestTime) {
                fade = 255;
                fadeTo = 0;
            }
            return;
        }
        
        fade = 0;
        fadeTo = 255;
        MG_BUTTON button = (MG_BUTTON)GetObject(GameData.lvlID[lvlNumber]);
        contSelect.setX(button.getX() + button.getWidth() / 2);
        contSelect.setY(button.getY());
        
        int time = GameData.lvlTime[lvlNumber];
        
        MG_TEXT textBest = (MG_TEXT)GetObject(119);
        textBest.setTextStr(GameUtility.TimeToStringMS(time));
    }

    /**
     * Starts with centring requested and lastLevel unset, so the first OnShow snaps the marker
     * with no animation.
     */
    public MenuMap() {
        super(WinMapID);
        WinBuyFullVersionID = GameConfig.getFullVersionMenu();
        showNextLevel = true;
        lastLevel = -1;
    }
    
    public static void showNextLevel(boolean _show) {
        showNextLevel = _show;
    }

    public static void showRecords() {
        showRecords = true;
    }
    
    @Override
    public boolean StartOnce() {
        Cont = (MG_CONTAINER)WinMap.GetObject(1);
        ContParent = (MG_CONTAINER)WinMap.GetObject(0);
        // The viewport keeps equal side margins; the height leaves the top offset plus a bottom
        // margin equal to the side one.
        ContParent.setWidth(MG_ENGINE.WidthScreen - ContParent.getDrawCx() * 2);
        ContParent.setHeight(MG_ENGINE.HeightScreen - ContParent.getDrawCy() - ContParent.getDrawCx());
        
        mapTexture = new MG_TEXTURE();
        mapTexture.LoadTexture("/img/map.jpg");
        // Stretches the whole map image onto the content container's size, so the image scales to
        // the scroll area.
        mapSprite = new MG_SPRITE(
                mapTexture, 0, 0, Cont.getWidth(), Cont.getHeight(), 0, 0, mapTexture.getRealWidth(), mapTexture.getRealHeight());

        int bb = GameConfig.getBorderFrame();
        MG_ANIMATION border = (MG_ANIMATION)GetObject(17);
        border.setFrame(bb);

        WinStartGame = MG_ENGINE.UI.getWindow(MenuStartGame.winMenuStartGameID);
        
        // These sizes must be set before the Bird objects are built and before any setPos call.
        widthMap = Cont.getWidth();
        heightMap = Cont.getHeight();
        widthParent = ContParent.getWidth();
        heightParent = ContParent.getHeight();
        
        
        ScoreTXT = (MG_TEXT)WinMap.GetObject(28);
        CoinTXT = (MG_TEXT)WinMap.GetObject(29);
        ForceTXT= (MG_TEXT)WinMap.GetObject(117);
        
        // Three birds: animation objects 21 to 23 are paired by index with Bird models.
        BirdANIM = new MG_ANIMATION[3];
        bird = new Bird[BirdANIM.length];
        for (int i = 0; i < BirdANIM.length; i++)
            BirdANIM[i] = (MG_ANIMATION)WinMap.GetObject(21 + i);
        for (int i = 0; i < bird.length; i++)
            bird[i] = new Bird(widthMap, heightMap);
        wheelAnim = (MG_ANIMATION)WinMap.GetObject(wheelID);
        
        wheelAnim.enableRotation(true);
        
        goldLvl = MG_ENGINE.Render.GetSprite(112);
        silverLvl = MG_ENGINE.Render.GetSprite(111);
        normalLvl = MG_ENGINE.Render.GetSprite(110);
        nextLvl = MG_ENGINE.Render.GetSprite(81);
        // Hard-mode sprite IDs come from config: index 0 is the next-level sprite, 1 silver and 2
        // gold.
        int silverButton[] = GameConfig.getSilverButton();
        goldLvlHard = MG_ENGINE.Render.GetSprite(silverButton[2]);
        silverLvlHard = MG_ENGINE.Render.GetSprite(silverButton[1]);
        nextLvlHard = MG_ENGINE.Render.GetSprite(silverButton[0]);
        
        currentAnim = (MG_ANIMATION)WinMap.GetObject(24);
        activeAnim = (MG_ANIMATION) WinMap.GetObject(2);
        activeAnim.enableRotation(true);
        
        shopAnim = (MG_ANIMATION) WinMap.GetObject(121);
        
        // Arrow setup runs only once; the texture file depends on whether the engine stage is 10.
        if (RedArrowTexture == null) {
            String fName = "/img/Ar";
            if (MG_ENGINE.Stage == 10)
                fName += "10.png";
            else
                fName += "11.png"; 
            
            RedArrowTexture = new MG_TEXTURE();
            RedArrowTexture.LoadTexture(fName); 
            
            MG_BUTTON b = (MG_BUTTON)GetObject(30);
            // Centres the arrow on the shop button. Example: a button height of 80 gives a bottom
            // of drawCy+40+20, a step of 10/5=2 and a top 10 px higher.
            RedArrowX = b.getDrawCx() + (b.getWidth() >> 1) - (RedArrowTexture.getRealWidth() >> 1);
            RedArrowY = b.getDrawCy() + (b.getHeight() >> 1) + (b.getHeight() >> 2);
            RedArrowY0 = RedArrowY - (b.getHeight() >> 3);
            RedArrowStep = (b.getHeight() >> 3) / 5;
            // With buttons under 40 px the step would be 0, so it is forced to 1 and the top is
            // recomputed as five steps above the bottom.
            if (RedArrowStep < 1)
                RedArrowStep = 1;
            RedArrowY0 = RedArrowY - RedArrowStep * 5;
            RedArrowCurrY = RedArrowY;
            RedArrowToTop = true;
            RedArrowSprite = new MG_SPRITE(RedArrowTexture);
            RedArrowCnt_ = 0;
        }
        
        return true;
    }
    
    private int angle;
    private int angleActive;
    @Override
    public boolean OnShow(boolean InitControls) {
        Main.playMusic(GameConfig.Music_MainMenu);

        angleActive = 0;
        activeAnim.setVisible(false);
        activeAnim.setRotation(angleActive);
        angle = 0;
        wheelAnim.setRotation(0);
        
        shopAnim.setVisible(false);
        
        // Lesson 5 is armed only if a bonus can be bought, lesson flag 4 equals 1 and it was not
        // just shown.
        if (GameData.canBuyAnyBonus() && Lessons.getLessons()[4] == 1 && !skipLesson5)
            showLesson5 = true;
        else skipLesson5 = false;
        lessonTimer = 300;
        
        // The birds are recreated on every show, so their flights restart.
        for (int i = 0; i < bird.length; i++)
            bird[i] = new Bird(widthMap, heightMap);
        
        MapMoved = true;
        ScoreTXT.setTextStr(Long.toString(GameData.Game_Score));
        CoinTXT.setTextStr(Integer.toString(GameData.Game_Coin));
        ForceTXT.setTextStr(Integer.toString(GameData.Game_Force));
        
        nextLevel = GameData.getNextLevel();
        
        MG_BUTTON b = (MG_BUTTON)GetObject(GameData.lvlID[nextLevel]);
        // On the first show, or if progress went backwards, the marker snaps to the next level
        // instead of animating.
        if ((lastLevel < 0) || (lastLevel > nextLevel))
            lastLevel = nextLevel;
        
        if (showNextLevel) {
            showNextLevel = false;
            // Centres the viewport on the next level's button. Example: button x 900, viewport
            // 600, map 1200 gives 600, which is also the clamp limit.
            int pos[] = setPos(
                    b.getX() - (widthParent >> 1),
                    b.getY() - (heightParent >> 1));
            ShiftX = pos[0];
            ShiftY = pos[1];
            
            // lastPos changes only when centring was requested; otherwise the previous values
            // stay.
            if (lastLevel != nextLevel) {
                b = (MG_BUTTON)GetObject(GameData.lvlID[lastLevel]);
                lastPos[0] = b.getX();
                lastPos[1] = b.getY();
            }    
        }
        
        // init fills nextPos, so the path length below must be computed after it.
        init();
        adTimer = 15000;
        if (lastLevel != nextLevel) {
            int dx = (nextPos[0] - lastPos[0]);
            int dy = (nextPos[1] - lastPos[1]);
            dist = 0;
            // Example: dx 300 and dy 400 give allDist 500; DoFrame covers any length in 1000 ms.
            allDist = GameUtility.sqrt(dx * dx + dy * dy);
            moveTime = 0;
        }
        
        return true;
    }
    
    @Override
    public boolean OnFocusLost() {
        // Hides the popup at once, with no fade-out.
        showBestTime = false;
        fade = 0;
        fadeTo = 0;
        return true;
    }
    
    /**
     * Screen-space centre of the shop button 30, taken from its draw coordinates.
     */
    public int[] getShopPos() {
        int out[] = new int[2];
        MG_BUTTON b = (MG_BUTTON)GetObject(30);
        out[0] = b.getDrawCx() + b.getWidth() / 2;
        out[1] = b.getDrawCy() + b.getHeight() / 2;
        return out;
    }
    
    private int nextLevel;
    /**
     * For each button, a hidden level stays invisible unless it is the next level, which gets the
     * next sprite and places the marker. A level with zero default money uses the hard sprites;
     * hard mode has no normal sprite, so a hard LVL_NORMAL level keeps its current sprite.
     */
    private void init() {
        showBestTime(-1);
        nextLevel = GameData.getNextLevel();
        MG_LOG.Print("nextlevel " + nextLevel);
        Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
        for (int i = 0; i < GameData.lvlID.length; i++) {
            MG_BUTTON button = (MG_BUTTON)WinMap.GetObject(GameData.lvlID[i]);
            boolean hardMode = (GameData.levels[i].defMoney == 0);
            int lvlStatus = GameData.lvlStatus[i];
            if (lvlStatus == GameData.LVL_HIDDEN) {
                if (i == nextLevel) {
                    nextPos[0] = button.getX();
                    nextPos[1] = button.getY();
                    if (lastLevel != nextLevel) {
                        // While animating, the marker starts at the previous level's button.
                        currentAnim.SetPos(lastPos[0], lastPos[1]);
                    } else {
                        currentAnim.SetPos(button.getX(), button.getY());
                    }
                    
                    if (hardMode) {
                        button.setSprite(nextLvlHard);
                    } else
                        button.setSprite(nextLvl);
                    button.setVisible(true);
                } else
                    button.setVisible(false);
            } else {
                button.setVisible(true);
                if (hardMode) {
                    if (lvlStatus == GameData.LVL_GOLD) {
                        button.setSprite(goldLvlHard);
                    } else if (lvlStatus == GameData.LVL_SILVER) {
                        button.setSprite(silverLvlHard);
                    }
                } else
                    if (lvlStatus == GameData.LVL_GOLD) {
                        button.setSprite(goldLvl);
                    } else if (lvlStatus == GameData.LVL_SILVER) {
                        button.setSprite(silverLvl);
                    } else if (lvlStatus == GameData.LVL_NORMAL) {
                        button.setSprite(normalLvl);
                    }
            }
            // The rotating ring marks the level of an unfinished game, offset by a scaled 5 px.
            if ((!game.isEndGame())
                && (game.getLevel() != null))
                if (game.getLevel().ID == i) {
                    activeAnim.setVisible(true);
                    activeAnim.setX(button.getX() + button.getWidth() / 2);
                    activeAnim.setY(button.getY() + button.getHeight() / 2 + GameConfig.port(5));
                }
        }
        
        // The marker is hidden only when the next level is 79 and that level is no longer hidden.
        currentAnim.setVisible((nextLevel != 79) || (GameData.lvlStatus[nextLevel] == GameData.LVL_HIDDEN));
                                    
        // Example: nextLevel 45 gives world 2, so the first three sea names show.
        int world = nextLevel / 20;
        for (int i = 0; i < nameSeaTextID.length; i++)
            ((MG_TEXT)WinMap.GetObject(nameSeaTextID[i])).setVisible(world >= i);
    }
    
    @Override
    public boolean PerformTouchDown(int Touches[][]) {
        // Touches are ignored while the marker moves.
        if (lastLevel != nextLevel)
            return true;
        TouchStart = true;
        TouchX = Touches[0][0];
        TouchY = Touches[0][1];
        oldTouchX = TouchX;
        oldTouchY = TouchY;
        TouchStartX = TouchX + ShiftX;
        TouchStartY = TouchY + ShiftY;
        // Cleared so the base class can record the object under this new touch.
        PressedObject = null;
        
        MG_LOG.Print("PerformTouchDown:");
        
        return super.PerformTouchDown(Touches);
    }
    
    
    @Override
    public boolean PerformTouchMove(int Touches[][]) {
        if (!TouchStart)
            return true;
        if (!MapMoved) {
            // A pressed button with parameter 0 equal to 1 keeps the gesture; any other pressed
            // button is released and the drag becomes a scroll.
            if ((PressedObject != null) && (PressedObject instanceof MG_BUTTON)) {
                MG_BUTTON b = (MG_BUTTON)PressedObject;
                if (b.getParametrs(0) == 1)
                    return super.PerformTouchMove(Touches);
                else {
                    MapMoved = true;
                    PressedObject = null;
                }
            }
            showBestTime(-1);
        }
        TouchX = Touches[0][0];
        TouchY = Touches[0][1];
        // Delta from the previous move event; subtracting it makes the map follow the finger.
        int dx = TouchX - oldTouchX;
        int dy = TouchY - oldTouchY;
        
        oldTouchX = TouchX;
        oldTouchY = TouchY;
        int oldX = ShiftX;
        ShiftX -= dx;
        ShiftY -= dy;
        int pos[] = setPos(ShiftX, ShiftY);
        ShiftX = pos[0];
        ShiftY = pos[1];
        // the wheel turns with the horizontal scroll, at least one degree per move
        int off = (ShiftX - oldX);
        // Example: a shift of +7 turns the wheel by 3, and a shift of +1 halves to 0 and becomes
        // 1; a zero shift leaves it still.
        if (off < 0) {
            off = off / 2;
            if (off == 0)
                off = -1;
        } else if (off > 0) {
            off = off / 2;
            if (off == 0)
                off = 1;
        }
        
        // Keeps the angle in 0 to 359: 0 becomes 360 and then wraps to 0.
        angle -= off;
        if (angle <= 0)
            angle += 360;
        if (angle >= 360)
            angle %= 360;
        wheelAnim.setRotation(angle);
        
        return super.PerformTouchMove(Touches);
    }
    
    /**
     * Clamps to 0 and then to map size minus viewport, so if the map is smaller the second clamp
     * wins with a negative offset. It moves the content container by the negated offset and
     * returns a new array.
     */
    private int[] setPos(int X, int Y) {
        if (X < 0) {
            X = 0;
        }
        if (Y < 0) {
            Y = 0;
        }
        if (X > widthMap - widthParent) {
            X = widthMap - widthParent;
        }
        if (Y > heightMap - heightParent) {
            Y = heightMap - heightParent;
        }
        Cont.SetPos(-X, -Y);
        
        int out[] = {X, Y};
        return out;
    }
    
    /**
     * Opens the cheat window when the release point lies in the top-left 20 by 20 pixel corner.
     */
    private void cheat(int Touches[][]) {
        if (Touches == null)
            return;
        if ((Touches[0][0] < 20) & (Touches[0][1] < 20)) {
            MG_ENGINE.UI.setModalWindow(MenuCheat.WinCheatID);
        }
    }
    
    /**
     * Linear search mapping a widget ID to its level index, or -1 if it is not a level button.
     */
    private int findLevel(int id) {
        for (int i = 0; i < GameData.lvlID.length; i++)
            if (GameData.lvlID[i] == id)
                return i;
        return -1;
    }
    
    @Override
    public boolean PerformTouchUp(int Touches[][]) {
        if (!TouchStart)
            return true;
        TouchStart = false;
        
        if (GameData.isCheat)
            cheat(Touches);
        
        // Makes the next move re-check the pressed object before scrolling.
        MapMoved = false;
        TouchStartX = 0;        
        TouchStartY = 0;
        showBestTime(-1);
        return super.PerformTouchUp(Touches);
    }
    
    /**
     * True while the marker travels between levels.
     */
    public boolean isAnimate() {
        return lastLevel != nextLevel;
    }
    
    @Override
    public boolean DoFrame() {
        if (RedArrowTexture != null && YourCraftProfile.isPromotionExists()) {
            // Reverses at each end and undoes the overshooting step, so the arrow stays within
            // RedArrowY0 to RedArrowY.
            if (++RedArrowCnt_ >= RedArrowCnt) {
                RedArrowCnt_ = 0;
                if (RedArrowToTop) {
                    RedArrowCurrY -= RedArrowStep;
                    if (RedArrowCurrY < RedArrowY0) {
                        RedArrowToTop = false;
                        RedArrowCurrY += RedArrowStep;
                    }
                } else {
                    RedArrowCurrY += RedArrowStep;
                    if (RedArrowCurrY > RedArrowY) {
                        RedArrowToTop = true;
                        RedArrowCurrY -= RedArrowStep;
                    }
                }
            }
        }
        try {
            // Frame duration in ms; every timer below uses it.
            int tick = MG_ENGINE.getTaktMilisecDelay();
            if (adTimer > 0) {
                adTimer -= tick;
                if (adTimer <= 0) {
                    adTimer = 0;
                }
            }
            
            // The quest pages appear in order: page 0 at once, page 2 once level 19 is unlocked
            // and page 3 once level 79 is. Each increments and saves, so it appears once. Only one
            // branch runs per frame, and the lesson waits while a page is due.
            if (GameData.pageBook == 0) {
                MenuQuest.ShowForm(0);
                GameData.pageBook++;
                GameData.saveUserData();
            } else if (GameData.pageBook == 2 && GameData.lvlStatus[19] != GameData.LVL_HIDDEN) {
                MenuQuest.ShowForm(2);
                GameData.pageBook++;
                GameData.saveUserData();
            } else if (GameData.pageBook == 3 && GameData.lvlStatus[79] != GameData.LVL_HIDDEN) {
                MenuQuest.ShowForm(3);
                GameData.pageBook++;
                GameData.saveUserData();
            } else
                if (showLesson5) {
                    if (!isAnimate()) {
                        if (lessonTimer > 0) {
                            lessonTimer -= tick;
                            if (lessonTimer <= 0) {
                                lessonTimer = 0;
                                showLesson5 = false;
                                // Bonus availability is checked again at expiry before the lesson
                                // opens.
                                if (GameData.canBuyAnyBonus()) {
                                    skipLesson5 = true;
                                    MenuLesson.showLesson(5);
                                }
                            }
                        }
                    }
                }
            
            if (fade != fadeTo) {
                // Moves one ms-worth per frame and clamps at the target; with 16 ms frames a full
                // fade takes about 16 frames.
                if (fade > fadeTo) {
                    fade -= tick;
                    if (fade < fadeTo)
                        fade = fadeTo;
                } else
                    if (fade < fadeTo) {
                        fade += tick;
                        if (fade > fadeTo)
                            fade = fadeTo;
                    }
            }
            
            if (showRecords) {
                showRecords = false;
                MG_ENGINE.UI.setModalWindow(14);
            }

            if (lastLevel != nextLevel) {
                moveTime += tick;
                // Example: allDist 500 with 16 ms frames gives dist 8 after the first frame; at
                // 1000 ms it snaps to nextPos and sets lastLevel, which ends the animation and
                // re-enables touch.
                dist = moveTime * allDist / 1000;
                if (dist > allDist)
                    dist = allDist;
                
                int x = GameUtility.getPos(lastPos[0], nextPos[0], allDist, dist);
                int y = GameUtility.getPos(lastPos[1], nextPos[1], allDist, dist);
                currentAnim.SetPos(x, y);
                if (dist >= allDist) {
                    currentAnim.SetPos(nextPos[0], nextPos[1]);
                    lastLevel = nextLevel;
                }
            }
            for (int i = 0; i < bird.length; i++) {
                // getPos returns x, y and the animation frame in that order.
                bird[i].next(tick);
                int pos[] = bird[i].getPos();
                BirdANIM[i].setX(pos[0]);
                BirdANIM[i].setY(pos[1]);
                BirdANIM[i].setFrame(pos[2]);
            }
        } catch (Exception e) {
            // Any exception ends the frame with false after logging.
            MG_LOG.Print("MenuMap: DoFrame: Error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    @Override
    public boolean Draw() {
        // The map image is drawn at the viewport origin minus the scroll, matching the container
        // position that setPos sets.
        mapSprite.Draw(ContParent.getDrawCx() - ShiftX, ContParent.getDrawCy() - ShiftY, 0);
        return true;
    }
    
    @Override
    public boolean DrawPost() {
        if (showBestTime || fade != fadeTo) {
            MG_CONTAINER contSelect = (MG_CONTAINER)GetObject(19);
            contSelect.setVisible(true);
            // Fade modulates all four channels, and colour is reset afterwards so later drawing is
            // not tinted.
            MG_ENGINE.Render.SetRGBA(fade, fade, fade, fade);
            contSelect.Draw();
            MG_ENGINE.Render.SetRGBA(255, 255, 255, 255);
            contSelect.setVisible(false);
        }
        if ((RedArrowTexture != null) && (YourCraftProfile.isPromotionExists())) {
            RedArrowSprite.Draw(RedArrowX, RedArrowCurrY, 0);
        }
        return true;
    }
    
    @Override
    public boolean Process(int Touches[][], int Keys_Pressed) {
        // The ring turns one degree per call; awards are checked only while no award form is open.
        activeAnim.setRotation(angleActive);
        angleActive++;
        if (!MenuNewAward.isShow()) {
            int Award = GameData.awardTestNow();
            if (Award != -1) {
                MenuNewAward.ShowForm(Award);
            }
        }

        // Keys_Pressed is the event count. Field 0 is the event type, field 1 the widget ID, and
        // field 2 must equal 10, the same value as WinMapID.
        if (Touches != null)
        for (int i = 0; i < Keys_Pressed; i++) {
            if (Touches[i][0] == 1) {
               if (Touches[i][2] == 10) {
                 if (Touches[i][1] == 30) {
                    GameData.sendGA("Store");
                    MenuShop.ShowForm();
                 } else {
                    int lvlNumber = findLevel(Touches[i][1]);
                    // In the demo, levels above 7 plus the DCNT property (default 0) lead to the
                    // demo end.
                    if (HCLib.isDemoVersion()
                        && (lvlNumber > 7 + Strings.getProperty("DCNT", 0)))  {

                        GameData.sendGA("BuyGame", "From=map");
                        HCLib.demoEnd();
                    } else
                    if ((lvlNumber >= 0) && (lvlNumber < GameData.LEVEL_COUNT)) {
                        Game game = (Game) MG_ENGINE.Levels.getWindow(Game.winGameID);
                        // Three cases: another level is in progress, so it asks with startNewGame
                        // true; no game runs, so it starts directly; the same level is running, so
                        // it asks with startNewGame false.
                        if ((!game.isEndGame()) && (game.getLevel() != null) && (game.getLevel().ID != lvlNumber)) {
                            startNewGame = true;
                            selectedLevel = lvlNumber;
                            GameUtility.showMsgBoxYesNo(MG_ENGINE.getTexts(155), MG_ENGINE.getTexts(154));
                        } else  
                            if (game.isEndGame()) {
                                selectedLevel = lvlNumber;
                                startGame();
                        } else {
                            startNewGame = false;
                            selectedLevel = lvlNumber;
                            GameUtility.showMsgBoxYesNo(MG_ENGINE.getTexts(156), MG_ENGINE.getTexts(157));
                        }
                        
                    }
                 }
               }
            } else
            if (Touches[i][0] == 50) {
                if (Touches[i][2] == 10) {
                    // Type 50 events show the best time only for silver or gold levels, then mark
                    // the gesture as a tap.
                    MG_ENGINE.Sound.PlaySound(GameConfig.Sound_MapClick, 1);
                    int lvlNumber = findLevel(Touches[i][1]);
                    if ((lvlNumber >= 0) && (lvlNumber < GameData.LEVEL_COUNT)) {
                        int lvlStatus = GameData.lvlStatus[lvlNumber];
                        if ((lvlStatus == GameData.LVL_SILVER || lvlStatus == GameData.LVL_GOLD)) {
                            showBestTime(lvlNumber);
                        }
                    }
                    
                    if (MapMoved == true)
                        MapMoved = false;
                }
            }

        }
        return true;
    }
    
    @Override
    public boolean PerformKeyDown(int Key_Code) {
        // Key code 19 returns to the main menu.
        if (Key_Code == 19)
            MG_ENGINE.UI.setActiveWindow(MenuMain.WinMainID);
        return true;
    }
    
    private void startGame() {
        // On the first level, or with no bonuses, the level starts directly with no bonus;
        // otherwise the start form opens.
        if ((GameData.getNextLevel() == 0)
            || (GameData.getBonusCount() == 0))
            GameData.startGame(selectedLevel, 0, null);
        else {
            MenuStartGame.ShowForm(selectedLevel);
        }
    }

    @Override
    public boolean OnModalWinClose(int WinID, int ButtonID) {
        // Window 9 is the yes/no dialog. With startNewGame, button 0 ends and saves the current
        // game, then starts the selected level. Without it, button 0 sets engine state 1 and
        // activates the game menu, and button 1 ends, saves and starts the selected level. Button
        // 1 with startNewGame does nothing.
        if (WinID == 9) {
            if (ButtonID == 0) {
                if (startNewGame) {
                    ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID)).forceEndGame();
                    activeAnim.setVisible(false);
                    GameData.saveGame();
                    GameData.saveUserData();
                    startGame();
                } else {
                    MG_ENGINE.setEngineState(1);
                    MG_ENGINE.UI.setActiveWindow(GameMenu.winGameMenuID);
                }
            } else
                if (ButtonID == 1)
                    if (!startNewGame) {
                        ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID)).forceEndGame();
                        activeAnim.setVisible(false);
                        GameData.saveGame();
                        GameData.saveUserData();
                        startGame();
                    }
        } else
        if (WinID == WinBuyFullVersionID) {
            // Button 1 of the full-version window starts the purchase.
            if (ButtonID == 1) {
                GameData.sendGA("BuyGame", "From=map");
                HCLib.demoPurchase();
            }
        }
        return true;
    }
    
    @Override
    public boolean OnClose() {
        // Closing needs no cleanup; cached widgets stay for the next StartOnce-free show.
        return true;
    }
}
