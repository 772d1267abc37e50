package com.appodeal.ads;

/**
 * Stand-in for the Appodeal SDK, which cannot be had here: the kinds of native ad.
 */
public final class Native {
    public enum NativeAdType {
        Auto, Video, NoVideo
    }
}
