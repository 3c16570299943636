/*
 * Checks, for each R class in CHECKED_IN, that every int constant whose name the app's resources
 * also know resolves back to that same type and name, then that each name in REQUIRED was among
 * those matched. A constant whose name the resources lack is passed over, so only REQUIRED catches
 * a missing resource.
 */
package com.nortaren.card.ronda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checked-in R classes must agree with the resources the app ships (res/values/public.xml). */
@RunWith(RobolectricTestRunner.class)
public class RIdsTest {
    /**
     * A wrong id in any of these fails with that class's name as the message.
     */
    private static final Class<?>[] CHECKED_IN = {com.nortaren.card.ronda.R.class,
            com.nortaren.genie.games.R.class, com.solverel.onlinematch.R.class, androidx.recyclerview.R.class};

    /** What the main code reads; each must ship under its checked-in id. */
    private static final String REQUIRED = "drawable/asplash drawable/ic_launcher layout/activity_splash"
            + " layout/age_dialog layout/consent_layout layout/gdpr_dialog layout/gdpr_dialog_err layout/layout_pbar"
            + " style/AppTheme style/AppFullScreenTheme xml/remote_config_defaults string/app_name string/banner_ad"
            + " string/hw_ad_id_banner string/hw_ad_id_interstitial string/in_eea string/consent_age string/consent_npa"
            + " string/gdpr_age_invalid string/gdpr_age_not_confirmed string/gdpr_dialog_age_title"
            + " string/gdpr_dialog_confirm_age string/gdpr_dialog_question string/gdpr_dialog_question_ads_info"
            + " string/gdpr_dialog_text1 string/gdpr_dialog_text2_singular string/gdpr_dialog_text3"
            + " string/gdpr_dialog_text_err string/gdpr_dialog_text_info3 string/gdpr_dialog_text_info3_privacy_policy_part"
            + " string/gdpr_dialog_title string/gdpr_free string/gdpr_show_me_partners id/btAgeOK id/btAgree id/btBack"
            + " id/btDisagree id/btOk id/cbAge id/consentPref id/datePicker1 id/llPage0 id/llPage1 id/pbWProgress"
            + " id/pbWProgressLayout id/toolbar id/tvQuestion id/tvServiceErr id/tvServiceInfo2 id/tvServiceInfo3"
            + " id/tvText1 id/tvText2 id/tvText3";

    @Test
    public void checkedInIdsMatchTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        Set<String> shipped = new HashSet<>();
        // Nested classes are the resource types, such as R.drawable; their simple names give the
        // type half of each name.
        for (Class<?> r : CHECKED_IN) {
            for (Class<?> type : r.getDeclaredClasses()) {
                String t = type.getSimpleName();
                // styleable holds indexes; attr ids can't be pinned by aapt1 (attr must be type 1)
                if (t.equals("styleable") || t.equals("attr")) continue;
                for (Field f : type.getDeclaredFields()) {
                    String name = t + "/" + f.getName();
                    // Non-int fields are skipped, and so are names unknown to the resources, for
                    // which getIdentifier returns 0.
                    if (f.getType() != int.class || res.getIdentifier(name, null, app.getPackageName()) == 0) continue;
                    int id = f.getInt(null);
                    // The stored id must map back: the id in R.drawable.ic_launcher must resolve
                    // to type drawable and entry ic_launcher.
                    assertEquals(r.getName(), name, res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
                    shipped.add(name);
                }
            }
        }
        // REQUIRED splits on single spaces, so each continued string must begin with a space or
        // two names fuse into one.
        for (String name : REQUIRED.split(" ")) assertTrue("not shipped: " + name, shipped.contains(name));
    }
}
