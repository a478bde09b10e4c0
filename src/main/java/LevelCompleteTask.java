/**
 * Task that renders a text once into a sprite, draws it centred on a point while it grows and
 * spins during the first half of its duration, and calls game.levelComplete when the time runs
 * out. Slots of taskParams: 0 text id, 1 and 2 centre, 3 duration, 4 font, 10 time left, 13
 * elapsed capped at the duration; setGame must come before executeTask.
 */
public class LevelCompleteTask implements Task {
    private Game game;
    private MG_SPRITE textSprite;
    private float maxScale = 2;


    public void setGame(Game game) {
        this.game = game;
        // port(8) is read as 16.16 fixed point, so 65536 gives a final scale of 1.0.
        maxScale = (float)GameConfig.port(8) / 65536f;
    }

    @Override
    public void initTask(int[] taskParams) {
        MG_FONT f = MG_ENGINE.Render.GetFont(taskParams[4]);
        String text = MG_ENGINE.getTexts(taskParams[0]);
        textSprite = f.RenderToSprite(text);
        taskParams[10] = taskParams[3];
        taskParams[13] = 0;
    }

    @Override
    public int executeTask(int timeDelta, int[] taskParams) {
        int timeLeft = taskParams[10];

        // Ends on the first call after the remaining time drops below zero, returning -1; every
        // earlier call returns 1.
        if (timeLeft < 0) {
            game.levelComplete();
            return -1;
        } else {
            taskParams[10] = timeLeft - timeDelta;
            taskParams[13] += timeDelta;

            if (taskParams[13] > taskParams[3]) {
                taskParams[13] = taskParams[3];
            }
            return 1;
        }

    }

    @Override
    public void drawTask(int[] taskParams) {
        // Growth and rotation finish halfway: with duration 2000, elapsed 500 and maxScale 2, the
        // scale is 1.0 and the angle 180.
        int cat = taskParams[3]/2;
        float mainScale = maxScale;
        float curScale = taskParams[13] * mainScale / cat;
        if(curScale > mainScale){
            curScale = mainScale;
        }
        int sc = (int) (65536.0f * curScale);
        int angle = 360 * taskParams[13]/cat;
        if(angle > 360){
            angle = 360;
        }
        int fixWidth = (int) (curScale * textSprite.getWidth());
        int fixHeight = (int) (curScale * textSprite.getHeight());
        int mcx = fixWidth >> 1;
        int mcy = fixHeight >> 1;
        // Offset by half the scaled size so the centre lands on slots 1 and 2, with sc passed as a
        // 16.16 scale.
        textSprite.Draw(taskParams[1] - mcx, taskParams[2] - mcy, 0, mcx, mcy, sc, sc, angle);
    }

    @Override
    public void stopTask(int[] taskParams) {
    }
}
