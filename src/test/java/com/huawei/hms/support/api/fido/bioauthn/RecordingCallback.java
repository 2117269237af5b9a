/*
 * Turns each callback into a string such as "error 7 Too many attempts" or "help 3 Move closer"
 * and appends it to outcomes, so tests compare a whole sequence at once. result keeps the last
 * success's BioAuthnResult. Fields are package-private for the tests in this package.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller's callback: writes down each outcome, in order.
 */
class RecordingCallback extends BioAuthnCallback {
    final List<String> outcomes = new ArrayList<>();
    BioAuthnResult result;

    @Override
    public void onAuthError(int errMsgId, CharSequence errString) {
        outcomes.add("error " + errMsgId + " " + errString);
    }

    @Override
    public void onAuthFailed() {
        outcomes.add("failed");
    }

    @Override
    public void onAuthHelp(int helpMsgId, CharSequence helpString) {
        outcomes.add("help " + helpMsgId + " " + helpString);
    }

    @Override
    public void onAuthSucceeded(BioAuthnResult authResult) {
        outcomes.add("succeeded");
        result = authResult;
    }
}
