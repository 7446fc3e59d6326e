/*
 * Robolectric test that starts VehiclesActivity with a two-vehicle JSON list in the vehicleData
 * extra. It checks one table row per vehicle, the registration code in column 0, the town in
 * column 1, and backgrounds that alternate white then gray from row 0.
 */
package com.dravilin.gtrack;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class VehiclesTest {
    @Test
    public void showsARowPerVehicleInAlternatingColours() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehiclesActivity.class).putExtra("vehicleData",
                "[{\"VehicleRegcode\":\"KBX 123A(Isuzu FRR)\",\"VehicleId\":101,\"Town\":\"Nairobi\",\"Speed\":60},"
                        + "{\"VehicleRegcode\":\"KCA 456B(Toyota Hilux)\",\"VehicleId\":102,\"Town\":\"Karen\",\"Speed\":0}]");
        TableLayout table = Flow.start(VehiclesActivity.class, intent).findViewById(R.id.table_layout);
        // One row per JSON element, with no header row.
        assertEquals(2, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(0), second = (TableRow) table.getChildAt(1);
        assertEquals("KBX 123A(Isuzu FRR)", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("Nairobi", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("Karen", ((TextView) second.getChildAt(1)).getText().toString());
        // Row 0 is white and row 1 gray.
        assertEquals(Color.WHITE, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(Color.GRAY, ((ColorDrawable) second.getBackground()).getColor());
    }
}
