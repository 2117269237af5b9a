/*
 * Boots the app inside a Robolectric test: the launcher class comes from the package's launch
 * intent, so no activity is fixed here, and setup() takes it through create, start and resume.
 * AndroidKeyStoreProvider goes in before any app code runs. Moving the main looper's clock on lets
 * delayed work run, and the splash's shadow then holds the intent it started.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import net.brasalio.androidwallet.R;
import standin.AndroidKeyStoreProvider;

/**
 * Starts the app as the phone does, with Robolectric as the phone: the launcher activity opens,
 * the splash delay passes, and what was shown and where the app went are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Shown: " + ((TextView) splash.findViewById(R.id.text_version)).getText());
        // Work posted with a delay of up to two seconds runs here; a longer delay would leave no
        // started activity to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Next: " + shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
