// Stand-in for the Mintegral SDK (an ad service, not rebuilt): only what MintegralAdapter calls.
// A load answers on the main looper: a ready ad, or a failure for an empty unit id. The viewer's
// acts (click, close) are fired from outside through the listener of the ad on screen, `playing`.
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MTGRewardVideoHandler {

    /** The listener of the ad on screen. */
    public static RewardVideoListener playing;

    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    listener.onVideoLoadFail("no fill");
                } else {
                    ready = true;
                    listener.onVideoLoadSuccess(unitId);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No video is shown here, unlike the real handler, which plays the loaded ad; rewardId is
     * ignored and only onAdShow is called.
     */
    public void show(String rewardId) {
        if (!ready) {
            listener.onShowFail("not ready");
            return;
        }
        ready = false;
        playing = listener;
        listener.onAdShow();
    }

    public void clearVideoCache() {
        ready = false;
    }
}
