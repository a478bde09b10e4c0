/*
 * Screen for one reward coupon, loaded by id when the fragment starts. The id comes from the
 * "cupon_id" argument, with -1 meaning no coupon. onStart shows a loading dialog and submits a
 * CardRequest whose CuponCallback gets this fragment. Static accessors let outside code reach the
 * coupon view, handler and reward source, and a handler message refreshes the coupon's validity
 * text. Tapping the QR code opens it full screen in place of this screen.
 */
package com.telbevio.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.Birthday;
import com.telbevio.sdk.CardRequest;
import com.telbevio.sdk.DateFormatter;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ui.CuponF;
import com.telbevio.sdk.ui.QrCodeClickListener;
import com.telbevio.sdk.ui.TopMenu;
import com.telbevio.sdk.ui.MenuMode;
import com.telbevio.sdk.ui.MenuType;

public class SingleRewardFragment extends TopMenuHolderFragment implements Handler.Callback, QrCodeClickListener {
    private static final int WHAT_REFRESH_VALID = 10;

    /**
     * Stays -1 until arguments give a coupon id; -1 skips the load in onStart.
     */
    private int cuponId = -1;
    private Birthday rewardSource;
    private CuponF cupon;
    /**
     * Bound to this fragment's handleMessage through Handler.Callback.
     */
    private Handler handler = new Handler(this);

    public SingleRewardFragment() {
        super();
    }

    @Override
    public final void onCodeClick(final String qrCodeUrl) {
        // The URL travels in the arguments under the key that QrCodeFragment reads.
        final Fragment fragment = new QrCodeFragment();
        final Bundle args = new Bundle();
        args.putString("qr_code_url", qrCodeUrl);
        fragment.setArguments(args);
        // The view named "content" is the container; adding to the back stack lets Back return to
        // this reward.
        getFragmentManager().beginTransaction().replace(com.telbevio.sdk.ResourceHelper.getIdByName(getActivity(), "content"), fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void setArguments(final Bundle args) {
        super.setArguments(args);
        // A missing key also gives -1, so no load happens.
        if (args != null) cuponId = args.getInt("cupon_id", -1);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        cupon = (CuponF) root.findViewById(com.telbevio.sdk.ResourceHelper.getViewId(activity, "singleRewardCupon"));
        cupon.setOnQrCodeClickListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Bundle args = getArguments();
        // Arguments are read again at start so the coupon loaded matches the current arguments.
        if (args != null) cuponId = args.getInt("cupon_id", -1);
        if (cuponId != -1) {
            final Context context = getActivity();
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The dialog goes to the callback along with this fragment and context.
            final Dialog dialog = LoadingDialog.create(context);
            dialog.show();
            final CardRequest cardRequest = new CardRequest(cuponId);
            // The request asks for images sized to the screen in pixels.
            cardRequest.setImageSize(new ImageSize(dm.widthPixels, dm.heightPixels));
            // The coupon's image size goes with the request, so cupon must already exist, that is
            // onCreateView must have run.
            cardRequest.setInput(cupon.getImageSize());
            cardRequest.setCallback(new com.telbevio.sdk.CuponCallback(this, dialog, context));
            RequestManager.getInstance().submit(cardRequest);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending callback and message, so no refresh message reaches
        // handleMessage after the fragment stops.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final int getLayoutId() {
        // The layout is looked up by name and type; the superclass's onCreateView uses this id.
        return com.telbevio.sdk.ResourceHelper.getResourceId(getActivity(), "layout", "single_reward");
    }

    @Override
    protected final void initTopMenu(final TopMenu topMenu) {
        topMenu.setMenuType(MenuType.NON_LOGINED, MenuMode.PERSONAL);
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case WHAT_REFRESH_VALID:
                // A new message of the same kind, aimed at this handler, is made for
                // DateFormatter.
                final Message handlerMsg = Message.obtain(handler, WHAT_REFRESH_VALID);
                // Without a reward source the valid text is blank.
                final String sValid = (rewardSource != null) ? DateFormatter.format(getActivity(), rewardSource, handlerMsg) : "";
                cupon.setValid(sValid);
                break;
        }

        // Returning true marks every message as handled, including kinds not listed.
        return true;
    }

    public static CuponF getCupon(final SingleRewardFragment fragment) {
        return fragment.cupon;
    }

    /**
     * Sets the source that later refresh messages format into the valid text.
     */
    public static void setRewardSource(final SingleRewardFragment fragment, final Birthday source) {
        fragment.rewardSource = source;
    }

    public static Handler getHandler(final SingleRewardFragment fragment) {
        return fragment.handler;
    }
}
