/*
 * HMS connection client for the BioAuthn API, created by BioAuthnClientBuilder; it adds nothing to
 * HmsClient except reporting MIN_HMS_CORE_APK_VERSION through getMinApkVersion.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import android.content.Context;

import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.HmsClient;

public final class BioAuthnHmsClient extends HmsClient {
    public static final int MIN_HMS_CORE_APK_VERSION = 40000100;

    public BioAuthnHmsClient(Context context, ClientSettings clientSettings, BaseHmsClient.OnConnectionFailedListener listener, BaseHmsClient.ConnectionCallbacks callback) {
        super(context, clientSettings, listener, callback);
    }

    @Override
    public int getMinApkVersion() {
        return MIN_HMS_CORE_APK_VERSION;
    }
}
