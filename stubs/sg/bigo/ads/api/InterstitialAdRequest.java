package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK (plain ad service standin.PlainAdService, no real ads): a request for a slot. */
public class InterstitialAdRequest {

    public static class Builder {
        /**
         * Slot id and time are dropped here, unlike Bigo's builder.
         */
        public Builder withSlotId(String slotId) {
            return this;
        }

        public Builder withActivatedTime(long seconds) {
            return this;
        }

        public InterstitialAdRequest build() {
            return new InterstitialAdRequest();
        }
    }
}
