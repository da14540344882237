// Stand-in for the NGA ad SDK (an ad service, not rebuilt): only what NgaAdapter calls.
// Init answers later, on the main looper: it fails for an empty "appId". A load answers there too:
// a ready ad, or an error for an empty position id.
package cn.alletia.nga;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;

import java.util.Map;

public class NGASDK {

    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    public void init(Activity activity, final Map<String, Object> config, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty((String) config.get("appId"))) {
                    callback.fail(new IllegalArgumentException("appId is empty"));
                } else {
                    callback.success();
                }
            }
        });
    }

    public void loadAd(final NGAVideoProperties properties) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NGAVideoListener listener = properties.getListener();
                listener.onRequestAd();
                if (TextUtils.isEmpty(properties.getPosId())) {
                    listener.onErrorAd(-1, "no fill");
                } else {
                    listener.onReadyAd(new NGAVideoController(listener));
                }
            }
        });
    }
}
