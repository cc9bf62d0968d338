/*
 * Shows the items of one supply order as list rows and lets the user delete an item on the server.
 * getView fills each row from parallel arrays at the row's position, and a row's delete button
 * calls deleteOrderItem with that row's item ID. deleteOrderItem posts the item ID and order ID on
 * a background AsyncTask, and startProgress and stopProgress put a spinner up and take it down
 * around the request through the shared mProgressDialog field. On a non-zero server reply, the
 * hosting activity is finished and SupplyPendingOrder is started with the same order and customer
 * details.
 */
package com.example.aj.krishnajaldhara;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class OrderItemSupplyAdapter extends ArrayAdapter<String>
{
    /**
     * Inflates rows, and is also the context given to super, so getContext() returns it and the
     * cast to Activity after a delete holds.
     */
    private final Activity context;
    /**
     * Backs the ArrayAdapter, so its length sets the row count; the other per-item arrays are read
     * at the same index and must be at least this long.
     */
    private final String[] supplyOrderItemID;
    private final String[] planName;
    private final String[] supplyQTY;
    private final String[] rate;
    private final String[] amount;
    private final String[] supplyDate;
    private final String[] planID;
    /**
     * Order and customer values shared by every row, forwarded unchanged as extras when the
     * pending-order screen is reopened.
     */
    private final String orderID;
    private final String custName;
    private final String custAddress ;
    private final String custContact ;
    private final String custDiliverDate ;

    /**
     * Null until startProgress runs; stopProgress dereferences it, so it must only be called after
     * startProgress.
     */
    ProgressDialog mProgressDialog;
    /**
     * WEBADDRESS is the prefix joined to the script name to form the POST URL.
     */
    WebAddress wa = new WebAddress();
    public OrderItemSupplyAdapter(Activity context,String[] supplyOrderItemID,String[] planName,String[] supplyQTY,String[] rate,String[] amount,String[] supplyDate,String[] planID,String orderID,String custName,String custAddress,String custContact,String custDiliverDate)
    {
        super(context, R.layout.layout_supply_order_item, supplyOrderItemID);
        this.context =  context;
        this.supplyOrderItemID = supplyOrderItemID;
        this.planName = planName;
        this.supplyQTY = supplyQTY;
        this.rate = rate;
        this.amount = amount;
        this.supplyDate = supplyDate;
        this.planID = planID;
        this.orderID= orderID;
        this.custName= custName;
        this.custAddress=custAddress;
        this.custContact= custContact;
        this.custDiliverDate = custDiliverDate;
    }
    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflaterSupply  = context.getLayoutInflater();
        View rowviewSupply = inflaterSupply.inflate(R.layout.layout_supply_order_item,null,true);
        TextView txtPlanName = rowviewSupply.findViewById(R.id.txt_SO_Plan_Name);
        TextView txtRate = rowviewSupply.findViewById(R.id.txt_SO_Price);
        TextView txtTotalAmount = rowviewSupply.findViewById(R.id.txt_SO_TotalAmount);
        TextView txtQty = rowviewSupply.findViewById(R.id.txt_SO_Qty);

        Button btnDeletePlan = rowviewSupply.findViewById(R.id.btn_SO_Item_Delete);
        btnDeletePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the captured position, so the row whose button was pressed
                // supplies its own item ID, while orderID is the same for all rows.
                Toast.makeText(getContext(), "ItemID"+ supplyOrderItemID[position],Toast.LENGTH_LONG).show();
                deleteOrderItem(supplyOrderItemID[position],orderID);
            }
        });
        txtPlanName.setText(planName[position]);
        txtRate.setText(rate[position]);
        txtQty.setText(supplyQTY[position]);
        txtTotalAmount.setText(amount[position]);
        return  rowviewSupply;
    }

    /**
     * The task reads the captured orderItemIDDel and strorderID rather than the params passed to
     * execute, so the two values reach the server from the method arguments.
     */
    public void deleteOrderItem(String orderItemIDDel , String strorderID)
    {
        class SendPostReqAsyncTask extends AsyncTask<String, Void,String>
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Runs on the UI thread before the request; the dialog cannot be cancelled and
                // stays up until onPostExecute dismisses it.
                startProgress();
            }

            @Override
            protected String doInBackground(String... params)
            {
                String strdeleteOrderItemID= orderItemIDDel;
                String strID= strorderID;
                String result = null;

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // Sent as a URL-encoded form body with the field names delSupplyItemID and
                // orderID.
                nameValuePairs.add(new BasicNameValuePair("delSupplyItemID", strdeleteOrderItemID));
                nameValuePairs.add(new BasicNameValuePair("orderID", strID));
                try
                {
                    HttpClient httpClient = new DefaultHttpClient();

                    HttpPost httppost = new HttpPost(wa.WEBADDRESS + "deleteOrderSupplyItem.php");

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httppost);

                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();

                    // Decodes the reply as UTF-8, and each line is re-joined with a newline that
                    // the trim in onPostExecute removes.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }

                    // On a ClientProtocolException or IOException this assignment is skipped, so
                    // null is returned.
                    result = sb.toString();
                }
                catch (ClientProtocolException e) { }
                catch (IOException e) { }

                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);

                // Dismissed before the reply is parsed, so the spinner closes on success, a zero
                // reply or a parse error alike.
                stopProgress();
                try
                {
                    String s = result.trim();
                    // The reply must be a bare integer. A non-zero value means the delete
                    // succeeded and 0 means it failed. Text that does not parse, or a null result,
                    // throws, and the catch below shows the error toast.
                    int j = Integer.parseInt(s);

                    if (j != 0)
                    {
                        Toast.makeText(getContext(), "Delete Success", Toast.LENGTH_LONG).show();

                        // Rebuilds the pending-order screen for the same order, passing the same
                        // customer details as extras.
                        final Intent intent1 = new Intent(getContext(),SupplyPendingOrder.class);

                        intent1.putExtra("orderID",orderID);
                        intent1.putExtra("custName",custName);
                        intent1.putExtra("custAddress",custAddress);
                        intent1.putExtra("custContact",custContact);
                        intent1.putExtra("custDiliverDate",custDiliverDate);

                        ((Activity) getContext()).finish();

                        // Runs after finish() on the current activity, so the row list is replaced
                        // rather than stacked under the new screen.
                        getContext().startActivity(intent1);

                    }
                    else
                    {
                        // Reached when the server replies with 0.
                        Toast.makeText(getContext(), "Error...While Delete Order Item.!!", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception ex)
                {
                    Toast.makeText(getContext(), "Error...While Delete Order Item.!!", Toast.LENGTH_LONG).show();
                }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(orderItemIDDel, strorderID);
    }

    /**
     * Creates a new dialog on each call and replaces the field, so only the latest dialog is
     * reachable by stopProgress.
     */
    public void startProgress() {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("Loading Please Wait........");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void stopProgress() {
        mProgressDialog.dismiss();
    }
}
