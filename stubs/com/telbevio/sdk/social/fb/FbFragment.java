package com.telbevio.sdk.social.fb;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telbevio.sdk.RegisterListener;
import com.telbevio.sdk.RegistrationData;

import java.util.Locale;

/**
 * Stand-in for Facebook sign-in (the service cannot be reached), and through GmsFragment for Google's:
 * one button with the service's name; tapped, it "signs in" this device's stand-in account at that
 * service (its address is made from the device id) and hands that account's data to the register
 * form, as the real sign-in does after login.
 */
public class FbFragment extends Fragment implements View.OnClickListener {

    private final String service;
    private RegisterListener registerListener;

    public FbFragment() {
        this("Facebook");
    }

    protected FbFragment(String service) {
        this.service = service;
    }

    public void setRegisterListener(RegisterListener listener) {
        this.registerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getActivity());
        button.setText(service);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        if (registerListener != null) {
            String deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String domain = service.toLowerCase(Locale.ROOT);
            String account = domain + "-" + (deviceId != null ? deviceId : "device");
            registerListener.onRegister(new RegistrationData(account + "@" + domain + ".standin",
                    account + "@" + domain + ".standin", service, "User", null, null, 1));
        }
    }
}
