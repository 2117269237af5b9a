/*
 * Stand-in for HMS Core's client SDK (HMS Core, the vendor's service app, cannot be had here).
 */
package com.huawei.hms.common.internal;

import android.content.Context;

import com.huawei.hms.api.Api;

public abstract class AbstractClientBuilder<C extends BaseHmsClient, O extends Api.ApiOptions> {
    public abstract C buildClient(Context context, ClientSettings clientSettings, BaseHmsClient.OnConnectionFailedListener listener, BaseHmsClient.ConnectionCallbacks callback);
}
