/*
 * Shows one pending order. The header text views are filled from the five intent extras, and the
 * order's items come from getOrderItem.php by orderID. onCreate reads the extras, fills the header
 * and calls getData. JsonRequest's onPostExecute stores the body and calls ShowData, which parses
 * the "result" array into seven parallel arrays. Those arrays go to OrderItemSupplyAdapter
 * together with the five header values, so the adapter can start this screen again with the same
 * extras, as PendingOrderTest checks after a delete.
 */
package com.example.aj.krishnajaldhara;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one pending order: its customer, delivery date and items. PendingOrderList opens it, and
 * OrderItemSupplyAdapter reopens it after deleting an item, both with the same five extras.
 */
public class SupplyPendingOrder extends AppCompatActivity {

    ListView listOrderItem;
    TextView txtCustName, txtAddress, txtContact, txtDiliverDate;
    WebAddress wa;
    String orderID, custName, custAddress, custContact, custDiliverDate;
    String myJSON;
    JSONArray product = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supply_pending_order);
        wa = new WebAddress();

        // Expects an intent carrying extras; without any, getExtras() returns null and the next
        // line throws.
        Bundle bundle = getIntent().getExtras();
        orderID = bundle.getString("orderID");
        custName = bundle.getString("custName");
        custAddress = bundle.getString("custAddress");
        custContact = bundle.getString("custContact");
        custDiliverDate = bundle.getString("custDiliverDate");

        txtCustName = findViewById(R.id.txt_SPO_CustName);
        txtAddress = findViewById(R.id.txt_SPO_Address);
        txtContact = findViewById(R.id.txt_SPO_Contact);
        txtDiliverDate = findViewById(R.id.txt_SPO_DeliverDate);
        listOrderItem = findViewById(R.id.list_SPO_Items);

        // The header is shown at once, before the items arrive.
        txtCustName.setText(custName);
        txtAddress.setText(custAddress);
        txtContact.setText(custContact);
        txtDiliverDate.setText(custDiliverDate);

        getData();
    }

    protected void ShowData() {
        // A failed request leaves myJSON null and the item list empty.
        if (myJSON == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            product = jsonObj.getJSONArray("result");

            // Parallel arrays: element i of each describes item i of the order.
            String array_itemID[] = new String[product.length()];
            String array_planName[] = new String[product.length()];
            String array_qty[] = new String[product.length()];
            String array_rate[] = new String[product.length()];
            String array_amount[] = new String[product.length()];
            String array_supplyDate[] = new String[product.length()];
            String array_planID[] = new String[product.length()];

            // A missing key throws JSONException and ends the block, so no adapter is set.
            for (int i = 0; i < product.length(); i++) {
                JSONObject c = product.getJSONObject(i);
                array_itemID[i] = c.getString("item_id");
                array_planName[i] = c.getString("plan_name");
                array_qty[i] = c.getString("qty");
                array_rate[i] = c.getString("rate");
                array_amount[i] = c.getString("amount");
                array_supplyDate[i] = c.getString("supply_date");
                array_planID[i] = c.getString("plan_id");
            }

            // The five header values go along with the items so that the adapter can rebuild this
            // screen's intent.
            listOrderItem.setAdapter(new OrderItemSupplyAdapter(SupplyPendingOrder.this, array_itemID, array_planName,
                    array_qty, array_rate, array_amount, array_supplyDate, array_planID,
                    orderID, custName, custAddress, custContact, custDiliverDate));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getData() {
        new JsonRequest() {
            @Override
            protected void onPostExecute(String result) {
                myJSON = result;
                // Runs on the main thread, so ShowData may set the adapter.
                ShowData();
            }
        }.execute(wa.WEBADDRESS + "getOrderItem.php?orderID=" + orderID);
    }
}
