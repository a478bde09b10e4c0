package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.ui.BarBottom;
import com.telbevio.sdk.ui.BarLevel;
import com.telbevio.sdk.ui.BarTop;
import com.telbevio.sdk.ui.FlyerCard;

/**
 * This class represents primary SDK factory, that creates various SDK components, such as
 * bars and flyer cards.
 */
public final class TelbeVio {

    /**
     * Initialize SDK from external code.
     *
     * This method is supposed to be used if you are willing to initialize library not from an
     * application object.
     *
     * @param context an Application context
     * @param listener optional {@link OnSdkInitializerListener} object
     *
     * @return a {@link TelbeVio.SdkInitializer} object implementing basic SDK hooks
     *
     * @see TelbeVio.SdkInitializer
     */
    public static SdkInitializer externalInitialize(Context context,
                                                    OnSdkInitializerListener listener) {
        return SdkCore.getInstance().initialize(context, listener);
    }

    /**
     * Every public entry point except externalInitialize and getEntryActivityClass calls this
     * first, so using the SDK before initialization fails with IllegalStateException instead of
     * failing later inside a request or view.
     */
    private static void assertSdkInitialized() {
        if (!SdkCore.getInstance().wasInitialized()) {
            throw new IllegalStateException("TelbeVio SDK wan't properly initialized");
        }

    }

    private TelbeVio() {
        // Used to prevent creating excess objects of this class
    }

    /**
     * Create bar UI.
     * Any type of {@link ZeeBarType bar} will do.
     *
     * @param context A context of your activity or other UI block
     * @param barType Type of bar. Has value of one of following: TOP, BOTTOM, LEVEL.
     *
     * @return A {@link android.widget.LinearLayout} object with given type of the bar.
     *
     * @throws IllegalStateException in case SDK hasn't properly initialized.
     * @throws IllegalArgumentException in case of wrong {@link ZeeBarType bar type}
     */
    public static LinearLayout createBar(Context context, ZeeBarType barType) {
        assertSdkInitialized();
        Animation animation;
        LinearLayout bar;

        // All three bar types fade or slide in over 500 ms. For TOP and LEVEL the alpha animation
        // is added to a set, but only the animation itself is attached to the bar, so the set has
        // no effect on what is shown.
        switch (barType) {
            case TOP:
                AnimationSet set = new AnimationSet(true);
                animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(500);
                set.addAnimation(animation);
                bar = new BarTop(context);
                break;
            case BOTTOM:
                animation = AnimationUtils.makeInChildBottomAnimation(context);
                animation.setDuration(500);
                bar = new BarBottom(context);
                break;
            case LEVEL:
                set = new AnimationSet(true);
                animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(500);
                set.addAnimation(animation);
                bar = new BarLevel(context);
                break;
            default:
                // This is reached only if a constant is added to the bar type enum without a case
                // here. A null barType throws NullPointerException at the switch instead.
                throw new IllegalArgumentException();
        }

        bar.setAnimation(animation);
        return bar;
    }

    /**
     * Create a flyer card.
     *
     * @param context an activity context
     * @param containerId an id of view, that will be used as card container.
     *                    It can be {@link android.widget.FrameLayout} or another {@link android.view.ViewGroup}
     *
     * @return {@link FlyerCard} object
     *
     * @throws IllegalStateException in case SDK hasn't properly initialized.
     */
    public static FlyerCard createFlyerCard(Context context, int containerId) {
        assertSdkInitialized();
        // The context must resolve to an activity that contains a ViewGroup with this id.
        // Otherwise the cast or the removeAllViews call fails.
        ViewGroup containerLayout = (ViewGroup) ResourceHelper.getActivity(context).findViewById(containerId);
        containerLayout.removeAllViews();  // To prevent double cards from appearing
        FlyerCard card = new FlyerCard(context, containerLayout);
        // The card fills its container in both directions, with a layout weight of 17.
        containerLayout.addView(card, new LinearLayout.LayoutParams(-1, -1, 17.0f));
        return card;
    }

    /**
     * Send custom points to the server.
     * This method would allow you to customise SDK response to special in-game events
     *
     * @param userId required user ID
     * @param pointCount a number of points you want to receive
     *
     * @throws IllegalStateException in case SDK hasn't properly initialized.
     */
    public static void sendPoints (int userId, int pointCount) {
        assertSdkInitialized();
        RequestManager.getInstance().sendPoints(userId, pointCount, null);
    }

    /**
     * Get current points balance.
     *
     * @return a number of points
     * @throws IllegalStateException in case SDK hasn't properly initialized.
     */
    public static int getPoints () {
        assertSdkInitialized();
        // Calling getInstance first ensures the request manager exists before its static points
        // balance is read, so the call is kept even though its result is unused.
        RequestManager.getInstance();
        return RequestManager.getPoints();
    }

    /**
     * Is user authorized in SDK.
     * @return true or false
     */
    public static boolean isAuthorized() {
        assertSdkInitialized();
        return ApiClient.getInstance().isAuthorized();
    }

    /**
     * Send information that user has made in-app purchase.
     *
     * @param playerUid user id
     * @param money amount of money
     */
    public static void sendMoneyStatistics(String playerUid, double money) {
        assertSdkInitialized();
        RequestManager.getInstance().sendMoneyStatistics(playerUid, money, null);
    }

    /**
     * Show SDK home screen through EntryActivity
     *
     * @throws IllegalStateException in case SDK hasn't properly initialized.
     */
    public static void displaySdkHomeScreen(Context context) {
        assertSdkInitialized();
        // The home screen opens only when the request manager reports a connection. Otherwise the
        // user sees a long toast and no activity is started.
        if (RequestManager.getInstance().isOnline()) {
            context.startActivity(new Intent(context, EntryActivity.class));
        } else {
            Toast.makeText(context, ResourceHelper.getString(context, "toast_cant_connect_to_zee"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Get TelbeVio SDK's entry point activity' class.
     *
     * @return A class implementing {@link com.telbevio.sdk.activity.FeaturedOffersActivity}
     */
    public static Class<?> getEntryActivityClass() {
        // This returns the class only and starts nothing, so it is the one public method here that
        // works before initialization.
        return com.telbevio.sdk.activity.FeaturedOffersActivity.class;
    }

    /**
     * SDK initializer interface with basic hooks.
     */
    public static interface SdkInitializer {

        /**
         * This method shall be called in {@link android.app.Application#onLowMemory()}.
         */
        public void onLowMemory();

        /**
         * Check if SDK was successfully initialized.
         * @return true of false.
         */
        public boolean wasInitialized();

    }

    /**
     * Implement it to notify user about SDK initialization state.
     */
    public static interface OnSdkInitializerListener {

        /**
         * Callback on SDK initialization.
         *
         * @param wasSuccessful
         *              <code>true</code> if initialization was successful
         *              <code>false</code> if initialization wasn't successful
         */
        public void onSdkInitCompleted(boolean wasSuccessful);

    }

}
