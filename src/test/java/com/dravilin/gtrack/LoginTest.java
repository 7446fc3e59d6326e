/*
 * Checks the login screen: the offline warning, the paths to the vehicle list for users of one
 * client and of several, and a refused password. Logins go through Flow to the tracking server.
 * codes reads the vehicle list back as codes, so a test can compare a whole fleet in order.
 */
package com.dravilin.gtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.JaltaRia.gtrack.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class LoginTest {
    /**
     * Reads through the adapter rather than the child views, so rows that are off screen are
     * included too.
     */
    static List<String> codes(SelectorActivity selector) {
        ListView list = selector.findViewById(R.id.mainListView);
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            codes.add(((Vehicle) list.getAdapter().getItem(i)).getVehicleCode());
        return codes;
    }

    @Test
    public void warnsWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network is the offline case that ConnectionDetector checks for, so
        // the warning should show as soon as the screen starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity a = Flow.start(LoginActivity.class, null);
        TextView w = a.findViewById(R.id.textViewWarning);
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals("Please connect to Internet..", w.getText().toString());
    }

    @Test
    public void userOfOneClientSeesItsVehicles() {
        SelectorActivity selector = Flow.login("fleetadmin", "admin123");
        assertEquals(List.of("KBX 123A(Isuzu FRR)", "KCA 456B(Toyota Hilux)", "KCD 789C(Nissan UD)"), codes(selector));
        // The server records the scheme per request name, which shows that Login went over HTTPS.
        assertEquals("https", Flow.server().schemes.get("Login"));
    }

    @Test
    public void userOfSeveralClientsPicksOne() {
        LoginActivity login = Flow.typeLogin("groupmanager", "group123");
        AlertDialog members = Flow.dialog();
        assertEquals("Select a Member", shadowOf(members).getTitle().toString());
        // Item 1 is Lakeside Couriers; picking it loads that client's two vehicles.
        assertEquals("Lakeside Couriers", shadowOf(members).getItems()[1].toString());
        shadowOf(members).clickOnItem(1);
        SelectorActivity selector = Flow.next(login, SelectorActivity.class);
        assertEquals(List.of("KDA 321D(Mitsubishi Canter)", "KDB 654E(Toyota Probox)"), codes(selector));
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity login = Flow.typeLogin("fleetadmin", "wrong");
        // Any non-null toast text ends the wait; its exact wording is checked next.
        Flow.await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("Login Failed, Check Credentials and try again", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
