package com.tapjoy;

/** Stand-in for the Tapjoy SDK (plain ad service standin.PlainAdService, no real ads): the answer to connect. */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
