/*
 * Consent helpers that any activity can call. DoConsentProcess asks the consent SDK for the user's
 * status under the app's publisher id and records in FastSave whether the user counts as in the
 * EEA. It then either saves a known status or shows a blocking dialog. The dialog's buttons save
 * personalised or non-personalised consent, start the remove-ads purchase, or finish the calling
 * activity. Every outcome is written to the FastSave keys EEA_USER, REMOVE_ADS,
 * SHOW_NON_PERSONALIZE_ADS and ADS_CONSENT_SET, and apart from the dialog and toasts nothing is
 * returned to the caller.
 */
package com.welmetro.clipindia.eu_class;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.welmetro.clipindia.R;
import com.welmetro.clipindia.SuryaHelper;
import com.welmetro.clipindia.inapp.IabHelper;
import com.welmetro.clipindia.inapp.IabResult;
import com.welmetro.clipindia.inapp.Purchase;

/**
 * The ad-consent steps that the screens after the splash share: the same consent request, FastSave
 * keys and consent dialog as SuryaSplashActivity, where Exit closes only the calling screen.
 */
public class Eu_Consent_Dailog {

    private static final String TAG = "Eu_Consent_Dailog :";
    protected static final int BUY_REQUEST_CODE = 10001;

    public static boolean isOnline(Context context) {
        return SuryaHelper.isOnline(context);
    }

    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens this app's store page in the store app, or in the browser when no store app is there.
     */
    public static void RateApps(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void DoConsentProcess(final Context context, final Activity activity) {

        String[] publisherIds = {SuryaHelper.ADS_ADMOB_PUB_ID};

        // Returns at once; the outcome arrives later in this listener and is recorded only in
        // FastSave.
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // An unknown location is treated like the EEA, so those users also go through
                // consent.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {

                    FastSave.getInstance().saveBoolean("EEA_USER", true);

                    // UNKNOWN means no choice is stored yet, so the dialog asks; a stored choice
                    // is saved again, which refreshes the FastSave flags.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        ShowAdMobConsentDialog(context, activity);
                    } else {
                        SaveConsent(context, consentStatus);
                    }

                } else {
                    // Outside the EEA no consent flags are written, so ADS_CONSENT_SET keeps
                    // whatever value it had.
                    FastSave.getInstance().saveBoolean("EEA_USER", false);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure nothing is written and no dialog appears, so the earlier flags stay.
                Log.e(TAG, "Status Failed :" + errorDescription);
            }
        });
    }

    private static void SaveConsent(Context context, ConsentStatus consentStatus) {

        // Keeps the consent SDK's status in step with the FastSave flags below.
        ConsentInformation.getInstance(context).setConsentStatus(consentStatus);

        // Saving an ad consent resets REMOVE_ADS to false, whatever it held before.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        // Only NON_PERSONALIZED sets this flag; PERSONALIZED clears it.
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", consentStatus == ConsentStatus.NON_PERSONALIZED);
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
    }

    private static void ShowAdMobConsentDialog(final Context context, final Activity activity) {

        final Dialog eu_consent_dialog = new Dialog(activity, R.style.TransparentBackground);
        eu_consent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eu_consent_dialog.setContentView(R.layout.consent);
        // Not cancelable, so back and outside taps do nothing and one of the buttons must be
        // chosen.
        eu_consent_dialog.setCancelable(false);

        ((TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_appname)).setText(R.string.app_name);
        ((TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_care)).setText("We care about your privacy & data security.We keep this app free by showing ads.");
        ((TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_askcontinue)).setText("Can we continue to use your data to tailor ads for you?");
        ((TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_desc)).setText(SuryaHelper.desc_data);

        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes first, for every button, before the choice is handled.
                eu_consent_dialog.cancel();

                // Continue saves PERSONALIZED and the irrelevant-ads button saves
                // NON_PERSONALIZED. Remove-ads starts the purchase, and the only other view with
                // this listener, the exit button, finishes the activity.
                if (v.getId() == R.id.eudialog_rel_continue || v.getId() == R.id.eudialog_rel_irrelevant) {

                    ShowSuccessToast(context, context.getString(R.string.thank_you));
                    SaveConsent(context, v.getId() == R.id.eudialog_rel_continue ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);

                } else if (v.getId() == R.id.eudialog_rel_removeads) {

                    // This path never calls SaveConsent, so ADS_CONSENT_SET is not written here.
                    InappProductProcess(activity);

                } else {

                    activity.finish();
                }
            }
        };
        eu_consent_dialog.findViewById(R.id.eudialog_rel_continue).setOnClickListener(buttonListener);
        eu_consent_dialog.findViewById(R.id.eudialog_rel_irrelevant).setOnClickListener(buttonListener);
        eu_consent_dialog.findViewById(R.id.eudialog_rel_removeads).setOnClickListener(buttonListener);
        eu_consent_dialog.findViewById(R.id.eudialog_rel_exit).setOnClickListener(buttonListener);

        eu_consent_dialog.findViewById(R.id.eudialog_lbl_learnmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the policy page but leaves the dialog showing, since nothing cancels it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SuryaHelper.Consent_Policy_url)));
            }
        });

        eu_consent_dialog.show();
    }

    /**
     * Bought or already owned removes the ads; any other answer closes the screen, as the splash
     * exits when the purchase fails.
     */
    private static void InappProductProcess(final Activity activity) {

        IabHelper buyHelper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        buyHelper.launchPurchaseFlow(activity, SuryaHelper.remove_ads_sku, BUY_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {

                // Success and response 7 both set REMOVE_ADS; the toast text tells the two apart.
                if (result.isSuccess() || result.getResponse() == 7) {

                    ShowSuccessToast(activity, result.isSuccess() ? "Ads removed successfully!" : "Item already purchased.");
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);

                } else {

                    Log.e(TAG, "In-MyApp purchase failed!");
                    // Every other result finishes the calling activity.
                    activity.finish();
                }
            }
        }, "");
    }
}
