package com.vungle.ads;

/** Stand-in for the Vungle SDK (plain ad service standin.PlainAdService, no real ads): an error. */
public class VungleError {
}
