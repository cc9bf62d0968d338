/*
 * Draws one row per due-bottle customer in CashDueBottle's list, using seven parallel arrays. The
 * base ArrayAdapter is given the ID array, so its length sets the row count, and getView reads
 * every other array at the same position. Each row shows name, contact, address, due bottles and
 * due amount, and loads the customer image with Picasso.
 */
package com.example.aj.krishnajaldhara;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class CashDueBottleAdapter extends ArrayAdapter<String> {


    private final Activity context;

    WebAddress wa;

    private final String[] custID;
    private final String[] custName;
    private final String[] custContact;
    private final String[] custAddress;
    private final String[] dueBottle;
    private final String[] dueAmt;
    private final String[] cash_img;


    /**
     * Every array must be at least as long as custID; otherwise getView fails with an index error
     * for the later rows.
     */
    public CashDueBottleAdapter(Activity context, String[] custID, String[] custName, String[] custContact, String[] custAddress, String[] dueBottle, String[] dueAmt, String[] cash_img) {
        super(context, R.layout.cash_due_bottle , custID);

        wa=new WebAddress();

        this.context = context;
        this.custID = custID;
        this.custName = custName;
        this.custContact = custContact;
        this.custAddress = custAddress;
        this.dueBottle = dueBottle;
        this.dueAmt = dueAmt;
        this.cash_img = cash_img;

    }

    @NonNull
    @Override
    public View getView(int pos,@Nullable View view, @NonNull ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.cash_due_bottle, null, true);

        TextView lblCustName =  rowView.findViewById(R.id.txt_CHR_CustName);
        TextView lblContact =  rowView.findViewById(R.id.txt_CHR_Contact);
        TextView lblAddress = rowView.findViewById(R.id.txt_CHR_Address);
        TextView lblDueBottle = rowView.findViewById(R.id.txt_CHR_DueBottle);
        TextView lblDueAmt = rowView.findViewById(R.id.txt_CHR_DueAmt);

        ImageView imgCashCust =  rowView.findViewById(R.id.imgCashCust);

        lblCustName.setText(custName[pos]);
        lblContact.setText("Contact:"+custContact[pos]);
        lblAddress.setText("Address: "+ custAddress[pos]);
        lblDueBottle.setText("Due Bottle: " + dueBottle[pos]);
        lblDueAmt.setText("Due Amt: " + dueAmt[pos]);

        try {
            // The image URL is the image base path followed by the file name from the reply, so a
            // value "7.jpg" is appended to IMGPATH_CashCust. A failed load shows the noimage
            // drawable. An exception while starting the load is caught, leaving the image view as
            // it was inflated.
            String img_url =wa.IMGPATH_CashCust + cash_img[pos];

            Picasso.with(context).load(img_url).error(R.drawable.noimage).into(imgCashCust);

        } catch (Exception e) {

        }

        return rowView;
    }
}
