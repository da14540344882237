// Stand-in for the Toutiao ad SDK (an ad service, not rebuilt): only what TouTiaoAdapter calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {

    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getInstance(Context context) {
        return MANAGER;
    }
}
