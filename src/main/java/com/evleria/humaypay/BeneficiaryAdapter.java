/*
 * Shows the saved beneficiaries for the phone number strMobileNo in a list, lets the user narrow
 * it with a text query, and offers delete, verify and pay actions on each row. Two lists drive it.
 * benFilterData is the full set that filtering and the session copy use. benOrgData is the subset
 * now on screen, which getCount, getItem and getView read. Delete and verify each send an
 * asynchronous request with the session token and strMobileNo, then update the lists, save
 * benFilterData through SessionManager and refresh the view. Tapping a row passes that beneficiary
 * as JSON to the payment screen.
 */
package com.evleria.humaypay;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeneficiaryAdapter extends ArrayAdapter<VerifyResponse.BeneficiaryData> {

    /**
     * Both lists hold the same BeneficiaryData objects, because every copy between them copies
     * references. An edit made to an item through one list therefore shows in the other.
     */
    ArrayList<VerifyResponse.BeneficiaryData> benOrgData,benFilterData;
    Context mContext;
    SessionManager sessionManager;
    /**
     * Created on first use and reused for every later verify; only verifyBen shows it.
     */
    private ProgressDialog progressDialog;
    /**
     * strMobileNo goes into every delete and verify request and to the payment screen. strUserId
     * is read from the session once, at construction, and is sent only with verify.
     */
    String strMobileNo, strUserId;
    private AccountFilter accountFilter;

    /**
     * beneficiaries becomes benFilterData, the full list that every filter runs against (updateData
     * and delete keep it current). benOrgData is a separate copy that holds what is shown.
     */
    public BeneficiaryAdapter(Context context, ArrayList<VerifyResponse.BeneficiaryData> beneficiaries, String strMNo) {
        super(context, 0, beneficiaries);
        this.strMobileNo = strMNo;
        this.mContext = context;
        this.benOrgData = new ArrayList<>(beneficiaries);
        this.benFilterData = beneficiaries;
        sessionManager = new SessionManager(context);
        strUserId = String.valueOf(sessionManager.getUserData().getId());
    }

    /**
     * Replaces both the full list and the shown list, so a later filter works from newData.
     */
    public void updateData(ArrayList<VerifyResponse.BeneficiaryData> newData) {
        // benFilterData gets a fresh copy rather than newData itself, so later edits to the
        // caller's list do not reach the adapter.
        benFilterData = new ArrayList<>(newData);
        benOrgData.clear();
        benOrgData.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Count and items come from benOrgData, so the ListView sees only the filtered rows and every
     * position indexes into benOrgData.
     */
    @Override
    public int getCount() {
        return benOrgData.size();
    }

    @Override
    public VerifyResponse.BeneficiaryData getItem(int position) {
        return benOrgData.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final VerifyResponse.BeneficiaryData benData = getItem(position);

        // Rows are recycled, and a reused convertView keeps its old listeners until the set calls
        // below replace them. So each listener has to be set again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_dmt_item, parent, false);
        }

        final TextView nameTextView = convertView.findViewById(R.id.nameTextView);
        nameTextView.setText(benData.getName());
        final TextView bankTextView = convertView.findViewById(R.id.bankTextView);
        final TextView accountTextView = convertView.findViewById(R.id.accountTextView);
        final TextView ifscTextView = convertView.findViewById(R.id.ifscTextView);
        final LinearLayout llmain = convertView.findViewById(R.id.llMain);
        Button ivDelete =convertView.findViewById(R.id.btnRemove);
        // benData is fixed when the row is bound; the delete callback later removes that item,
        // wherever filtering or other deletes have moved it since.
        ivDelete.setOnClickListener(v -> {
            if (benData == null) {
                throw new AssertionError();
            }
            // The token is read from the session when the button is tapped, not when the row is
            // bound.
            String authHeader = sessionManager.getAppToken();
            deleteBen(authHeader, benData);
        });

        Button ivVerify = convertView.findViewById(R.id.btnVerify);
        // Verification asks for confirmation first. Confirm closes this dialog before the request
        // starts, and verifyBen then covers the screen with its progress dialog.
        ivVerify.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_account_verify, null);
            builder.setView(dialogView);

            final AlertDialog dialog = builder.create();

            Button cancelButton = dialogView.findViewById(R.id.btnCancel);
            Button confirmButton = dialogView.findViewById(R.id.btnOk);

            cancelButton.setOnClickListener(v1 -> dialog.dismiss());


            confirmButton.setOnClickListener(v2 -> {
                dialog.dismiss();
                if (benData == null) {
                    throw new AssertionError();
                }
                String authHeader = sessionManager.getAppToken();
                verifyBen(authHeader, benData.getBankId(), benData.getBankName(), benData.getIfsc(), benData.getAccNo(), benData.getName());
            });

            dialog.show();
        });
        // The row tap looks up benOrgData by the bound position at tap time, unlike the buttons,
        // which act on the captured benData. The item opened is whatever sits at that position
        // when tapped.
        llmain.setOnClickListener(v -> {
            VerifyResponse.BeneficiaryData selectedBeneficiary = benOrgData.get(position);
            openDmtPayment(selectedBeneficiary, strMobileNo);
        });


        if (benData == null) {
            throw new AssertionError();
        }

        nameTextView.setText(benData.getName());
        bankTextView.setText(benData.getBankName());
        accountTextView.setText(benData.getAccNo());
        ifscTextView.setText(benData.getIfsc());
        System.out.println("verify : " + benData.getVerified());
        return convertView;
    }
    /**
     * The single dialog is non-cancelable, so the user can't close it. hideProgressDialog must run
     * on every reply path, as verifyBen does in both callbacks.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Sends the delete for benData's bene id without a progress dialog. Retrofit on Android
     * delivers the callbacks on the main thread, so they can touch the lists and views directly.
     */
    private void deleteBen(String authHeader, VerifyResponse.BeneficiaryData benData) {

        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<DeleteDMTBenResponse> call = apiService.deleteDMTBen(authHeader, strMobileNo, "benedelete", benData.getBeneId());

        call.enqueue(new Callback<DeleteDMTBenResponse>() {
            @Override
            public void onResponse(@NonNull Call<DeleteDMTBenResponse> call, @NonNull Response<DeleteDMTBenResponse> response) {
                if (response.isSuccessful() && response.body() != null) {

                    System.out.println( " status : " + response.body().getStatus());

                    // Only the literal status "success" counts. Any other status shows the
                    // server's message as a toast and leaves the lists untouched. A reply outside
                    // 2xx, or one with no body, toasts a fixed text instead.
                    if (response.body().getStatus().equals("success")) {
                        // remove returns false when the item is already gone from the full list,
                        // as on a second success reply for the same row. In that case nothing is
                        // changed or saved, yet the message below still shows.
                        if (benFilterData.remove(benData)) {
                            // The deleted item leaves the full list and, if shown, the shown list,
                            // even when a filter hides it or another delete came first.
                            benOrgData.remove(benData);
                            // What gets stored is the full list, not the filtered one, so an
                            // active filter never shrinks the saved data.
                            sessionManager.setDMTListData(benFilterData);
                            notifyDataSetChanged();
                        }
                        showMessage("DMT Delete", response.body().getMessage());
                    }
                    else
                    {
                        Toast.makeText(mContext, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(mContext,  "Verification failed", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(@NonNull Call<DeleteDMTBenResponse> call, @NonNull Throwable t) {

                Toast.makeText(mContext,  "Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void verifyBen(String authHeader, String strBankId, String strBenBank, String strBankIfsc, String strBenAccount, String strBenName) {
        showProgressDialog("Verifying Beneficiary...");
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<VerifyDMTBenResponse> call = apiService.verifyDMTBen(authHeader, strMobileNo, "accountverification", strBankId, strBenBank, strBankIfsc, strBenAccount, strBenName, strUserId);

        call.enqueue(new Callback<VerifyDMTBenResponse>() {
            @Override
            public void onResponse(@NonNull Call<VerifyDMTBenResponse> call, @NonNull Response<VerifyDMTBenResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {

                    System.out.println( " status : " + response.body().getStatus());

                    // Only status "TXN" counts as verified; any other status toasts the server's
                    // message.
                    if (response.body().getStatus().equals("TXN")) {
                        showMessage("DMT Verify", response.body().getMessage());
                        // Searches the shown list for the first item whose account number equals
                        // the one sent, and sets its name to the name sent with the request, which
                        // came from that row. Because both lists share the objects, the change is
                        // in benFilterData too, and that is the list saved next.
                        for (VerifyResponse.BeneficiaryData beneficiary : benOrgData) {
                            if (beneficiary.getAccNo().equals(strBenAccount)) {
                                beneficiary.setName(strBenName);
                                break;
                            }
                        }
                        sessionManager.setDMTListData(benFilterData);
                        // Notify the adapter of the data change
                        notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(mContext, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(mContext,  "Verification failed", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(@NonNull Call<VerifyDMTBenResponse> call, @NonNull Throwable t) {
                hideProgressDialog();
                Toast.makeText(mContext,  "Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * One filter is built on the first request and reused after that.
     */
    public Filter getFilter() {
        if (accountFilter == null) {
            accountFilter = new AccountFilter();
        }
        return accountFilter;
    }

    private class AccountFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<VerifyResponse.BeneficiaryData> filteredList = new ArrayList<>();

            // A null or empty query restores the full list.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(benFilterData);
            } else {
                // The query is lowercased and trimmed, and an item matches when its name, account
                // number, bank name or IFSC contains it, ignoring case. For example, " 0012 "
                // becomes "0012" and keeps an account "55001234". A query of only spaces passes
                // the empty check above but trims to "", which every field contains, so it keeps
                // every item.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (VerifyResponse.BeneficiaryData account : benFilterData) {
                    if (account.getName().toLowerCase().contains(filterPattern) ||
                            account.getAccNo().toLowerCase().contains(filterPattern) ||
                            account.getBankName().toLowerCase().contains(filterPattern) ||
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
            benOrgData.clear();
            if (results.values != null) {
                benOrgData.addAll((List<VerifyResponse.BeneficiaryData>) results.values);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A non-cancelable alert whose one "Okay" button closes it; the user has to tap it to go on.
     */
    private void showMessage(String strTitle, String strMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage(strMessage);
        builder.setTitle(strTitle);
        builder.setCancelable(false);
        builder.setNegativeButton("Okay",
                (dialog, which) -> dialog.cancel());

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * The beneficiary travels as Gson JSON under "beneficiaryData" and the sender's number under
     * "strMobile". DmtPayment has to read those same keys.
     */
    private void openDmtPayment(VerifyResponse.BeneficiaryData acc, String strMobile) {
        Gson gson = new Gson();
        Intent intent = new Intent(mContext, DmtPayment.class);
        String accountDataJson = gson.toJson(acc);
        intent.putExtra("beneficiaryData", accountDataJson);
        intent.putExtra("strMobile", strMobile);
        mContext.startActivity(intent);
    }
}
