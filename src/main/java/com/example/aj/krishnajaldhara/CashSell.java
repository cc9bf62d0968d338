/*
 * Records a cash water sale for the truck whose ID is kept in the "MyPref" preferences. On start
 * it runs two background fetches: one fills the plan spinner and the other fills two running-total
 * views. Each fetch stores its raw reply in the shared myJSON field and parses it on the main
 * thread. The camera button captures a thumbnail and keeps it as a Base64 PNG string. Save checks
 * the form and posts every field plus the image; a nonzero reply clears the customer fields and
 * reloads the totals.
 */
package com.example.aj.krishnajaldhara;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashSell extends AppCompatActivity {
    WebAddress wa;
    String ServerURL;
    Button btnCSSave,btnCSTakeImage;
    EditText etCSName,etCSContact,etCSAddress,etCSSupplyQty,etCSReturnQty,etCSDepositeAmt,etCSRate;
    TextView txtCSTotalSupplyQty,txtCSTotal;
    /**
     * myJSON holds the latest raw reply from either fetch. Each onPostExecute writes it and then
     * parses it at once on the main thread, so each parser reads the reply its own task just
     * stored.
     */
    String myJSON,myJSONinfo, myJSONQty;
    /**
     * The parsed "result" array of whichever reply was read last; ShowData and ShowDataCashSale
     * both reassign it.
     */
    JSONArray product = null;
    String truckID;
    Spinner spPlan;
    SharedPreferences sp;
    ProgressDialog mProgressDialog;
    /**
     * "0" means no plan is chosen, and the save handler will not submit while planID holds it. It
     * stays "0" if the plan list never loads.
     */
    String planID = "0";
    ImageView imgCS;
    Intent intent ;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1 ;
    Bitmap bitmap;
    /**
     * Base64 text of the last captured photo. It is null until a photo is taken and is not cleared
     * after a save.
     */
    String  ba1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove Status Bar and hide all titles
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_cash_sell);
        wa = new WebAddress();
        ServerURL = wa.WEBADDRESS;
        sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        // If no truck ID was stored, an empty one is used, and it is still sent with both the
        // totals query and the sale.
        truckID = sp.getString("truckID", "");

        spPlan = findViewById(R.id.sp_CS_SelectPlan);
        // The plan fetch starts before the other views are looked up. Its result is handled in
        // onPostExecute, which runs on the main thread only after onCreate returns, and ShowData
        // touches only spPlan.
        getData();

        btnCSSave = findViewById(R.id.btnCSSave);
        btnCSTakeImage = findViewById(R.id.btnCSTakeImage);
        etCSName = findViewById(R.id.etCSName);
        etCSContact = findViewById(R.id.etCSContact);
        etCSAddress = findViewById(R.id.etCSAddress);
        etCSSupplyQty = findViewById(R.id.etCSSupplyQty);
        etCSReturnQty = findViewById(R.id.etCSReturnQty);
        etCSDepositeAmt = findViewById(R.id.etCSDepositeAmt);
        etCSRate = findViewById(R.id.etCSRate);

        txtCSTotalSupplyQty = findViewById(R.id.txtCSTotalSupplyQty);
        txtCSTotal = findViewById(R.id.txtCSTotal);
        imgCS = findViewById(R.id.imgCS);

        // Asks for camera access up front. A denial only shows a toast; the capture button stays
        // usable.
        EnableRuntimePermission();
        // Loads the truck's current totals; the same call runs again after every successful save.
        getDataCashSale();

        btnCSSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Get Value From Text Boxes
                String CustName = etCSName.getText().toString();
                String CustContact = etCSContact.getText().toString();
                String CustAddress = etCSAddress.getText().toString();
                String CustSQty = etCSSupplyQty.getText().toString();
                String CustRQty = etCSReturnQty.getText().toString();
                String CustDepositAmt = etCSDepositeAmt.getText().toString();
                String CustRate = etCSRate.getText().toString();

                // The checks run in order and only the first failure is flagged. Contact, address,
                // return quantity and deposit may be empty. Supply quantity and rate are rejected
                // only when empty or exactly "0", so "5" passes while "" and "0" put an error on
                // the field.
                if (CustName.equals(""))
                    etCSName.setError("Enter Customer Name");
                else if (CustSQty.equals(""))
                    etCSSupplyQty.setError("Enter Supply Qty");
                else if (CustSQty.equals("0"))
                    etCSSupplyQty.setError("Enter Supply Qty");
                else if (CustRate.equals(""))
                    etCSRate.setError("Enter Amount");
                else if (CustRate.equals("0"))
                    etCSRate.setError("Enter Amount");
                else if(planID.equals("0"))
                    Toast.makeText(getApplicationContext(),"Plan Not Selected",Toast.LENGTH_LONG).show();
                else
                    supplyWater(truckID,CustName,CustContact,CustAddress,planID,CustSQty,CustRQty,CustDepositAmt,ba1,CustRate);
            }
        });

        btnCSTakeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an output URI the camera app returns only a small thumbnail bitmap,
                // which onActivityResult reads from the result extras under "data".
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 7 must match the check in onActivityResult.
                startActivityForResult(intent, 7);
            }
        });
    }

    //Take the captured picture, encode it as Base64 and show it
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or any other request code leaves ba1 and the shown image unchanged.
        if (requestCode == 7 && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();
            bitmap = (Bitmap)bundle.get("data");
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
            byte[] b = byteArrayBitmapStream.toByteArray();
            // Base64.DEFAULT inserts line breaks into the text; the string is later form-encoded
            // as the "base64" field.
            ba1 = Base64.encodeToString(b, Base64.DEFAULT);
            imgCS.setImageBitmap(bitmap);
        }
    }
    //call Runtime permition
    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult) {

        switch (RC) {

            case RequestPermissionCode:

                // An empty result array, which happens when the request is interrupted, is treated
                // the same as a denial.
                if (!(PResult.length > 0 && PResult[0] == PackageManager.PERMISSION_GRANTED)) {

                    Toast.makeText(CashSell.this,"Permission Canceled, Now your application cannot access CAMERA.", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }
    //Request For runtime permition
    public void EnableRuntimePermission(){
        // shouldShowRequestPermissionRationale is true after the user has denied once without
        // choosing not to be asked again, and in that case no request is made. Otherwise the
        // request is sent; if access is already granted, the system answers granted without
        // prompting.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(CashSell.this, Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(CashSell.this,new String[]{Manifest.permission.CAMERA}, RequestPermissionCode);

        }
    }
    //Fill the plan spinner from the server response
    protected void ShowData(){
        // A failed fetch leaves myJSON null. The spinner then stays empty and planID stays "0", so
        // saving is blocked.
        if (myJSON == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            product = jsonObj.getJSONArray("result");

            // pID and plan_name are parallel arrays: spinner position i shows plan_name[i] and
            // selecting it sets planID to pID[i]. For example, with result
            // [{p_id:"3",plan_name:"A"},{p_id:"8",plan_name:"B"}], choosing "B" makes planID "8".
            final String pID[] = new String[product.length()];
            final String plan_name[] = new String[product.length()];

            for(int i=0;i<product.length();i++){
                JSONObject c = product.getJSONObject(i);
                String str_p_id = c.getString("p_id");
                String str_plan_name = c.getString("plan_name");

                pID[i] = str_p_id;
                plan_name[i] = str_plan_name;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,plan_name);
            adapter.setDropDownViewResource(R.layout.sp_text_view);
            spPlan.setPopupBackgroundResource(R.color.colorTeal);
            spPlan.setAdapter(adapter);

            spPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The listener captures these arrays, so their order must match the adapter's
                    // item order.
                    planID = pID[i];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                    // With no selection, planID returns to the "0" value that blocks saving.
                    planID = "0";
                }
            });

        } catch (JSONException e) {
            // A missing "result" key or a missing field stops parsing before the adapter is set,
            // so the spinner keeps whatever it showed before.
            e.printStackTrace();
        }

        catch (ArrayIndexOutOfBoundsException ex)
        {
            // This path also sets planID back to "0", so a save cannot go out with a stale plan.
            planID = "0";
            Toast.makeText(getApplicationContext(),"Customer Not Found..!!",Toast.LENGTH_SHORT).show();
        }

    }
    //Fetch the plan list from the server
    public void getData(){
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {

                // This POST sends a JSON content-type header but no body. The whole reply comes
                // back as text, with a newline appended after every line read.
                String uriAPI = wa.WEBADDRESS+"getPlan.php";
                DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                HttpPost httppost = new HttpPost(uriAPI);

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
                }
                finally {
                    // Errors while closing the stream are ignored so they cannot replace the
                    // result.
                    try{if(inputStream != null)inputStream.close();}catch(Exception squish){}
                }
                // Any failure while requesting or reading leaves result null, which ShowData
                // treats as no data.
                return result;
            }

            @Override
            protected void onPostExecute(String result){
                // The reply is stored before ShowData runs because ShowData reads the field, not
                // this parameter.
                myJSON=result;
                ShowData();
            }
        }
        GetDataJSON g = new GetDataJSON();
        // Called with no arguments; doInBackground does not read params.
        g.execute();
    }
    //Update Data to Server
    public void supplyWater(String strTruckID,String customerName,String strContact,String strAddress,String strPlanID,String strSupplyQty,String strReturnQty,String DepositeAmt,String bmpImg,String rate){
        // The form fields come from supplyWater's parameters, captured by this inner class. The
        // arguments passed to execute are never read.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled, so it covers the form until onPostExecute
                // dismisses it.
                startProgress();
            }

            @Override
            protected String doInBackground(String... params) {

                String paramTruckID = strTruckID;
                String paramCustName = customerName;
                String paramAddress = strAddress;
                String paramContact = strContact;
                String paramPlanID = strPlanID;
                String paramSupplyQty = strSupplyQty;
                String paramReturnQty = strReturnQty;
                String paramDepositeAmt = DepositeAmt;
                String paramBase64 = bmpImg;
                String paramRate = rate;
                String data = null;

                // The pairs are sent URL-form-encoded in UTF-8, so characters in the Base64 text
                // such as '+', '/' and line breaks are percent-escaped.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("truckID", paramTruckID));
                nameValuePairs.add(new BasicNameValuePair("custName", paramCustName));
                nameValuePairs.add(new BasicNameValuePair("address", paramAddress));
                nameValuePairs.add(new BasicNameValuePair("contact", paramContact));
                nameValuePairs.add(new BasicNameValuePair("planID", paramPlanID));
                nameValuePairs.add(new BasicNameValuePair("supplyQty", paramSupplyQty));
                nameValuePairs.add(new BasicNameValuePair("returnQty", paramReturnQty));
                nameValuePairs.add(new BasicNameValuePair("depositAmt", paramDepositeAmt));
                // ba1 is null here when no photo was taken.
                nameValuePairs.add(new BasicNameValuePair("base64", paramBase64));
                nameValuePairs.add(new BasicNameValuePair("rate", paramRate));

                try {
                    HttpClient httpClient = new DefaultHttpClient();

                    String uriAPI = wa.WEBADDRESS + "CashSale.php";

                    HttpPost httpPost = new HttpPost(uriAPI);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity responseEntity = response.getEntity();
                    InputStream is = responseEntity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    data = sb.toString();

                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                }

                // data stays null after a protocol or I/O error, and onPostExecute then reports a
                // failure.
                return data;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // The dialog is dismissed before the reply is examined, so it closes on every
                // outcome, including the failures caught below.
                stopProgress();
                try{
                    // Every line read gets a trailing "\n", so trim is needed before comparing or
                    // parsing. A null result (network failure) throws here and falls into the
                    // catch, which reports the failure.
                    String myResult = result.trim();

                    // The server answers either with this exact text or with an integer. Any other
                    // reply fails parseInt and is reported as a failure.
                    if(myResult.equals("Load Trucks"))
                    {
                        Toast.makeText(getApplicationContext(),"Load Truck",Toast.LENGTH_LONG).show();

                    }else {

                        // For example, the reply "12\n" trims to "12" and parses to 12, which is
                        // nonzero, so the sale succeeds. A reply of "0" shows the failure toast.
                        int insertResult = Integer.parseInt(myResult);

                        if (insertResult != 0) {

                            Toast.makeText(getApplicationContext(), "Water Supply Success", Toast.LENGTH_LONG).show();
                            // Refreshes the totals so the summary includes the sale just saved.
                            getDataCashSale();
                            // Only the customer fields are cleared; the rate, the selected plan
                            // and the captured photo are kept for the next entry.
                            etCSName.setText("");
                            etCSContact.setText("");
                            etCSAddress.setText("");
                            etCSSupplyQty.setText("");
                            etCSReturnQty.setText("");
                            etCSDepositeAmt.setText("");

                            // Focus returns to the name field so the next sale can be typed at
                            // once.
                            etCSName.setFocusableInTouchMode(true);
                            etCSName.setFocusable(true);
                            etCSName.requestFocus();

                        } else {

                            Toast.makeText(getApplicationContext(), "Failed...While Water Supply.!!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "Failed...While Water Supply.!!", Toast.LENGTH_LONG).show();
                }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(strTruckID,customerName,strContact,strAddress,strPlanID,strSupplyQty,strReturnQty,DepositeAmt,bmpImg,rate);
    }
    //Get Data Entry Cash Sale
    protected void ShowDataCashSale(){
        // Reads myJSON, which getDataCashSale's onPostExecute has just set to the totals reply.
        if (myJSON == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            product = jsonObj.getJSONArray("result");
            final String CS_SupplyQty[] = new String[product.length()];
            final String CS_DepositAmt[] = new String[product.length()];


            // Every row is parsed, but only the first row's values are shown.
            for(int i=0;i<product.length();i++){
                JSONObject c = product.getJSONObject(i);
                String str_CS_SupplyQty = c.getString("CS_SupplyQty");
                String str_CS_DepositAmt = c.getString("CS_DepositAmt");

                CS_SupplyQty[i] = str_CS_SupplyQty;
                CS_DepositAmt[i] = str_CS_DepositAmt;

            }
            // For example, result [{CS_SupplyQty:"40",CS_DepositAmt:"1200"}] shows 40 and 1200. An
            // empty array throws at index 0; the catch below swallows it and the views keep their
            // previous text.
            txtCSTotalSupplyQty.setText(CS_SupplyQty[0]);
            txtCSTotal.setText(CS_DepositAmt[0]);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        catch (ArrayIndexOutOfBoundsException ex){
        }
    }

    //Send Request to cash sale data Server
    public void getDataCashSale(){
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {

                // truckID is appended to the query string as-is, without URL encoding. The rest of
                // the request and read-back mirrors the plan fetch.
                String uriAPI = wa.WEBADDRESS+"SumBottle.php?truckID="+truckID;
                DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
                HttpPost httppost = new HttpPost(uriAPI);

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
                }
                finally {
                    try{if(inputStream != null)inputStream.close();}catch(Exception squish){}
                }
                // Returns null on any failure, which ShowDataCashSale ignores.
                return result;
            }

            @Override
            protected void onPostExecute(String result){
                myJSON=result;
                ShowDataCashSale();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    public void startProgress(){

        // Each call creates a new dialog, and stopProgress dismisses the one created last. So
        // stopProgress needs a prior startProgress, which supplyWater guarantees through
        // onPreExecute.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading Please Wait........");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void stopProgress(){
        mProgressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
