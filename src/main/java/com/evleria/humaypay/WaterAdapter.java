/*
 * Shows a list of Water items as rows with a name and an icon, reusing recycled row views. Items
 * come from the ArrayAdapter's own list, which is the list passed to the constructor.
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

public class WaterAdapter extends ArrayAdapter<Water> {
    private Context context;
    private List<Water> operators;

    public WaterAdapter(Context context, List<Water> operators) {
        // The resource id 0 is not used by this getView, which inflates list_item_operator itself.
        super(context, 0, operators);
        this.context = context;
        this.operators = operators;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_operator, parent, false);
        }

        final Water operator = getItem(position);

        TextView textViewOperatorName = convertView.findViewById(R.id.textViewOperatorName);
        ImageView imageViewOperatorLogo = convertView.findViewById(R.id.imageViewOperator);

        textViewOperatorName.setText(operator.getName());

        // Every row gets the same mobile icon, whatever the item is.
        imageViewOperatorLogo.setImageResource(R.drawable.ic_mobile);

        return convertView;
    }

}
