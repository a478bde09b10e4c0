/*
 * Full-screen, title-less screen showing only a countdown ring button in the top-right corner.
 * Tapping the button closes the screen once its countdown has finished; Back closes it at any
 * time. Sizes derive from the screen width, so the layout scales with the device. The countdown is
 * started at 0, so the close cross shows at once and the button is live immediately.
 */
package com.drasavel.internal.inmobiads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class CountdownActivity extends Activity {

  private FrameLayout root;
  private CountdownView countdownView;

  @Override
  public void onBackPressed() {
    closeActivity();
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // requestFeature must come before setContentView, which runs after buildLayout.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    buildLayout();
    setContentView(root);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  private void buildLayout() {
    DisplayUtils displayUtils = new DisplayUtils();
    Point screenSize = displayUtils.getScreenSize(this);
    root = new FrameLayout(this);
    countdownView = new CountdownView(this);
    countdownView.setTag("frame");
    // For a 1080px-wide screen: ring stroke 1080/180 = 6px, button 1080/8 = 135px square, margin
    // 1080/50 = 21px. The arc starts at 270 degrees, the top of the circle in Canvas angles.
    countdownView.setRingStyle(Color.BLACK, Color.WHITE, screenSize.x / 180, 270, true);
    // Screen width / 16 is treated as dp and converted to sp. For example, 1080/16 = 67 with
    // density 3 and scaledDensity 3 gives 67*3/3 = 67.
    countdownView.setCounterTextStyle(Color.WHITE, displayUtils.dpToSpInt(CountdownActivity.this, screenSize.x / 16));
    countdownView.setCounterProgress(0);
    countdownView.setButtonSize(screenSize.x / 8, screenSize.x / 8);

    int margin = screenSize.x / 50;
    countdownView.setCounterPadding(new int[]{margin, margin, margin, margin});
    countdownView.setCounterGravity(Gravity.TOP | Gravity.RIGHT);
    countdownView.getCounterButton().setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
          // Touches are consumed by returning true but ignored until the countdown finishes. After
          // that, pressing recolours the ring fill, and releasing closes the screen.
          if (countdownView.getCounterButton().isFinished()) {
              int color;
              if (event.getAction() == MotionEvent.ACTION_DOWN) {
                  color = 0xFFD2D7D3;
              } else {
                  color = Color.BLACK;
              }
              countdownView.setRingStyle(color, Color.WHITE, screenSize.x / 180, 270, true);
              countdownView.getCounterButton().postInvalidate();

              if (event.getAction() == MotionEvent.ACTION_UP) {
                  closeActivity();
              }
          }
          return true;
      }
    });
    root.addView(countdownView);
  }

  private void closeActivity() {
    finish();
  }
}
