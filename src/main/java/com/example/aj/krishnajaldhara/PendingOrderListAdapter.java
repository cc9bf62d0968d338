/*
 * Shows one row per pending order with the customer's name, address, contact, delivery date and
 * four account figures. All values come from parallel arrays read at the row's position, and
 * orderID backs the adapter. The rows are display-only and attach no listeners.
 */
package com.example.aj.krishnajaldhara;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Backed by orderID, so its length sets the row count.
 */
public class PendingOrderListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] orderID;
    private final String[] custName;
    private final String[] custAddress ;
    private final String[] custContact ;
    private final String[] custDiliveryDate;
    ProgressDialog mProgressDialog;
    WebAddress wa = new WebAddress();

    /**
     * Read at the same index as orderID, so each of these four arrays must be at least that long.
     */
    private final String[] custCredit;
    private final String[] custDebit;
    private final String[] custDeposit;
    private final String[] custDue;

    public PendingOrderListAdapter(Activity context, String[] orderID, String[] custName, String[] custAddress, String[] custContact, String[] custDiliveryDate, String[] custCredit, String[] custDebit, String[] custDeposit, String[] custDue){
        super(context, R.layout.layout_pending_order_list, orderID);
        this.context = context;
        this.orderID = orderID;
        this.custName = custName;
        this.custAddress =custAddress;
        this.custContact = custContact;
        this.custDiliveryDate = custDiliveryDate;

        this.custCredit=custCredit;
        this.custDebit=custDebit;
        this.custDeposit=custDeposit;
        this.custDue=custDue;

    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.layout_pending_order_list, null, true);

        TextView txtCustName = rowView.findViewById(R.id.txtPCustName);
        TextView txtAddress = rowView.findViewById(R.id.txtPCustAddress);
        TextView txtContact = rowView.findViewById(R.id.txtPCustContact);
        TextView txtDiliverDate = rowView.findViewById(R.id.txtPCustDeliverDate);

        TextView txtCredit = rowView.findViewById(R.id.txtPCredit);
        TextView txtDebit = rowView.findViewById(R.id.txtPDebit);
        TextView txtDeposit = rowView.findViewById(R.id.txtPDeposit);
        TextView txtDue = rowView.findViewById(R.id.txtPCustDue);

        txtCustName.setText(custName[position]);
        txtAddress.setText(custAddress[position]);
        txtContact.setText(custContact[position]);
        txtDiliverDate.setText(custDiliveryDate[position]);

        // Each account figure is shown after a fixed label joined by string concatenation, so a
        // null entry shows as the text null.
        txtCredit.setText("ઉધાર રકમ:"+custCredit[position]);
        txtDebit.setText("ટોટલ જમા:"+custDebit[position]);
        txtDeposit.setText("ડિપોઝીટ:"+custDeposit[position]);
        txtDue.setText("ટોટલ બાકી:"+custDue[position]);

        return rowView;
    }

}
