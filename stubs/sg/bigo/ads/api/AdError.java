package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK (plain ad service standin.PlainAdService, no real ads): an error. */
public class AdError {
}
