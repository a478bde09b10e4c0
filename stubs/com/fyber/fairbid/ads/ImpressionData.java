package com.fyber.fairbid.ads;

/** Stand-in for the Fyber FairBid SDK (plain ad service standin.PlainAdService, no real ads): data of an impression. */
public class ImpressionData {
}
