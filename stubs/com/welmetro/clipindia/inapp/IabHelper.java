// Stand-in for Play billing's IabHelper (no store here): setup reports billing unavailable and
// every purchase answers unpaid, a failed IabResult with no Purchase. Only a test's own call to
// answerNextPurchase makes the next purchase answer another response.
package com.welmetro.clipindia.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static Integer nextPurchaseResponse;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the response the next purchase answers with. */
    public static void answerNextPurchase(int response) {
        nextPurchaseResponse = response;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    /**
     * Answers at once, even before any setup, unlike Play billing's IabHelper, which throws unless
     * setup succeeded and answers later through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        int response = nextPurchaseResponse == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE : nextPurchaseResponse;
        nextPurchaseResponse = null;
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku),
                response == BILLING_RESPONSE_RESULT_OK ? new Purchase() : null);
    }

    /**
     * Always false here; the real helper returns true for its own request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
