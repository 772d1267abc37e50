package com.appodeal.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Appodeal SDK, which cannot be had here: a plain view for a native video ad.
 */
public class NativeMediaView extends View {
    public NativeMediaView(Context context) {
        super(context);
    }
}
