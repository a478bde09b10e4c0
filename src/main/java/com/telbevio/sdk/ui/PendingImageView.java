/*
 * Loads an image URL through Picasso into a RoundImageView while an inflated preloader view is
 * visible, and falls back to a default drawable on error. Both constructors build the views in
 * initViews, which replaces the preloader ViewStub with the configured or default layout and
 * creates the PendingImageCallback. setImgUrl clears the image and, when a URL is present, shows
 * the preloader and starts the load. The callback later hides the preloader and notifies
 * loadingListener, so preloader visibility doubles as the load state for isLoaded.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Pending Image표시 View(Default Image, Image, preloader를 포함).
 */
public class PendingImageView extends LinearLayout {

    private static final String[] attrNames = new String[] {
            "defaultImg",
            "showPreloader",
            "preloaderLayout",
            "radius"
    };

    /**
     * Ordered to match the integer values of the framework's scaleType enum, so a value read from
     * the theme can index this array directly; 6 selects CENTER_CROP.
     */
    private static final ScaleType[] scaleTypes = new ScaleType[] {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    /*package*/ Callback loadingListener;
    private RoundImageView image;
    private Drawable defaultImage;
    private ScaleType scaleType;
    /*package*/ View preloader;
    private String imgUrl;
    private float radius;
    private boolean showPreloader;
    private int preloaderLayoutId;

    /**
     * Created in initViews; canLoad treats a non-null value as proof that the views are built.
     */
    private Callback picassoCallback;

    public PendingImageView(Context context) {
        this(context, (String) null);
    }

    /**
     * Fields are reset before initViews, so the stub's own layout, FIT_XY and a zero radius are
     * used; no attributes are read on this path.
     */
    public PendingImageView(Context context, String imgUrl) {
        super(context);
        image = null;
        scaleType = ScaleType.FIT_XY;
        this.imgUrl = null;
        showPreloader = false;
        preloaderLayoutId = 0;
        preloader = null;
        initViews(context);
        setImgUrl(imgUrl);
    }

    /**
     * 생성자.
     */
    public PendingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = null;
        scaleType = ScaleType.FIT_XY;
        imgUrl = null;
        showPreloader = false;
        preloaderLayoutId = 0;
        preloader = null;
        // Scale type, preloader layout and radius must be known before initViews, which applies
        // them while inflating.
        readScaleType(context);
        readAttributes(context, attrs);
        initViews(context);
        // setImgUrl is not called here, so the preloader stays as the showPreloader attribute left
        // it until a URL is set.
        preloader.setVisibility(showPreloader ? View.VISIBLE : View.INVISIBLE);
    }

    public void setImageLoadingListener(Callback listener) {
        loadingListener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        image.setScaleType(scaleType);
    }

    public final String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String url) {
        imgUrl = url;
        // Clears any earlier image and hides the preloader before a new load; a null or empty URL
        // leaves the view empty with the preloader hidden.
        setImageDrawable(null);
        if (canLoad()) {
            preloader.setVisibility(View.VISIBLE);
            // Completion arrives on picassoCallback, which hides the preloader and notifies
            // loadingListener.
            Picasso.with(getContext()).load(imgUrl).into(image, picassoCallback);
        }
    }

    public final void showDefaultImage() {
        if (defaultImage != null) {
            image.setImageDrawable(defaultImage);
            invalidate();
        }
    }

    public void setImageDrawable(Drawable drawable) {
        preloader.setVisibility(View.INVISIBLE);
        image.setImageDrawable(drawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        preloader.setVisibility(View.INVISIBLE);
        image.setImageBitmap(bitmap);
    }

    public final View getPreloader() {
        return preloader;
    }

    public final boolean isLoaded() {
        // A visible preloader stands for loading in progress. The callback hides it on success and
        // on error alike, so this also returns true after a failed load.
        return canLoad() && preloader.getVisibility() != View.VISIBLE;
    }

    private boolean canLoad() {
        return picassoCallback != null && imgUrl != null && imgUrl.length() != 0;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = InflaterFactory.getInflater(context);
        // Inflating with this as parent returns this layout, so the lookups below search the whole
        // tree.
        View view = inflater.inflate(ResourceHelper.getLayout(context, "pending_image_view"), this, true);
        ViewStub stub = (ViewStub) view.findViewById(ResourceHelper.getId(context, "zeeImagePreloader"));

        // A value of 0 means no preloaderLayout attribute was given, so the stub's layout from XML
        // is kept.
        if (preloaderLayoutId == 0) {
            preloaderLayoutId = stub.getLayoutResource();
        }

        stub.setLayoutResource(preloaderLayoutId);
        preloader = stub.inflate();

        image = (RoundImageView) view.findViewById(ResourceHelper.getId(context, "zeeImage"));
        image.setScaleType(scaleType);
        picassoCallback = new PendingImageCallback(this);
        // The radius is cast from pixels to int, dropping any fraction; for example, 7.5 becomes
        // 7. Without the attribute it stays 0.
        image.setRadius((int) radius);
    }

    private void readScaleType(Context ctx) {
        int[] attrs = new int[] {
                android.R.attr.scaleType,
                android.R.attr.layout_width,
                android.R.attr.layout_height
        };
        // Values come from the context's theme, not from this view's XML attributes; case 0 is
        // scaleType, the first entry in the array.
        TypedArray ta = ctx.getTheme().obtainStyledAttributes(attrs);
        int n = ta.length();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                    int scaleType = ta.getInt(attr, -1);
                    // A missing or negative value keeps FIT_XY; otherwise the enum value indexes
                    // scaleTypes.
                    this.scaleType = (scaleType < 0 ? ScaleType.FIT_XY : scaleTypes[scaleType]);
                    break;
                default:
                    break;
            }
        }
        ta.recycle();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                ResourceHelper.getAttrs(context, attrNames));
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            // Cases follow the attrNames order: default drawable, preloader flag, preloader layout
            // id, then corner radius in pixels.
            switch (attr) {
                case 0:
                    defaultImage = ta.getDrawable(attr);
                    break;
                case 1:
                    showPreloader = ta.getBoolean(attr, false);
                    break;
                case 2:
                    preloaderLayoutId = ta.getResourceId(attr, 0);
                    break;
                case 3:
                    radius = ta.getDimension(attr, 0);
                default:
                    break;
            }
        }
        ta.recycle();
    }

}
