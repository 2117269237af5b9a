/*
 * HMS API wrapper that performs the system integrity check run before each fingerprint prompt. The
 * constructor binds the shared API, options and client builder to the activity, and sysIntegrity
 * sends an API call through doWrite, attaching the given listeners to the returned task.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import android.app.Activity;

import com.huawei.hms.api.Api;
import com.huawei.hms.common.HuaweiApi;
import com.huawei.hms.support.log.HMSLog;

import unnamed.OnFailureListener;
import unnamed.OnSuccessListener;

public final class BioAuthnService extends HuaweiApi<BioAuthnOptions> {

    public static final String TAG = BioAuthnService.class.getName();

    // 系统完整性检测API
    public static final String API_ID_SYS_INTEGRITY = "fido.sysIntegrityDetect";
    // API级别
    public static final int API_SYS_INTEGRITY_LEVEL = 100;
    // 声明Api
    public static final Api<BioAuthnOptions> API = new Api<>("FIDO.API");
    // 声明Api选项
    public static final BioAuthnOptions OPTIONS = new BioAuthnOptions();
    // 声明builder
    public static final BioAuthnClientBuilder CLIENT_BUILDER = new BioAuthnClientBuilder();

    public BioAuthnService(Activity activity) {
        super(activity, API, OPTIONS, CLIENT_BUILDER, 50002303);
    }

    @Override
    public int getApiLevel() {
        return API_SYS_INTEGRITY_LEVEL;
    }

    /**
     * The transId goes into the call, so the integrity request carries the same id the adapter
     * uses for its reports. The result reaches the caller only through the two listeners.
     */
    public void sysIntegrity(OnSuccessListener<Boolean> onSuccessListener, OnFailureListener onFailureListener, String transId) {
        HMSLog.i(TAG, "Begin system integrity detect.");
        doWrite(new SysIntegrityTaskApiCall(API_ID_SYS_INTEGRITY, transId)).addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }
}
