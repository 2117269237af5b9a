/*
 * Bridges the SDK's biometric API to a vendor face-recognition manager, which it loads by
 * reflection only on API 29 and above. auth first runs a system integrity check through a lazily
 * created BioAuthnService. Only on a secure result does it forward the request to the face
 * manager, converting the SDK CryptoObject and callback into the manager's types and back. Each
 * auth call opens an analytics transaction whose id is passed to every report it later makes,
 * tying those outcomes to that request. When the manager could not be loaded, auth, canAuth and
 * the query methods answer with an unsupported error code or false instead of throwing.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import com.huawei.facerecognition.FaceManager;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.fido.bioauthn.common.exception.BioAuthnErrorCode;
import com.huawei.hms.support.api.fido.bioauthn.common.report.FidoHAReporter;
import com.huawei.hms.support.api.fido.bioauthn.common.report.HAFeatureName;
import com.huawei.hms.support.api.fido.bioauthn.common.update.UpdateTools;
import com.huawei.hms.support.log.HMSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.OnFailureListener;
import unnamed.OnSuccessListener;

public final class FaceManagerAdapter {
    public static final String TAG = com.huawei.hms.support.api.fido.bioauthn.FaceManager.class.getName();

    public final Context context;

    /**
     * Null below API 29 or when the factory class or method cannot be found or invoked; each
     * public method checks it first.
     */
    public final FaceManager delegatee;

    /**
     * Created on the first auth call, from the activity UpdateTools supplies, and reused for later
     * calls.
     */
    public BioAuthnService bioAuthnService;

    public FaceManagerAdapter(Context context) {
        this.context = context;
        delegatee = getFaceManager(context);
    }

    /**
     * The factory method is static, so it is invoked with a null receiver; any reflective failure
     * falls through to the null return.
     */
    public static synchronized FaceManager getFaceManager(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Class<?> clazz = Class.forName("com.huawei.facerecognition.FaceManagerFactory");
                Method method = clazz.getDeclaredMethod("getFaceManager", Context.class);
                return (FaceManager) method.invoke(null, context);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Face recognition framework is not available on this device.
        }
        return null;
    }

    public void auth(CryptoObject crypto, CancellationSignal cancel, int flags, BioAuthnCallback callback, Handler handler) {
        HMSLog.i(TAG, "auth start.");
        if (delegatee == null) {
            HMSLog.e(TAG, "auth failed. Device not support, or OS version too old.");
            // Uses the same 1002 code that canAuth returns for a missing manager, and reports no
            // analytics because no transaction was opened yet.
            callback.onAuthError(1002, context.getString(R.string.face_error_unsupported_os));
            return;
        }

        // transId links the request report to the later result reports, and beginTime is used only
        // to log how long the integrity check took.
        final String transId = FidoHAReporter.reportReq(context, HAFeatureName.Face);
        final long beginTime = System.currentTimeMillis();
        if (bioAuthnService == null) {
            bioAuthnService = new BioAuthnService(UpdateTools.getActivity());
        }
        // The check is asynchronous: crypto, cancel, flags, callback and handler are captured here
        // and used only when one of the listeners fires.
        bioAuthnService.sysIntegrity(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean isSecure) {
                // The check itself completed, so it is reported as a success under the
                // SysIntegrity feature whether or not the device is judged secure; the face
                // outcome is reported separately under transId.
                FidoHAReporter.reportSuccessResult(context, HAFeatureName.SysIntegrity, transId);
                HMSLog.i(TAG, "System integrity detect cost:" + (System.currentTimeMillis() - beginTime));
                if (isSecure) {
                    // adapt(crypto) yields null when no crypto object was given, so authentication
                    // then runs without one.
                    delegatee.authenticate(adapt(crypto), cancel, flags, adapt(callback, transId), handler);
                } else {
                    HMSLog.e(TAG, "System integrity check failed. OS is not safe.");
                    callback.onAuthError(BioAuthnPrompt.ERROR_SYS_INTEGRITY_FAILED, context.getString(R.string.generic_error_sys_integrity_failed));
                    FidoHAReporter.reportFailResult(context, HAFeatureName.Face, transId, BioAuthnErrorCode.SYSTEM_INTEGRITY_FAIL);
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HMSLog.i(TAG, "system integrity detect cost:" + (System.currentTimeMillis() - beginTime));
                HMSLog.e(TAG, "System integrity detect error. " + e.getMessage());
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    // For an ApiException the message is the framework-error text followed
                    // directly by its numeric status code.
                    callback.onAuthError(BioAuthnPrompt.ERROR_HMS_FRAMEWORK_ERROR, context.getString(R.string.hms_framework_error) + apiException.getStatusCode());
                } else {
                    // Any other failure, such as a timeout, appends its own message.
                    callback.onAuthError(BioAuthnPrompt.ERROR_HMS_FRAMEWORK_ERROR, context.getString(R.string.hms_framework_error) + e.getMessage());
                }
                // A check that could not run is reported as SYSTEM_INTEGRITY_ERROR, distinct from
                // SYSTEM_INTEGRITY_FAIL used when the check ran and found the system insecure.
                FidoHAReporter.reportFailResult(context, HAFeatureName.Face, transId, BioAuthnErrorCode.SYSTEM_INTEGRITY_ERROR);
            }
        }, transId);
    }

    /**
     * The SDK object holds exactly one of cipher, Mac or signature, so at most one branch matches;
     * a crypto object holding null maps to null.
     */
    private FaceManager.CryptoObject adapt(CryptoObject crypto) {
        if (crypto == null) {
            return null;
        }
        if (crypto.getCipher() != null) {
            return new FaceManager.CryptoObject(crypto.getCipher());
        }
        if (crypto.getMac() != null) {
            return new FaceManager.CryptoObject(crypto.getMac());
        }
        if (crypto.getSignature() != null) {
            return new FaceManager.CryptoObject(crypto.getSignature());
        }
        return null;
    }

    private FaceManager.AuthenticationCallback adapt(final BioAuthnCallback callback, final String transId) {
        return new FaceManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                callback.onAuthError(errMsgId, errString);
                FidoHAReporter.reportFailResult(context, HAFeatureName.Face, transId, BioAuthnErrorCode.FACE_AUTHENTICATION_ERROR);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Help messages are interim prompts, so they are forwarded without closing the
                // analytics transaction.
                callback.onAuthHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FaceManager.AuthenticationResult res) {
                // The manager's crypto object is converted back to the SDK type and may be null
                // when authentication ran without one.
                callback.onAuthSucceeded(new BioAuthnResult(adapt(res.getCryptoObject())));
                FidoHAReporter.reportSuccessResult(context, HAFeatureName.Face, transId);
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthFailed();
                FidoHAReporter.reportFailResult(context, HAFeatureName.Face, transId, BioAuthnErrorCode.FACE_AUTHENTICATION_FAILED);
            }
        };
    }

    private CryptoObject adapt(FaceManager.CryptoObject crypto) {
        if (crypto == null) {
            return null;
        }
        if (crypto.getCipher() != null) {
            return new CryptoObject(crypto.getCipher());
        }
        if (crypto.getMac() != null) {
            return new CryptoObject(crypto.getMac());
        }
        if (crypto.getSignature() != null) {
            return new CryptoObject(crypto.getSignature());
        }
        return null;
    }

    public boolean hasEnrolledTemplates() {
        HMSLog.i(TAG, "hasEnrolledTemplates start.");
        if (delegatee == null) {
            return false;
        }
        return delegatee.hasEnrolledTemplates();
    }

    public boolean isHardwareDetected() {
        HMSLog.i(TAG, "isHardwareDetected start.");
        if (delegatee == null) {
            return false;
        }
        return delegatee.isHardwareDetected();
    }

    /**
     * Checks run in order: missing manager, then hardware, then enrolment. For example, a device
     * with face hardware but no enrolled face returns BIO_AUTHN_ERROR_NONE_ENROLLED.
     */
    public int canAuth() {
        HMSLog.i(TAG, "canAuth start.");
        if (delegatee == null) {
            return 1002;
        }

        if (!delegatee.isHardwareDetected()) {
            return BioAuthnManager.BIO_AUTHN_ERROR_HW_UNAVAILABLE;
        }

        if (!delegatee.hasEnrolledTemplates()) {
            return BioAuthnManager.BIO_AUTHN_ERROR_NONE_ENROLLED;
        }

        return BioAuthnManager.BIO_AUTHN_SUCCESS;
    }
}
