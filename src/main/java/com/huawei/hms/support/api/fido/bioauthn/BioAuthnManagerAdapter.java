/*
 * Wraps androidx BiometricManager: canAuth returns BIO_AUTHN_ERROR_UNSUPPORTED_OS_VER below API 23
 * (Android 6.0), and otherwise returns the library's canAuthenticate() code unchanged.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricManager;

public final class BioAuthnManagerAdapter {
    public final BiometricManager delegatee;

    public BioAuthnManagerAdapter(Context context) {
        this.delegatee = BiometricManager.from(context);
    }

    public int canAuth() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return BioAuthnManager.BIO_AUTHN_ERROR_UNSUPPORTED_OS_VER;
        }
        return delegatee.canAuthenticate();
    }
}
