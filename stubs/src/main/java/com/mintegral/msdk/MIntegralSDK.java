// Stand-in for the Mintegral SDK (an ad service, not rebuilt): only what MintegralAdapter calls.
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /** Nothing to set up here: the stand-in serves every unit id. */
    public void init(Map<String, String> map, Context context) {
    }

    public void release() {
    }
}
