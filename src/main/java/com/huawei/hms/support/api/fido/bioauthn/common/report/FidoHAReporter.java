/*
 * Sends FIDO feature usage to HiAnalytics in pairs of reports. reportReq logs an entry and returns
 * the string that the caller then passes as requestId to exactly one of the two exit methods.
 */
package com.huawei.hms.support.api.fido.bioauthn.common.report;

import android.content.Context;

import com.huawei.hms.support.hianalytics.HiAnalyticsClient;

public class FidoHAReporter {
    public final static int STATUS_CODE_OK = 0;
    public final static int ERROR_CODE_OK = 0;
    public final static int STATUS_CODE_FAIL = 1;
    /**
     * Passed with every entry and exit report made by this class.
     */
    private final static int SUB_KIT_NUMBER = 50002303;

    public static String reportReq(Context context, HAFeatureName feature) {
        return HiAnalyticsClient.reportEntry(context, feature.getName(), SUB_KIT_NUMBER);
    }

    public static void reportSuccessResult(Context context, HAFeatureName feature, String requestId) {
        HiAnalyticsClient.reportExit(context, feature.getName(), requestId, STATUS_CODE_OK, ERROR_CODE_OK, SUB_KIT_NUMBER);
    }

    /**
     * Same exit report as the success case, but with status 1 and the caller's error code instead
     * of 0 and 0.
     */
    public static void reportFailResult(Context context, HAFeatureName feature, String requestId, int errorCode) {
        HiAnalyticsClient.reportExit(context, feature.getName(), requestId, STATUS_CODE_FAIL, errorCode, SUB_KIT_NUMBER);
    }
}
