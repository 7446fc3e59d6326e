/*
 * Robolectric tests for the vehicle selector reached after login. Checked state is read from the
 * adapter's Vehicle items, not from the row widgets. The tests cover the search filter, select-all
 * and row toggles, the intent extras the track button sends, and the toast for a refused answer.
 * They also check that back leads to login.
 */
package com.dravilin.gtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.JaltaRia.gtrack.Vehicle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class SelectorTest {
    /**
     * populateItems makes the ListView create its row views, so getChildAt and clicks on rows work
     * in later steps.
     */
    static ListView list(SelectorActivity selector) {
        ListView list = selector.findViewById(R.id.mainListView);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Builds one entry per adapter item, in adapter order, from each Vehicle's own checked flag.
     */
    static List<Boolean> checks(SelectorActivity selector) {
        ListView list = list(selector);
        List<Boolean> checks = new ArrayList<Boolean>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            checks.add(((Vehicle) list.getAdapter().getItem(i)).isChecked());
        return checks;
    }

    @Test
    public void everyVehicleStartsCheckedAndSearchIgnoresCase() {
        SelectorActivity selector = Flow.login("fleetadmin", "admin123");
        assertEquals(List.of(true, true, true), checks(selector));
        assertTrue(((CheckBox) selector.findViewById(R.id.chkselectall)).isChecked());
        ((EditText) selector.findViewById(R.id.searchView1)).setText("kcd");
        Flow.await(() -> list(selector).getAdapter().getCount() == 1);
        assertEquals(List.of("KCD 789C(Nissan UD)"), LoginTest.codes(selector));
        ((EditText) selector.findViewById(R.id.searchView1)).setText("");
        // Clearing the search brings all three vehicles back.
        Flow.await(() -> list(selector).getAdapter().getCount() == 3);
    }

    @Test
    public void selectAllAndTapsToggleVehicles() {
        SelectorActivity selector = Flow.login("fleetadmin", "admin123");
        ((CheckBox) selector.findViewById(R.id.chkselectall)).setChecked(false);
        assertEquals(List.of(false, false, false), checks(selector));
        ListView list = list(selector);
        // Focusable widgets inside a row would take item clicks away from the ListView. Both must
        // be non-focusable for row taps to reach it.
        assertFalse(list.getChildAt(0).findViewById(R.id.CheckBox01).isFocusable());
        assertFalse(list.getChildAt(0).findViewById(R.id.btnFuel).isFocusable());
        // Starting from all false: tapping row 0 makes it true, and clicking row 2's box makes
        // that one true, giving true,false,true. Tapping row 0 again flips it back to false.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getChildAt(2).findViewById(R.id.CheckBox01).performClick();
        assertEquals(List.of(true, false, true), checks(selector));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(List.of(false, false, true), checks(selector));
    }

    @Test
    public void trackWithNoneCheckedAsksForASelection() {
        SelectorActivity selector = Flow.login("fleetadmin", "admin123");
        ((CheckBox) selector.findViewById(R.id.chkselectall)).setChecked(false);
        selector.findViewById(R.id.btntrack).performClick();
        assertEquals("Please Select the Vehicles to track!", ShadowToast.getTextOfLatestToast());
        // With nothing checked, no activity is started.
        assertEquals(null, shadowOf(selector).getNextStartedActivity());
    }

    @Test
    public void trackOpensTheMapWithTheCheckedVehicles() {
        SelectorActivity selector = Flow.login("fleetadmin", "admin123");
        ListView list = list(selector);
        // Unchecks row 1, the KCA vehicle according to the asserts below.
        list.performItemClick(list.getChildAt(1), 1, 0);
        selector.findViewById(R.id.btntrack).performClick();
        Intent map = Flow.await(() -> shadowOf(selector).getNextStartedActivity());
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        List<Vehicle> vehicles = new Gson().fromJson(map.getStringExtra("vehicleData"), new TypeToken<List<Vehicle>>() {}.getType());
        assertEquals(2, vehicles.size());
        for (Vehicle v : vehicles)
            assertFalse(v.getVehicleCode().startsWith("KCA"));
        // The fleetadmin login carries user id U-100 on to the map.
        assertEquals("U-100", map.getStringExtra("userID"));
    }

    @Test
    public void trackingAgainSendsWhatIsCheckedNow() {
        SelectorActivity selector = Flow.login("fleetadmin", "admin123");
        // A first track press. The second press must send the current selection, not the list from
        // this one.
        selector.findViewById(R.id.btntrack).performClick();
        Flow.await(() -> shadowOf(selector).getNextStartedActivity());
        // Unchecks row 0 (KBX), leaving two vehicles.
        list(selector).getChildAt(0).findViewById(R.id.CheckBox01).performClick();
        selector.findViewById(R.id.btntrack).performClick();
        Intent map = Flow.await(() -> shadowOf(selector).getNextStartedActivity());
        List<Vehicle> vehicles = new Gson().fromJson(map.getStringExtra("vehicleData"), new TypeToken<List<Vehicle>>() {}.getType());
        assertEquals(2, vehicles.size());
        for (Vehicle v : vehicles)
            assertFalse(v.getVehicleCode().startsWith("KBX"));
    }

    @Test
    public void refusedAnswerShowsItsMessage() {
        LoginActivity login = Flow.typeLogin("fleetadmin", "admin123");
        Intent intent = Flow.await(() -> shadowOf(login).getNextStartedActivity());
        // Reuses the login's intent with clientId changed to 2, for which the server answers with
        // a refusal message.
        intent.putExtra("clientId", "2");
        SelectorActivity selector = Flow.start(SelectorActivity.class, intent);
        selector.findViewById(R.id.btntrack).performClick();
        Flow.await(() -> "No vehicles found for client 2".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(selector).getNextStartedActivity());
    }

    @Test
    public void backLeadsToLogin() {
        SelectorActivity selector = Flow.login("fleetadmin", "admin123");
        // Back starts LoginActivity explicitly.
        selector.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
    }
}
