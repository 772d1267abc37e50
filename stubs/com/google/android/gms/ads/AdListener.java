package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK, which cannot be had here: the events of a banner or an interstitial,
 * delivered on the main thread.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
