/*
 * Sign-up overlay that takes an email, or profile data from social sign-in fragments, and sends it
 * as a SignUpRequest through ApiClient while a loading dialog is shown. setup inflates the layout,
 * adds the Google and Facebook fragments when configured, and wires the buttons, animations and
 * terms link. Requests from both paths go through register, whose RegisterCallback closes the
 * dialog and reports the outcome to resultCallback. show and hide animate the form in and out, and
 * isShowing treats a running hide animation as already hidden.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.AuthRequest;
import com.telbevio.sdk.ExitButtonListener;
import com.telbevio.sdk.RegisterButtonListener;
import com.telbevio.sdk.RegisterListener;
import com.telbevio.sdk.SignUpRequest;
import com.telbevio.sdk.RegistrationData;
import com.telbevio.sdk.HideAnimationListener;
import com.telbevio.sdk.RegisterFormTermsClickListener;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.LinkUtils;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SdkConfig;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.social.fb.FbFragment;
import com.telbevio.sdk.social.gms.GmsFragment;

import java.util.Arrays;

public class RegisterForm extends LinearLayout implements RegisterListener {

    private Animation showAnimation;
    private Animation hideAnimation;
    private EditText emailField;
    /**
     * Email reported on success; it is set only from social registration data in onRegister.
     */
    String email;

    /**
     * Package-private so RegisterCallback can call it; the pair holds a success flag with the
     * email, or false with null.
     */
    ResultCallback<Pair<Boolean, String>> resultCallback;

    public RegisterForm(Context context) {
        super(context);
        setup(context);
    }

    public RegisterForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    // consumes all touches so they do not reach the views underneath
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private void setup(Context context) {
        LayoutInflater inflater = InflaterFactory.getInflater(context);
        inflater.inflate(ResourceHelper.getIdentifier(context, "layout", "register"), this);
        // Social sign-in is added only when the SDK config lists the social module.
        if (Arrays.asList(SdkConfig.getInstance().modules).contains("social")) {
            ViewStub stub = (ViewStub) findViewById(ResourceHelper.getId(context, "social_stub"));
            stub.inflate();
            // The fragments use the support fragment manager, so the activity behind the context
            // must be a FragmentActivity; otherwise construction fails with
            // IllegalArgumentException.
            if (!(ResourceHelper.getActivity(context) instanceof FragmentActivity)) {
                throw new IllegalArgumentException("Context should be an FragmentActivity instance");
            }
            FragmentManager fragmentManager = ((FragmentActivity) ResourceHelper.getActivity(context)).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            GmsFragment gmsFragment = new GmsFragment();
            gmsFragment.setRegisterListener(this);
            // Both fragments report back through onRegister because this form is their
            // RegisterListener, and one transaction places both of them.
            fragmentTransaction.replace(ResourceHelper.getId(context, "gms_fragment"), gmsFragment);
            FbFragment fbFragment = new FbFragment();
            fbFragment.setRegisterListener(this);
            fragmentTransaction.replace(ResourceHelper.getId(context, "fb_fragment"), fbFragment);
            fragmentTransaction.commit();
        }

        // The button font is loaded from a file path that ResourceHelper provides.
        Typeface tf = Typeface.createFromFile(ResourceHelper.getFontPath(context, "plumbc_b"));
        Button btnSubscribe = (Button) findViewById(ResourceHelper.getId(context, "registerButton"));
        btnSubscribe.setTypeface(tf);
        btnSubscribe.setOnClickListener(new RegisterButtonListener(this));
        ((Button) findViewById(ResourceHelper.getId(context, "registerExitButton"))).setOnClickListener(new ExitButtonListener(this));

        showAnimation = ResourceHelper.createShowAnimation();
        hideAnimation = ResourceHelper.createHideAnimation();
        // The hide animation's listener receives this form; hide itself never changes visibility.
        hideAnimation.setAnimationListener(new HideAnimationListener(this));
        emailField = (EditText) findViewById(ResourceHelper.getId(context, "registerMail"));

        TextView termsText = (TextView) findViewById(ResourceHelper.getId(context, "termsOfUse"));
        LinkUtils.makeLinkClickable(termsText, new RegisterFormTermsClickListener(this));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void show() {
        // Visibility is set before the animation starts so that it is drawn; a call while already
        // visible does nothing.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            startAnimation(showAnimation);
        }
    }

    public final void hide() {
        if (getVisibility() == VISIBLE) {
            startAnimation(hideAnimation);
        }
    }

    public final boolean isShowing() {
        // getAnimation returns hideAnimation while it is attached, so a form that is fading out
        // already counts as not showing.
        return getVisibility() == VISIBLE && getAnimation() != hideAnimation;
    }

    public void setOnRegister(ResultCallback<Pair<Boolean, String>> callback) {
        resultCallback = callback;
    }

    /**
     * Static entry point that takes the form and builds a request from the typed email alone.
     */
    public static void submit(RegisterForm rf) {
        rf.register(new SignUpRequest(rf.emailField.getText().toString()));
    }

    private void register(AuthRequest request) {
        LoadingDialog dlg = LoadingDialog.create(getContext());
        // When register returns false, the dialog is dismissed here rather than by
        // RegisterCallback.
        if (!ApiClient.getInstance().register(request, new RegisterCallback(this, dlg))) {
            dlg.dismiss();
        }
    }

    @Override
    public final void onRegister(RegistrationData data) {
        // The login becomes the request's main identifier, and the other profile fields are copied
        // onto it.
        SignUpRequest request = new SignUpRequest(data.getLogin());
        request.setFirstName(data.getFirstName());
        request.setLastName(data.getLastName());
        request.setPhone(data.getPhone());
        request.setBirthDate(data.getBirthDate());
        request.setGender(data.getGender());
        // Stored before the request so RegisterCallback can report it on success.
        email = data.getEmail();
        register(request);
    }

}
