// Stand-in for the Toutiao ad SDK (an ad service, not rebuilt): only what TouTiaoAdapter calls.
// The viewer's acts (bar click, close, watch to the end) are fired from outside through the
// listener of the ad on screen, `playing`.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {

    /** The interaction listener of the ad on screen. */
    public static RewardAdInteractionListener playing;

    private RewardAdInteractionListener interactionListener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    public void setShowDownLoadBar(boolean show) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        interactionListener = listener;
    }

    /** Nothing is downloaded by the stand-in's ads, so this listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        playing = interactionListener;
        interactionListener.onAdShow();
    }
}
