/*
 * Builds the login panel from the login layout and wires its buttons to external click listeners
 * that log in, exit or ask for a password reset. submitCredentials and requestPasswordReset read
 * the text fields, open a loading dialog and hand it to the request's callback. show and hide run
 * the form's enter and exit animations. isShowing treats a form that is still playing its hide
 * animation as already hidden.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.ExitClickListener;
import com.telbevio.sdk.ForgotClickListener;
import com.telbevio.sdk.HideAnimationListener;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginClickListener;
import com.telbevio.sdk.LoginResultCallback;
import com.telbevio.sdk.PasswordResetListener;
import com.telbevio.sdk.PasswordResetRequest;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * View contains widgets for credentials visualization.
 */
public class LoginForm extends LinearLayout {

    private EditText mailField;
    private EditText passwordField;
    private Button loginButton;
    private Button exitButton;
    private TextView forgotButton;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Set through setOnLogin and read only through the static getLoginListener; it stays null
     * until setOnLogin is called.
     */
    private ResultCallback<Boolean> loginListener;

    public static ResultCallback getLoginListener(LoginForm loginForm) {
        return loginForm.loginListener;
    }

    public LoginForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginForm(Context context) {
        super(context);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning true consumes every touch that reaches the form, so taps on its background do
        // not pass to views behind it.
        return true;
    }

    private void init(Context context) {
        LayoutInflater inflater = InflaterFactory.getInflater(context);
        int resId = ResourceHelper.getResourceId(context, "layout", "login");
        inflater.inflate(resId, this);

        final String fontPath = ResourceHelper.getAssetPath(context, "plumbc_b");
        // The bold face from the asset font is applied to the login button only.
        Typeface boldFont = Typeface.createFromFile(fontPath);

        int id = ResourceHelper.getId(context, "loginButton");
        loginButton = (Button) findViewById(id);
        loginButton.setTypeface(boldFont);
        loginButton.setOnClickListener(new LoginClickListener(this));

        id = ResourceHelper.getId(context, "loginExitButton");
        exitButton = (Button) findViewById(id);
        exitButton.setOnClickListener(new ExitClickListener(this));

        id = ResourceHelper.getId(context, "loginMail");
        mailField = (EditText) findViewById(id);

        id = ResourceHelper.getId(context, "loginPassword");
        passwordField = (EditText) findViewById(id);

        showAnimation = ResourceHelper.getShowAnimation();
        hideAnimation = ResourceHelper.getHideAnimation();
        // hide() only starts this animation and leaves visibility unchanged; this listener
        // receives the animation's events.
        hideAnimation.setAnimationListener(new HideAnimationListener(this));

        id = ResourceHelper.getId(context, "loginFogetButton");
        forgotButton = (TextView) findViewById(id);
        // The link's text is set here from a string resource rather than left to the layout.
        forgotButton.setText(ResourceHelper.getString(context, "login_fogot"));
        forgotButton.setOnClickListener(new ForgotClickListener(this));
    }

    public static void requestPasswordReset(LoginForm form) {
        PasswordResetRequest resetRequest = new PasswordResetRequest();
        // The reset uses whatever is in the mail field at call time, empty text included.
        resetRequest.setEmail(form.mailField.getText().toString());
        LoadingDialog loading = LoadingDialog.create(form.getContext());
        resetRequest.setListener(new PasswordResetListener(form, loading));
        RequestManager.getInstance().execute(resetRequest);
    }

    /**
     * A function to make the form visible
     */
    public final void show() {
        // The guard keeps a repeated call from restarting the show animation on a form that is
        // already visible.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            startAnimation(showAnimation);
        }
    }

    /**
     * A function to make the form hidden
     */
    public final void hide() {
        if (getVisibility() == View.VISIBLE) {
            // Visibility is still VISIBLE while this runs, which is why isShowing also checks the
            // current animation.
            startAnimation(hideAnimation);
        }
    }

    /**
     * Return true if the form is 'VISIBLE' and its hide animation is not running
     */
    public final boolean isShowing() {
        return getVisibility() == View.VISIBLE && getAnimation() != hideAnimation;
    }

    /**
     * Assign the callback to handle login actions
     */
    public void setOnLogin(ResultCallback<Boolean> callback) {
        loginListener = callback;
    }

    /**
     * Sends the entered credentials to log in.
     */
    public final void submitCredentials() {
        // The dialog is created before the request and passed to its callback together with the
        // form.
        LoadingDialog loadingDialog = LoadingDialog.create(getContext());
        final String email = mailField.getText().toString();
        final String password = passwordField.getText().toString();
        ApiClient.getInstance().login(email, password, new LoginResultCallback(this, loadingDialog));
    }

}
