package sg.bigo.ads;

/** Stand-in for the Bigo Ads SDK (plain ad service standin.PlainAdService, no real ads): the kinds of consent. */
public enum ConsentOptions {
    GDPR
}
