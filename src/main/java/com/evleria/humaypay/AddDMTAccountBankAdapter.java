/*
 * Shows a list of banks as rows of names and passes a tapped row's bank to one registered
 * listener. The adapter keeps the list object it is given, and filterList swaps in a new list and
 * redraws every row, which is how the search dialog narrows the results.
 */
package com.evleria.humaypay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AddDMTAccountBankAdapter extends RecyclerView.Adapter<AddDMTAccountBankAdapter.BankViewHolder> {

    private List<BankListResponse.Bank> bankList;
    /**
     * Null until setOnItemClickListener is called; taps made before then do nothing.
     */
    private OnItemClickListener onItemClickListener; // Field to store the item click listener

    public AddDMTAccountBankAdapter(List<BankListResponse.Bank> bankList) {
        this.bankList = bankList;
    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bank, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankViewHolder holder, int position) {
        // The click closure captures this bank, so each row reports the bank bound at its
        // position, and rebinding after a filter replaces the listener.
        BankListResponse.Bank bank = bankList.get(position);
        holder.textBankName.setText(bank.getName());

        // Set click listener on the item view
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the listener is not null
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(bank);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    public void filterList(List<BankListResponse.Bank> filteredList) {
        bankList = filteredList;
        // The whole data set is marked changed, so every visible row is rebound rather than
        // animated.
        notifyDataSetChanged();
    }

    public static class BankViewHolder extends RecyclerView.ViewHolder {
        TextView textBankName;

        public BankViewHolder(@NonNull View itemView) {
            super(itemView);
            textBankName = itemView.findViewById(R.id.text_bank_name);
        }
    }

    // Method to set the item click listener
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    // Interface for item click listener
    public interface OnItemClickListener {
        void onItemClick(BankListResponse.Bank bank);
    }
}
