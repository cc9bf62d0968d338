/*
 * Fetches the regular customers of the truck number stored under MyPref/truckID from
 * getCustomer.php and lists their names. A tap opens SupplyWater with that customer's details as
 * extras. onCreate reads the truck number and calls getData. JsonRequest then runs the request off
 * the main thread, and its onPostExecute stores the body in myJSON and calls ShowData. ShowData
 * parses the "result" array into parallel arrays, and the click listener reads the same arrays by
 * the tapped position, so row i of the list is element i of each array.
 */
package com.example.aj.krishnajaldhara;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the stored truck's regular customers. Tapping one opens SupplyWater for that customer.
 */
public class CustomerList extends AppCompatActivity {

    ListView listCustomer;
    WebAddress wa;
    SharedPreferences sp;
    String truckID;
    String myJSON;
    JSONArray product = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);

        listCustomer = findViewById(R.id.listCustomer);
        wa = new WebAddress();
        sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Falls back to "" when no truck number was ever stored, so the request then ends in
        // "truckID=" with no value.
        truckID = sp.getString("truckID", "");

        getData();
    }

    protected void ShowData() {
        // JsonRequest hands back null when its request throws, and then the list is left without
        // an adapter.
        if (myJSON == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            product = jsonObj.getJSONArray("result");

            // All six arrays have product.length() slots and are filled in the same loop, so one
            // index names one customer in every array.
            final String array_custID[] = new String[product.length()];
            final String array_custName[] = new String[product.length()];
            final String array_contact[] = new String[product.length()];
            final String array_address[] = new String[product.length()];
            final String array_planName[] = new String[product.length()];
            final String array_planIndex[] = new String[product.length()];

            for (int i = 0; i < product.length(); i++) {
                // getString throws JSONException on a missing key, so a single incomplete customer
                // skips the rest of this block and no list is shown at all.
                JSONObject c = product.getJSONObject(i);
                array_custID[i] = c.getString("cust_id");
                array_custName[i] = c.getString("cust_name");
                array_contact[i] = c.getString("contact");
                array_address[i] = c.getString("address");
                array_planName[i] = c.getString("plan_name");
                array_planIndex[i] = c.getString("plan_index");
            }

            // Only the names are displayed; the other five arrays are kept for the tap.
            listCustomer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, array_custName));
            listCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent a = new Intent(getApplicationContext(), SupplyWater.class);
                    // ArrayAdapter keeps the array's order, so the clicked position indexes the
                    // parallel arrays directly.
                    a.putExtra("custID", array_custID[position]);
                    a.putExtra("custName", array_custName[position]);
                    a.putExtra("custContact", array_contact[position]);
                    a.putExtra("custAddress", array_address[position]);
                    a.putExtra("custPlan", array_planName[position]);
                    // The position of the customer's plan in getPlan.php's list.
                    a.putExtra("planIndex", array_planIndex[position]);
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
                // onPostExecute runs on the main thread, which lets ShowData set the adapter on
                // the ListView.
                ShowData();
            }
        }.execute(wa.WEBADDRESS + "getCustomer.php?truckID=" + truckID);
    }
}
