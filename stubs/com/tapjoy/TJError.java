package com.tapjoy;

/** Stand-in for the Tapjoy SDK (plain ad service standin.PlainAdService, no real ads): an error. */
public class TJError {
}
