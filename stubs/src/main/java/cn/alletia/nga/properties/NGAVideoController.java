// Stand-in for the NGA ad SDK (an ad service, not rebuilt): only what NgaAdapter calls.
// The viewer's acts (click, close, watch to the end) are fired from outside through the listener
// of the ad on screen, `playing`.
package cn.alletia.nga.properties;

public class NGAVideoController implements NGAdController {

    /** The listener of the ad on screen. */
    public static NGAVideoListener playing;

    private final NGAVideoListener listener;
    private boolean cached = true;

    public NGAVideoController(NGAVideoListener listener) {
        this.listener = listener;
    }

    public boolean hasCacheAd() {
        return cached;
    }

    public void showAd() {
        cached = false;
        playing = listener;
        listener.onShowAd();
    }

    public void destroyAd() {
        cached = false;
    }
}
