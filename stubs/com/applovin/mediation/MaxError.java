package com.applovin.mediation;

/** Stand-in for the AppLovin SDK (plain ad service standin.PlainAdService, no real ads): a load or display error. */
public interface MaxError {
    int getCode();
}
