/*
 * Connects the TTAdManager reward video SDK to the AdSdkAdapter contract. init configures the
 * shared manager and reports success at once. load reuses or creates one TTAdNative per slot and
 * requests a single reward video; the SDK's load callback stores the ad and its cached callback
 * reports load success. hasAd only checks that an ad is stored. show attaches interaction and
 * download listeners to the stored ad, then plays it, and the close, completion and reward-verify
 * callbacks each remove it, so each loaded ad is played once. release empties both maps and drops
 * the manager.
 */
package com.drarino.ad.sdk.rewardvideo;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.drarino.ad.sdk.InitListener;
import com.drarino.ad.sdk.adapter.AdSdkAdapter;
import com.drarino.ad.sdk.config.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 简介：头条广告adapter
 */

public class TouTiaoAdapter extends AdSdkAdapter {

    /**
     * Created by the first getInstance call and never reset in this class.
     */
    private static TouTiaoAdapter instance = null;

    /**
     * init sets this and release nulls it. load dereferences it, so init must come first.
     */
    private TTAdManager sdkManager;
    /**
     * One TTAdNative per slot id, made with the activity of the first load for that slot and
     * reused afterwards.
     */
    private Map<String, TTAdNative> adNatives = new HashMap<>();
    //每次load数据后，保存对应adslotId的激励视频
    private Map<String, TTRewardVideoAd> rewardVideoAds = new HashMap<>();

    private TouTiaoAdapter() {
        sdkKey = "toutiao";
    }

    public static TouTiaoAdapter getInstance() {
        if (instance == null) {
            instance = new TouTiaoAdapter();
        }
        return instance;
    }

    public void init(Activity activity, final SdkParams params, boolean debugEnabled, InitListener listener) {
        sdkManager = TTAdManagerFactory.getInstance(activity);
        sdkManager.setAppId(params.appId);
        sdkManager.setName(params.appName);
        // Keywords are set only when they are neither null nor empty.
        if (!TextUtils.isEmpty(params.keywords)) {
            sdkManager.setKeywords(params.keywords);
        }
        // Turns off the SDK's own notifications.
        sdkManager.setAllowShowNotifiFromSDK(false);
        sdkManager.setDirectDownloadNetworkType(4);
        // Debug mode is only ever switched on here; nothing in this class switches it off.
        if (debugEnabled) {
            sdkManager.openDebugMode();
        }

        // Setup gives no result, so success is logged and reported once it returns.
        SdkLog.logDebug(sdkKey, "init success, appId=" + params.appId);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void load(Activity activity, final String slotId) {
        // Reusing the stored TTAdNative means only the AdSlot and the load listener are new on
        // each load.
        TTAdNative adNative = adNatives.get(slotId);
        if (adNative == null) {
            adNative = sdkManager.createAdNative(activity);
            adNatives.put(slotId, adNative);
        }
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setRewardName("积分")  //奖励的名称
                .setRewardAmount(10)   //奖励的数量
                .setUserID("")//用户id
                .setMediaExtra("")//附加参数
                .build();
        //加载激励视频广告，并添加广告加载生命监听
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                SdkLog.logDebug(sdkKey, "loadRewardVideoAd onError, errCode=" + code + ", errMsg=" + message + ", adSlotId=" + slotId);
                // The SDK's error code and message are passed through unchanged.
                listener.onAdLoadFailed(slotId, code, message);
            }

            @Override
            public void onRewardVideoCached() {
                SdkLog.logDebug(sdkKey, "onRewardVideoCached, adSlotId=" + slotId);
                // Load success is reported here, not in onRewardVideoAdLoad, which only stores the
                // ad.
                listener.onAdLoadSuccess(slotId);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                SdkLog.logDebug(sdkKey, "onRewardVideoAdLoad, adSlotId=" + slotId);
                // A newer ad for the same slot replaces one that was never shown.
                rewardVideoAds.put(slotId, ad);
            }
        });
    }

    @Override
    public boolean hasAd(String adSlotId) {
        // Only checks that an ad is stored; the SDK is not asked whether it is ready.
        return rewardVideoAds.containsKey(adSlotId);
    }

    @Override
    public void show(Activity activity, final String slotId) {
        if (hasAd(slotId)) {
            TTRewardVideoAd rewardVideoAd = rewardVideoAds.get(slotId);
            //设置是否在展示、下载过程中显示下载详情弹窗
            rewardVideoAd.setShowDownLoadBar(false);

            //设置广告互动监听回调
            rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    SdkLog.logDebug(sdkKey, "onAdShow, adSlotId=" + slotId);
                    listener.onAdShowSuccess(slotId);
                }

                @Override
                public void onAdVideoBarClick() {
                    SdkLog.logDebug(sdkKey, "onAdVideoBarClick, adSlotId=" + slotId);
                    listener.onAdClick(slotId);
                }

                @Override
                public void onAdClose() {
                    SdkLog.logDebug(sdkKey, "onAdClose, adSlotId=" + slotId);
                    // Close, completion and verify all remove the ad; removing a missing key does
                    // nothing, so the order in which they arrive does not matter.
                    rewardVideoAds.remove(slotId);
                    listener.onAdClose(slotId);
                }

                //视频播放完成回调
                @Override
                public void onVideoComplete() {
                    SdkLog.logDebug(sdkKey, "onVideoComplete, adSlotId=" + slotId);
                    rewardVideoAds.remove(slotId);
                    listener.onAdComplete(slotId);
                }

                //视频奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    SdkLog.logDebug(sdkKey, "onRewardVerify, adSlotId=" + slotId);
                    // The verify result, amount and name are only logged; the inherited listener
                    // receives no reward callback.
                    rewardVideoAds.remove(slotId);
                }
            });
            //设置下载监听
            rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    SdkLog.logDebug(sdkKey, "onIdle, adSlotId=" + slotId);
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // 下载过程中回调
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    SdkLog.logDebug(sdkKey, "onDownloadPaused, adSlotId=" + slotId);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    SdkLog.logDebug(sdkKey, "onDownloadFailed, adSlotId=" + slotId);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    SdkLog.logDebug(sdkKey, "onDownloadFinished, adSlotId=" + slotId);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    SdkLog.logDebug(sdkKey, "onInstalled, adSlotId=" + slotId);
                }
            });

            // Plays in the activity passed to show, not the one the TTAdNative was created with.
            rewardVideoAd.showRewardVideoAd(activity);
        }
    }

    @Override
    public void release(Activity activity) {
        super.release(activity);
        // Dropping the stored ads makes hasAd false for every slot until a new load.
        rewardVideoAds.clear();
        adNatives.clear();
        // After release, init must run again before load, since load reads sdkManager.
        sdkManager = null;
    }
}
