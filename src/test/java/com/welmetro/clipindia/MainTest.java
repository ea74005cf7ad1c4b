/*
 * Tests the launcher screen SuryaMainActivity: its buttons, the storage-permission gate on Start,
 * the rating dialog on back, the banner ad row, and the remove-ads purchase. Permissions are
 * granted through the application shadow. Ad and purchase flags are written through FastSave, so
 * each fresh start() reads them. IabHelper.answerNextPurchase sets the response the next purchase
 * receives.
 */
package com.welmetro.clipindia;

import static com.welmetro.clipindia.TestHelper.nextStarted;
import static com.welmetro.clipindia.TestHelper.press;
import static com.welmetro.clipindia.TestHelper.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.welmetro.clipindia.activity.SuryaDownloadActivity;
import com.welmetro.clipindia.activity.SuryaHomePageActivity;
import com.welmetro.clipindia.activity.SuryaSettingsActivity;
import com.welmetro.clipindia.inapp.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private SuryaMainActivity start() {
        return Robolectric.buildActivity(SuryaMainActivity.class).setup().get();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // Both storage permissions are granted first, so the buttons are not held back by the
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SuryaMainActivity main = start();
        // The settings target is the second child of img_settings's parent, not the image itself.
        tap(((ViewGroup) main.findViewById(R.id.img_settings).getParent()).getChildAt(1));
        assertEquals(SuryaSettingsActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.btn_download).performClick();
        assertEquals(SuryaDownloadActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void startNeedsStoragePermission() {
        SuryaMainActivity main = start();
        main.findViewById(R.id.btn_start).performClick();
        // Without storage permission, Start shows a warning toast and opens nothing; the same
        // click opens the home page once both permissions are granted.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You Can't save your work without permission"));
        assertEquals(null, nextStarted(main));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_start).performClick();
        assertEquals(SuryaHomePageActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void backAsksForARating() {
        SuryaMainActivity main = start();
        main.onBackPressed();
        // The positive button opens the store listing through a VIEW intent and keeps the screen
        // open; the negative button, on the second back press, finishes it.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The started intent reads as its action, a space, then its data URI.
        assertEquals("android.intent.action.VIEW market://details?id=com.welmetro.clipindia", nextStarted(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void oneBannerWithTheRemoveAdsRowUntilAdsAreRemoved() {
        SuryaMainActivity main = start();
        LinearLayout ads = main.findViewById(R.id.linearAds);
        // Called again after setup, yet the container still holds one banner, so repeated calls do
        // not stack banners.
        main.addBannnerAds();
        assertEquals(1, ads.getChildCount());
        // No AdMob extras bundle means a personalized request.
        assertEquals(null, ((AdView) ads.getChildAt(0)).getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_adsfree).getVisibility());

        // With SHOW_NON_PERSONALIZE_ADS set, the next screen's request carries npa set to "1".
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
        ads = start().findViewById(R.id.linearAds);
        assertEquals("1", ((AdView) ads.getChildAt(0)).getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // With REMOVE_ADS set, the next start adds no banner and hides the remove-ads row.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        main = start();
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.linearAds)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.rel_adsfree).getVisibility());
    }

    @Test
    public void removeAdsPurchase() {
        SuryaMainActivity main = start();
        // With no purchase answer queued, the click changes no flag, keeps the row and shows no
        // dialog.
        main.findViewById(R.id.rel_adsfree).performClick();
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_adsfree).getVisibility());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        String[] toasts = {"Ads removed successfully.", "Item already purchased."};
        // The two responses end in the same state, with ads removed and a thank-you dialog shown;
        // only the toast differs.
        int[] responses = {IabHelper.BILLING_RESPONSE_RESULT_OK, 7};
        for (int i = 0; i < 2; i++) {
            // Cleared before each fresh start so that the purchase, not a leftover flag, sets it.
            FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
            main = start();
            IabHelper.answerNextPurchase(responses[i]);
            main.findViewById(R.id.rel_adsfree).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
            assertEquals(View.GONE, main.findViewById(R.id.rel_adsfree).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.linearAds).getVisibility());
            // Both outcomes end with the thank-you dialog.
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Thank you for purchased"));
        }
    }
}
