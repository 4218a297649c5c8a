/*
 * Shows a list of Bank rows in a RecyclerView, each row with the bank name and IFSC code. The
 * adapter holds the list by reference, and updateList can replace it and redraw every row. Tapping
 * a row passes that row's Bank to the listener given at construction; the adapter itself keeps no
 * selection.
 */
package com.evleria.humaypay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Bank rows in the bank search dialog of AddNewPayoutAccount(First); a tap reports the bank.
 */
public class PayOutNew extends RecyclerView.Adapter<PayOutNew.BankViewHolder> {

    /**
     * May be null, in which case getItemCount reports 0 rows.
     */
    private List<Bank> bankList;
    private final OnBankClickListener listener;

    public interface OnBankClickListener {
        void onBankClick(Bank bank);
    }

    public PayOutNew(List<Bank> bankList, OnBankClickListener listener) {
        this.bankList = bankList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_list, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankViewHolder holder, int position) {
        Bank bank = bankList.get(position);
        holder.textBank.setText(bank.getName());
        holder.textIfsc.setText(bank.getIfsc());
        // The lambda captures the bank bound here, so a recycled holder reports the bank it was
        // last bound to.
        holder.itemView.setOnClickListener(v -> listener.onBankClick(bank));
    }

    @Override
    public int getItemCount() {
        return bankList == null ? 0 : bankList.size();
    }

    /**
     * Stores the given list itself, not a copy, and refreshes all rows because no diff is
     * computed.
     */
    public void updateList(List<Bank> newList) {
        bankList = newList;
        notifyDataSetChanged();
    }

    public static class BankViewHolder extends RecyclerView.ViewHolder {
        TextView textBank, textIfsc;

        public BankViewHolder(@NonNull View itemView) {
            super(itemView);
            textBank = itemView.findViewById(R.id.text_bank);
            textIfsc = itemView.findViewById(R.id.text_ifsc_code);
        }
    }
}
