/*
 * Supplies list rows for Insurance items, each showing the item's name in the list_item_operator
 * layout next to the same fixed icon.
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

public class InsuranceAdapter extends ArrayAdapter<Insurance> {
    private Context context;
    private List<Insurance> InsuranceList;

    public InsuranceAdapter(Context context, List<Insurance> InsuranceList) {
        // The layout id passed up is 0 because getView inflates its own row layout and never uses
        // a default from the base class.
        super(context, 0, InsuranceList);
        this.context = context;
        this.InsuranceList = InsuranceList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list supplies one, so new layouts are inflated only for
        // fresh rows; the views are still looked up and rewritten on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_operator, parent, false);
        }

        // This is the single item at this position.
        Insurance insurance = getItem(position);

        ImageView imageViewOperator = convertView.findViewById(R.id.imageViewOperator);
        TextView textViewOperatorName = convertView.findViewById(R.id.textViewOperatorName);

        textViewOperatorName.setText(insurance.getName());

        // Set default image as per your requirement
        imageViewOperator.setImageResource(R.drawable.ic_mobile);


        return convertView;
    }
}
