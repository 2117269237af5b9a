/*
 * Sets a biometric success on the activity's BiometricViewModel, the instance the prompt shares,
 * holding the CryptoObject the prompt was given; tests idle the main looper afterwards so the
 * callback runs.
 */
package androidx.biometric;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Plays a phone's fingerprint sensor where Robolectric's falls short: a phone's success carries
 * back the CryptoObject that the prompt was given.
 */
public final class PhoneSensor {
    public static void succeedWithPromptCrypto(FragmentActivity activity) {
        BiometricViewModel model = new ViewModelProvider(activity).get(BiometricViewModel.class);
        model.setAuthenticationResult(new BiometricPrompt.AuthenticationResult(
                model.getCryptoObject(), BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }
}
