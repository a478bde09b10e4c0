package com.telbevio.sdk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

/**
 * Decodes bundled images sampled down toward the size they are shown at, so that a large picture
 * is never loaded at full resolution.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * Largest power of two to divide the image's size (already read into the options) by.
     *
     * @param fitInside true when the image is shown whole inside the requested size (it may then
     *                  end up smaller than the request in one dimension); false when it fills the
     *                  requested size (both dimensions stay at least the request)
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight, boolean fitInside) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // A zero or negative request disables sampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Example: a 2000 x 1000 image requested at 400 x 300. Filling gives 2 (1000 x 500), since
        // at 4 the height of 250 falls below 300. Fitting inside gives 4 (500 x 250), since at 8
        // both 250 and 125 fall short. With positive requests the halving always ends.
        while (true) {
            final int nextHeight = height / (inSampleSize * 2);
            final int nextWidth = width / (inSampleSize * 2);
            final boolean enough = fitInside
                    ? nextHeight >= reqHeight || nextWidth >= reqWidth
                    : nextHeight >= reqHeight && nextWidth >= reqWidth;
            if (!enough) {
                return inSampleSize;
            }
            inSampleSize *= 2;
        }
    }

    /**
     * Decodes the drawable to fill reqWidth x reqHeight (e.g. a full-screen background).
     */
    public static Bitmap decodeSampledBitmap(Resources res, int reqWidth, int reqHeight, int resId,
            BitmapFactory.Options options) {
        return decode(res, reqWidth, reqHeight, resId, options, ScaleType.CENTER_CROP);
    }

    /**
     * Decodes the drawable for a view of reqWidth x reqHeight that shows it with the scale type.
     */
    public static Bitmap decode(Resources res, int reqWidth, int reqHeight, int resId,
            BitmapFactory.Options options, ScaleType scaleType) {
        // The first pass reads only the size into options. The caller's options are changed in
        // place.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Every other scale type (CENTER_CROP, FIT_XY, CENTER, MATRIX) is treated as filling the
        // view.
        final boolean fitInside = scaleType == ScaleType.FIT_CENTER
                || scaleType == ScaleType.FIT_START
                || scaleType == ScaleType.FIT_END
                || scaleType == ScaleType.CENTER_INSIDE;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, fitInside);
        // Must be reset, or the second decode returns only the bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
