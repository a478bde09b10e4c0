/*
 * Converts between dp, px and sp using the current display metrics. It also looks up the screen
 * size and opens a URI in a browsable app.
 */
package com.drasavel.internal.inmobiads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;

public class DisplayUtils {
  public float dpToPx(Context context, float dp) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return displayMetrics.density * dp;
  }

  public int dpToSpInt(Context context, float dp) {
    // Goes dp to px, then px to sp. With density 3 and scaledDensity 3, 10dp gives 30px and then
    // 10; the result is truncated toward zero.
    return (int) (dpToPx(context, dp) / context.getResources().getDisplayMetrics().scaledDensity);
  }

  public float pxToDp(Context context, float px){
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return px / displayMetrics.density;
  }

  public float pxToSp(Context context, float px) {
    return px / context.getResources().getDisplayMetrics().scaledDensity;
  }
  public float pxToHeightUnit(Context context, float px) {
    // Divides px by heightPixels/160. For example, 480px on a 1920px-tall screen gives 480/12 =
    // 40.
    return  px / ((float) context.getResources().getDisplayMetrics().heightPixels / 160f);
  }
  public Point getScreenSize(Activity activity) {
    Point size = new Point();
    activity.getWindowManager().getDefaultDisplay().getSize(size);
    return size;
  }

  public void openUrl(Context context, Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setData(uri);
    // NEW_TASK lets the call start an activity from a non-Activity context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
