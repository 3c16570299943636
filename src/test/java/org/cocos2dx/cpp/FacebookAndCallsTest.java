/*
 * Robolectric tests drive AppActivity's Facebook login, restore on start and logout, picture
 * download, market and Facebook links, network check and small helper calls. setUp installs Play
 * services and routes AsyncTask work onto a paused executor. It also clears login and database
 * state and serves a 4x3 red PNG from a loopback HttpServer. Tests start the screen with start(),
 * feed accounts through login() or signedIn(), and drain queued work with settle(). They then
 * check shared-preference keys, AppActivity's static fields and the cocos2d-x log lines that
 * natives() reads. tearDown undoes the shared static state so one test does not leak into the
 * next.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nortaren.card.ronda.CircularXY;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.online.FBMatchConst;
import ma.solverel.modules.utils.NetworkUtil;

/** Facebook login, restore and logout, pictures, links, network and small calls. */
@RunWith(RobolectricTestRunner.class)
public class FacebookAndCallsTest {

    /**
     * AsyncTask work queued here runs only when settle() calls runAll, so each test decides when
     * background downloads and lookups finish. tearDown shuts it down.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private HttpServer server;
    private String base;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        DeviceSetup.installPlayServices();
        // This must happen before any activity starts, so every AsyncTask the screen launches
        // lands on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Starts from a logged-out SDK, an empty database and no stored Facebook fields, the same
        // state tearDown leaves behind.
        reset();
        // The defaults the splash screen stored before this screen opens.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(com.nortaren.card.ronda.R.xml.remote_config_defaults);
        // A 4x3 all-red bitmap encoded as PNG. assertRedPicture checks exactly this size and
        // color, so a stored picture must have come from this body.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /p.png returns the PNG. /missing.png returns 404 with text. Any other path,
            // such as /page.txt, returns 200 with text that does not decode as an image.
            byte[] body = path.equals("/p.png") ? png.toByteArray() : "not a picture".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/missing.png") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // shutdownNow drops AsyncTask work still queued, so it cannot run during a later test.
        background.shutdownNow();
        reset();
        // Restores what the remote-config and network tests change: the served config file, the
        // internet check switch and its 3000 timeout.
        System.clearProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY);
        FBMatchConst.FB_INTERNET_CHECK_ENABLE = true;
        FBMatchConst.FB_INTERNET_TIMEOUT = 3000;
    }

    /**
     * Resets the static state AppActivity reads: a logged-out SDK, an empty database, no
     * FacebookConnect setting and null static account fields.
     */
    private static void reset() {
        LoginManager.getInstance().logOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        BDGameConfig.getInstance().setFacebookConnect(null);
        AppActivity.userfb_id = null;
        AppActivity.name = null;
        AppActivity.profilepic_url = null;
    }

    @Test
    public void loginStoresAccountPictureAndCoins() {
        // Account 1001 already has 120 coins in the database, so its first login expects
        // refreshFBCoins with 120 rather than a reward.
        FirebaseDatabase.getInstance().getReference("/Players/1001/coins").setValue(120L);
        start();
        login("1001", "Sara", base + "/p.png");
        assertEquals("1001", AppActivity.userfb_id);
        assertEquals("Sara", AppActivity.name);
        // After login, the id, name, FB_AUTH_OK flag and picture URL are stored as strings.
        // FPRFLPC holds the downloaded picture as Base64.
        assertEquals(Arrays.asList("1001", "Sara", "true", base + "/p.png"),
                keys("FPRFLID_FACE_2", "FPRFLNM_FACE_2", "FB_AUTH_OK", "FPRFLPCURL"));
        assertRedPicture(key("FPRFLPC"));
        assertEquals(Arrays.asList("refreshFBCoins coins=120", "refreshFBGame"), natives());

        // 1002 has no /Players entry, so the expected native call becomes rewardcoins with 100
        // coins.
        login("1002", "Omar", base + "/p.png");
        assertEquals(Arrays.asList("rewardcoins coins=100", "refreshFBGame"), natives());
    }

    @Test
    public void loginCancelOrSameAccountOrNoPicture() {
        start();
        activity.nLoginFB();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cancel returns RESULT_CANCELED with no data. Nothing is expected to be stored: no token
        // and no native call.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(AppActivity.userfb_id);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(Arrays.asList(null, null, null), keys("FPRFLID_FACE_2", "FB_AUTH_OK", "FPRFLPC"));
        assertEquals(Collections.emptyList(), natives());

        // With no picture extra, FPRFLPCURL and FPRFLPC stay null, while the account is still
        // stored and rewarded.
        login("1001", "Sara", null);
        assertEquals(Arrays.asList("1001", "Sara", "true", null, null),
                keys("FPRFLID_FACE_2", "FPRFLNM_FACE_2", "FB_AUTH_OK", "FPRFLPCURL", "FPRFLPC"));
        assertEquals(Arrays.asList("rewardcoins coins=100", "refreshFBGame"), natives());

        // The stored id is this account's: /Players is not read again.
        FirebaseDatabase.getInstance().getReference("/Players/1001/coins").setValue(50L);
        // Logging in again as 1001, now with a picture, fills FPRFLPC. Only refreshFBGame is
        // expected, so the 50 coins set above never reach the native side.
        login("1001", "Sara", base + "/p.png");
        assertRedPicture(key("FPRFLPC"));
        assertEquals(Collections.singletonList("refreshFBGame"), natives());
    }

    @Test
    public void restoreOnStartThenLogoutOnGLThread() throws Exception {
        // A token valid for one day, plus the stored FB_AUTH_OK flag and id, is what restore
        // needs. start() then expects only refreshFBGame and static fields filled from the
        // Profile.
        signedIn("1001", "Sara", base + "/p.png", 1);
        prefs().edit().putString("FB_AUTH_OK", "true").putString("FPRFLID_FACE_2", "1001").commit();
        assertEquals(Collections.singletonList("refreshFBGame"), start());
        assertEquals(Arrays.asList("1001", "Sara", base + "/p.png"),
                Arrays.asList(AppActivity.userfb_id, AppActivity.name, AppActivity.profilepic_url));
        assertRedPicture(key("FPRFLPC"));

        CountDownLatch gate = new CountDownLatch(1);
        // The gate blocks the GL thread, so right after nLogoutFB the token is still present. This
        // shows that logout runs as a queued GL-thread task.
        activity.runOnGLThread(() -> await(gate));
        AppActivity.nLogoutFB();
        assertNotNull(AccessToken.getCurrentAccessToken());
        gate.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // done is queued behind the logout task, so once it counts down the logout has run.
        activity.runOnGLThread(done::countDown);
        await(done);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Profile.getCurrentProfile());
    }

    @Test
    public void restoreNeedsLiveTokenAndConnectSwitch() throws Exception {
        // FB_AUTH_OK alone, with a token that expired a day ago, is expected not to restore
        // userfb_id.
        prefs().edit().putString("FB_AUTH_OK", "true").commit();
        signedIn("1002", "Omar", base + "/p.png", -1);
        assertEquals(Collections.singletonList("refreshFBGame"), start());
        assertNull(AppActivity.userfb_id);

        // The token is now valid, but FACEBOOK_CONNECT=false is served and activated before the
        // second start. That is still expected to block restore.
        signedIn("1001", "Sara", base + "/p.png", 1);
        DeviceSetup.serveRemoteConfig("FACEBOOK_CONNECT=false");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        settle();
        assertEquals(Collections.singletonList("refreshFBGame"), start());
        assertNull(AppActivity.userfb_id);
    }

    @Test
    public void getFBImageGivesBase64Png() {
        // getFBImage returns the download as Base64 text directly, which is decoded back to the
        // 4x3 red image.
        assertRedPicture(AppActivity.getFBImage(base + "/p.png"));
    }

    @Test
    public void getFBImageGivesNullWhenNoPicture() {
        // Empty and null URLs, a 404, and a 200 body that is not an image all give the string
        // NULL, not a Java null. The URL doubles as the assertion message.
        for (String url : new String[] {"", null, base + "/missing.png", base + "/page.txt"}) {
            assertEquals(url, "NULL", AppActivity.getFBImage(url));
        }
    }

    @Test
    public void linksOpenMarketAndFacebookApp() {
        start();
        // With nothing blocking them, rateGame and moreGames open market URIs. toFBPage opens the
        // fb page URI once the Facebook app package is installed. nextView pops each started
        // intent in order.
        AppActivity.rateGame();
        assertEquals("market://details?id=com.nortaren.card.ronda", nextView());
        AppActivity.moreGames();
        assertEquals("market://search?q=pub:Example Soft.", nextView());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app().getPackageManager()).installPackage(facebook);
        AppActivity.toFBPage();
        assertEquals("fb://page/100000000000001", nextView());
    }

    @Test
    public void linksFallBackToWeb() {
        start();
        // checkActivities(true) makes startActivity fail for intents nothing resolves. The market
        // and fb URIs then cannot open, and each call must fall back to a web URL registered for
        // the browser below.
        shadowOf(app()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        for (String url : new String[] {"http://play.google.com/store/apps/details?id=com.nortaren.card.ronda",
                "https://play.google.com/store/search?q=pub:Example Soft.",
                "https://touch.facebook.com/Example-Page-100000000000001/"}) {
            // The browser is registered for exactly these three URLs, so only these fallbacks
            // resolve.
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        AppActivity.rateGame();
        assertEquals("http://play.google.com/store/apps/details?id=com.nortaren.card.ronda", nextView());
        AppActivity.moreGames();
        assertEquals("https://play.google.com/store/search?q=pub:Example Soft.", nextView());
        AppActivity.toFBPage(activity);
        assertEquals("https://touch.facebook.com/Example-Page-100000000000001/", nextView());
    }

    @Test
    public void isConnectedResolvesNameOnConnectedNetwork() {
        start();
        assertTrue(FBMatchConst.FB_INTERNET_CHECK_ENABLE);
        // Threads alive before the checks. New ones whose names start with pool-, the prefix
        // default executors use, are taken as lookup threads that must end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        for (int i = 0; i < 3; i++) {
            assertTrue(AppActivity.isConnected());
        }
        // The lookup threads end: checks do not pile up threads.
        long end = System.currentTimeMillis() + 2000;
        // Polls for up to two seconds, since lookup threads may finish just after isConnected
        // returns.
        List<Thread> left;
        do {
            left = new ArrayList<>(Thread.getAllStackTraces().keySet());
            left.removeAll(before);
            left.removeIf(t -> !t.getName().startsWith("pool-"));
        } while (!left.isEmpty() && System.currentTimeMillis() < end);
        assertEquals(Collections.emptyList(), left);
    }

    @Test
    public void networkCheckSwitchStateAndTimeout() {
        FBMatchConst.FB_INTERNET_CHECK_ENABLE = true;
        // No active network, then a Wi-Fi network still connecting: both are expected unavailable
        // while the check is on.
        network(null);
        assertFalse(NetworkUtil.isNetworkAvailable(app()));
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTING));
        assertFalse(NetworkUtil.isNetworkAvailable(app()));
        // With the switch off, a connecting network is expected to count as available, so the
        // check is skipped.
        FBMatchConst.FB_INTERNET_CHECK_ENABLE = false;
        assertTrue(NetworkUtil.isNetworkAvailable(app()));

        FBMatchConst.FB_INTERNET_CHECK_ENABLE = true;
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        // A lookup given no time at all is mostly cut off; one that always waits would stay true.
        FBMatchConst.FB_INTERNET_TIMEOUT = 0;
        boolean cutOff = false;
        // Up to 100 tries, stopping at the first false. One false is enough to show the timeout is
        // applied.
        for (int i = 0; i < 100 && !cutOff; i++) {
            cutOff = !NetworkUtil.isNetworkAvailable(app());
        }
        assertTrue(cutOff);
    }

    @Test
    public void smallCalls() {
        start();
        long before = System.currentTimeMillis();
        long now = activity.sysdatenow();
        // sysdatenow must fall between the times read just before and after it, so it returns
        // current wall-clock milliseconds.
        assertTrue(now >= before && now <= System.currentTimeMillis());
        String uuid = activity.genUUIDRandom();
        // Round-tripping through UUID.fromString proves the canonical UUID text form. Two calls
        // must also differ.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, activity.genUUIDRandom());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            String name = activity.genNameRandom();
            // A name is G_, then letters, then one or two digits. Twenty draws must give at least
            // two different names.
            assertTrue(name, name.matches("G_\\p{L}+\\d{1,2}"));
            names.add(name);
        }
        assertTrue(names.size() > 1);
        assertFalse(activity.isInEEA());
        // isInEEA stays false until the preference named by the in_eea string resource is set true
        // in this same preferences file.
        prefs().edit().putBoolean(activity.getString(com.nortaren.genie.games.R.string.in_eea), true).commit();
        assertTrue(activity.isInEEA());
    }

    @Test
    public void circularXYMainRunsQuietly() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so even a throwing main
        // leaves the console intact. main must print nothing.
        System.setOut(new PrintStream(printed));
        try {
            CircularXY.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals(0, printed.size());
    }

    // ---- helpers ----

    /** Starts the game screen; returns the native calls it made. */
    private List<String> start() {
        // setup() runs create, start, resume and visible, so the screen's startup work is queued
        // before settle drains it.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        return natives();
    }

    /** Runs main-looper work and AsyncTask background work until both are idle. */
    private void settle() {
        // Idling the looper can queue AsyncTask work, and that work can post back to the looper.
        // The loop repeats until runAll finds nothing left.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** The person logs in through the login screen with this account. */
    private void login(String id, String name, String picture) {
        // nLoginFB must start FacebookActivity for a result. The test answers with RESULT_OK and
        // the account extras, as the screen's Log in button would.
        activity.nLoginFB();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), request.getComponent().getClassName());
        Intent account = new Intent().putExtra(FacebookActivity.EXTRA_ID, id).putExtra(FacebookActivity.EXTRA_NAME, name);
        if (picture != null) {
            account.putExtra(FacebookActivity.EXTRA_PICTURE, picture);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, account);
        settle();
    }

    /** The SDK's cached sign-in from an earlier run, valid for the given days (negative: expired). */
    private static void signedIn(String id, String name, String picture, int days) {
        // days is added to now: 1 gives a token valid for a day, -1 one that expired a day ago.
        AccessToken.setCurrentAccessToken(new AccessToken(id, new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days))));
        Profile.setCurrentProfile(new Profile(id, name, Uri.parse(picture)));
    }

    private static void network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null info means no active network.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The native calls since the last look. */
    private static List<String> natives() {
        List<String> calls = new ArrayList<>();
        // AppActivity's native calls appear as log lines under the cocos2d-x tag. Clearing the log
        // afterwards means each call returns only what happened since the last one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2d-x")) {
            calls.add(item.msg);
        }
        ShadowLog.clear();
        return calls;
    }

    private String nextView() {
        // getNextStartedActivity removes the intent it returns, so consecutive calls see
        // consecutive links.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static void assertRedPicture(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Pixel (1,1) lies inside the 4x3 image. PNG is lossless, so the color comes back exactly
        // RED.
        assertEquals(Arrays.asList(4, 3, Color.RED),
                Arrays.asList(picture.getWidth(), picture.getHeight(), picture.getPixel(1, 1)));
    }

    private static void await(CountDownLatch latch) {
        try {
            // Five seconds bounds a wait that could otherwise hang the run; a timeout fails the
            // assertion.
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. This is the file whose keys the tests read and write.
        return app().getSharedPreferences(BDGameConfig.PREFS_NAME, 0);
    }

    private static String key(String key) {
        // A missing key gives null, which is what the not-stored assertions compare against.
        return prefs().getString(key, null);
    }

    private static List<String> keys(String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(key(key));
        }
        return values;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
