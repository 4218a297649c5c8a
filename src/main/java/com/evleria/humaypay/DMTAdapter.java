/*
 * Fills one list_item_dmt row per DMTItem transaction record for an adapter view, copying the
 * item's text fields into labelled views and picking a status icon. Rows are reused through
 * convertView, and the icon is chosen by matching the status text after lowercasing.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DMTAdapter extends ArrayAdapter<DMTItem> {

    SessionManager sessionManager;

    public DMTAdapter(Context context, List<DMTItem> items) {
        // Resource id 0 is passed because getView inflates list_item_dmt itself, so ArrayAdapter's
        // own layout inflation is never used.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DMTItem item = getItem(position);

        // A recycled row is reused as it is; a fresh one is inflated with attachToRoot false so
        // that the list, not the inflater, adds it to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dmt, parent, false);
        }

        TextView txnidTextView = convertView.findViewById(R.id.txnidTextView);
        TextView mobileTextView = convertView.findViewById(R.id.mobileTextView);
        TextView amountTextView = convertView.findViewById(R.id.amountTextView);
        TextView accountTextView = convertView.findViewById(R.id.accountTextView);
        TextView chargeTextView = convertView.findViewById(R.id.chargeTextView);
        TextView option2TextView = convertView.findViewById(R.id.option2TextView);
        TextView option3TextView = convertView.findViewById(R.id.option3TextView);
        TextView productTextView = convertView.findViewById(R.id.productTextView);
        TextView throughTextView = convertView.findViewById(R.id.throughTextView);

        TextView created_atTextView = convertView.findViewById(R.id.created_atTextView);
        TextView statusTextView = convertView.findViewById(R.id.statusTextView);
        TextView refnoTextView = convertView.findViewById(R.id.refnoTextView);

        ImageView imgView = convertView.findViewById(R.id.img);

        // Every text field is overwritten on each call, so no text from the item previously bound
        // to a recycled row remains.
        txnidTextView.setText(item.getTxnid());
        mobileTextView.setText(item.getMobile());
        amountTextView.setText(String.valueOf(item.getAmount()));
        accountTextView.setText(item.getNumber());
        chargeTextView.setText(String.valueOf(item.getCharge()));
        option2TextView.setText(item.getOption2());
        productTextView.setText(item.getProduct());
        option3TextView.setText(item.getOption3());
        throughTextView.setText(item.getThrough());
        created_atTextView.setText(item.getCreated_at());
        statusTextView.setText(item.getStatus());
        refnoTextView.setText(item.getRefno());

        // Lowercasing makes the match ignore case, e.g. "The Transaction Is Success" selects
        // ic_verify, while the status label keeps the server's original casing. Success and
        // approved share one icon, as do failed and rejected.
        switch (item.getStatus().toLowerCase()) {
            case "the transaction is success":
                imgView.setImageResource(R.drawable.ic_verify);
                break;
            case "the transaction is approved":
                imgView.setImageResource(R.drawable.ic_verify);
                break;
            case "the transaction is pending":
                imgView.setImageResource(R.drawable.ic_pending);
                break;
            case "the transaction is failed":
                imgView.setImageResource(R.drawable.ic_delete);
                break;
            case "the transaction is rejected":
                imgView.setImageResource(R.drawable.ic_delete);
                break;
            case "the transaction is refunded":
                imgView.setImageResource(R.drawable.ic_refund);
                break;
            case "the transaction is reversed":
                imgView.setImageResource(R.drawable.ic_revere);
                break;
        }

        return convertView;
    }
}
