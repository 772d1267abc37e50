package com.yandex.mobile.ads.nativeads;

/**
 * Stand-in for the Yandex Mobile Ads SDK, which cannot be had here: a native app-install ad.
 */
public class NativeAppInstallAd implements NativeGenericAd {
}
