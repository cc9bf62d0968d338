/*
 * Tests the pending order list and the order screen against the test server, which starts with one
 * order (order 11 for Ramesh Patel, due tomorrow) holding two items. openOrder checks the only
 * list row and taps it. A delete must close the order screen and start it again with the same
 * extras, now showing one item, and deleting the same item a second time must fail.
 */
package com.example.aj.krishnajaldhara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The pending order list and the order's items, whose delete reopens the order. */
public class PendingOrderTest extends AppTest {

    /**
     * Opens the list, checks its single row's name, credit and due, taps it, and returns the
     * intent that the tap started.
     */
    static Intent openOrder() throws InterruptedException {
        PendingOrderList a = Robolectric.buildActivity(PendingOrderList.class).setup().get();
        ListView orders = list(a, R.id.listPendingOrder, 1);
        View row = row(orders, 0);
        assertEquals("Ramesh Patel", text(row, R.id.txtPCustName));
        assertEquals("ઉધાર રકમ:160", text(row, R.id.txtPCredit));
        assertEquals("ટોટલ બાકી:60", text(row, R.id.txtPCustDue));
        orders.performItemClick(row, 0, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void listTapOpensTheOrderWithItsExtras() throws Exception {
        Intent open = openOrder();
        assertEquals(SupplyPendingOrder.class.getName(), open.getComponent().getClassName());
        assertEquals("Ramesh Patel", open.getStringExtra("custName"));
        assertEquals("12 Station Road", open.getStringExtra("custAddress"));
        assertEquals("9825000001", open.getStringExtra("custContact"));
        assertEquals("11", open.getStringExtra("orderID"));
        // The order's delivery date is one day after the test's run date.
        assertEquals(java.time.LocalDate.now().plusDays(1).toString(), open.getStringExtra("custDiliverDate"));
    }

    @Test
    public void deleteReopensWithoutTheItemAndASecondDeleteFails() throws Exception {
        Intent open = openOrder();
        SupplyPendingOrder a = Robolectric.buildActivity(SupplyPendingOrder.class, open).setup().get();
        assertEquals("Ramesh Patel", ((TextView) a.findViewById(R.id.txt_SPO_CustName)).getText().toString());
        // The order starts with two items.
        ListView items = list(a, R.id.list_SPO_Items, 2);
        View first = row(items, 0);
        assertEquals("20 L Jar", text(first, R.id.txt_SO_Plan_Name));
        assertEquals("100", text(first, R.id.txt_SO_TotalAmount));

        first.findViewById(R.id.btn_SO_Item_Delete).performClick();
        waitFor(a::isFinishing);
        Intent reopen = shadowOf(a).getNextStartedActivity();
        // The reopening intent carries the same extras as the tap from the list.
        assertEquals(open.getExtras().toString(), reopen.getExtras().toString());
        SupplyPendingOrder b = Robolectric.buildActivity(SupplyPendingOrder.class, reopen).setup().get();
        ListView left = list(b, R.id.list_SPO_Items, 1);
        assertEquals("20 L Cool Jar", text(row(left, 0), R.id.txt_SO_Plan_Name));

        // The first row view still belongs to the closed screen; its item is already gone on the
        // server, so this delete must fail.
        first.findViewById(R.id.btn_SO_Item_Delete).performClick();
        waitFor(() -> "Error...While Delete Order Item.!!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
