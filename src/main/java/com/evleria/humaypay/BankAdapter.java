/*
 * RecyclerView adapter that shows a bank name and IFSC code in each row and reports the Account of
 * a tapped row to one optional listener. filterList replaces the whole list the adapter draws, and
 * the search dialog calls it with each filtered result. The adapter stores the caller's list
 * reference as given instead of copying it.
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
 * Bank rows (Account entries) in AddAccount's search dialog. The list is null until getbanks
 * has answered; it then shows no rows.
 */
public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {

    private List<Account> bankList;
    private OnItemClickListener onItemClickListener;

    public BankAdapter(List<Account> bankList) {
        this.bankList = bankList;
    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_list, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankViewHolder holder, int position) {
        // The click lambda captures the Account bound here, so a tap reports the row as it was
        // last bound.
        Account bank = bankList.get(position);
        holder.textBank.setText(bank.getName());
        holder.textIfsc.setText(bank.getIfsc());
        holder.itemView.setOnClickListener(v -> {
            // The listener may be unset, and a tap then does nothing.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(bank);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView can be attached before the banks
        // arrive.
        return bankList == null ? 0 : bankList.size();
    }

    public void filterList(List<Account> filteredList) {
        bankList = filteredList;
        // notifyDataSetChanged rebinds every visible row, because no finer change information is
        // kept.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Account bank);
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
