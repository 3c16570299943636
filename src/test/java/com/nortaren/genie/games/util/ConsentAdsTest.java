/*
 * Drives consent and ad setup under Robolectric: locale qualifiers decide whether the device
 * counts as in the EEA, the consent screen and splash run as activities, the GDPR dialog is shown
 * on a bare host activity, and banners are measured on an 800x480 dp landscape screen. Ad settings
 * live in statics (BDGameConfig, MobileAds' request configuration, GDPRViewManager.adProviders),
 * so setUp and tearDown put them back to a known state around each test. The main looper is
 * advanced by hand with idle after each step whose work is posted.
 */
package com.nortaren.genie.games.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nortaren.genie.games.activity.RondaConsentActivity;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.DeviceSetup;
import org.cocos2dx.cpp.SplashActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import ma.solverel.modules.R;
import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.consent.AgeDialog;

/** Consent settings, the splash's consent step, the GDPR dialog, banners and the age-based ad configuration. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAdsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Play services are installed before any activity is built, and each test starts with an
        // empty request configuration and ads allowed.
        DeviceSetup.installPlayServices();
        resetAdConfig();
    }

    @After
    public void tearDown() {
        // These settings are static or system-wide, so without clearing them a value set by one
        // test would reach the next.
        System.clearProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY);
        BDGameConfig.getInstance().setGDPRAgeConfirm(null);
        BDGameConfig.getInstance().setGDPRAdmobPartners(null);
        BDGameConfig.getInstance().setAdContentRating(null);
        GDPRViewManager.adProviders = null;
        resetAdConfig();
    }

    @Test
    public void consentSettingsShowTheFormEvenAfterConsentAndClose() {
        // A German locale alone starts nothing: consent only launches the consent screen once
        // in_eea is stored true.
        RuntimeEnvironment.setQualifiers("de-rDE");
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.consent();
        assertNull(shadowOf(app).getNextStartedActivity());

        BDGameConfig.savePrefBoolean(app, app.getString(R.string.in_eea), true);
        // Each round takes the next started intent, so both rounds must start a fresh consent
        // screen.
        for (int round = 0; round < 2; round++) {
            AppActivity.consent();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(RondaConsentActivity.class.getName(), intent.getComponent().getClassName());
            RondaConsentActivity screen = Robolectric.buildActivity(RondaConsentActivity.class, intent).setup().get();
            View progress = screen.findViewById(R.id.pbWProgressLayout);
            // The progress layout shows until the posted work runs; idle then brings up the form.
            assertEquals(View.VISIBLE, progress.getVisibility());
            idle();
            // The second round finds consent already obtained: settings mode shows the form anyway.
            consentForm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(screen.isFinishing());
            assertEquals(View.GONE, progress.getVisibility());
        }
    }

    @Test
    public void splashConsentInTheEeaShowsTheFormAndPassesItsAnswerOn() {
        RuntimeEnvironment.setQualifiers("fr-rFR");
        // Starting with canRequestAds false shows that the splash's consent step sets it, here
        // even after the negative button.
        BDGameConfig.canRequestAds = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        consentForm().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(BDGameConfig.getPrefBoolean(app, app.getString(R.string.in_eea), false));
        assertTrue(BDGameConfig.canRequestAds);
    }

    @Test
    public void outsideTheEeaNoFormIsShown() {
        // in_eea is preset true with no locale qualifier set; reading it with default true below
        // means the check only passes if false was written.
        BDGameConfig.savePrefBoolean(app, app.getString(R.string.in_eea), true);
        BDGameConfig.canRequestAds = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertFalse(BDGameConfig.getPrefBoolean(app, app.getString(R.string.in_eea), true));
        assertTrue(BDGameConfig.canRequestAds);
        // With no form shown the splash moves on to the age dialog, found by its class-name tag.
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(AgeDialog.class.getName()));

        RondaConsentActivity screen = Robolectric.buildActivity(RondaConsentActivity.class).setup().get();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.pbWProgressLayout).getVisibility());
        RelativeLayout progress = new RelativeLayout(screen);
        // The older consent path, given its own progress view, must also hide it without showing a
        // form.
        new GDPRUtilsOld(screen, progress, true, null).consentRequest();
        idle();
        assertEquals(View.GONE, progress.getVisibility());
        // No AlertDialog may have been shown at any point, which covers both screens and the older
        // path.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog);
        }
    }

    @Test
    public void gdprDialogPagesAndAgree() {
        // An empty age setting; the text then names the 16-year limit checked below.
        BDGameConfig.getInstance().setGDPRAgeConfirm("");
        AppCompatActivity host = host();
        View view = showGdpr(host, false, null);
        assertEquals(app.getString(R.string.gdpr_dialog_text1, app.getString(R.string.gdpr_free)), text(view, R.id.tvText1));
        assertTrue(text(view, R.id.tvQuestion).contains(app.getString(R.string.gdpr_dialog_question_ads_info)));
        assertTrue(text(view, R.id.tvText3), text(view, R.id.tvText3).contains("16 years"));
        assertPage(view, 0);

        TextView text2 = view.findViewById(R.id.tvText2);
        Spanned spanned = (Spanned) text2.getText();
        // The first clickable span in the second text opens the partners page.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text2);
        assertPage(view, 1);
        String partners = text(view, R.id.tvServiceInfo2);
        assertTrue(partners, partners.contains("AdMob") && partners.contains("Partner One") && partners.contains("Partner Two"));
        view.findViewById(R.id.btBack).performClick();
        assertPage(view, 0);

        // Agree sets the personalized status once the looper runs, then removes the dialog.
        view.findViewById(R.id.btAgree).performClick();
        idle();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("gdpr"));
    }

    @Test
    public void gdprDialogPartnersHelpLinkAndDisagree() {
        // With the AdMob-partners switch on, the partner list gives way to AdMob and a
        // show-me-partners link.
        BDGameConfig.getInstance().setGDPRAdmobPartners(true);
        View view = showGdpr(host(), false, null);
        String partners = text(view, R.id.tvServiceInfo2);
        assertTrue(partners, partners.contains("AdMob") && partners.contains(app.getString(R.string.gdpr_show_me_partners)));
        assertFalse(partners.contains("Partner One"));
        view.findViewById(R.id.btDisagree).performClick();
        // Read without idling: the disagree click sets the status at once.
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
    }

    @Test
    public void gdprDialogAskedAge() {
        BDGameConfig.getInstance().setGDPRAgeConfirm("AGE_ASK");
        View view = showGdpr(host(), false, null);
        CheckBox age = view.findViewById(R.id.cbAge);
        assertEquals(View.VISIBLE, age.getVisibility());
        // Agree with the box unticked is refused: a not-confirmed message appears somewhere in the
        // window, no age answer is stored and the status stays unknown.
        age.setChecked(false);
        view.findViewById(R.id.btAgree).performClick();
        idle();
        assertNotNull(findText(view.getRootView(), app.getString(R.string.gdpr_age_not_confirmed)));
        assertFalse(app.getSharedPreferences(BDGameConfig.PREFS_NAME, 0).contains(app.getString(R.string.consent_age)));
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).getConsentStatus());

        age.setChecked(true);
        view.findViewById(R.id.btAgree).performClick();
        assertTrue(BDGameConfig.getPrefBoolean(app, app.getString(R.string.consent_age), false));
        // Ticked, the dialog stores 20 as AgeConsent; declining unticked below stores 10.
        assertEquals(20, BDGameConfig.getPrefInt(app, "AgeConsent", 0));

        // Declining with the box unticked marks the player a child for the ads.
        view = showGdpr(host(), false, null);
        ((CheckBox) view.findViewById(R.id.cbAge)).setChecked(false);
        view.findViewById(R.id.btDisagree).performClick();
        // Read with default true, so false must really have been written.
        assertFalse(BDGameConfig.getPrefBoolean(app, app.getString(R.string.consent_age), true));
        assertEquals(10, BDGameConfig.getPrefInt(app, "AgeConsent", 0));
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
    }

    @Test
    public void gdprErrorDialogShowsTheTextAndOkClosesTheTask() {
        AppCompatActivity host = host();
        // Error mode shows the given text instead of the consent pages.
        View view = showGdpr(host, true, "Service down");
        assertEquals("Service down", text(view, R.id.tvServiceErr));
        view.findViewById(R.id.btOk).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void bannerLoadsIntoItsContainer() {
        // The qualifiers give an 800x480 dp landscape screen, the numbers the banner sizes below
        // follow.
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(game.showBannerAd());
        game.loadBanner();
        RelativeLayout banner = lastContentChild(game);
        // The container is in place at once but stays empty until the looper runs.
        assertEquals(0, banner.getChildCount());
        idle();
        // BANNER_SIZE defaults to ADAPTIVE_BANNER: the screen's width, 15% of its short side high.
        assertSize(banner.getChildAt(0), 800, 72);
    }

    @Test
    public void bannerSwitchAndSizes() throws Exception {
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
        // Remote config turns banners off for the activity, yet an AdManager made directly still
        // loads them.
        DeviceSetup.serveRemoteConfig("SHOW_BANNER_AD=false");
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        assertFalse(game.showBannerAd());

        // SMART_BANNER fills the 800 dp width at 50 high; LARGE, which is no NortarenAdSize name,
        // comes out 320x50.
        new AdManager(game, "SMART_BANNER", "ca-app-pub-1/1").loadBanner();
        idle();
        assertSize(lastContentChild(game).getChildAt(0), 800, 50);
        new AdManager(game, "LARGE", "ca-app-pub-1/1").loadBanner();
        idle();
        assertSize(lastContentChild(game).getChildAt(0), 320, 50);
    }

    @Test
    public void adConfigurationFollowsTheAge() {
        // in_eea true with age 15 gets the child tag, the under-age tag and rating G.
        BDGameConfig.savePrefBoolean(app, app.getString(R.string.in_eea), true);
        BDGameConfig.savePrefInt(app, "AgeConsent", 15);
        AdManager.setAdmobConfiguration(app);
        RequestConfiguration child = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, child.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, child.getTagForUnderAgeOfConsent());
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, child.getMaxAdContentRating());

        // Reset so the adult run starts from an empty configuration instead of the child one.
        resetAdConfig();
        BDGameConfig.savePrefInt(app, "AgeConsent", 18);
        // At 18 the child tag is false and the remote rating, here MA, is used.
        BDGameConfig.getInstance().setAdContentRating("MA");
        AdManager.setAdmobConfiguration(app);
        RequestConfiguration adult = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, adult.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_MA, adult.getMaxAdContentRating());

        // With consent_age stored true the children's settings leave the configuration as it is.
        BDGameConfig.savePrefBoolean(app, app.getString(R.string.consent_age), true);
        AdManager.setAdmobConfigurationChildren(app);
        assertSame(adult, MobileAds.getRequestConfiguration());
    }

    /**
     * The state each test starts and ends in: an empty request configuration and ads allowed.
     */
    private static void resetAdConfig() {
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        BDGameConfig.canRequestAds = true;
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms, running whatever falls due in that span, not
        // only what is queued now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static AlertDialog consentForm() {
        // Fails with a cast error if the latest dialog is no AlertDialog, and by assertion if it
        // was dismissed.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        return form;
    }

    private static AppCompatActivity host() {
        // A plain activity only to host dialog fragments.
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Shows the dialog as a caller would and returns its content view. */
    private static View showGdpr(AppCompatActivity host, boolean error, String errorText) {
        GDPRDialog.newInstance(error, Arrays.asList(
                        new AdProvider("1", "Partner One", "https://one.example/privacy"),
                        new AdProvider("2", "Partner Two", "https://two.example/privacy")),
                false, errorText, null).show(host.getSupportFragmentManager(), "gdpr");
        // Idle so the fragment's view exists before getView is read.
        idle();
        return host.getSupportFragmentManager().findFragmentByTag("gdpr").getView();
    }

    private static void assertPage(View view, int page) {
        // Exactly one page shows: the other must be GONE, not merely INVISIBLE.
        assertEquals(page == 0 ? View.VISIBLE : View.GONE, view.findViewById(R.id.llPage0).getVisibility());
        assertEquals(page == 1 ? View.VISIBLE : View.GONE, view.findViewById(R.id.llPage1).getVisibility());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View findText(View view, String text) {
        // Depth-first search for the first TextView with the same characters; contentEquals also
        // matches styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RelativeLayout lastContentChild(AppActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The banner container is taken to be the last child added to the content view.
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private static void assertSize(View ad, int width, int height) {
        assertTrue(ad instanceof AdView);
        // Measured unconstrained so the ad's own size shows; joining both sides as WxH makes a
        // failure report both at once.
        ad.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(width + "x" + height, ad.getMeasuredWidth() + "x" + ad.getMeasuredHeight());
    }
}
