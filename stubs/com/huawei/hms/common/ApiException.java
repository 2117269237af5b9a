/*
 * Stand-in for HMS Core's client SDK (HMS Core, the vendor's service app, cannot be had here).
 */
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

/**
 * HMS Core's failure of a call, with its status.
 */
public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
