/*
 * Tests the cash due list against the test server, which starts with one cash sale (Kiran Joshi, 2
 * bottles and 10 due). The first test records a new sale through CashSellTest, then checks both
 * rows' text, their photos and the extras of the return screen opened by a tap. The second test
 * saves a return and checks that the list shows fewer bottles due after a resume. The third test
 * stops the server and checks that a failed return keeps its screen open and that both screens
 * still open.
 */
package com.example.aj.krishnajaldhara;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The cash due list and the bottle return that its rows open. */
public class CashDueBottleTest extends AppTest {

    /**
     * Width of the bitmap shown in the row's image, or -1 while the drawable is not a
     * BitmapDrawable.
     */
    static int imageWidth(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.imgCashCust)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** Taps the first row (the seeded cash sale) and returns the intent it starts. */
    static Intent tapFirst(CashDueBottle a, ListView list) {
        // row() lays the list out first, so the child view exists to be clicked.
        list.performItemClick(row(list, 0), 0, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void rowsShowPhotoOrPlaceholderAndTapOpensReturn() throws Exception {
        // The sale adds a second row to the due list.
        CashSell sale = CashSellTest.open();
        CashSellTest.sell(sale, Bitmap.createBitmap(10, 7, Bitmap.Config.ARGB_8888));
        // Waits until the sale screen's total reads 7, which shows that the save reached the
        // server.
        waitFor(() -> ((TextView) sale.findViewById(R.id.txtCSTotalSupplyQty)).getText().toString().equals("7"));

        ActivityController<CashDueBottle> c = Robolectric.buildActivity(CashDueBottle.class).setup();
        ListView list = list(c.get(), R.id.listCashDueBottle, 2);
        View seeded = row(list, 0), sold = row(list, 1);
        assertEquals("Anil Mehta", text(sold, R.id.txt_CHR_CustName));
        // Due bottles 3 is 4 supplied minus 1 returned, and the due amount 70 is 4 × 25 minus the
        // 30 deposit, from CashSellTest.sell.
        assertEquals("Due Bottle: 3", text(sold, R.id.txt_CHR_DueBottle));
        assertEquals("Due Amt: 70", text(sold, R.id.txt_CHR_DueAmt));
        // The new sale's row shows the 10 × 7 photo taken in sell; the seeded row's image must
        // reach width 48.
        waitFor(() -> imageWidth(sold) == 10 && imageWidth(seeded) == 48);

        Intent open = tapFirst(c.get(), list);
        assertEquals(CashBottleReturn.class.getName(), open.getComponent().getClassName());
        assertEquals("Kiran Joshi", open.getStringExtra("custName"));
        assertEquals("2", open.getStringExtra("dueBottle"));
        assertEquals("10", open.getStringExtra("dueAmt"));
    }

    @Test
    public void returnNeedsAFieldThenIsRecordedAndTheListShowsFewerDue() throws Exception {
        ActivityController<CashDueBottle> c = Robolectric.buildActivity(CashDueBottle.class).setup();
        ListView list = list(c.get(), R.id.listCashDueBottle, 1);
        CashBottleReturn r = Robolectric.buildActivity(CashBottleReturn.class, tapFirst(c.get(), list)).setup().get();
        assertEquals("Kiran Joshi", ((TextView) r.findViewById(R.id.txt_CSR_CustName)).getText().toString());
        Spinner plans = r.findViewById(R.id.sp_RT_SelectPlan);
        // Waits for the three plans to load before saving.
        waitFor(() -> plans.getCount() == 3);

        // With every field empty, the save stops at a toast and opens no dialog.
        r.findViewById(R.id.btn_CSR_Save).performClick();
        assertEquals("Must Required Any One Field...!!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) r.findViewById(R.id.et_CSR_Return)).setText("1");
        r.findViewById(R.id.btn_CSR_Save).performClick();
        waitFor(r::isFinishing);
        assertEquals("Return Bottle Success", ShadowToast.getTextOfLatestToast());

        // The resume reloads the list: 2 due bottles minus the 1 returned leaves 1.
        c.pause().resume();
        waitFor(() -> text(row(list, 0), R.id.txt_CHR_DueBottle).equals("Due Bottle: 1"));
    }

    @Test
    public void withTheServerDownAReturnSaysItFailedAndTheScreensStillOpen() throws Exception {
        ActivityController<CashDueBottle> c = Robolectric.buildActivity(CashDueBottle.class).setup();
        Intent open = tapFirst(c.get(), list(c.get(), R.id.listCashDueBottle, 1));
        CashBottleReturn r = Robolectric.buildActivity(CashBottleReturn.class, open).setup().get();
        Spinner plans = r.findViewById(R.id.sp_RT_SelectPlan);
        waitFor(() -> plans.getCount() == 3);

        // The server stops only after the plans have loaded, so only the save request fails.
        server.stop();
        ((EditText) r.findViewById(R.id.et_CSR_Return)).setText("1");
        r.findViewById(R.id.btn_CSR_Save).performClick();
        waitFor(() -> "Failed...While Return Bottle.!!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save leaves the return screen open.
        assertFalse(r.isFinishing());

        // The failed loads now end, and deliver, before setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both screens are opened while the server is down, and their failed loads must not throw.
        Robolectric.buildActivity(CashDueBottle.class).setup();
        Robolectric.buildActivity(CashBottleReturn.class, open).setup();
        shadowOf(getMainLooper()).idle();
    }
}
