// Stand-in for the Mintegral SDK (an ad service, not rebuilt): only what MintegralAdapter calls.
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {

    private static final MIntegralSDK SDK = new MIntegralSDK();

    public static MIntegralSDK getMIntegralSDK() {
        return SDK;
    }
}
