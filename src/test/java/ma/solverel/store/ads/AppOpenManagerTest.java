/*
 * Robolectric tests of the app-open ad as the application object sets it up. Each test serves
 * remote values and reruns app.onCreate through launch(), builds activities through track() so
 * tearDown destroys them, and moves them through the lifecycle. Results are read from the
 * callbacks each AdScreen records in order and from the dialogs adsOn() finds over an activity.
 * setUp puts the process-wide lifecycle owner back into a stopped state so a start counts as
 * coming to the foreground. The static canRequestAds flag and the server file property are shared
 * state that setUp and tearDown reset.
 */
package ma.solverel.store.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nortaren.genie.games.app.BDApplicationExt;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.DeviceSetup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ma.solverel.modules.app.INortarenAdActivity;
import ma.solverel.modules.app.INortarenSplashActivity;
import ma.solverel.modules.config.BDGameConfig;

/** The app-open ad as BDApplicationExt sets it up: load, show on coming to the foreground, the gates. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    /** An ad screen that is neither splash nor menu; it notes what the manager tells it. */
    public static class AdScreen extends Activity implements INortarenAdActivity {
        /**
         * Callbacks in the order the manager made them; onAddToListener is not recorded.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onOpenAdShowed() { calls.add("showed"); }
        @Override public void onOpenAdFailed() { calls.add("failed"); }
        @Override public void onOpenAdDismissed() { calls.add("dismissed"); }
        @Override public void onOpenAdLoaded() { calls.add("loaded"); }
        @Override public void onAdStart() { calls.add("start"); }
        @Override public void onAddToListener(String id) { }
    }

    /** A splash screen that notes what the manager tells it. */
    public static class SplashScreen extends AdScreen implements INortarenSplashActivity {
    }

    /**
     * These enabling values carry no APP_OPEN_AD_ID; tests append one when they need an ad to
     * load.
     */
    private static final String ENABLED = "FB_AD_APP_OPEN_ENABLE=true\nFB_AD_APP_OPEN_FIRST=1\n";

    private BDApplicationExt app;
    /**
     * Each controller built through track(), destroyed in tearDown so no started activity is left
     * behind.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (BDApplicationExt) RuntimeEnvironment.getApplication();
        // The process owner is reset before its initializer provider is set up.
        backgroundProcess();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Static flag; a test that turns it off would otherwise affect the tests after it, so
        // tearDown sets it again.
        BDGameConfig.canRequestAds = true;
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.destroy();
        }
        // Clearing the property keeps this test's values from reaching a later test.
        System.clearProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY);
        BDGameConfig.canRequestAds = true;
    }

    @Test
    public void splashLoadsThenShowsTheAdOnComingToTheForeground() throws Exception {
        launch(ENABLED + "APP_OPEN_AD_ID=ca-app-pub-1/3");
        ActivityController<SplashScreen> splash = track(Robolectric.buildActivity(SplashScreen.class).create());
        // The splash is only created, so the ad loads without showing: the one callback is
        // "loaded".
        app.loadAd(splash.get());
        idle();
        assertEquals(Arrays.asList("loaded"), splash.get().calls);

        // Starting the splash brings the process to the foreground, which shows the loaded ad.
        splash.start().resume();
        idle();
        Dialog ad = adsOn(splash.get()).get(0);
        assertTrue(ad.isShowing());
        ad.dismiss();
        idle();
        // After the dismissal the manager loads a new ad, hence the second "loaded".
        assertEquals(Arrays.asList("loaded", "start", "showed", "dismissed", "loaded"), splash.get().calls);
    }

    @Test
    public void showsOnMenuOnceAndFailsElsewhereOrWhenDisabled() throws Exception {
        // FB_AD_APP_OPEN_ONCE=true allows a single showing in the process.
        launch(ENABLED + "FB_AD_APP_OPEN_ONCE=true\nAPP_OPEN_AD_ID=ca-app-pub-1/3");
        ActivityController<AppActivity> menu = track(Robolectric.buildActivity(AppActivity.class).setup());
        idle();
        // foreground() stops and restarts the menu, so the process passes through the background,
        // which is what triggers a showing.
        foreground(menu);
        adsOn(menu.get()).get(0).dismiss();
        idle();
        foreground(menu);
        // After two returns to the foreground, only one ad dialog has been shown over the menu.
        assertEquals(1, adsOn(menu.get()).size());
        // The menu is stopped so that starting the next screen is again a return to the
        // foreground.
        background(menu);

        ActivityController<AdScreen> other = track(Robolectric.buildActivity(AdScreen.class).setup());
        // A screen that is neither splash nor menu gets "start" and then "failed", not an ad.
        assertEquals(Arrays.asList("start", "failed"), other.get().calls);
        background(other);

        // Switches to disabled values; fetch(0) and activate() then apply them to the running
        // config.
        DeviceSetup.serveRemoteConfig("FB_AD_APP_OPEN_ENABLE=false\nAPP_OPEN_AD_ID=ca-app-pub-1/3");
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activate();
        ActivityController<SplashScreen> splash = track(Robolectric.buildActivity(SplashScreen.class).setup());
        // Once disabled, even the splash gets only "start" and "failed".
        assertEquals(Arrays.asList("start", "failed"), splash.get().calls);
    }

    @Test
    public void loadsOnlyWhenAdsMayBeRequestedAndFailsWithoutAnId() throws Exception {
        launch(ENABLED);
        SplashScreen splash = track(Robolectric.buildActivity(SplashScreen.class).create()).get();
        BDGameConfig.canRequestAds = false;
        app.loadAd(splash);
        idle();
        // With ads not allowed, loadAd makes no callback at all.
        assertEquals(Arrays.asList(), splash.calls);
        BDGameConfig.canRequestAds = true;
        app.loadAd(splash);
        idle();
        // Without an ad id the load fails.
        assertEquals(Arrays.asList("failed"), splash.calls);
    }

    /** Remote values as fetched and activated, then launches enough to pass FB_AD_APP_OPEN_FIRST. */
    private void launch(String values) throws Exception {
        DeviceSetup.serveRemoteConfig(values);
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        idle();
        for (int i = 0; i < 3; i++) {
            app.onCreate();
        }
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    private static void background(ActivityController<? extends Activity> screen) {
        // Paused before stopped, as the real lifecycle orders them.
        screen.pause().stop();
        idle();
    }

    private static void foreground(ActivityController<? extends Activity> screen) {
        // Stopping first makes the resume a return from the background rather than a plain resume.
        background(screen);
        screen.restart().resume();
        idle();
    }

    /** The ads shown over an activity (managers of earlier tests may show theirs elsewhere). */
    private static List<Dialog> adsOn(Activity activity) {
        List<Dialog> ads = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // A dialog's context may wrap the activity in one or more ContextWrappers, so base
            // contexts are followed until the activity or a non-wrapper is reached.
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity) {
                ads.add(dialog);
            }
        }
        return ads;
    }

    private static void idle() {
        // Idling for one second of looper time also runs tasks posted with a delay inside that
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * ProcessLifecycleOwner is one object for the whole test JVM: activities that earlier tests
     * left started would keep it in the foreground, so its counters start again from a stopped process.
     */
    private static void backgroundProcess() throws Exception {
        Object owner = ProcessLifecycleOwner.get();
        // Private counter and flag fields of ProcessLifecycleOwner: int fields are set to 0, and
        // the boolean ones to true, as if pause and stop had already been sent.
        for (String name : new String[] {"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.getType() == int.class) {
                field.setInt(owner, 0);
            } else {
                field.setBoolean(owner, true);
            }
        }
        // Resetting the fields sends no event, so a registry still at STARTED or later is moved to
        // stopped explicitly.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }
}
