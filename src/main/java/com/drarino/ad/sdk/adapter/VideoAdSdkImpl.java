/*
 * Acts as the public entry point of the video ad SDK as one shared instance, checking thread and
 * state before handing work to ConfigManager and SdkManager. init fetches the remote config and
 * then has SdkManager initialize the listed SDKs, marking itself ready only when both succeed. A
 * failed config fetch or SDK init calls destroy so that init can be tried again. loadAd, hasAd and
 * showAd work only on the main thread after init, and they turn errors into onAdLoadFailed or
 * onAdShowFailed calls on the listener held by SdkManager.
 */
package com.drarino.ad.sdk.adapter;

import android.app.Activity;
import android.os.Looper;

import com.drarino.ad.sdk.AdListener;
import com.drarino.ad.sdk.InitListener;
import com.drarino.ad.sdk.DrarinoVideoAdSdk;
import com.drarino.ad.sdk.PermissionRequestActivity;
import com.drarino.ad.sdk.config.ConfigManager;
import com.drarino.ad.sdk.config.SdkException;
import com.drarino.ad.sdk.config.SdkLog;

import java.util.List;

public class VideoAdSdkImpl extends DrarinoVideoAdSdk {
    private static String logTag = "DrarinoVideoAdSdk";
    private static VideoAdSdkImpl instance;

    public static VideoAdSdkImpl getInstance() {
        if (instance == null)
            instance = new VideoAdSdkImpl();
        return instance;
    }

    private VideoAdSdkImpl() {
    }

    @Override
    public int getVersionCode() {
        return 3;
    }

    /**
     * Non-null from the start of init until destroy. Together with initialized it decides isReady,
     * and on its own it blocks a second init.
     */
    private Activity activity;

    /**
     * 初始化，必须最先第一个调用的方法。
     * <p>
     * 在非 UI 线程调用将通过 {@code listener} 回调初始化失败。
     *
     * @param activity  用于初始化动作的执行
     * @param appId     平台的 appId
     * @param debugMode 是否启用调试模式
     * @param listener  初始化结果回调
     */
    @Override
    public void init(final Activity activity, final String appId, final boolean debugMode, final InitListener listener) {
        try {
            // 设置日志输出模式
            SdkLog.setDebug(debugMode);

            // 打印初始化信息
            SdkLog.logDebug(logTag, "start init  appId=" + appId + ",debugMode=" + debugMode + ", t=" + Looper.myLooper());
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new SdkException("is not main thread");
            }
            if (activity == null || listener == null) {
                throw new SdkException("parameter error");
            }
            // this.activity is set before the asynchronous config request, so a second init made
            // while the first is still pending also throws here.
            if (this.activity != null) {
                throw new SdkException("has initialized");
            }

            // 绑定 Activity 实例，以及申请相关权限
            this.activity = activity;
            requestPermission(activity);

            SdkLog.logDebug(logTag, "start load config  appId=" + appId);
            ConfigManager.getInstance().requestConfig(this.activity, appId, new ConfigManager.ConfigListener() {
                @Override
                public void onSuccess() {
                    List<ConfigManager.DspConfig> list = ConfigManager.getInstance().getDspList();
                    SdkManager.getInstance().initSdks(VideoAdSdkImpl.this.activity, list, debugMode, new InitListener() {
                        @Override
                        public void onSuccess() {
                            SdkLog.logDebug(logTag, "init onSuccess  appId=" + appId + ",debugMode=" + debugMode);
                            // Set only here, so loadAd, showAd and hasAd stay rejected until the
                            // config fetch and every SDK init have succeeded.
                            initialized = true;
                            listener.onSuccess();
                        }

                        @Override
                        public void onFailed() {
                            SdkLog.logDebug(logTag, "init onFailed  appId=" + appId + ",debugMode=" + debugMode);
                            // Resets activity and SdkManager so that a later init is not rejected
                            // as already initialized.
                            destroy();
                            listener.onFailed();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    SdkLog.logDebug(logTag, "init onFailed load config failed appId=" + appId + ",debugMode=" + debugMode);
                    destroy();
                    listener.onFailed();
                }
            });

        } catch (SdkException e) {
            SdkLog.logDebug(logTag, "init exception:" + e.getMessage());
            // The listener may be null here, because the thread check runs before the parameter
            // check.
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * Ready flag, set by the successful SdkManager init callback and cleared by destroy.
     */
    private boolean initialized;

    private boolean isReady() {
        return this.activity != null && this.initialized;
    }

    /** 申请一些必要权限 */
    private void requestPermission(Activity activity) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return;
        }
        PermissionRequestActivity.requestPermissions(activity);
    }

    /**
     * 设置回调接口，用于广告的加载、展示等相关事件的回调。
     * <p>
     * 在非 UI 线程调用将被忽略。
     *
     * @param listener 回调
     */
    @Override
    public void setAdListener(AdListener listener) {
        SdkLog.logDebug(logTag, "setAdListener");
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return;
        }
        // The listener is stored in SdkManager, which forwards SDK events to it. loadAd and showAd
        // also use that stored copy to report their own failures.
        SdkManager.getInstance().setListener(listener);
    }

    /**
     * 开始广告的加载。
     * <p>
     * 在非 UI 线程调用将通过 {@code onAdLoadFailed} 回调失败。
     *
     * @param adSlotId 广告位ID
     */
    @Override
    public void loadAd(String adSlotId) {
        try {
            SdkLog.logDebug(logTag, "start to loadAd adSlotId=" + adSlotId);
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new SdkException("is not main thread");
            }
            if (!isReady()) {
                throw new SdkException("please init first");
            }
            ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().getSlot(adSlotId);
            if (slotConfig == null) {
                throw new SdkException("load ad failed, slot id is wrong");
            }
            // Exceptions thrown by SdkManager, such as a slot that is already loading, reach the
            // catch below and become onAdLoadFailed with the exception message. Failures reported
            // by an SDK instead arrive with code 0 and an empty message.
            SdkManager.getInstance().loadAd(activity, slotConfig);
        } catch (SdkException e) {
            SdkLog.logDebug(logTag, "loadAd failed for slot:" + adSlotId + ", exception:" + e.getMessage());
            if (SdkManager.getInstance().getListener() != null) {
                SdkManager.getInstance().getListener().onAdLoadFailed(adSlotId, 0, e.getMessage());
            }
        }
    }

    /**
     * 当前广告位是否有已加载的广告可以展示。
     * <p>
     * 在非 UI 线程调用将返回 {@code false}。
     *
     * @param adSlotId 广告位ID
     */
    @Override
    public boolean hasAd(String adSlotId) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return false;
        }
        if (!isReady()) {
            return false;
        }

        ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().getSlot(adSlotId);
        return SdkManager.getInstance().hasAd(slotConfig);
    }

    /**
     * 展示广告。
     * <p>
     * 在非 UI 线程调用将通过 {@code onAdShowFailed} 回调失败。
     *
     * @param adSlotId 广告位ID
     */
    @Override
    public void showAd(String adSlotId) {
        try {
            SdkLog.logDebug(logTag, "start to showAd adSlotId=" + adSlotId);
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new SdkException("is not main thread");
            }
            if (!isReady()) {
                throw new SdkException("please init first");
            }
            // hasAd repeats the thread and ready checks and also needs a load record for this
            // slot, so showing without a finished load is reported as a show failure.
            if (!hasAd(adSlotId)) {
                throw new SdkException("no ad to show, please load ad first");
            }
            ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().getSlot(adSlotId);
            SdkManager.getInstance().showAd(activity, slotConfig);
        } catch (SdkException e) {
            SdkLog.logDebug(logTag, "showAd failed for slot:" + adSlotId + ", exception:" + e.getMessage());
            if (SdkManager.getInstance().getListener() != null) {
                SdkManager.getInstance().getListener().onAdShowFailed(adSlotId, 0, e.getMessage());
            }
        }
    }

    /**
     * 释放所有 SDK 及加载中的广告记录。
     * <p>
     * 在非 UI 线程调用将被忽略。
     */
    @Override
    public void destroy() {
        SdkLog.logDebug(logTag, "destroy(), t=" + Looper.myLooper());
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return;
        }
        // SdkManager.release runs before activity is cleared because it passes the activity to
        // each adapter's release.
        SdkManager.getInstance().release(activity);
        activity = null;
        initialized = false;
    }
}
