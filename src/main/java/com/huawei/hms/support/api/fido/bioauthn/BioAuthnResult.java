/*
 * Holds the crypto object handed back on successful authentication. It may be null, for instance
 * when the adapter checked its own internal cipher instead.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import androidx.annotation.Nullable;

/**
 * 生物特征认证的结果，包括相关联的加密对象
 */
public final class BioAuthnResult {

    public final CryptoObject mCryptoObject;

    /**
     * 构造方法
     *
     * @param crypto 认证相关联的加密对象
     */
    public BioAuthnResult(@Nullable CryptoObject crypto) {
        mCryptoObject = crypto;
    }

    /**
     * 获得相关联的加密结果
     */
    @Nullable
    public CryptoObject getCryptoObject() {
        return mCryptoObject;
    }
}
