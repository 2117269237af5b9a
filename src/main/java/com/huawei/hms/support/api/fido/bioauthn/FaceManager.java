/*
 * Forwards every query and auth call unchanged to a FaceManagerAdapter made once from the context,
 * so codes, flags and callbacks are whatever the adapter gives. FaceManagerTest shows canAuth
 * checking hardware before enrolment, so a device with neither gives 1, not 11. The public final
 * adaptee is the same object for the manager's whole life, and callers may also use it directly.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 人脸认证组件。
 */
public final class FaceManager {
    /**
     * 人脸认证管理适配器
     */
    public final FaceManagerAdapter adaptee;

    public FaceManager(Context context) {
        this.adaptee = new FaceManagerAdapter(context);
    }

    /**
     * 检查当前设备能否进行人脸认证
     *
     * @return 0 可用；1 硬件不可用；11 没有录入人脸；1002 设备或OS版本不支持
     */
    public int canAuth() {
        return adaptee.canAuth();
    }

    /**
     * 是否有人脸识别硬件
     */
    public boolean isHardwareDetected() {
        return adaptee.isHardwareDetected();
    }

    /**
     * 是否录入过人脸
     */
    public boolean hasEnrolledTemplates() {
        return adaptee.hasEnrolledTemplates();
    }

    /**
     * 人脸认证。先进行系统完整性检测，通过后再启动人脸认证。
     *
     * @param crypto   认证时使用的加密对象
     * @param cancel   用于取消认证
     * @param flags    认证标志
     * @param callback 认证回调
     * @param handler  处理回调的Handler
     */
    public void auth(@Nullable CryptoObject crypto, @Nullable CancellationSignal cancel, int flags,
                     @NonNull BioAuthnCallback callback, @Nullable Handler handler) {
        adaptee.auth(crypto, cancel, flags, callback, handler);
    }
}
