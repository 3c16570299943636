/*
 * Builds a two-page consent view and handles moving between its pages. Page 0 holds the question,
 * the texts and an optional age checkbox, and page 1 holds the service and privacy information.
 * The current step and the age-confirmation flag are the shared state. Links and back presses
 * change the step, and updateSelectedPage() redraws the pages from it. Subclasses supply the HTML
 * for the networks list, and settings mode turns off forced selection and marks the app to be
 * closed.
 */
package ma.solverel.modules.consent;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import ma.solverel.modules.R;
import ma.solverel.modules.config.BDGameConfig;

/**
 * Logic for managing GDPR dialog views
 *
 */
public abstract class GDPRViewManagerImpl {

    /**
     * Bundle keys written by save() for the age flag and the current page.
     */
    protected static final String KEY_AGE_CONFIRMED = "KEY_AGE_CONFIRMED";


    protected static final String KEY_STEP = "KEY_STEP";

    protected Snackbar mSnackbar = null;
    /**
     * Page views indexed by step: index 0 is llPage0 and index 1 is llPage1. init() fills the list
     * and reset() empties it.
     */
    protected final List<LinearLayout> mPages = new ArrayList<>();

    protected Activity activity;
    protected boolean settings;
    /**
     * Confirmation mode: "AGE_MSG" shows a notice and counts the age as confirmed, "AGE_ASK" shows
     * a checkbox that must be ticked, and any other value hides both.
     */
    protected String ageConfirmation;

    protected int mCurrentStep;
    protected boolean mAgeConfirmed;
    protected boolean forceSelection;
    protected boolean shouldCloseApp;

    protected GDPRViewManagerImpl(@NonNull Activity activity, boolean settings) {
        this.activity = activity;
        this.settings = settings;
        mCurrentStep = 0;
        // Defaults to true when no age answer has been stored.
        mAgeConfirmed = BDGameConfig.getPrefBoolean(activity, activity.getString(R.string.consent_age), true);
        forceSelection = true;
        shouldCloseApp = false;
        // Settings mode inverts both flags: selection is not forced and shouldCloseApp() returns
        // true.
        if (this.settings) {
            forceSelection = false;
            shouldCloseApp = true;
        }
        ageConfirmation = BDGameConfig.getInstance().getGDPRAgeConfirm();
    }

    /**
     * Only the step and the age flag go into the bundle; the pages and the snackbar are rebuilt by
     * init().
     */
    protected void save(@NonNull Bundle outState) {
        outState.putInt(KEY_STEP, mCurrentStep);
        outState.putBoolean(KEY_AGE_CONFIRMED, mAgeConfirmed);

    }

    /**
     * Must run before any page switch, since updateSelectedPage() works on mPages. Calling it
     * twice without reset() appends llPage0 and llPage1 again. On step 0, index 2 (llPage0 again)
     * is then set GONE after index 0 made it visible.
     */
    protected void init(View view) {
        // layout
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(shouldUseBottomSheet() ? View.VISIBLE : View.GONE);
        toolbar.setTitle(R.string.gdpr_dialog_title);
        //add pages
        mPages.add(view.findViewById(R.id.llPage0));
        mPages.add(view.findViewById(R.id.llPage1));


        // texts
        initGeneralTexts(
                view.findViewById(R.id.tvQuestion),
                view.findViewById(R.id.tvText1),
                view.findViewById(R.id.tvText2),
                view.findViewById(R.id.tvText3),
                view.findViewById(R.id.cbAge)
        );

        initInfoTexts(
                view.findViewById(R.id.tvServiceInfo2),
                view.findViewById(R.id.tvServiceInfo3)
        );

        updateSelectedPage();
    }

    /**
     * Passes unless the mode is "AGE_ASK" and the box is unticked; in that case a snackbar
     * anchored to the given view explains why.
     */
    protected boolean isAgeValid(View view) {

        if (!"AGE_ASK".equals(ageConfirmation))
            return true;

        if (!mAgeConfirmed) {
            showSnackbar(R.string.gdpr_age_not_confirmed, view);
            return false;
        }

        return true;
    }

    private void showSnackbar(int message, View view) {
        // The reference is kept so updateSelectedPage() can dismiss the message on a page change.
        mSnackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        mSnackbar.show();
    }

    private void initGeneralTexts(@NonNull TextView tvQuestion, @NonNull TextView tvText1,
                                  @NonNull TextView tvText2, @NonNull TextView tvText3,
                                  CheckBox ageCheckBox
    ) {
        // main question text
        tvQuestion.setText(Html.fromHtml(
                activity.getString(
                        R.string.gdpr_dialog_question,
                        activity.getString(R.string.gdpr_dialog_question_ads_info)),
                Html.FROM_HTML_MODE_LEGACY));

        String free = activity.getString(R.string.gdpr_free);
        tvText1.setText(Html.fromHtml(activity.getString(R.string.gdpr_dialog_text1, free), Html.FROM_HTML_MODE_LEGACY));
        tvText1.setMovementMethod(LinkMovementMethod.getInstance());


        // Save more information text

        CharSequence mainParText = Html.fromHtml(
                activity.getString(
                        R.string.gdpr_dialog_text2_singular,
                        "ads")
        );

        // Each link in the second paragraph is rewired to open page 1 in place instead of
        // following its URL.
        SpannableStringBuilder ssb = new SpannableStringBuilder(mainParText);
        URLSpan[] currentUrlSpans = ssb.getSpans(0, mainParText.length(), URLSpan.class);

        for (URLSpan span : currentUrlSpans) {
            makeLinkClickable(ssb, span, () -> {
                mCurrentStep = 1;
                updateSelectedPage();
            });
        }

        tvText2.setText(ssb);
        tvText2.setMovementMethod(LinkMovementMethod.getInstance());

        // GDPR / US Text
        tvText3.setText(activity.getString(R.string.gdpr_dialog_text3, BDGameConfig.getInstance().getGDPRAgeMinValue()));
        ageCheckBox.setText(activity.getString(R.string.gdpr_dialog_confirm_age, BDGameConfig.getInstance().getGDPRAgeMinValue()));
        // The HTML-parsed text replaces the plain text set above, so its links respond to the
        // movement method below.
        tvText3.setText(Html.fromHtml(activity.getString(R.string.gdpr_dialog_text3, BDGameConfig.getInstance().getGDPRAgeMinValue()), Html.FROM_HTML_MODE_LEGACY));
        tvText3.setMovementMethod(LinkMovementMethod.getInstance());

        // Both age widgets start hidden and only the active mode reveals one of them.
        ageCheckBox.setVisibility(View.GONE);
        tvText3.setVisibility(View.GONE);
        if ("AGE_MSG".equals(ageConfirmation)) {
            tvText3.setVisibility(View.VISIBLE);
            // The notice mode forces confirmation on, whatever value was stored.
            mAgeConfirmed = true;
        } else if ("AGE_ASK".equals(ageConfirmation)) {
            ageCheckBox.setVisibility(View.VISIBLE);
            ageCheckBox.setChecked(mAgeConfirmed);
            // The flag follows the checkbox live; it is not written to preferences here.
            ageCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mAgeConfirmed = isChecked;

            });
        }
    }

    private void initInfoTexts(TextView tvServiceInfo2, TextView tvServiceInfo3) {

        // The subclass string is parsed as HTML so its links become clickable.
        tvServiceInfo2.setText(Html.fromHtml(getNetworksString()));

        tvServiceInfo2.setMovementMethod(LinkMovementMethod.getInstance());

        // The privacy link is formatted into its own fragment first, and that fragment is then
        // formatted into the full info text.
        String privacyPolicyPart = activity.getString(
                R.string.gdpr_dialog_text_info3_privacy_policy_part,
                BDGameConfig.getInstance().getPrivacyLink());
        String serviceInfo3 = activity.getString(
                R.string.gdpr_dialog_text_info3,
                privacyPolicyPart);

        tvServiceInfo3.setText(
                Html.fromHtml(serviceInfo3)
        );

        tvServiceInfo3.setMovementMethod(LinkMovementMethod.getInstance());

    }

    protected abstract String getNetworksString();

    /**
     * Builds an anchor with text and url inserted as given, e.g. ("x", "y") gives <a
     * href="y">x</a>.
     */
    protected String getHtmlLink(String text, String url) {
        return "<a href=\"" + url + "\">" + text + "</a>";
    }

    /**
     * Only the page whose index equals the step stays visible. For example, step 1 hides llPage0
     * and shows llPage1.
     */
    protected void updateSelectedPage() {
        // update visibility
        for (int i = 0; i < mPages.size(); i++) {
            mPages.get(i).setVisibility((i == mCurrentStep) ? View.VISIBLE : View.GONE);
        }

        // A snackbar from a failed age check is cleared so it does not linger over the new page.
        if (mSnackbar != null && mSnackbar.isShown()) {
            mSnackbar.dismiss();
            mSnackbar = null;
        }


    }

    /**
     * The global consent flag is set before the callback, so code run by the callback already sees
     * it as true.
     */
    protected void onFinish(IOnFinishView callback) {

        // finish view as confirmed
        BDGameConfig.CONSENT_OK = true;

        callback.onFinishView();
    }

    /**
     * Copies the URL span's start, end and flags onto a new ClickableSpan and then removes the URL
     * span, so a tap runs only the runnable.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final Runnable runnable) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                runnable.run();
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Returns true when the press was consumed by going from page 1 back to page 0. On page 0 it
     * returns false so the caller handles back itself.
     */
    public boolean handleBackPress() {

        if (mCurrentStep > 0) {
            mCurrentStep = 0;
            updateSelectedPage();
            return true;
        }

        return false;
    }

    /**
     * Returns the widest line in pixels; the TextView must already be laid out, or getLayout() has
     * nothing to measure.
     */
    private float getMaxLineWidth(TextView tvText) {
        Layout layout = tvText.getLayout();
        int lines = layout.getLineCount();
        float maxW = 0;
        for (int i = 0; i < lines; i++) {
            if (layout.getLineWidth(i) > maxW) {
                maxW = layout.getLineWidth(i);
            }
        }
        return maxW;
    }

    public void reset() {
        mPages.clear();
    }

    /**
     * Always true here, so init() always shows the toolbar.
     */
    private boolean shouldUseBottomSheet() {
        return true;
    }

    public boolean forceSelection() {
        return forceSelection;
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    public boolean shouldCloseApp() {
        return shouldCloseApp;
    }
}
