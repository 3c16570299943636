/*
 * Robolectric tests of the age step, driven through AgeUtils on a set-up activity. ask() starts
 * the step, runs the main looper so the dialog fragment is attached, and finds its Dialog by the
 * AgeDialog class name as tag. pick() sets the date picker and presses OK. The answers list and
 * the saved preferences carry over between steps inside one test, so a stored age from an earlier
 * pick changes what the next ask() does.
 */
package ma.solverel.modules.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ma.solverel.modules.R;
import ma.solverel.modules.config.BDGameConfig;

/** The age step: the dialog, the age saved from the picked date, and a stored age reused. */
@RunWith(RobolectricTestRunner.class)
public class AgeDialogTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    private Dialog ask(boolean settings) {
        // The callback records each answer as "age updated", for example "20 true".
        new AgeUtils(activity, (age, updated) -> answers.add(age + " " + updated), settings).ask();
        // The fragment is added through a transaction, so the looper must run before the lookup
        // can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AgeDialog.class.getName());
        // Null when no dialog fragment was added, as when a stored age answers at once.
        return dialog == null ? null : dialog.getDialog();
    }

    private static void pick(Dialog dialog, int year, int month, int day) {
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        dialog.findViewById(R.id.btAgeOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedDateGivesTheSavedAgeAndAFutureDateIsRefused() {
        Dialog dialog = ask(false);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // January 1 of next year lies in the future, so the pick is refused and the same dialog
        // stays open for the next pick.
        pick(dialog, year + 1, 0, 1);
        assertEquals(activity.getString(R.string.gdpr_age_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());
        // 0 is the default here, meaning no age was saved.
        assertEquals(0, BDGameConfig.getPrefInt(activity, AgeUtils.AGE_CONSENT, 0));

        // January 1 of year - 20 has already passed this year, so the age is exactly 20 and
        // updated is true.
        pick(dialog, year - 20, 0, 1);
        assertEquals(List.of("20 true"), answers);
        assertEquals(20, BDGameConfig.getPrefInt(activity, AgeUtils.AGE_CONSENT, 0));
        assertEquals(year - 20, BDGameConfig.getPrefInt(activity, "AgeConsentYear", 0));
        assertFalse(dialog.isShowing());

        // A stored age is reused without a dialog; from settings the dialog opens on the saved date.
        answers.clear();
        // With a stored age and settings false, the callback answers at once with updated false
        // and no dialog.
        new AgeUtils(activity, (age, updated) -> answers.add(age + " " + updated), false).ask();
        assertEquals(List.of("20 false"), answers);
        // With settings true the dialog opens even though an age is stored.
        Dialog again = ask(true);
        assertEquals(year - 20, ((DatePicker) again.findViewById(R.id.datePicker1)).getYear());
    }

    @Test
    public void backClosesTheTask() {
        Dialog dialog = ask(false);
        dialog.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
