/*
 * Adapts a list of Landline providers to list rows, each showing the provider's name beside the
 * same generic icon.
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

public class LandlineAdapter extends ArrayAdapter<Landline> {
    private Context context;
    private List<Landline> operators;

    public LandlineAdapter(Context context, List<Landline> operators) {
        // Resource id 0 is passed because getView inflates its own row layout instead of using the
        // default one.
        super(context, 0, operators);
        this.context = context;
        this.operators = operators;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so the name and icon are set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_operator, parent, false);
        }

        Landline operator = getItem(position);
        ImageView imageViewOperator = convertView.findViewById(R.id.imageViewOperator);
        TextView textViewOperatorName = convertView.findViewById(R.id.textViewOperatorName);

        // Set operator name
        textViewOperatorName.setText(operator.getName());

        // Set a generic operator image
        imageViewOperator.setImageResource(R.drawable.ic_mobile);

        return convertView;
    }
}
