package com.appodeal.ads;

/**
 * Stand-in for the Appodeal SDK, which cannot be had here: the events of native ads, delivered on the
 * main thread.
 */
public interface NativeCallbacks {
    void onNativeLoaded();
}
