package com.yandex.mobile.ads;

/**
 * Stand-in for the Yandex Mobile Ads SDK, which cannot be had here: the events of an interstitial, delivered on
 * the main thread.
 */
public interface InterstitialEventListener {
    void onInterstitialLoaded();

    void onInterstitialFailedToLoad(AdRequestError error);

    void onInterstitialShown();

    void onInterstitialDismissed();

    void onAdClosed();

    /** Takes every event and does nothing with it; a caller overrides what it needs. */
    abstract class SimpleInterstitialEventListener implements InterstitialEventListener {
        @Override
        public void onInterstitialLoaded() {
        }

        @Override
        public void onInterstitialFailedToLoad(AdRequestError error) {
        }

        @Override
        public void onInterstitialShown() {
        }

        @Override
        public void onInterstitialDismissed() {
        }

        @Override
        public void onAdClosed() {
        }
    }
}
