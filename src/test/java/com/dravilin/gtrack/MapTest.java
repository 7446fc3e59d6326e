/*
 * Exercises the map screen reached by logging in and tracking every vehicle. The tests cover
 * markers and the camera fit, the info window, manual and timed refresh, the live-track option,
 * logout and the location-services prompt. Map state is read from the GoogleMap inside the
 * screen's map fragment, and Flow finds a marker by the start of its title, which is the vehicle
 * code. The refresh tests keep the old Marker object and wait until the search returns a different
 * one, because a refresh rebuilds the markers rather than moving them.
 */
package com.dravilin.gtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.JaltaRia.gtrack.Vehicle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class MapTest {
    /**
     * Reads the icon's pixel at (4, 22) so that tests can compare the bubble colour of different
     * markers.
     */
    static int bubble(Marker m) {
        return m.getIcon().bitmap.getPixel(4, 22);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAMarkerPerVehicleAndFitsTheCamera() {
        MapActivity activity = Flow.map("fleetadmin", "admin123");
        GoogleMap map = Flow.googleMap(activity);
        // Waits until the camera has bounds, so that the fit can be checked against every marker.
        Flow.await(() -> map.getCameraBounds());
        assertEquals(3, map.getMarkers().size());
        for (Marker m : map.getMarkers())
            assertTrue(map.getCameraBounds().contains(m.getPosition()));
        // Vehicles in different states get different bubble colours: KCA is drawn red and KBX
        // blue.
        assertEquals(Color.rgb(204, 0, 0), bubble(Flow.marker(map, "KCA")));
        assertEquals(Color.rgb(0, 85, 204), bubble(Flow.marker(map, "KBX")));
    }

    @Test
    public void tappingAMarkerShowsItsVehicle() {
        GoogleMap map = Flow.googleMap(Flow.map("fleetadmin", "admin123"));
        Marker marker = Flow.marker(map, "KBX");
        marker.showInfoWindow();
        // The info window's fields carry text prefixes, and a speed of 60 is shown with a Kmph.
        // suffix.
        View window = marker.getInfoWindow();
        assertEquals("Reg: KBX 123A(Isuzu FRR)", text(window, R.id.vehicleReg));
        assertEquals("Street: Moi Avenue", text(window, R.id.Street));
        assertEquals("Town: Nairobi", text(window, R.id.Town));
        assertEquals("SPEED: 60 Kmph.", text(window, R.id.Speed));
        // Only the prefix is checked here; the test leaves the time text itself unchecked.
        assertTrue(text(window, R.id.LastUpdate).startsWith("LastUpdate: "));
    }

    @Test
    public void refreshRebuildsTheMarkersFromTheServer() {
        MapActivity activity = Flow.map("fleetadmin", "admin123");
        GoogleMap map = Flow.googleMap(activity);
        Marker before = Flow.marker(map, "KBX");
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // This compares object identity: a new Marker for KBX means the markers were rebuilt.
        Flow.await(() -> Flow.marker(map, "KBX") != before);
        assertEquals(3, map.getMarkers().size());
        // The server's second answer places KBX somewhere else, so its position must differ.
        assertNotEquals(before.getPosition(), Flow.marker(map, "KBX").getPosition());
    }

    /**
     * Opens the auto-refresh dialog and confirms a period; the spinner offers three choices, with
     * 60 at index 2.
     */
    static void autoRefresh(MapActivity activity, int choice) {
        shadowOf(activity).clickMenuItem(R.id.autorefresh);
        AlertDialog dialog = Flow.dialog();
        Spinner spinner = dialog.findViewById(R.id.spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("60", spinner.getAdapter().getItem(2));
        spinner.setSelection(choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirm handler, so the screen's timer is replaced before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoRefreshRunsOnTheChosenPeriod() {
        SelectorActivity selector = Flow.login("fleetadmin", "admin123");
        selector.findViewById(R.id.btntrack).performClick();
        ActivityController<MapActivity> controller = Flow.nextController(selector, MapActivity.class);
        MapActivity activity = controller.get();
        GoogleMap map = Flow.googleMap(activity);
        // Waits for the first markers, so that a later change can be put down to the timer.
        Marker before = Flow.await(() -> Flow.marker(map, "KBX"));
        autoRefresh(activity, 2);
        Timer first = activity.timer;
        autoRefresh(activity, 0);
        // Choosing a second period must cancel the first timer; cancelled checks this by trying to
        // schedule a task on it.
        assertTrue(Flow.cancelled(first));
        // A rebuilt KBX marker shows that the newly chosen timer has refreshed the map.
        Flow.await(() -> Flow.marker(map, "KBX") != before);
        Timer second = activity.timer;
        // Tearing the screen down must also cancel the running timer, so no refresh outlives the
        // activity.
        controller.pause().stop().destroy();
        assertTrue(Flow.cancelled(second));
    }

    @Test
    public void liveTrackIsOfferedWithVehicleControlAndOpensTheVehicle() {
        RoboMenu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        // viewer lacks vehicle control, so live track is hidden; the test calls
        // onCreateOptionsMenu on a fresh menu because visibility is decided there.
        Flow.map("viewer", "view123").onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.livetrack).isVisible());
        MapActivity activity = Flow.map("fleetadmin", "admin123");
        menu = new RoboMenu(RuntimeEnvironment.getApplication());
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.livetrack).isVisible());
        shadowOf(activity).clickMenuItem(R.id.livetrack);
        AlertDialog dialog = Flow.dialog();
        // The dialog lists the fleet in order, with KCD at index 2.
        assertEquals("KCD 789C(Nissan UD)", dialog.getListView().getAdapter().getItem(2).toString());
        shadowOf(dialog).clickOnItem(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigateActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen vehicle travels as Gson JSON in the vehicle extra, with the login's userID
        // alongside it.
        assertEquals("KCD 789C(Nissan UD)", new Gson().fromJson(intent.getStringExtra("vehicle"), Vehicle.class).getVehicleCode());
        assertEquals("U-100", intent.getStringExtra("userID"));
    }

    @Test
    public void logoutReturnsToLogin() {
        MapActivity activity = Flow.map("fleetadmin", "admin123");
        shadowOf(activity).clickMenuItem(R.id.logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("You've Logged Out. Please login to Continue..", ShadowToast.getTextOfLatestToast());
        // Logout starts the login screen, shows a toast and finishes the map screen, so pressing
        // back cannot return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksToTurnOnLocationServices() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the network provider turned off, the map screen should ask the user to turn on
        // location services.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MapActivity activity = Flow.map("fleetadmin", "admin123");
        AlertDialog dialog = Flow.dialog();
        assertEquals("Location Services Not Active", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the system location settings; the test waits because the
        // activity may be started on a later pass of the main loop.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Flow.await(() -> shadowOf(activity).getNextStartedActivity()).getAction());
    }
}
