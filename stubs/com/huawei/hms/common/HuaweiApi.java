/*
 * Stand-in for HMS Core's client SDK (HMS Core, the vendor's service app, cannot be had here).
 */
package com.huawei.hms.common;

import android.app.Activity;
import android.util.Log;

import com.huawei.hms.api.Api;
import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;

import unnamed.Task;
import unnamed.TaskCompletion;

/**
 * An API of HMS Core. doWrite plays HMS Core's part: it builds the client, hands the call HMS
 * Core's answer and completes the task. The answer is that of a phone that passes (error code 0,
 * response "true") unless answerWith sets another, or failWith makes it fail the call.
 */
public class HuaweiApi<O extends Api.ApiOptions> {
    private static final String TAG = "HuaweiApi";

    private static int answerErrorCode = 0;
    private static String answerErrorReason = "";
    private static String answerResponse = "true";
    private static Exception answerFailure;

    private final Activity activity;
    private final Api<O> api;
    private final AbstractClientBuilder<?, O> clientBuilder;

    public HuaweiApi(Activity activity, Api<O> api, O options, AbstractClientBuilder<?, O> clientBuilder, int subKitNumber) {
        this.activity = activity;
        this.api = api;
        this.clientBuilder = clientBuilder;
    }

    /**
     * Sets what HMS Core answers from now on (for a test playing the phone).
     */
    public static void answerWith(int errorCode, String errorReason, String response) {
        answerErrorCode = errorCode;
        answerErrorReason = errorReason;
        answerResponse = response;
        answerFailure = null;
    }

    /**
     * Makes HMS Core fail each call with this exception from now on, as when it times out (for a
     * test playing the phone); answerWith ends it.
     */
    public static void failWith(Exception failure) {
        answerFailure = failure;
    }

    public int getApiLevel() {
        return 1;
    }

    @SuppressWarnings("unchecked")
    public <C extends BaseHmsClient, T> Task<T> doWrite(TaskApiCall<C, T> call) {
        C client = (C) clientBuilder.buildClient(activity, new ClientSettings(), null, null);
        Log.i(TAG, "write " + api.name + " " + call.getUri() + " " + call.getRequestJson() + " transaction " + call.getTransactionId());
        TaskCompletion<T> completion = new TaskCompletion<>();
        if (answerFailure != null) {
            completion.setException(answerFailure);
            return completion.getTask();
        }
        // The answer is handed over on the caller's thread before doWrite returns, so the task is
        // already complete when the caller gets it, whereas HMS Core answers later through its
        // service connection.
        call.doExecute(client, new ResponseErrorCode(answerErrorCode == 0 ? 0 : 1, answerErrorCode, answerErrorReason), answerResponse, completion);
        return completion.getTask();
    }
}
