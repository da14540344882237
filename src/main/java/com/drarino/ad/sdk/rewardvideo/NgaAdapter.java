/*
 * Connects the NGA video SDK to the AdSdkAdapter contract. init keeps the params and starts the
 * SDK, reporting the asynchronous result to the InitListener. Each load builds new video
 * properties whose listener forwards SDK events to the inherited listener; when the SDK hands over
 * a ready controller it is stored per slot and load success is reported. show removes that
 * controller before playing, so every ad is shown at most once and a slot needs another load to
 * show again. release destroys the stored controllers and drops params.
 */
package com.drarino.ad.sdk.rewardvideo;

import android.app.Activity;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdController;

import com.drarino.ad.sdk.InitListener;
import com.drarino.ad.sdk.adapter.AdSdkAdapter;
import com.drarino.ad.sdk.config.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 简介：nga广告adapter
 */
public class NgaAdapter extends AdSdkAdapter {

    /**
     * Created by the first getInstance call and never reset in this class.
     */
    private static NgaAdapter instance = null;
    /**
     * Holds at most one ready controller per slot id. onReadyAd fills it; show and release empty
     * it.
     */
    private Map<String, NGAVideoController> controllers = new HashMap<>();
    private SdkParams params;

    private NgaAdapter() {
        sdkKey = "jiuyou";
    }

    public static NgaAdapter getInstance() {
        if (instance == null) {
            instance = new NgaAdapter();
        }
        return instance;
    }

    public void init(final Activity activity, final SdkParams params, boolean debugEnabled, final InitListener listener) {
        // load reads params.appId, so init must run before load. release sets this back to null.
        this.params = params;
        NGASDK nga = NGASDKFactory.getNGASDK();
        Map<String, Object> map = new HashMap<>();
        // The SDK reads its configuration from this map under the keys appId and debugMode.
        map.put("appId", params.appId);
        map.put("debugMode", debugEnabled);
        nga.init(activity, map, new NGASDK.InitCallback() {
            @Override
            public void success() {
                SdkLog.logDebug(sdkKey, "init success, appId=" + params.appId);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void fail(Throwable throwable) {
                // The failure message comes from the Throwable the SDK passes in.
                SdkLog.logDebug(sdkKey, "init fail, appId=" + params.appId + "， msg=" + throwable.getMessage());
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    @Override
    public void load(Activity activity, final String slotId) {
        NGAVideoProperties properties = new NGAVideoProperties(activity,params.appId, slotId);
        // A new listener is attached on every load, capturing this call's slotId.
        properties.setListener(new NGAVideoListener() {

            @Override
            public void onShowAd() {
                SdkLog.logDebug(sdkKey, "onShowAd, adSlotId=" + slotId);
                listener.onAdShowSuccess(slotId);
            }

            @Override
            public void onClickAd() {
                SdkLog.logDebug(sdkKey, "onClickAd, adSlotId=" + slotId);
                listener.onAdClick(slotId);
            }

            @Override
            public void onCloseAd() {
                SdkLog.logDebug(sdkKey, "onCloseAd, adSlotId=" + slotId);
                listener.onAdClose(slotId);
            }

            @Override
            public void onErrorAd(int code, String msg) {
                SdkLog.logDebug(sdkKey, "onErrorAd, errCode=" + code + ",errMsg=" + msg + ",adSlotId=" + slotId);
                // Errors are forwarded as load failures with the SDK's own code and message.
                listener.onAdLoadFailed(slotId, code, msg);
            }

            @Override
            public void onRequestAd() {
                // Only logged; the inherited listener is not told that a request started.
                SdkLog.logDebug(sdkKey, "onRequestAd, adSlotId=" + slotId);
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T controller) {
                SdkLog.logDebug(sdkKey, "onReadyAd, adSlotId=" + slotId);
                // The cast assumes the SDK gives a video controller here; a later ready ad for the
                // same slot replaces the earlier one.
                controllers.put(slotId, (NGAVideoController) controller);
                listener.onAdLoadSuccess(slotId);
            }

            @Override
            public void onCompletedAd() {
                SdkLog.logDebug(sdkKey, "onCompletedAd, adSlotId=" + slotId);
                listener.onAdComplete(slotId);
            }
        });

        NGASDKFactory.getNGASDK().loadAd(properties);
    }

    @Override
    public boolean hasAd(String adSlotId) {
        NGAVideoController controller = controllers.get(adSlotId);
        if (controller != null) {
            // A stored controller still counts only while the SDK says it holds a cached ad.
            return controller.hasCacheAd();
        }
        return false;
    }

    @Override
    public void show(Activity activity, String adSlotId) {
        if (hasAd(adSlotId)) {
            // Removed before showAd, so hasAd is false for this slot until the next onReadyAd.
            NGAVideoController controller = controllers.remove(adSlotId);
            controller.showAd();
        }
    }

    @Override
    public void release(Activity activity) {
        super.release(activity);
        for (NGAVideoController controller : controllers.values()) {
            // Each controller not yet shown is destroyed before the map is cleared.
            controller.destroyAd();
        }
        controllers.clear();
        params = null;
    }
}
