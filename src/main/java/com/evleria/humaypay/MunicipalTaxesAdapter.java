/*
 * Renders each Municipal provider as a list row showing its name and a single icon shared by all
 * rows. ArrayAdapter supplies filtering and item lookup over the list passed in.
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

public class MunicipalTaxesAdapter extends ArrayAdapter<Municipal> {

    private Context context;
    private List<Municipal> operators;

    public MunicipalTaxesAdapter(Context context, List<Municipal> operators) {
        super(context, 0, operators);
        this.context = context;
        this.operators = operators;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new row is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_operator, parent, false);
        }

        // getItem reads from the filtered view, so each row matches the current search results.
        Municipal operator = getItem(position);

        ImageView imageViewOperator = convertView.findViewById(R.id.imageViewOperator);
        TextView textViewOperatorName = convertView.findViewById(R.id.textViewOperatorName);

        textViewOperatorName.setText(operator.getName());
        imageViewOperator.setImageResource(R.drawable.ic_mobile); // Same icon for every operator

        return convertView;
    }
}
