/*
 * Backs a searchable list of UPI payout accounts using two lists: the full set and the currently
 * shown subset, which every display method reads. Each row shows id, name, VPA and mobile and
 * wires three actions: remove reports to the remove listener, verify asks for confirmation and
 * then reports to the verify listener, and tapping the row opens UPIPayment with the account's
 * details. The filter rebuilds the shown subset from the full set.
 */
package com.evleria.humaypay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UPIPayoutAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<UPIPayoutData> payoutDataList;
    private List<UPIPayoutData> filteredPayoutDataList;
    private PayoutDataFilter filter;
    private OnVerifyClickListener onVerifyClickListener;

    public UPIPayoutAdapter(Context context, List<UPIPayoutData> payoutDataList, OnVerifyClickListener onVerifyClickListener) {
        this.context = context;
        // Both lists are separate copies of the caller's list, so the caller's later changes are
        // not seen here.
        this.payoutDataList = new ArrayList<>(payoutDataList);
        this.filteredPayoutDataList = new ArrayList<>(payoutDataList);
        this.filter = new PayoutDataFilter();
        // The listener must implement both interfaces, because the cast below throws
        // ClassCastException otherwise; a null listener passes the cast and disables both
        // callbacks.
        this.onVerifyClickListener = onVerifyClickListener;
        // The verify listener is expected to also handle remove clicks
        this.removeClickListener = (OnAccountRemoveClickListener) onVerifyClickListener;
    }

    @Override
    public int getCount() {
        return filteredPayoutDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredPayoutDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The account's own id, widened to long, so the id stays with the account when a search
        // moves it to another position.
        return filteredPayoutDataList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upipayout, parent, false);
        }

        UPIPayoutData payoutData = filteredPayoutDataList.get(position);

        TextView textViewId = convertView.findViewById(R.id.account_id);
        TextView textViewName = convertView.findViewById(R.id.account_name);
        TextView textViewVpa = convertView.findViewById(R.id.account_vpa);
        TextView textViewMobile = convertView.findViewById(R.id.mobile_number);

        textViewId.setText(String.valueOf(payoutData.getId()));
        textViewName.setText(payoutData.getName());
        textViewVpa.setText(payoutData.getVpa());
        textViewMobile.setText(payoutData.getMobile());

        Button removeButton = convertView.findViewById(R.id.btnRemove);

        // The position captured here indexes the shown subset, not the full list; during a search,
        // position 0 can be any account.
        removeButton.setOnClickListener(v -> {
            if (removeClickListener != null) {
                removeClickListener.onRemoveClick(position,payoutData);
            }
        });

        Button verifyButton = convertView.findViewById(R.id.verify_button);

        // Only the value 1 hides the button; INVISIBLE keeps its space, so rows line up whether
        // verified or not.
        if (payoutData.getIsVerified() == 1) {
            verifyButton.setVisibility(View.INVISIBLE);
        } else {
            verifyButton.setVisibility(View.VISIBLE);
        }

        verifyButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_account_verify, null);
            builder.setView(dialogView);

            AlertDialog dialog = builder.create();

            Button cancelButton = dialogView.findViewById(R.id.btnCancel);
            Button confirmButton = dialogView.findViewById(R.id.btnOk);

            cancelButton.setOnClickListener(v1 -> dialog.dismiss());

            confirmButton.setOnClickListener(v2 -> {
                dialog.dismiss();
                if (onVerifyClickListener != null) {
                    onVerifyClickListener.onVerifyClick(position);
                }
            });

            dialog.show();
        });

        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, UPIPayment.class);

            // The id is sent as a String under BENE_ID, so UPIPayment must read it with
            // getStringExtra.
            intent.putExtra("BENE_ID", String.valueOf(payoutData.getId()));
            intent.putExtra("NAME", payoutData.getName());
            intent.putExtra("VPA", payoutData.getVpa());
            intent.putExtra("MOBILE", payoutData.getMobile());

            context.startActivity(intent);
        });

        return convertView;
    }

    /**
     * Removes by equals, which UPIPayoutData does not override, so the same object instance must
     * be passed. It is taken out of both lists so a later search cannot bring it back.
     */
    void remove(UPIPayoutData payoutData) {
        payoutDataList.remove(payoutData);
        filteredPayoutDataList.remove(payoutData);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class PayoutDataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The constraint must not be null; the pattern is lowercased and trimmed, so "  Shop "
            // becomes "shop" and matches a name such as "SHOP ONE".
            String filterPattern = constraint.toString().toLowerCase().trim();

            if (filterPattern.isEmpty()) {
                results.values = new ArrayList<>(payoutDataList);
                results.count = payoutDataList.size();
            } else {
                List<UPIPayoutData> filteredList = new ArrayList<>();
                for (UPIPayoutData payoutData : payoutDataList) {
                    // Name, VPA and mobile are matched as lowercase substrings, so all three must
                    // be non-null for each account.
                    if (payoutData.getName().toLowerCase().contains(filterPattern) ||
                            payoutData.getVpa().toLowerCase().contains(filterPattern) ||
                            payoutData.getMobile().toLowerCase().contains(filterPattern)) {
                        filteredList.add(payoutData);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is replaced in place, keeping the same list object that getCount and
            // getView read.
            filteredPayoutDataList.clear();
            if (results.values != null) {
                filteredPayoutDataList.addAll((List) results.values);
            }
            notifyDataSetChanged();
        }
    }

    OnAccountRemoveClickListener removeClickListener;

    public interface OnAccountRemoveClickListener {
        void onRemoveClick(int position, UPIPayoutData payoutData);
    }

    public interface OnVerifyClickListener {
        void onVerifyClick(int position);
    }
}
