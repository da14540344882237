// Stand-in for the NGA ad SDK (an ad service, not rebuilt): only what NgaAdapter calls.
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAVideoProperties {

    private final String posId;
    private NGAVideoListener listener;

    public NGAVideoProperties(Activity activity, String appId, String posId) {
        this.posId = posId;
    }

    public void setListener(NGAVideoListener listener) {
        this.listener = listener;
    }

    public NGAVideoListener getListener() {
        return listener;
    }

    public String getPosId() {
        return posId;
    }
}
