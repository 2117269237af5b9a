/*
 * Carries out fingerprint authentication on top of the androidx BiometricPrompt. Each auth call
 * checks the API level, opens a report transaction whose id is kept in transId, and asks
 * BioAuthnService for an asynchronous system integrity check; only a true result leads to
 * authenticate on the library prompt. The adapted callback forwards library outcomes to the
 * caller's BioAuthnCallback and reports each one to FidoHAReporter, while errors raised here go
 * through onSystemCheckError on the same executor. State shared between an auth call and its later
 * callbacks lives in transId and bioAuthnContext.isNeedVerify, and each auth call rewrites both.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.fido.bioauthn.common.exception.BioAuthnErrorCode;
import com.huawei.hms.support.api.fido.bioauthn.common.report.FidoHAReporter;
import com.huawei.hms.support.api.fido.bioauthn.common.report.HAFeatureName;
import com.huawei.hms.support.log.HMSLog;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

import unnamed.OnFailureListener;
import unnamed.OnSuccessListener;

public final class BioAuthnPromptAdapter {

    /**
     * Uses BioAuthnPrompt's class name, so log lines from this adapter carry the public class's
     * tag.
     */
    public static final String TAG = BioAuthnPrompt.class.getName();
    // 默认密钥名称
    public static final String DEFAULT_STORE_KEY = "hw_fingerprint_key";
    // 默认内容的字节数组长度
    public static final int PLAIN_BYTES_LENGTH = 16;

    public final BioAuthnContext bioAuthnContext;
    /**
     * Used only for the integrity check that runs before every prompt.
     */
    public final BioAuthnService bioAuthnService;
    // 回调的线程池
    public Executor executor;
    // 指纹认证弹窗适配器
    public BiometricPrompt adaptee;
    /**
     * Set by each auth call from FidoHAReporter.reportReq and read by every later report,
     * including those in the library callbacks, so a second auth call made before the first
     * finishes makes both report under the newer id.
     */
    public String transId;

    /**
     * Groups the caller's callback, the context used for strings and reports, and the isNeedVerify
     * flag, which auth sets before calling authenticate and onAuthenticationSucceeded reads
     * afterwards.
     */
    public static final class BioAuthnContext {
        // 用户认证结果回调
        public final BioAuthnCallback callback;
        // 上下文
        public final Context context;
        /**
         * 是否需要验证加密结果
         */
        public boolean isNeedVerify;

        public BioAuthnContext(Context context, BioAuthnCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public String getString(int resId) {
            return this.context.getString(resId);
        }
    }

    public BioAuthnPromptAdapter(FragmentActivity activity, Executor executor, BioAuthnCallback callback) {
        this.bioAuthnContext = new BioAuthnContext(activity, callback);
        this.bioAuthnService = new BioAuthnService(activity);
        this.executor = executor;
        // The library prompt is created once here with the adapted callback and reused by every
        // auth and cancelAuth call.
        this.adaptee = new BiometricPrompt(activity, executor, adapt(callback));
    }

    public BioAuthnPromptAdapter(Fragment fragment, Executor executor, BioAuthnCallback callback) {
        // requireContext() throws IllegalStateException if the fragment is not attached; the
        // integrity service is built on the hosting activity instead.
        this.bioAuthnContext = new BioAuthnContext(fragment.requireContext(), callback);
        this.bioAuthnService = new BioAuthnService(fragment.getActivity());
        this.executor = executor;
        this.adaptee = new BiometricPrompt(fragment, executor, adapt(callback));
    }

    /**
     * Wraps the caller's callback. Each method tells the caller first and then sends the report,
     * both on the library's callback executor.
     */
    private BiometricPrompt.AuthenticationCallback adapt(BioAuthnCallback callback) {

        return new BiometricPrompt.AuthenticationCallback() {

            /**
             * 认证的加密结果验证
             *
             * @param authResult 待验证的加密结果
             * @return 是否验证成功
             */
            private boolean verify(BiometricPrompt.AuthenticationResult authResult) {
                // Checks that the cipher returned in the result is usable: it encrypts 16 random
                // bytes and treats any GeneralSecurityException as a failure, and the ciphertext
                // is discarded. A result with no cipher also counts as a failure.
                if (authResult.getCryptoObject() != null && authResult.getCryptoObject().getCipher() != null) {
                    Cipher cipher = authResult.getCryptoObject().getCipher();
                    byte[] plainBytes = new byte[PLAIN_BYTES_LENGTH];
                    new SecureRandom().nextBytes(plainBytes);
                    try {
                        cipher.doFinal(plainBytes);
                    } catch (GeneralSecurityException e) {
                        HMSLog.e(TAG, "Verify with crypto failed due to encrypt error. " + e.getMessage());
                        return false;
                    }
                    return true;
                } else {
                    HMSLog.e(TAG, "Verify with crypto failed due to no crypto presented in BioAuthnResult.");
                    return false;
                }
            }

            // The error code and text come straight from the library and are passed through
            // unchanged.
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                HMSLog.e(TAG, "fingerprint authentication error.");
                callback.onAuthError(errorCode, errString);
                FidoHAReporter.reportFailResult(bioAuthnContext.context, HAFeatureName.FingerPrint, transId, BioAuthnErrorCode.FINGERPRINT_AUTHENTICATION_ERROR);
            }

            // Called for a rejected attempt while the library prompt stays open, so this can fire
            // several times in one authentication, each time with its own failure report.
            @Override
            public void onAuthenticationFailed() {
                HMSLog.e(TAG, "fingerprint authentication failed.");
                callback.onAuthFailed();
                FidoHAReporter.reportFailResult(bioAuthnContext.context, HAFeatureName.FingerPrint, transId, BioAuthnErrorCode.FINGERPRINT_AUTHENTICATION_FAILED);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // With isNeedVerify off, the result's crypto object is converted back for the
                // caller, or null when none was used. With it on, the internal cipher is checked,
                // and the caller gets either a result with null crypto or error 1002 if the check
                // fails.
                if (!bioAuthnContext.isNeedVerify) {
                    HMSLog.i(TAG, "No need verify with crypto.");
                    callback.onAuthSucceeded(new BioAuthnResult(adapt(result.getCryptoObject())));
                    FidoHAReporter.reportSuccessResult(bioAuthnContext.context, HAFeatureName.FingerPrint, transId);
                } else if (verify(result)) {
                    HMSLog.i(TAG, "Verify with crypto succeeded.");
                    callback.onAuthSucceeded(new BioAuthnResult(null));
                    FidoHAReporter.reportSuccessResult(bioAuthnContext.context, HAFeatureName.FingerPrint, transId);
                } else {
                    HMSLog.e(TAG, "Verify with crypto failed.");
                    callback.onAuthError(BioAuthnPrompt.ERROR_CRYPTO_VERIFY_FAILED, bioAuthnContext.getString(R.string.generic_error_crypto_verify_failed));
                    FidoHAReporter.reportFailResult(bioAuthnContext.context, HAFeatureName.FingerPrint, transId, BioAuthnErrorCode.FINGERPRINT_VERIFY_ERROR);
                }
            }
        };
    }

    /**
     * Has a side effect: below API 23 it already queues the 1004 error onto the executor, so
     * callers must simply return when it is true.
     */
    private boolean isLowOsVersion() {
        // 低于Android 6.0 无法使用指纹和其他生物特征
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onSystemCheckError(BioAuthnPrompt.ERROR_UNSUPPORTED_OS_VER, bioAuthnContext.getString(R.string.error_unsupported_os_ver));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the caller's onAuthError through the executor, so errors raised here reach the caller
     * on the same executor as library callbacks rather than on the calling thread.
     */
    private void onSystemCheckError(int sysCode, CharSequence errorString) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                bioAuthnContext.callback.onAuthError(sysCode, errorString);
            }
        });
    }

    /**
     * 未传入加密对象的指纹认证
     *
     * @param info 指纹认证弹窗信息
     */
    public void auth(BioAuthnPrompt.PromptInfo info) {
        if (isLowOsVersion()) {
            return;
        }
        // The start time is captured for the cost log in both integrity listeners.
        long startTime = System.currentTimeMillis();
        transId = FidoHAReporter.reportReq(bioAuthnContext.context, HAFeatureName.FingerPrint);
        // 系统完整性检测
        bioAuthnService.sysIntegrity(new OnSuccessListener<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                // The integrity report is sent as a success whenever the call returns, before its
                // Boolean result is checked.
                FidoHAReporter.reportSuccessResult(bioAuthnContext.context, HAFeatureName.SysIntegrity, transId);
                long endTime = System.currentTimeMillis();
                HMSLog.i(TAG, "System integrity detect cost:" + (endTime - startTime));
                if (result) {
                    // Device credential prompts run without crypto, so verification is turned off.
                    if (info.isDeviceCredentialAllowed()) {
                        bioAuthnContext.isNeedVerify = false;
                        adaptee.authenticate(adapt(info));
                    } else {
                        // Otherwise an internal cipher for DEFAULT_STORE_KEY is used, so success
                        // can be confirmed by encrypting with it. If CipherFactory returns null,
                        // the prompt falls back to no crypto and no verification.
                        Cipher cipher = CipherFactory.getInstance().createCipher(DEFAULT_STORE_KEY);
                        if (cipher != null) {
                            CryptoObject crypto = new CryptoObject(cipher);
                            // Set before authenticate because onAuthenticationSucceeded reads it.
                            bioAuthnContext.isNeedVerify = true;
                            adaptee.authenticate(adapt(info), adapt(crypto));
                        } else {
                            bioAuthnContext.isNeedVerify = false;
                            adaptee.authenticate(adapt(info));
                        }
                    }
                } else {
                    HMSLog.e(TAG, "System integrity detect failed. OS is not safe.");
                    onSystemCheckError(BioAuthnPrompt.ERROR_SYS_INTEGRITY_FAILED, bioAuthnContext.getString(R.string.generic_error_sys_integrity_failed));
                    FidoHAReporter.reportFailResult(bioAuthnContext.context, HAFeatureName.FingerPrint, transId, BioAuthnErrorCode.SYSTEM_INTEGRITY_FAIL);
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                long endTime = System.currentTimeMillis();
                HMSLog.i(TAG, "System integrity detect cost:" + (endTime - startTime));
                HMSLog.e(TAG, "System integrity detect error. " + e.getMessage());
                // The message appends the status code for an ApiException and the exception
                // message otherwise, both to the same resource string; both paths use code 1003.
                if (e instanceof ApiException) {
                    ApiException ae = (ApiException) e;
                    onSystemCheckError(BioAuthnPrompt.ERROR_HMS_FRAMEWORK_ERROR, bioAuthnContext.context.getString(R.string.hms_framework_error) + ae.getStatusCode());
                } else {
                    onSystemCheckError(BioAuthnPrompt.ERROR_HMS_FRAMEWORK_ERROR, bioAuthnContext.context.getString(R.string.hms_framework_error) + e.getMessage());
                }
                FidoHAReporter.reportFailResult(bioAuthnContext.context, HAFeatureName.FingerPrint, transId, BioAuthnErrorCode.SYSTEM_INTEGRITY_ERROR);
            }
        }, transId);
    }

    public void cancelAuth() {
        HMSLog.i(TAG, "call cancelAuth.");
        // Only the library prompt is cancelled; an integrity check that is still pending will go
        // on to call authenticate if it succeeds.
        this.adaptee.cancelAuthentication();
    }

    private BiometricPrompt.PromptInfo adapt(BioAuthnPrompt.PromptInfo info) {
        // Copies every field into the library's PromptInfo.Builder; a null info maps to null.
        return info == null ? null : new BiometricPrompt.PromptInfo.Builder()
            .setConfirmationRequired(info.isConfirmationRequired())
            .setDescription(info.getDescription())
            .setDeviceCredentialAllowed(info.isDeviceCredentialAllowed())
            .setNegativeButtonText(info.getNegativeButtonText())
            .setSubtitle(info.getSubtitle())
            .setTitle(info.getTitle())
            .build();
    }

    private CryptoObject adapt(BiometricPrompt.CryptoObject crypto) {
        if (crypto == null) {
            return null;
        } else {
            // Tries the cipher, then the Mac, then the signature, and wraps the first non-null
            // one; a null crypto object, or one holding none of them, gives null.
            return crypto.getCipher() != null ? new CryptoObject(crypto.getCipher()) :
                crypto.getMac() != null ? new CryptoObject(crypto.getMac()) :
                    crypto.getSignature() != null ? new CryptoObject(crypto.getSignature()) : null;
        }
    }

    private BiometricPrompt.CryptoObject adapt(CryptoObject crypto) {
        if (crypto == null) {
            return null;
        } else {
            // Reverse mapping, checking the cipher, Mac and signature in the same order.
            return crypto.getCipher() != null ? new BiometricPrompt.CryptoObject(crypto.getCipher()) :
                crypto.getMac() != null ? new BiometricPrompt.CryptoObject(crypto.getMac()) :
                    crypto.getSignature() != null ? new BiometricPrompt.CryptoObject(crypto.getSignature()) : new BiometricPrompt.CryptoObject(crypto.getCipher());
        }
    }

    /**
     * 使用调用方传入的加密对象进行指纹认证
     *
     * @param info   指纹认证弹窗信息
     * @param crypto 认证时使用的加密对象
     */
    public void auth(BioAuthnPrompt.PromptInfo info, CryptoObject crypto) {
        // Same flow as the one-argument auth, except that the caller's crypto object is always
        // passed to the prompt and isNeedVerify is always false, so success returns that crypto
        // object rather than checking it.
        if (isLowOsVersion()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        transId = FidoHAReporter.reportReq(bioAuthnContext.context, HAFeatureName.FingerPrint);
        // 系统完整性检测
        bioAuthnService.sysIntegrity(new OnSuccessListener<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                FidoHAReporter.reportSuccessResult(bioAuthnContext.context, HAFeatureName.SysIntegrity, transId);
                long endTime = System.currentTimeMillis();
                HMSLog.i(TAG, "System integrity detect cost:" + (endTime - startTime));
                if (result) {
                    bioAuthnContext.isNeedVerify = false;
                    adaptee.authenticate(adapt(info), adapt(crypto));
                } else {
                    HMSLog.e(TAG, "System integrity check failed. OS is not safe.");
                    onSystemCheckError(BioAuthnPrompt.ERROR_SYS_INTEGRITY_FAILED, bioAuthnContext.context.getString(R.string.generic_error_sys_integrity_failed));
                    FidoHAReporter.reportFailResult(bioAuthnContext.context, HAFeatureName.FingerPrint, transId, BioAuthnErrorCode.SYSTEM_INTEGRITY_FAIL);
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                long endTime = System.currentTimeMillis();
                HMSLog.i(TAG, "System integrity detect cost:" + (endTime - startTime));
                HMSLog.e(TAG, "System integrity invocation error. " + e.getMessage());
                if (e instanceof ApiException) {
                    ApiException ae = (ApiException) e;
                    onSystemCheckError(BioAuthnPrompt.ERROR_HMS_FRAMEWORK_ERROR, bioAuthnContext.context.getString(R.string.hms_framework_error) + ae.getStatusCode());
                } else {
                    onSystemCheckError(BioAuthnPrompt.ERROR_HMS_FRAMEWORK_ERROR, bioAuthnContext.context.getString(R.string.hms_framework_error) + e.getMessage());
                }
                FidoHAReporter.reportFailResult(bioAuthnContext.context, HAFeatureName.FingerPrint, transId, BioAuthnErrorCode.SYSTEM_INTEGRITY_ERROR);
            }
        }, transId);
    }
}
