/*
 * Shows the user's payout beneficiaries as filterable list rows and runs the delete and verify
 * actions started from each row. The adapter keeps two lists of the same Beneficiary objects:
 * beneficiaryList is the full set that the filter searches, and filteredList holds the rows on
 * screen. getView binds a row and wires its buttons to a confirmation dialog. Each dialog's
 * positive button starts a Retrofit call. While the call runs, the shared Lottie animation is
 * shown. A successful reply updates the lists, calls notifyDataSetChanged and asks the hosting
 * PayoutSecond activity, if there is one, to reload.
 */
package com.evleria.humaypay;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

public class NewPayoutBeneficiaryAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    /**
     * The full set that performFiltering searches. updateData replaces it, and a successful delete
     * removes from it.
     */
    private List<Beneficiary> beneficiaryList;
    /**
     * The rows actually displayed, which getCount, getItem and getView read. publishResults clears
     * and refills this same list object instead of assigning a new one.
     */
    private List<Beneficiary> filteredList;
    private final SessionManager sessionManager;
    /**
     * One loading animation shared by both network flows. It is shown before each call and hidden
     * in every callback path, so a second call started meanwhile can hide it early.
     */
    private final LottieAnimationView lottieAnimationView;
    private final OnItemClickListener listener;
    private final PayoutSecond payoutSecondActivity; // To call the refresh method

    /**
     * Called when the row itself, not one of its buttons, is tapped, with that row's beneficiary.
     */
    public interface OnItemClickListener {
        void onItemClick(Beneficiary beneficiary);
    }

    public NewPayoutBeneficiaryAdapter(Context context, List<Beneficiary> beneficiaryList, LottieAnimationView lottieAnimationView, OnItemClickListener listener) {
        this.context = context;
        // The two copies are separate lists, so clearing filteredList during filtering never
        // empties the master list or the caller's list.
        this.beneficiaryList = new ArrayList<>(beneficiaryList);
        this.filteredList = new ArrayList<>(beneficiaryList);
        this.sessionManager = new SessionManager(context);
        this.lottieAnimationView = lottieAnimationView;
        this.listener = listener;
        // This stays null when the adapter is hosted by any other context, and then the refresh
        // after a delete or verify is skipped.
        this.payoutSecondActivity = (context instanceof PayoutSecond) ? (PayoutSecond) context : null;
    }

    @Override
    public int getCount() { return filteredList.size(); }

    @Override
    public Object getItem(int position) { return filteredList.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The view lookups run only when a row is first inflated. Recycled rows get their cached
        // holder back from the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.account_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameTextView = convertView.findViewById(R.id.account_name);
            holder.bankTextView = convertView.findViewById(R.id.account_bank);
            holder.accountTextView = convertView.findViewById(R.id.account_number);
            holder.ifscTextView = convertView.findViewById(R.id.account_ifsc);
            holder.removeButton = convertView.findViewById(R.id.btnRemove);
            holder.verifyButton = convertView.findViewById(R.id.verify_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Beneficiary beneficiary = filteredList.get(position);
        holder.nameTextView.setText(beneficiary.getName());
        holder.bankTextView.setText(beneficiary.getBankName());
        holder.accountTextView.setText(beneficiary.getAccountNo());
        holder.ifscTextView.setText(beneficiary.getIfscCode());

        // The button state is reapplied on every bind because a recycled row still carries the
        // state of whichever beneficiary it showed before.
        setupVerifyButton(holder.verifyButton, beneficiary);
        // The listeners are replaced on each bind so that they capture this position's beneficiary
        // and not a stale one from a recycled row.
        holder.removeButton.setOnClickListener(v -> showDeleteConfirmationDialog(beneficiary.getId(), beneficiary));
        convertView.setOnClickListener(v -> { if (listener != null) { listener.onItemClick(beneficiary); } });

        return convertView;
    }

    private void setupVerifyButton(Button verifyButton, Beneficiary beneficiary) {
        // Only the exact string "1" counts as verified. A null value or any other value shows the
        // active Verify button.
        if ("1".equals(beneficiary.getIsVerified())) {
            verifyButton.setText("Verified");
            verifyButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.yellow));
            verifyButton.setEnabled(false);
        } else {
            verifyButton.setText("Verify");
            verifyButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primary_blue));
            verifyButton.setEnabled(true);
            // Only unverified rows get a click listener here. A verified row is kept inert by
            // setEnabled(false), not by clearing the listener.
            verifyButton.setOnClickListener(v -> showVerificationConfirmationDialog(beneficiary.getId(), beneficiary));
        }
    }

    /**
     * The verify call starts only from the "Yes" button. "No" has a null listener, so it just
     * closes the dialog.
     */
    private void showVerificationConfirmationDialog(int beneficiaryId, Beneficiary beneficiary) {
        new AlertDialog.Builder(context)
                .setTitle("Verification Charge")
                .setMessage("Verifying this beneficiary will charge a minimal amount. Do you want to proceed?")
                .setPositiveButton("Yes", (dialog, which) -> verifyBeneficiary(beneficiaryId, beneficiary))
                .setNegativeButton("No", null).show();
    }

    private void showDeleteConfirmationDialog(int beneficiaryId, Beneficiary beneficiary) {
        new AlertDialog.Builder(context)
                .setTitle("Delete Beneficiary")
                .setMessage("Are you sure you want to delete this beneficiary?")
                .setPositiveButton("Yes", (dialog, which) -> removeBeneficiary(beneficiaryId, beneficiary))
                .setNegativeButton("No", null).show();
    }

    private void removeBeneficiary(int beneficiaryId, Beneficiary beneficiary) {
        // The animation is started before the request is queued and is hidden in both onResponse
        // and onFailure.
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        retrofit2.Call<DeleteResponse> call = ApiClient.getRetrofitInstance().create(AuthService.class).deleteBeneficiary("DELETE", beneficiaryId);
        call.enqueue(new retrofit2.Callback<DeleteResponse>() {
            @Override
            public void onResponse(retrofit2.Call<DeleteResponse> call, retrofit2.Response<DeleteResponse> response) {
                lottieAnimationView.setVisibility(View.GONE);
                // A delete counts as successful only with an HTTP success, a non-null body and a
                // status code equal to "TXN". Anything else, including an error HTTP status, shows
                // the generic failure toast.
                if (response.isSuccessful() && response.body() != null && "TXN".equals(response.body().getStatuscode())) {
                    // The tapped item is removed from both lists by reference, wherever it is now
                    filteredList.remove(beneficiary);
                    beneficiaryList.remove(beneficiary);
                    notifyDataSetChanged();
                    Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    // Let the activity reload its list
                    if (payoutSecondActivity != null) {
                        payoutSecondActivity.refreshBeneficiaryList();
                    }
                } else {
                    Toast.makeText(context, "Failed to remove beneficiary", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(retrofit2.Call<DeleteResponse> call, Throwable t) {
                lottieAnimationView.setVisibility(View.GONE);
                Toast.makeText(context, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void verifyBeneficiary(int beneficiaryId, Beneficiary beneficiary) {
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        // The user id comes from the stored session and is sent as a string together with the
        // beneficiary id.
        String userId = String.valueOf(sessionManager.getUserData().getId());
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        retrofit2.Call<NewVerifyResponse> call = apiService.verifyBeneficiary("VERIFY", String.valueOf(beneficiaryId), userId);
        call.enqueue(new retrofit2.Callback<NewVerifyResponse>() {
            @Override
            public void onResponse(retrofit2.Call<NewVerifyResponse> call, retrofit2.Response<NewVerifyResponse> response) {
                lottieAnimationView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && "TXN".equals(response.body().getStatuscode())) {
                    // Both lists hold the same objects, so this marks the tapped item in both
                    beneficiary.setIsVerified("1");
                    notifyDataSetChanged();
                    Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    // Let the activity reload its list
                    if (payoutSecondActivity != null) {
                        payoutSecondActivity.refreshBeneficiaryList();
                    }
                } else {
                    // The server's message is shown when a body exists. An error response with no
                    // body falls back to "Unknown error".
                    Toast.makeText(context, "Verification failed: " + (response.body() != null ? response.body().getMessage() : "Unknown error"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(retrofit2.Call<NewVerifyResponse> call, Throwable t) {
                lottieAnimationView.setVisibility(View.GONE);
                Toast.makeText(context, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This replaces both lists with fresh copies of the new data. Any filtered view is dropped,
     * and all rows show until the filter runs again.
     */
    public void updateData(List<Beneficiary> newBeneficiaries) {
        this.beneficiaryList = new ArrayList<>(newBeneficiaries);
        this.filteredList = new ArrayList<>(newBeneficiaries);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Beneficiary> filtered = new ArrayList<>();
                // A null or empty constraint copies every beneficiary. The length check happens
                // before trimming, so a constraint of only spaces goes to the else branch.
                if (constraint == null || constraint.length() == 0) {
                    filtered.addAll(beneficiaryList);
                } else {
                    // For example, "  HDFC " becomes "hdfc". A constraint of "   " becomes "",
                    // which every string contains, so it keeps every beneficiary.
                    String filterPattern = constraint.toString().toLowerCase().trim();
                    for (Beneficiary b : beneficiaryList) {
                        // The name and bank are lowercased before matching, but the account number
                        // is compared as stored.
                        if (b.getName().toLowerCase().contains(filterPattern) ||
                                b.getBankName().toLowerCase().contains(filterPattern) ||
                                b.getAccountNo().contains(filterPattern)) {
                            filtered.add(b);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredList.clear();
                if (results.values != null) { filteredList.addAll((List<Beneficiary>) results.values); }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the row's views so that findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder {
        TextView nameTextView;
        TextView bankTextView;
        TextView accountTextView;
        TextView ifscTextView;
        Button verifyButton;
        Button removeButton;
    }
}
