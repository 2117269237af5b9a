package com.huawei.hms.support.api.fido.bioauthn;

import androidx.annotation.NonNull;

/**
 * 认证回调。调用方只需覆盖关心的结果。
 */
public abstract class BioAuthnCallback {
    /**
     * 认证错误，不可恢复
     *
     * @param errMsgId  错误码
     * @param errString 错误信息
     */
    public void onAuthError(int errMsgId, @NonNull CharSequence errString) {
    }

    /**
     * 认证失败，例如指纹不匹配
     */
    public void onAuthFailed() {
    }

    /**
     * 认证成功
     *
     * @param result 认证结果
     */
    public void onAuthSucceeded(@NonNull BioAuthnResult result) {
    }

    /**
     * 认证过程中可恢复的提示
     *
     * @param helpMsgId  提示码
     * @param helpString 提示信息
     */
    public void onAuthHelp(int helpMsgId, @NonNull CharSequence helpString) {
    }
}
