/*
 * A coupon card view that slides in and out. create builds one inside a parent and picks a layout
 * by whether the card is a reminder, whether the user is authorized and whether the card carries a
 * push reward. It then binds the card data and the click listeners. inflateCoupon reloads the
 * package-private view fields that CardListener and FlipRunnable read to flip the card between its
 * image front and its text back. Registration goes through a MessageHandler, whose success
 * messages call showRedeemed to replace the layout with the redeemed view.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.CardContext;
import com.telbevio.sdk.CardData;
import com.telbevio.sdk.HideEndListener;
import com.telbevio.sdk.LinkUtils;
import com.telbevio.sdk.MailClickListener;
import com.telbevio.sdk.PushRewardCallback;
import com.telbevio.sdk.RegisterClickListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.TermsClickListener;
import com.telbevio.sdk.ViewItClickListener;
import com.telbevio.sdk.TelbeVio;

import java.text.DecimalFormat;
import java.util.Locale;

public class Flyer extends Card {

	
	public static final String LOG_TAG = "Flyer";

    /**
     * Package-private so CardListener and FlipRunnable can read them; inflateCoupon reassigns all
     * four on each inflate, so they follow the current layout.
     */
    ViewGroup topImage;
    ViewGroup couponText;
    ViewGroup container;
	ViewGroup backText;
    private View couponImage;
    private View redeemButton;
	private TextView titleView;
	private TextView descriptionView;
	private CardListener cardListener;

	private Animation showAnimation;
	private Animation hideAnimation;
    private String imageUrl;
    private TextView mailField;
    private MessageHandler handler;

    /**
     * -1 means create has not bound a card yet; registerCard refuses to send while it holds -1.
     */
    private int cardId = -1;
	/**
	 * Set by load; CardListener passes load results to it only if it is non-null when the result
	 * arrives.
	 */
	IPublicCard.OnCardLoadListener loadListener;

    /**
     * Static route to Card.hide that skips this class's animated hide override, for callers
     * outside the class.
     */
    public static boolean hideWithoutAnimation(Flyer flyer) {
        return flyer.superHide();
    }

    /**
     * Null unless create built the unregistered layout, the only place mailField is assigned.
     */
    public static TextView getMailField(Flyer flyer) {
        return flyer.mailField;
    }

    /**
     * Each constructor wraps the given context in a CardContext before passing it to Card.
     */
    public Flyer(Context context) {
		super(new CardContext(context));
	}
	
	public Flyer(Context context, AttributeSet attrs) {
		super(new CardContext(context), attrs);
	}
	
	public Flyer(Context context, ViewGroup parent) {
		super(new CardContext(context), parent);
	}
	
	public void update() {

	}

	/**
	 * Same as load(null), which clears any listener set earlier.
	 */
	public void load() {
		load(null);		
	}

	/**
	 * Only records the listener; nothing is fetched or inflated here.
	 */
	public void load(OnCardLoadListener listener) {
		loadListener = listener;
	}

	@Override
	public boolean show() {
		show(true);
		return true;
	}

	public boolean show(boolean withAnimation) {
		super.show();
		if (withAnimation) {
			startAnimation(showAnimation);			
		}
		return true;
	}

	@Override
	public boolean hide() {
		hide(true);
		return true;
	}

	/**
	 * With animation, a new HideEndListener is set on the shared hide animation on each call, and
	 * Card.hide is not called here; without animation, Card.hide runs at once. Its result is
	 * dropped and true is returned either way.
	 */
	@Override
	public boolean hide(boolean withAnimation) {
		if (withAnimation) {
			hideAnimation.setAnimationListener(new HideEndListener(this));
			startAnimation(hideAnimation);			
		} else {
			super.hide();
		}
		return true;
	}
	
	/**
	 * Needed because hide is overridden here: only code inside this class can reach Card.hide
	 * through super.
	 */
	private boolean superHide() {
		return super.hide();
	}

	public Animation getShowAnimation() {
		return showAnimation;
	}

	public Animation getHideAnimation() {
		return hideAnimation;
	}

	/**
	 * Builds the handler, the two slide animations and the CardListener; create reads cardListener
	 * straight after construction, so this must have run by then.
	 */
	@Override
	protected final void initViews(Context context) {
		super.initViews(context);
		handler = new MessageHandler(this);
		// Starts GONE until show is called.
		setVisibility(GONE);
		AnimationSet showSet = new AnimationSet(true);
		// Slides from one own height above down to the resting place: a 300 px tall card starts at
		// y = -300 and ends at 0, and x stays at 0.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f);
		translateAnimation.setDuration(500);
		// ZORDER_BOTTOM draws the card beneath other content while it moves.
		translateAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
		showSet.addAnimation(translateAnimation);
		// Fill-after holds the end position once the slide-in finishes.
		showSet.setFillAfter(true);
		showAnimation = showSet;
		AnimationSet hideAniSet = new AnimationSet(true);
		// The reverse path: from 0 up to minus its own height, for example 0 to -300 for a 300 px
		// card.
		TranslateAnimation hideAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		hideAni.setDuration(500);
		hideAni.setZAdjustment(Animation.ZORDER_BOTTOM);
		hideAniSet.addAnimation(hideAni);
		hideAnimation = hideAniSet;
		cardListener = new CardListener(this);
	}
	/**
	 * Registers the user for the loaded card with the name and e-mail typed in.
	 */
	public static void registerCard(Flyer flyer, String name, String email) {
		// The REGISTER message carries no data, so the request is stored on the handler first and
		// read back from its fields when the message is handled; while cardId is still -1, only an
		// error toast appears.
		if (flyer.cardId != -1) {
			flyer.handler.setRequest(flyer.cardId, name, email);
			flyer.handler.sendEmptyMessage(MessageHandler.REGISTER);
		} else {
			Toast.makeText(flyer.getContext(), ResourceHelper.getString(flyer.getContext(), "register_invalid"),
							Toast.LENGTH_LONG).show();
		}
	}
	
	private static void setStyledText(TextView textView, String text, Typeface mainfont, TransformationMethod method) {
        // The transformation is applied only on API level 14 or higher; a null font keeps the
        // view's current typeface.
        if (method != null && ResourceHelper.isSdkAtLeast(14)) {
            textView.setTransformationMethod(method);
        }
        if (mainfont != null) {
		    textView.setTypeface(mainfont);
        }
		textView.setText(text);
	}

    /**
     * Looks the view up by resource name in the current layout and sets its text with no
     * transformation.
     */
    private void setTextById(Context context, String id, String text, Typeface mainFont) {
        setStyledText(((TextView) findViewById(ResourceHelper.getResourceId(context, id))), text, mainFont, null);
    }

	/**
	 * Replaces the whole layout with the redeemed variant, which resets every view field through
	 * inflateCoupon, and loads the saved imageUrl into the new image view; the top_rabbit stub is
	 * inflated only if that layout has one.
	 */
	final void showRedeemed() {
		removeAllViews();
		inflateCoupon("flyer2_redeemed_a", 0);
		PendingImageView pending = (PendingImageView) couponImage;

        final Context context = getContext();

        ViewStub icons = (ViewStub) findViewById(ResourceHelper.getResourceId(context, "top_rabbit"));
        if (icons != null) {
            icons.inflate();
        }
        pending.setImgUrl(imageUrl);
        View viewBtn = findViewById(ResourceHelper.getResourceId(context, "viewItIn"));
        viewBtn.setOnClickListener(new ViewItClickListener(this, context));

	}


    /**
     * When redeemed is true, the stub is switched to the push-reward header, its header text comes
     * from the string resource named res, and ApiClient is asked for the push reward with a
     * callback that holds the name and points views; otherwise the stub inflates its own layout.
     * The string is read with the passed context, the views with this view's own.
     */
    private void inflatePushHeader(Context context, final CardData card, boolean redeemed, String res) {
        ViewStub pushReward = (ViewStub) findViewById(ResourceHelper.getResourceId(context, "top_rabbit"));
        if (redeemed) {
            String text = ResourceHelper.getString(context, res);
            context = getContext();
            pushReward.setLayoutResource(ResourceHelper.getLayoutId(context, "flyer2_push_reward_header"));
            View result = pushReward.inflate();
            TextView username = (TextView) result.findViewById(ResourceHelper.getResourceId(context, "flyer_user_name"));
            TextView userPoints = (TextView) result.findViewById(ResourceHelper.getResourceId(context, "flyer_user_points"));
            TextView headerText = (TextView) result.findViewById(ResourceHelper.getResourceId(context, "flyer_top_header"));
            headerText.setText(text);
            ApiClient.getInstance().requestPushReward(new PushRewardCallback(this, username, context, userPoints));
        } else {
            pushReward.inflate();
        }
    }

    private void inflateCoupon(String layoutId, int btnId) {
		Context context = getContext();
	    // Adds the named layout to this view; a btnId of 0 keeps the cuponImage stub's own layout,
	    // and any other value replaces it before inflating.
	    layoutInflater.inflate(ResourceHelper.getResourceId(context,"layout", layoutId), this, true);
        ViewStub mImg = (ViewStub) findViewById(ResourceHelper.getResourceId(context, "cuponImage"));
        if (btnId != 0) {
            mImg.setLayoutResource(btnId);
        }
        mImg.inflate();

        // Every field below is looked up again here because each inflate brings in new child
        // views; the exit button of the new layout closes the card.
        initExitButton(context);
        redeemButton =  findViewById(ResourceHelper.getResourceId(context, "cuponRedeem"));
        topImage = (ViewGroup) findViewById(ResourceHelper.getResourceId(context, "top_image"));
		couponImage = findViewById(ResourceHelper.getResourceId(context, "cuponImage"));
        couponText = (ViewGroup) findViewById(ResourceHelper.getResourceId(context, "cuponText"));
		backText = (ViewGroup) findViewById(ResourceHelper.getResourceId(context, "back_text"));
		descriptionView = (TextView) backText.findViewById(ResourceHelper.getResourceId(context, "cupon_description"));
		titleView =  (TextView) backText.findViewById(ResourceHelper.getResourceId(context, "cupon_title"));
		container =  (ViewGroup) findViewById(ResourceHelper.getResourceId(context, "container"));
		// Keeps the container's drawing cache across animations and scrolls, so repeated flips can
		// reuse it.
		container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE | ViewGroup.PERSISTENT_SCROLLING_CACHE);

    }

    /**
     * Order matters: a layout must be inflated before redeemButton, couponImage, titleView or
     * setTextById are used, because inflateCoupon assigns them.
     */
    static Flyer create(Context context, ViewGroup parent, CardData card) {
        Flyer flyer = new Flyer(context, parent);
        flyer.setGravity(Gravity.CENTER_HORIZONTAL);
        flyer.setPadding(0, ResourceHelper.getDimension(context, "flyer_top_margin"), 0, 0);
        parent.addView(flyer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Captured now and called at the end with the finished card, which lets CardListener
        // attach the flip clicks and pass the result to loadListener.
        IPublicCard.OnCardLoadListener listener = flyer.cardListener;
        final Context preloaderContext = flyer.getContext();
        // Reminder cards use the notification layout with its own button stub, and their header
        // shows the push-reward block only when the user is authorized.
        if (card.isReminder()) {
            context = flyer.getContext();
            flyer.inflateCoupon("flyer_card_notified", ResourceHelper.getLayoutId(context, "flyer_card_cupon_notification"));
            // A font loaded from a file path styles the brand name, the title and the button; the
            // reminder text keeps the layout's font.
            Typeface mTypeface = Typeface.createFromFile(ResourceHelper.getFontPath(context, "texgyreadventor_bold"));
            flyer.setTextById(context, "reminder_text", card.getReminderText(), null);
            flyer.setTextById(context, "reminder_brand_name", card.getBrand().name, mTypeface);
            OfferDiscount discount = ((OfferDiscount) flyer.findViewById(ResourceHelper.getResourceId(context, "reminder_brand_discount")));
            discount.setPrice(card.getDiscountType(), card.getLastPrice(), card.getNewPrice(), card.getDiscountValue(), card.getCurrency());
            flyer.setTextById(context, "reminder_title", card.getTitle(), mTypeface);
            TextView redeem = (TextView) flyer.redeemButton;
            setStyledText(redeem, card.getButtonText(), mTypeface, null);
            // The button opens the card's URL, or the single-reward screen when the URL is empty.
            redeem.setOnClickListener((new RewardClickListener(card.getCuponId(), card.getUrl())));
            flyer.inflatePushHeader(preloaderContext, card, TelbeVio.isAuthorized(), "cupon_top_notification");
        } else {
            // Authorized users get a register button; others get a layout with a terms link and an
            // e-mail field, whose button goes through MailClickListener.
            if (TelbeVio.isAuthorized()) {
                flyer.inflateCoupon("flyer2_registered", 0);
                flyer.redeemButton.setOnClickListener(new RegisterClickListener(flyer));
            } else {
                flyer.inflateCoupon("flyer2_unregistered", 0);
                TextView terms = (TextView) flyer.findViewById(ResourceHelper.getResourceId(flyer.getContext(), "termsOfUse"));
                LinkUtils.makeClickable(terms, new TermsClickListener(flyer));
                terms.setMovementMethod(LinkMovementMethod.getInstance());
                flyer.mailField = (TextView) flyer.findViewById(ResourceHelper.getResourceId(flyer.getContext(), "cuponMail"));
                flyer.redeemButton.setOnClickListener(new MailClickListener(flyer));
            }
            // Push-reward cards show the reward header and label the button with the point count
            // formatted in English, so 1500 becomes "1,500" inside the flyer_push_reward_redeem
            // string.
            final boolean pushReward = card.isPushReward();
            flyer.inflatePushHeader(preloaderContext, card, pushReward, "cupon_top_push_reward");
            if (pushReward) {
                String text = ResourceHelper.getString(flyer.getContext(), "flyer_push_reward_redeem");
                DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
                text = String.format(text, format.format(card.getPushRewardPoints()));
                ((TextView) flyer.redeemButton).setText(text);
            }
            // If the image view has a preloader, it is given the card title as well.
            View result = ((PendingImageView) flyer.couponImage).getPreloader();
            if (result != null) {
                TextView title = (TextView) result.findViewById(ResourceHelper.getResourceId(result.getContext(), "flyer_title"));
                title.setText(card.getTitle());
            }
        }

        // Runs for both kinds of card: imageUrl is kept so showRedeemed can reload it, and setting
        // cardId is what allows registerCard to send.
        flyer.imageUrl = card.getImageUrl();
        ((PendingImageView) flyer.couponImage).setImgUrl(flyer.imageUrl);
        flyer.titleView.setText(card.getTitle());
        flyer.descriptionView.setText(card.getDescription());
        flyer.cardId = card.getId();
        if (listener != null) {
            listener.onCardLoaded(flyer);
        }
        return flyer;
    }

}
