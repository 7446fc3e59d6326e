/*
 * Robolectric tests for the navigation screen. The @Before method puts the device at HERE through
 * the shadowed LocationManager. Each screen test then logs in through Flow, opens NavigateActivity
 * for one vehicle and checks the map, the engine toggle and its dialogs, and the toasts. Tests
 * that start the activity cancel its timer before they end. The last test runs
 * DirectionsJSONParser on its own, with no activity.
 */
package com.dravilin.gtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ToggleButton;

import com.Utilities.gtrack.DirectionsJSONParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

@RunWith(AppRunner.class)
public class NavigateTest {
    /**
     * The fixed device point. The my-location marker is compared to it exactly, so it must be the
     * same value that deviceLocation feeds in.
     */
    static final LatLng HERE = new LatLng(-1.2864, 36.8172);

    @Before
    public void deviceLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(HERE.latitude);
        here.setLongitude(HERE.longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow manager hands this fix to the app. Because this runs before every test, each
        // activity starts with the device at HERE.
        shadowOf(lm).simulateLocation(here);
    }

    static Marker myLocation(GoogleMap map) {
        // Picks the marker whose icon came from R.drawable.myloc. In the descriptor stub,
        // bitmap-based icons carry resourceId 0, so they never match.
        return Flow.await(() -> map.getMarkers().stream().filter(m -> m.getIcon().resourceId == R.drawable.myloc).findFirst().orElse(null));
    }

    /**
     * The tolerance is 1e-4 degrees on each axis, roughly 11 m of latitude. Route endpoints are
     * compared this way rather than with equals.
     */
    static void near(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    /**
     * Checks the dialog's title before clicking. It then idles the main looper so that work the
     * click posts has run before the caller's next assert.
     */
    static void answer(String title, int button) {
        AlertDialog dialog = Flow.dialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void showsMeTheVehicleAndTheRouteBetween() {
        NavigateActivity activity = Flow.navigate(Flow.map("fleetadmin", "admin123"), 0);
        GoogleMap map = Flow.googleMap(activity);
        assertEquals(HERE, myLocation(map).getPosition());
        Marker vehicle = Flow.marker(map, "KBX");
        // Blue for this connected vehicle, in contrast to the red 0xFFCC0000 that the disconnected
        // KCA vehicle gets in a later test.
        assertEquals(0xFF0055CC, MapTest.bubble(vehicle));
        // The map stub only records the bounds passed to animateCamera, so this checks that the
        // app framed both points.
        assertTrue(map.getCameraBounds().contains(HERE) && map.getCameraBounds().contains(vehicle.getPosition()));
        // Returns the first polyline as soon as any exists. The route is checked to run from HERE
        // to the vehicle.
        Polyline route = Flow.await(() -> map.getPolylines().isEmpty() ? null : map.getPolylines().get(0));
        near(HERE, route.getPoints().get(0));
        near(vehicle.getPosition(), route.getPoints().get(route.getPoints().size() - 1));
        myLocation(map).showInfoWindow();
        // A second connect must leave the device marker at HERE and redraw the route. Afterwards
        // exactly one polyline remains, and it is a new object, not the old route.
        activity.onConnected(null);
        assertEquals(HERE, myLocation(map).getPosition());
        Flow.await(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0) != route);
        // Stops the activity's refresh timer so its task cannot run into later tests.
        activity.timer.cancel();
    }

    @Test
    public void timedRefreshMovesTheVehicleToWhereTheServerSays() {
        NavigateActivity activity = Flow.navigate(Flow.map("fleetadmin", "admin123"), 0);
        Marker vehicle = Flow.marker(Flow.googleMap(activity), "KBX");
        LatLng first = vehicle.getPosition();
        // Returns only once a timed refresh has moved the marker off its first position.
        Flow.await(() -> !first.equals(vehicle.getPosition()));
        // Within the ~80 m the vehicle drives before the next answer can land.
        assertEquals(activity.vc.getLatitude(), vehicle.getPosition().latitude, 1e-3);
        assertEquals(activity.vc.getLongitude(), vehicle.getPosition().longitude, 1e-3);
        activity.timer.cancel();
    }

    @Test
    public void engineIsSwitchedAfterAYes() {
        // Index 2 opens the vehicle named in the toasts below.
        NavigateActivity activity = Flow.navigate(Flow.map("fleetadmin", "admin123"), 2);
        ToggleButton toggle = activity.findViewById(R.id.my_toggle_button);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.setChecked(true);
        answer("Switch Engine ON?", DialogInterface.BUTTON_POSITIVE);
        Flow.await(() -> "Engine of KCD 789C(Nissan UD) switched ON".equals(ShadowToast.getTextOfLatestToast()));
        // The engine request reached the server over https.
        assertEquals("https", Flow.server().schemes.get("controlEngineMobile"));
        toggle.setChecked(false);
        // Answering no to switching off puts the toggle back on, and no OFF toast is awaited.
        answer("Switch Engine OFF?", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        answer("Switch Engine OFF?", DialogInterface.BUTTON_POSITIVE);
        Flow.await(() -> "Engine of KCD 789C(Nissan UD) switched OFF".equals(ShadowToast.getTextOfLatestToast()));
        activity.timer.cancel();
    }

    @Test
    public void stoppingEndsTheTimedRefreshUntilRestart() {
        MapActivity map = Flow.map("fleetadmin", "admin123");
        // Reaches the navigation screen through the map's live-track menu and the first dialog
        // item, so that the test holds the activity's controller.
        shadowOf(map).clickMenuItem(R.id.livetrack);
        shadowOf(Flow.dialog()).clickOnItem(0);
        ActivityController<NavigateActivity> controller = Flow.nextController(map, NavigateActivity.class);
        Timer first = controller.get().timer;
        controller.pause().stop();
        // Stopping cancels the current timer. Restart and resume then give the activity a timer
        // that is not cancelled.
        assertTrue(Flow.cancelled(first));
        controller.restart().resume();
        assertFalse(Flow.cancelled(controller.get().timer));
        controller.pause().stop();
    }

    @Test
    public void engineControlIsHiddenForADisconnectedVehicle() {
        NavigateActivity activity = Flow.navigate(Flow.map("fleetadmin", "admin123"), 1);
        // A disconnected vehicle gets no engine toggle and a red bubble.
        assertEquals(View.GONE, activity.findViewById(R.id.my_toggle_button).getVisibility());
        assertEquals(0xFFCC0000, MapTest.bubble(Flow.marker(Flow.googleMap(activity), "KCA")));
        activity.timer.cancel();
    }

    @Test
    public void userWithoutVehicleControlIsRefused() {
        // A second account whose login answer does not allow vehicle control. The refusal comes
        // back as the toast awaited below.
        LoginActivity login = Flow.typeLogin("groupmanager", "group123");
        shadowOf(Flow.dialog()).clickOnItem(0);
        SelectorActivity selector = Flow.next(login, SelectorActivity.class);
        selector.findViewById(R.id.btntrack).performClick();
        NavigateActivity activity = Flow.navigate(Flow.next(selector, MapActivity.class), 0);
        ((ToggleButton) activity.findViewById(R.id.my_toggle_button)).setChecked(true);
        answer("Switch Engine ON?", DialogInterface.BUTTON_POSITIVE);
        Flow.await(() -> "User U-300 may not control engines".equals(ShadowToast.getTextOfLatestToast()));
        activity.timer.cancel();
    }

    @Test
    public void decodesTheEncodedPolylineFormat() throws Exception {
        // One route with one leg and two steps, each holding an encoded polyline.
        JSONObject answer = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
                + "{\"polyline\":{\"points\":\"_t~fGfzxbW\"}}]}]}]}");
        List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(answer);
        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        // The points of both steps end up in a single path of three points. Each point is a map
        // holding lat and lng as strings.
        assertEquals(3, path.size());
        assertEquals("38.5", path.get(0).get("lat"));
        assertEquals("-120.2", path.get(0).get("lng"));
        assertEquals("40.7", path.get(1).get("lat"));
        assertEquals("-120.95", path.get(1).get("lng"));
        assertEquals("43.252", path.get(2).get("lat"));
        assertEquals("-126.453", path.get(2).get("lng"));
    }
}
