/*
 * Stand-in for HMS Core's analytics service (it cannot be had here): each report is logged under
 * the tag HiAnalyticsClient.
 */
package com.huawei.hms.support.hianalytics;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class HiAnalyticsClient {
    public static final String TAG = "HiAnalyticsClient";

    /**
     * Reports the start of a request.
     *
     * @return the request's new transaction id, which its exit report carries
     */
    public static String reportEntry(Context context, String apiName, int version) {
        String transactionId = UUID.randomUUID().toString();
        Log.i(TAG, "entry " + apiName + " transaction=" + transactionId + " version=" + version);
        return transactionId;
    }

    public static void reportExit(Context context, String apiName, String transactionId, int statusCode, int errorCode, int version) {
        Log.i(TAG, "exit " + apiName + " transaction=" + transactionId + " status=" + statusCode + " error=" + errorCode + " version=" + version);
    }
}
