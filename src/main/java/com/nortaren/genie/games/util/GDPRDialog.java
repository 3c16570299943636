/*
 * Shows the consent dialog as a fragment in one of two forms. When isPrefActivity is set, an error
 * view whose OK button ends the activity's task. Otherwise a consent view driven by
 * GDPRViewManager. newInstance packs the flags into the arguments and sets the shared provider
 * list, and onCreate reads them back to build the view manager. Back presses and dismissals first
 * let the view manager consume them or keep the user on the page. Only then is consent saved,
 * after which the app is closed or the dialog dismissed, and the callback is notified.
 */
package com.nortaren.genie.games.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortaren.genie.games.R;
import com.google.ads.consent.AdProvider;

import java.util.List;

import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.config.NortarenConfig;
import ma.solverel.modules.consent.IAfterGDPR;

public class GDPRDialog extends AppCompatDialogFragment {


    private GDPRViewManager mViewManager;
    private IAfterGDPR afterGDPR;
    private boolean isPrefActivity;
    private String errorDescription;

    /**
     * The callback lives only in this field, not in the arguments, so an instance recreated
     * through the empty constructor has none and notifies nobody.
     */
    public GDPRDialog(IAfterGDPR afterGDPR) {
        this.afterGDPR = afterGDPR;
    }

    public GDPRDialog() {
        //empty constructor required for DialogFragment
    }

    /**
     * The showAsDialog value is stored under the "settings" key and reaches the view manager as
     * its showFromSettings flag. adProviders is a static field, so the last call wins for every
     * dialog.
     */
    public static GDPRDialog newInstance(boolean isPrefActivity, List<AdProvider> adProviders, boolean showAsDialog, String errorDescription, IAfterGDPR afterGDPR) {
        GDPRDialog fragment = new GDPRDialog(afterGDPR);
        Bundle args = new Bundle();
        args.putBoolean("settings", showAsDialog);
        args.putBoolean("isPrefActivity", isPrefActivity);
        args.putString("errorDescription", errorDescription);
        fragment.setArguments(args);
        GDPRViewManager.adProviders = adProviders;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prevents the default cancel path; back presses are routed through the onBackPressed
        // override instead.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without arguments, both flags are false and there is no error text, so the consent view
        // is shown.
        boolean showFromSettings = getArguments() != null && getArguments().getBoolean("settings");
        isPrefActivity = getArguments() != null && getArguments().getBoolean("isPrefActivity");
        errorDescription = getArguments() != null ? getArguments().getString("errorDescription") : null;
        mViewManager = new GDPRViewManager(getActivity(), showFromSettings);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mViewManager.save(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        NortarenConfig.log("GDPRDialog", " onDismiss 1 ");

        // Returning here skips super.onDismiss and the consent save when the view manager handles
        // the event or forces a choice.
        if (mViewManager.handleBackPress()) {
            return;
        }
        if (mViewManager.forceSelection()) {
            return;
        }
        NortarenConfig.log("GDPRDialog", " onDismiss 2 ");
        onSaveConsentAndCloseDialog(true);
        super.onDismiss(dialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    @Override
    public void onDestroy() {
        NortarenConfig.log("GDPRDialog", " onDismiss 3 ");
        super.onDestroy();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getContext(), 0) {
            @Override
            public void onBackPressed() {
                // Same order as onDismiss: page navigation first, then a forced choice, and only
                // then dismissal.
                if (mViewManager.handleBackPress()) {
                    return;
                }
                if (mViewManager.forceSelection()) {
                    return;
                }
                dismiss();
            }
        };
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // If committing throws IllegalStateException, the exception is swallowed and the dialog is
        // simply not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();

        } catch (IllegalStateException e) {
        }
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View v;
        // In the error form, the OK button ends the whole task rather than just closing the
        // dialog.
        if (isPrefActivity) {
            v = inflater.inflate(R.layout.gdpr_dialog_err, container, false);
            Button btOk = v.findViewById(R.id.btOk);
            TextView tvServiceErr = v.findViewById(R.id.tvServiceErr);

            // A null or empty description falls back to the generic error string.
            if (!TextUtils.isEmpty(errorDescription)) {
                tvServiceErr.setText(errorDescription);
            } else {
                tvServiceErr.setText(R.string.gdpr_dialog_text_err);
            }

            btOk.setOnClickListener(v1 -> {
                if (getActivity() != null) getActivity().finishAndRemoveTask();
            });

        } else {
            v = inflater.inflate(R.layout.gdpr_dialog, container, false);
            // The consent view's completion goes through the same save-and-close path as a
            // dismissal.
            mViewManager.init(v, () -> onSaveConsentAndCloseDialog(false));
        }
        return v;
    }


    /**
     * optionally close the app after consent dialog
     */
    private void onSaveConsentAndCloseDialog(boolean onlyDismiss) {
        // The global flag is set before closing, and the callback receives true whichever path
        // closed the dialog.
        BDGameConfig.CONSENT_OK = true;
        mViewManager.reset();

        // The view manager decides whether the activity's task ends or only this dialog closes.
        if (mViewManager.shouldCloseApp()) {
            if (getActivity() != null) {
                getActivity().finishAndRemoveTask();
            }
        } else {
            dismiss();
        }
        if (afterGDPR != null) {
            afterGDPR.completed(true);
        }
    }
}
