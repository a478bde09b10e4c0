/*
 * Full-screen view of a QR code image, taken from the "qr_code_url" argument, with the action bar
 * hidden while visible.
 */
package com.telbevio.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ui.PendingImageView;

public class QrCodeFragment extends Fragment {
    private String qrCodeUrl;
    private PendingImageView imgView;

    public QrCodeFragment() {
        super();
    }

    @Override
    public void setArguments(final Bundle args) {
        super.setArguments(args);
        // Reads the argument as soon as it is set, and args must be non-null here.
        qrCodeUrl = args.getString("qr_code_url");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final View root = inflater.inflate(ResourceHelper.getLayoutId(activity, "qrcode_fragment"), container, false);
        imgView = (PendingImageView) root.findViewById(ResourceHelper.getViewId(activity, "qrcode_image"));
        // Reading again here picks up the arguments the fragment holds when its view is built.
        if (getArguments() != null) {
            qrCodeUrl = getArguments().getString("qr_code_url");
        }
        // PendingImageView loads the image from the URL.
        imgView.setImgUrl(qrCodeUrl);
        return root;
    }

    @Override
    public void onStart() {
        // The host must be an ActionBarActivity; the bar hidden here is shown again in onStop, so
        // the two stay paired.
        super.onStart();
        ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((ActionBarActivity) getActivity()).getSupportActionBar().show();
    }
}
