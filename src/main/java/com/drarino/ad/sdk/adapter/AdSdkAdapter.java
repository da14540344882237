package com.drarino.ad.sdk.adapter;

import android.app.Activity;

import com.drarino.ad.sdk.AdListener;

/**
 * Base class for each DSP SDK adapter. SdkManager keeps one instance per configured DSP and drives
 * it through load, hasAd, show and release.
 */
public abstract class AdSdkAdapter {

    protected AdListener listener;
  public   String sdkKey;         // 该 SDK 的唯一标识，用来区分不同的 SDK

    /**
     * Zero means the adapter is left out of selection for the current load. SdkManager resets
     * every weight to zero before each load.
     */
    public int probability;   // 该 SDK 在当前广告位的权重，由 SdkManager 在加载广告时设置

    /** 设置当前广告位的权重 */
    public void setProbability(int p) {
        probability = p;
    }

    /** 设置回调接口 */
    public void setAdListener(AdListener l) {
        listener = l;
    }

    /** 预加载广告 */
    public abstract void load(Activity activity, String adSlotId);

    /** 检测是否有可用广告 */
    public abstract boolean hasAd(String adSlotId);

    /** 展示广告 */
    public abstract void show(Activity activity, String adSlotId);

    /** 释放资源 */
    public void release(Activity activity) {
        // Clearing the listener stops events from reaching the manager after release.
        listener = null;
    }

    /** 初始化 SDK 所需参数 */
    public static class SdkParams {
        /** DSP SDK 在当前广告平台配置的应用 ID */
        public String appId;

        /** DSP SDK 在当前广告平台配置的应用名称 */
        public String appName;

        /** DSP SDK 在当前广告平台配置的应用 Key */
        public String appKey;

        /** 某些 SDK 特有的一些特征字段 */
        public String keywords;
    }
}
