/*
 * Drives the customer list and the supply screen under Robolectric against the inherited server,
 * using waitFor wherever a screen loads its data in the background. tapCustomer opens the list,
 * checks its two rows and clicks one, then returns the intent that the click starts. The other
 * tests build SupplyWater from that intent, so each supply screen opens with the same extras a
 * real row tap gives it. The text helper reads any view id on that screen back as a string.
 */
package com.example.aj.krishnajaldhara;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The customer list and the supply screen that its rows open. */
public class SupplyWaterTest extends AppTest {

    /** Taps the customer list's row and returns the intent it starts. */
    static Intent tapCustomer(int position) throws InterruptedException {
        // The list fills in the background, so its adapter stays null until the load ends and must
        // be awaited before the rows are counted.
        CustomerList a = Robolectric.buildActivity(CustomerList.class).setup().get();
        ListView list = a.findViewById(R.id.listCustomer);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Suresh Shah", list.getAdapter().getItem(1));
        // The row's position doubles as its id, so position 1 is the second customer, Suresh Shah,
        // as checked just above.
        list.performItemClick(row(list, position), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(SupplyWater a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void customerTapOpensSupplyWithItsExtras() throws Exception {
        Intent open = tapCustomer(1);
        assertEquals(SupplyWater.class.getName(), open.getComponent().getClassName());
        assertEquals("Suresh Shah", open.getStringExtra("custName"));
        assertEquals("9825000002", open.getStringExtra("custContact"));
        assertEquals("4 Lake View", open.getStringExtra("custAddress"));
        assertEquals("20 L Cool Jar", open.getStringExtra("custPlan"));
        assertEquals("1", open.getStringExtra("planIndex"));
        assertEquals("5", open.getStringExtra("custID"));
    }

    @Test
    public void supplyShowsTotalsAndPresetPlanThenIsRecorded() throws Exception {
        Intent open = tapCustomer(1);
        SupplyWater a = Robolectric.buildActivity(SupplyWater.class, open).setup().get();
        Spinner plans = a.findViewById(R.id.sp_Customer_SelectPlan);
        // Plans and totals arrive separately, so both are awaited; 3 is the number of plans the
        // spinner must hold.
        waitFor(() -> plans.getCount() == 3 && !text(a, R.id.txtAmt).isEmpty());
        // Position 1 matches the planIndex extra "1", so the customer's own plan comes
        // preselected.
        assertEquals(1, plans.getSelectedItemPosition());
        assertEquals("Suresh Shah", text(a, R.id.txtWSCustomerName));
        assertEquals("150 /-", text(a, R.id.txtAmt));
        assertEquals("200 /-", text(a, R.id.txtOldDue));
        assertEquals("300 /-", text(a, R.id.txtTotalDue));

        ((EditText) a.findViewById(R.id.et_SupplyQty)).setText("2");
        ((EditText) a.findViewById(R.id.et_ReturnQty)).setText("1");
        // The screen finishes itself after a successful save, which is what waitFor watches for
        // before the toast is checked.
        a.findViewById(R.id.btn_WS_Save).performClick();
        waitFor(a::isFinishing);
        assertEquals("Water Supply Success", ShadowToast.getTextOfLatestToast());

        // A fresh screen from the same intent reloads the totals, so this shows that the save was
        // kept. Supplying 2 raised the amount from 150 to 210 and the total due from 300 to 360:
        // 60 more in each, or 30 per unit.
        SupplyWater again = Robolectric.buildActivity(SupplyWater.class, open).setup().get();
        waitFor(() -> text(again, R.id.txtAmt).equals("210 /-"));
        assertEquals("360 /-", text(again, R.id.txtTotalDue));
    }

    @Test
    public void saveBeforeAPlanIsChosenIsRefused() throws Exception {
        // Only create() runs and nothing waits for the plans, so Save is tapped before any plan is
        // chosen.
        SupplyWater a = Robolectric.buildActivity(SupplyWater.class, tapCustomer(0)).create().get();
        a.findViewById(R.id.btn_WS_Save).performClick();
        assertEquals("Plan Not Selected", ShadowToast.getTextOfLatestToast());
        // No dialog appears, so the toast alone reports the refusal.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withTheServerDownASaveSaysItFailedAndTheScreenStillOpens() throws Exception {
        Intent open = tapCustomer(1);
        SupplyWater a = Robolectric.buildActivity(SupplyWater.class, open).setup().get();
        Spinner plans = a.findViewById(R.id.sp_Customer_SelectPlan);
        waitFor(() -> plans.getCount() == 3 && !text(a, R.id.txtAmt).isEmpty());

        // With the server stopped, the save's request fails, and the screen must stay open rather
        // than finish as it does after a success.
        server.stop();
        a.findViewById(R.id.btn_WS_Save).performClick();
        waitFor(() -> "Failed...While Water Supply.!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        // The failed loads now end, and deliver, before setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(SupplyWater.class, open).setup();
        // Running the main looper's queue delivers the failed loads' results, so the test fails if
        // handling them throws.
        shadowOf(getMainLooper()).idle();
    }
}
