/*
 * Tests that the launcher shows the number stored by AppTest, that each of its four buttons starts
 * its screen, and that the edited number is what ends up stored.
 */
package com.example.aj.krishnajaldhara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void storesTheTruckAndEachButtonOpensItsScreen() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText truck = a.findViewById(R.id.etTruckID);
        // AppTest stores TRUCK before each test, so the field starts with it.
        assertEquals(TRUCK, truck.getText().toString());
        truck.setText("GJ01CD5678");

        int[] buttons = {R.id.btnCashSale, R.id.btnCashDueBottle, R.id.btnCustomer, R.id.btnPendingOrder};
        Class<?>[] screens = {CashSell.class, CashDueBottle.class, CustomerList.class, PendingOrderList.class};
        // Each click saves the field before starting its screen, and the started intent is checked
        // against the screen at the same index.
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The last click left the edited number stored.
        assertEquals("GJ01CD5678", a.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("truckID", ""));
    }
}
