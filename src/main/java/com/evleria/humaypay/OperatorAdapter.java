/*
 * Shows a list of Electric operators as rows, each with the operator's name and one fixed icon.
 * ArrayAdapter owns the list and supplies each row's item through getItem. getView inflates the
 * row layout only when no recycled view is passed in, then sets the name and the icon on every
 * call.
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

public class OperatorAdapter extends ArrayAdapter<Electric> {
    private List<Electric> operators;
    private Context context;
    public OperatorAdapter(Context context, List<Electric> operators) {
        // The resource id is 0 because getView inflates its own layout and never uses
        // ArrayAdapter's default view creation.
        super(context, 0, operators);
        this.context = context;
        this.operators = operators;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_operator, parent, false);
        }

        // Each row is read from ArrayAdapter's list, the same list passed to the constructor.
        Electric operator = getItem(position);

        ImageView imageViewOperator = convertView.findViewById(R.id.imageViewOperator);
        TextView textViewOperatorName = convertView.findViewById(R.id.textViewOperatorName);

        textViewOperatorName.setText(operator.getName());
        imageViewOperator.setImageResource(R.drawable.ic_mobile); // Same default icon for every operator

        return convertView;
    }
}
