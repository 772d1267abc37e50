package com.yandex.mobile.ads.nativeads;

/**
 * Stand-in for the Yandex Mobile Ads SDK, which cannot be had here: a native content ad.
 */
public class NativeContentAd implements NativeGenericAd {
}
