/*
 * Binds StatementItem rows into the list_item_statement layout for the statement list. getView
 * reuses a recycled row when given one, writes every field of the item into its text views, and
 * picks the amount colour and arrow from the transaction type. The items arrive already labelled
 * by Statement.fetchStatement, so the adapter shows their text as is.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class StatementAdapter extends ArrayAdapter<StatementItem> {

    /**
     * The layout resource id passed to the parent is 0; rows are built only in getView, so
     * ArrayAdapter's default view creation is never used.
     */
    public StatementAdapter(Context context, List<StatementItem> data) {
        super(context, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        StatementItem item = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered. Passing false attaches
            // it to parent only for layout parameters; the ListView adds it itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_statement, parent, false);
        }

        // Lookup views for data population
        TextView txnidTextView = convertView.findViewById(R.id.txnidTextView);
        TextView mobileTextView = convertView.findViewById(R.id.mobileTextView);
        TextView amountTextView = convertView.findViewById(R.id.amountTextView);
        TextView accountTextView = convertView.findViewById(R.id.accountTextView);
        TextView chargeTextView = convertView.findViewById(R.id.chargeTextView);
        TextView option2TextView = convertView.findViewById(R.id.option2TextView);
        TextView option3TextView = convertView.findViewById(R.id.option3TextView);
        TextView transTypeTextView = convertView.findViewById(R.id.transactionTextView);
        TextView productTextView = convertView.findViewById(R.id.productTextView);
        TextView created_atTextView = convertView.findViewById(R.id.created_atTextView);
        TextView statusTextView = convertView.findViewById(R.id.statusTextView);
        TextView refnoTextView = convertView.findViewById(R.id.refnoTextView);
        TextView viaTextView = convertView.findViewById(R.id.viaTextView);
        ImageView arrowImageView = convertView.findViewById(R.id.arrowImageView);
        TextView openingbabance = convertView.findViewById(R.id.openingTextView);
        TextView closingbabance = convertView.findViewById(R.id.closingTextView);

        // Populate the data into the template view using the data object
        txnidTextView.setText(item.getTxnid());
        mobileTextView.setText(item.getMobile());
        // Amount, charge and both balances go through String.valueOf because setText needs text.
        amountTextView.setText(String.valueOf(item.getAmount()));
        accountTextView.setText(item.getNumber());
        chargeTextView.setText(String.valueOf(item.getCharge()));
        option2TextView.setText(item.getOption2());
        option3TextView.setText(item.getOption3());
        transTypeTextView.setText(item.getTrans_type());
        productTextView.setText(item.getProduct());
        created_atTextView.setText(item.getCreated_at());
        statusTextView.setText(item.getStatus());
        refnoTextView.setText(item.getRefno());
        openingbabance.setText(String.valueOf(item.getOpening_bal()));
        closingbabance.setText(String.valueOf(item.getClosing_bal()));
        viaTextView.setText(item.getVia());

        // Determine color and image based on trans_type
        if (item.getTrans_type() != null && item.getTrans_type().toLowerCase().contains("credit")) {
            amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            arrowImageView.setImageResource(R.drawable.up); // up logo for credit
            arrowImageView.setVisibility(View.VISIBLE);
        } else if (item.getTrans_type() != null && item.getTrans_type().toLowerCase().contains("debit")) {
            amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            arrowImageView.setImageResource(R.drawable.down); // down logo for debit
            arrowImageView.setVisibility(View.VISIBLE);
        } else {
            amountTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            arrowImageView.setVisibility(View.GONE); // Hide the arrow image if neither credit nor debit
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
