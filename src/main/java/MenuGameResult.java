/**
 * Shows the end-of-level results screen and counts each statistic up from zero, one after another,
 * before it allows leaving the window. setLevel copies the level's figures and picks the medal,
 * OnShow binds the widgets, and each DoFrame advances the step machine in processResults, pushes
 * the values into the widgets through updateInfo, and then runs the effect task manager. The step
 * machine runs time, score, gold, best time, combo, destroyed, bonus and star, then rests at step
 * 14. A tap, key 19 or any handled button press before step 14 calls forceShow to jump to the
 * final state, and the same inputs act only once step is 14.
 */
public class MenuGameResult extends MG_WINDOW {

    public static final int winGameResultID = 13;
    public static final int cntTimeID = 2;
    public static final int cntScoreID = 4;
    public static final int cntGoldID = 21;
    public static final int cntBestComboID = 22;
    public static final int cntDestroyedID = 23;
    public static final int cntBonusID = 24;
    public static final int textTimeID = 13;
    public static final int textScoreID = 12;
    public static final int textGoldID = 14;
    public static final int textBestComboID = 18;
    public static final int textDestoyedID = 19;
    public static final int textBonusID = 20;
    public static final int anmStarID = 7;
    public static final int textBestTimeID = 11;
    private MG_TEXT txtTime;
    private MG_TEXT txtScore;
    private MG_TEXT txtGold;
    private MG_TEXT txtBestTime;
    private MG_TEXT txtBestCombo;
    private MG_TEXT txtDestroyed;
    private MG_TEXT txtBonus;
    private MG_ANIMATION anmStar;
    private MG_CONTAINER cntTime;
    private MG_CONTAINER cntScore;
    private MG_CONTAINER cntGold;
    private MG_CONTAINER cntBestCombo;
    private MG_CONTAINER cntDestroyed;
    private MG_CONTAINER cntBonus;
    private String timeString = "";
    private boolean showTime;
    private int time;
    private int score;
    private boolean showScore;
    private String scoreString = "";
    private String goldString = "";
    private String bestComboString = "";
    private String destroyedString = "";
    private String usedBonusString = "";
    private boolean showGold;
    private boolean showCombo;
    private boolean showDestroyed;
    private boolean showBonus;
    /**
     * Sprite index looked up in StartOnce and handed to every result emitter as its particle
     * image.
     */
    private static final int SPRITE_PARTICLES = 155;
    private TaskManager tm;
    private static final int DELTA_COUNTER = 50; //tic freq
    private static final int CNT_TIC_TIME = 1000; //total time
    private static final int LEVEL_DELAY = 300; //delay between steps
    /**
     * Shared parameter array from the task manager; OnShow fills slots 0 and 1 with the centre of
     * the star animation, and every ShowEffectTask added later is given this array.
     */
    private int[] tmpTask;
    private Level level;
    /**
     * Loaded from effects/result.dat; entry star - 1 is cloned for the medal effect, so star 1
     * uses entry 0 and star 2 uses entry 1.
     */
    private Emitter resultEmitters[];
    /**
     * Final values copied from the level in setLevel; each counting phase counts up to one of
     * these, and forceShow shows them directly.
     */
    private int maxTime;
    private int maxScore;
    private int maxGold;
    private int maxCombo;
    private int maxDestroyed;
    private int maxBonus;
    private boolean showStar;
    /**
     * 0, 1 or 2, chosen in setLevel from the level time; it is both the star animation frame and,
     * when above zero, selects the emitter.
     */
    private int star;
    private int bestTime;
    private int bestCombo;
    private int destroyed;
    private int usedBonus;
    /**
     * Step to resume after the pause that nextStep starts through steps 50 and 51.
     */
    private int nextStep;
    /**
     * Milliseconds left in the current pause; processResults shadows this name with its
     * frame-delay parameter, hence the this.delay writes.
     */
    private int delay;
    /**
     * Current phase of processResults; 14 marks the finished state that every input handler
     * checks.
     */
    private int step;
    /**
     * counter is the value shown so far, counterTime the elapsed ms of the current phase,
     * counterAdd its target and timeMax its duration, 1000 ms.
     */
    private int counter;
    private int counterTime;
    private int counterAdd;
    private int timeMax;
    /**
     * Scratch values for counter(): the value due before and after this frame, and the step
     * between them.
     */
    private int d1;
    private int d2;
    private int delta;
    private int scoreTickTime;
    private int gold;

    public MenuGameResult() {
        super(winGameResultID);
        tm = new TaskManager();
        tmpTask = tm.getTmpTaskParam();
        resultEmitters = GameData.loadEmitters("effects/result.dat");
    }

    /**
     * Resets all counting state and copies the level figures; the counter restarts at 0 here,
     * because step 0 does not reset it itself. setLevel must be called before OnShow, which reads
     * bestTime and star.
     */
    public void setLevel(Level _level) {
        tm.stop();
        step = 0;
        counter = 0;
        counterAdd = 0;
        timeMax = CNT_TIC_TIME;
        level = _level;
        time = 0;
        score = 0;
        gold = 0;
        bestTime = level.bestTime;
        bestCombo = 0;
        destroyed = 0;
        usedBonus = 0;
        maxTime = level.time;
        maxScore = level.score;
        maxGold = level.gold;
        maxCombo = level.bestCombo;
        maxDestroyed = level.destroyed;
        maxBonus = level.usedBonus;
        showScore = false;
        showTime = false;
        showStar = false;
        showGold = false;
        showCombo = false;
        showDestroyed = false;
        showBonus = false;
        showBestTime = false;
        // Thresholds are minutes*60+seconds. For example, a gold limit of 1:30 gives 90, so a time
        // of 85 earns star 1; failing that, beating the silver limit gives 2, and otherwise the
        // result is 0.
        if (maxTime < level.goldTimeMin * 60 + level.goldTimeSec) {
            star = 1;
        } else {
            if (maxTime < level.silverTimeMin * 60 + level.silverTimeSec) {
                star = 2;
            } else {
                star = 0;
            }
        }
    }

    /**
     * Returns false if the sprite lookup or the emitter setup throws.
     */
    public boolean StartOnce() {
        try {
            MG_SPRITE sp = MG_ENGINE.Render.GetSprite(SPRITE_PARTICLES);
            GameData.setEmitterSprite(resultEmitters, sp);
            return true;
        } catch (Exception e) {
            MG_LOG.Print("MenuGameResult: Init: Error: ");
            e.printStackTrace();

            return false;
        }
    }

    @Override
    public boolean OnShow(boolean modal) {

        txtTime = (MG_TEXT) GetObject(textTimeID);
        txtScore = (MG_TEXT) GetObject(textScoreID);
        txtGold = (MG_TEXT) GetObject(textGoldID);
        txtBestTime = (MG_TEXT) GetObject(textBestTimeID);
        txtBestTime.setTextStr(MG_ENGINE.getTexts(128) + " " + GameUtility.TimeToStringMS(bestTime));
        txtBestCombo = (MG_TEXT) GetObject(textBestComboID);
        txtDestroyed = (MG_TEXT) GetObject(textDestoyedID);
        txtBonus = (MG_TEXT) GetObject(textBonusID);
        anmStar = (MG_ANIMATION) GetObject(anmStarID);
        anmStar.setFrame(star);
        cntTime = (MG_CONTAINER) GetObject(cntTimeID);
        cntScore = (MG_CONTAINER) GetObject(cntScoreID);
        cntGold = (MG_CONTAINER) GetObject(cntGoldID);
        cntBestCombo = (MG_CONTAINER) GetObject(cntBestComboID);
        cntDestroyed = (MG_CONTAINER) GetObject(cntDestroyedID);
        cntBonus = (MG_CONTAINER) GetObject(cntBonusID);

        updateInfo();
        //set anm star pos
        tmpTask[0] = anmStar.getDrawCx() + anmStar.getWidth() / 2;
        // Centre point of the star animation, used as the place where the medal effect is shown.
        tmpTask[1] = anmStar.getDrawCy() + anmStar.getHeight() / 2;
        scoreTickTime = 0;
        return true;
    }

    /**
     * Does nothing until setLevel has supplied a level; otherwise it copies every show flag and
     * string into the widgets each frame.
     */
    private void updateInfo() {
        if (level == null) {
            return;
        }
        cntTime.setVisible(showTime);
        cntScore.setVisible(showScore);
        cntGold.setVisible(showGold);
        txtBestTime.setVisible(showBestTime);
        cntBestCombo.setVisible(showCombo);
        cntDestroyed.setVisible(showDestroyed);
        cntBonus.setVisible(showBonus);
        anmStar.setVisible(showStar);

        txtTime.setTextStr(timeString);
        txtScore.setTextStr(scoreString);
        txtGold.setTextStr(goldString);
        txtBestCombo.setTextStr(bestComboString);
        txtDestroyed.setTextStr(destroyedString);
        txtBonus.setTextStr(usedBonusString);
    }

    /**
     * Engine state 0 is set before the map window is activated.
     */
    private void exitToMap() {
        MG_ENGINE.setEngineState(0);
        MG_ENGINE.UI.setActiveWindow(MenuMap.WinMapID);        
    }

    /**
     * Advances the counter toward counterAdd in proportion to elapsed time and returns true when
     * the phase is complete. For example, with target 100, duration 1000 and a delay of 50, d1=0,
     * counterTime=50, d2=5, and the counter rises by 5.
     */
    private boolean counter(int delay) {
        d1 = counterAdd * counterTime / timeMax;
        counterTime += delay;
        // Once the duration is used up, the counter snaps to the exact target, whatever rounding
        // left it at.
        if (counterTime >= timeMax) {
            counterTime = timeMax;
            counter = counterAdd;
            return true;
        }

        d2 = counterTime * counterAdd / timeMax;
        delta = d2 - d1;
        // A step of at least 1 keeps small targets moving; a target of 0 gives a counter of 1,
        // which the next check clamps back to 0 and reports as finished.
        if (delta < 1) {
            delta = 1;
        }
        counter += delta;
        if (counter > counterAdd) {
            counter = counterAdd;
            return true;
        }
        return false;
    }

    /**
     * Parks the machine at step 50. The pause then lasts 200 ms because step 50 sets delay to 200,
     * whatever _delay was.
     */
    private void nextStep(int _nextStep, int _delay) {
        step = 50;
        nextStep = _nextStep;
        delay = _delay;
    }

    /**
     * One phase per frame: even steps 0, 3, 5, 7, 9 and 11 reveal a row and start the tick sound,
     * the steps after them count with counter() and stop the sound when done, and nextStep inserts
     * the pauses in between.
     */
    private void processResults(int delay) {
        switch (step) {
            case 0:
                showTime = true;
                counterTime = 0;
                counterAdd = maxTime;
                step = 1;
                MG_ENGINE.Sound.PlaySound(GameConfig.Sound_ScoreTick, 1);
                break;
            case 1:
                scoreTickTime += delay;
                if (scoreTickTime >= DELTA_COUNTER) {
                    scoreTickTime = 0;
                }


                // The displayed value is updated even on the finishing frame, so the row ends on
                // the exact target.
                if (counter(delay)) {
                    nextStep(3, LEVEL_DELAY);
                    MG_ENGINE.Sound.StopSound();
                }
                time = counter;
                timeString = GameUtility.TimeToStringMS(time);
                break;
            // Last phase: reveals the star and finishes at step 14, and it spawns the medal effect
            // at the star centre only when a medal was earned.
            case 2:
                showStar = true;
                step = 14;
                if (star > 0) {
                    MG_ENGINE.Sound.PlaySound(GameConfig.Sound_ResultStar, 1);
                    Emitter ep = resultEmitters[star - 1].clone();
                    ShowEffectTask t1 = new ShowEffectTask(ep);
                    tm.add(t1, tmpTask);
                }
                break;
            case 3:
                showScore = true;
                counter = 0;
                counterTime = 0;
                counterAdd = maxScore;
                step = 4;
                MG_ENGINE.Sound.PlaySound(GameConfig.Sound_ScoreTick, 1);
                break;
            case 4:
                scoreTickTime += delay;
                if (scoreTickTime >= DELTA_COUNTER) {
                    scoreTickTime = 0;
                }

                if (counter(delay)) {
                    nextStep(5, LEVEL_DELAY);
                    MG_ENGINE.Sound.StopSound();
                }
                score = counter;
                scoreString = Integer.toString(score);
                break;
            // Reached after gold; only reveals the best-time line, then pauses before the combo
            // count.
            case 13:
                showBestTime = true;
                nextStep(7, LEVEL_DELAY);
                break;
            case 5:
                showGold = true;
                counter = 0;
                counterTime = 0;
                counterAdd = maxGold;
                step = 6;
                MG_ENGINE.Sound.PlaySound(GameConfig.Sound_ScoreTick, 1);
                break;
            case 6:
                scoreTickTime += delay;
                if (scoreTickTime >= DELTA_COUNTER) {
                    scoreTickTime = 0;
                }

                if (counter(delay)) {
                    nextStep(13, LEVEL_DELAY);
                    MG_ENGINE.Sound.StopSound();
                }
                gold = counter;
                goldString = Integer.toString(gold);
                break;
            case 7:
                showCombo = true;
                counter = 0;
                counterTime = 0;
                counterAdd = maxCombo;
                step = 8;
                MG_ENGINE.Sound.PlaySound(GameConfig.Sound_ScoreTick, 1);
                break;
            case 8:
                scoreTickTime += delay;
                if (scoreTickTime >= DELTA_COUNTER) {
                    scoreTickTime = 0;
                }

                if (counter(delay)) {
                    nextStep(9, LEVEL_DELAY);
                    MG_ENGINE.Sound.StopSound();
                }
                bestCombo = counter;
                bestComboString = Integer.toString(bestCombo);
                break;
            case 9:
                showDestroyed = true;
                counter = 0;
                counterTime = 0;
                counterAdd = maxDestroyed;
                step = 10;
                MG_ENGINE.Sound.PlaySound(GameConfig.Sound_ScoreTick, 1);
                break;
            case 10:
                scoreTickTime += delay;
                if (scoreTickTime >= DELTA_COUNTER) {
                    scoreTickTime = 0;
                }

                if (counter(delay)) {
                    nextStep(11, LEVEL_DELAY);
                    MG_ENGINE.Sound.StopSound();
                }
                destroyed = counter;
                destroyedString = Integer.toString(destroyed);
                break;
            case 11:
                showBonus = true;
                counter = 0;
                counterTime = 0;
                counterAdd = maxBonus;
                step = 12;
                MG_ENGINE.Sound.PlaySound(GameConfig.Sound_ScoreTick, 1);
                break;
            case 12:
                scoreTickTime += delay;
                if (scoreTickTime >= DELTA_COUNTER) {
                    scoreTickTime = 0;
                }

                // The bonus count goes straight to the star step without a pause.
                if (counter(delay)) {
                    step = 2;
                    MG_ENGINE.Sound.StopSound();
                }
                usedBonus = counter;
                usedBonusString = Integer.toString(usedBonus);
                break;
            // Step 50 starts the pause and step 51 counts it down with each frame delay before
            // resuming at nextStep.
            case 50:
                this.delay = 200;
                step = 51;
                break;

            case 51:
                this.delay -= delay;
                if (this.delay <= 0) {
                    step = nextStep;
                }
                break;
        }
    }

    @Override
    public boolean DrawPost() {
        try {
            tm.draw();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean DoFrame() {
        try {
            int delay = MG_ENGINE.getTaktMilisecDelay();
            processResults(delay);
            updateInfo();
            tm.process(delay);
            return true;
        } catch (Exception e) {
            MG_LOG.Print("MenuGameResult: DoFrame: Error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }

    }
    /**
     * Set by the best-time step and forceShow and read by updateInfo; setLevel clears it.
     */
    private boolean showBestTime;

    /**
     * Skips the animation: every row gets its final value, and step becomes 14, so the next input
     * leaves the window. The medal effect plays here, since step 2, which would have played it, is
     * skipped.
     */
    private void forceShow() {
        showTime = true;
        timeString = GameUtility.TimeToStringMS(maxTime);
        showStar = true;
        showScore = true;
        scoreString = Integer.toString(maxScore);
        showGold = true;
        goldString = Integer.toString(maxGold);
        showCombo = true;
        bestComboString = Integer.toString(maxCombo);
        showDestroyed = true;
        destroyedString = Integer.toString(maxDestroyed);
        showBonus = true;
        usedBonusString = Integer.toString(maxBonus);
        showBestTime = true;
        step = 14;
        if (star > 0) {
            MG_ENGINE.Sound.PlaySound(GameConfig.Sound_ResultStar, 1);
            Emitter ep = resultEmitters[star - 1].clone();
            ShowEffectTask t1 = new ShowEffectTask(ep);
            tm.add(t1, tmpTask);
        }
    }

    @Override
    public boolean Process(int[][] msgs, int msgCnt) {
        if (msgs != null) {
            for (int i = 0; i < msgCnt; i++) {
                if (msgs[i][0] != 1) {
                    continue;
                }
                switch (msgs[i][1]) {
                    case 5: //exit
                        // When Profile.active.needBanners() is true, MG_HCVIEW.openReklama is
                        // called before the map is shown.
                        if (step == 14) {
                            MG_ENGINE.UI.setModalWindow(-1, 0, false);
                            if (Profile.active.needBanners()) {
                                MG_HCVIEW.openReklama();
                            }
                            exitToMap();
                        } else {
                            forceShow();
                        }

                        break;
                    case 25:
                        if (step == 14) {
                            Close(1);
                        } else {
                            forceShow();
                        }
                        break;
                    // Closes this window, opens the records from the map menu and sends a
                    // HighScores event before going to the map.
                    case 26:
                        if (step == 14) {
                            Close();
                            MenuMap.showRecords();
                            GameData.sendGA("HighScores","From=stats");
                            if (Profile.active.needBanners()) {
                                MG_HCVIEW.openReklama();
                            }
                            exitToMap();
                        } else {
                            forceShow();
                        }
                        break;


                }
            }
        }
        return true;

    }

    @Override
    public boolean PerformTouchDown(int[][] msgs) {
        if (step != 14) {
            forceShow();
            return true;
        } else {
            return super.PerformTouchDown(msgs);
        }
    }

    @Override
    public boolean PerformKeyDown(int key) {
        if (key == 19) {
            if (step == 14) {
                MG_ENGINE.UI.setModalWindow(-1, 0, false);
                if (Profile.active.needBanners()) {
                    MG_HCVIEW.openReklama();
                }
                exitToMap();
            } else {
                forceShow();
            }
        }
        return true;
    }
}
