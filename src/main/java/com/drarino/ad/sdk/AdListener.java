/*
 * Receives load and show results, then click, completion and close events; only the two failure
 * events add an error code and message.
 */
package com.drarino.ad.sdk;

/**
 * 广告事件回调，每个事件都带有平台的广告位ID。
 */
public interface AdListener {

    void onAdLoadSuccess(String adSlotId);

    void onAdLoadFailed(String adSlotId, int errCode, String errMsg);

    void onAdShowSuccess(String adSlotId);

    void onAdShowFailed(String adSlotId, int errCode, String errMsg);

    void onAdClick(String adSlotId);

    void onAdClose(String adSlotId);

    void onAdComplete(String adSlotId);
}
