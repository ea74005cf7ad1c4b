/*
 * Runs the four secondary screens through their ad setup. Each must add one banner, show and
 * dismiss a loader when the interstitial fails, and switch to non-personalized requests or to no
 * ads from FastSave flags. Under a German locale qualifier with EEA_USER set, each screen and the
 * main one must show the consent dialog and record the choice in ADS_CONSENT_SET and
 * SHOW_NON_PERSONALIZE_ADS. A consent status already stored in ConsentInformation skips the
 * dialog. Shown dialogs pile up across starts, so tests note the count before a start and look
 * only at later ones.
 */
package com.welmetro.clipindia;

import static com.welmetro.clipindia.TestHelper.latestDialog;
import static com.welmetro.clipindia.TestHelper.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.welmetro.clipindia.activity.SuryaBookmarksActivity;
import com.welmetro.clipindia.activity.SuryaDownloadActivity;
import com.welmetro.clipindia.activity.SuryaHistoryActivity;
import com.welmetro.clipindia.activity.SuryaSettingsActivity;
import com.welmetro.clipindia.inapp.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Ads and the ad-consent path on the screens after the splash. */
@RunWith(RobolectricTestRunner.class)
public class ScreenAdsTest {
    private static final List<Class<? extends Activity>> SCREENS = List.of(SuryaSettingsActivity.class,
            SuryaHistoryActivity.class, SuryaBookmarksActivity.class, SuryaDownloadActivity.class);

    private static FastSave save() {
        return FastSave.getInstance();
    }

    private static Activity start(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static AdView banner(Activity activity) {
        LinearLayout ads = activity.findViewById(R.id.linearAds);
        // Returns the last child, or null when the container is empty, which is how a screen
        // without ads is detected.
        return ads.getChildCount() == 0 ? null : (AdView) ads.getChildAt(ads.getChildCount() - 1);
    }

    @Test
    public void eachScreenShowsOneBannerAndTheLoaderUntilTheInterstitialFails() {
        for (Class<? extends Activity> screen : SCREENS) {
            // Counted before the start so that get(shown) picks the first dialog this screen
            // shows.
            int shown = ShadowDialog.getShownDialogs().size();
            Activity activity = start(screen);
            assertEquals(1, ((LinearLayout) activity.findViewById(R.id.linearAds)).getChildCount());
            assertEquals(null, banner(activity).getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
            Dialog loader = ShadowDialog.getShownDialogs().get(shown);
            // The loader is a plain Dialog, not a ProgressDialog, and it is already closed once
            // the interstitial request has failed.
            assertFalse(loader instanceof ProgressDialog);
            assertFalse(loader.isShowing());
        }
        save().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
        assertEquals("1", banner(start(SuryaSettingsActivity.class)).getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // With ads removed there is no banner, and any dialogs the screen shows are
        // ProgressDialogs.
        save().saveBoolean("REMOVE_ADS", true);
        for (Class<? extends Activity> screen : SCREENS) {
            int shown = ShadowDialog.getShownDialogs().size();
            assertEquals(null, banner(start(screen)));
            for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
                assertTrue(dialog instanceof ProgressDialog);
            }
        }
    }

    private Dialog consentDialogOn(Activity activity) {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Keeps the last shown dialog that has the consent layout, so the newest screen's
            // dialog is chosen over earlier ones.
            dialog = shown.findViewById(R.id.eudialog_txt_appname) != null ? shown : dialog;
        }
        assertTrue(dialog.isShowing());
        assertEquals("Clip India", ((TextView) dialog.findViewById(R.id.eudialog_txt_appname)).getText().toString());
        assertEquals(SuryaHelper.desc_data, ((TextView) dialog.findViewById(R.id.eudialog_txt_desc)).getText().toString());
        // No banner is added while the consent dialog is open.
        assertEquals(null, banner(activity));
        return dialog;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void eeaUserWithoutConsentGetsTheConsentDialogOnEachScreen() {
        List<Class<? extends Activity>> screens = new java.util.ArrayList<>(SCREENS);
        screens.add(SuryaMainActivity.class);
        for (Class<? extends Activity> screen : screens) {
            // The flags are reset on each pass so that every screen starts with no stored choice.
            save().saveBoolean("EEA_USER", true);
            save().saveBoolean("ADS_CONSENT_SET", false);
            Activity activity = start(screen);
            // The irrelevant choice saves consent with non-personalized ads and shows a thank-you
            // toast.
            consentDialogOn(activity).findViewById(R.id.eudialog_rel_irrelevant).performClick();
            assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
            assertTrue(save().getBoolean("ADS_CONSENT_SET", false));
            assertTrue(save().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
            // ConsentInformation keeps the status, so it is reset to UNKNOWN; otherwise the next
            // screen would skip the dialog.
            ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.UNKNOWN);
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentDialogButtonsOnAScreen() {
        save().saveBoolean("EEA_USER", true);
        Activity activity = start(SuryaHistoryActivity.class);
        // Continue records consent with personalized ads.
        consentDialogOn(activity).findViewById(R.id.eudialog_rel_continue).performClick();
        assertTrue(save().getBoolean("ADS_CONSENT_SET", false));
        assertFalse(save().getBoolean("SHOW_NON_PERSONALIZE_ADS", true));

        save().saveBoolean("ADS_CONSENT_SET", false);
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.UNKNOWN);
        activity = start(SuryaHistoryActivity.class);
        // Learn more opens the policy URL and leaves the dialog up, so it is found again for exit,
        // which finishes the screen.
        consentDialogOn(activity).findViewById(R.id.eudialog_lbl_learnmore).performClick();
        assertEquals("android.intent.action.VIEW " + SuryaHelper.Consent_Policy_url, nextStarted(activity));
        consentDialogOn(activity).findViewById(R.id.eudialog_rel_exit).performClick();
        assertTrue(activity.isFinishing());

        activity = start(SuryaHistoryActivity.class);
        // Remove-ads with no purchase answer queued finishes the screen and leaves REMOVE_ADS
        // false; with an OK answer queued, the screen stays and the flag is set.
        consentDialogOn(activity).findViewById(R.id.eudialog_rel_removeads).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(save().getBoolean("REMOVE_ADS", false));

        activity = start(SuryaHistoryActivity.class);
        IabHelper.answerNextPurchase(IabHelper.BILLING_RESPONSE_RESULT_OK);
        consentDialogOn(activity).findViewById(R.id.eudialog_rel_removeads).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(save().getBoolean("REMOVE_ADS", false));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aStoredChoiceIsSavedWithoutADialog() {
        save().saveBoolean("EEA_USER", true);
        // A stored PERSONALIZED status is copied into the flags without a dialog.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        start(SuryaSettingsActivity.class);
        assertEquals(null, latestDialog());
        assertTrue(save().getBoolean("ADS_CONSENT_SET", false));
        assertFalse(save().getBoolean("SHOW_NON_PERSONALIZE_ADS", true));
    }

    @Test
    public void outsideTheEeaTheUserIsNoLongerAnEeaUser() {
        // Without the de-rDE qualifier used above, starting a screen shows no dialog and resets
        // EEA_USER to false.
        save().saveBoolean("EEA_USER", true);
        start(SuryaBookmarksActivity.class);
        assertEquals(null, latestDialog());
        assertFalse(save().getBoolean("EEA_USER", true));
    }
}
