/*
 * Imitates the Appodeal API without fetching or drawing any ad, unlike the Appodeal SDK, which
 * loads ads from its servers. initialize ignores its key and ad types, and setTesting, onResume
 * and the auto-cache setters do nothing.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Appodeal SDK, which cannot be had here: initialize caches an interstitial,
 * cache caches a native ad, show shows the banner or the cached interstitial (reported shown,
 * then closed), hide hides the banner; every callback runs on the main thread, after the call.
 */
public final class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 2;
    public static final int BANNER_VIEW = 4;
    public static final int NATIVE = 8;

    static boolean use728x90;
    private static BannerView bannerView;
    private static InterstitialCallbacks interstitialCallbacks;
    private static NativeCallbacks nativeCallbacks;
    private static Native.NativeAdType nativeAdType = Native.NativeAdType.Auto;
    private static boolean interstitialCached;
    private static final List<NativeAd> nativeAds = new ArrayList<>();

    private Appodeal() {
    }

    public static void setTesting(boolean testing) {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        cacheInterstitial();
    }

    public static BannerView getBannerView(Context context) {
        if (bannerView == null || bannerView.getContext() != context) bannerView = new BannerView(context);
        return bannerView;
    }

    public static void set728x90Banners(boolean enabled) {
        use728x90 = enabled;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setNativeAdType(Native.NativeAdType type) {
        nativeAdType = type;
    }

    public static void setAutoCacheNativeIcons(boolean autoCache) {
    }

    public static void setAutoCacheNativeMedia(boolean autoCache) {
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    public static void cache(Activity activity, int adTypes) {
        if ((adTypes & NATIVE) == 0) return;
        post(() -> {
            nativeAds.add(new NativeAd(nativeAdType == Native.NativeAdType.Video));
            if (nativeCallbacks != null) nativeCallbacks.onNativeLoaded();
        });
    }

    /** Hands out up to count cached native ads, which leave the cache. */
    public static List<NativeAd> getNativeAds(int count) {
        List<NativeAd> ads = new ArrayList<>(nativeAds.subList(0, Math.min(count, nativeAds.size())));
        nativeAds.removeAll(ads);
        return ads;
    }

    public static boolean show(Activity activity, int adTypes) {
        if ((adTypes & BANNER_VIEW) != 0 && bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            return true;
        }
        // The SDK reports an interstitial closed when the user closes it; here the close follows
        // the show on the next main-looper turn, and a new interstitial is cached at once.
        if ((adTypes & INTERSTITIAL) != 0 && interstitialCached) {
            interstitialCached = false;
            post(() -> {
                if (interstitialCallbacks != null) interstitialCallbacks.onInterstitialShown();
            });
            post(() -> {
                if (interstitialCallbacks != null) interstitialCallbacks.onInterstitialClosed();
                cacheInterstitial();
            });
            return true;
        }
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
        if ((adTypes & (BANNER | BANNER_VIEW)) != 0 && bannerView != null) bannerView.setVisibility(View.GONE);
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static void cacheInterstitial() {
        post(() -> {
            interstitialCached = true;
            if (interstitialCallbacks != null) interstitialCallbacks.onInterstitialLoaded(false);
        });
    }
}
