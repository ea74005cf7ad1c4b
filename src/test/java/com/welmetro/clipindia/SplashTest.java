/*
 * Robolectric tests of SuryaSplashActivity run against the library stubs, so no interstitial ever
 * loads, consent comes from whatever status was stored in the stub's preferences, and flags live
 * in FastSave. Time is moved with idleFor on the main looper, which shows the splash opens the
 * main screen at about three seconds and not before. Tests marked de-rDE make the consent stub
 * treat the device as inside the EEA. There the splash either saves a stored choice at once or
 * shows its consent dialog and waits. The default locale is treated as outside the EEA.
 */
package com.welmetro.clipindia;

import static com.welmetro.clipindia.TestHelper.exitStatusOf;
import static com.welmetro.clipindia.TestHelper.idleFor;
import static com.welmetro.clipindia.TestHelper.latestDialog;
import static com.welmetro.clipindia.TestHelper.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Compared with what nextStarted returns for an explicit intent.
     */
    private static final String MAIN = SuryaMainActivity.class.getName();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setup runs the activity through create, start and resume, so anything the splash does
     * synchronously at start, such as the consent check against the stub, has already happened on
     * return.
     */
    private SuryaSplashActivity start() {
        return Robolectric.buildActivity(SuryaSplashActivity.class).setup().get();
    }

    /**
     * Gives false when the key was never written.
     */
    private boolean saved(String key) {
        return FastSave.getInstance().getBoolean(key, false);
    }

    @Test
    public void opensMainScreenOnceTheInterstitialHasFailed() {
        SuryaSplashActivity splash = start();
        // The default of true means this passes only if the splash actually wrote false for a
        // non-EEA locale.
        assertFalse(FastSave.getInstance().getBoolean("EEA_USER", true));
        // 2900 ms and then 200 more bracket the 3000 ms point: nothing has started just before it,
        // and the main screen has started just after.
        idleFor(2900);
        assertNull(nextStarted(splash));
        idleFor(200);
        assertEquals(MAIN, nextStarted(splash));
        // The splash finishes itself after handing over.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void opensMainScreenAfterThreeSecondsWithoutAds() {
        // FastSave must already be initialised here, before any splash starts, since the stub's
        // getInstance throws otherwise.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        SuryaSplashActivity splash = start();
        idleFor(2900);
        assertNull(nextStarted(splash));
        idleFor(200);
        assertEquals(MAIN, nextStarted(splash));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void offlineMovesOnWithAdsAndAsksNoConsent() {
        // With no active network, even in an EEA locale no consent dialog is shown and the splash
        // still moves on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SuryaSplashActivity splash = start();
        idleFor(3100);
        assertNull(latestDialog());
        assertEquals(MAIN, nextStarted(splash));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaAStoredChoiceIsSavedAndTheSplashMovesOn() {
        for (ConsentStatus status : new ConsentStatus[]{ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED}) {
            ConsentInformation.getInstance(app).setConsentStatus(status);
            // Reset on each pass, because the first pass saves true and the second must prove the
            // flag is written again.
            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", false);
            SuryaSplashActivity splash = start();
            // Checked right after start without idling, which works because the consent stub
            // answers its listener before requestConsentInfoUpdate returns.
            assertTrue(saved("EEA_USER"));
            assertTrue(saved("ADS_CONSENT_SET"));
            // Only NON_PERSONALIZED sets the non-personalised flag.
            assertEquals(status == ConsentStatus.NON_PERSONALIZED, saved("SHOW_NON_PERSONALIZE_ADS"));
            assertNull(latestDialog());
            idleFor(3100);
            assertEquals(MAIN, nextStarted(splash));
        }
    }

    /**
     * Shared checks for the consent dialog: its texts and colour, then twenty seconds of looper
     * time with nothing started. That is far past the usual three, which shows the splash waits on
     * the dialog rather than on its timer.
     */
    private Dialog consentDialog(SuryaSplashActivity splash) {
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Clip India", ((TextView) dialog.findViewById(R.id.eudialog_txt_appname)).getText().toString());
        assertEquals(SuryaHelper.desc_data, ((TextView) dialog.findViewById(R.id.eudialog_txt_desc)).getText().toString());
        assertEquals(Color.BLACK, ((TextView) dialog.findViewById(R.id.eudialog_txt_desc)).getCurrentTextColor());
        idleFor(20000);
        assertNull(nextStarted(splash));
        return dialog;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentDialogContinueAndIrrelevantStoreTheChoiceAndMoveOn() {
        // i = 0 presses continue and expects personalised ads; i = 1 presses irrelevant and
        // expects the non-personalised flag set.
        int[] buttons = {R.id.eudialog_rel_continue, R.id.eudialog_rel_irrelevant};
        for (int i = 0; i < 2; i++) {
            // UNKNOWN is the status that makes the splash ask.
            ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", false);
            SuryaSplashActivity splash = start();
            Dialog dialog = consentDialog(splash);
            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
            assertTrue(saved("ADS_CONSENT_SET"));
            assertEquals(i == 1, saved("SHOW_NON_PERSONALIZE_ADS"));
            idleFor(3100);
            assertEquals(MAIN, nextStarted(splash));
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentDialogExitAndUnpaidRemoveAdsExitTheApp() {
        // Remove ads fails here because the IabHelper stub answers an unpaid purchase by default,
        // so both buttons end in System.exit(0) and REMOVE_ADS is never set.
        for (int button : new int[]{R.id.eudialog_rel_exit, R.id.eudialog_rel_removeads}) {
            final SuryaSplashActivity splash = start();
            final Dialog dialog = consentDialog(splash);
            // The lambda captures the loop variable, which is effectively final on each pass;
            // exitStatusOf returns 0 only if System.exit(0) was asked for.
            assertEquals(Integer.valueOf(0), exitStatusOf(() -> dialog.findViewById(button).performClick()));
            assertTrue(splash.isFinishing());
            assertFalse(saved("REMOVE_ADS"));
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentDialogLearnMoreOpensThePolicy() {
        SuryaSplashActivity splash = start();
        consentDialog(splash).findViewById(R.id.eudialog_lbl_learnmore).performClick();
        // The policy opens as an implicit VIEW intent, so nextStarted reports its action and data
        // instead of a class name.
        assertEquals("android.intent.action.VIEW " + SuryaHelper.Consent_Policy_url, nextStarted(splash));
    }
}
