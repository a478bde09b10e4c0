/**
 * Plays an explosion either through a particle Emitter or as a frame-by-frame sprite animation,
 * depending on which constructor was used. Its state lives in the caller's vars array: slots 2 and
 * 3 hold the position, 4 the remaining time in emitter mode, 10 the current frame and 11 the time
 * left before the next frame.
 */
public class ExplosionTask implements Task {
    private MG_SPRITE spriteExplosion;
    private Emitter emitter;

    public ExplosionTask(int bitmap) {
        spriteExplosion = MG_ENGINE.Render.GetSprite(bitmap);
    }

    public ExplosionTask(Emitter emitter) {
        this.emitter = emitter;
    }


    @Override
    public void initTask(int[] vars) { //2-3 - координаты X-Y, 4 - оставшееся время таска
        vars[10] = 0; //кадр на первой отрисовке
        vars[11] = 50; //минимальный интервал между сменой кадров взрыва
        if (emitter != null) emitter.setXY(vars[2], vars[3]);
    }

    @Override
    public int executeTask(int aktTime, int[] vars) { //по сути апдейт таска; 1 - продолжается, 0 - завершен
        if (emitter != null) {
            // Emitter mode ends when the remaining time runs out; the tick that ends it does not
            // update the emitter.
            if ((vars[4] -= aktTime) <= 0) {
                vars[4] = 0;
                return 0;
            } else emitter.update(aktTime);
            return 1;
        } else {
            if ((vars[11] -= aktTime) <= 0) {
                vars[11] = 50;
                vars[10]++;
            }
            // Frames advance at most one per tick, every 50 ms; the task runs until the frame
            // index passes the frame count, so one tick after the last frame draws nothing.
            return (vars[10] <= spriteExplosion.getFrameCount()) ? 1 : 0;
        }
    }

    @Override
    public void drawTask(int[] vars) { //по сути драв таска
        if (emitter != null) {
            emitter.draw();
        } else {
            if (vars[10] < spriteExplosion.getFrameCount())
                spriteExplosion.Draw(vars[2], vars[3], vars[10]);
        }
    }

    @Override
    public void stopTask(int[] vars) {

    }
}
