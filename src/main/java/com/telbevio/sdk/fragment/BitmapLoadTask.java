/*
 * Decodes a banner drawable on a background thread and hands the result to a gallery on the main
 * thread. Callers execute it with three integers (resource id, a size and a banner height), which
 * doInBackground passes to BitmapDecoder with FIT_CENTER scaling. onPostExecute then posts a
 * ShowBitmapRunnable that carries this task, the gallery and the bitmap. The gallery is held
 * weakly, so a pending decode does not keep it reachable.
 */
package com.telbevio.sdk.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.telbevio.sdk.ShowBitmapRunnable;
import com.telbevio.sdk.BitmapDecoder;
import com.telbevio.sdk.ui.ZeeGallery;

import java.lang.ref.WeakReference;

public final class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {

	/**
	 * Weak reference to the target gallery; once the gallery is collected, the decoded bitmap is
	 * dropped.
	 */
	private final WeakReference<ZeeGallery> galleryRef;
	private Resources resources;
	/**
	 * One Options instance per task, passed to every decode this task runs.
	 */
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	public BitmapLoadTask(Resources resources, ZeeGallery gallery) {
		this.resources = resources;
		galleryRef = new WeakReference<ZeeGallery>(gallery);
	}

	/**
	 * Static accessor for the resources this task decodes from.
	 */
	public static Resources getResources(BitmapLoadTask task) {
		return task.resources;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		Thread.currentThread().setName("BitmapWorkerTask");
		// params must hold at least three values in this order; fewer values throw
		// ArrayIndexOutOfBoundsException.
		int bannerResId = params[0];
		int screenSize = params[1];
		int bannerHeight = params[2];
		return BitmapDecoder.decode(resources, screenSize, bannerHeight, bannerResId, decodeOptions, ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null bitmap from the decoder, or a collected gallery, means nothing is shown.
		if (galleryRef != null && bitmap != null) {
			final ZeeGallery gallery = galleryRef.get();
			if (gallery != null) {
				new Handler(Looper.getMainLooper()).post(new ShowBitmapRunnable(this, gallery, bitmap));
			}
		}
	}
}
