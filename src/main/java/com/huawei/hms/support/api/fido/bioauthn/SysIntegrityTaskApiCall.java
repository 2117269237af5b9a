/*
 * Describes the HMS Core request for the system integrity check and turns its reply into a Boolean
 * task result. The request carries an empty JSON object body under the given module name and
 * transaction id. doExecute fails the task with an ApiException when the reply's error code is
 * non-zero, and otherwise parses the response text as a boolean.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.HmsClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.log.HMSLog;

import unnamed.TaskCompletion;

public final class SysIntegrityTaskApiCall extends TaskApiCall<HmsClient, Boolean> {

    public static final String TAG = "com.huawei.hms.support.api.fido.bioauthn.SysIntegrityTaskApiCall";

    /**
     * Reported through getApiLevel as the API level this call requires.
     */
    public static final int API_SYS_INTEGRITY_LEVEL = 100;

    @Deprecated
    public static final int MIN_HMS_CORE_APK_VERSION = 40000100;

    public SysIntegrityTaskApiCall(String module, String transId) {
        super(module, "{}", transId);
    }

    @Override
    public void doExecute(HmsClient hmsClient, ResponseErrorCode responseErrorCode, String response, TaskCompletion<Boolean> taskCompletion) {
        HMSLog.i(TAG, "doExecute. StatusCode=" + responseErrorCode.getStatusCode()
                + "|ErrorCode=" + responseErrorCode.getErrorCode()
                + "|ErrorReason=" + responseErrorCode.getErrorReason()
                + "|json="+response);
        if(responseErrorCode.getErrorCode() != 0){
            // The task is failed before logging, and the return keeps setResult from also being
            // called on the same completion.
            taskCompletion.setException(new ApiException(new Status(responseErrorCode.getErrorCode(), responseErrorCode.getErrorReason())));
            HMSLog.e(TAG, "doExecute error.StatusCode=" + responseErrorCode.getStatusCode()
                    + "|ErrorCode=" + responseErrorCode.getErrorCode()
                    +"|ErrorReason="+ responseErrorCode.getErrorReason());
            return ;
        }

        // parseBoolean ignores case and yields false for anything other than "true", including
        // null, so an unexpected body is read as not secure.
        taskCompletion.setResult(Boolean.parseBoolean(response));
    }

    @Override
    public int getApiLevel() {
        return API_SYS_INTEGRITY_LEVEL;
    }

    @Override
    @Deprecated
    public int getMinApkVersion() {
        return MIN_HMS_CORE_APK_VERSION;
    }
}
