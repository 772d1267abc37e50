package com.appodeal.ads;

/**
 * Stand-in for the Appodeal SDK, which cannot be had here: the events of an interstitial, delivered on
 * the main thread.
 */
public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialShown();

    void onInterstitialClosed();
}
