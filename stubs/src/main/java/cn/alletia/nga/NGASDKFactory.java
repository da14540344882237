// Stand-in for the NGA ad SDK (an ad service, not rebuilt): only what NgaAdapter calls.
package cn.alletia.nga;

public class NGASDKFactory {

    private static final NGASDK SDK = new NGASDK();

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
