/*
 * Records a bottle return for one cash customer of the current truck, with an optional supply
 * quantity, rate and deposit. onCreate reads the truck ID from shared preferences and the customer
 * details from the intent extras. It also starts getData, whose background request fills the plan
 * spinner through ShowData. Picking a plan stores its ID in planID, which returnBottle sends with
 * the form fields when Save is pressed. The server's reply decides whether the screen shows a
 * failure message or closes after success.
 */
package com.example.aj.krishnajaldhara;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashBottleReturn extends AppCompatActivity {

    /**
     * Shared preferences file "MyPref", read once in onCreate for the truck ID; truckID falls back
     * to an empty string when none is stored.
     */
    SharedPreferences sp;
    String truckID;
    /**
     * Supplies the server base address that each request URL here is appended to.
     */
    WebAddress wa;

    Spinner spPlan;


    Button btnCSReturn;
    EditText etCSReturnBottle,etCS_RTSupplyQty,etCS_RT_Rate,etCS_RT_DepositeAmt;
    TextView txtCutomerName,txtContact, txtAddress,txtDueBottle, txt_CSR_DueDue;

    /**
     * Raw text of the plan list reply, set by getData's onPostExecute just before ShowData parses
     * it; null means the request failed.
     */
    String myJSON;
    String myJSONinfo;
    String myJSONQty;
    JSONArray product = null;

    String custID,custName,custContact,custAddress,dueBottle,dueAmt;
    /**
     * Plan ID sent with each return. It stays "0" until the spinner reports a selection, and goes
     * back to "0" when the spinner has no selection or plan parsing hits an index error.
     */
    String planID="0";

    /**
     * Created by startProgress and dismissed by stopProgress, so stopProgress relies on
     * startProgress having run first, which the return task's pre and post steps ensure.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_bottle_return);
        sp=getSharedPreferences("MyPref",MODE_PRIVATE);
        truckID=sp.getString("truckID","");

        wa=new WebAddress();


        custID="";

        spPlan=findViewById(R.id.sp_RT_SelectPlan);

        btnCSReturn=findViewById(R.id.btn_CSR_Save);
        etCSReturnBottle=findViewById(R.id.et_CSR_Return);

        etCS_RTSupplyQty=findViewById(R.id.etCS_RTSupplyQty);
        etCS_RT_Rate=findViewById(R.id.etCS_RT_Rate);
        etCS_RT_DepositeAmt=findViewById(R.id.etCS_RT_DepositeAmt);


        txtCutomerName =findViewById(R.id.txt_CSR_CustName);
        txtContact=findViewById(R.id.txt_CSR_Contact);
        txtAddress=findViewById(R.id.txt_CSR_Address);
        txtDueBottle=findViewById(R.id.txt_CSR_DueBottle);
        txt_CSR_DueDue=findViewById(R.id.txt_CSR_DueDue);

        // The plan request starts before the extras are read. It runs in the background and only
        // touches the spinner and planID, so this order does not affect the customer fields.
        getData();


        final Bundle bundle = getIntent().getExtras();
        // These extras are put by CashDueBottle's item click. There, custID carries the list's
        // cash_sell_id value and dueBottle its return_qty_update value.
        custID=bundle.getString("custID");
        custName=bundle.getString("custName");
        custContact=bundle.getString("custContact");
        custAddress=bundle.getString("custAddress");
        dueBottle=bundle.getString("dueBottle");
        dueAmt=bundle.getString("dueAmt");


        txtCutomerName.setText(custName);
        txtContact.setText(custContact);
        txtAddress.setText(custAddress);
        txtDueBottle.setText("Due Bottle: " + dueBottle);
        txt_CSR_DueDue.setText("Due Amount: " + dueAmt);


        btnCSReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String strDueBottle=etCSReturnBottle.getText().toString();
                String strSupply=etCS_RTSupplyQty.getText().toString(),strRate=etCS_RT_Rate.getText().toString(),strDeposit=etCS_RT_DepositeAmt.getText().toString();
                // Saving needs at least one of the four inputs filled. For example, entering only
                // a rate of 20 passes, and the other three are then sent as empty strings.
                if(strDueBottle.equals("") && strSupply.equals("") && strRate.equals("") && strDeposit.equals(""))
                {
                    Toast.makeText(CashBottleReturn.this, "Must Required Any One Field...!!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // planID is read at click time, so it holds whichever plan the spinner last
                    // reported, or "0".
                    returnBottle(truckID,custID,strDueBottle,  strSupply,strRate,strDeposit,planID);
                }

            }
        });

    }


    /**
     * Posts one return to cashBottleReturn.php on a background thread, with a blocking progress
     * dialog shown until the reply arrives. Every argument is sent as a form field exactly as
     * given, empty strings included.
     */
    public void returnBottle(final String strTruckID,final String customerID, final String strReturnQty,
                             final String strSupplyQty, final String rate, final String strDeposit, final String strPlanID )
    {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String>
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgress();
            }

            @Override
            protected String doInBackground(String... params) {
                // The values sent come from the captured method arguments, not from the parameters
                // passed to execute.
                String paramTruckID = strTruckID;
                String paramCustID= customerID;
                String paramReturnQty = strReturnQty;
                String paramSupply=strSupplyQty;
                String paramRate=rate;
                String paramDeposite=strDeposit;
                String paramPlan=strPlanID;
                // The result stays null if the request throws. onPostExecute then fails on trim
                // and its catch shows the failure message.
                String result = null;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("truckID", paramTruckID));
                nameValuePairs.add(new BasicNameValuePair("custID", paramCustID));
                nameValuePairs.add(new BasicNameValuePair("returnQty", paramReturnQty));
                nameValuePairs.add(new BasicNameValuePair("supplyQty", paramSupply));
                nameValuePairs.add(new BasicNameValuePair("rate", paramRate));
                nameValuePairs.add(new BasicNameValuePair("deposit", paramDeposite));
                nameValuePairs.add(new BasicNameValuePair("planID", paramPlan));
                try
                {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(wa.WEBADDRESS +"cashBottleReturn.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();

                    // Each line read is re-joined with a trailing newline, so a one-line reply of
                    // 1 becomes "1\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                }
                catch (ClientProtocolException e)
                {

                }
                catch (IOException e)
                {

                }
                return result;

            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The dialog is dismissed before parsing, so it closes on every outcome, the
                // failure path included.
                stopProgress();
                try
                {
                    // Trimming removes the newline added per line, so "1\n" compares and parses as
                    // 1.
                    String str = result.trim();

                    // The server replies either "Load Trucks" or an integer, and any nonzero
                    // integer counts as success. Other text makes parseInt throw, and the outer
                    // catch shows the failure message.
                    if (str.equals("Load Trucks")) {
                        Toast.makeText(getApplicationContext(), "Load Truck", Toast.LENGTH_LONG).show();
                    } else
                    {

                        // Example: a reply of "5" parses to 5 and counts as success; "0" shows the
                        // failure message; "-1" also counts as success, since only zero fails.
                        int intSuccess = Integer.parseInt(str);
                        if(intSuccess!=0)
                        {
                            Toast.makeText(getApplicationContext(), "Return Bottle Success", Toast.LENGTH_LONG).show();

                            // Closing returns to the previous screen. When that screen is the
                            // due-bottle list, its onResume reloads the list.
                            CashBottleReturn.this.finish();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"Failed...While Return Bottle.!!",Toast.LENGTH_LONG).show();
                        }
                    }
                }

                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(),"Failed...While Return Bottle.!!",Toast.LENGTH_LONG).show();
                }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(strTruckID,customerID,strReturnQty);

    }


    /**
     * Turns the plan list reply into the spinner's items. It expects an object whose "result"
     * array holds objects with "p_id" and "plan_name". IDs and names go into parallel arrays at
     * the same index, so a spinner position maps straight to its plan ID. It runs on the UI thread
     * from getData's onPostExecute.
     */
    protected void ShowData() {
        // myJSON is null when the request failed. The spinner then stays empty and planID "0".
        if (myJSON == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(myJSON);

            product = jsonObj.getJSONArray("result");
            // looping through all plans
            String array_planID[] = new String[product.length()];
            String array_plan_name[] = new String[product.length()];



            // Example: [{"p_id":"3","plan_name":"A"},{"p_id":"7","plan_name":"B"}] shows A and B
            // in the spinner, and selecting B at position 1 sets planID to "7".
            for (int i = 0; i < product.length(); i++) {

                JSONObject c = product.getJSONObject(i);
                String str_p_id = c.getString("p_id");
                String str_plan_name = c.getString("plan_name");



                array_planID[i] = str_p_id;
                array_plan_name[i] = str_plan_name;


            }
            final ArrayAdapter<String>  adapter = new ArrayAdapter<String>(CashBottleReturn.this, android.R.layout.simple_spinner_item, array_plan_name);
            adapter.setDropDownViewResource(R.layout.sp_text_view);
            spPlan.setPopupBackgroundResource(R.color.colorTeal);
            spPlan.setAdapter(adapter);

            spPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // The listener captures this parse's array_planID, so a position always maps
                    // to the ID list that was built with the names it shows.
                    planID=array_planID[i];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                    planID="0";
                }
            });

        }
        catch (JSONException e)
        {
            // A missing key or malformed reply stops parsing here. The spinner keeps whatever
            // adapter it had, and planID keeps its value.
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            planID="0";
            Toast.makeText(getApplicationContext(),"Customer Not Found..!!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the plan list from getPlan.php in the background and hands the text to ShowData.
     * The POST carries a JSON content-type header but no body. Any exception leaves the result
     * null, and the stream is closed in finally whether or not reading finished.
     */
    public void getData() {
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                DefaultHttpClient httpclient = new DefaultHttpClient(
                        new BasicHttpParams());
                HttpPost httppost = new HttpPost(
                        wa.WEBADDRESS+"getPlan.php");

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
                // myJSON is replaced on every call, so a failed request sets it to null and
                // ShowData returns early.
                myJSON = result;
                ShowData();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }


    /**
     * The dialog is not cancelable, so Back cannot dismiss it while the return is posting; only
     * stopProgress closes it.
     */
    public void startProgress() {
        // show dialog
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading Please Wait........");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void stopProgress() {
        mProgressDialog.dismiss();
    }

    public  void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
