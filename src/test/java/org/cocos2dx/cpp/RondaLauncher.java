/*
 * Runs the app's whole start as a manual tool: it asserts nothing and only prints and draws. It
 * replays earlier log lines, streams new ones to standard output and sets the locale country. It
 * then starts SplashActivity, answers the consent and age dialogs only if they appear, and opens
 * AppActivity with the intent the splash started. Between stages the main looper clock is advanced
 * by fixed amounts so delayed posts fire, and screenshot draws each stage.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ma.solverel.modules.R;

/**
 * Starts the app as a device would and plays the person's part: Play services installed, the
 * consent form answered (-Dconsent=yes|no, when the country -Dcountry=DE asks for it), the birth
 * date typed (-Dbirth=yyyy-mm-dd). Prints the app's log and writes a PNG of each screen under
 * target/screens. Run by name only (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RondaLauncher {

    @Test
    public void start() throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // type - 2 maps the android.util.Log levels VERBOSE (2) through ASSERT (7) to one
            // letter each.
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        String country = System.getProperty("country", "");
        if (!country.isEmpty()) {
            // The qualifier is en-r plus the country code, so DE becomes en-rDE and sets the
            // locale country.
            RuntimeEnvironment.setQualifiers("en-r" + country);
        }
        DeviceSetup.installPlayServices();
        // Sets up the lifecycle initializer content provider that a device runs at app start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(Duration.ofMillis(100));
        screenshot(splash.getWindow().getDecorView(), "splash");

        Dialog form = ShadowDialog.getLatestDialog();
        // Only an AlertDialog that is still showing is treated as the consent form; any other
        // latest dialog is left alone.
        if (form instanceof AlertDialog && form.isShowing()) {
            screenshot(form.getWindow().getDecorView(), "consent");
            // Any value other than no, including none at all, answers yes.
            boolean yes = !"no".equals(System.getProperty("consent", "yes"));
            ((AlertDialog) form).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(Duration.ofMillis(100));
        }

        Fragment age = splash.getSupportFragmentManager().findFragmentByTag(ma.solverel.modules.consent.AgeDialog.class.getName());
        if (age != null) {
            View view = ((DialogFragment) age).getDialog().getWindow().getDecorView();
            String[] birth = System.getProperty("birth", "1990-05-17").split("-");
            DatePicker picker = view.findViewById(R.id.datePicker1);
            // DatePicker months start at 0, so 1990-05-17 becomes updateDate(1990, 4, 17).
            picker.updateDate(Integer.parseInt(birth[0]), Integer.parseInt(birth[1]) - 1, Integer.parseInt(birth[2]));
            screenshot(view, "age-dialog");
            view.findViewById(R.id.btAgeOK).performClick();
        }
        // Four seconds of looper time lets the splash's delayed move to the next screen fire.
        idle(Duration.ofSeconds(4));

        Intent next = shadowOf(splash).getNextStartedActivity();
        // A null intent means the splash started nothing; the run prints that and stops without
        // failing.
        if (next == null) {
            System.out.println("RondaLauncher: the splash did not open the game screen");
            return;
        }
        // The game screen is built from the splash's own intent, so its extras carry over.
        Activity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        idle(Duration.ofSeconds(1));
        screenshot(game.getWindow().getDecorView(), "game");
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void screenshot(View view, String name) throws Exception {
        // Views not yet laid out have zero size, so they are measured at 480x800. Views already
        // laid out keep their size.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth() > 0 ? view.getWidth() : 480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight() > 0 ? view.getHeight() : 800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if needed, relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("RondaLauncher: screen " + file);
    }
}
