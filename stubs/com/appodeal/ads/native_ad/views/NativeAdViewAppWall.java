package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.view.View;

import com.appodeal.ads.NativeAd;

/**
 * Stand-in for the Appodeal SDK, which cannot be had here: a plain view that holds the native ad it shows.
 */
public class NativeAdViewAppWall extends View {
    private NativeAd nativeAd;

    public NativeAdViewAppWall(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
