/*
 * Drives AppActivity through Robolectric and checks how a launch registers with GCM. Each test
 * launches the activity and then creates MessageReceivingService by hand from the intent the
 * activity started. Background work waits on a paused executor, so each test decides when
 * registration runs. Whether a launch registers at all depends on first_launch in the default
 * preferences and device_token in the named ones.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.gameworld.zone.ludo.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.cocos2dx.cpp.receiver.MessageReceivingService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The start, as the launcher makes it, and registration with GCM on first and later launches. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        // token is static, so a value set by one test would otherwise carry into the next.
        AppActivity.token = null;
        // AsyncTask work is held here until runAll, which lets a test check whether anything was
        // queued at all.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Launches AppActivity and runs the service that it started. */
    private void launch() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Robolectric records the startService call made in onCreate without running it, so the
        // intent is taken here and the service is created from it below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessageReceivingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MessageReceivingService.class, started).create();
    }

    private SharedPreferences savedValues() {
        return app.getSharedPreferences(app.getString(R.string.preferences), 0);
    }

    @Test
    public void firstLaunchRegistersAndStoresTheToken() throws Exception {
        launch();
        background.runAll();
        // Idling the main looper runs anything the background task posted back to the main thread
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // register gives the same id for the same package and project number, so a second call
        // yields the value the launch should have stored.
        String expected = GoogleCloudMessaging.getInstance(app).register(app.getString(R.string.project_number));
        assertEquals(expected, savedValues().getString(app.getString(R.string.device_token), null));
        assertEquals(expected, AppActivity.token);
        // The default of true makes a missing key fail, so the launch must have written false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.first_launch), true));
    }

    @Test
    public void registrationThatFailsOfflineIsRetriedOnTheNextLaunch() {
        ConnectivityManager connectivity =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, register throws, so the first attempt stores no token.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        background.runAll();
        assertNull(AppActivity.token);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        launch();
        background.runAll();
        assertNotNull(AppActivity.token);
    }

    @Test
    public void laterLaunchKeepsTheStoredTokenWithoutRegistering() {
        // first_launch lives in the default preferences and the token in the named ones, and both
        // are set here to look like a finished registration.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.first_launch), false).commit();
        savedValues().edit().putString(app.getString(R.string.device_token), "stored").commit();

        launch();

        // An empty executor shows that no registration was queued.
        assertFalse(background.hasQueuedTasks());
        // The value comes from AppActivity.onCreate reading the stored token, with no background
        // work run.
        assertEquals("stored", AppActivity.token);
    }
}
