/*
 * Maps each FIDO feature to the dotted string that FidoHAReporter sends as the feature name in its
 * entry and exit reports.
 */
package com.huawei.hms.support.api.fido.bioauthn.common.report;

public enum HAFeatureName {
    SysIntegrity("fido.sysIntegrity"),
    FingerPrint("fido.fingerprint"),
    Face("fido.face"),
    GetRegistrationIntent("fido.getRegistrationIntent"),
    GetPrivilegedRegistrationIntent("fido.getPrivilegedRegistrationIntent"),
    GetAuthenticationIntent("fido.getAuthenticationIntent"),
    GetPrivilegedAuthenticationIntent("fido.getPrivilegedAuthenticationIntent"),
    GetAuthenticatorIntent("fido.getAuthenticatorIntent");
    public String name;

    HAFeatureName(String name) {
        this.name = name;
    }

    /**
     * Returns the field's value at call time.
     */
    public String getName() {
        return name;
    }
}
