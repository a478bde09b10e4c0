package com.vungle.ads;

/** Stand-in for the Vungle SDK (plain ad service standin.PlainAdService, no real ads): the answer to init. */
public interface InitializationListener {
    void onSuccess();

    void onError(VungleError error);
}
