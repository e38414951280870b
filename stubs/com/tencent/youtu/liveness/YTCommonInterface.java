/*
 * Stand-in for the detection framework's native licence check (YTCommonInterface). The real check
 * verifies a licence file issued by the vendor; no such check can be run here, so this stand-in
 * always refuses and no setting passes it.
 */
package com.tencent.youtu.liveness;

public class YTCommonInterface {

    /** Code returned for every licence: the licence is not valid. */
    public static final int AUTH_REFUSED = -1;

    /**
     * Returns 0 when the licence in the named asset is valid; this stand-in always refuses.
     */
    public static int initAuthByAssets(String licenseAssetPath, String extra) {
        return AUTH_REFUSED;
    }
}
