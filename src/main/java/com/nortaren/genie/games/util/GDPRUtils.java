/*
 * Runs the consent flow for an activity through the user messaging platform and reports the
 * outcome through IAfterGDPR. consentRequest shows the optional progress layout, gets the
 * ConsentInformation instance and calls admConsentRequest, which asks for a consent info update.
 * On success, consent that is NOT_REQUIRED ends the flow at once; otherwise loadFormSettings shows
 * the form when settings is true, or the platform shows it only if required. Each finishing path
 * sets the shared static BDGameConfig.CONSENT_OK to true, hides the progress layout and calls
 * completed. The in_eea preference is reset to false before each request and set true only inside
 * form callbacks.
 */
package com.nortaren.genie.games.util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import ma.solverel.modules.R;
import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.config.NortarenConfig;
import ma.solverel.modules.consent.IAfterGDPR;

public class GDPRUtils {
    /**
     * Assigned by consentRequest and read by admConsentRequest, loadFormSettings and loadForm, so
     * consentRequest has to run before any of them or this is still null.
     */
    private ConsentInformation consentInformation;
    private final Activity activity;
    /**
     * May be null; every visibility change checks for that first.
     */
    private final RelativeLayout pbWProgressLayout;
    /**
     * When true, any status other than NOT_REQUIRED leads to loadFormSettings, which shows the
     * form even if the platform would not require it.
     */
    private final boolean settings;
    /**
     * May be null. It receives true when the flow ends by an error or because consent is not
     * required, and canRequestAds() after a form callback.
     */
    private final IAfterGDPR afterGDPR;

    public GDPRUtils(final Activity activity, final RelativeLayout pbWProgressLayout, final boolean settings, final IAfterGDPR afterGDPR){
        this.activity = activity;
        this.settings = settings;
        this.pbWProgressLayout = pbWProgressLayout;
        this.afterGDPR = afterGDPR;
    }

    /**
     * Shows the progress layout before the asynchronous request starts. Any exception thrown
     * synchronously here or in admConsentRequest is handled like a finished flow: CONSENT_OK true,
     * layout hidden, completed(true), so the caller is not left waiting.
     */
    public void consentRequest(){
        try {
            if(pbWProgressLayout != null) {
                pbWProgressLayout.setVisibility(View.VISIBLE);
            }
            consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            admConsentRequest();
        } catch (Exception e){
            e.printStackTrace();
            BDGameConfig.CONSENT_OK = true;
            if(pbWProgressLayout != null) {
                pbWProgressLayout.setVisibility(View.GONE);
            }
            if(afterGDPR != null) {
                afterGDPR.completed(true);
            }
        }
    }

    /**
     * Clears CONSENT_OK to mark consent as pending, builds parameters that do not tag the user as
     * under the age of consent, and writes in_eea false so it stays false unless a form callback
     * sets it. The update result arrives later in one of the two listeners.
     */
    public void admConsentRequest() {
        BDGameConfig.CONSENT_OK = false;
        ConsentRequestParameters.Builder params = new ConsentRequestParameters.Builder();
        params.setTagForUnderAgeOfConsent(false);
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity).build();
        params.setConsentDebugSettings(debugSettings);
        ConsentRequestParameters requestParameters = params.build();
        BDGameConfig.savePrefBoolean(activity, activity.getString(R.string.in_eea), false);
        consentInformation.requestConsentInfoUpdate(activity, requestParameters, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                NortarenConfig.log("CONSENT: admConsentRequest", " consentInformation.getConsentStatus A = " + consentInformation.getConsentStatus());
                NortarenConfig.log("CONSENT: admConsentRequest", " consentInformation.canRequestAds A = " + consentInformation.canRequestAds());
                NortarenConfig.log("CONSENT: admConsentRequest", " consentInformation.isConsentFormAvailable A = " + consentInformation.isConsentFormAvailable());
                // REQUIRED, OBTAINED and UNKNOWN all take a form path; only NOT_REQUIRED skips it.
                if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                    if (settings) {
                        loadFormSettings();
                    } else {
                        try {
                            // The platform shows the form only when it decides it is required, and
                            // this call returns before its listener runs, so the finally below
                            // hides the progress layout when the call returns rather than when the
                            // listener fires.
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                                if (formError != null) {
                                    NortarenConfig.log("CONSENT: admConsentRequest loadAndShowError ", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                }
                                NortarenConfig.log("CONSENT: admConsentRequest", " consentInformation.getConsentStatus B = " + consentInformation.getConsentStatus());
                                NortarenConfig.log("CONSENT: admConsentRequest", " consentInformation.canRequestAds B = " + consentInformation.canRequestAds());
                                NortarenConfig.log("CONSENT: admConsentRequest", " consentInformation.isConsentFormAvailable B = " + consentInformation.isConsentFormAvailable());
                                BDGameConfig.CONSENT_OK = true;
                                // in_eea becomes true here even when no form was shown or
                                // formError is set, because the error is only logged.
                                BDGameConfig.savePrefBoolean(activity, activity.getString(R.string.in_eea), true);
                                if (afterGDPR != null) {
                                    // Passes canRequestAds so the caller learns whether ads may be
                                    // requested after the user's choice.
                                    afterGDPR.completed(consentInformation.canRequestAds());
                                }
                            });
                        } finally {
                            if(pbWProgressLayout != null) {
                                pbWProgressLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // Nothing to show: the flow ends at once with in_eea false and
                    // completed(true).
                    BDGameConfig.CONSENT_OK = true;
                    if(pbWProgressLayout != null) {
                        pbWProgressLayout.setVisibility(View.GONE);
                    }
                    BDGameConfig.savePrefBoolean(activity, activity.getString(R.string.in_eea), false);
                    if (afterGDPR != null) {
                        afterGDPR.completed(true);
                    }
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(final FormError formError) {
                NortarenConfig.log("CONSENT: admConsentRequest", " onConsentFormLoadFailure " + formError.getMessage());
                // A failed update is reported like consent that is not needed, completed(true),
                // while in_eea keeps the false written before the request.
                BDGameConfig.CONSENT_OK = true;
                if(pbWProgressLayout != null) {
                    pbWProgressLayout.setVisibility(View.GONE);
                }
                if(afterGDPR != null) {
                    afterGDPR.completed(true);
                }
            }
        });
    }

    /**
     * Loads and always shows the form, without checking the status, so a user with OBTAINED
     * consent sees it again. The flow ends on dismissal or on load failure; both set CONSENT_OK,
     * hide the layout and call afterGDPR.
     */
    public void loadFormSettings(){
        NortarenConfig.log("CONSENT: admConsentRequest", " loadFormSettings BEGIN ");
        UserMessagingPlatform.loadConsentForm(activity,
          new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
              @Override
              public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                  NortarenConfig.log("CONSENT: admConsentRequest", " onConsentFormLoadSuccess BEGIN ");
                  consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                      @Override
                      public void onConsentFormDismissed(final FormError formError) {
                          // The finally hides the progress layout even if logging, the preference
                          // write or the callback throws.
                          try {
                              if (formError != null) {
                                  NortarenConfig.log("CONSENT: admConsentRequest formError ", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                              }
                              NortarenConfig.log("CONSENT: admConsentRequest", " consentInformation.canRequestAds = " + consentInformation.canRequestAds());
                              BDGameConfig.CONSENT_OK = true;
                              BDGameConfig.savePrefBoolean(activity, activity.getString(R.string.in_eea), true);
                              if(afterGDPR != null) {
                                  afterGDPR.completed(consentInformation.canRequestAds());
                              }
                          } finally {
                              if(pbWProgressLayout != null) {
                                  pbWProgressLayout.setVisibility(View.GONE);
                              }
                          }
                      }
                  });
              }
          },
          new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
              @Override
              public void onConsentFormLoadFailure(final FormError formError) {
                  NortarenConfig.log("CONSENT: admConsentRequest", " onConsentFormLoadFailure 1 "+ formError.getMessage());
                  // A load failure ends the flow like an update failure: completed(true) and
                  // in_eea left as written before the request.
                  BDGameConfig.CONSENT_OK = true;
                  if(pbWProgressLayout != null) {
                      pbWProgressLayout.setVisibility(View.GONE);
                  }
                  if(afterGDPR != null) {
                      afterGDPR.completed(true);
                  }
              }
          });
    }

    /**
     * Needs consentInformation already set by consentRequest. The form is shown only while the
     * status is REQUIRED, and it is loaded again after each dismissal, so it keeps coming back until
     * the status changes. This method never touches CONSENT_OK, in_eea, the progress layout or
     * afterGDPR.
     */
    public void loadForm() {
        NortarenConfig.log("CONSENT: admConsentRequest", " loadForm 1 ");
        UserMessagingPlatform.loadConsentForm(activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        NortarenConfig.log("CONSENT: admConsentRequest", " loadForm 2 ");
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            NortarenConfig.log("CONSENT: admConsentRequest", " loadForm 3 ");
                            consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(final FormError formError) {
                                    loadForm();
                                }
                            });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(final FormError formError) {
                        NortarenConfig.log("CONSENT: admConsentRequest", " onConsentFormLoadFailure 1 "+ formError.getMessage());
                    }
                });
    }
}
