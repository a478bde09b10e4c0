package com.adcolony.sdk;

/** Stand-in for the AdColony SDK (plain ad service standin.PlainAdService, no real ads): a zone. */
public class AdColonyZone {
}
