/*
 * Stand-in for HMS Core's client SDK (HMS Core, the vendor's service app, cannot be had here).
 */
package com.huawei.hms.common.internal;

import unnamed.TaskCompletion;

/**
 * One call to HMS Core: its URI, its JSON request and its transaction id. doExecute turns HMS
 * Core's answer into the task's result.
 */
public abstract class TaskApiCall<C extends BaseHmsClient, T> {
    private final String uri;
    private final String requestJson;
    private final String transactionId;

    public TaskApiCall(String uri, String requestJson, String transactionId) {
        this.uri = uri;
        this.requestJson = requestJson;
        this.transactionId = transactionId;
    }

    public String getUri() {
        return uri;
    }

    public String getRequestJson() {
        return requestJson;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public abstract void doExecute(C client, ResponseErrorCode responseErrorCode, String response, TaskCompletion<T> taskCompletion);

    public int getApiLevel() {
        return 1;
    }

    @Deprecated
    public int getMinApkVersion() {
        return 0;
    }
}
