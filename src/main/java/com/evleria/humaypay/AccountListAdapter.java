/*
 * Supplies account rows to a list view and narrows them with a text search. Two lists are kept: a
 * snapshot taken at construction, which the filter searches, and a filtered list, which the count,
 * item and row methods read. AccountFilter builds matches from the snapshot off the UI thread, and
 * publishResults swaps them into the filtered list before redrawing. Tapping a row opens a
 * transfer dialog that starts Payment with the account's details. The remove button calls the
 * remove listener at once, while the verify button first asks for confirmation in a dialog.
 */
package com.evleria.humaypay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends ArrayAdapter<Account> implements Filterable {

    /**
     * Both are copies made by the constructor, so later changes to the caller's list are not seen
     * by the count, the rows or the filter.
     */
    Context context;
    List<Account> filteredAccountList,originalAccountList;

    OnVerifyClickListener onVerifyClickListener;
    OnAccountRemoveClickListener removeClickListener;

    AccountListAdapter.AccountFilter accountFilter;


    public AccountListAdapter(Context context, List<Account> accounts, OnVerifyClickListener listener) {
        super(context, R.layout.account_list_item, accounts);

        this.context = context;
        this.originalAccountList = new ArrayList<>(accounts); // Store full list for filtering
        this.filteredAccountList = new ArrayList<>(accounts);
        this.onVerifyClickListener = listener;

        // The verify listener must also implement OnAccountRemoveClickListener, or this cast
        // throws ClassCastException. A null listener casts to null and turns off both callbacks.
        this.removeClickListener = (OnAccountRemoveClickListener) listener;
    }

    @Override
    public int getCount() {
        // Counts the filtered list, so the list handed to super does not decide how many rows
        // appear.
        return filteredAccountList.size();
    }

    @Override
    public Account getItem(int position) {
        return filteredAccountList.get(position);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are rebound in full, listeners included, so each lambda captures this
        // row's account and position, not those of the row that used the view before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.account_list_item, parent, false);
        }

        Account account = filteredAccountList.get(position);

        TextView account_number = convertView.findViewById(R.id.account_number);
        TextView account_ifsc = convertView.findViewById(R.id.account_ifsc);
        TextView account_name = convertView.findViewById(R.id.account_name);
        TextView account_bank = convertView.findViewById(R.id.account_bank);

        account_number.setText(account.getAccount());
        account_ifsc.setText(account.getIfsc());
        account_name.setText(account.getName());
        account_bank.setText(account.getBank());


        // Clicking the row opens the payout confirmation dialog
        convertView.setOnClickListener(v -> {
            showPayoutConfirmationDialog(account);
        });

        Button removeButton = convertView.findViewById(R.id.btnRemove);
        removeButton.setOnClickListener(v -> {

            if (removeClickListener != null) {
                // position is the index in the filtered list; while a filter is active it can
                // differ from the account's index in the caller's list.
                removeClickListener.onRemoveClick(position, account);
            }
        });



        Button verifyButton = convertView.findViewById(R.id.verify_button);

        // Both branches are needed because a recycled view keeps the last row's visibility.
        // INVISIBLE keeps the button's space, so rows stay aligned.
        if (account.getIsverified() == 1) {
            verifyButton.setVisibility(View.INVISIBLE);
        } else {
            verifyButton.setVisibility(View.VISIBLE);
        }


        verifyButton.setOnClickListener(v -> {


            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflate the custom layout for the dialog
            View dialogView = inflater.inflate(R.layout.dialog_account_verify, null);
            builder.setView(dialogView);

            // Create the dialog
            AlertDialog dialog = builder.create();

            // Access and set up the dialog elements
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            Button btnOk = dialogView.findViewById(R.id.btnOk);

            // Set up the cancel button click listener
            btnCancel.setOnClickListener(v1 -> {
                // Close the dialog
                dialog.dismiss();
            });

            // Set up the OK button click listener
            btnOk.setOnClickListener(v2 -> {
                // Close the dialog and notify the verify listener
                dialog.dismiss();
                // Only the filtered position is passed; the listener receives no Account object.
                if (onVerifyClickListener != null) {

                    onVerifyClickListener.onVerifyClick(position);

                }
            });

            // Show the dialog
            dialog.show();
        });


        return convertView;
    }

    /**
     * Either image in this dialog dismisses it and opens Payment with the same four extras:
     * account_name, account_number, ifsc_code and bank_name. The message line is set to empty.
     */
    private void showPayoutConfirmationDialog(Account account) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_confirm_payout, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView dialogMessage = dialogView.findViewById(R.id.dialog_message);
        ImageView cancelButton = dialogView.findViewById(R.id.dialog_cancel_button);
        ImageView confirmButton = dialogView.findViewById(R.id.dialog_confirm_button);

        dialogTitle.setText("Select the mode of transfer");
        dialogMessage.setText("");

        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, Payment.class);
            intent.putExtra("account_name", account.getName());
            intent.putExtra("account_number", account.getAccount());
            intent.putExtra("ifsc_code", account.getIfsc());
            intent.putExtra("bank_name", account.getBank());

            context.startActivity(intent);
        });

        confirmButton.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(context, Payment.class);
            intent.putExtra("account_name", account.getName());
            intent.putExtra("account_number", account.getAccount());
            intent.putExtra("ifsc_code", account.getIfsc());
            intent.putExtra("bank_name", account.getBank());

            context.startActivity(intent);
        });

        dialog.show();
    }



    public interface OnVerifyClickListener {

        void onVerifyClick(int position);
    }

    @Override
    public Filter getFilter() {
        // Created lazily on the first call and reused by every call after it.
        if (accountFilter == null) {
            accountFilter = new AccountFilter();
        }
        return accountFilter;
    }

    private class AccountFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Account> filteredList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                // If constraint is empty, show full list
                filteredList.addAll(originalAccountList);
            } else {
                // Filter by name, bank, account, or IFSC
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Account account : originalAccountList) {
                    if (account.getName().toLowerCase().contains(filterPattern) ||
                            account.getBank().toLowerCase().contains(filterPattern) ||
                            account.getAccount().toLowerCase().contains(filterPattern) ||
                            account.getIfsc().toLowerCase().contains(filterPattern)) {
                        filteredList.add(account);
                    }
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Clearing first keeps old matches from lingering, and
            // notifyDataSetChanged redraws with the new count.
            filteredAccountList.clear();
            if (results.values != null) {
                filteredAccountList.addAll((List<Account>) results.values);
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Implemented by the object passed to the constructor as the verify listener; the constructor
     * casts it.
     */
    public interface OnAccountRemoveClickListener {
        void onRemoveClick(int position, Account account);
    }



}
