// Stand-in for the Mintegral SDK (an ad service, not rebuilt): only what MintegralAdapter calls.
package com.mintegral.msdk.out;

public interface RewardVideoListener {

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String msg);

    void onShowFail(String msg);

    void onAdShow();

    void onAdClose(boolean finished, String rewardName, float rewardAmount);

    void onVideoAdClicked(String unitId);
}
