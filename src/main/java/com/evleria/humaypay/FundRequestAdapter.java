/*
 * Adapts a list of FundRequest bank entries to rows showing name, account, IFSC and branch, with a
 * filter that matches text in the name, account or branch. Two lists work together: fundRequests
 * is the full source, and filteredFundRequests is a copy that getCount and getItem read and that
 * the filter refills. Tapping a row opens PayFundRequest with the entry's id under "bankId".
 */
package com.evleria.humaypay;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FundRequestAdapter extends ArrayAdapter<FundRequest> implements Filterable {
    private Context context;
    /**
     * Never changed by the adapter itself; each filter pass starts again from this full list.
     */
    private List<FundRequest> fundRequests;
    /**
     * Starts as a copy of all entries, so the full list is shown before any filter is applied.
     */
    private List<FundRequest> filteredFundRequests;

    public FundRequestAdapter(@NonNull Context context, @NonNull List<FundRequest> fundRequests) {
        // The base class also receives the source list, but row count and item lookup are
        // overridden to use the filtered copy.
        super(context, 0, fundRequests);
        this.context = context;
        this.fundRequests = fundRequests;
        this.filteredFundRequests = new ArrayList<>(fundRequests);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fund_request, parent, false);
        }

        // Read through the overridden getItem, so the position refers to the filtered copy.
        FundRequest fundRequest = getItem(position);

        TextView nameTextView = convertView.findViewById(R.id.nameTextView);
        TextView accountTextView = convertView.findViewById(R.id.accountTextView);
        TextView ifscTextView = convertView.findViewById(R.id.ifscTextView);
        TextView branchTextView = convertView.findViewById(R.id.branchTextView);

        nameTextView.setText(fundRequest.getName());
        accountTextView.setText(fundRequest.getAccount());
        ifscTextView.setText(fundRequest.getIfsc());
        branchTextView.setText(fundRequest.getBranch());

        // A new listener is set on every bind, so a recycled row opens the entry it currently
        // shows and not the one it showed before.
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PayFundRequest.class);
            intent.putExtra("bankId", fundRequest.getId());
            context.startActivity(intent);
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return filteredFundRequests.size();
    }

    @Override
    public FundRequest getItem(int position) {
        return filteredFundRequests.get(position);
    }

    @Override
    public Filter getFilter() {
        return fundRequestFilter;
    }

    private final Filter fundRequestFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<FundRequest> filteredList = new ArrayList<>();

            if (charSequence == null || charSequence.length() == 0) {
                // An empty or null query restores every entry.
                filteredList.addAll(fundRequests);
            } else {
                // The query is lowercased and trimmed: " 0012 " keeps every entry whose name,
                // account or branch contains "0012", ignoring case.
                String filterPattern = charSequence.toString().toLowerCase().trim();

                for (FundRequest fundRequest : fundRequests) {
                    if (fundRequest.getName().toLowerCase().contains(filterPattern) ||
                            fundRequest.getAccount().toLowerCase().contains(filterPattern) ||
                            fundRequest.getBranch().toLowerCase().contains(filterPattern)) {
                        filteredList.add(fundRequest);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filteredFundRequests.clear();
            // The copy is cleared and refilled in place, so getCount and getItem reflect the new
            // result as soon as the list is redrawn.
            filteredFundRequests.addAll((List) filterResults.values);
            notifyDataSetChanged();
        }
    };


}
