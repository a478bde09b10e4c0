/*
 * Shows a series of remote images in a fading ViewFlipper, downloading them one at a time through
 * Picasso while a loading view stands in. Every step runs as a message on the view's own handler.
 * startFlipping posts the URL list, and each completion appends its view and asks for the next
 * index. Once the index passes the last URL, the flipper starts cycling if it holds more than one
 * child, or else falls back to the default image. A delayed message also shows that default image
 * if nothing has been added within DELAY milliseconds.
 */
package com.telbevio.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.telbevio.sdk.ImageLoadCallback;
import com.telbevio.sdk.ResourceHelper;

public class ImageFlipper extends ViewFlipper implements Handler.Callback {

    /**
     * The position of each name is the index readAttributes switches on: 0 for the default image,
     * 1 for the corner radius.
     */
    private static final String[] attrNames = {
            "defaultImg", //R.attr.defaultImg
            "radius",
    };

    private RoundImageView imageView;
    private View loadingView;
    private Handler handler;
    private String[] imageUrls;
    private Activity activity;
    /**
     * Index of the URL being downloaded; it is -1 before the first download and equals
     * imageUrls.length once all are done.
     */
    private int currentIndex;
    /**
     * Stays 0 unless the radius attribute is read; each downloaded view copies it.
     */
    private int radius;

    /**
     * Static accessor for the private handler on which all loading steps of this flipper run.
     */
    public static Handler getHandler(ImageFlipper flipper) {
        return flipper.handler;
    }

    public ImageFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes runs after init because it writes into imageView, which init creates.
        init(context);
        readAttributes(context, attrs);
    }

    public ImageFlipper(Context context) {
        super(context);
        init(context);
    }

    public void setImageUrls(String[] urls) {
        imageUrls = urls;
    }

    @Override
    public void startFlipping() {
        // Resets progress and replaces every child, including the default image, with the loading
        // view before the URLs are posted.
        currentIndex = -1;
        removeAllViews();
        addView(loadingView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        Message msg = handler.obtainMessage(MESSAGE_REQUEST, imageUrls);
        handler.sendMessage(msg);
    }

    @Override
    public void stopFlipping() {
        super.stopFlipping();
    }

    private void init(Context context) {
        activity = ResourceHelper.getActivity(context);
        handler = new Handler(this);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        loadingView = inflater.inflate(ResourceHelper.getResourceId(getContext(), "layout",
                "pending_image_progress"), this, false);

        imageView = new RoundImageView(getContext());
        imageView.setScaleType(ScalableImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // One second after construction the default image is added, but only if the flipper still
        // has no child.
        handler.sendEmptyMessageDelayed(MESSAGE_LOCAL_IMG, DELAY);

        currentIndex = -1;
        Animation animationIn = AnimationUtils.loadAnimation(getContext(),
                ResourceHelper.getIdentifier(getContext(), "anim", "fade_in"));
        Animation animationOut = AnimationUtils.loadAnimation(getContext(),
                ResourceHelper.getIdentifier(getContext(), "anim", "fade_out"));

        setInAnimation(animationIn);
        setOutAnimation(animationOut);
     }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.obtainStyledAttributes(attrs,
                ResourceHelper.getStyleableAttrs(context, attrNames));

        final int count = attrArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = attrArray.getIndex(i);
            switch (attr) {
                case 0: { // R.attr.defaultImg:
                    Drawable drawable = attrArray.getDrawable(attr);
                    imageView.setImageDrawable(drawable);
                    break;
                }
                case 1: { //R.attr.radius:
                    final float minRadius = 5.0f;
                    // Converts 5dp to pixels: at 480 dpi the density is 3.0, so the default radius
                    // is 15 px.
                    final float density = context.getResources().getDisplayMetrics().densityDpi / 160.0f;
                    int defaultValue = Math.round(minRadius * density);
                    radius = attrArray.getDimensionPixelSize(attr, defaultValue);
                    imageView.setRadius(radius);
                    break;
                }
                default:
                    break;
            }
        }
        attrArray.recycle();
    }

    private static final int MESSAGE_DOWNLOAD_NEXT = 1;
    private static final int MESSAGE_LOCAL_IMG = 3;
    private static final int MESSAGE_REQUEST = 0;
    private static final int MESSAGE_DOWNLOAD_COMPLETE = 2;
    private static final long DELAY = 1000;

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MESSAGE_REQUEST: {
                imageUrls = (String[]) message.obj;
                if (imageUrls != null && imageUrls.length != 0) {
                    // Sent with no view, so the completion case only advances currentIndex from -1
                    // to 0 and starts the first download. A null or empty list leaves the loading
                    // view in place.
                    Message m = handler.obtainMessage(MESSAGE_DOWNLOAD_COMPLETE);
                    handler.sendMessage(m);
                }
                break;
            }
            case MESSAGE_DOWNLOAD_NEXT: {
                // With 3 URLs, indexes 0, 1 and 2 are downloaded and index 3 ends the loop.
                if (imageUrls.length <= currentIndex) {
                    if (getChildCount() > 1) {
                        super.startFlipping();
                    } else if (getCurrentView() == loadingView) {
                        removeView(loadingView);
                        addView(imageView);
                    }
                    break;
                }

                String url = imageUrls[currentIndex];
                RoundImageView imgView = new RoundImageView(activity);
                imgView.setRadius(radius);
                imgView.setScaleType(ScalableImageView.ScaleType.FIT_XY);
                imgView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                // The callback gets this flipper and the new view; DOWNLOAD_COMPLETE is the case
                // that takes a finished ImageView in message.obj.
                Picasso.with(getContext()).load(url).into(imgView, new ImageLoadCallback(this, imgView));
                break;
            }
            case MESSAGE_DOWNLOAD_COMPLETE: {
                android.widget.ImageView complete = (android.widget.ImageView) message.obj;
                if (complete != null) {
                    removeView(loadingView);
                    addView(complete);
                    setDisplayedChild(getChildCount() - 1);
                }
                // Advances whether or not a view came with the message, so the next URL is
                // requested either way.
                currentIndex++;
                Message complMsg = handler.obtainMessage(MESSAGE_DOWNLOAD_NEXT);
                handler.sendMessage(complMsg);
                break;
            }
            case MESSAGE_LOCAL_IMG: {
                if (getChildCount() == 0) {
                    addView(imageView);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
