/**
 * Moves a sprite centre in a straight line from (t[2],t[3]) to (t[4],t[5]) and can fade it out
 * along the way. initTask stores the path length in t[11], executeTask advances the progress in
 * t[12] and returns 0 once it reaches the end, and drawTask draws the sprite at the current point.
 */
public class MoveSpriteTask implements Task 
{
        private MG_SPRITE sprite;
        protected int     curX, curY;
        private int       sdx, sdy;
        private int       time;
        
        @Override
        public void initTask(int[] t) 
        {
		int _x = t[4] - t[2];
		int _y = t[5] - t[3];
		t[10] = t[6];
		t[11] = GameUtility.sqrt(_x * _x + _y * _y);
		t[12] = 0;
		curX = t[2];
		curY = t[3];
		time = 0;
		sprite = (t[0] < 0) ? null : MG_ENGINE.Render.GetSprite(t[0]);
		if (sprite != null) 
                {
			sdx = sprite.getWidth() >> 1;
			sdy = sprite.getHeight() >> 1;
		}
	}

	@Override
	public int executeTask(int TickTime, int t[]) {
		if (t[12] >= t[11]) {
			t[12] = t[11];
			return 0;
		}

		time += TickTime;
		if (t[6] > 0) {
			// Progress is t[6] units per second, or the whole path spread over t[7] ms when t[6]
			// is not positive; t[6] of 200 after 500 ms gives 100.
			t[12] = (time * t[6]) / 1000;
		}
		else
			t[12] = (time * t[11]) / t[7];

		if (t[12] > t[11])
			t[12] = t[11];

		curX = GameUtility.getPos(t[2], t[4], t[11], t[12]);
		curY = GameUtility.getPos(t[3], t[5], t[11], t[12]);

		return 1;
	}

	@Override
	public void drawTask(int[] t) {
		if (sprite != null) {
			if (t[8] > 0) {
				// Opacity drops by t[8] percent per second, clamped to 0 to 100, and is restored
				// to 100 after drawing.
				int a = 100 - (time * t[8]) / 1000;
				if (a > 100)
					a = 100;
				if (a < 0)
					a = 0;
				MG_ENGINE.Render.SetTransparent(a);
			}
			sprite.Draw(curX - sdx, curY - sdy, t[1]);

			if (t[8] > 0)
				MG_ENGINE.Render.SetTransparent(100);
		}
	}

	@Override
	public void stopTask(int[] t) {
	}
}
