/*
 * Robolectric tests of GtrackDataSource. Each test inserts one record, built from JSON or from
 * setters, and checks the row handed back field by field.
 */
package com.dravilin.gtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.JaltaRia.gtrack.LoginData;
import com.JaltaRia.gtrack.VehicleData;
import com.JaltaRia.gtrack.VehicleDatadb;
import com.PelroDex.gtrack.GtrackDataSource;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class StoreTest {
    @Test
    public void storesAVehicleAndHandsBackTheStoredRow() {
        // Gson fills VehicleData from JSON keys that match its field names. GroupName and Town are
        // set but not asserted.
        VehicleData v = new Gson().fromJson("{\"VehicleRegcode\":\"KBX 123A(Isuzu FRR)\",\"VehicleId\":101,\"GroupName\":\"Trucks\","
                + "\"Latitude\":-1.25,\"Longitude\":36.5,\"Speed\":60,\"VehicleStatus\":\"Moving\",\"Town\":\"Nairobi\",\"Street\":\"Moi Avenue\"}", VehicleData.class);
        GtrackDataSource store = new GtrackDataSource(RuntimeEnvironment.getApplication());
        VehicleDatadb first = store.createVehicleData(v);
        // Inserting the same object twice gives two rows with different ids, so inserts are not
        // matched by content.
        VehicleDatadb row = store.createVehicleData(v);
        assertNotEquals(first.getId(), row.getId());
        assertEquals("KBX 123A(Isuzu FRR)", row.getVehicleRegcode());
        assertEquals(101, row.getVehicleId());
        assertEquals(-1.25, row.getLatitude(), 1e-6);
        assertEquals(36.5, row.getLongitude(), 1e-6);
        assertEquals(60, row.getSpeed());
        assertEquals("Moving", row.getVehicleStatus());
        assertEquals("Moi Avenue", row.getStreet());
    }

    @Test
    public void storesALoginAndHandsBackTheStoredRow() {
        LoginData l = new LoginData();
        l.setUsername("fleetadmin");
        l.setClientId(1);
        l.setUserId("U-100");
        l.setIsAuthenticated(1);
        l.setIsVehicleControl(1);
        l.setAuthMessage("Welcome");
        // The login round trip is checked on every field except the authenticated flag.
        LoginData row = new GtrackDataSource(RuntimeEnvironment.getApplication()).createLoginData(l);
        assertEquals("fleetadmin", row.getUsername());
        assertEquals(1, row.getClientId());
        assertEquals("U-100", row.getUserId());
        assertEquals(1, row.getIsVehicleControl());
        assertEquals("Welcome", row.getAuthMessage());
    }
}
