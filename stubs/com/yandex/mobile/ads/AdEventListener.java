package com.yandex.mobile.ads;

/**
 * Stand-in for the Yandex Mobile Ads SDK, which cannot be had here: the events of a banner, delivered on the main
 * thread.
 */
public interface AdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
