/*
 * Runs the in-game HUD window by binding numbered child widgets once in StartOnce and resetting
 * slots, item bars, multiplier and crystal arrow in OnShow. On each DoFrame it pulls state from
 * the Game window, fetched through MG_ENGINE.Levels by Game.winGameID, to refresh texts, time
 * bars, slot affordability and animations. DrawPost then draws overlays on top: the TaskManager's
 * tasks, the pulsing crystal count sprite and enlarged icons of affordable slots. Process,
 * PerformKeyDown and OnModalWinClose turn button presses, key 19 and modal results into pause,
 * restart, help or map navigation. StartOnce must succeed before the other methods run, since they
 * use the fields it fills.
 */
import android.os.SystemClock;

public class GameMenu extends MG_WINDOW
{

    /**
     * Four bonus slot containers; child 0 is the button, 1 the icon animation, 2 to 5 the
     * per-energy cost indicators and 6 to 9 the cost texts.
     */
    private MG_CONTAINER[]      bonusContainer;
    /**
     * Each item container holds, at child 1, a container whose child 0 is the energy progress bar
     * and child 1 a text.
     */
    private MG_CONTAINER[]      itemsContainer;

    private TaskManager         tm;
    /**
     * Parameter array taken once from the task manager and refilled by addTimeTask before every
     * tm.add.
     */
    private int[]               tmpTask;

    private MG_TEXT             TextTime = null;
    private MG_TEXT             TextScore = null;
    private MG_TEXT             TextMaxCrystals = null;
    private MG_TEXT             TextCrystals = null;
    private MG_PROGRESSBAR      timeBar = null;
    private MG_PROGRESSBAR      timeBarGold = null;
    private MG_PROGRESSBAR      timeBarSilver = null;
    private MG_PROGRESSBAR      crystallBar = null;
    private MG_ANIMATION        crystallArrow = null;
    
    /**
     * Per slot: activeSlot marks a slot the player can afford, bonusScale is its drawn icon scale,
     * and bonusScaleDir is +1 growing, -1 shrinking, 0 idle.
     */
    private boolean             []activeSlot;
    private float               []bonusScale;
    private int                 [] bonusScaleDir;
    /**
     * Button IDs of slots 0 to 2; Process maps a press of one to its index in this array.
     */
    private int                 bonusButtonID[] = new int[] { 15, 26, 37 };
    
    private MG_ANIMATION        animMultiplier;
    /**
     * Rest position of the multiplier, captured in StartOnce; Dx and Dy are the random shake
     * offsets added to it.
     */
    private int                 animMultiplierX;
    private int                 animMultiplierY;
    private int                 animMultiplierDx;
    private int                 animMultiplierDy;
    private MG_ANIMATION        animClock;

    public static int           winGameMenuID = 1;
    /**
     * Crystal count rendered to a sprite, its pulse scale, and the pulse direction (1 growing, -1
     * shrinking, 0 still).
     */
    private MG_SPRITE           textSprite;
    private float               curScale;
    private int                 dirScale;
    private int                 progressVis;

    /**
     * Centre of TextCrystals, the point the scaled count sprite is drawn around.
     */
    private int                 textCrystalsX;
    private int                 textCrystalsY;

    private final float         bonusMaxScale = 1.3f;
    private final float         minScale = 1.0f;
    /**
     * Matches the 1.5f literal DoFrame uses as the crystal pulse peak.
     */
    private final float         maxScale = 1.5f;
    
    public GameMenu ()
    {
        super(GameConfig.getGameMenu());
        // Kept equal to the id passed to super so other code can find this window through the
        // static field.
        GameMenu.winGameMenuID = GameConfig.getGameMenu();

        // Create task manager
        tm = new TaskManager();
        tmpTask = tm.getTmpTaskParam();
    }

    public TaskManager getTaskManager()
    {
        return (tm);
    }

    @Override
    public boolean StartOnce ()
    {
        MG_LOG.Print("GameMenu: StartOnce");

        try
        {
            // Object IDs are fixed by the window layout; a missing or wrongly typed object throws,
            // which is caught and makes StartOnce return false.
            animClock = (MG_ANIMATION) GetObject(7);

            timeBarGold = (MG_PROGRESSBAR) GetObject(6);
            timeBarSilver = (MG_PROGRESSBAR) GetObject(0);
            TextTime = (MG_TEXT) GetObject(2);
            TextScore = (MG_TEXT) GetObject(3);
            TextMaxCrystals = (MG_TEXT) GetObject(4);
            TextCrystals = (MG_TEXT) GetObject(5);
            // The text widget stays hidden; DrawPost draws the count as a scaled sprite centred on
            // this widget instead.
            TextCrystals.setVisible(false);
            crystallBar = (MG_PROGRESSBAR) GetObject(8);
            crystallArrow = (MG_ANIMATION) GetObject(10);

            bonusContainer = new MG_CONTAINER[4];
            bonusContainer[0] = (MG_CONTAINER) GetObject(14);
            bonusContainer[1] = (MG_CONTAINER) GetObject(25);
            bonusContainer[2] = (MG_CONTAINER) GetObject(36);
            bonusContainer[3] = (MG_CONTAINER) GetObject(47);

            itemsContainer = new MG_CONTAINER[4];
            itemsContainer[0] = (MG_CONTAINER) GetObject(77);
            itemsContainer[1] = (MG_CONTAINER) GetObject(78);
            itemsContainer[2] = (MG_CONTAINER) GetObject(79);
            itemsContainer[3] = (MG_CONTAINER) GetObject(80);
            
            activeSlot = new boolean[4];
            bonusScale = new float[4];
            bonusScaleDir = new int[4];
                        
            animMultiplier = (MG_ANIMATION) GetObject(81);
            // Rest position saved so DoFrame can shake the multiplier around it and put it back
            // afterwards.
            animMultiplierX = animMultiplier.getDrawCx();
            animMultiplierY = animMultiplier.getDrawCy();

            textCrystalsX = (TextCrystals.getDrawCx() + TextCrystals.getWidth() / 2);
            textCrystalsY = (TextCrystals.getDrawCy() + TextCrystals.getHeight() / 2);

            return (true);
        }
        catch (final Exception e)
        {
            MG_LOG.Print("GameMenu: Init: Error: ");
            e.printStackTrace();

            return (false);
        }
    }

    @Override
    public boolean OnShow (boolean firstShow)
    {
        try
        {
            MG_LOG.Print("GameMenu: OnShow");

            final Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));

            crystallBar.setMax(Game.PROGRESS_MAX);
            
            // Target point for collected crystals: the arrow's right edge at its vertical middle.
            game.destCrystalsX = (crystallArrow.getDrawCx() + crystallArrow.getWidth());
            game.destCrystalsY = (crystallArrow.getDrawCy() + (crystallArrow.getHeight() >> 1));
            MG_TEXT TEXT = (MG_TEXT) GetObject(83);
            TEXT.setTextStr(Integer.toString(GameData.Game_Force));

            // bonuses
            {
                final Bonus[] bonus = game.bonusSlot;
                final int[] gamerEnergy = game.energyCount;

                final int maxBonus = bonus.length;
                progressVis = 0;
                // Slots at or beyond bonus.length, or holding null, are hidden and left inactive.
                for(int i = 0, FRAME_STATE = 0; i < 4; i++)
                {
                    activeSlot[i] = false;
                    final boolean hasBonus = (i < maxBonus && bonus[i] != null);
                    final MG_CONTAINER cont = bonusContainer[i];
                    FRAME_STATE = 0;
                    
                    cont.setVisible(hasBonus);
                    if (hasBonus)
                    {
                        // The cost row is items[level - 1], so a bonus at player level 1 uses
                        // items[0].
                        final int[] items = bonus[i].items[GameData.getGamerBonusLevel(bonus[i].ID) - 1];

                        ((MG_ANIMATION) cont.GetChildren(1)).setFrame(bonus[i].frame);
                        for (int j = 0; j < 4; j++)
                        {
                            final boolean hasItem = (items[j] > 0);
                            FRAME_STATE = 0;
                            if (hasItem)
                            {
                                // Frame 0 means no cost of this energy type, 1 cost not met, 2
                                // met; cost 3 with energy 5 gives 2, with energy 2 gives 1.
                                FRAME_STATE = (gamerEnergy[j] >= items[j] ? 2 : 1);
                            }
                            ((MG_ANIMATION) cont.GetChildren(2 + j)).setFrame(FRAME_STATE);

                            ((MG_TEXT) cont.GetChildren(6 + j))
                                    .setTextStr((hasItem) ? Integer.toString(items[j]) : "");
                        }
                    }
                }
            }

            // items
            {
                int i, maxItems;

                for (i = 0, maxItems = 4; i < maxItems; i++)
                {
                    final MG_CONTAINER cont = (MG_CONTAINER) itemsContainer[i];
                    cont.setVisible(true);

                    ((MG_PROGRESSBAR) ((MG_CONTAINER) cont.GetChildren(1)).GetChildren(0))
                            .setMax(game.maxEnergyCount);
                }
            }
            
            updateSlots();
            updateItems();
            
            // Mode 1 hides the multiplier.
            setMultiMode(1, 0);
            
            updateCrystals();
            // updateCrystals just set dirScale to 1; resetting it here means showing the window
            // starts with no pulse.
            curScale = 1.0f;
            dirScale = 0;
            
            // The arrow starts at the bar's current fill height, and game.crystallArrowY is seeded
            // with it so DoFrame animates from there.
            int h = crystallBar.getDynamicHeight();
            crystallArrow.setY(h);
            game.crystallArrowY = h;
            
            Main.playMusic(GameConfig.Music_Game1);
            return true;
        }
        catch (final Exception e)
        {
            MG_LOG.Print("GameMenu: DoFrame: Error: " + e.getMessage());
            e.printStackTrace();

            return (false);
        }
    }

    @Override
    public boolean OnClose ()
    {
        Main.stopMusic();
        // Clears the remembered music so it is not resumed after this window closes.
        MG_ENGINE.Sound.SetLastMusic(-1);
        
        // Blocks the calling thread for 20 ms before the close completes.
        SystemClock.sleep(20);
        return (true);
    }

    public int[] getMaxCrystalsPos ()
    {
        // Centre of the max crystals text, from its draw position plus half its size.
        return (new int[] { TextMaxCrystals.getDrawCx() + TextMaxCrystals.getWidth() / 2,
                TextMaxCrystals.getDrawCy() + TextMaxCrystals.getHeight() / 2 });
    }

    public int[] getForcePos ()
    {
        // Draw position of object 59, without the half-size offset the other position getters add.
        int ret[] = new int[2];
        int heroIconId = 59;
        MG_ANIMATION heroIcon = (MG_ANIMATION) GetObject(heroIconId);
        ret[0] = heroIcon.getDrawCx();
        ret[1] = heroIcon.getDrawCy();

        return ret;
    }

    public int[] getSlotPos ()
    {
        Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));
        Bonus[] bonus = game.bonusSlot;
        int[] gamerEnergy = game.energyCount;

        int sx = 0, sy = 0;
        int maxBonus = bonus.length;
        // Scans slots 0 to 3 and returns the button centre of the first one whose four costs are
        // all covered; null if none.
        for (int i = 0; i < 4; i++)
        {
            final boolean hasBonus = (i < maxBonus && bonus[i] != null);
            final MG_CONTAINER cont = bonusContainer[i];

            if (hasBonus)
            {
                // Here the cost row is picked by bonus[i].level directly.
                final int[] items = bonus[i].items[bonus[i].level];

                final MG_BUTTON button = (MG_BUTTON) cont.GetChildren(0);
                final boolean enough = gamerEnergy[0] >= items[0]
                        && gamerEnergy[1] >= items[1]
                        && gamerEnergy[2] >= items[2]
                        && gamerEnergy[3] >= items[3];
                

                if(enough )
                {
                    sx = button.getDrawCx() + button.getWidth() / 2;
                    // sy is still 0 here, so += gives the same value as plain assignment.
                    sy += button.getDrawCy() + button.getHeight() / 2;
                    return (new int[] { sx, sy });
                }
            }
        }

        return null;
    }

    public int[] getTimePos ()
    {
        return (new int[] { TextTime.getDrawCx(), TextTime.getDrawCy() });
    }

    public int[] getClockBarPos ()
    {
        // Left x and vertical middle of the gold time bar.
        return (new int[] { timeBarGold.getDrawCx(), timeBarGold.getDrawCy() + (timeBarGold.getHeight() >> 1)});
    }
    
    @Override
    public boolean DrawPost ()
    {
        try
        {
            // Tasks are drawn first, so the crystal count and slot icons appear over them.
            tm.draw();
            float scale = curScale;
            int sx = (int)(textSprite.getWidth() * scale);
            int sy = (int)(textSprite.getHeight() * scale);
            // Scale in 16.16 fixed point: 1.5 becomes 98304.
            int scaleF = (int)(scale * (1 << 16));
            // Halving centres the sprite on the anchor: width 40 at scale 1.5 is 60, so drawing
            // starts 30 pixels left of textCrystalsX.
            sx >>=1;
            sy >>=1;
            textSprite.Draw(textCrystalsX - sx, textCrystalsY - sy, 0, sx, sy, scaleF, scaleF, 0);
            
            for (int i = 0; i < 4; i++)
            {
                MG_CONTAINER cont = bonusContainer[i];
               
                // Only affordable slots are redrawn here; updateSlots hides their static icon, so
                // this scaled copy replaces it.
                if (activeSlot[i])
                {
                    MG_ANIMATION animButton = (MG_ANIMATION) cont.GetChildren(1);
                    MG_SPRITE spButton = animButton.getSprite();
                    
                    scale = bonusScale[i];
                    scaleF = (int) (scale * (1 << 16));
                    sx = (int)(animButton.getWidth() * scale);
                    sy = (int)(animButton.getHeight() * scale);
                    sx >>= 1;
                    sy >>= 1;
                    
                    // Icon centre minus half the scaled size, drawn with the icon's current frame.
                    spButton.Draw(animButton.getDrawCx() + animButton.getWidth() / 2 - sx, animButton.getDrawCy() + animButton.getHeight() / 2 - sy, animButton.getFrame(), sx, sy, scaleF,  scaleF, 0);
                }
            }
            
            
        }
        catch (final Exception e)
        {
            MG_LOG.Print("GameMenu: DrawPost: Error: " + e.toString());
            e.printStackTrace();

            return (false);
        }

        return (true);
    }

    private void updateSlots ()
    {
        Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));
        Bonus[] bonus = game.bonusSlot;
        int[] gamerEnergy = game.energyCount;
        int maxBonus = bonus.length;
        // Set once a slot starts a pulse this call; any later slot starting in the same call gets
        // a random starting scale instead of 1.0.
        boolean found = false;
        for (int i = 0, FRAME_STATE; i < 4; i++)
        {
            boolean hasBonus = (i < maxBonus && bonus[i] != null);
            MG_CONTAINER cont = bonusContainer[i];
            cont.setVisible(hasBonus);
            activeSlot[i] = false;
            if (hasBonus)
            {
                // Same cost row rule as OnShow, so indicator frames follow the same 0, 1, 2
                // scheme.
                int[] items = bonus[i].items[GameData.getGamerBonusLevel(bonus[i].ID) - 1];
                FRAME_STATE = 0;
                for (int j = 0; j < 4; j++)
                {
                    final int item = items[j];
                    boolean hasItem = item > 0;
                    MG_ANIMATION ani = ((MG_ANIMATION) cont.GetChildren(2 + j));
                    FRAME_STATE = 0;
                    if (hasItem)
                    {
                        FRAME_STATE = (game.energyCount[j]) >= item ? 2 : 1;
                    }
                    ani.setFrame(FRAME_STATE);
                }

                MG_BUTTON button = (MG_BUTTON) cont.GetChildren(0);
                final boolean enough = gamerEnergy[0] >= items[0]
                        && gamerEnergy[1] >= items[1]
                        && gamerEnergy[2] >= items[2]
                        && gamerEnergy[3] >= items[3];

                // Pressed state 1 when all costs are met, 2 otherwise.
                button.setPressed(enough ? 1 : 2);

                ((MG_ANIMATION) cont.GetChildren(1)).setVisible(!enough);

                activeSlot[i] = enough;

                if (enough )
                {
                    // A pulse restarts only from direction 0, either newly affordable or after
                    // DoFrame ended the last pulse, so an affordable slot keeps pulsing
                    // continuously.
                    if(bonusScaleDir[i] == 0)
                    {
                        // every slot after the first starts at a slightly random scale
                        bonusScale[i] = 1.0f + (found ? + (float)Utility.getRandom(300 - 1)/1000 : 0);
                        bonusScaleDir[i] = 1;
                        found = true;
                    }
                }
                else
                {
                    // Resetting to 0 makes the pulse start fresh once the slot is affordable
                    // again.
                    bonusScaleDir[i] = 0;
                }
            }
        }
    }

    private void updateItems ()
    {
        Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));
        Bonus[] bonus = game.bonusSlot;

        boolean hasBonus = false;
        int maxBonus = bonus.length;
        // The items container (object 1) is shown only if at least one slot holds a bonus.
        for (int i = 0; i < 4; i++)
        {
            final boolean has = (i < maxBonus && bonus[i] != null);
            if (has)
            {
                hasBonus = true;
                break;
            }
        }

        final MG_CONTAINER cont = (MG_CONTAINER) GetObject(1);
        cont.setVisible(hasBonus);

        if (!hasBonus)
        {
            return;
        }

        MG_CONTAINER itemCont;
        MG_PROGRESSBAR pb;
        MG_TEXT text;
        for (int i = 0; i < 4; i++)
        {
            itemCont = (MG_CONTAINER) ((MG_CONTAINER) itemsContainer[i]).GetChildren(1);
            pb = (MG_PROGRESSBAR) itemCont.GetChildren(0);
            text = (MG_TEXT) itemCont.GetChildren(1);

            // The bar maximum is refreshed on every call so it follows game.maxEnergyCount.
            pb.setMax(game.maxEnergyCount);

            final int val = pb.getHeight();
            final int dval = pb.getDynamicHeight();
        }
    }

    private void setMultiMode(int mode, int dir)
    {
        // Modes 0 and 1 hide the multiplier and leave its frame unchanged.
        animMultiplier.setVisible(mode > 1);
        if (mode <= 1)
        {
            return;
        }
        
        int offs = 0;
        if (mode != 2)
        {
            if (mode == 5)
            {
                offs = 1;
            }
        }
        // Frame is dir * 2 plus 1 for mode 5 only: mode 5 with dir 1 gives frame 3, mode 3 with
        // dir 1 gives frame 2.
        animMultiplier.setFrame((dir << 1) + offs);
        animMultiplierDx = 0;
    }

    public void addTimeTask(int time, int index, Emitter[] pe)
    {
        MG_ANIMATION animIcon = (MG_ANIMATION)bonusContainer[index].GetChildren(1);
        // Slot 1 is the time value, slots 2 and 3 the centre of the slot icon at index, slots 4
        // and 5 the centre of TextTime.
        tmpTask[0] = -1;
        tmpTask[1] = time;
        tmpTask[2] = animIcon.getDrawCx() + (animIcon.getWidth() >> 1);
        tmpTask[3] = animIcon.getDrawCy() + (animIcon.getHeight() >> 1);
        tmpTask[4] = TextTime.getDrawCx() + (TextTime.getWidth() >> 1);
        tmpTask[5] = TextTime.getDrawCy() + (TextTime.getHeight() >> 1);
        tmpTask[6] = 0;
        tmpTask[7] = 800;
        AddTimeTask task = new AddTimeTask(pe);
        task.setGame((Game)MG_ENGINE.Levels.getWindow(Game.winGameID));
        tm.add(task, tmpTask);
    }

    public void updateCrystals()
    {
        // Returns quietly when called before StartOnce has bound TextCrystals.
        if(TextCrystals == null)
        {
            return;
        }
        Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));

        // Re-renders the current count and starts a pulse by setting dirScale to 1.
        textSprite = MG_ENGINE.Render.GetFont(TextCrystals.GetFontID())
                .RenderToSprite(Integer.toString(game.crystals));

        dirScale = 1;
    }

    @Override
    public boolean DoFrame ()
    {
        try
        {
            Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));
            int delay = MG_ENGINE.getTaktMilisecDelay();
            
            if(dirScale != 0)
            {
                // Scale moves 5 units per second; with a 20 ms frame the step is 0.1, so 1.0
                // reaches 1.5 in 5 frames and returns in 5 more.
                float step = ((float)delay * 5.0f) / 1000.0f;
                if(dirScale > 0)
                {
                    curScale += step;
                    if(curScale > 1.5f)
                    {
                        curScale = 1.5f;
                        dirScale = -1;
                    }
                }
                else
                {
                    curScale -= step;
                    if(curScale < 1.0f)
                    {
                        curScale = 1.0f;
                        // Stopping at 1.0 ends the pulse until updateCrystals starts another.
                        dirScale  = 0;
                    }
                }
            }
            
            float maxSpeed = 1.0f;
            for(int i = 0; i < 4; i++)
            {
                if(activeSlot[i])
                {
                    // Slot pulses move 1 unit per second: at 20 ms the step is 0.02, so 1.0 to 1.3
                    // takes about 15 frames.
                    float step = ((float)delay * maxSpeed) / 1000.0f;
                    if(bonusScaleDir[i] > 0)
                    {
                        bonusScale[i] += step;
                        if(bonusScale[i] >= bonusMaxScale )
                        {
                            bonusScale[i] = bonusMaxScale;
                            bonusScaleDir[i] = -1;
                        }
                    }
                    else
                    {
                        bonusScale[i] -= step;
                        if(bonusScale[i] < minScale)
                        {
                            bonusScale[i] = minScale;
                            // Direction 0 lets the next updateSlots call restart the pulse while
                            // the slot stays affordable.
                            bonusScaleDir[i]  = 0;
                        }
                    }
                }
            }
            
            if(game.multiMode)
            {
                // New random offset each frame around the saved rest position, giving a shake
                // while multiMode is on.
                animMultiplierDx = Utility.getRandom(6) - 3;
                animMultiplierDy = Utility.getRandom(6) - 3;
                
                animMultiplier.setDrawCx(animMultiplierX + animMultiplierDx);
                animMultiplier.setDrawCy(animMultiplierY + animMultiplierDy);
            }
            else if(animMultiplier.isVisible())
            {
                // When multiMode ends, the rest position is restored and the multiplier hidden
                // once, since later frames see it invisible.
                animMultiplier.setDrawCx(animMultiplierX);
                animMultiplier.setDrawCy(animMultiplierY);
                animMultiplier.setVisible(false);
                
            }
            // Tasks advance by the frame delay before slots and items are refreshed.
            tm.process(delay);
            
            updateSlots();
            updateItems();
            
            // Clock type 2 selects the gold bar, 1 the silver bar, 0 neither; the clock frame 2 -
            // clockType gives 0, 1 or 2.
            int clockType = game.getClockType();
            if(clockType == 2)
            {
                timeBar = timeBarGold;
            }
            else if(clockType == 1)
            {
                timeBar = timeBarSilver;
            }
            
            animClock.setFrame(2 - clockType);
            
            timeBarGold.setVisible(clockType == 2);
            timeBarSilver.setVisible(clockType == 1);
            
            
            // timeBar is set only for types 1 and 2, and only then gets its range from the game's
            // minimum and total time.
            if(clockType > 0)
            {
                timeBar.setMin(game.getMinTime());
                timeBar.setMax(game.getTotalTime());
            }
            
            TextTime.setTextStr(game.timeString);
            TextScore.setTextStr(game.scoreString);
            TextMaxCrystals.setTextStr(game.maxCrystalsString);
            TextCrystals.setTextStr(game.crystalsCountString);
            
            int h = crystallBar.getDynamicHeight();
            
            int p = game.crystallArrowY;
            // The arrow climbs toward the fill height by delay / 10 pixels per frame: p 100, h
            // 150, delay 20 gives 102; if p is already at or past h it snaps to h.
            if(p < h)
            {
                p += delay / 10;
            }
            if(p < h)
            {
                h = p;
               
            }
            
            crystallArrow.setY(h);
            
            game.crystallArrowY = h;
            // Crystal target y follows the arrow so flying crystals aim at its current position.
            game.destCrystalsY = (crystallArrow.getDrawCy() + (crystallArrow.getHeight() >> 1));
            
            // The increment moves pageBook past 1 so the form is shown only once.
            if(GameData.pageBook == 1)
            {
                    MenuQuest.ShowForm(1);
                     GameData.pageBook++;
            }
            
        }
        catch (final Exception e)
        {
            MG_LOG.Print("GameMenu: DoFrame: Error: " + e.getMessage());
            e.printStackTrace();

            return (false);
        }

        return (true);
    }

    private void exitToMenu ()
    {
        // Engine state 0 is set before switching the active window.
        MG_ENGINE.setEngineState(0);
        MG_ENGINE.UI.setActiveWindow(MenuMain.WinMainID);
    }
    
    private void exitToMap()
    {
    	MG_ENGINE.setEngineState(0);
        MG_ENGINE.UI.setActiveWindow(MenuMap.WinMapID);
    }

    public void pause()
    {
        Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));
        // No pause once the game has ended; otherwise progress and user data are saved before
        // modal window 8 opens.
        if(game.isEndGame())
        {
            return;
        }
        
        GameData.saveGame();
        GameData.saveUserData();
        MG_ENGINE.UI.setModalWindow(8);
    }
    
    public void pauseOnWF()
    {
        // Same checks, saves and modal window as pause.
        Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));
        if(game.isEndGame())
        {
            return;
        }
        
        GameData.saveGame();
        GameData.saveUserData();
        MG_ENGINE.UI.setModalWindow(8);
    }
    
    @Override
    public boolean Process (final int[][] messages, final int count)
    {
        if (messages != null)
        {
            for (int i = 0; i < count; i++)
            {
                final int[] data = messages[i];
                switch (data[0])
                {
                    case 1:
                    {
                        // Button 58 pauses; any other button is matched against bonusButtonID and
                        // posts message 51 with the slot index.
                        if (data[1] == 58)
                        {
                            pause();
                        }
                        else
                        {
                            final int maxSlots = bonusButtonID.length;
                            for (int j = 0; j < maxSlots; j++)
                            {
                                if (messages[i][1] == bonusButtonID[j])
                                {
                                    MG_ENGINE.AddMessage(new int[] { 51, 0, j, 0 });
                                    break;
                                }
                            }
                        }
                    }
                    break;

                    case 5:
                    {
                        final int msg = messages[i][1];
                    }
                    break;

                    case 51:
                    {
                        // Only message 51 with field 1 equal to 1 changes the multiplier; the slot
                        // message posted above has 0 there, so it is ignored here.
                        if (messages[i][1] == 1)
                        {
                            setMultiMode(messages[i][2], messages[i][3]);
                        }
                    }
                    break;
                   
                }
            }
        }

        return (true);
    }

    @Override
    public boolean PerformKeyDown (final int keyCode)
    {
        switch (keyCode)
        {
            // Key 19 pauses; every key, handled or not, returns true.
            case 19:
            {
                pause();
            }
            break;
        }

        return (true);
    }

    @Override
    public boolean OnModalWinClose (final int winID, final int result)
    {
        if(winID == 8)
        {
            Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));
            // From window 8, result 2 restarts the game and result 3 opens help.
            if (result == 2)
            {
                game.restart();
            }
            else if (result == 3)
            {
                MG_ENGINE.UI.setModalWindow(MenuHelp.winMenuHelpID);
            }
        }
        else if(winID == MenuHelp.winMenuHelpID)
        {
            // Closing help calls pause again, which saves and reopens window 8.
            pause();
        }
        else if(winID == MenuGameResult.winGameResultID)
        {
            if(result == 1)
            {
                Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));
                game.restart();
            }
        }
        else if(winID == 9)
        {
            Game game = ((Game) MG_ENGINE.Levels.getWindow(Game.winGameID));
            // Window 9 results act only when the clock type is 0 and the level's defMoney is 0:
            // result 0 restarts, any other goes to the map.
            if(game.getClockType() == 0 && game.getLevel().defMoney == 0)
            {
                if(result == 0)
                {
                    game.restart();
                }
                else
                {
                	exitToMap();    
                }
            }
        }
        return(true);
    }
    
   @Override
   public boolean OnFocusLost()
    {
        // Losing focus does nothing beyond returning true.
        return (true);
    }
}
