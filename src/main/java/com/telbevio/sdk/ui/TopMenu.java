/*
 * A header bar that shows one of two layouts, depending on whether TelbeVio reports the user as
 * authorized. The signed-in layout has points, a leaderboard button and a filter button. The
 * signed-out layout has register and login buttons plus embedded login and register forms. rebuild
 * inflates each layout once, caches it and swaps it in as the only child. It applies the stored
 * menu mode or type only at that first inflation, so setMenuType must come before it. The listener
 * setters and form helpers work on views that rebuild creates, so callers should run rebuild
 * first.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.FilterClickListener;
import com.telbevio.sdk.LeaderboardClickListener;
import com.telbevio.sdk.LoginClickListener;
import com.telbevio.sdk.LoginResultListener;
import com.telbevio.sdk.PointsRefreshTask;
import com.telbevio.sdk.TopMenuRegisterClickListener;
import com.telbevio.sdk.RegisterResultListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.locale.InflaterFactory;

public class TopMenu extends LinearLayout {
    /**
     * Returns null until rebuild has inflated the signed-out layout.
     */
    public static LoginForm getLoginForm(TopMenu menu) {
        return menu.loginForm;
    }

    public static RegisterForm getRegisterForm(TopMenu menu) {
        return menu.registerForm;
    }

    /**
     * Read only by rebuild, and only when a layout is first inflated.
     */
    private MenuType menuType = MenuType.NON_LOGINED;
    private MenuMode menuMode = MenuMode.LOGINED;

    private LayoutInflater inflater;

    /**
     * Cached signed-out layout. It is created once and reused by later rebuilds.
     */
    private View nonLoginedView;

    private LinearLayout buttonsContainer;

    private LoginForm loginForm;
    private RegisterForm registerForm;

    /**
     * Cached signed-in layout. It is created once and reused by later rebuilds.
     */
    private View loginedView;

    /**
     * These four stay null until the signed-in layout is inflated, or if the layout lacks the id,
     * since findViewById returns null on no match.
     */
    private LinearLayout pointsContainer;
    private Button leaderboardButton;
    private Button filterButton;
    private TextView pointsText;

    /**
     * No child views exist until rebuild is called.
     */
    public TopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = InflaterFactory.create(context);
    }

    /**
     * Only stores the values. A layout that is already cached is not restyled.
     */
    public void setMenuType(MenuType menuType, MenuMode menuMode) {
        this.menuType = menuType;
        this.menuMode = menuMode;
    }

    /**
     * Drops the current child and then attaches the cached layout that fits the current
     * authorization state, inflating and wiring it on first use.
     */
    public final void rebuild() {
        removeAllViews();

        View viewToUse;
        if (TelbeVio.isAuthorized()) {
            viewToUse = loginedView;
            if (loginedView == null) {
                Context context = getContext();
                // attachToRoot is false so that addView below controls attachment, while this
                // parent still supplies the layout params.
                loginedView = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "top_menu_logined"), this, false);

                pointsContainer = (LinearLayout) loginedView.findViewById(ResourceHelper.getId(context, "topMenuPoints"));
                leaderboardButton = (Button) loginedView.findViewById(ResourceHelper.getId(context, "topMenuLeaderboardButton"));
                filterButton = (Button) loginedView.findViewById(ResourceHelper.getId(context, "topMenuFilterButton"));
                pointsText = (TextView) loginedView.findViewById(ResourceHelper.getId(context, "topMenuPontsText"));

                // The filter button's listener is not set here. setOnFilterClick sets it.
                leaderboardButton.setOnClickListener(new LeaderboardClickListener(this));

                viewToUse = loginedView;
                // For example, setMenuType(NON_LOGINED, PERSONAL) followed by a first authorized
                // rebuild hides both buttons and centers the points. A later call to setMenuType
                // has no effect on this cached view.
                switch (menuMode) {
                    case LOGINED:
                        break;
                    case FILTER:
                        // В данный момент: показать фильтр, скрыть лидерборд.
                        if (TelbeVio.isAuthorized()) {
                            filterButton.setVisibility(VISIBLE);
                            leaderboardButton.setVisibility(GONE);
                        }
                        break;
                    case PERSONAL:
                        if (TelbeVio.isAuthorized()) {
                            filterButton.setVisibility(GONE);
                            leaderboardButton.setVisibility(GONE);

                            // Centering is needed once both buttons are gone, and invalidate makes
                            // the bar redraw.
                            pointsContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            pointsContainer.invalidate();
                        }
                        break;
                    case NO_POINTS:
                        if (pointsContainer != null) {
                            pointsContainer.setVisibility(GONE);
                        }
                        break;
                }
            }
        } else {
            viewToUse = nonLoginedView;
            if (nonLoginedView == null) {
                Context context = getContext();
                nonLoginedView = inflater.inflate(ResourceHelper.getResourceId(context, "layout", "top_menu"), this, false);

                // The font is loaded from the file path that ResourceHelper resolves and is
                // applied to the text labels inside both buttons.
                Typeface font = Typeface.createFromFile(ResourceHelper.getFilePath(context, "plumbc_b"));

                // Кнопка регистрации
                View registerButton = nonLoginedView.findViewById(ResourceHelper.getId(context, "butRegister"));
                ((TextView) registerButton
                        .findViewById(ResourceHelper.getId(context, "butTextR")))
                        .setTypeface(font);

                // Кнопка входа
                View loginButton = nonLoginedView.findViewById(ResourceHelper.getId(context, "butLogin"));
                ((TextView) loginButton
                        .findViewById(ResourceHelper.getId(context, "butTextL")))
                        .setTypeface(font);

                buttonsContainer = (LinearLayout) nonLoginedView.findViewById(ResourceHelper.getId(context, "topMenuButtons"));

                // Both click listeners receive this menu so they can act on it.
                registerButton.setOnClickListener(new TopMenuRegisterClickListener(this));
                loginButton.setOnClickListener(new LoginClickListener(this));

                // The forms are children of the signed-out layout and are assigned only here. They
                // stay null if the user has only been seen authorized.
                loginForm = (LoginForm) nonLoginedView.findViewById(ResourceHelper.getId(context, "loginForm"));
                registerForm = (RegisterForm) nonLoginedView.findViewById(ResourceHelper.getId(context, "registerForm"));

                viewToUse = nonLoginedView;

                // NON_LOGINED makes the register and login buttons container visible.
                switch (menuType) {
                    case NON_LOGINED:
                        if (buttonsContainer != null) {
                            buttonsContainer.setVisibility(VISIBLE);
                        }
                        break;
                }
            }
        }

        // addView throws IllegalStateException if the child already has a parent. removeAllViews
        // clears this view, and this check covers any other parent.
        if (viewToUse.getParent() != null) {
            ((ViewGroup) viewToUse.getParent()).removeView(viewToUse);
        }
        addView(viewToUse);

        invalidate();
    }

    /**
     * If registerForm does not exist yet, the call is silently ignored. Call it after a signed-out
     * rebuild.
     */
    public void setOnRegister(ResultCallback<Pair<Boolean, String>> callback) {
        if (registerForm != null) {
            registerForm.setOnRegister(new RegisterResultListener(this, callback));
        }
    }

    /**
     * If loginForm does not exist yet, the call is silently ignored. Call it after a signed-out
     * rebuild.
     */
    public void setOnLogin(ResultCallback<Void> callback) {
        if (loginForm != null) {
            loginForm.setOnLogin(new LoginResultListener(this, callback));
        }
    }

    /**
     * filterButton exists only after a signed-in rebuild. Before that, the call is ignored.
     */
    public void setOnFilterClick(ResultCallback<Void> callback) {
        if (filterButton != null) {
            filterButton.setOnClickListener(new FilterClickListener(this, callback));
        }
    }

    /**
     * A null value leaves the shown text unchanged. pointsText must already be inflated.
     */
    public void setPoints(Integer points) {
        if (points != null) {
            pointsText.setText(points.toString());
        }
    }

    /**
     * Does nothing while unauthorized. Otherwise it hands this menu to a PointsRefreshTask run by
     * the ApiClient singleton.
     */
    public final void refreshPoints() {
        if (TelbeVio.isAuthorized()) {
            ApiClient.getInstance().execute(new PointsRefreshTask(this));
        }
    }

    /**
     * Hides one form before showing the other so that only the login form stays open. Both forms
     * must exist.
     */
    public final void resetFormsForLogin() {
        registerForm.hide();
        loginForm.show();
    }

    /**
     * Hides the login form, then shows the register form. Both forms must exist.
     */
    public final void resetFormsForRegister() {
        loginForm.hide();
        registerForm.show();
    }

    /**
     * loginForm must exist. This method has no null check.
     */
    public final void collapseLogin() {
        loginForm.hide();
    }

    /**
     * registerForm must exist. This method has no null check.
     */
    public final void collapseRegister() {
        registerForm.hide();
    }

    /**
     * Returns false when either form has not been created. It returns true if either form reports
     * that it is showing.
     */
    public final boolean isFormExpanded() {
        return registerForm != null && loginForm != null &&
                (registerForm.isShowing() || loginForm.isShowing());
    }

    /**
     * Null-safe, unlike collapseLogin. It hides only the forms whose visibility is VISIBLE.
     */
    public final void collapseOpenForms() {
        if (loginForm != null && loginForm.getVisibility() == View.VISIBLE) {
            loginForm.hide();
        }
        if (registerForm != null && registerForm.getVisibility() == View.VISIBLE) {
            registerForm.hide();
        }
    }
}
