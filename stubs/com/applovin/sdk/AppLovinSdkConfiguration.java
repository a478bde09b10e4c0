package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (plain ad service standin.PlainAdService, no real ads): the configuration an initialized SDK reports. */
public class AppLovinSdkConfiguration {
}
