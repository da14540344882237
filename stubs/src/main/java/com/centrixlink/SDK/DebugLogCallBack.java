// Stand-in for the Centrixlink ad SDK (an ad service, not rebuilt): only what YinyiAdapter overrides.
package com.centrixlink.SDK;

public interface DebugLogCallBack {

    void onLogMessage(String message, int code);
}
