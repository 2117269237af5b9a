/*
 * Public entry point for asking whether the device can run biometric authentication. The
 * constructor builds one BioAuthnManagerAdapter from the context, and canAuth returns whatever
 * that adapter reports: either the unsupported-OS code or the support library's own result.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class BioAuthnManager {

    /**
     * Source retention means this annotation is dropped at compile time and has no effect at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BioAuthnError {}

    /**
     * 认证可用
     */
    public static final int BIO_AUTHN_SUCCESS = 0;
    /**
     * 硬件不可用
     */
    public static final int BIO_AUTHN_ERROR_HW_UNAVAILABLE = 1;
    /**
     * 用户没有录入生物特征
     */
    public static final int BIO_AUTHN_ERROR_NONE_ENROLLED = 11;
    /**
     * 当前设备没有生物特征硬件
     */
    public static final int BIO_AUTHN_ERROR_NO_HARDWARE = 12;
    /**
     * 不支持的OS版本，仅Android 6.0以上才可使用。
     */
    public static final int BIO_AUTHN_ERROR_UNSUPPORTED_OS_VER = 1004;

    /**
     * 生物特征管理Adapter
     */
    public final BioAuthnManagerAdapter adaptee;

    /**
     * The BiometricManager is obtained once here, and canAuth queries it again on each call.
     */
    public BioAuthnManager(Context context) {
        this.adaptee = new BioAuthnManagerAdapter(context);
    }

    /**
     * 检查当前的设备是否用于生物识别身份验证
     * 如果设备支持指纹认证
     * 返回{@link BioAuthnManager#BIO_AUTHN_SUCCESS}
     * 其他返回[BIO_AUTHN_ERROR_HW_UNAVAILABLE，BIO_AUTHN_ERROR_NONE_ENROLLED，BIO_AUTHN_ERROR_NO_HARDWARE，BIO_AUTHN_ERROR_UNSUPPORTED_OS_VER]
     *
     * @return 设备的生物识别能力
     */
    public int canAuth() {
        return adaptee.canAuth();
    }
}
