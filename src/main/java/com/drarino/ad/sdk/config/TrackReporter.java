/*
 * Sends ad lifecycle events as JSON POSTs to fixed tracker URLs through HttpHelper.post with no
 * callback, so results and failures are never seen here. reportLoadAdRequest starts a new session
 * id and sends the request with its list of source entries. Every other report builds one flat
 * body with buildEventJson and reuses the current id. Because sessionId is static and shared by
 * all calls, events sent before the first load request carry no id, and events after a new load
 * request carry the new one.
 */
package com.drarino.ad.sdk.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackReporter {

    private static String TAG = "TrackReporter";

    /**
     * Null until the first reportLoadAdRequest. It is read by both body builders and every debug
     * log, and replaced on each new load request.
     */
    private static String sessionId;

    private static void refreshSessionId(Context context) {
        // A random UUID with its four hyphens removed, leaving 32 hex characters.
        sessionId = UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static void reportLoadAdRequest(Context context, LoadRequest loadRequest) {
        // The id must be refreshed before the body is built, because buildLoadRequestJson reads
        // sessionId.
        refreshSessionId(context);
        String url = "https://tracker.example/v1/track/req";
        SdkLog.logDebug(TAG, "reportLoadAdReq Url=" + url + ",sessionId=" + sessionId);
        // getBytes uses the platform default charset. With a null callback, deliver discards
        // whatever the request returns.
        HttpHelper.post(context, url, buildLoadRequestJson(context, loadRequest).getBytes(), null);
    }

    /**
     * There is no session refresh here, so the event is tied to the id from the most recent
     * reportLoadAdRequest.
     */
    public static void reportLoadAdResponse(Context context, TrackEvent trackEvent) {
        String body = buildEventJson(context, trackEvent);
        String url = "https://tracker.example/v1/track/resp";
        SdkLog.logDebug(TAG, "reportLoadAdResp Url=" + url +",sessionId=" + sessionId);
        HttpHelper.post(context, url, body.getBytes(), null);
    }

    public static void reportRequestShowAd(Context context, TrackEvent trackEvent) {
        String body = buildEventJson(context, trackEvent);
        String url = "https://tracker.example/v1/track/reqimpr";
        SdkLog.logDebug(TAG, "reportRequestShowAd Url=" + url +",sessionId=" + sessionId);
        HttpHelper.post(context, url, body.getBytes(), null);
    }

    public static void reportShowAd(Context context, TrackEvent trackEvent) {
        String body = buildEventJson(context, trackEvent);
        String url = "https://tracker.example/v1/track/impr";
        SdkLog.logDebug(TAG, "reportShowAd Url=" + url +",sessionId=" + sessionId);
        HttpHelper.post(context, url, body.getBytes(), null);
    }

    public static void reportClickAd(Context context, TrackEvent trackEvent) {
        String body = buildEventJson(context, trackEvent);
        String url = "https://tracker.example/v1/track/clk";
        SdkLog.logDebug(TAG, "reportClickAd Url=" + url +",sessionId=" + sessionId);
        HttpHelper.post(context, url, body.getBytes(), null);
    }

    public static void reportCloseAd(Context context, TrackEvent trackEvent) {
        String body = buildEventJson(context, trackEvent);
        String url = "https://tracker.example/v1/track/cls";
        SdkLog.logDebug(TAG, "reportCloseAd Url=" + url +",sessionId=" + sessionId);
        HttpHelper.post(context, url, body.getBytes(), null);
    }

    public static void reportComplete(Context context, TrackEvent trackEvent) {
        String body = buildEventJson(context, trackEvent);
        String url = "https://tracker.example/v1/track/cplt";
        SdkLog.logDebug(TAG, "reportComplete Url=" + url +",sessionId=" + sessionId);
        HttpHelper.post(context, url, body.getBytes(), null);
    }

    /**
     * Writes the keys u, si, a, s and ds. JSONObject.put drops null values, so si is left out
     * while sessionId is null, and a or s is left out when that field is null. Returns null on
     * JSONException.
     */
    private static String buildLoadRequestJson(Context context, LoadRequest loadRequest) {
        String body = null;
        try {
            JSONObject object = new JSONObject();
            object.put("u", DeviceInfo.getUuid(context));
            object.put("si", sessionId);
            object.put("a", loadRequest.appId);
            object.put("s", loadRequest.slotId);

            String ds = "";
            // Each item becomes "dspKey,appId,slotId|". For example, items (mobvista,mtg-app,unit1)
            // and (toutiao,tt-app,code1) give "mobvista,mtg-app,unit1|toutiao,tt-app,code1|". No
            // items gives "".
            for (DataItem item : loadRequest.items) {
                ds = ds + item.dspKey + "," + item.appId + "," + item.slotId + "|";
            }

            object.put("ds", ds);

            body = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Writes u, si, a, s, dk, da and ds as one flat object per event. Here ds holds the source
     * slot id, not the joined list that the load request uses. Any null field, sessionId included,
     * is left out of the object.
     */
    private static String buildEventJson(Context context, TrackEvent event) {
        String body = null;
        try {
            JSONObject object = new JSONObject();
            object.put("u", DeviceInfo.getUuid(context));
            object.put("si", sessionId);
            object.put("a", event.appId);
            object.put("s", event.slotId);
            object.put("dk", event.dspKey);
            object.put("da", event.dspAppId);
            object.put("ds", event.dspSlotId);

            body = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * One source entry of a load request, written into the ds string as three comma-separated
     * fields.
     */
    private static class DataItem {
        private String dspKey;
        private String appId;
        private String slotId;
    }

    /**
     * Collects source entries in insertion order, which is the order they appear in ds, and keeps
     * duplicates. Its fields are private and read only by the enclosing class.
     */
    public static class LoadRequest {
        private String appId;
        private String slotId;
        private List<DataItem> items;

        public LoadRequest(String appId, String slotId) {
            this.appId = appId;
            this.slotId = slotId;

            // The initial capacity of 5 is only a starting size; the list grows past it.
            items = new ArrayList<DataItem>(5);
        }

        public void addItem(String dspKey, String appId, String slotId) {
            DataItem item = new DataItem();
            item.dspKey = dspKey;
            item.appId = appId;
            item.slotId = slotId;
            items.add(item);
        }
    }

    /**
     * Has no setters; each constructor argument maps onto one key in buildEventJson.
     */
    public static class TrackEvent {
        private String appId;
        private String slotId;
        private String dspKey;
        private String dspAppId;
        private String dspSlotId;

        public TrackEvent(String appId, String slotId, String dspKey, String dspAppId,
                          String dspSlotId) {
            this.appId = appId;
            this.slotId = slotId;
            this.dspKey = dspKey;
            this.dspAppId = dspAppId;
            this.dspSlotId = dspSlotId;
        }
    }
}
