/*
 * Factory the HMS client framework calls to create the BioAuthn connection client: buildClient
 * passes the context, settings and both connection listeners straight into a new
 * BioAuthnHmsClient.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import android.content.Context;

import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;

public final class BioAuthnClientBuilder extends AbstractClientBuilder<BioAuthnHmsClient, BioAuthnOptions> {
    @Override
    public BioAuthnHmsClient buildClient(Context context, ClientSettings clientSettings, BaseHmsClient.OnConnectionFailedListener listener, BaseHmsClient.ConnectionCallbacks callback) {
        return new BioAuthnHmsClient(context, clientSettings, listener, callback);
    }
}
