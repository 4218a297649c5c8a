/*
 * Binds a list of UPIItem records to rows of list_item_upi for a ListView-style widget. getView
 * reuses a recycled row when one is offered, copies the item's fields into twelve text views, and
 * chooses a status icon from the item's status sentence. Each call overwrites every view in the
 * row, including the image, so nothing from an earlier item survives recycling.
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

public class UPIAdapter extends ArrayAdapter<UPIItem> {

    public UPIAdapter(Context context, List<UPIItem> upiItems) {
        // Passes resource id 0 because getView inflates its own layout, so the base class never
        // creates a row from a resource.
        super(context, 0, upiItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UPIItem upiItem = getItem(position);
        // Inflates only when no recycled row is offered. attachToRoot is false because the list
        // adds the returned view to the parent itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_upi, parent, false);
        }
        // All thirteen views are looked up again on every bind, whether or not the row is
        // recycled.
        TextView txnidTextView = convertView.findViewById(R.id.txnidTextView);
        TextView mobileTextView = convertView.findViewById(R.id.mobileTextView);
        TextView amountTextView = convertView.findViewById(R.id.amountTextView);
        TextView accountTextView = convertView.findViewById(R.id.accountTextView);
        TextView option2TextView = convertView.findViewById(R.id.option2TextView);
        TextView productTextView = convertView.findViewById(R.id.productTextView);
        TextView option1TextView = convertView.findViewById(R.id.option1TextView);
        TextView created_atTextView = convertView.findViewById(R.id.created_atTextView);
        TextView statusTextView = convertView.findViewById(R.id.statusTextView);
        TextView refnoTextView = convertView.findViewById(R.id.refnoTextView);
        TextView viaTextView = convertView.findViewById(R.id.viaTextView);
        TextView utrnoTextView = convertView.findViewById(R.id.utrnoTextView);
        ImageView imgView = convertView.findViewById(R.id.img);

        txnidTextView.setText(upiItem.getTxnid());
        mobileTextView.setText(upiItem.getMobile());
        // Amount goes through String.valueOf so it reaches setText as text. An int passed straight
        // to setText would be read as a string resource id instead.
        amountTextView.setText(String.valueOf(upiItem.getAmount()));
        accountTextView.setText(upiItem.getNumber());
        option2TextView.setText(upiItem.getOption2());
        option1TextView.setText(upiItem.getOption1());
        productTextView.setText(upiItem.getProduct());
        created_atTextView.setText(upiItem.getCreated_at());
        statusTextView.setText(upiItem.getStatus());
        refnoTextView.setText(upiItem.getRefno());
        utrnoTextView.setText(upiItem.getPayid());
        viaTextView.setText(upiItem.getVia());

        // Status is matched case-insensitively against whole sentences and must not be null. Any
        // other text clears the image, so a recycled row does not keep its previous icon.
        // Success and approved share one icon.
        switch (upiItem.getStatus().toLowerCase()) {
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
            default:
                imgView.setImageDrawable(null);
        }

        // Returns the same row object it filled, either new or recycled.
        return convertView;
    }
}
