/*
 * Stand-in for the phone's face framework (a device service that cannot be had here). The phone's
 * side is played through the methods under "The phone's side".
 */
package com.huawei.facerecognition;

import android.content.Context;

public class FaceManagerFactory {
    private static FaceManager faceManager;

    /**
     * The phone has one face framework: every caller gets the same one.
     */
    public static synchronized FaceManager getFaceManager(Context context) {
        if (faceManager == null) {
            faceManager = new FaceManager();
        }
        return faceManager;
    }

    /**
     * A new phone: hardware present, a face enrolled, no request waiting.
     */
    public static synchronized void reset() {
        faceManager = null;
    }
}
