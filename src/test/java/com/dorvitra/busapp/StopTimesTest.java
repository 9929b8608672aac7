/*
 * Robolectric checks of the stop times screen and of saving a stop as a favourite. open() grants a
 * fix, launches, taps a nearby stop and waits until departure rows are bound and laid out. The
 * nickname helpers then click the favourite button, wait for the dialog tagged by DialogFragment's
 * canonical name, save a nickname and check the stored favourite through inBackground. One test
 * drives StopTimeAdapter directly to check how a reused row is recoloured.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.adapter.StopTimeAdapter;
import com.dorvitra.busapp.data.model.stoptime.StopTime;
import com.dorvitra.busapp.data.model.vehiclePosition.VehiclePosition;
import com.dorvitra.busapp.fragment.PremiumFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** J5 stop times, J6 saving a stop as a favourite. */
public class StopTimesTest extends AppTest {
    /**
     * The three patterns match a row's time, delay and countdown columns as whole strings.
     */
    private static final Pattern TIME = Pattern.compile("\\d\\d:\\d\\d");
    private static final Pattern DELAY = Pattern.compile("On time|\\d+ min (late|early)|Not real time");
    private static final Pattern COUNTDOWN = Pattern.compile("now|Missed|\\d+ min|\\d+ hr");

    private RecyclerView open(String stopName) {
        grantLocation(LAT, LON);
        launch();
        waitForText(stopName);
        tap(stopName);
        RecyclerView list = activity.findViewById(R.id.recyclerView_stop_times);
        // Both the adapter's count and the laid-out children are waited for, since the loop below
        // reads the child views.
        waitFor("departures", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    private View fab() {
        return activity.findViewById(R.id.fabAddFavourite);
    }

    @Test
    public void listsDeparturesAndSavesTheRecentStop() {
        RecyclerView list = open("Central Station, Eddy Av");
        boolean live = false, scheduled = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = texts(list.getChildAt(i));
            // Row texts come in order: route, headsign, time, delay, countdown.
            assertEquals("M20", row.get(0));
            assertTrue(row.get(1), row.get(1).equals("Gore Hill") || row.get(1).equals("Botany"));
            assertTrue(row.get(2), TIME.matcher(row.get(2)).matches());
            assertTrue(row.get(3), DELAY.matcher(row.get(3)).matches());
            assertTrue(row.get(4), COUNTDOWN.matcher(row.get(4)).matches());
            live |= !row.get(3).equals("Not real time");
            scheduled |= row.get(3).equals("Not real time");
        }
        // The stop must list both live and scheduled departures, so both delay wordings are
        // covered.
        assertTrue(live && scheduled);
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        // Opening a stop stores it as a recent stop, found here by its id.
        inBackground(() -> assertNotNull(db().recentStopsDAO().findById("200013")));
    }

    @Test
    public void anEmptyBusGreysTheOccupancyGaugeOfARecycledRow() {
        launch();
        StopTime[] rows = new StopTime[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = new StopTime();
            rows[i].arrivalTime = "10:00:00";
            rows[i].delay = 0;
            rows[i].vehiclePosition = new VehiclePosition();
            // The first row has occupancy status 3 and the second 0; both are bound into one
            // holder in that order.
            rows[i].vehiclePosition.occupancyStatus = i == 0 ? 3 : 0;
        }
        // The adapter gets no click listener and a plain FrameLayout as parent, which is enough to
        // create and bind a row.
        RecyclerView.Adapter adapter = new StopTimeAdapter(Arrays.asList(rows), activity, null);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // The gauge must be grey after the second bind, so a colour left over from the first row
        // would fail this check.
        ImageView gauge = holder.itemView.findViewById(R.id.imageview_occupancy_1);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.grey), PorterDuff.Mode.SRC_IN),
                gauge.getColorFilter());
    }

    @Test
    public void stopWithoutServiceShowsNoBuses() {
        grantLocation(-33.8850, 151.2150);
        launch();
        // The fix is moved close to this stop so that it shows on the nearby card.
        waitForText("Old Depot, Bourke St");
        tap("Old Depot, Bourke St");
        waitForText("No Buses");
        // A stop without service logs a no_response event carrying the stop's id.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("no_response") && log.msg.contains("itemId=200099")));
    }

    /** The nickname dialog's content, once it shows the stop's name. */
    private View nicknameDialog() {
        String tag = DialogFragment.class.getCanonicalName();
        // The nickname dialog is found under DialogFragment's canonical name as its tag.
        waitFor("nickname dialog", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View content = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        // The dialog must show the stop's name, which also proves it is bound to the stop it was
        // opened from.
        assertEquals("Central Station, Eddy Av",
                ((TextView) content.findViewById(R.id.textViewStopName)).getText().toString());
        return content;
    }

    private View openNicknameDialog() {
        open("Central Station, Eddy Av");
        waitFor("favourite button", () -> fab().getVisibility() == View.VISIBLE);
        fab().performClick();
        return nicknameDialog();
    }

    private void saveAsHomeStop(View dialog) {
        ((EditText) dialog.findViewById(R.id.nickname)).setText("Home stop");
        dialog.findViewById(R.id.buttonSave).performClick();
        waitFor("saved toast", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // The nickname is read back from the stored favourite, so the dialog must have written it.
        inBackground(() -> assertEquals("Home stop", db().favouriteStopsDAO().findById("200013").nickname));
    }

    @Test
    public void savesTheStopAsAFavouriteWithANickname() {
        View content = openNicknameDialog();
        // Saving with no nickname is refused with a toast, leaving the dialog open for the next
        // try.
        content.findViewById(R.id.buttonSave).performClick();
        assertEquals("Enter a nickname", ShadowToast.getTextOfLatestToast());
        saveAsHomeStop(content);
        // Once saved, the favourite button hides.
        waitFor("button hidden", () -> fab().getVisibility() != View.VISIBLE);
    }

    @Test
    public void theNicknameDialogStillSavesAfterARotation() {
        openNicknameDialog();
        // controller.get() returns the new activity after recreate(), so the field is reassigned
        // before views are looked up.
        controller.recreate();
        activity = controller.get();
        idle();
        // The dialog must come back after the rotation, still showing the stop's name, and still
        // save.
        saveAsHomeStop(nicknameDialog());
    }

    @Test
    public void fourthFavouriteOfAnUnpaidUserOpensPremium() {
        // Three favourites are stored first, so the click below asks for a fourth.
        saveThreeFavouriteStops();
        open("Central Station, Eddy Av");
        waitFor("favourite button", () -> fab().getVisibility() == View.VISIBLE);
        fab().performClick();
        // For an unpaid user the fourth favourite opens the premium dialog instead of the nickname
        // dialog.
        waitFor("premium dialog", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(PremiumFragment.class.getCanonicalName()) != null);
    }
}
