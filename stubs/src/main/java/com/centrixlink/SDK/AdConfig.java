// Stand-in for the Centrixlink ad SDK (an ad service, not rebuilt): only what YinyiAdapter calls.
// The play options change nothing in the stand-in's ads, so they are not kept.
package com.centrixlink.SDK;

import android.os.Bundle;

public class AdConfig {

    public void setCentrixlinkOrientations(String orientations) {
    }

    public void setCentrixlinkIECAutoClose(boolean autoClose) {
    }

    public void setOptionKeyExtra1(String extra) {
    }

    public void setBundle(Bundle bundle) {
    }
}
