/*
 * Declares the calls an app makes: init with an Activity and app id, set an AdListener, load a
 * slot, check hasAd, show it, and destroy, after which init can run again.
 */
package com.drarino.ad.sdk;

import android.app.Activity;

/**
 * Public face of the rewarded video SDK. Apps get the implementation from
 * {@code com.drarino.ad.sdk.adapter.VideoAdSdkImpl.getInstance()}.
 */
public abstract class DrarinoVideoAdSdk {

    public abstract int getVersionCode();

    public abstract void init(Activity activity, String appId, boolean debugMode, InitListener listener);

    public abstract void setAdListener(AdListener listener);

    public abstract void loadAd(String adSlotId);

    public abstract boolean hasAd(String adSlotId);

    public abstract void showAd(String adSlotId);

    public abstract void destroy();
}
