/*
 * Lists the pending orders of the truck stored under MyPref/truckID, fetched from
 * getPendingOrder.php, and opens SupplyPendingOrder for the tapped order. onCreate only binds
 * views and reads the truck number, while onResume calls getData each time the screen returns to
 * the front. JsonRequest's onPostExecute stores the body in myJSON and calls ShowData. ShowData
 * parses the "result" array into nine parallel arrays, gives all of them to
 * PendingOrderListAdapter and fixes the tap to pass five of them as extras.
 */
package com.example.aj.krishnajaldhara;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the stored truck's pending orders. Tapping one opens SupplyPendingOrder for that order.
 */
public class PendingOrderList extends AppCompatActivity {

    ListView listPendingOrder;
    WebAddress wa;
    SharedPreferences sp;
    String truckID;
    String myJSON;
    JSONArray product = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_order_list);

        listPendingOrder = findViewById(R.id.listPendingOrder);
        wa = new WebAddress();
        sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Read once per instance, not on each resume.
        truckID = sp.getString("truckID", "");
    }

    /**
     * Loads on every resume, so the totals follow the items deleted on SupplyPendingOrder.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends a fresh request, and ShowData then replaces the adapter with the new
        // answer.
        getData();
    }

    protected void ShowData() {
        // A failed request leaves myJSON null, so the screen keeps whatever list it already
        // showed.
        if (myJSON == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            product = jsonObj.getJSONArray("result");

            final String array_orderID[] = new String[product.length()];
            final String array_custName[] = new String[product.length()];
            final String array_address[] = new String[product.length()];
            final String array_contact[] = new String[product.length()];
            final String array_deliverDate[] = new String[product.length()];
            // The four money fields go only to the adapter and are never read by the click
            // listener, which is why they need not be final.
            String array_credit[] = new String[product.length()];
            String array_debit[] = new String[product.length()];
            String array_deposit[] = new String[product.length()];
            String array_due[] = new String[product.length()];

            // A missing key throws JSONException and skips the rest of the block, so no new
            // adapter is set.
            for (int i = 0; i < product.length(); i++) {
                JSONObject c = product.getJSONObject(i);
                array_orderID[i] = c.getString("order_id");
                array_custName[i] = c.getString("cust_name");
                array_address[i] = c.getString("address");
                array_contact[i] = c.getString("contact");
                array_deliverDate[i] = c.getString("deliver_date");
                array_credit[i] = c.getString("credit");
                array_debit[i] = c.getString("debit");
                array_deposit[i] = c.getString("deposit");
                array_due[i] = c.getString("due");
            }

            // The adapter takes the nine arrays in this order, and row i uses element i of each.
            listPendingOrder.setAdapter(new PendingOrderListAdapter(PendingOrderList.this, array_orderID, array_custName,
                    array_address, array_contact, array_deliverDate, array_credit, array_debit, array_deposit, array_due));
            listPendingOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // These extra keys, including the spelling "custDiliverDate", must match what
                    // SupplyPendingOrder reads in onCreate.
                    Intent a = new Intent(getApplicationContext(), SupplyPendingOrder.class);
                    a.putExtra("orderID", array_orderID[position]);
                    a.putExtra("custName", array_custName[position]);
                    a.putExtra("custAddress", array_address[position]);
                    a.putExtra("custContact", array_contact[position]);
                    a.putExtra("custDiliverDate", array_deliverDate[position]);
                    startActivity(a);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getData() {
        new JsonRequest() {
            @Override
            protected void onPostExecute(String result) {
                myJSON = result;
                // Runs on the main thread after the background request ends.
                ShowData();
            }
        }.execute(wa.WEBADDRESS + "getPendingOrder.php?truckID=" + truckID);
    }
}
