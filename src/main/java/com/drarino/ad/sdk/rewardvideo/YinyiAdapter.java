/*
 * Connects the Centrixlink video SDK, used through its shared instance, to the AdSdkAdapter
 * contract. init keeps params and the debug flag, registers a single event listener for a fixed
 * slot id and reports success at once. load starts the SDK with the app id and key, and the
 * playability event later reports load success or failure. hasAd asks the SDK and show plays with
 * an AdConfig; neither looks at the slot id given. Every event is reported under the fixed slot
 * id, and release drops params and the SDK listeners.
 */
package com.drarino.ad.sdk.rewardvideo;

import android.app.Activity;
import android.os.Bundle;

import com.centrixlink.SDK.AdConfig;
import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.centrixlink.SDK.DebugLogCallBack;
import com.drarino.ad.sdk.InitListener;
import com.drarino.ad.sdk.adapter.AdSdkAdapter;
import com.drarino.ad.sdk.config.SdkLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * 简介：印奕广告adapter
 */

public class YinyiAdapter extends AdSdkAdapter {

    /**
     * Created by the first getInstance call and never reset in this class.
     */
    private static YinyiAdapter instance = null;

    private boolean debugEnabled;
    private SdkParams params;
    /**
     * Every callback reports this fixed id, whatever slot id callers pass to load, hasAd or show.
     */
    private static String slotId = "dspslotid_yinyi_all";

    private YinyiAdapter() {
        sdkKey = "yinyi";
    }

    public static YinyiAdapter getInstance() {
        if (instance == null) {
            instance = new YinyiAdapter();
        }
        return instance;
    }


    public void init(Activity activity, SdkParams params, boolean debugEnabled, InitListener listener) {
        this.params = params;
        this.debugEnabled = debugEnabled;

        // The SDK debug flag always follows the value passed to init.
        Centrixlink.sharedInstance().setDebugEnable(this.debugEnabled);
        if (this.debugEnabled) {
            // The debug log callback is registered only when debug is on; release removes it.
            Centrixlink.sharedInstance().setDebugCallBack(new DebugLogCallBack() {

                @Override
                public void onLogMessage(String message, int code) {
                    SdkLog.logDebug(sdkKey, "onLogMessage, msg=" + message + ",errCode=" + code);
                }
            });
        }

        // Listeners are registered in init rather than load, so events from the first load already
        // reach the inherited listener.
        registerListeners(activity, slotId);
        SdkLog.logDebug(sdkKey, "init success, appId=" + params.appId);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void registerListeners(Activity activity, final String adSlotId) {
        // Clearing first means repeated init calls leave exactly one listener registered.
        Centrixlink.sharedInstance().clearEventListeners();
        Centrixlink.sharedInstance().addEventListeners(new CentrixlinkVideoADListener() {
            @Override
            public void centrixLinkVideoADWillShow(Map extra) {
                // The ad id is read from the extra map under the key ADID and is only logged.
                SdkLog.logDebug(sdkKey, "centrixLinkVideoADWillShow, ADID=" + extra.get("ADID") + ",adSlotId=" + adSlotId);
            }

            @Override
            public void centrixLinkVideoADDidShow(Map extra) {
                SdkLog.logDebug(sdkKey, "centrixLinkVideoADDidShow, ADID=" + extra.get("ADID") + ",adSlotId=" + adSlotId);
                listener.onAdShowSuccess(adSlotId);
            }

            //广告可播放性通知，true 为广告可播放 ；false 广告不可播放
            @Override
            public void centrixLinkAdPlayability(boolean able) {
                SdkLog.logDebug(sdkKey, "centrixLinkAdPlayability, adSlotId=" + adSlotId);
                // This event decides the load result: true reports load success, false reports a
                // failure with code 0.
                if (able) {
                    listener.onAdLoadSuccess(adSlotId);
                } else {
                    listener.onAdLoadFailed(adSlotId, 0, "ad not playable");
                }
            }

            @Override
            public void centrixLinkVideoADShowFail(Map extra) {
                SdkLog.logDebug(sdkKey, "centrixLinkVideoADShowFail, errorMsg=" + extra.get("error") + ",adSlotId=" + adSlotId);
                // The error text is read from the extra map and cast to String for the callback.
                listener.onAdShowFailed(adSlotId, 0, (String) extra.get("error"));
            }

            @Override
            public void centrixLinkVideoADAction(Map extra) {
                SdkLog.logDebug(sdkKey, "centrixLinkVideoADAction, ADID=" + extra.get("ADID") + ",adSlotId=" + adSlotId);
                listener.onAdClick(adSlotId);
            }

            @Override
            public void centrixLinkVideoADClose(Map extra) {
                // Both flags are read from the extra map and unboxed to boolean.
                boolean playFinished = (Boolean) extra.get("playFinished");
                boolean isClick = (Boolean) extra.get("isClick");
                SdkLog.logDebug(sdkKey, "centrixLinkVideoADClose, ADID=" + extra.get("ADID") + ", adSlotId=" + adSlotId + ", playFinished=" + playFinished + ", isClick=" + isClick);
                // A finished play reports completion before the close.
                if (playFinished) {
                    listener.onAdComplete(adSlotId);
                }
                listener.onAdClose(adSlotId);
            }
        });
    }

    @Override
    public void load(Activity activity, String adSlotId) {
        // Does nothing before init or after release, since both leave params null.
        if (params == null) {
            return;
        }
        // Starts the SDK with params.appId and params.appKey. The adSlotId argument is not passed
        // on.
        Centrixlink.sharedInstance().startWithAppID(activity, params.appId, params.appKey);
    }

    @Override
    public boolean hasAd(String adSlotId) {
        // Playability is SDK-wide, so every slot id gets the same answer.
        return Centrixlink.sharedInstance().isAdPlayable();
    }

    @Override
    public void show(Activity activity, String adSlotId) {
        // Nothing is played, and no failure is reported, when the SDK has no playable ad.
        if (hasAd(adSlotId)) {
            // play video
            AdConfig adConfig = new AdConfig();
            adConfig.setCentrixlinkOrientations("default");
            adConfig.setCentrixlinkIECAutoClose(false);
            adConfig.setOptionKeyExtra1("****");

            // 透传参数
            Bundle bundle = new Bundle();
            bundle.putString("Your parameter name", "Your parameter value");
            bundle.putInt("Your parameter name1", 1);
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("1");
            bundle.putStringArrayList("Your parameter name2", arrayList);
            // The bundle is attached to the AdConfig, so the SDK receives it with the play
            // request.
            adConfig.setBundle(bundle);

            // Show and close events from this play arrive at the listener registered in init.
            Centrixlink.sharedInstance().playAD(activity, adConfig);
        }
    }

    @Override
    public void release(Activity activity) {
        super.release(activity);
        // A null params makes load return early until init runs again.
        params = null;
        // After this, SDK events no longer reach the inherited listener until init registers one
        // again.
        Centrixlink.sharedInstance().clearEventListeners();
        Centrixlink.sharedInstance().setDebugCallBack(null);
    }
}
