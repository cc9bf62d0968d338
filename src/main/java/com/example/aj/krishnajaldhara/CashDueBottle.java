/*
 * Lists the cash customers of the current truck who still have bottles due, and opens the return
 * screen for one of them. getDataDueCust fetches the list in the background. Its onPostExecute
 * stores the text in myJSON and calls ShowDataDueCust, which builds parallel arrays and hands them
 * to CashDueBottleAdapter. A tap passes that row's values to CashBottleReturn as extras. The list
 * is requested in onCreate and again in onResume, so it reloads when the return screen closes.
 */
package com.example.aj.krishnajaldhara;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashDueBottle extends AppCompatActivity {

    ListView listCashDueBottle;


    ProgressDialog mProgressDialog;

    /**
     * Last list reply, or null after a failed request; each reload overwrites it.
     */
    String myJSON;
    String myJSONinfo;
    String myJSONQty;
    JSONArray product = null;



    String ServerURL;

    ArrayAdapter<String> adp;
    WebAddress wa;
    SharedPreferences sp;
    /**
     * Truck ID from "MyPref", or an empty string when none is stored; it goes into the list
     * request's query string.
     */
    String truckID;

    CashDueBottleAdapter cdbAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_due_bottle);

        listCashDueBottle=findViewById(R.id.listCashDueBottle);

        wa=new WebAddress();
        ServerURL=wa.WEBADDRESS;

        sp=getSharedPreferences("MyPref",MODE_PRIVATE);
        truckID=sp.getString("truckID","");


        getDataDueCust();

    }


    /**
     * Expects an object whose "result" array holds one object per customer. Each key is copied
     * into its own array at the same index, so index i describes one customer across all arrays. A
     * missing key throws JSONException, and then no new adapter is set.
     */
    protected void ShowDataDueCust() {
        // myJSON is null when the request failed. The list then keeps what it shows.
        if (myJSON == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(myJSON);

            product = jsonObj.getJSONArray("result");

            String array_cash_sell_id[] = new String[product.length()];
            String array_customer_name[] = new String[product.length()];
            String array_address[] = new String[product.length()];
            String array_contact[] = new String[product.length()];
            String array_supply_qty[] = new String[product.length()];
            String array_return_qty[] = new String[product.length()];
            String array_return_qty_update[] = new String[product.length()];
            String array_due_amt[] = new String[product.length()];
            String array_cash_img[] = new String[product.length()];


            // Example: a row with return_qty_update "4" and dueAmt "120" shows "Due Bottle: 4" and
            // "Due Amt: 120", and passes both values on to the return screen.
            for (int i = 0; i < product.length(); i++) {

                JSONObject c = product.getJSONObject(i);

                String str_cash_sell_id = c.getString("cash_sell_id");
                String str_customer_name = c.getString("customer_name");
                String str_address = c.getString("address");
                String str_contact = c.getString("contact");
                String str_supply_qty = c.getString("supply_qty");
                String str_return_qty = c.getString("return_qty");
                String str_return_qty_update = c.getString("return_qty_update");
                String str_due_amt = c.getString("dueAmt");
                String str_cash_img = c.getString("cash_img");


                array_cash_sell_id[i] = str_cash_sell_id;
                array_customer_name[i] = str_customer_name;
                array_address[i] = str_address;
                array_contact[i] = str_contact;
                array_supply_qty[i] = str_supply_qty;
                array_return_qty[i] = str_return_qty;
                array_return_qty_update[i] = str_return_qty_update;
                array_due_amt[i] = str_due_amt;
                array_cash_img[i] = str_cash_img;

            }

            // The adapter's row count is the length of the cash sale ID array; it reads the other
            // arrays at the same positions.
            cdbAdapter = new  CashDueBottleAdapter(CashDueBottle.this,array_cash_sell_id,array_customer_name,array_contact,array_address,array_return_qty_update,array_due_amt,array_cash_img);


            listCashDueBottle.setAdapter(cdbAdapter);


            listCashDueBottle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    // Extra keys must match the ones CashBottleReturn reads in onCreate. The cash
                    // sale ID is sent under "custID" and the updated return quantity under
                    // "dueBottle".
                    Intent a = new Intent(getApplicationContext(), CashBottleReturn.class);
                    a.putExtra("custID", array_cash_sell_id[position]);
                    a.putExtra("custName", array_customer_name[position]);
                    a.putExtra("custContact", array_contact[position]);
                    a.putExtra("custAddress", array_address[position]);
                    a.putExtra("dueBottle", array_return_qty_update[position]);
                    a.putExtra("dueAmt", array_due_amt[position]);

                    startActivity(a);

                }
            });

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }


    // get customers with due return bottles
    public void getDataDueCust() {
        // Sends the truck ID as a query parameter on a POST with no body. The reply text, or null
        // after any exception, goes to myJSON on the UI thread, and the stream is closed in
        // finally.
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                DefaultHttpClient httpclient = new DefaultHttpClient(
                        new BasicHttpParams());
                HttpPost httppost = new HttpPost(
                        wa.WEBADDRESS+"getDueReturnBottleCust.php?truckID=" + truckID);

                httppost.setHeader("Content-type", "application/json");

                InputStream inputStream = null;
                String result = null;
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (Exception e) {
                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception squish) {
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;
                ShowDataDueCust();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Runs after onCreate and each time the screen comes back to the front, so after a return is
     * saved on CashBottleReturn the list shows what the server now reports.
     */
    public  void onResume(){
        super.onResume();
        getDataDueCust();
    }


    public  void onBackPressed(){
        super.onBackPressed();
        finish();
    }

}
