/*
 * Integer error codes for biometric authentication, grouped by leading digits: 5020xx for system
 * integrity, 5120xx for fingerprint and 5220xx for face checks.
 */
package com.huawei.hms.support.api.fido.bioauthn.common.exception;

public class BioAuthnErrorCode {

    public static final int SYSTEM_INTEGRITY_FAIL = 502001;
    public static final int SYSTEM_INTEGRITY_ERROR = 502002;

    public static final int FINGERPRINT_VERIFY_ERROR = 512001;
    public static final int FINGERPRINT_AUTHENTICATION_FAILED = 512002;
    public static final int FINGERPRINT_AUTHENTICATION_ERROR = 512003;

    public static final int FACE_AUTHENTICATION_FAILED = 522001;
    public static final int FACE_AUTHENTICATION_ERROR = 522002;
}
