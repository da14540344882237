// Stand-in for the Toutiao ad SDK (an ad service, not rebuilt): only what TouTiaoAdapter calls.
// A load answers on the main looper: a ready ad, or an error for an empty code id.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adSlot.codeId)) {
                    listener.onError(-1, "no fill");
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                    listener.onRewardVideoCached();
                }
            }
        });
    }
}
