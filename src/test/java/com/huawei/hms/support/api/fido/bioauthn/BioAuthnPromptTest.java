/*
 * Runs BioAuthnPrompt and BioAuthnManager against Robolectric's biometric shadows, with HuaweiApi
 * answering the system integrity check that comes before every prompt. Each test starts a prompt,
 * drives the sensor through ShadowBiometricPrompt or PhoneSensor, idles the main looper so posted
 * work runs, then compares RecordingCallback's outcomes and the analytics reports read from the
 * log. Each test gets a new activity after the key store provider is installed, and a passing
 * integrity answer is restored afterwards.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import androidx.biometric.PhoneSensor;
import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.common.HuaweiApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import standin.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class BioAuthnPromptTest {
    private FragmentActivity activity;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Status 0 with result "true" is a passing integrity check; restoring it keeps a failing
        // or throwing answer from carrying into the next test.
        HuaweiApi.answerWith(0, "", "true");
    }

    /**
     * The smallest valid fingerprint prompt: a title and a negative button, with device credential
     * off.
     */
    static BioAuthnPrompt.PromptInfo info() {
        return new BioAuthnPrompt.PromptInfo.Builder().setTitle("Pay").setNegativeButtonText("Cancel").build();
    }

    private BioAuthnPrompt authStarted() {
        // Runnable::run delivers each callback on whatever thread hands it over, so outcomes can
        // be checked right after idling.
        BioAuthnPrompt prompt = new BioAuthnPrompt(activity, Runnable::run, callback);
        prompt.auth(info());
        // Idling runs what auth posted to the main looper, so on return the prompt is showing or
        // the early error has been delivered.
        idle();
        return prompt;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @return the analytics service's exit reports, each as "feature status error", all under
     * the transaction id of the last entry report
     */
    static List<String> reports() {
        String transaction = null;
        List<String> exits = new ArrayList<>();
        // An entry line starts a new transaction and drops the exits seen so far; every other line
        // must carry that transaction's id. Example: exit fido.face T7 status=1 error=522001 gives
        // fido.face status=1 error=522001. An exit before any entry fails, as its id is compared
        // with null.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiAnalyticsClient")) {
            String[] words = item.msg.split(" ");
            if (words[0].equals("entry")) {
                transaction = words[2];
                exits.clear();
            } else {
                assertEquals(transaction, words[2]);
                exits.add(words[1] + " " + words[3] + " " + words[4]);
            }
        }
        return exits;
    }

    @Test
    public void canAuthGivesThePhonesCapability() {
        // A fresh shadow manager can authenticate, so canAuth succeeds; after
        // setCanAuthenticate(false) a new manager gives NO_HARDWARE.
        assertEquals(BioAuthnManager.BIO_AUTHN_SUCCESS, new BioAuthnManager(activity).canAuth());
        ShadowBiometricManager sensor = Shadow.extract(activity.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(false);
        assertEquals(BioAuthnManager.BIO_AUTHN_ERROR_NO_HARDWARE, new BioAuthnManager(activity).canAuth());
    }

    @Test
    public void successIsCheckedByEncryptingWithThePromptsCipher() {
        authStarted();
        // The caller gave no crypto, so the only cipher is the one the prompt made; PhoneSensor
        // hands it back as a phone would, so the success check can encrypt with it.
        PhoneSensor.succeedWithPromptCrypto(activity);
        idle();
        assertEquals(List.of("succeeded"), callback.outcomes);
        // The prompt's own cipher is not passed out: the caller gave none and gets none.
        assertNull(callback.result.getCryptoObject());
        assertEquals(List.of("fido.sysIntegrity status=0 error=0", "fido.fingerprint status=0 error=0"), reports());
    }

    @Test
    public void successWithoutTheCipherFailsTheEncryptionCheck() {
        authStarted();
        // Robolectric's success carries no CryptoObject, so the encryption check fails and the
        // success becomes error 1002.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(List.of("error 1002 " + activity.getString(R.string.generic_error_crypto_verify_failed)), callback.outcomes);
        assertEquals("fido.fingerprint status=1 error=512001", reports().get(1));
    }

    @Test
    public void failedFingerAndPromptErrorReachTheCallback() {
        authStarted();
        // A rejected finger is not final: the session stays open, so a later error still reaches
        // the callback.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BioAuthnPrompt.ERROR_LOCKOUT, "Too many attempts");
        idle();
        assertEquals(List.of("failed", "error 7 Too many attempts"), callback.outcomes);
        // After the integrity pass, the failure and the lockout error each get their own
        // fingerprint report with different codes.
        assertEquals(List.of("fido.sysIntegrity status=0 error=0", "fido.fingerprint status=1 error=512002",
                "fido.fingerprint status=1 error=512003"), reports());
    }

    @Test
    public void deviceCredentialRunsThePromptWithoutCipher() {
        BioAuthnPrompt prompt = new BioAuthnPrompt(activity, Runnable::run, callback);
        // With device credential allowed and no negative button, a success carrying no
        // CryptoObject is accepted, unlike with info().
        prompt.auth(new BioAuthnPrompt.PromptInfo.Builder().setTitle("Pay").setDeviceCredentialAllowed(true).build());
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(List.of("succeeded"), callback.outcomes);
    }

    @Test
    public void integrityFalseStopsBeforeThePrompt() {
        // Status 0 with result "false" is a completed integrity check that failed.
        HuaweiApi.answerWith(0, "", "false");
        authStarted();
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(List.of("error 1001 " + activity.getString(R.string.generic_error_sys_integrity_failed)), callback.outcomes);
        assertEquals("fido.fingerprint status=1 error=502001", reports().get(1));
    }

    @Test
    public void hmsCoreErrorGivesItsStatusCode() {
        // A non-zero status means the integrity call itself failed; the message is the
        // hms_framework_error text followed by that code.
        HuaweiApi.answerWith(907135003, "not connected", null);
        authStarted();
        assertEquals(List.of("error 1003 " + activity.getString(R.string.hms_framework_error) + "907135003"), callback.outcomes);
        // Only the fingerprint exit is reported here, with no integrity report before it.
        assertEquals(List.of("fido.fingerprint status=1 error=502002"), reports());
    }

    @Test
    public void otherIntegrityFailureEndsEitherAuthWithAnError() throws Exception {
        HuaweiApi.failWith(new TimeoutException("timed out"));
        BioAuthnPrompt prompt = new BioAuthnPrompt(activity, Runnable::run, callback);
        prompt.auth(info());
        // The cipher is left uninitialised, which is enough here because the integrity failure
        // comes first; both overloads end the same way.
        prompt.auth(info(), new CryptoObject(Cipher.getInstance("AES/CBC/PKCS7Padding")));
        idle();
        String error = "error 1003 " + activity.getString(R.string.hms_framework_error) + "timed out";
        assertEquals(List.of(error, error), callback.outcomes);
    }

    @Test
    public void callersCryptoComesBackWithTheSuccess() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, generator.generateKey());
        BioAuthnPrompt prompt = new BioAuthnPrompt(activity, Runnable::run, callback);
        prompt.auth(info(), new CryptoObject(cipher));
        idle();
        PhoneSensor.succeedWithPromptCrypto(activity);
        idle();
        assertEquals(List.of("succeeded"), callback.outcomes);
        // The very cipher object the caller passed comes back, not a copy.
        assertSame(cipher, callback.result.getCryptoObject().getCipher());
    }

    @Test
    public void cancelAuthCancelsTheRunningPrompt() {
        BioAuthnPrompt prompt = authStarted();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // The cancel shows only after idling, when the shadow holds no current prompt.
        prompt.cancelAuth();
        idle();
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void promptInfoRulesApplyInOrder() {
        // The empty title fails first although device credential and negative text also clash, so
        // the title rule is checked before the conflict rule.
        assertBuildFails("Title must be set and non-empty", new BioAuthnPrompt.PromptInfo.Builder()
                .setTitle("").setDeviceCredentialAllowed(true).setNegativeButtonText("Cancel"));
        assertBuildFails("Negative text must be set and non-empty", new BioAuthnPrompt.PromptInfo.Builder()
                .setTitle("Pay"));
        assertBuildFails("Can't have both negative button behavior and device credential enabled",
                new BioAuthnPrompt.PromptInfo.Builder().setTitle("Pay").setNegativeButtonText("Cancel").setDeviceCredentialAllowed(true));
        BioAuthnPrompt.PromptInfo.Builder handling = new BioAuthnPrompt.PromptInfo.Builder().setTitle("Pay").setNegativeButtonText("Cancel");
        // The flag is written straight into the builder's bundle to reach the last rule.
        handling.mBundle.putBoolean(BioAuthnPrompt.PK_HANDLING_DEVICE_CREDENTIAL_RESULT, true);
        assertBuildFails("Can't be handling device credential result without device credential enabled", handling);
        assertTrue(new BioAuthnPrompt.PromptInfo.Builder().setTitle("Pay").setDeviceCredentialAllowed(true).build().isDeviceCredentialAllowed());
    }

    private static void assertBuildFails(String message, BioAuthnPrompt.PromptInfo.Builder builder) {
        try {
            builder.build();
            // Thrown inside try but not caught, since only IllegalArgumentException is, so a
            // builder that builds fails the test.
            throw new AssertionError("built");
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
