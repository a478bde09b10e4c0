/*
 * Shows one app-wide AlertDialog over the current activity, holding plain text, a list of items,
 * or an image (a Drawable or an ImageSource) laid out beside text, and hands button clicks and
 * Back presses to ButtonClickTask. Content, button setup and the dialog itself are static, so
 * every instance shares them. The per-instance mode chooses which branch run takes, and display,
 * hide and dismiss create short-lived instances with a mode, posting them to the UI thread or to a
 * new thread. show or setText stores content and drops any current dialog, and display adds an
 * OverlayView once through MAIN. A SHOW thread then waits until that overlay reports visible and
 * posts CREATE, which builds and shows the dialog on the UI thread. There are also reflection
 * helpers for calling activity methods and a user-agent builder.
 */
package com.jalrorel.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

class MessageDialog implements DialogInterface.OnClickListener,
    DialogInterface.OnKeyListener, Runnable {

  /**
   * Values for mode, which picks the branch of run an instance executes.
   */
  private static final int SHOW = 1;
  // no handler in run()
  private static final int IDLE = 2;
  private static final int HIDE = 3;
  private static final int NEXTFRAME = 4;
  private static final int CREATE = 5;
  private static final int MAIN = 6;

  /**
   * True until the first MAIN run adds the overlay; display posts MAIN only while it is true.
   */
  private static boolean firstShow = true;
  /**
   * The currently shown dialog, or null; CREATE builds a new one only when this is null, so every
   * content change clears it first.
   */
  private static AlertDialog dialog;
  static String title;
  private static String[] items;
  private static String text;
  private static Drawable image;
  private static ImageSource imageSource;
  private static String extra;
  private String detail;
  private static String neutralLabel;
  static Class hashtableClass;
  // cache of all buttons for current dialog
  private static boolean[] buttonEnabled;
  /**
   * Slot 0 holds the positive button and slot 1 the negative; a null label falls back to
   * AppContext.getButtonLabel.
   */
  private static String[] buttonLabels;
  private int mode;
  public boolean visible;
  private static Drawable icon = null;
  /**
   * Held by SHOW threads so only one at a time waits for the overlay and posts CREATE.
   */
  private static final Object lock = new Object();
  private static OverlayView overlay = null;

  private static Dialog pendingDialog = null;

  /**
   * Used only for the mode-tagged runnables; it leaves the shared state alone.
   */
  private MessageDialog(int v) {
    mode = v;
  }

  /**
   * Creating a dialog object resets both button slots to disabled with no label, so buttons must
   * be configured after construction. The application icon is loaded only once; on failure it
   * stays null and later dialogs show no icon.
   */
  MessageDialog(String title) {
    setTitle(title);
    buttonLabels = new String[2];
    buttonEnabled = new boolean[2];
    if (icon == null) {
      try {
        PackageManager pm = ((Context) AppContext.activity).getPackageManager();
        String pkgName = ((Context) AppContext.activity).getPackageName();
        PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
        ApplicationInfo appInfo = pkgInfo.applicationInfo;
        icon = appInfo.loadIcon(pm);
      } catch (Throwable th) {
        icon = null;
        th.printStackTrace();
      }
    }
  }


  public static final void postToast(final String msg) {
    // it might be called from another thread
    Runnable runnable = new ToastTask(msg);
    // runOnUiThread makes the toast work run on the UI thread whichever thread calls this.
    Activity act = (Activity) AppContext.activity;
    act.runOnUiThread(runnable);
  }

  static String setNeutralLabel(String s) {
    neutralLabel = s;
    return s;
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an unchecked error that keeps the original as its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  static String setExtra(String extra) {
    MessageDialog.extra = extra;
    return extra;
  }

  /**
   * Fills the %s of a fixed browser-style template with "release; language-country; model
   * Build/id". For example, release "4.4", locale en_US, model "X" and build id "K" give "4.4;
   * en-us; X Build/K", and an empty release is written as "1.0".
   */
  static String buildUserAgent() {
    StringBuffer ua = new StringBuffer();
    String AndroidVersion = Build.VERSION.RELEASE;
    if (AndroidVersion.length() == 0) {
      ua.append("1.0");
    } else {
      ua.append(AndroidVersion);
    }
    ua.append("; ");

    Locale locale = Locale.getDefault();
    String language = locale.getLanguage();
    if (language != null) {
      ua.append(language.toLowerCase());
      String country = locale.getCountry();
      if (country != null) {
        ua.append("-");
        ua.append(country.toLowerCase());
      }
    } else {
      ua.append("en");
    }
    String model = Build.MODEL;
    if (model.length() > 0) {
      ua.append("; ");
      ua.append(model);
    }
    String buildNumber = Build.ID;
    if (buildNumber.length() > 0) {
      ua.append(" Build/");
      ua.append(buildNumber);
    }
    return("Mozilla/5.0 (Linux; U; Android %s)" +
        " AppleWebKit/525.10+ (KHTML, like Gecko)" +
        " Version/3.0.4 Mobile Safari/523.12.2" +
        " (innerActive-ANDROID-2061)").replace("%s", ua);
  }

  static Drawable getImage() {
    return image;
  }

  static ImageSource getImageSource() {
    return imageSource;
  }

  static String getExtra() {
    return extra;
  }

  /**
   * Invokes the activity's (int, Hashtable) method by reflection;
   * finishes the activity if the call fails.
   */
  final Object invokeActivityMethod(int id, Hashtable params) {
    Method act;
    try {
      // look up the activity's method by reflection
      Class aclass = AppContext.activity.getClass();
      String mayname = new String(new byte[] { 97, 99, 116 });
      // Matches a public method taking (int, Hashtable); the Hashtable class is resolved once and
      // cached in hashtableClass.
      act = aclass.getMethod(mayname, new Class[] {
          Integer.TYPE, (hashtableClass != null) ? hashtableClass :
            (hashtableClass = loadClass("java.util.Hashtable")) });
      act.setAccessible(true);
      return act.invoke(AppContext.activity,
                        new Object[] { new Integer(id), params });
    } catch (Exception e) {
      e.printStackTrace();
      ((Activity) AppContext.activity).finish();
    }
    return null;
  }

  void setButtonLabel(int which, String label) {
    // Only the positive and negative buttons are stored; any other value of which is ignored.
    if (DialogInterface.BUTTON_POSITIVE == which)
      buttonLabels[0] = label;
    if (DialogInterface.BUTTON_NEGATIVE == which)
      buttonLabels[1] = label;
  }

  void setButtonEnabled(int which, boolean enabled) {
    if (DialogInterface.BUTTON_POSITIVE == which)
      buttonEnabled[0] = enabled;
    if (DialogInterface.BUTTON_NEGATIVE == which)
      buttonEnabled[1] = enabled;
  }

  void show(Object image, String text) {
    MessageDialog.text = text;
    // An image that is neither a Drawable nor an ImageSource leaves both image fields as they
    // were.
    if (image != null) {
      if (image instanceof Drawable) {
        MessageDialog.image = (Drawable) image;
        imageSource = null;
      } else if (image instanceof ImageSource) {
        imageSource = (ImageSource) image;
        MessageDialog.image = null;
      }
    } else {
      MessageDialog.image = null;
      imageSource = null;
    }
    // Clearing the dialog lets the CREATE step build a new one with the new content.
    if (dialog != null) {
      dialog.dismiss(); dialog = null;
    }
    display();
  }

  // activity's method wrapper
  void callActivity(String method) {
    try {
      // Only public methods with no parameters can be reached; if the call fails the activity is
      // finished, and the stack trace is printed unless the method is "stop".
      Method act = AppContext.activity.getClass().
          getMethod(method, new Class[0]);
      act.setAccessible(true);
      act.invoke(AppContext.activity, new Object[0]);
    } catch (Exception e) {
      if (!"stop".equals(method))
        e.printStackTrace();
      ((Activity) AppContext.activity).finish();
    }
  }

  void display() {
    if (firstShow) {
      ((Activity) AppContext.activity).
          runOnUiThread(new MessageDialog(MAIN));
    }
    visible = true;
    // SHOW runs on its own thread because it sleeps while waiting for the overlay, which must not
    // block the UI thread.
    new Thread(new MessageDialog(SHOW)).start();
    Thread.yield();
  }

  void hide() {
    try {
      // HIDE dismisses and clears the current dialog on the UI thread.
      visible = false;
      ((Activity) AppContext.activity).runOnUiThread(new MessageDialog(HIDE));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void dismiss() {
    try {
      ((Activity) AppContext.activity).runOnUiThread(new MessageDialog(IDLE));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // message dialog handler
  public void onClick(DialogInterface dialog, int which) {
    // handle the click on a separate thread
    MessageDialog.dialog = null;
    // Clearing the shared reference first means the next show or setText builds a fresh dialog.
    new ButtonClickTask(this, which).start();
  }

  public boolean onKey(DialogInterface dialogInterface, int keyCode,
      KeyEvent keyEvent) {
    // process "back" key
    if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null) {
      // Back acts only when the negative button is enabled, and then counts as a negative click;
      // otherwise it is swallowed, because every key returns true.
      if (buttonEnabled[1]) { // back is always negative button
        dialog.dismiss();
        onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
      }
    }
    return true;
  }

  // message dialog create/show handler
  public void run() {
    try {
      if (mode == MAIN) {
        // create top level overlay
        if (firstShow) {
          firstShow = false;
          Activity activity = (Activity) AppContext.activity;
          overlay = new OverlayView(activity);
          // The overlay sizes to its content; SHOW later waits until it reports visible.
          activity.addContentView(overlay,
              new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
          overlay.setVisibility(View.VISIBLE);
        }
      } else if (mode == HIDE) {
        if (dialog != null) {
          dialog.dismiss(); dialog = null;
        }
        System.out.println("DCall skip onResume");
      } else if (mode == NEXTFRAME) {
        // Reached when the CREATE instance changes its own mode and posts itself to the image
        // view, so the animation starts once that view can run it.
        final AnimationDrawable frame = (AnimationDrawable) image;
        frame.start();
      } else if (mode == SHOW) {
        synchronized (lock) {
          if (dialog == null) {
            // Polls every 100 ms, holding lock, until the overlay exists and is visible; if that
            // never happens, this thread keeps waiting.
            SystemClock.sleep(100);
            while (true) {
              if (overlay != null && overlay.isVisible())
                break;
              SystemClock.sleep(100);
            }

            // post dialog creation to the UI thread
            Runnable rd = new MessageDialog(CREATE);
            ((Activity) AppContext.activity).runOnUiThread(rd);
            Thread.yield();
          }
        }
      } else if (mode == CREATE) {
        if (dialog == null) {
          AlertDialog.Builder builder = new AlertDialog.Builder(
              (Activity) AppContext.activity);
          // Not cancelable, so only a button or the handled Back key closes the dialog.
          builder.setCancelable(false);
          if (image != null || imageSource != null) {
            int width = 0, height;
            boolean hor;
            try {
              DisplayMetrics metrics = new DisplayMetrics();
              ((Activity) AppContext.activity).getWindowManager().
                getDefaultDisplay().getMetrics(metrics);
              width = metrics.widthPixels;
              height = metrics.heightPixels;
              // A square screen counts as horizontal. If the display metrics fail, width and
              // height stay 0, so the minimum sizes below become 0.
              hor = width >= height;
            } catch (Throwable th0) {
              th0.printStackTrace();
              hor = true;
              height = 0; // unknown
            }
            LinearLayout mainLayout = new LinearLayout(
                (Context) AppContext.activity);
            mainLayout.setOrientation(hor ? LinearLayout.HORIZONTAL :
              LinearLayout.VERTICAL);
            TextView textView = null;
            if (text != null && text.length() > 0) {
              textView = new TextView((Context) AppContext.activity);
              textView.setMovementMethod(
                  new ScrollingMovementMethod());
              textView.setGravity(Gravity.CENTER);
              textView.setTypeface(Typeface.SERIF, Typeface.BOLD);
              textView.setText(text);
            }
            mainLayout.setGravity(Gravity.CENTER);
            ImageView imageView = new ImageView((Context) AppContext.activity);
            imageView.setAdjustViewBounds(true);
            // width to height ratio of the image
            int ratio;
            try {
              if (image != null) {
                int imageWidth, imageHeight;
                if (image instanceof BitmapDrawable) {
                  imageWidth = ((BitmapDrawable) image).getBitmap().getWidth();
                  imageHeight = ((BitmapDrawable) image).getBitmap().getHeight();
                } else if (image instanceof AnimationDrawable) {
                  imageWidth = ((AnimationDrawable) image).getMinimumWidth();
                  imageHeight = ((AnimationDrawable) image).getMinimumHeight();
                } else {
                  imageHeight = 1;
                  imageWidth = 1;
                }
                // Uses integer division; a drawable of an unknown type is treated as 1x1, giving a
                // ratio of 1.
                ratio = imageWidth / imageHeight;
              } else if (imageSource != null) {
                ratio = imageSource.getWidth() / imageSource.getHeight();
              } else {
                ratio = 1;
              }
            } catch (Throwable th) {
              System.out.println("DCall th=" + th);
              th.printStackTrace();
              ratio = 1;
            }
            mainLayout.setMinimumWidth((int)(width * 0.8f));
            // For example, on a 1280x720 screen with an 800x200 image the ratio is 4, so the
            // minimum width is 1024 and the minimum height is 576 / 2 = 288; a 400x300 image gives
            // a ratio of 1 and a height of 576.
            mainLayout.setMinimumHeight((int)(height * 0.8f) / (ratio >= 4 ? 2 : 1));
            if (textView != null) {
              textView.setPadding(15, 15, 15, 15);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (image != null) {
              imageView.setImageDrawable(image);
              if (image instanceof AnimationDrawable) {
                mode = NEXTFRAME;
                imageView.post(this);
              }
            } else if (imageSource != null) {
              try {
                // Shows an empty ALPHA_8 bitmap of the source's size until ImageCallback receives
                // frames from play.
                imageView.setImageBitmap(Bitmap.createBitmap(
                    imageSource.getWidth(), imageSource.getHeight(),
                    Bitmap.Config.ALPHA_8));
              } catch (Throwable th) {
                th.printStackTrace();
              }
              imageSource.play(new ImageCallback(this, imageView));
              Util.sleep(100L);
            }
            if (hor) {
              // Weights of 2 and 1 give the image two thirds of the row and the text one third;
              // the zero width lets the weights decide.
              mainLayout.addView(imageView,
                  new LinearLayout.LayoutParams(0,
                      LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
              if (textView != null) {
                mainLayout.addView(textView,
                    new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
              }
            } else {
              // Same 2:1 split, applied to height in portrait.
              mainLayout.addView(imageView,
                  new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f));
              if (textView != null) {
                mainLayout.addView(textView,
                    new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
              }
            }
            mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            builder.setView(mainLayout);
          } else if ("STORE_FULL".equals("SMS_FULL_SVYAZNOY")) {
            int width = 0, height;
            boolean hor;
            try {
              DisplayMetrics metrics = new DisplayMetrics();
              ((Activity) AppContext.activity).getWindowManager().
                getDefaultDisplay().getMetrics(metrics);
              width = metrics.widthPixels;
              height = metrics.heightPixels;
              hor = width >= height;
            } catch (Throwable th0) {
              th0.printStackTrace();
              hor = true;
              height = 0; // unknown
            }
            LinearLayout mainLayout = new LinearLayout((Context) AppContext.activity);
            mainLayout.setOrientation(hor ? LinearLayout.HORIZONTAL :
              LinearLayout.VERTICAL);
            mainLayout.setPadding(2, 2, 2, 2);
            mainLayout.setMinimumWidth((int)(width * 0.85f));
            mainLayout.setMinimumHeight((int)(height * 0.2f));
            TextView textView = null;
            if (text != null && text.length() > 0) {
              textView = new TextView((Context) AppContext.activity);
              textView.setMovementMethod(new ScrollingMovementMethod());
              textView.setGravity(Gravity.CENTER);
              textView.setTypeface(Typeface.SERIF, Typeface.BOLD);
              textView.setText(text);
              textView.setPadding(2, 2, 2, 2);
            }
            mainLayout.setGravity(Gravity.CENTER);
            mainLayout.addView(textView,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
            builder.setView(mainLayout);
    
            // title and icon only for short texts
            if (text != null && text.length() < 300) {
              if (icon != null) {
                builder.setIcon(icon);
              }
              builder.setTitle(title);
            }
          } else {
            if (icon != null) {
              builder.setIcon(icon);
            }
            builder.setTitle(title);
            // A list of items replaces the message, and picking an item goes to onClick like a
            // button press.
            if (items != null) {
              builder.setItems(items, this);
            } else {
              if (detail == null) {
                builder.setMessage(text);
              } else {
                builder.setMessage(text + "\n" + detail);
              }
            }
          }
          builder.setOnKeyListener(this);
          dialog = builder.create();
          // Buttons are added after create(); a neutral button appears only when neutralLabel is
          // set and the positive button is enabled.
          if (buttonEnabled[0]) {
            String label = buttonLabels[0];
            if (label == null)
              label = AppContext.getButtonLabel(0);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, label, this);
            if (neutralLabel != null) {
              dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                  neutralLabel, this);
            }
          }
          if (buttonEnabled[1]) {
            String label = buttonLabels[1];
            if (label == null)
              label = AppContext.getButtonLabel(1);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, label, this);
          }
          dialog.show();
        }
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
      // On any failure, saves the queued stats and then calls the activity's "stop" method, which
      // finishes the activity if that call fails.
      EventStats.flush();
      callActivity("stop");
    }
  }

  void setText(String s) {
    // Dropping the items and images makes the next CREATE build a plain message dialog.
    items = null;
    image = null;
    imageSource = null;
    text = s;
    if (dialog != null) {
      dialog.dismiss(); dialog = null;
    }
    display();
  }

  void setTitle(String s) {
    title = s;
  }
}
