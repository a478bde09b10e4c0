package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK (plain ad service standin.PlainAdService, no real ads): the app's config. */
public class AdConfig {

    public static class Builder {
        /**
         * Values given to these setters are dropped here, unlike Bigo's.
         */
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setActivatedTime(long seconds) {
            return this;
        }

        public AdConfig build() {
            return new AdConfig();
        }
    }
}
