package com.dravilin.gtrack;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Supplier;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import gtrackserver.TrackingServer;

/** Steps a user takes through the app, against the server stand-in. */
class Flow {
    /**
     * Any failure to start becomes an AssertionError, so callers need no throws clause.
     */
    static TrackingServer server() {
        try {
            return TrackingServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread until the condition holds, while requests go on in the background. */
    static <T> T await(Supplier<T> condition) {
        // 400 rounds of 25 ms bound the wait at about ten seconds, plus the time spent idling and
        // checking.
        for (int i = 0; i < 400; i++) {
            // Idling runs posted callbacks first, so results delivered to the main thread are
            // visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            // null and Boolean.FALSE mean not yet. Any other value, Boolean.TRUE included, ends
            // the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** A cancelled timer takes no more tasks. */
    static boolean cancelled(Timer timer) {
        try {
            // schedule throws IllegalStateException on a cancelled timer. On a live timer this
            // empty task stays queued for an hour.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 3600000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity that from starts, and brings it up. */
    static <A extends Activity> A next(Activity from, Class<A> type) {
        return nextController(from, type).get();
    }

    /** As next, with the controller that drives the activity's lifecycle. */
    static <A extends Activity> ActivityController<A> nextController(Activity from, Class<A> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call waits for a
        // later start.
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        assertNotNull(intent.getComponent());
        // A different activity started first fails the test rather than being skipped.
        if (!intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static LoginActivity typeLogin(String user, String password) {
        // The server is started before the activity, so the login request has somewhere to go.
        server();
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Waits for the newest dialog that is not a request's progress dialog. */
    static android.app.AlertDialog dialog() {
        // ProgressDialog is itself an AlertDialog, so it has to be ruled out by type.
        return await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null
                : (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Logs a user of one client in and brings up the vehicle list. */
    static SelectorActivity login(String user, String password) {
        return next(typeLogin(user, password), SelectorActivity.class);
    }

    /** Logs in, tracks every vehicle and brings up the map. */
    static MapActivity map(String user, String password) {
        SelectorActivity selector = login(user, password);
        selector.findViewById(R.id.btntrack).performClick();
        return next(selector, MapActivity.class);
    }

    static GoogleMap googleMap(android.support.v4.app.FragmentActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static Marker marker(GoogleMap map, String codePrefix) {
        for (Marker m : map.getMarkers())
            if (m.getTitle() != null && m.getTitle().startsWith(codePrefix))
                return m;
        return null;
    }

    /** Opens live tracking of the vehicle at index in the map's Live Track dialog. */
    static NavigateActivity navigate(MapActivity map, int index) {
        // index counts items in the dialog's list, from 0.
        shadowOf(map).clickMenuItem(R.id.livetrack);
        shadowOf(dialog()).clickOnItem(index);
        return next(map, NavigateActivity.class);
    }
}
