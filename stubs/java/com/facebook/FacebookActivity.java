// Stand-in for the Facebook Android SDK class com.facebook.FacebookActivity (the login screen).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The login screen. The person types the account (id, name, picture address) and logs in; the
 * result carries it in the extras EXTRA_ID, EXTRA_NAME and EXTRA_PICTURE. Cancel or back gives
 * RESULT_CANCELED.
 */
public class FacebookActivity extends Activity {

    /**
     * Here the account is typed into a form and returned in these plain extras. The Facebook SDK's
     * FacebookActivity instead runs Facebook's own login flow and reports the result through the
     * SDK's login callbacks, with no such extras.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PICTURE = "picture";

    private EditText idField;
    private EditText nameField;
    private EditText pictureField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Log in with Facebook");
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        idField = addField(form, "Account id", InputType.TYPE_CLASS_NUMBER);
        nameField = addField(form, "Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        pictureField = addField(form, "Picture URL (optional)",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(v -> logIn());
        form.addView(logIn);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        form.addView(cancel);
        setContentView(form);
    }

    private EditText addField(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        form.addView(field);
        return field;
    }

    /** Returns the typed account; id and name are required. */
    private void logIn() {
        String id = idField.getText().toString().trim();
        String name = nameField.getText().toString().trim();
        String picture = pictureField.getText().toString().trim();
        if (id.isEmpty()) {
            idField.setError("Required");
            return;
        }
        if (name.isEmpty()) {
            nameField.setError("Required");
            return;
        }
        Intent result = new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, name);
        if (!picture.isEmpty()) {
            result.putExtra(EXTRA_PICTURE, picture);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
