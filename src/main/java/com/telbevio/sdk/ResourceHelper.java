package com.telbevio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Looks up the SDK's resources by name at run time (the SDK never uses R), in the package of the
 * application the SDK is merged into, and holds the small UI helpers shared by the screens:
 * fonts and the EULA from assets, error toasts and dialogs, confirmations, opening URLs.
 */
public final class ResourceHelper {

    /** Types searched, in this order, when only a name is given to {@link #getResourceId(Context, String)}. */
    private static final String[] SEARCHED_TYPES = {
            "id", "color", "drawable", "layout", "string", "dimen", "anim", "menu", "style", "attr"
    };

    /** Duration of the slide of the top menu's login and register forms. */
    private static final long FORM_ANIMATION_MILLIS = 300;

    private ResourceHelper() {
    }

    // ---------------------------------------------------------------------------------------
    // identifiers

    /**
     * Id of a resource of the given type and name, 0 when there is none.
     */
    public static int getResId(Context context, String type, String name) {
        // The lookup is in the host app's package only; a name not found gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Same lookup as getResId under another name, as are the three methods below.
     */
    public static int getResourceId(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getNamedResId(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getAttrId(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    /**
     * Id of a view. The name "content" is the window's content view (android.R.id.content), the
     * container the SDK puts whole-screen fragments into.
     */
    public static int getId(Context context, String name) {
        // Checked first because android.R.id.content is a framework id, not in the app's package.
        if ("content".equals(name)) {
            return android.R.id.content;
        }
        return getResId(context, "id", name);
    }

    public static int getResId(Context context, String name) {
        return getId(context, name);
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getIdByName(Context context, String name) {
        return getId(context, name);
    }

    public static int getContainerId(Context context, String name) {
        return getId(context, name);
    }

    /**
     * Id of a resource known only by name: a view id, a colour, a drawable... (the first type of
     * {@link #SEARCHED_TYPES} that has it), 0 when none has.
     */
    public static int getResourceId(Context context, String name) {
        // Same special case as getId, before any type is searched.
        if ("content".equals(name)) {
            return android.R.id.content;
        }
        // Types are tried in SEARCHED_TYPES order, so a name under several types resolves to the
        // first, an id before a colour; a name found nowhere costs ten lookups.
        for (String type : SEARCHED_TYPES) {
            int id = getResId(context, type, name);
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    /**
     * Ids of the attributes of a styleable, in the order of the names: the callers switch on the
     * position in their name array.
     */
    public static int[] getStyleableIds(Context context, String[] names) {
        // A missing attribute leaves 0 at its position, keeping positions aligned with the names.
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = getResId(context, "attr", names[i]);
        }
        return ids;
    }

    public static int[] getStyleableAttrs(Context context, String[] names) {
        return getStyleableIds(context, names);
    }

    public static int[] getAttrs(Context context, String[] names) {
        return getStyleableIds(context, names);
    }

    public static int[] getStyleable(Context context, String[] names) {
        return getStyleableIds(context, names);
    }

    // ---------------------------------------------------------------------------------------
    // values

    /**
     * A dimension resource in whole pixels.
     */
    public static int getDimensionPixels(Context context, String name) {
        // Rounded to whole pixels, at least 1 for a non-zero size; an unknown name gives id 0 and
        // Resources throws NotFoundException.
        return context.getResources().getDimensionPixelSize(getResId(context, "dimen", name));
    }

    public static int getDimen(Context context, String name) {
        return getDimensionPixels(context, name);
    }

    public static int getDimension(Context context, String name) {
        return getDimensionPixels(context, name);
    }

    public static String getString(Context context, String name) {
        // An unknown name throws Resources.NotFoundException rather than giving null.
        return context.getString(getResId(context, "string", name));
    }

    public static CharSequence getText(Context context, String name) {
        // Unlike getString, keeps the string's styling.
        return context.getText(getResId(context, "string", name));
    }

    public static String getLocalizedText(Context context, String name) {
        return getString(context, name);
    }

    /**
     * Puts the value into the HTML template at its %s (an offer's link text, for example); a
     * missing template gives the value alone.
     */
    public static CharSequence formatText(String template, String value) {
        // A null template skips formatting and HTML: the value comes back as plain text.
        if (template == null) {
            return value;
        }
        // The value goes in before HTML parsing, so markup in it is parsed too; "<b>%s</b>" with
        // "Go" gives a bold Go.
        return Html.fromHtml(String.format(template, value));
    }

    // ---------------------------------------------------------------------------------------
    // assets

    /**
     * Path of the font assets/fonts/&lt;name&gt;.ttf, copied once into the files directory so that
     * Typeface.createFromFile can open it.
     */
    public static String getFontPath(Context context, String name) {
        // The file's presence is the cache: once copied, the asset is not read again.
        File file = new File(context.getFilesDir(), name + ".ttf");
        if (!file.exists()) {
            try {
                InputStream in = context.getAssets().open("fonts/" + name + ".ttf");
                try {
                    // Copied under a .part name and then renamed, so an interrupted copy never
                    // leaves a partial file that the exists check above would accept.
                    File part = new File(context.getFilesDir(), name + ".ttf.part");
                    OutputStream out = new FileOutputStream(part);
                    try {
                        IOUtils.copy(in, out);
                    } finally {
                        out.close();
                    }
                    part.renameTo(file);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A missing font fails loudly instead of giving a path to nothing.
                throw new IllegalStateException("Font " + name + " missing in the assets", e);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Like getAssetPath below, only an alias of getFontPath: the name still gets .ttf and is
     * looked up under fonts/.
     */
    public static String getFilePath(Context context, String name) {
        return getFontPath(context, name);
    }

    public static String getAssetPath(Context context, String name) {
        return getFontPath(context, name);
    }

    /**
     * The end-user licence agreement page, asset eula.html.
     */
    public static String getEulaHtml(Context context) {
        // Read whole on each call; nothing is cached.
        AssetManager assets = context.getAssets();
        try {
            InputStream in = assets.open("eula.html");
            try {
                return IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("eula.html missing in the assets", e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // UI

    /**
     * The activity behind a context, unwrapping wrappers such as CardContext; null when there is
     * none (an application context).
     */
    public static Activity getActivity(Context context) {
        // An Activity is itself a ContextWrapper, so it is checked inside the loop before
        // unwrapping further.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isApiAtLevel(int level) {
        return isSdkAtLeast(level);
    }

    /**
     * Slide of a top menu form from above into its place; a new animation each call, since each
     * form sets its own listener.
     */
    public static Animation getShowAnimation() {
        // Y goes from -1, one own height above, to 0; X stays still.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // Same 300 ms for show and hide.
        animation.setDuration(FORM_ANIMATION_MILLIS);
        return animation;
    }

    public static Animation createShowAnimation() {
        return getShowAnimation();
    }

    /**
     * Slide of a top menu form from its place up out of view.
     */
    public static Animation getHideAnimation() {
        // Y goes from 0 to -1 own height; with no fill-after set, the view jumps back to its place
        // at the end unless the caller hides it.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(FORM_ANIMATION_MILLIS);
        return animation;
    }

    public static Animation createHideAnimation() {
        return getHideAnimation();
    }

    /**
     * A long toast with the server's error text.
     */
    public static Toast createErrorToast(Context context, ApiResponse response) {
        // The toast is not shown here; the caller shows it.
        return Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG);
    }

    /**
     * A dialog with the server's error text and an OK button.
     */
    public static Dialog createErrorDialog(Context context, ApiResponse response) {
        // A null listener on OK just closes the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(response.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the user to confirm; the listener is called only when the user says yes.
     */
    public static void showConfirmDialog(Context context, CharSequence title, CharSequence message,
            DialogInterface.OnClickListener onConfirm) {
        // Cancel or back dismiss the dialog without calling the listener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showConfirmation(Context context, String title, String message,
            DialogInterface.OnClickListener onConfirm) {
        showConfirmDialog(context, title, message, onConfirm);
    }

    /**
     * Opens the URL in the browser (or whatever handles it).
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, else
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no installed app handles this link; ignore it
        }
    }
}
