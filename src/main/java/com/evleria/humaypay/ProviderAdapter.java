/*
 * Supplies spinner rows for mobile providers, each showing the provider's name and, for four known
 * names, its logo. The closed spinner view and the drop-down rows are built by the same method
 * from the spinner_item layout. Rows are read from the list passed to the constructor, which is
 * also the list given to ArrayAdapter.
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

public class ProviderAdapter extends ArrayAdapter<ApiResponse.Data.Provider> {
    private final Context context;
    private final List<ApiResponse.Data.Provider> providers;

    public ProviderAdapter(Context context, List<ApiResponse.Data.Provider> providers) {
        // Passing 0 as the layout is fine because both view methods are overridden and never use
        // ArrayAdapter's own inflation.
        super(context, 0, providers);
        this.context = context;
        this.providers = providers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only its name and image are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
        }

        ApiResponse.Data.Provider provider = providers.get(position);
        ImageView providerImage = convertView.findViewById(R.id.providerImage);
        TextView providerName = convertView.findViewById(R.id.providerName);

        providerName.setText(provider.getName());

        // Matching is exact and case-sensitive. Any other name sets no image, so the row keeps the
        // image it already had, either the layout's own or one left from a provider shown earlier
        // in that recycled view.
        switch (provider.getName()) {
            case "Airtel":
                providerImage.setImageResource(R.drawable.airtel_logo);
                break;
            case "BSNL":
                providerImage.setImageResource(R.drawable.bsnl_logo);
                break;
            case "Reliance JIO":
                providerImage.setImageResource(R.drawable.jio_logo);
                break;
            case "VI":
                providerImage.setImageResource(R.drawable.vi_logo);
                break;
        }

        return convertView;
    }
}
