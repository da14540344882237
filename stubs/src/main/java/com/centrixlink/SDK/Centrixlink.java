// Stand-in for the Centrixlink ad SDK (an ad service, not rebuilt): only what YinyiAdapter calls.
// Starting answers every event listener on the main looper with the ad's playability: playable
// unless the app key is empty. The viewer's acts (click, close) are fired from outside through
// the registered listeners, `listeners`.
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Centrixlink {

    private static final Centrixlink INSTANCE = new Centrixlink();

    public final List<CentrixlinkVideoADListener> listeners = new ArrayList<>();
    private boolean debugEnable;
    private DebugLogCallBack debugCallBack;
    private boolean playable;

    public static Centrixlink sharedInstance() {
        return INSTANCE;
    }

    public void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public void setDebugCallBack(DebugLogCallBack callBack) {
        debugCallBack = callBack;
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        listeners.add(listener);
    }

    public void startWithAppID(Activity activity, final String appId, final String appKey) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playable = !TextUtils.isEmpty(appKey);
                if (debugEnable && debugCallBack != null) {
                    debugCallBack.onLogMessage("started " + appId + ", playable=" + playable, 0);
                }
                for (CentrixlinkVideoADListener listener : new ArrayList<>(listeners)) {
                    listener.centrixLinkAdPlayability(playable);
                }
            }
        });
    }

    public boolean isAdPlayable() {
        return playable;
    }

    /**
     * No ad is put on screen here, unlike the real SDK, which plays a video ad; the activity and
     * config are ignored.
     */
    public void playAD(Activity activity, AdConfig config) {
        playable = false;
        Map<String, Object> extra = new HashMap<>();
        extra.put("ADID", "stand-in");
        for (CentrixlinkVideoADListener listener : new ArrayList<>(listeners)) {
            listener.centrixLinkVideoADWillShow(extra);
            listener.centrixLinkVideoADDidShow(extra);
        }
    }
}
