/*
 * Circular countdown button drawn on a canvas. It paints a filled circle, a progress arc, and
 * either the remaining seconds centred in it or, at zero, a cross. startCountdown drives a
 * CountDownTimer that lowers the seconds and grows the arc, and finishCountdown sets finished,
 * fills the arc to 360 degrees and records the time. configureRing and configureText must set the
 * paints before drawing, and the layout params must hold pixel width and height, since onDraw
 * reads them.
 */
package com.drasavel.internal.inmobiads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class CountdownButton extends View {

  private Context context;
  private LinearLayout wrapper;

  private int tickIntervalMillis = 1000;
  private float sweepAngle;
  private int startAngle;
  private boolean clockwise;

  private Paint ringPaint;
  private Paint fillPaint;
  private Paint textPaint;

  private int remainingSeconds;
  private long finishedAtMillis;
  private boolean finished;

  public CountdownButton(Context context) {
    super(context);
    this.context = context;
    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    wrapper = new LinearLayout(context);
    wrapper.setLayoutParams(new LayoutHelper().createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, 0, 0, 0}, 0));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    String time = remainingSeconds + "";
    // Geometry comes from the layout params, not the measured size. Radius is half the width less
    // the stroke: 135px wide with a 6px stroke gives centre 67 and radius 61.
    int centerX = getLayoutParams().width / 2;
    int centerY = getLayoutParams().height / 2;
    int strokeWidth = (int) ringPaint.getStrokeWidth();
    int circleRadius = centerX - strokeWidth;
    canvas.drawCircle(centerX, centerY, circleRadius, fillPaint);
    canvas.drawArc(new RectF((float) (centerX - circleRadius), (float) (centerY - circleRadius), (float) (centerX + circleRadius), (float) (centerY + circleRadius)), (float) startAngle, sweepAngle, false, ringPaint);
    if (remainingSeconds == 0) {
      // countdown over: draw a close cross
      float offset = ((float) circleRadius) / 2.5f;
      // Cross ends are inset from the stroke edge by radius/2.5. Radius 61 gives an offset of
      // 24.4, so this stroke runs from (30.4, 30.4) to (103.6, 103.6), and the next one mirrors it
      // horizontally.
      canvas.drawLine(((float) strokeWidth) + offset, ((float) strokeWidth) + offset, (float) ((circleRadius * 2) + strokeWidth) - offset, (float) ((circleRadius * 2) + strokeWidth) - offset, ringPaint);
      canvas.drawLine(((float) (centerX * 2)) - (((float) strokeWidth) + offset), ((float) strokeWidth) + offset, ((float) strokeWidth) + offset, (float) ((circleRadius * 2) + strokeWidth) - offset, ringPaint);
      return;
    }
    // Centred horizontally by half the measured width. Vertically it shifts by half of descent
    // plus ascent, which is negative, so the baseline drops below centerY.
    canvas.drawText(time, (float) (centerX - ((int) (textPaint.measureText(time) / 2.0f))), (float) (centerY - ((int) ((textPaint.descent() + textPaint.ascent()) / 2.0f))), textPaint);
  }

  public long getFinishedAtMillis() {
    return finishedAtMillis;
  }

  public boolean isFinished() {
    return finished;
  }

  public void configureRing(int fillColor, int accentColor, float strokeWidth, int angle, boolean shouldRotate) {
    startAngle = angle;
    clockwise = shouldRotate;
    ringPaint.setColor(accentColor);
    ringPaint.setStyle(Paint.Style.STROKE);
    ringPaint.setAntiAlias(true);
    ringPaint.setStrokeWidth(strokeWidth);
    ringPaint.setStrokeCap(Paint.Cap.ROUND);
    fillPaint.setColor(fillColor);
    fillPaint.setStyle(Paint.Style.FILL);
  }

  public void configureText(int color, float size) {
    textPaint.setColor(color);
    textPaint.setTextSize(size);
  }

  public void startCountdown(final int seconds) {
    // Counts outside 1 to 99 become 0 and finish at once, without a timer.
    if (seconds <= 0 || seconds > 99) {
      remainingSeconds = 0;
    } else {
      remainingSeconds = seconds;
    }
    if (remainingSeconds == 0) {
      finishCountdown();
      return;
    }
    final float sweepIncrement = (360.0f / ((float) seconds)) / 60.0f;
    // Runs for seconds plus one interval, ticking every millisecond. A tick lowers
    // remainingSeconds once the whole seconds left drop below it: for 5, the 6000ms timer reaches
    // 4 when under 5000ms remain. At zero, onTick calls onFinish, which cancels further ticks.
    new CountDownTimer(((long) (tickIntervalMillis * seconds)) + ((long) tickIntervalMillis), 1) {
      @Override
      public void onTick(long remainingMillis) {
        if (remainingMillis / tickIntervalMillis < remainingSeconds) {
          remainingSeconds--;
        }
        sweepAngle += clockwise ? sweepIncrement : -sweepIncrement;
        postInvalidate();
        if (remainingSeconds == 0) {
          onFinish();
        }
      }

      @Override
      public void onFinish() {
        finishCountdown();
        cancel();
      }
    }.start();
  }

  protected void finishCountdown() {
    sweepAngle = 360.0f;
    postInvalidate();
    finished = true;
    finishedAtMillis = System.currentTimeMillis();
  }
}
