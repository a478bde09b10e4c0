package com.telbevio.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.telbevio.sdk.AdCard;
import com.telbevio.sdk.AdData;
import com.telbevio.sdk.AdSettings;
import com.telbevio.sdk.BatchRequest;
import com.telbevio.sdk.CardData;
import com.telbevio.sdk.CardRequest;
import com.telbevio.sdk.FlyerLoadListener;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.MopubCardFactory;
import com.telbevio.sdk.PromoRequestListener;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ZeeApplication;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Flipper view wrapper for AdCards
 */
public class FlyerCard extends ViewFlipper implements Handler.Callback {

    /** Loading result code */
    public static final int OK = 0;
    /**
     * Result code put in arg1 of the caller's pending message when no card could be loaded; OK is
     * 0.
     */
    public static final int NO_FLYERCARD_AVAILABLE = -3850;

    private ViewGroup container;
    /**
     * Caller-supplied message used for async mode; a non-null value is what marks the view as
     * being in async loading mode.
     */
    private Message pendingMessage;

    private LayoutInflater inflater;
    AdSettings adSettings;
    AdCard currentCard;
    Handler handler;
    boolean promoMode;
    private CardData flyerData;
    private AdData adData;


    public static void setFlyerData(FlyerCard card, CardData flyerData) {
        card.flyerData = flyerData;
    }

    public static void setAdData(FlyerCard card, AdData adData) {
        card.adData = adData;
    }

    public static boolean isPendingMessageSet(FlyerCard card) {
        return card.hasPendingMessage();
    }

    private boolean hasPendingMessage() {
        return pendingMessage != null;
    }

    /**
     * Requires load(Message) to have run first, since pendingMessage is dereferenced without a
     * null check. The message carries this card in obj so the caller's handler can reach it.
     */
    public static void sendLoadResult(FlyerCard card, boolean success) {
        if (!success) {
            card.pendingMessage.arg1 = FlyerCard.NO_FLYERCARD_AVAILABLE;
        } else {
            card.pendingMessage.arg1 = OK;
        }
        //in this message object property passed to new handler
        card.pendingMessage.obj = card;
        card.pendingMessage.sendToTarget();
    }

    public FlyerCard(Context context) {
        super(context);
        initViews();
    }

    public FlyerCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Flipper view FlyerCard constructor
     * @param context Activity of the application
     * @param container ViewGroup of the application that contains current AdView
     */
    public FlyerCard(Context context, ViewGroup container) {
        super(context);
        initViews();
        // Assigned after initViews, so container stays null for the other two constructors; the
        // card then stands alone, and setVisibility shows or hides only the card.
        this.container = container;
    }

    /**
     * Child 0 is always the progress bar; handleMessage shows and hides it through getChildAt(0),
     * so nothing may be inserted before it.
     */
    private void initViews() {
        adSettings = ZeeApplication.getInstance().getSettings();
        handler = new Handler(this);
        inflater = LayoutInflater.from(getContext());
        ProgressBar progressBar = (ProgressBar) inflater
                .inflate(ResourceHelper.getLayoutId(inflater.getContext(), "progress"), null, false);
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar.setVisibility(View.INVISIBLE);
        addView(progressBar, 0);
    }

    /**
     * Request for a new AdCard
     */
    public void load() {
        promoMode = false;
        // Message 10 starts the batch request; it is posted rather than handled inline so the load
        // runs on the handler's looper after this call returns.
        handler.sendEmptyMessage(10);
    }

    /**
     * Request for a new AdCard in asynchronous loading mode
     * To start demonstrate AdCard you should call 'showFlyer' method
     *
     * @param msg Handler message object used to handle event when CardData is loaded
     * @throws NullPointerException if the value of msg is null
     * @throws IllegalArgumentException if the target in msg object is null
     */
    public void load(Message msg) {
        if (msg == null) {
            throw new NullPointerException("Message can't be null");
        }
        if (msg.getTarget() == null) {
            throw new IllegalArgumentException("Message target can't be null");
        }
        // Must be set before load() so the loading step sees async mode and keeps the container
        // and progress bar hidden.
        pendingMessage = msg;
        load();
    }

    public static void triggerLoadingStep(FlyerCard card) {
        card.sendLoadingStep();
    }

    /*
       Make decision which operation should be fired by loading process.
     */
    private void sendLoadingStep() {

        int message;
        if (adSettings.isEnabled() && adSettings.isReady()
                && !adSettings.isBlocked()) {

            message = 12;
        } else {
            message = 11;
        }
        handler.sendEmptyMessage(message);
    }

    /**
     * Demonstrate already loaded CardData.
     *
     * Can be used in asynchronous mode ('load(Message msg)' request mode).
     * If call is happened before any AdData request, method will cause crash with
     * IllegalStateException exception.
     *
     * Please always call isFinishing method of an requesting activity before the call of this method:
     * if (!activity.isFinishing()) {
     *   flyerCard.showFlyer();
     * }
     *
     * @throws IllegalStateException in case if method call is not allowed
     */
    public void showFlyer() {
        // Checked before the async-mode check, so a finishing activity returns quietly even when
        // load(Message) was never called.
        if (ResourceHelper.getActivity(getContext()).isFinishing()) {
            Log.e("FlyerCard", "Activity is finishing. The call is ignored.");
            return;
        }

        if (!isPendingMessageSet(this)) {
            throw new IllegalStateException("Method is allowed only in async loading mode");
        }
        sendLoadingStep();
    }

    /**
     * Promo AdCard request
     */
    public void showPromo() {
        promoMode = true;
        handler.sendEmptyMessage(9);
    }

    /**
     * Does nothing until settings are ready. Shows the card and its container, if it has one.
     */
    public static void showPromoCard(FlyerCard card) {
        if (card.adSettings.isReady()) {
            card.setVisibility(VISIBLE);
            card.handler.sendEmptyMessage(12);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops all queued steps so no card is created or shown after the view has left the
        // window.
        handler.removeCallbacksAndMessages(null);
        if (currentCard != null) {
            currentCard.destroy();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 16: { // hide the card
                getChildAt(0).setVisibility(View.INVISIBLE);
                setVisibility(View.GONE);
                break;
            }
            case 10: { // loading
                // Without a pending message the view shows itself and its progress bar at once; in
                // async mode it stays hidden until showFlyer.
                boolean random = !isPendingMessageSet(this);
                if (random) {
                    setVisibility(VISIBLE);
                    getChildAt(0).setVisibility(View.VISIBLE);
                }

                // The target is this view's own handler, because every step is posted through
                // handler; the listener reports back to it.
                Handler dest = msg.getTarget();
                BatchRequest batchRequest = new BatchRequest();
                CardRequest cardRequest = new CardRequest();
                batchRequest.add(cardRequest);

                //prepare image size request
                Context ctx = getContext();
                ImageSize imgRequest = new ImageSize();
                imgRequest.setSize(ResourceHelper.getDimen(ctx, "flyer_img_width"),
                        ResourceHelper.getDimen(ctx, "flyer_img_height"));
                //set reminder image size
                int imgSize = ResourceHelper.getDimen(ctx, "reminder_image_height");
                // Max size keeps a 4:3 aspect against the reminder height, e.g. a height of 90
                // gives 120 x 90.
                imgRequest.setMaxSize(imgSize * 4 / 3, imgSize);
                batchRequest.add(imgRequest);

                batchRequest.add(new FlyerLoadListener(this, imgRequest, cardRequest, dest));

                RequestManager.getInstance().execute(batchRequest);
                break;
            }
            case 11: { // next campaign
                Handler handler = msg.getTarget();
                if (flyerData.isCached()) {
                    handler.sendMessage(handler.obtainMessage(
                            14, flyerData));
                } else {
                    // Hides (16) unless settings are ready, disabled and not blocked, in which
                    // case it falls through to an ad card (12).
                    handler.sendEmptyMessage(!adSettings.isReady() || adSettings.isEnabled()
                            || adSettings.isBlocked() ? 16 : 12);
                }
                break;
            }
            case 12: { // next ad card
                Handler handler = msg.getTarget();
                if (adData.isCached()) {
                    handler.sendMessage(handler.obtainMessage(
                            13, adData));
                } else {
                    sendNextOrHide(handler);
                }
                break;
            }
            case 14: { // show the flyer
                CardData adCamp = (CardData) msg.obj;
                // showNext moves past the progress bar at child 0 to the view the Flyer is
                // expected to add.
                Flyer flyer = Flyer.create(getContext(), this, adCamp);

                showNext();

                Animation showAnimation = flyer.getShowAnimation();
                setVisibility(View.VISIBLE);
                if (showAnimation != null) {
                    startAnimation(showAnimation);
                }

                break;
            }
            case 13: { // create the ad card
                AdData ad = (AdData) msg.obj;
                String url = ad.getUrl();
                // createCard returns null on a malformed URL; the card then goes on as after a
                // failed ad.
                currentCard = createCard(ad);
                if (currentCard == null) {
                    sendNextOrHide(handler);
                    break;
                }
                currentCard.loadAd(url, new CardLoadListener(this));
                break;
            }
            case 15: { // show the ad card
                // Reached only after CardLoadListener reports the card ready, so currentCard is
                // set.
                currentCard.setOnVisibilityListener(new CardVisibilityListener(this));
                currentCard.show();
                showNext();
                break;
            }
            case 9: { // promo request
                Handler handler = msg.getTarget();
                CardRequest request = new CardRequest();
                request.setListener(new PromoRequestListener(this, handler));
                RequestManager.getInstance().execute(request);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Keeps the container's visibility in step with this view whenever a container was given.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    private AdCard createCard(AdData ad) {
        AdCard result = null;
        try {
            URL url = new URL(ad.getUrl());
            // MoPub URLs go to MopubCardFactory with the value of the first "id=" query parameter;
            // idParam stays null if none exists. A URL without a query string makes getQuery()
            // return null.
            if (url.getHost().equals("ads.mopub.com")) {
                String idParam = null;
                String[] params = url.getQuery().split("&");
                for (String param : params) {
                    if (param.startsWith("id=")) {
                        idParam = param.substring(3);
                        break;
                    }
                }
                result = MopubCardFactory.create(getContext(), idParam, this, ad);
            } else {
                result = Banner.create(getContext(), this, ad);
            }
        }
        catch (MalformedURLException e) {
            Log.d("FlyerCard", "Wrong Ad URL was passed:" + ad.getUrl());
        }
        return result;
    }

    /*
       Detect nearest operation of card loading.
     */
    void sendNextOrHide(Handler handler) {
        int message;
        if (adSettings.isEnabled() && !promoMode) {
            message = 11;

        } else {
            message = 16;
        }
        handler.sendEmptyMessage(message);
    }
}
