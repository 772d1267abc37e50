package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK, which cannot be had here: what a load asks for.
 */
public final class AdRequest {
    public static final class Builder {
        /**
         * Ignored here; the SDK serves test ads to that device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
