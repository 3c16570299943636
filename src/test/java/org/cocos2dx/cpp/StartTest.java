/*
 * Robolectric tests cover the app's start in three parts. BDApplicationExt counts launches in
 * appOpenAdFirst and loads the app-open ad only after the count reaches its limit. SplashActivity
 * stores a first-run id and name and starts AppActivity after the age dialog. AppActivity starts
 * and logs refreshFBGame. Every test first installs Play services, and the main looper clock is
 * advanced so delayed posts fire.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nortaren.genie.games.app.BDApplicationExt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ma.solverel.modules.R;
import ma.solverel.modules.app.INortarenAdActivity;
import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.consent.AgeDialog;

/** The app's start: launch counting, the splash, and the game screen on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void playServicesInstalled() {
        DeviceSetup.installPlayServices();
    }

    @Test
    public void launchesAreCountedAndTheAppOpenManagerComesAfterTheThreshold() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(com.nortaren.card.ronda.R.xml.remote_config_defaults);
        BDApplicationExt application = (BDApplicationExt) app;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        List<String> calls = new ArrayList<>();
        // Records only the four app-open callbacks, so calls shows whether and how an ad load
        // ended.
        INortarenAdActivity activity = new INortarenAdActivity() {
            public void onOpenAdShowed() { calls.add("showed"); }
            public void onOpenAdFailed() { calls.add("failed"); }
            public void onOpenAdDismissed() { calls.add("dismissed"); }
            public void onOpenAdLoaded() { calls.add("loaded"); }
            public void onAdStart() { }
            public void onAddToListener(String id) { }
        };
        // Launches 1 to 4 store counts 1 to 4, and loadAd triggers no callback yet.
        for (int launch = 1; launch <= 4; launch++) {
            application.onCreate();
            assertEquals(launch, prefs.getInt("appOpenAdFirst", 0));
            application.loadAd(activity);
            idle(Duration.ofSeconds(1));
            assertTrue(calls.isEmpty());
        }
        // The fifth launch leaves the count at 4, and loadAd now reports loaded: the count stops
        // at 4 and ads start once it is reached.
        application.onCreate();
        assertEquals(4, prefs.getInt("appOpenAdFirst", 0));
        application.loadAd(activity);
        idle(Duration.ofSeconds(1));
        assertEquals(List.of("loaded"), calls);

        // With FB_AD_APP_OPEN_ENABLE served as false and activated, a launch leaves a count of 1
        // unchanged. finally removes the served config so later tests see the defaults.
        DeviceSetup.serveRemoteConfig("FB_AD_APP_OPEN_ENABLE=false");
        try {
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
            idle(Duration.ofSeconds(1));
            prefs.edit().putInt("appOpenAdFirst", 1).apply();
            application.onCreate();
            assertEquals(1, prefs.getInt("appOpenAdFirst", 0));
        } finally {
            System.clearProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY);
        }
    }

    @Test
    public void splashSavesTheFirstRunIdentityAndJumpsAfterConsentAndAge() {
        // Starts false so the assertion below shows the splash set it true.
        BDGameConfig.canRequestAds = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(Duration.ofMillis(100));

        // RondaDefId is only the default for a missing key. The splash must have stored a UUID id
        // and a non-empty name, and copied both into the FACE_2 keys.
        String id = BDGameConfig.getPrefString(app, "FPRFLID_AN_2", "RondaDefId");
        String name = BDGameConfig.getPrefString(app, "FPRFLNM_AN_2", "RondaDefId");
        assertEquals(id, UUID.fromString(id).toString());
        assertFalse(name.isEmpty() || "RondaDefId".equals(name));
        assertEquals(id, BDGameConfig.getPrefString(app, "FPRFLID_FACE_2", ""));
        assertEquals(name, BDGameConfig.getPrefString(app, "FPRFLNM_FACE_2", ""));
        assertTrue(BDGameConfig.canRequestAds);
        // Nothing starts before the age dialog is answered.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // The config fetch fails (no server here), and consent and age still run once.
        assertEquals(1, splash.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AgeDialog).count());

        DialogFragment age = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(AgeDialog.class.getName());
        DatePicker picker = age.getDialog().findViewById(R.id.datePicker1);
        // Month 4 is May, since DatePicker months start at 0.
        picker.updateDate(1990, 4, 17);
        age.getDialog().findViewById(R.id.btAgeOK).performClick();
        // Four seconds lets the splash's delayed start of AppActivity fire and finish the splash.
        idle(Duration.ofSeconds(4));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gameScreenStartsOnTheEngineAndRefreshesTheNativeSide() {
        // Built without an intent, unlike the one the splash starts. getActivity must return this
        // instance, and the refreshFBGame native call must appear in the cocos2d-x log.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle(Duration.ofMillis(100));

        assertEquals(game, AppActivity.getActivity());
        assertTrue(ShadowLog.getLogsForTag("cocos2d-x").stream().anyMatch(l -> l.msg.equals("refreshFBGame")));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
