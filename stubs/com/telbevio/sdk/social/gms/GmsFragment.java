package com.telbevio.sdk.social.gms;

import com.telbevio.sdk.social.fb.FbFragment;

/**
 * Stand-in for Google sign-in (the service cannot be reached): the Facebook stand-in's button and
 * stand-in account, under Google's name.
 */
public class GmsFragment extends FbFragment {

    public GmsFragment() {
        super("Google");
    }
}
