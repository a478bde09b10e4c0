package com.tapjoy;

/** Stand-in for the Tapjoy SDK (plain ad service standin.PlainAdService, no real ads): a purchase or reward request. */
public class TJActionRequest {
}
