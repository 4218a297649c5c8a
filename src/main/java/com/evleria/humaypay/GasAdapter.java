/*
 * Shows each Gas entry as a row with its name and a fixed icon, using the list_item_operator
 * layout.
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

public class GasAdapter extends ArrayAdapter<Gas> {

    private Context context;
    private List<Gas> gasList;

    public GasAdapter(Context context, List<Gas> gasList) {
        // Resource id 0 is passed because getView inflates its own layout instead of relying on
        // ArrayAdapter's default text row.
        super(context, 0, gasList);
        this.context = context;
        this.gasList = gasList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; recycled rows are reused, and both views are
        // rebound on every call, so no old content remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_operator, parent, false);
        }

        Gas gas = getItem(position);

        ImageView imageViewOperator = convertView.findViewById(R.id.imageViewOperator);
        TextView textViewOperatorName = convertView.findViewById(R.id.textViewOperatorName);

        textViewOperatorName.setText(gas.getName());

        // Every gas operator uses the same fixed icon
        imageViewOperator.setImageResource(R.drawable.ic_mobile);


        return convertView;
    }
}
