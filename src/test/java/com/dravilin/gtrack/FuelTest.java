/*
 * Drives the fuel entry screen end to end. Each test logs in through Flow, taps a vehicle row's
 * fuel button, and checks what the screen shows or what the tracking server records. The helpers
 * open the screen, wait for the driver spinner, type the four numeric fields and pick a date
 * through the date dialog. Tests call them in that order because saving reads all of them. To find
 * a saved record, a test takes the size of the server's list before saving and reads the entry at
 * that index afterwards.
 */
package com.dravilin.gtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(AppRunner.class)
public class FuelTest {
    /**
     * row indexes the list's child views, so that row must be laid out; the click has to start
     * FuelActivity, which next waits for and brings up.
     */
    static FuelActivity fuel(SelectorActivity selector, int row) {
        ListView list = SelectorTest.list(selector);
        list.getChildAt(row).findViewById(R.id.btnFuel).performClick();
        return Flow.next(selector, FuelActivity.class);
    }

    static Spinner drivers(FuelActivity fuel) {
        Spinner spinner = fuel.findViewById(R.id.spinnerDriverName);
        // Waits until the spinner has an adapter, since the driver names arrive from a request
        // rather than at creation.
        Flow.await(() -> spinner.getAdapter() != null);
        return spinner;
    }

    static void type(FuelActivity fuel, String prev, String current, String litres, String price) {
        ((EditText) fuel.findViewById(R.id.txtPrevMileage)).setText(prev);
        ((EditText) fuel.findViewById(R.id.txtCurrentMileage)).setText(current);
        ((EditText) fuel.findViewById(R.id.txtLitres)).setText(litres);
        ((EditText) fuel.findViewById(R.id.txtPrice)).setText(price);
    }

    static void pickDate(FuelActivity fuel, int year, int month, int day) {
        fuel.findViewById(R.id.btnTextDate).performClick();
        // The date button's dialog is the newest one shown, so it is taken from ShadowDialog
        // instead of being searched for.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // As with DatePicker, the month is zero-based, so 11 means December.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener, so the date field is filled before the test reads it or
        // saves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheVehicleAndTheClientsDrivers() {
        FuelActivity fuel = fuel(Flow.login("fleetadmin", "admin123"), 0);
        // Row 0 is KBX 123A; the title shows the listed code upper-cased, after a VEHICLE: prefix.
        assertEquals("VEHICLE:KBX 123A(ISUZU FRR)", ((TextView) fuel.findViewById(R.id.txtCarName)).getText().toString());
        Spinner spinner = drivers(fuel);
        assertEquals(2, spinner.getAdapter().getCount());
        // Index 1 holds Mary Wanjiru; the save test picks this same index and expects DriverId 12.
        assertEquals("Mary Wanjiru", spinner.getAdapter().getItem(1));
    }

    @Test
    public void clientWithoutDriversCannotSave() {
        LoginActivity login = Flow.typeLogin("groupmanager", "group123");
        // This user belongs to several clients, so a member dialog appears first; item 1 picks the
        // client this test expects to have no drivers.
        shadowOf(Flow.dialog()).clickOnItem(1);
        FuelActivity fuel = fuel(Flow.next(login, SelectorActivity.class), 0);
        AlertDialog warning = Flow.dialog();
        assertEquals("No Drivers Details", shadowOf(warning).getTitle().toString());
        // Dismissing the warning must leave save disabled, with a label telling the user why.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Button save = fuel.findViewById(R.id.btnSaveFuel);
        assertFalse(save.isEnabled());
        assertEquals("Drivers Data Required!", save.getText().toString());
    }

    @Test
    public void pickedDateShowsAsMonthDayYear() {
        FuelActivity fuel = fuel(Flow.login("fleetadmin", "admin123"), 0);
        // Month 11 is December, so 12 December 2026 is shown month first, as 12-12-2026.
        pickDate(fuel, 2026, 11, 12);
        assertEquals("12-12-2026", ((TextView) fuel.findViewById(R.id.txtDate)).getText().toString());
    }

    @Test
    public void saveSendsTheRecordToTheServer() {
        // The test keeps this list and reads the new entry from it after the save, so records the
        // server adds later are visible through it.
        List<Map<String, String>> records = Flow.server().fuelRecords;
        FuelActivity fuel = fuel(Flow.login("fleetadmin", "admin123"), 0);
        drivers(fuel).setSelection(1);
        // Current mileage 12450.5 reaches the server without its fraction, as 12450, and a price
        // of 7200 goes out as 7200.0.
        type(fuel, "12000", "12450.5", "40", "7200");
        pickDate(fuel, 2026, 11, 10);
        int before = records.size();
        fuel.findViewById(R.id.btnSaveFuel).performClick();
        // The toast names the vehicle by its code as listed, not by the upper-cased title.
        Flow.await(() -> "Fuel record saved for KBX 123A(Isuzu FRR)".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> record = records.get(before);
        assertEquals("101", record.get("VehicleId"));
        assertEquals("12", record.get("DriverId"));
        assertEquals("12450", record.get("CurrentMileage"));
        assertEquals("12000", record.get("PreviuosMileage"));
        assertEquals("7200.0", record.get("Cost"));
        assertEquals("12-10-2026", record.get("FuelDate"));
        // U-100 is the UserId of the fleetadmin login.
        assertEquals("U-100", record.get("UserId"));
    }

    @Test
    public void failedSaveIsReported() {
        FuelActivity fuel = fuel(Flow.login("fleetadmin", "admin123"), 0);
        drivers(fuel);
        type(fuel, "12000", "12450", "40", "7200");
        pickDate(fuel, 2026, 11, 10);
        // Makes the server fail saveFuelData; the finally block clears it so the failure cannot
        // carry over into later tests on the same server.
        Flow.server().failing = "saveFuelData";
        try {
            fuel.findViewById(R.id.btnSaveFuel).performClick();
            Flow.await(() -> "Error saving fuel data, please try again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Flow.server().failing = null;
        }
    }

    @Test
    public void emptyFieldsAreRefusedBeforeSending() {
        // Counting first lets the last check prove that neither refused click reached the server.
        int before = Flow.server().fuelRecords.size();
        FuelActivity fuel = fuel(Flow.login("fleetadmin", "admin123"), 0);
        drivers(fuel);
        type(fuel, "", "12450", "40", "7200");
        pickDate(fuel, 2026, 11, 10);
        fuel.findViewById(R.id.btnSaveFuel).performClick();
        // Checked without waiting, so the refusal must happen at once on the click.
        assertEquals("Error:Please Enter All Data!!", ShadowToast.getTextOfLatestToast());
        type(fuel, "12000", "12450", "40", "7200");
        ((TextView) fuel.findViewById(R.id.txtDate)).setText("");
        // Cleared so the count below covers only the second click.
        ShadowToast.reset();
        fuel.findViewById(R.id.btnSaveFuel).performClick();
        // With only the date empty, the click shows two toasts, the generic error and then the
        // date prompt last.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Error:Please Enter All Data!!"));
        assertEquals("Please Select the date(Click SELECT DATE)!!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Flow.server().fuelRecords.size());
    }
}
