/*
 * Shows one offer and lets the user buy it. The offer id and an optional buy flag come from the
 * intent, and onPostInit either redraws a saved Offer or sends an OfferRequest whose
 * OfferLoadCallback gets this activity and a loading dialog. showOffer fills the views and starts
 * the validity text through the handler, which also shows string messages sent as what 9. If the
 * buy flag is set, loadContent asks for confirmation, and buyOffer sends the BuyRequest. The
 * static accessors give helper classes in the sdk package access to private state.
 */
package com.telbevio.sdk.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.Birthday;
import com.telbevio.sdk.BuyClickListener;
import com.telbevio.sdk.BuyRequest;
import com.telbevio.sdk.BuyResultCallback;
import com.telbevio.sdk.ConfirmBuyListener;
import com.telbevio.sdk.DateFormatter;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.LinkUtils;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.Offer;
import com.telbevio.sdk.OfferLinkClickListener;
import com.telbevio.sdk.OfferLoadCallback;
import com.telbevio.sdk.OfferRequest;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ui.ExpandedLayout;
import com.telbevio.sdk.ui.ImageFlipper;
import com.telbevio.sdk.ui.MenuMode;
import com.telbevio.sdk.ui.MenuType;
import com.telbevio.sdk.ui.OfferBought;
import com.telbevio.sdk.ui.OfferDiscount;
import com.telbevio.sdk.ui.TopMenu;

public class SingleOfferActivity extends AbstractActivity implements Handler.Callback {
	
	/**
	 * -1 stands for no OFFER_ID extra, and onPostInit then sends no request.
	 */
	private int offerId = -1;

    private ImageFlipper imageFlipper;
    private TextView title;
    private TextView description;
    private OfferDiscount discount;
    private TextView points;
    private TextView validity;
    private TextView alreadyBoughtText;
    private TextView stockText;
    private TextView urlText;
    private OfferBought offerBought;
    private Button buyButton;

    private Handler handler;

    private Offer offer;
    /**
     * Validity data read from the offer; handleMessage formats it, and null leaves the validity
     * text empty.
     */
    private Birthday details;
	/**
	 * Set from the BUY extra or from saved state; while it is true, loadContent opens the buy
	 * confirmation dialog.
	 */
	private boolean buyRequested;

	public static OfferBought getOfferBought(SingleOfferActivity activity) {
		return activity.offerBought;
	}

	/**
	 * Whatever value is passed, buyRequested ends up false, so a later loadContent shows no
	 * confirmation again.
	 */
	public static void clearBuyRequested(SingleOfferActivity activity, boolean value) {
		activity.buyRequested = false;
	}

	public static Handler getHandler(SingleOfferActivity activity) {
		return activity.handler;
	}

	@Override
	protected void onStop() {
		// A null token removes every pending callback and message, including a queued what 10, so
		// no validity update runs after the screen stops.
		handler.removeCallbacksAndMessages(null);

		super.onStop();
	}

	@Override
	protected final int getLayoutResId() {
		return ResourceHelper.getResourceId(this, "layout", "single_offer");
	}

	@Override
	protected final void initViews() {
		offerId = getIntent().getIntExtra("OFFER_ID", -1);
		buyRequested = getIntent().getBooleanExtra("BUY", false);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) { // NO_UCD | used by Android
		super.onSaveInstanceState(outState);
		outState.putSerializable("OFFER", offer);
		outState.putSerializable("OFFER_ID", offerId);
		outState.putSerializable("BUY", buyRequested);
	}

	@Override
	protected final void restoreState(final Bundle bundle) {
		super.restoreState(bundle);

		offer = (Offer) bundle.getSerializable("OFFER");
		offerId = bundle.getInt("OFFER_ID");
		buyRequested = bundle.getBoolean("BUY");
	}

	@Override
	protected final void initTopMenu() {
		super.initTopMenu();

        final Typeface boldCondenced = Typeface.createFromFile(ResourceHelper.getFontPath(this, "plumbc_b"));
				
		imageFlipper = (ImageFlipper) findViewById(ResourceHelper.getViewId(this, "singleOfferImage"));
        discount = (OfferDiscount) findViewById(ResourceHelper.getViewId(this, "singleOfferDiscount"));
		buyButton = (Button) findViewById(ResourceHelper.getViewId(this, "singleOfferBuy"));
		buyButton.setTypeface(boldCondenced);

		offerBought = (OfferBought) findViewById(ResourceHelper.getViewId(this, "singleOfferBought"));

		title = (TextView) findViewById(ResourceHelper.getViewId(this, "singleOfferTitle"));
		description = (TextView) findViewById(ResourceHelper.getViewId(this, "singleOfferDescription"));
        description.setText(ResourceHelper.getLocalizedText(this, "single_offer_desc_loading"));
		points = (TextView) findViewById(ResourceHelper.getViewId(this, "singleOfferPoints"));
		validity = (TextView) findViewById(ResourceHelper.getViewId(this, "singleOfferValid"));
		alreadyBoughtText = (TextView) findViewById(ResourceHelper.getViewId(this, "singleOfferAlreadyBought"));
		stockText = (TextView) findViewById(ResourceHelper.getViewId(this, "singleOfferStock"));
		urlText = (TextView) findViewById(ResourceHelper.getViewId(this, "singleOfferUrl"));
		// The handler must exist before showOffer sends message 10 and before onStop clears it.
		handler = new Handler(this);
		
		topMenu.setMenuType(MenuType.NON_LOGINED, MenuMode.LOGINED);
	}

	@Override
	protected final void setupListeners() {
		super.setupListeners();

		buyButton.setOnClickListener(new BuyClickListener(this));
	}

	@Override
	protected final void onPostInit() {
		if(offer != null) {
			showOffer(offer);
		} else if(offerId != -1) {
            final LoadingDialog progress = LoadingDialog.create(this);
            progress.setCancelable(true);
            final OfferRequest request = new OfferRequest(offerId);
            final ViewGroup.LayoutParams params = imageFlipper.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed size counts; for
            // example, a 300 by 200 flipper asks for 300 by 200 images, and otherwise no size is
            // set.
            if(params != null && params.width > 0 && params.height > 0) {
                request.setImageSize(new ImageSize(params.width, params.height));
            }
            request.setCallback(new OfferLoadCallback(this, progress));
			RequestManager.getInstance().execute(request);
		}
	}

	public final void showOffer(final Offer offer) {
		this.offer = offer;

		title.setText(offer.getTitle());
		description.setText(offer.getDescription());

		imageFlipper.setImageUrls(offer.getImageUrls());
		imageFlipper.startFlipping();

		final ExpandedLayout conditionsLayout = (ExpandedLayout) findViewById(
				ResourceHelper.getViewId(this, "singleOfferConditions")
		);

		// Each item is inserted at index 0, so the list shows in reverse: conditions A, B, C
		// appear as C, B, A. The item is inflated without a parent, so its layout params are
		// supplied in addView.
		for(final String condition : offer.getConditions()) {
			final LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
					ResourceHelper.getResourceId(this, "layout", "condition_item"),
					null
			);

			final TextView text = (TextView) item.findViewById(ResourceHelper.getViewId(this, "conditionItemText"));
			text.setText(condition);

			conditionsLayout.addView(item, 0, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			));
		}

		final ExpandedLayout featureLayout = (ExpandedLayout) findViewById(
				ResourceHelper.getViewId(this, "singleOfferFeatures")
		);

		// Features reuse the condition_item layout and the same insert-at-top order.
		for(final String feature : offer.getFeatures()) {
			final LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
					ResourceHelper.getResourceId(this, "layout", "condition_item"),
					null
			);

			final TextView text = (TextView) item.findViewById(ResourceHelper.getViewId(this, "conditionItemText"));
			text.setText(feature);

			featureLayout.addView(item, 0, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			));
		}

        discount.setPrice(offer.getDiscount(), offer.getOldPrice(), offer.getNewPrice(), offer.getPrice(), "$");
		points.setText(String.valueOf(offer.getPoints()));
		alreadyBoughtText.setText(String.valueOf(offer.getAlreadyBought()));
		final int stock = offer.getStock();
		// A negative stock shows the localized text instead of a count; for example, -1 gives that
		// text and 5 gives "5".
		stockText.setText(stock < 0 ? ResourceHelper.getLocalizedText(this, "single_offer_in_stock_count") : String.valueOf(stock));

		final String url = offer.getUrl();
		final String altUrl = offer.getAltUrl();
		// url wins over altUrl, and each is formatted with its own template; when both are null,
		// the text is set to null.
		urlText.setText(url != null ?
						ResourceHelper.formatText(offer.getUrlTemplate(), url) :
						altUrl != null ?
								ResourceHelper.formatText(offer.getAltUrlTemplate(), altUrl) :
								null);
		LinkUtils.setLinkClickListener(urlText, new OfferLinkClickListener(this));
		// Without the movement method, the link spans in urlText would not react to taps.
		urlText.setMovementMethod(LinkMovementMethod.getInstance());

		details = offer.getBirthday();
		// message 10 updates the validity text
		handler.sendEmptyMessage(10);
	}

	@Override
	public boolean handleMessage(final Message message) {
		boolean result = true;
		switch(message.what) {
			case 10:
				// A new what 10 message bound to the same handler is handed to
				// DateFormatter.format together with the details.
				final Message msg = Message.obtain(handler, 10);
				String period = details != null ? DateFormatter.format(this, details, msg) : "";
				validity.setText(period);
				break;
			case 9:
                ResourceHelper.showMessage(this, (String)message.obj);
				break;
			default:
				break;

		}

		// Returning true for every what, including unknown ones, marks each message as handled.
		return result;
	}

	@Override
	protected final void loadContent() {
		super.loadContent();

        // Runs only when the screen was opened or restored with the buy flag; the answer goes to
        // ConfirmBuyListener.
        if(buyRequested) {
            ResourceHelper.showConfirmDialog(this, ResourceHelper.getText(this, "confirmation_title"), ResourceHelper.getText(this, "confirmation_buy_offer"), new ConfirmBuyListener(this));
        }
	}

	public static void buyOffer(final SingleOfferActivity activity) {
        // Buys by offerId, so it relies on the id from the intent or from saved state; the
        // cancelable loading dialog is passed with the activity to BuyResultCallback.
        final BuyRequest request = new BuyRequest(activity.offerId);

        final LoadingDialog loadingDialog = LoadingDialog.create(activity);
        loadingDialog.setCancelable(true);
        request.setCallback(new BuyResultCallback(activity, loadingDialog));

		RequestManager.getInstance().execute(request);
	}

}
