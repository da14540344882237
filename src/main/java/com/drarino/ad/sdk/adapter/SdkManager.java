/*
 * Picks one ad SDK adapter per platform ad slot and runs a load-and-show cycle through it.
 * initSdks builds the adapter map from the DSP configs, and checkInitResult reports once every
 * config has either succeeded or failed. Only on full success does bindListeners attach callbacks
 * that map DSP slot ids back to platform slot ids, forward events to the shared listener and send
 * tracking reports. loadAd weights the adapters for the slot, selectSdks draws one at random and
 * loadingAds records it. hasAd reads that record and showAd consumes it, and release clears all of
 * this shared state.
 */
package com.drarino.ad.sdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.drarino.ad.sdk.AdListener;
import com.drarino.ad.sdk.InitListener;
import com.drarino.ad.sdk.config.ConfigManager;
import com.drarino.ad.sdk.config.SdkException;
import com.drarino.ad.sdk.config.SdkLog;
import com.drarino.ad.sdk.config.TrackReporter;
import com.drarino.ad.sdk.rewardvideo.MintegralAdapter;
import com.drarino.ad.sdk.rewardvideo.NgaAdapter;
import com.drarino.ad.sdk.rewardvideo.TouTiaoAdapter;
import com.drarino.ad.sdk.rewardvideo.YinyiAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class SdkManager {
    private static String logTag = "SdkManager";
    private static SdkManager instance;

    /**
     * The outer listener is read on each SDK callback rather than captured, so a later setListener
     * call also applies to adapters that are already bound.
     */
    private AdListener listener;
    private Map<String, AdSdkAdapter> sdks = new HashMap<>(5);  // 已初始化或初始化成功的SDK

    /**
     * Holds the keys of configs whose init failed or that matched no known adapter. Together with
     * sdks it tells checkInitResult when every config has reported.
     */
    private final Set<String> failedSdks = new TreeSet<>();
    private Map<String, AdSdkAdapter> loadingAds = new HashMap<>(5);    // 加载中的广告记录
    /**
     * Posts asynchronous init results back to the main thread, so those updates to sdks and
     * failedSdks run there.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SdkManager getInstance() {
        if (instance == null)
            instance = new SdkManager();
        return instance;
    }

    private SdkManager() {
    }

    public void setListener(AdListener l) {
        listener = l;
    }

    AdListener getListener() {
        return listener;
    }

    public void initSdks(final Activity activity, final List<ConfigManager.DspConfig> dspConfigs, final boolean debugMode, final InitListener listener) {
        // Both collections are cleared first so that results from an earlier run do not count
        // toward this run's total.
        sdks.clear();
        failedSdks.clear();

        for (final ConfigManager.DspConfig dspConfig : dspConfigs) {
            AdSdkAdapter.SdkParams params = new AdSdkAdapter.SdkParams();
            params.appId = dspConfig.appId;
            params.appKey = dspConfig.appKey;
            params.appName = dspConfig.appName;
            params.keywords = dspConfig.keywords;

            // These adapters initialize synchronously and count as ready as soon as they are
            // added. Entries whose key matches none of these branches count as failed.
            if (dspConfig.key.equalsIgnoreCase("mobvista")) {
                MintegralAdapter.getInstance().init(activity, params, debugMode, null);
                sdks.put(dspConfig.key, MintegralAdapter.getInstance());
            } else if (dspConfig.key.equalsIgnoreCase("toutiao")) {
                TouTiaoAdapter.getInstance().init(activity, params, debugMode, null);
                sdks.put(dspConfig.key, TouTiaoAdapter.getInstance());
            } else if (dspConfig.key.equalsIgnoreCase("jiuyou")) {
                // 九游 SDK 异步初始化，结果回到主线程后再检查整体初始化状态
                NgaAdapter.getInstance().init(activity, params, debugMode, new InitListener() {
                    @Override
                    public void onSuccess() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sdks.put(dspConfig.key, NgaAdapter.getInstance());
                                checkInitResult(activity, dspConfigs, listener);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                failedSdks.add(dspConfig.key);
                                checkInitResult(activity, dspConfigs, listener);
                            }
                        });
                    }
                });
            } else if (dspConfig.key.equalsIgnoreCase("yinyi")) {
                YinyiAdapter.getInstance().init(activity, params, debugMode, null);
                sdks.put(dspConfig.key, YinyiAdapter.getInstance());
            } else {
                failedSdks.add(dspConfig.key);
            }
        }
        // Handles the case where every config finished synchronously. If an asynchronous init is
        // still pending, the counts fall short and its callback makes the final check. Example:
        // configs mobvista and jiuyou give 1 + 0 against 2 here, and a later jiuyou success makes
        // it 2 + 0 and reports success.
        checkInitResult(activity, dspConfigs, listener);
    }

    /**
     * Does nothing until ready plus failed equals the number of configs. At that point a single
     * failure fails the whole init, and adapter callbacks are bound only on full success. An empty
     * config list fails at once.
     */
    private void checkInitResult(Activity activity, List<ConfigManager.DspConfig> dspConfigs, InitListener listener) {
        if (dspConfigs == null || dspConfigs.isEmpty()) {
            listener.onFailed();
            return;
        }
        if (sdks.size() + failedSdks.size() == dspConfigs.size()) {
            if (failedSdks.isEmpty()) {
                bindListeners(activity, sdks);
                listener.onSuccess();
            } else {
                listener.onFailed();
            }
        }
    }

    // 给各个 SDK 绑定回调，把 DSP 的广告位映射回当前平台的广告位后再分发事件并上报
    private void bindListeners(final Activity activity, Map<String, AdSdkAdapter> sdks) {
        for (final AdSdkAdapter adapter : sdks.values()) {
            adapter.setAdListener(new AdListener() {
                @Override
                public void onAdLoadSuccess(String adSlotId) {
                    // Every callback first maps the DSP slot id back to its platform slot, and the
                    // outer listener receives the platform id. Tracking is given the DSP slot id
                    // and builds its own event.
                    ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().findSlotByDsp(adapter.sdkKey, adSlotId);
                    SdkLog.logDebug(logTag, "onAdLoadSuccess  adSlotId=" + slotConfig.slotId);
                    if (listener != null) {
                        listener.onAdLoadSuccess(slotConfig.slotId);
                    }
                    TrackReporter.reportLoadAdResponse(activity, buildTrackEvent(adapter.sdkKey, adSlotId));
                }

                @Override
                public void onAdLoadFailed(String adSlotId, int errCode, String errMsg) {
                    ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().findSlotByDsp(adapter.sdkKey, adSlotId);
                    // Dropping the loadingAds record lets loadAd run again for this slot; without
                    // this, every later load would throw "is loading ad".
                    loadingAds.remove(slotConfig.slotId);
                    SdkLog.logDebug(logTag, "onAdLoadFailed  adSlotId=" + slotConfig.slotId + ",errCode=" + errCode + ",errMsg=" + errMsg);
                    if (listener != null) {
                        // The DSP error code and message are only logged; the outer listener
                        // receives 0 and an empty string.
                        listener.onAdLoadFailed(slotConfig.slotId, 0, "");
                    }
                }

                @Override
                public void onAdShowSuccess(String adSlotId) {
                    ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().findSlotByDsp(adapter.sdkKey, adSlotId);
                    SdkLog.logDebug(logTag, "onAdShowSuccess  adSlotId=" + slotConfig.slotId);
                    if (listener != null) {
                        listener.onAdShowSuccess(slotConfig.slotId);
                    }
                    TrackReporter.reportShowAd(activity, buildTrackEvent(adapter.sdkKey, adSlotId));
                }

                @Override
                public void onAdShowFailed(String adSlotId, int errCode, String errMsg) {
                    ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().findSlotByDsp(adapter.sdkKey, adSlotId);
                    SdkLog.logDebug(logTag, "onAdShowFailed  adSlotId=" + slotConfig.slotId + ",errCode=" + errCode + ",errMsg=" + errMsg);
                    if (listener != null) {
                        listener.onAdShowFailed(slotConfig.slotId, 0, "");
                    }
                }

                @Override
                public void onAdClick(String adSlotId) {
                    ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().findSlotByDsp(adapter.sdkKey, adSlotId);
                    SdkLog.logDebug(logTag, "onAdClick  adSlotId=" + slotConfig.slotId);
                    if (listener != null) {
                        listener.onAdClick(slotConfig.slotId);
                    }
                    TrackReporter.reportClickAd(activity, buildTrackEvent(adapter.sdkKey, adSlotId));
                }

                @Override
                public void onAdClose(String adSlotId) {
                    ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().findSlotByDsp(adapter.sdkKey, adSlotId);
                    SdkLog.logDebug(logTag, "onAdClose  adSlotId=" + slotConfig.slotId);
                    if (listener != null) {
                        listener.onAdClose(slotConfig.slotId);
                    }
                    TrackReporter.reportCloseAd(activity, buildTrackEvent(adapter.sdkKey, adSlotId));
                }

                @Override
                public void onAdComplete(String adSlotId) {
                    ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().findSlotByDsp(adapter.sdkKey, adSlotId);
                    SdkLog.logDebug(logTag, "onAdComplete  adSlotId=" + slotConfig.slotId);
                    if (listener != null) {
                        listener.onAdComplete(slotConfig.slotId);
                    }
                    TrackReporter.reportComplete(activity, buildTrackEvent(adapter.sdkKey, adSlotId));
                }
            });
        }
    }

    /**
     * Throws while the slot still has a loadingAds record. That record lasts from the start of a
     * load until the load fails or showAd consumes it.
     */
    public void loadAd(Activity activity, ConfigManager.SlotConfig slotConfig) throws SdkException {
        if (loadingAds.containsKey(slotConfig.slotId)) {
            throw new SdkException("is loading ad");
        }

        // 首先是重置所有 SDK 的权重，然后重新分配权重
        for (AdSdkAdapter adapter : sdks.values()) {
            // Weights are reset so that adapters not listed for this slot keep 0, and selectSdks
            // then drops them.
            adapter.setProbability(0);
        }
        for (ConfigManager.DspSlot dspSlot : slotConfig.dspSlots.values()) {
            sdks.get(dspSlot.dsp.key).setProbability(dspSlot.probability);
        }

        TrackReporter.LoadRequest loadRequest = new TrackReporter.LoadRequest(ConfigManager.getInstance().getAppId(), slotConfig.slotId);

        logSdks(sdks.values(), "source sdk");

        // 按权重随机排序，从第一个 SDK 加载广告
        List<AdSdkAdapter> sorted = selectSdks(sdks.values(), slotConfig.adCount);
        logSdks(sorted, "sorted sdk");

        // The list is empty when no adapter has a positive weight, or when adCount is 0 or less
        // with two or more candidates.
        if (sorted.isEmpty()) {
            throw new SdkException("load ad failed");
        }
        AdSdkAdapter adapter = sorted.get(0);
        // The adapter is recorded before load is called so that its load callbacks, hasAd and
        // showAd can find it. The record is rolled back if the adapter has no DSP slot in this
        // slot config.
        loadingAds.put(slotConfig.slotId, adapter);
        ConfigManager.DspSlot selectedSlot = slotConfig.dspSlots.get(adapter.sdkKey);
        if (selectedSlot == null) {
            loadingAds.remove(slotConfig.slotId);
            throw new SdkException("load ad failed");
        } else {
            adapter.load(activity, selectedSlot.slotId);
            loadRequest.addItem(selectedSlot.dsp.key, selectedSlot.dsp.appId, selectedSlot.slotId);
        }

        TrackReporter.reportLoadAdRequest(activity, loadRequest);
    }

    // 检测当前广告位是否有可用广告
    public boolean hasAd(ConfigManager.SlotConfig slotConfig) {
        // Returns true only when this slot has a load record and the recorded adapter reports an
        // ad for its DSP slot id. A slot that was never loaded, or was already shown, gives false.
        AdSdkAdapter adapter = loadingAds.get(slotConfig.slotId);
        if (adapter != null) {
            ConfigManager.DspSlot dspSlot = slotConfig.dspSlots.get(adapter.sdkKey);
            if (dspSlot != null) {
                return adapter.hasAd(dspSlot.slotId);
            }
        }
        return false;
    }

    public void showAd(Activity activity, ConfigManager.SlotConfig slotConfig) throws SdkException {
        // The record is removed before showing, so each load allows at most one showAd. The slot
        // can be loaded again afterwards, even if the SDK later reports a show failure.
        AdSdkAdapter adapter = loadingAds.remove(slotConfig.slotId);
        if (adapter == null) {
            throw new SdkException("no ad to show, please load ad first");
        }
        ConfigManager.DspSlot dspSlot = slotConfig.dspSlots.get(adapter.sdkKey);
        if (dspSlot == null) {
            throw new SdkException("no ad to show, please load ad first");
        } else {
            adapter.show(activity, dspSlot.slotId);
            TrackReporter.reportRequestShowAd(activity, buildTrackEvent(adapter.sdkKey, dspSlot.slotId));
        }
    }

    /**
     * Each adapter drops its listener, then all state is cleared. Removing handler callbacks
     * discards asynchronous init results already posted but not yet run, so they cannot refill
     * sdks afterwards.
     */
    public void release(Activity activity) {
        for (AdSdkAdapter adapter : sdks.values()) {
            adapter.release(activity);
        }
        listener = null;
        sdks.clear();
        failedSdks.clear();
        loadingAds.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a tracking event from a DSP key and DSP slot id. It looks up the DSP slot to get the
     * DSP app id, and the platform slot that owns it.
     */
    static TrackReporter.TrackEvent buildTrackEvent(String sdkKey, String dspSlotId) {
        ConfigManager.DspSlot dspSlot = ConfigManager.getInstance().getDspSlot(sdkKey, dspSlotId);
        ConfigManager.SlotConfig slotConfig = ConfigManager.getInstance().findSlotByDsp(sdkKey, dspSlotId);
        return new TrackReporter.TrackEvent(ConfigManager.getInstance().getAppId(),
                slotConfig.slotId, sdkKey, dspSlot.dsp.appId, dspSlotId);
    }

    /**
     * Returns up to count adapters in draw order. Each draw picks among the adapters left, with
     * chance proportional to weight, and adapters with weight 0 or less are excluded. With one or
     * no candidate, the filtered list is returned without any draw.
     */
    private List<AdSdkAdapter> selectSdks(Collection<AdSdkAdapter> adapters, int count) {
        List<AdSdkAdapter> sdkList = new ArrayList<>(adapters.size());
        for (AdSdkAdapter sdk : adapters) {
            if (sdk.probability > 0) {
                sdkList.add(sdk);
            }
        }
        if (sdkList.size() <= 1) {
            return sdkList;
        }

        // Sorting by ascending weight only fixes which interval each adapter gets; it does not
        // change any adapter's chance.
        Collections.sort(sdkList, new Comparator<AdSdkAdapter>() {
            @Override
            public int compare(AdSdkAdapter o1, AdSdkAdapter o2) {
                return compareProbability(o1, o2);
            }

            public int compareProbability(AdSdkAdapter o1, AdSdkAdapter o2) {
                int p1 = o1.probability;
                int p2 = o2.probability;
                return p1 < p2 ? -1 : (p1 == p2 ? 0 : 1);
            }
        });

        // 按权重的累计比例随机抽取，直到取满 count 个
        List<AdSdkAdapter> result = new ArrayList<>();
        while (sdkList.size() > 0 && result.size() < count) {
            List<Double> percentages = new ArrayList<>();
            int sum = 0;
            for (AdSdkAdapter sdk : sdkList) {
                sum += sdk.probability;
            }
            int current = 0;
            for (AdSdkAdapter sdk : sdkList) {
                current += sdk.probability;
                // The cumulative shares end at 1.0; for example, weights 20, 30 and 50 give 0.2,
                // 0.5 and 1.0.
                percentages.add(current / (double) sum);
            }
            Double randomDouble = Math.random();
            percentages.add(randomDouble);
            Collections.sort(percentages);

            // After sorting, the random value's position equals the number of shares below it,
            // which is the index of the adapter whose interval holds it. Example: 0.3 sorts into
            // 0.2, 0.3, 0.5, 1.0 at index 1, picking the weight-30 adapter. Math.random stays
            // below 1.0, so the index never passes the last adapter.
            int index = percentages.indexOf(randomDouble);
            AdSdkAdapter selectedSdk = sdkList.get(index);
            // The pick is removed and the shares are recomputed, so the next draw is among the
            // rest: with 30 gone, weights 20 and 50 give about 0.286 and 1.0.
            sdkList.remove(index);
            result.add(selectedSdk);
        }
        return result;
    }

    private void logSdks(Collection<AdSdkAdapter> adapters, String desc) {
        for (AdSdkAdapter adapter : adapters) {
            SdkLog.logDebug(logTag, desc + ", SDK_KEY=" + adapter.sdkKey + ", probability=" + adapter.probability);
        }
    }
}
