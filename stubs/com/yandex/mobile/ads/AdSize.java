package com.yandex.mobile.ads;

/**
 * Stand-in for the Yandex Mobile Ads SDK, which cannot be had here: a banner size in dp.
 */
public final class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize(320, 50);
    public static final AdSize BANNER_728x90 = new AdSize(728, 90);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
