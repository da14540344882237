// Stand-in for the Centrixlink ad SDK (an ad service, not rebuilt): only what YinyiAdapter overrides.
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {

    void centrixLinkVideoADWillShow(Map extra);

    void centrixLinkVideoADDidShow(Map extra);

    void centrixLinkAdPlayability(boolean able);

    void centrixLinkVideoADShowFail(Map extra);

    void centrixLinkVideoADAction(Map extra);

    /** extra carries "playFinished" and "isClick" as Booleans. */
    void centrixLinkVideoADClose(Map extra);
}
