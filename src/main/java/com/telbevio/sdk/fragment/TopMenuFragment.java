/*
 * Builds the SDK top menu in one of two forms, chosen by TelbeVio.isAuthorized each time a view is
 * created. The logged-in form shows points, name, photo, leaderboard and filter buttons. The guest
 * form shows register and login buttons together with their forms. Each form is inflated once,
 * cached in a field, and detached from any old parent before it is returned. Every logged-in
 * creation also sends a batched profile and points request. The setters write into logged-in views
 * and the form methods act on guest views, so the matching form must have been inflated before
 * they are called.
 */
package com.telbevio.sdk.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.external.mobileads.MoPubInterstitial$c;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.LeaderboardClickListener;
import com.telbevio.sdk.FilterClickListener;
import com.telbevio.sdk.RegisterClickListener;
import com.telbevio.sdk.LoginClickListener;
import com.telbevio.sdk.LoginFormListener;
import com.telbevio.sdk.RegisterFormListener;
import com.telbevio.sdk.GetStartedClickListener;
import com.telbevio.sdk.MenuDataCallback;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ProfileRequest;
import com.telbevio.sdk.PointsRequest;
import com.telbevio.sdk.BatchRequest;
import com.telbevio.sdk.TopMenuListener;
import com.telbevio.sdk.ui.LoginForm;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.RegisterForm;

public class TopMenuFragment extends Fragment {

	private Button getStartedButton = null;
	private View getStartedTitle;
	private Button leaderboardButton = null;
	private Button filterButton = null;
    private View guestView;
    private View loggedInView;

    private LinearLayout pointsLayout;
	private LinearLayout menuButtons;
	private TextView pointsText, nameText;
	private PendingImageView personalImage;
	/**
	 * Defaults to NON_LOGINED; it is read only when the guest view is first inflated.
	 */
	private LoginState loginState = LoginState.NON_LOGINED;
    /**
     * LOGINED is the default section, and it leaves the logged-in layout exactly as inflated.
     */
    private MenuSection menuSection = MenuSection.LOGINED;
    private LoginForm loginForm;
    private RegisterForm registerForm;

    /**
     * Static accessors give other classes access to this fragment's private fields.
     */
    public static LoginForm getLoginForm(TopMenuFragment fragment) {
        return fragment.loginForm;
    }

    public static RegisterForm getRegisterForm(TopMenuFragment fragment) {
        return fragment.registerForm;
    }

    public static TopMenuListener getMenuListener(TopMenuFragment fragment) {
        return null;
    }

    public static MoPubInterstitial$c getInterstitialListener(TopMenuFragment fragment) {
        return null;
    }

    /**
     * Returns getActivity(), which is null while the fragment is not attached.
     */
    public static Context getActivityContext(TopMenuFragment fragment) {
        return fragment.getActivity();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater, container);
	}

	// Each login state has its own view, inflated once and reused afterwards.
	private View createView(LayoutInflater inflater, ViewGroup container) {
		View view;
		// Authorization is checked on every call, so successive calls may return different cached
		// views.
		if (TelbeVio.isAuthorized()) {
			// Inflation and the section switch below run only the first time, so a menuSection
			// change has no effect on a view that already exists.
			if ((view = loggedInView) == null) {
                Context context = getActivity();
                // The layout and view ids are looked up by name through ResourceHelper.
                loggedInView = view = inflater.inflate(ResourceHelper.getIdentifier(context, "layout", "top_menu_logined"), container, false);
                pointsLayout = (LinearLayout) view.findViewById(ResourceHelper.getId(context, "topMenuPoints"));
                leaderboardButton = (Button) view.findViewById(ResourceHelper.getId(context, "topMenuLeaderboardButton"));
                filterButton = (Button) view.findViewById(ResourceHelper.getId(context, "topMenuFilterButton"));
                pointsText = (TextView) view.findViewById(ResourceHelper.getId(context, "topMenuPontsText"));
                nameText = (TextView) view.findViewById(ResourceHelper.getId(context, "topMenuName"));
                // This leaves get-started disabled; only the ENTRY section turns it back on.
                bindGetStartedButton(view);
                personalImage = (PendingImageView) view.findViewById(ResourceHelper.getId(context, "topMenuPersonalImg"));
                leaderboardButton.setOnClickListener(new LeaderboardClickListener(this));
                filterButton.setOnClickListener(new FilterClickListener(this));
				switch (menuSection) {
				case ENTRY:
					getStartedTitle.setVisibility(View.VISIBLE);
					getStartedButton.setEnabled(true);
					break;
				case LOGINED:
					break;
				case FILTER:
					if (TelbeVio.isAuthorized()) {
						filterButton.setVisibility(View.VISIBLE);
						leaderboardButton.setVisibility(View.GONE);
					}
					break;
				case PERSONAL:
					if (TelbeVio.isAuthorized()) {
						filterButton.setVisibility(View.GONE);
						leaderboardButton.setVisibility(View.GONE);
						// With both buttons hidden, the points block is centered in the free
						// space.
						pointsLayout.setGravity(Gravity.CENTER);
						pointsLayout.invalidate();
					}
					break;
				case NO_POINTS:
					if (pointsLayout != null) {
						pointsLayout.setVisibility(View.GONE);
					}
					break;
				}
			}
			// This request is outside the inflation branch, so menu data is fetched again each
			// time the cached view is reused.
			BatchRequest request = new BatchRequest();
			ProfileRequest profileRequest = new ProfileRequest();
			request.addRequest(profileRequest);
			PointsRequest rewardsRequest = new PointsRequest();
			request.addRequest(rewardsRequest);
			// The callback receives this fragment and both sub-requests.
			request.setCallback(new MenuDataCallback(this, profileRequest, rewardsRequest));
			RequestManager.getInstance().execute(request);
		} else {
			if ((view = guestView) == null) {
                Context context = getActivity();
                guestView = view = inflater.inflate(ResourceHelper.getIdentifier(context, "layout", "top_menu"), container, false);
                // The font is loaded from a file path each time the guest view is inflated.
                Typeface typeface = Typeface.createFromFile(ResourceHelper.getFontPath(context, "plumbc_b"));
				View registerButton = view.findViewById(ResourceHelper.getId(context, "butRegister"));
				((TextView) registerButton.findViewById(ResourceHelper.getId(context, "butTextR"))).setTypeface(typeface);
				View loginButton = view.findViewById(ResourceHelper.getId(context, "butLogin"));
				((TextView) loginButton.findViewById(ResourceHelper.getId(context, "butTextL"))).setTypeface(typeface);
				bindGetStartedButton(view);
				menuButtons = (LinearLayout) view.findViewById(ResourceHelper.getId(context, "topMenuButtons"));

				TextView header = (TextView) view.findViewById(ResourceHelper.getId(context, "topPanelWelcomeText"));
				header.setTypeface(typeface);
				registerButton.setOnClickListener(new RegisterClickListener(this));
				loginButton.setOnClickListener(new LoginClickListener(this));

				// The login and register forms exist only in the guest view; showForms,
				// toggleForms and the hide methods depend on this branch having run.
				loginForm = (LoginForm) view.findViewById(ResourceHelper.getId(context, "loginForm"));
				loginForm.setOnLogin(new LoginFormListener(this));
				registerForm = (RegisterForm) view.findViewById(ResourceHelper.getId(context, "registerForm"));
				registerForm.setOnRegister(new RegisterFormListener(this));

				// WELCOME keeps get-started disabled, as bindGetStartedButton left it, and hides
				// the menu buttons; NON_LOGINED shows the buttons and enables get-started.
				switch (loginState) {
				case WELCOME:
					if (getStartedButton != null) {
						getStartedButton.setEnabled(false);
					}
					setMenuVisibility(View.GONE);
					break;
				case NON_LOGINED:
					setMenuVisibility(View.VISIBLE);
					getStartedTitle.setVisibility(View.VISIBLE);
					getStartedButton.setEnabled(true);
					break;
				}
			}
		}

		// A cached view can still sit in an earlier container; adding a child that already has a
		// parent throws IllegalStateException, so the view is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/**
	 * Both layouts must contain these two ids. The button always starts disabled, and the callers
	 * enable it according to state.
	 */
	private void bindGetStartedButton(View rootView) {
        Context context = rootView.getContext();
        getStartedTitle = rootView.findViewById(ResourceHelper.getId(context, "top_menu_get_started_title"));
        getStartedButton = (Button) rootView.findViewById(ResourceHelper.getId(context, "topMenuGetStarted"));
        getStartedButton.setOnClickListener(new GetStartedClickListener(this));
        getStartedButton.setEnabled(false);
	}

	/**
	 * menuButtons is set only in the guest view, so the null check lets this run in either state.
	 */
	private void setMenuVisibility(int visibility) {
		if (menuButtons != null) {
			menuButtons.setVisibility(visibility);
		}
	}

	/**
	 * A null value leaves the current text unchanged; pointsText exists only after the logged-in
	 * view is inflated.
	 */
	public final void setPoints(Integer points) {
		if (points != null) {
			pointsText.setText(points.toString());
		}
	}

	/**
	 * A null or empty URL falls back to the drawable named "user"; otherwise the image view is
	 * given the URL.
	 */
	public final void setPersonalImage(String imgUrl) {
		if (imgUrl == null || imgUrl.isEmpty()) {
			personalImage.setImageDrawable(getActivity().getResources().getDrawable(ResourceHelper.getIdentifier(getActivity(), "drawable", "user")));
		} else {
			personalImage.setImgUrl(imgUrl);
		}
	}

	public final void setName(String name) {
		nameText.setText(name);
	}

	/**
	 * Shows the login form and hides the register form; toggleForms does the reverse.
	 */
	public final void showForms() {
		registerForm.hide();
		loginForm.show();
	}

    public final void toggleForms() {
        loginForm.hide();
        registerForm.show();
    }
    
    public final void hideLoginForm() {
    	loginForm.hide();
    }
    
    public final void hideRegisterForm() {
    	registerForm.hide();
    }

	/**
	 * Sends zero points, clears the fragment's root view and adds the result of a fresh
	 * createView, which checks authorization again and reuses a cached view if one exists.
	 */
	public static void resetMenu(TopMenuFragment fragment) {
		TelbeVio.sendPoints(0, 0);
		ViewGroup container = (ViewGroup) fragment.getView();
		container.removeAllViews();
		container.addView(fragment.createView(fragment.getLayoutInflater(null), container));
	}
}
