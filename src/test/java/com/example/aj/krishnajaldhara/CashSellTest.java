/*
 * Tests the cash sale screen against the test server, whose totals start at 3 bottles and 50
 * deposit. open() builds the screen and waits for its plan spinner and totals to load. sell()
 * takes a photo through the camera intent, fills a sale of 4 bottles, 1 return, rate 25 and
 * deposit 30, and saves it. CashDueBottleTest reuses both helpers. The tests cover an empty name,
 * a recorded sale, and a sale refused by the server or lost with the server down.
 */
package com.example.aj.krishnajaldhara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CashSellTest extends AppTest {

    /**
     * Waits for three plans and a filled deposit total, so that later checks do not race the
     * screen's first loads.
     */
    static CashSell open() throws InterruptedException {
        CashSell a = Robolectric.buildActivity(CashSell.class).setup().get();
        Spinner plans = a.findViewById(R.id.sp_CS_SelectPlan);
        waitFor(() -> plans.getCount() == 3 && !((TextView) a.findViewById(R.id.txtCSTotal)).getText().toString().isEmpty());
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Takes a photo through the camera intent, types a sale and saves it. */
    static void sell(CashSell a, Bitmap photo) {
        a.findViewById(R.id.btnCSTakeImage).performClick();
        // The click must have started the camera for a result; that intent is answered with a
        // bitmap under the "data" extra.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        type(a, R.id.etCSName, "Anil Mehta");
        type(a, R.id.etCSContact, "9825011111");
        type(a, R.id.etCSAddress, "Gandhi Chowk");
        // 4 supplied, 1 returned, rate 25 and deposit 30 give 3 bottles and 70 due in the cash due
        // list.
        type(a, R.id.etCSSupplyQty, "4");
        type(a, R.id.etCSReturnQty, "1");
        type(a, R.id.etCSRate, "25");
        type(a, R.id.etCSDepositeAmt, "30");
        a.findViewById(R.id.btnCSSave).performClick();
    }

    @Test
    public void opensAndRefusesAnEmptyName() {
        CashSell a = Robolectric.buildActivity(CashSell.class).setup().get();
        // Opening the screen hides the action bar and asks for the camera permission.
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        // An empty name sets a field error and opens no dialog.
        a.findViewById(R.id.btnCSSave).performClick();
        assertEquals("Enter Customer Name", ((EditText) a.findViewById(R.id.etCSName)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void saleWithPhotoRefreshesTotalsAndClearsFields() throws Exception {
        CashSell a = open();
        TextView qty = a.findViewById(R.id.txtCSTotalSupplyQty), deposit = a.findViewById(R.id.txtCSTotal);
        // The totals before any sale.
        assertEquals("3", qty.getText().toString());
        assertEquals("50", deposit.getText().toString());

        sell(a, Bitmap.createBitmap(10, 7, Bitmap.Config.ARGB_8888));
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgCS)).getDrawable()).getBitmap();
        assertEquals(10, shown.getWidth());

        // The totals grow by this sale: 3 + 4 = 7 bottles and 50 + 30 = 80 deposit.
        waitFor(() -> qty.getText().toString().equals("7"));
        assertEquals("80", deposit.getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.etCSName)).getText().toString());
        assertEquals("", ((EditText) a.findViewById(R.id.etCSSupplyQty)).getText().toString());
        // After the sale the other fields are cleared, but the rate keeps its 25.
        assertEquals("25", ((EditText) a.findViewById(R.id.etCSRate)).getText().toString());
        assertEquals("Water Supply Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saleNotRecordedSaysWhyAndKeepsTheFields() throws Exception {
        // The server answers "Load Truck" for this unknown truck, and the sale is not recorded.
        setTruck("GJ09ZZ0000");
        CashSell a = open();
        sell(a, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        waitFor(() -> "Load Truck".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sale keeps the typed fields.
        assertEquals("Anil Mehta", ((EditText) a.findViewById(R.id.etCSName)).getText().toString());

        // With the server down the save fails with its own toast, and the fields again stay.
        server.stop();
        a.findViewById(R.id.btnCSSave).performClick();
        waitFor(() -> "Failed...While Water Supply.!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Anil Mehta", ((EditText) a.findViewById(R.id.etCSName)).getText().toString());
    }
}
