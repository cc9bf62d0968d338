/*
 * Lets a truck driver record one water delivery to one customer and post it to a server. onCreate
 * reads the truck ID from the "MyPref" preferences and the customer details from the intent
 * extras, fills the header labels, then starts two background loads: the customer's amount totals
 * and the list of plans. The plan loader fills the spinner and sets planID, which the spinner
 * listener then keeps current. The save button reads the three inputs and, once the customer and
 * plan checks pass, posts everything with planID to the server. The server's reply decides whether
 * the screen closes.
 */
package com.example.aj.krishnajaldhara;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class SupplyWater extends AppCompatActivity {

    /**
     * txtDay, txtRakam, txtPrevDue and txtTotalBaki only blink while the totals load, while
     * txtDays, txtAmt, txtOldDue and txtTotalDue receive the loaded values.
     */
    TextView txtDay, txtRakam, txtPrevDue, txtTotalBaki, txtDays, txtAmt, txtOldDue, txtTotalDue;
    EditText etSupplyQty, etReturnQty, etDepositAmt;
    Spinner spPlan;
    Button btnWSSupply;
    TextView txtWSCustomerName;
    TextView txtWSContact;
    TextView txtWSAddress;
    TextView txtWSPlanName;

    /**
     * custID, custName, custContact and custAddress come from the intent extras, and truckID comes
     * from shared preferences.
     */
    String custID;
    String custName;
    String custContact;
    String custAddress;
    String truckID;
    SharedPreferences sp;
    /**
     * Holds the "result" array of whichever parser ran last, since both parsers overwrite it.
     */
    JSONArray product = null;
    /**
     * Supplies the server base address in WEBADDRESS, and each request appends a script name to
     * it.
     */
    WebAddress wa = new WebAddress();
    Animation startAnimation;

    /**
     * Raw text of the three inputs, captured at click time and sent as typed, empty strings
     * included.
     */
    String strSQty = "", strRQty = "", strDAmt = "";
    String myJSON;
    String myJSONinfo;
    String myJSONQty;
    /**
     * planID "0" means no plan is chosen, and the save button refuses to post while it holds that
     * value. planIndex is the spinner position from the extras, kept as a string and parsed in
     * ShowData.
     */
    String planID = "0", planName = "", planIndex = "";
    /**
     * Created by startProgress and dismissed by stopProgress around the supply request.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_supply_water);

        // truckID is the empty string when no value was ever stored under "truckID".
        sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        truckID = sp.getString("truckID", "");

        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        // The launching intent must carry extras, otherwise bundle is null and the next line
        // throws a NullPointerException.
        Bundle bundle = getIntent().getExtras();

        custID = bundle.getString("custID");
        custName = bundle.getString("custName");
        custContact = bundle.getString("custContact");
        custAddress = bundle.getString("custAddress");
        // planName is only shown as a label, while planIndex picks the spinner's starting position
        // once the plans arrive.
        planName = bundle.getString("custPlan");
        planIndex = bundle.getString("planIndex");

        spPlan = findViewById(R.id.sp_Customer_SelectPlan);

        txtWSCustomerName = findViewById(R.id.txtWSCustomerName);
        txtWSContact = findViewById(R.id.txtWSContact);
        txtWSAddress = findViewById(R.id.txtWSAddress);
        txtWSPlanName = findViewById(R.id.txtWSPlanName);

        txtDay = findViewById(R.id.txtDay);
        txtRakam = findViewById(R.id.txtRakam);
        txtPrevDue = findViewById(R.id.txtPrevDue);
        txtTotalBaki = findViewById(R.id.txtTotalBaki);

        txtWSCustomerName.setText(custName);
        txtWSContact.setText(custContact);
        txtWSAddress.setText(custAddress);
        txtWSPlanName.setText(planName);

        etSupplyQty = findViewById(R.id.et_SupplyQty);
        etReturnQty = findViewById(R.id.et_ReturnQty);
        etDepositAmt = findViewById(R.id.et_DepositeAmt);

        btnWSSupply = findViewById(R.id.btn_WS_Save);
        // Checks run in order: customer first, then plan, so only one toast shows per click.
        btnWSSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strSQty = etSupplyQty.getText().toString();
                strRQty = etReturnQty.getText().toString();
                strDAmt = etDepositAmt.getText().toString();
                // Only the empty string counts as a missing customer here.
                if ("".equals(custID)) {
                    Toast.makeText(getApplicationContext(), "Customer Not Found", Toast.LENGTH_SHORT).show();
                } else if ("0".equals(planID)) {
                    Toast.makeText(getApplicationContext(), "Plan Not Selected", Toast.LENGTH_SHORT).show();
                } else {
                    // The six values are passed as task parameters and read back as params[0] to
                    // params[5] in this same order.
                    supplyWater(truckID, custID, strSQty, strRQty, strDAmt, planID);
                }
            }
        });

        txtDays = findViewById(R.id.txtDays);
        txtAmt = findViewById(R.id.txtAmt);
        txtOldDue = findViewById(R.id.txtOldDue);
        txtTotalDue = findViewById(R.id.txtTotalDue);

        // Both calls return at once, so onCreate finishes before either result arrives, and the
        // spinner stays empty and planID "0" until the plan list is parsed.
        getDataAmountSum();
        getData();

    }

    /**
     * Builds two parallel arrays from the "result" array, one of plan IDs and one of names, with
     * the same index as the spinner position, so position i maps to array_planID[i]. For example,
     * with [{p_id:"7",plan_name:"A"},{p_id:"9",plan_name:"B"}] and planIndex "1", the spinner
     * shows B and planID becomes "9".
     */
    protected void ShowData() {
        // myJSON is null when the request failed. The spinner then stays empty and planID "0".
        if (myJSON == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            product = jsonObj.getJSONArray("result");
            final String array_planID[] = new String[product.length()];
            final String array_planName[] = new String[product.length()];
            for (int i = 0; i < product.length(); i++) {
                JSONObject c = product.getJSONObject(i);
                String str_p_id = c.getString("p_id");
                String str_plan_name = c.getString("plan_name");
                array_planID[i] = str_p_id;
                array_planName[i] = str_plan_name;
            }
            ArrayAdapter<String> adapterPlan = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, array_planName);
            adapterPlan.setDropDownViewResource(R.layout.sp_text_view);
            spPlan.setPopupBackgroundResource(R.color.colorTeal);
            spPlan.setAdapter(adapterPlan);
            // If planIndex is past the end of the list, the array read on the next line throws
            // ArrayIndexOutOfBoundsException, and the catch below sets planID back to "0" and
            // shows a toast.
            spPlan.setSelection(Integer.parseInt(planIndex));
            planID = array_planID[Integer.parseInt(planIndex)];
            // The listener replaces planID on every selection, so a manual choice overrides the
            // starting plan taken from the extras.
            spPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    planID = array_planID[i];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    planID = "0";
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            planID = "0";
            Toast.makeText(getApplicationContext(), "Customer Not Found..!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the plan list with a POST to getPlan.php that carries no body, and the result string
     * stays null on any failure.
     */
    public void getData() {
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {

                DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                HttpPost httppost = new HttpPost(wa.WEBADDRESS + "getPlan.php");

                httppost.setHeader("Content-type", "application/json");

                InputStream inputStream = null;
                String result = null;
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();
                    // json is UTF-8 by default
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Each line is joined with "\n", so the text ends with a newline, which
                        // the JSON parser treats as whitespace.
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (Exception e) {
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (Exception squish) {
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // myJSON is shared with the amount-sum loader. Both onPostExecute methods run on
                // the main thread and assign it, then parse it at once, so neither parse can see
                // the other's response.
                myJSON = result;
                ShowData();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Sends one delivery record as a form-encoded POST to supplyWater.php, with a progress dialog
     * shown from the start of the request until the reply is handled.
     */
    public void supplyWater(String strTruckID, String customerID, String strSupplyQty, String strReturnQty, String DepositeAmt, String strPlanID) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is not cancelable, so it blocks further taps on the save button until
                // onPostExecute dismisses it.
                startProgress();
            }

            @Override
            protected String doInBackground(String... params) {
                String strWSTruckID = params[0];
                String strWSCustID = params[1];
                String strWSSupplyQty = params[2];
                String strWSReturnQty = params[3];
                String strWSDepositeAmt = params[4];
                String strWSPlanID = params[5];
                String paramsString = null;
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // These keys are the field names the server script receives, and the truck ID
                // travels under "truckNumber".
                nameValuePairs.add(new BasicNameValuePair("truckNumber",strWSTruckID));
                nameValuePairs.add(new BasicNameValuePair("custID", strWSCustID));
                nameValuePairs.add(new BasicNameValuePair("supplyQty", strWSSupplyQty));
                nameValuePairs.add(new BasicNameValuePair("returnQty", strWSReturnQty));
                nameValuePairs.add(new BasicNameValuePair("depositeAmt", strWSDepositeAmt));
                nameValuePairs.add(new BasicNameValuePair("planID", strWSPlanID));
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(wa.WEBADDRESS + "supplyWater.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntitiy = httpResponse.getEntity();
                    InputStream is = httpEntitiy.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    paramsString = sb.toString();

                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }
                // Stays null when the request throws. onPostExecute then hits a
                // NullPointerException on trim(), and the catch there shows the failure message.
                return paramsString;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The dialog is dismissed before the reply is parsed, so it closes on every
                // outcome, the failing ones included.
                stopProgress();
                try {
                    String valueStr = result.trim();
                    // The "Load Trucks" reply is tested before the numeric parse, which would
                    // otherwise throw and show the failure message. In this case the screen stays
                    // open with a hint to load the truck.
                    if(valueStr.equals("Load Trucks")){
                        Toast.makeText(getApplicationContext(), "Load Truck", Toast.LENGTH_LONG).show();
                    } else {
                        // Any non-zero number counts as success and closes the screen, while 0
                        // counts as failure. A non-numeric body throws and shows the failure
                        // message too.
                        int successCode = Integer.parseInt(valueStr);
                        if(successCode!=0){
                            Toast.makeText(getApplicationContext(), "Water Supply Success", Toast.LENGTH_LONG).show();
                            // Success closes the screen and returns to the activity that started
                            // it.
                            finish();
                        }else {
                            Toast.makeText(getApplicationContext(), "Failed...While Water Supply.!!", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Failed...While Water Supply.!!", Toast.LENGTH_LONG).show();
                }

            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(strTruckID, customerID, strSupplyQty, strReturnQty, DepositeAmt, strPlanID);
    }

    /**
     * Shows the customer's totals taken from the first element of the "result" array only. For
     * example, {"result":[{"totalDays":"12","Amt":"240","oldDue":"60","totalDue":"300"}]} sets the
     * labels to "12", "240 /-", "60 /-" and "300 /-".
     */
    protected void ShowDataAmountSum() {
        // myJSON is null when the request failed. The totals then keep their text.
        if (myJSON == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            product = jsonObj.getJSONArray("result");
            final String array_Days[] = new String[product.length()];
            final String array_Amt[] = new String[product.length()];
            final String array_OldDue[] = new String[product.length()];
            final String array_TotalDue[] = new String[product.length()];
            for (int i = 0; i < product.length(); i++) {
                JSONObject c = product.getJSONObject(i);
                String str_Days = c.getString("totalDays");
                String str_Amt = c.getString("Amt");
                String str_OldDue = c.getString("oldDue");
                String str_TotalDue = c.getString("totalDue");

                array_Days[i] = str_Days;
                array_Amt[i] = str_Amt;
                array_OldDue[i] = str_OldDue;
                array_TotalDue[i] = str_TotalDue;
            }
            // Only index 0 is used, and an empty array throws here, which the empty catch below
            // turns into unchanged labels.
            txtDays.setText(array_Days[0]);
            txtAmt.setText(array_Amt[0] + " /-");
            txtOldDue.setText(array_OldDue[0] + " /-");
            txtTotalDue.setText(array_TotalDue[0] + " /-");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Fetches the customer's totals, with custID sent in the query string of the URL rather than
     * in a body.
     */
    public void getDataAmountSum() {
        class GetDataJSON extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The four captions blink while the request runs, and onPostExecute clears the
                // animation before parsing so it stops whether or not the parse succeeds.
                txtDay.startAnimation(startAnimation);
                txtRakam.startAnimation(startAnimation);
                txtPrevDue.startAnimation(startAnimation);
                txtTotalBaki.startAnimation(startAnimation);
            }

            @Override
            protected String doInBackground(String... params) {

                DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                // custID is appended as it stands, so any character that has meaning in a URL is
                // sent unencoded.
                HttpPost httppost = new HttpPost(wa.WEBADDRESS + "CustomerAmountSum.php?custID=" + custID);

                httppost.setHeader("Content-type", "application/json");
                InputStream inputStream = null;
                String result = null;
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    // json is UTF-8 by default
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (Exception e) {
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (Exception squish) {
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;
                txtDay.clearAnimation();
                txtRakam.clearAnimation();
                txtPrevDue.clearAnimation();
                txtTotalBaki.clearAnimation();
                ShowDataAmountSum();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * A new dialog is built on each call, replacing whatever the field held before.
     */
    public void startProgress() {
        mProgressDialog = new ProgressDialog(SupplyWater.this);
        mProgressDialog.setMessage("Loading Please Wait........");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Relies on startProgress having run first, which onPreExecute of the supply task makes sure
     * of before this is called from onPostExecute.
     */
    public void stopProgress() {
        mProgressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
