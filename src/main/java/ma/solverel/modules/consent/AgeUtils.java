/*
 * Decides whether the user must be asked for an age, and keeps the answer in the app's shared
 * preferences. The constructor reads any stored age, and ask() then picks one of three paths.
 * Adult builds record a fixed age of 30. Outside settings mode, a stored age is reused without
 * prompting. Otherwise a non-cancelable AgeDialog opens, and its callbacks save the chosen age
 * with its year, month and day. The result reaches IAfterAgeConsent together with a flag that is
 * true only when the stored age changed.
 */
package ma.solverel.modules.consent;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import ma.solverel.adenproject.BDGameProjectConfig;
import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.config.NortarenConfig;

public class AgeUtils {
    private static final String AGE_CONSENT_DAY = "AgeConsentDay";
    private static final String AGE_CONSENT_MONTH = "AgeConsentMonth";
    private static final String AGE_CONSENT_YEAR = "AgeConsentYear";
    public static final String AGE_OF_CONSENT = "AgeOfConsent";
    public static final String AGE_CONSENT = "AgeConsent";
    /**
     * Stored age read once at construction; 0 means no age has been saved yet, which forces the
     * dialog.
     */
    private final int oldAge;
    private AppCompatActivity activity;
    private IAfterAgeConsent afterAgeConsent;
    private boolean settings;

    public AgeUtils(AppCompatActivity activity, IAfterAgeConsent afterAgeConsent, boolean settings) {
        this.activity = activity;
        this.settings = settings;
        this.afterAgeConsent = afterAgeConsent;
        this.oldAge = BDGameConfig.getPrefInt(activity, AGE_CONSENT, 0);
    }

    public void ask() {
        try {
            NortarenConfig.log("AgeUtils", "ask age= " + oldAge);
            // Adult builds skip the dialog and every check, and report 30 with updated=false; any
            // exception here, including a null callback, is swallowed by the catch below.
            if (BDGameProjectConfig.ADULT_APP) {
                BDGameConfig.savePrefInt(activity, AGE_CONSENT, 30);
                afterAgeConsent.ageOfConsent(30, false);
            } else {
                // In settings mode the dialog is shown even when an age exists, so the user can
                // change it.
                if (!settings && oldAge > 0) {
                    if (afterAgeConsent != null) {
                        afterAgeConsent.ageOfConsent(oldAge, false);
                    }
                } else {
                    showCustomDialog();
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void showCustomDialog() {
        AgeDialog dialog = AgeDialog.newInstance(new IAgeConsent() {
            @Override
            public void save(int age, int year, int month, int day) {

                // The returned flag tells the listener whether the age differs from the one saved
                // before.
                boolean updated = saveAgeConsent(activity, age, year, month, day);
                if (afterAgeConsent != null) {
                    afterAgeConsent.ageOfConsent(age, updated);
                }
            }

            @Override
            public void finishActivity() {
                if (activity != null)
                    activity.finishAndRemoveTask();
            }

            @Override
            public Map<Integer, Integer> getYearMonthDay() {
                // keys: 1 = year, 2 = month, 3 = day
                Map<Integer, Integer> ymd = new HashMap<>();
                // If reading preferences fails, the map may be partly filled or empty rather than
                // null.
                try {
                    Calendar calendar = new GregorianCalendar();

                    SharedPreferences prefs = activity.getSharedPreferences(BDGameConfig.PREFS_NAME, Context.MODE_PRIVATE);
                    ymd.put(1, prefs.getInt(AGE_CONSENT_YEAR, calendar.get(Calendar.YEAR)));
                    // Without a stored value, defaults come from today's date; Calendar.MONTH is
                    // zero-based, so January is 0.
                    ymd.put(2, prefs.getInt(AGE_CONSENT_MONTH, calendar.get(Calendar.MONTH)));
                    ymd.put(3, prefs.getInt(AGE_CONSENT_DAY, calendar.get(Calendar.DAY_OF_MONTH)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ymd;
            }
        }, settings);
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), AgeDialog.class.getName());
    }

    /**
     * Reads the previous age before overwriting it. For example, prior 0 and new 25 returns true,
     * while saving 25 again returns false.
     */
    private static boolean saveAgeConsent(Context ctx, int age, int year, int month, int day) {
        int oldAge = BDGameConfig.getPrefInt(ctx, AGE_CONSENT, 0);
        BDGameConfig.savePrefInt(ctx, AGE_CONSENT, age);
        BDGameConfig.savePrefInt(ctx, AGE_CONSENT_YEAR, year);
        BDGameConfig.savePrefInt(ctx, AGE_CONSENT_MONTH, month);
        BDGameConfig.savePrefInt(ctx, AGE_CONSENT_DAY, day);
        return oldAge != age;
    }

}
