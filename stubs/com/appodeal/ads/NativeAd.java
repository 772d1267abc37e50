package com.appodeal.ads;

import android.view.View;

/**
 * Stand-in for the Appodeal SDK, which cannot be had here: a cached native ad; one with video goes to a
 * media view.
 */
public class NativeAd {
    private final boolean video;

    NativeAd(boolean video) {
        this.video = video;
    }

    public boolean containsVideo() {
        return video;
    }

    public void setNativeMediaView(NativeMediaView mediaView) {
    }

    /**
     * Ignored here; the SDK tracks clicks on the view.
     */
    public void registerViewForInteraction(View view) {
    }
}
