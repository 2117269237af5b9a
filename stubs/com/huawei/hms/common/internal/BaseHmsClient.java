/*
 * Stand-in for HMS Core's client SDK (HMS Core, the vendor's service app, cannot be had here).
 */
package com.huawei.hms.common.internal;

import android.content.Context;

/**
 * A connection to HMS Core for one API.
 */
public class BaseHmsClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(int errorCode);
    }

    public interface ConnectionCallbacks {
        void onConnected();
    }

    public BaseHmsClient(Context context, ClientSettings clientSettings, OnConnectionFailedListener listener, ConnectionCallbacks callback) {
    }

    /**
     * The lowest HMS Core version that the client accepts; 0 takes any.
     */
    public int getMinApkVersion() {
        return 0;
    }
}
