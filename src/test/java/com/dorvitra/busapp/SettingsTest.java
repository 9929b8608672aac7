/*
 * Robolectric checks of the settings list and of the premium state. Settings tests open the
 * Settings tab, tap entries and read the toasts and the intents the app started; started() takes
 * the next intent from the application shadow's queue, so the intents are read in the same order
 * they were started. Purchases reach the activity through its billing update listener, and the
 * premium state is then seen on the home card, on the ad view and on the favourite limit.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;
import com.dorvitra.busapp.fragment.PremiumFragment;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** J12 settings, J13 the premium state. */
public class SettingsTest extends AppTest {

    /**
     * The fix and launch come first so the app is on home before the Settings tab is tapped.
     */
    private void openSettings() {
        grantLocation(LAT, LON);
        launch();
        tap("Settings");
    }

    /**
     * Each call takes the next intent from the queue, so it must follow the tap that started that
     * activity.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Premium bought: only a test makes such a purchase, the billing stand-in never does. */
    private void buyPremium() throws JSONException {
        // Passes a single premium purchase to the activity's purchase update listener, as if the
        // billing library reported it.
        activity.getViewController().getUpdateListener().onPurchasesUpdated(Collections.singletonList(
                new Purchase("{\"productId\":\"premium_sku\",\"purchaseToken\":\"t\"}", "")));
        idle();
    }

    @Test
    public void togglesLabelsFollowTheSettings() {
        openSettings();
        assertTrue(screen().containsAll(Arrays.asList("Unlock premium", "Rate us", "Feedback",
                "Time format: 12 hour", "Privacy policy", "Show past trips: OFF")));
        // Each toggle answers with its own toast and flips its label: 12 hour becomes 24 hour, OFF
        // becomes ON.
        tap("Time format: 12 hour");
        assertEquals("Time format changed", ShadowToast.getTextOfLatestToast());
        tap("Show past trips: OFF");
        assertEquals("Past trips will show", ShadowToast.getTextOfLatestToast());
        assertTrue(screen().containsAll(Arrays.asList("Time format: 24 hour", "Show past trips: ON")));
    }

    @Test
    public void rateFeedbackAndPrivacyOpenTheirIntents() {
        openSettings();
        tap("Rate us");
        // Rating opens the store app's market URI for this package.
        assertEquals(Uri.parse("market://details?id=com.dorvitra.busapp"), started().getData());
        tap("Feedback");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback is a chooser wrapping a mailto intent, so the scheme is read from the wrapped
        // intent.
        assertEquals("mailto", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
        tap("Privacy policy");
        assertEquals(Constants.PRIVACY_POLICY_URL, started().getDataString());
    }

    @Test
    public void rateFallsBackToTheWebWithoutAStore() {
        openSettings();
        // With activity checking on, Robolectric fails to start any intent that nothing resolves,
        // so the market intent fails and only the web URL registered below for the browser can be
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.dorvitra.busapp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        tap("Rate us");
        assertEquals(web.getData(), started().getData());
    }

    @Test
    public void unpaidPurchaseFlowEndsUnpaid() {
        openSettings();
        tap("Unlock premium");
        waitFor("premium dialog", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(PremiumFragment.class.getCanonicalName()) != null);
        DialogFragment premium = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PremiumFragment.class.getCanonicalName());
        // Saving in the premium dialog starts a purchase that never completes, so premium stays
        // off.
        premium.getView().findViewById(R.id.buttonSave).performClick();
        idle();
        assertFalse(activity.isPremiumPurchased());
        tap("Home");
        // The premium card on home stays visible for an unpaid user.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_premium).getVisibility());
    }

    @Test
    public void paidHidesPremiumCardAndAdsAndLiftsTheFavouriteLimit() throws JSONException {
        // Three favourites are stored before launch so that the next one is the fourth.
        saveThreeFavouriteStops();
        grantLocation(LAT, LON);
        launch();
        waitForText("Central Station, Eddy Av");
        buyPremium();
        // Once the purchase is reported, the premium card is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.card_premium).getVisibility());
        tap("Settings");
        tap("Unlock premium");
        // Unlock premium only answers with a toast once the purchase is known.
        assertEquals("Already purchased", ShadowToast.getTextOfLatestToast());
        tap("Home");
        tap("Central Station, Eddy Av");
        View fab = activity.findViewById(R.id.fabAddFavourite);
        waitFor("favourite button", () -> fab.getVisibility() == View.VISIBLE);
        // The ad view is hidden for a paid user.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        fab.performClick();
        // A paid user's fourth favourite opens the nickname dialog, where an unpaid user gets the
        // premium dialog.
        waitFor("nickname dialog", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(DialogFragment.class.getCanonicalName()) != null);
    }
}
