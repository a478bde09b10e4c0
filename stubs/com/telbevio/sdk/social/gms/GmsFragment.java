package com.telbevio.sdk.social.gms;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telbevio.sdk.RegisterListener;
import com.telbevio.sdk.RegistrationData;

/**
 * Stand-in for Google sign-in (the service cannot be reached): one "Google" button; tapped, it
 * "signs in" this device's stand-in Google account (its address is made from the device id) and
 * hands that account's data to the register form, as the real sign-in does after login.
 */
public class GmsFragment extends Fragment implements View.OnClickListener {

    private RegisterListener registerListener;

    public void setRegisterListener(RegisterListener listener) {
        this.registerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getActivity());
        button.setText("Google");
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        if (registerListener != null) {
            String deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String account = "google-" + (deviceId != null ? deviceId : "device");
            registerListener.onRegister(new RegistrationData(account + "@google.standin",
                    account + "@google.standin", "Google", "User", null, null, 1));
        }
    }
}
