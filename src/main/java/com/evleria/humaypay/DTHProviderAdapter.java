/*
 * Renders recharge providers as rows with an icon and a name, using one layout for both the closed
 * spinner and its drop-down list. Both view methods pass to a single builder, which reuses a
 * recycled row when one is given and picks the icon by the provider's exact name.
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

public class DTHProviderAdapter extends ArrayAdapter<Provider> {

    private final Context context;
    private final List<Provider> providers;

    public DTHProviderAdapter(Context context, List<Provider> providers) {
        // Resource id 0 is passed because both view methods inflate their own layout instead of
        // using the base class's.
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
        // Recycled rows skip inflation, and their name text is overwritten below for every
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_dth_provider, parent, false);
        }

        Provider provider = providers.get(position);
        ImageView imageProvider = convertView.findViewById(R.id.providerImage);
        TextView textProviderName = convertView.findViewById(R.id.providerName);

        textProviderName.setText(provider.getName());

        // Matching is exact and case-sensitive over five names. Any other name sets no image, so
        // the row keeps whatever icon it already had.
        switch (provider.getName()) {
            case "Dish TV":
                imageProvider.setImageResource(R.drawable.ic_dish_tv);
                break;
            case "Sun Direct":
                imageProvider.setImageResource(R.drawable.ic_sun_direct);
                break;
            case "TATA PLAY":
                imageProvider.setImageResource(R.drawable.ic_tata_play);
                break;
            case "Videocon D2H":
                imageProvider.setImageResource(R.drawable.ic_videocon);
                break;
            case "Airtel Digital TV":
                imageProvider.setImageResource(R.drawable.ic_airtel);
                break;
        }

        return convertView;
    }
}
