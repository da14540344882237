/*
 * Fetches an app's ad configuration from the back end and serves it to the rest of the SDK from
 * one shared instance. requestConfig posts the device and app ids, hands the UTF-8 JSON answer to
 * parse and only then calls its listener, so getDspList, getSlot and the reverse lookups see the
 * new config from onSuccess on. parse links each slot entry to a DspConfig of the same answer, so
 * a DspSlot reaches its DSP's key and app id directly.
 */
package com.drarino.ad.sdk.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the app's config from the back end: the DSPs to init and the platform slots, each mapped
 * to the DSPs' own slots with their weights.
 */
public class ConfigManager {

    private static String TAG = "ConfigManager";
    private static ConfigManager instance;

    private String appId;
    /**
     * Both start empty, so getDspList gives an empty list and getSlot null before any config has
     * parsed.
     */
    private List<DspConfig> dspList = new ArrayList<>();
    private Map<String, SlotConfig> slots = new HashMap<>();

    public static ConfigManager getInstance() {
        if (instance == null)
            instance = new ConfigManager();
        return instance;
    }

    private ConfigManager() {
    }

    public interface ConfigListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * The back end answers a refused app id or a failed request with an empty response, which is
     * reported as a failure, like a config that does not parse.
     */
    public void requestConfig(Context context, final String appId, final ConfigListener listener) {
        String body = null;
        try {
            // The body carries u, the MD5 device id from DeviceInfo, and a, the app id.
            JSONObject object = new JSONObject();
            object.put("u", DeviceInfo.getUuid(context));
            object.put("a", appId);
            body = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://tracker.example/v1/config";
        SdkLog.logDebug(TAG, "requestConfig Url=" + url + ",appId=" + appId);
        HttpHelper.post(context, url, body.getBytes(), new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(byte[] response) {
                try {
                    // Any JSONException from parse, including an unknown DSP in a slot, becomes
                    // onFailure; onSuccess follows only once parse has replaced the config.
                    parse(appId, new JSONObject(new String(response, "UTF-8")));
                } catch (JSONException | UnsupportedEncodingException e) {
                    SdkLog.logError(TAG, "config parse failed: " + e.getMessage());
                    listener.onFailure();
                    return;
                }
                listener.onSuccess();
            }

            @Override
            public void onEmpty() {
                listener.onFailure();
            }
        });
    }

    /** 解析配置，全部成功后才替换当前配置 */
    private void parse(String appId, JSONObject config) throws JSONException {
        // LinkedHashMap keeps the DSPs in the answer's order, which getDspList later returns; a
        // repeated key replaces the earlier DspConfig but keeps its first position.
        Map<String, DspConfig> dsps = new LinkedHashMap<>();
        JSONArray dspArray = config.getJSONArray("dsps");
        for (int i = 0; i < dspArray.length(); i++) {
            JSONObject object = dspArray.getJSONObject(i);
            DspConfig dsp = new DspConfig();
            // key is required, since getString throws when it is missing; the other four fields
            // are optional and read with optString's default.
            dsp.key = object.getString("key");
            dsp.appId = object.optString("appId");
            dsp.appKey = object.optString("appKey");
            dsp.appName = object.optString("appName");
            dsp.keywords = object.optString("keywords");
            dsps.put(dsp.key, dsp);
        }
        Map<String, SlotConfig> slotMap = new HashMap<>();
        JSONArray slotArray = config.getJSONArray("slots");
        for (int i = 0; i < slotArray.length(); i++) {
            JSONObject object = slotArray.getJSONObject(i);
            SlotConfig slot = new SlotConfig();
            slot.slotId = object.getString("slotId");
            slot.adCount = object.optInt("adCount", 1);
            JSONArray dspSlotArray = object.getJSONArray("dspSlots");
            for (int j = 0; j < dspSlotArray.length(); j++) {
                JSONObject dspSlotObject = dspSlotArray.getJSONObject(j);
                DspSlot dspSlot = new DspSlot();
                // A slot may only name DSPs listed under dsps: an entry with dsp "x" when only
                // "mobvista" is defined throws here and fails the whole parse.
                dspSlot.dsp = dsps.get(dspSlotObject.getString("dsp"));
                if (dspSlot.dsp == null) {
                    throw new JSONException("unknown dsp in slot " + slot.slotId);
                }
                dspSlot.slotId = dspSlotObject.getString("slotId");
                // Required: getInt throws when probability is missing or not numeric.
                dspSlot.probability = dspSlotObject.getInt("probability");
                // Keyed by DSP key, so two entries for one DSP in a slot keep only the last; a
                // repeated slotId below likewise keeps only the last slot.
                slot.dspSlots.put(dspSlot.dsp.key, dspSlot);
            }
            slotMap.put(slot.slotId, slot);
        }
        // Nothing is assigned until both loops finish, so any throw above leaves the previous
        // appId, DSP list and slots in use.
        this.appId = appId;
        this.dspList = new ArrayList<>(dsps.values());
        this.slots = slotMap;
    }

    public String getAppId() {
        return appId;
    }

    public List<DspConfig> getDspList() {
        return dspList;
    }

    /** 平台广告位配置，配置中没有时返回 null */
    public SlotConfig getSlot(String slotId) {
        return slots.get(slotId);
    }

    /** 由 DSP 的广告位找回平台广告位 */
    public SlotConfig findSlotByDsp(String dspKey, String dspSlotId) {
        // Linear scan; if two platform slots use the same slot id on one DSP, which one is
        // returned depends on HashMap iteration order.
        for (SlotConfig slot : slots.values()) {
            DspSlot dspSlot = slot.dspSlots.get(dspKey);
            if (dspSlot != null && dspSlot.slotId.equals(dspSlotId)) {
                return slot;
            }
        }
        return null;
    }

    public DspSlot getDspSlot(String dspKey, String dspSlotId) {
        SlotConfig slot = findSlotByDsp(dspKey, dspSlotId);
        // Null when no platform slot maps to this DSP slot; otherwise that slot's entry for the
        // DSP, which links back to its DspConfig.
        return slot == null ? null : slot.dspSlots.get(dspKey);
    }

    /** 配置中的一个 DSP */
    public static class DspConfig {
        public String key;
        public String appId;
        public String appKey;
        public String appName;
        public String keywords;
    }

    /** 平台广告位 */
    public static class SlotConfig {
        public String slotId;
        public int adCount;
        /** DSP key -> 该 DSP 的广告位 */
        public Map<String, DspSlot> dspSlots = new HashMap<>();
    }

    /** 平台广告位在某个 DSP 上的广告位及权重 */
    public static class DspSlot {
        public DspConfig dsp;
        public String slotId;
        public int probability;
    }
}
