// Stand-in for the NGA ad SDK (an ad service, not rebuilt): only what NgaAdapter overrides.
package cn.alletia.nga.properties;

public interface NGAVideoListener {

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String msg);

    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onCompletedAd();
}
