/*
 * Shows a date picker from the age_dialog layout, checks the chosen birth date against today with
 * getAge and, on OK, hands age and date to the IAgeConsent host before closing. The host is held
 * only in a field set by newInstance, so every call to it is guarded against null.
 */
package ma.solverel.modules.consent;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import ma.solverel.modules.R;

/**
 * Asks the user's birth date and hands the age worked out from it to IAgeConsent.save. A date in
 * the future is refused; back closes the task.
 */
public class AgeDialog extends AppCompatDialogFragment {

    /**
     * Set only by newInstance; null when the fragment is made through the no-argument constructor,
     * and then OK just dismisses and back does nothing.
     */
    private IAgeConsent ageConsent;

    public AgeDialog() {
        //empty constructor required for DialogFragment
    }

    public static AgeDialog newInstance(IAgeConsent ageConsent, boolean settings) {
        AgeDialog fragment = new AgeDialog();
        fragment.ageConsent = ageConsent;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getContext(), 0) {
            @Override
            public void onBackPressed() {
                // super.onBackPressed is not called, so back never dismisses the dialog by itself.
                if (ageConsent != null) {
                    ageConsent.finishActivity();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.age_dialog, container, false);
        final DatePicker datePicker = v.findViewById(R.id.datePicker1);
        Button btOk = v.findViewById(R.id.btAgeOK);
        if (ageConsent != null) {
            Map<Integer, Integer> ymd = ageConsent.getYearMonthDay();
            // Only a full three-key map moves the picker; otherwise it keeps the date it starts
            // with.
            if (ymd.size() == 3) {
                datePicker.updateDate(ymd.get(1), ymd.get(2), ymd.get(3));
            }
        }
        btOk.setOnClickListener(v1 -> {
            int age = getAge(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), new GregorianCalendar());
            // A future date keeps the dialog open with a message and saves nothing.
            if (age < 0) {
                Toast.makeText(getContext(), R.string.gdpr_age_invalid, Toast.LENGTH_LONG).show();
                return;
            }
            if (ageConsent != null) {
                ageConsent.save(age, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
            dismiss();
        });
        return v;
    }

    /**
     * Full years from the birth date to today; -1 for a date after today. month is zero-based.
     */
    static int getAge(int year, int month, int day, Calendar today) {
        Calendar birth = new GregorianCalendar(year, month, day);
        if (birth.after(today)) {
            return -1;
        }
        // Year difference, less one if this year's birthday is still ahead: born month 5 day 15
        // and checked on month 5 day 10 twenty-four years later gives 24 - 1 = 23; on day 15
        // itself it stays 24.
        int age = today.get(Calendar.YEAR) - year;
        if (today.get(Calendar.MONTH) < month
                || (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }
}
