/*
 * Drives FaceManager against a face manager from FaceManagerFactory that the test controls, kept
 * as phone; setUp resets the factory before building the activity, so each test gets a fresh one,
 * which the FaceManager made from that activity then uses. help, fail, succeed and error on phone
 * play the device's answers, and they reach RecordingCallback at once, without idling, as no
 * Handler is given. UpdateTools and HwBuildEx are checked here too.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.huawei.facerecognition.FaceManagerFactory;
import com.huawei.hms.common.HuaweiApi;
import com.huawei.hms.support.api.fido.bioauthn.common.update.UpdateTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class FaceManagerTest {
    private Activity activity;
    private com.huawei.facerecognition.FaceManager phone;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() {
        FaceManagerFactory.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        phone = FaceManagerFactory.getFaceManager(activity);
    }

    @After
    public void tearDown() {
        HuaweiApi.answerWith(0, "", "true");
    }

    @Test
    public void canAuthChecksHardwareThenEnrolment() {
        FaceManager faceManager = new FaceManager(activity);
        // A fresh phone has hardware and an enrolled face, giving 0.
        assertEquals(0, faceManager.canAuth());
        phone.setEnrolled(false);
        assertEquals(11, faceManager.canAuth());
        phone.setHardwareDetected(false);
        // With hardware gone and no face enrolled, 1 wins over 11: hardware is checked first.
        assertEquals(1, faceManager.canAuth());
        assertEquals(false, faceManager.isHardwareDetected());
        assertEquals(false, faceManager.hasEnrolledTemplates());
    }

    @Test
    public void everyFaceOutcomeReachesTheCallback() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        new FaceManager(activity).auth(new CryptoObject(cipher), null, 0, callback, null);
        // Help is passed on but, unlike the other outcomes, leaves no analytics report.
        phone.help(3, "Move closer");
        phone.fail();
        phone.succeed();
        // Checked right after succeed: the caller's own cipher object comes back.
        assertSame(cipher, callback.result.getCryptoObject().getCipher());
        phone.error(5, "Canceled");
        assertEquals(List.of("help 3 Move closer", "failed", "succeeded", "error 5 Canceled"), callback.outcomes);
        // After the integrity pass, the failure, success and error each give a face report, with
        // failure and error using different codes.
        assertEquals(List.of("fido.sysIntegrity status=0 error=0", "fido.face status=1 error=522001",
                "fido.face status=0 error=0", "fido.face status=1 error=522002"), BioAuthnPromptTest.reports());
    }

    @Test
    public void faceAuthStopsWithAnErrorWhenIntegrityFails() {
        HuaweiApi.answerWith(0, "", "false");
        new FaceManager(activity).auth(null, null, 0, callback, null);
        // Integrity failed, so the phone was never asked to authenticate and holds no callback.
        assertNull(phone.getPendingCallback());
        assertEquals(List.of("error 1001 " + activity.getString(R.string.generic_error_sys_integrity_failed)), callback.outcomes);
        assertEquals("fido.face status=1 error=502001", BioAuthnPromptTest.reports().get(1));
        // A thrown failure on a second auth ends with the exception's message after the framework
        // error text.
        HuaweiApi.failWith(new TimeoutException("timed out"));
        new FaceManager(activity).auth(null, null, 0, callback, null);
        assertEquals("error 1003 " + activity.getString(R.string.hms_framework_error) + "timed out", callback.outcomes.get(1));
    }

    @Test
    public void updateToolsFindsTheRunningActivity() {
        // The activity built in setUp is found without being passed in.
        assertSame(activity, UpdateTools.getActivity());
    }

    @Test
    public void hwBuildExReadsEmuiFromSystemProperties() {
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0.0");
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "21");
        assertEquals("EmotionUI_10.0.0", HwBuildEx.getSystemProperties("ro.build.version.emui", ""));
        assertEquals(21, HwBuildEx.getSystemPropertiesInt("ro.build.hw_emui_api_level", 0));
        // An absent property gives UNKNOWN_EMUI, not the default passed in.
        assertEquals(HwBuildEx.VersionCodes.UNKNOWN_EMUI, HwBuildEx.getSystemPropertiesInt("ro.build.absent", 0));
    }
}
