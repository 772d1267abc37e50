package com.yandex.mobile.ads;

/**
 * Stand-in for the Yandex Mobile Ads SDK, which cannot be had here: what a load asks for.
 */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
