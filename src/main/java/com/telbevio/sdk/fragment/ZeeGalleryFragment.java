/*
 * Hosts a ZeeGallery banner carousel. When the view is created, the banner is sized from the
 * screen's shorter side, a BitmapLoadTask is started to show the default banner, and a
 * GalleryAdapter is attached. Each start sends an advertisements request sized to that banner,
 * with an AdvertisementsCallback that holds this fragment. setItems then fills the adapter and
 * runs a SlideshowRunnable on the shared handler, and onStop removes it.
 */
package com.telbevio.sdk.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.GalleryAdapter;
import com.telbevio.sdk.GalleryItemClickListener;
import com.telbevio.sdk.AdvertisementsCallback;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.AdvertisementsRequest;
import com.telbevio.sdk.ui.ZeeGallery;

import java.util.List;

public class ZeeGalleryFragment extends Fragment {

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, and the slideshow
	 * steps run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays null until setItems receives a non-empty list.
	 */
	private SlideshowRunnable slideshowTask;

	private int screenSize;
	private int bannerHeight;
	private GalleryAdapter adapter;
	private ZeeGallery gallery;

    public static GalleryAdapter getAdapter(ZeeGalleryFragment fragment) {
        return fragment.adapter;
    }

    public static int getScreenSize(ZeeGalleryFragment fragment) {
        return fragment.screenSize;
    }

    public static int getBannerHeight(ZeeGalleryFragment fragment) {
        return fragment.bannerHeight;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View rootView = getView().getRootView();
        // After a configuration change, the default banner is decoded again, with the root view's
        // height as the size argument; onCreateView passes the screen width instead.
        new BitmapLoadTask(getResources(), gallery).execute(getDefaultBannerId(), rootView.getHeight(), bannerHeight);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		// Example: a 1080x1920 screen gives a screenSize of 1080 and a bannerHeight of (int)(1080
		// × 0.4) = 432.
		screenSize = Math.min(width, metrics.heightPixels);
		bannerHeight = (int) (screenSize * 0.4f);
		gallery = new ZeeGallery(context);

        new BitmapLoadTask(getResources(), gallery).execute(getDefaultBannerId(), width, bannerHeight);
		adapter = new GalleryAdapter(context);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new GalleryItemClickListener(this, context));

		return gallery;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The gallery fills the parent's width and has the fixed banner height computed in
		// onCreateView.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight);
		gallery.setLayoutParams(params);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The requested image size is screenSize × bannerHeight, for example 1080×432. The request
		// is sent again on every start.
		AdvertisementsRequest advertisementsRequest = new AdvertisementsRequest(10, new ImageSize(screenSize, bannerHeight));
		advertisementsRequest.setCallback(new AdvertisementsCallback(this));
		RequestManager.getInstance().execute(advertisementsRequest);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the slideshow; only a later setItems with items starts it again.
		handler.removeCallbacks(slideshowTask);
	}

	private int getDefaultBannerId() {
		return ResourceHelper.getDrawableId(getActivity(), "default_banner");
	}

	/**
	 * A null list is ignored. The previous slideshow is removed first, so two loops never share
	 * the handler. An empty list still goes to the adapter but starts no slideshow.
	 */
	public static void setItems(ZeeGalleryFragment fragment, List items, int screenSize, int bannerHeight) {
		if (items != null) {
			fragment.handler.removeCallbacks(fragment.slideshowTask);
			fragment.getActivity();
			fragment.adapter.setItems(items, screenSize, bannerHeight);
			if (items.size() > 0) {
				fragment.slideshowTask = new SlideshowRunnable(fragment.gallery, fragment.handler);
				// It is posted right away, so the first advance happens at once and then every
				// five seconds.
				fragment.handler.post(fragment.slideshowTask);
			}
		}
	}
}
