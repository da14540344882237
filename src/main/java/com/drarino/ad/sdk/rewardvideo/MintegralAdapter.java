/*
 * Connects the Mintegral reward video SDK to the AdSdkAdapter contract through one shared adapter
 * object. Each slot id gets one MTGRewardVideoHandler, built on its first load with a listener
 * that forwards SDK events to the inherited listener under that slot id; later loads reuse the
 * same handler and simply request again. hasAd and show look the handler up, so a slot never
 * loaded reports no ad and show does nothing. release clears every handler's video cache, empties
 * the map and releases the SDK, so the next load builds fresh handlers.
 */
package com.drarino.ad.sdk.rewardvideo;

import android.app.Activity;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.drarino.ad.sdk.InitListener;
import com.drarino.ad.sdk.adapter.AdSdkAdapter;
import com.drarino.ad.sdk.config.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 简介：Mintegral adapter
 */

public class MintegralAdapter extends AdSdkAdapter {

    /**
     * Created by the first getInstance call and never reset in this class, so every caller shares
     * the handler map below.
     */
    private static MintegralAdapter instance = null;
    /**
     * Maps slot id to its handler; load adds entries and only release removes them.
     */
    private Map<String, MTGRewardVideoHandler> handlers = new HashMap<>();

    private MintegralAdapter() {
        // The inherited sdkKey tags every SdkLog line this adapter writes.
        sdkKey = "mobvista";
    }

    public static MintegralAdapter getInstance() {
        if (instance == null) {
            instance = new MintegralAdapter();
        }
        return instance;
    }

    public void init(Activity activity, SdkParams params, boolean debugEnabled, InitListener listener) {
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // params.appKey goes into the configuration map together with params.appId. load receives
        // its slot id separately.
        Map<String, String> map = sdk.getMTGConfigurationMap(params.appId, params.appKey);
        sdk.init(map, activity);
        // sdk.init gives no result, so success is logged and reported as soon as it returns.
        SdkLog.logDebug(sdkKey, "init success, appId=" + params.appId);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void load(Activity activity, final String adSlotId) {
        // A handler already in the map is reused, so its listener is attached only once per slot.
        MTGRewardVideoHandler handler = handlers.get(adSlotId);
        if (handler == null) {
            // The handler is bound to the activity of the first load for this slot; later loads
            // with another activity keep using it.
            handler = new MTGRewardVideoHandler(activity, adSlotId);
            //添加监听
            handler.setRewardVideoListener(new RewardVideoListener() {
                //视频广告加载成功
                @Override
                public void onVideoLoadSuccess(String unitId) {
                    SdkLog.logDebug(sdkKey, "onVideoLoadSuccess, adSlotId=" + unitId);
                    // Reports the unitId the SDK passes in, while the other callbacks report the
                    // captured adSlotId.
                    listener.onAdLoadSuccess(unitId);
                }

                //视频广告加载失败，         msg:失败原因
                @Override
                public void onVideoLoadFail(String msg) {
                    SdkLog.logDebug(sdkKey, "onVideoLoadFail, errorMsg=" + msg + ",adSlotId=" + adSlotId);
                    // The SDK supplies only a message, so 0 is passed as the error code.
                    listener.onAdLoadFailed(adSlotId, 0, msg);
                }

                //视频广告展示失败，         msg:失败原因
                @Override
                public void onShowFail(String msg) {
                    SdkLog.logDebug(sdkKey, "onShowFail, errorMsg=" + msg + ",adSlotId=" + adSlotId);
                    listener.onAdShowFailed(adSlotId, 0, msg);
                }

                //视频广告开始播放时被调用，
                @Override
                public void onAdShow() {
                    SdkLog.logDebug(sdkKey, "onAdShow, adSlotId=" + adSlotId);
                    listener.onAdShowSuccess(adSlotId);
                }

                /**
                 * 视频广告关闭时被调用
                 * @param finished 是否完整的看完了视频
                 * @param rewardName   广告关闭时发放的奖励
                 * @param rewardAmount 发放的奖励数量
                 */
                @Override
                public void onAdClose(boolean finished, String rewardName, float rewardAmount) {
                    SdkLog.logDebug(sdkKey, "onAdClose reward info : isCompleteView=" + finished + ",RewardName=" + rewardName + ",RewardAmout=" + rewardAmount + ",adSlotId=" + adSlotId);
                    // A fully watched video reports completion before the close.
                    if (finished) {
                        listener.onAdComplete(adSlotId);
                    }
                    listener.onAdClose(adSlotId);
                }

                //当视频广告点击时会被调用
                @Override
                public void onVideoAdClicked(String adSlotId) {
                    // The parameter shadows the captured adSlotId, so the SDK's value is logged
                    // and reported here.
                    SdkLog.logDebug(sdkKey, "onVideoAdClicked, adSlotId=" + adSlotId);
                    listener.onAdClick(adSlotId);
                }
            });
            // Stored only after the listener is attached, so any handler found by a later lookup
            // already forwards events.
            handlers.put(adSlotId, handler);
        }
        //加载视频广告
        handler.load();
    }

    @Override
    public boolean hasAd(String adSlotId) {
        MTGRewardVideoHandler handler = handlers.get(adSlotId);
        if (handler != null) {
            // Readiness comes from the SDK handler itself; no adapter state is kept for it.
            return handler.isReady();
        }
        return false;
    }

    @Override
    public void show(Activity activity, String adSlotId) {
        MTGRewardVideoHandler handler = handlers.get(adSlotId);
        // A slot with no handler is ignored, and no show-failure callback is sent.
        if (handler != null) {
            //展示Mintegral广告接口
            handler.show("");
        }
    }

    @Override
    public void release(Activity activity) {
        // The superclass release runs before the handlers are cleared.
        super.release(activity);
        for (MTGRewardVideoHandler handler : handlers.values()) {
            //视频缓存释放接口
            handler.clearVideoCache();
        }
        // Emptying the map makes the next load for any slot create a new handler and listener.
        handlers.clear();
        //释放接口
        MIntegralSDKFactory.getMIntegralSDK().release();
    }
}
