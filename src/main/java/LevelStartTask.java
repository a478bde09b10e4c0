/**
 * Shows a level caption, text 148 followed by Parametrs[0]-Parametrs[1], that shrinks and
 * brightens over the duration in Parametrs[4]. initTask must run first to render the sprite with
 * font Parametrs[5] and reset the counters, executeTask advances remaining time Parametrs[10] and
 * elapsed time Parametrs[13], and drawTask reads the elapsed time to scale and tint the sprite
 * around Parametrs[2], Parametrs[3].
 */
public class LevelStartTask implements Task
{
    private MG_SPRITE textSprite = null;
    private final float minScale = 1.0f;
    private final float maxScale = 10.0f;


    @Override
    public void initTask(int[] Parametrs)
        {
        String txt = MG_ENGINE.getTexts(148) + " " + Integer.toString(Parametrs[0]) + "-" + Integer.toString(Parametrs[1]);
        textSprite = MG_ENGINE.Render.GetFont(Parametrs[5]).RenderToSprite(txt);
        //оставшееся время показа
        Parametrs[10] = Parametrs[4];
        Parametrs[13] = 0;
        }

    @Override
    public int executeTask(int dt,int[] Parametrs)
        {
        // Returns -1 only once the remaining time is already negative, so one more step runs after
        // it reaches zero.
        if (Parametrs[10] < 0) return -1;
        Parametrs[10] -= dt;

        //прошедшее время анимации
        Parametrs[13] += dt;
        if (Parametrs[13] > Parametrs[4]) Parametrs[13] = Parametrs[4];

        return 1;
        }

    @Override
    public void drawTask(int[] Parametrs)
        {
        int middleDuration = Parametrs[4] / 2;
        // With duration 1000 and elapsed 250, middleDuration is 500, scale is 5, s is 327680 and
        // alpha is 127.
        float scale = maxScale - (float)Parametrs[13]*maxScale / (float)middleDuration;
        if (scale < minScale) scale = minScale;
        int s = (int) ((0x10000) * scale);
        int w2 = (int) (textSprite.getWidth()*scale);
        int h2 = (int) (textSprite.getHeight()*scale);
        w2 = w2 >> 1;
        h2 = h2 >> 1;

        //прозрачность в первой половине анимации
        if (Parametrs[13] < middleDuration)
            {
            int val = (Parametrs[13] * 255) / middleDuration;
            MG_ENGINE.Render.SetRGBA(val, val, val, val);
            }
        //рисуем спрайт
        textSprite.Draw(Parametrs[2]-w2, Parametrs[3]-h2, 0, w2, h2, s, s, 0);
        //возвращаем прежнее значение цвета
        MG_ENGINE.Render.SetRGBA(255, 255, 255, 255);
        }

    @Override
    public void stopTask(int[] Parametrs)
        {
        }
}
