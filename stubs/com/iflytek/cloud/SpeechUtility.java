/*
 * Stand-in for the cloud speech service's entry point (the real SDK is not served from a
 * registry). It does nothing; see README.md, "Stand-ins".
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    /**
     * @param params "appid=..." as the app gives it; kept for nothing else.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        // Ignores both arguments; the SDK starts its service from the appid in params.
        return new SpeechUtility();
    }
}
