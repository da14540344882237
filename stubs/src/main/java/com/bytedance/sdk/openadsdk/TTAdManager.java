// Stand-in for the Toutiao ad SDK (an ad service, not rebuilt): only what TouTiaoAdapter calls.
// The settings change nothing in the stand-in's ads, so they are not kept.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public void setAppId(String appId) {
    }

    public void setName(String name) {
    }

    public void setKeywords(String keywords) {
    }

    public void setAllowShowNotifiFromSDK(boolean allow) {
    }

    public void setDirectDownloadNetworkType(int type) {
    }

    public void openDebugMode() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
