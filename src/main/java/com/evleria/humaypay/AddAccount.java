/*
 * Collects a new payee account and sends it to the server. On start it reads the session user and
 * fetches the bank list asynchronously into bankList. Tapping the bank label opens a searchable
 * dialog, and the chosen bank fills the label, selectedBankId and the IFSC field. Submit checks
 * the inputs, shows a dimmed overlay and an animation, waits three seconds, then posts the
 * addaccount request. A successful reply opens PayOut. A failure hides the animation and overlay
 * so the form can be sent again.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAccount extends AppCompatActivity {

    private TextView textBankName;
    private EditText editName, editAccountNumber, editIfscCode, editMobile;
    Button submitButton;
    /**
     * Null until fetchBankList succeeds; each successful response replaces it wholesale.
     */
    private List<Account> bankList;
    /**
     * Stays 0 until a bank is picked; submit checks the bank label's text, not this id.
     */
    private int selectedBankId;

    private LottieAnimationView lottieAnimationView;

    Context mContext;
    SessionManager sessionManager;
    LoginResponse.UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);

        mContext = this;
        sessionManager = new SessionManager(mContext);
        // Assumes a logged-in session: userData.getId is read for both network calls.
        userData = sessionManager.getUserData();

        textBankName = findViewById(R.id.text_bank_name);
        editName = findViewById(R.id.edit_name);
        editAccountNumber = findViewById(R.id.edit_account_number);
        editIfscCode = findViewById(R.id.edit_ifsc_code);
        editMobile = findViewById(R.id.edit_mobile_code);
        submitButton = findViewById(R.id.button_submit);

        lottieAnimationView = findViewById(R.id.lottie_animation_view);


        Toolbar toolbarA = findViewById(R.id.toolbarA);
        setSupportActionBar(toolbarA);


        toolbarA.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        String authHeader = sessionManager.getAppToken();

        // When offline at start there is no fetch and no retry here, so bankList stays null and
        // the search dialog matches nothing.
        if (AnupamUtils.isNetworkConnected(mContext)) {
            fetchBankList(authHeader,String.valueOf(userData.getId()),"getbanks");
        } else {
            AnupamUtils.networkErrorMessage(mContext);
        }


        textBankName.setOnClickListener(v -> showBankSelectionDialog());

        submitButton.setOnClickListener(v -> {
            String name = editName.getText().toString();
            String accountNumber = editAccountNumber.getText().toString();
            String ifscCode = editIfscCode.getText().toString();
            String mobile = editMobile.getText().toString();

            // The bank check runs first, so a missing bank is reported even when other fields are
            // empty too.
            if (textBankName.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please select a bank", Toast.LENGTH_SHORT).show();
                return;
            }

            // isEmpty does not trim, so a field holding only spaces passes this check.
            if (!name.isEmpty() && !accountNumber.isEmpty() && !ifscCode.isEmpty() && !mobile.isEmpty()) {
                View blurEffect = findViewById(R.id.blurEffect);
                blurEffect.setVisibility(View.VISIBLE);
                // An alpha of 150 out of 255 makes the overlay about 59 percent opaque black.
                blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0)); // 150/255 alpha

                lottieAnimationView.setVisibility(View.VISIBLE);
                lottieAnimationView.playAnimation();

                // Handler() binds to this thread's looper, the main one here, so the request
                // starts 3000 ms later on the UI thread. Field values were read at tap time, so
                // edits made during the wait are not sent. Connectivity is checked again because
                // it may have changed in the meantime.
                new Handler().postDelayed(() -> {

                    if (AnupamUtils.isNetworkConnected(mContext)) {
                        addAccount(authHeader, String.valueOf(userData.getId()), "addaccount", name, accountNumber, String.valueOf(selectedBankId), ifscCode, mobile);
                    } else {
                        AnupamUtils.networkErrorMessage(mContext);
                    }
                }, 3000);



            } else {
                Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then PayOut is started.
        super.onBackPressed();
        switchToPayoutActivity();
    }

    private void showBankSelectionDialog() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_bank_search, null);
        dialogBuilder.setView(dialogView);

        EditText searchEditText = dialogView.findViewById(R.id.edit_text_search);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view_banks);

        // The adapter starts with bankList as it is when the dialog opens. Later typing filters
        // the current field, so a fetch that finishes while the dialog is open appears after the
        // next keystroke.
        BankAdapter adapter = new BankAdapter(bankList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        AlertDialog dialog = dialogBuilder.create();

        adapter.setOnItemClickListener(new BankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Account bank) {
                // The chosen entry fills the bank label, the id later sent as bankId, and an IFSC
                // value the user can still edit.
                textBankName.setText(bank.getName());
                selectedBankId = bank.getId();
                editIfscCode.setText(bank.getIfsc());
                dialog.dismiss();
            }

        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the full bankList again rather than the last result, so
                // deleting characters widens the list back out.
                List<Account> filteredList = filter(bankList, s.toString());
                adapter.filterList(filteredList);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        dialog.show();
    }

    /**
     * Case-insensitive substring match on the bank name only. The query is not trimmed, and an
     * empty query keeps every bank because every string contains "". Before the banks have loaded
     * nothing matches.
     */
    private List<Account> filter(List<Account> bankList, String query) {
        List<Account> filteredList = new ArrayList<>();
        if (bankList == null) return filteredList;
        for (Account bank : bankList) {
            if (bank.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(bank);
            }
        }
        return filteredList;
    }

    private void fetchBankList(String authHeader, String uid, String type) {

        // A fresh AuthService proxy is created from ApiClient's Retrofit instance for each call.
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // Make the API call
        Call<AccountListResponse> call = authService.getBankList(authHeader, uid, type);

        call.enqueue(new Callback<AccountListResponse>() {
            @Override
            public void onResponse(Call<AccountListResponse> call, Response<AccountListResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only stored here; the list is read when the user opens the selection dialog.
                    bankList = response.body().getData();
                } else {
                    Toast.makeText(AddAccount.this, "Failed to fetch banks", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AccountListResponse> call, Throwable t) {
                Toast.makeText(AddAccount.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addAccount(String authHeader, String uid, String type, String name, String accountNumber, String bankId, String ifscCode, String mobile) {

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // Make the API call
        Call<AccountListResponse> call = authService.addBankAccount(authHeader, uid, type, name, accountNumber, bankId, ifscCode, mobile);

        call.enqueue(new Callback<AccountListResponse>() {
            @Override
            public void onResponse(Call<AccountListResponse> call, Response<AccountListResponse> response) {

                // Only a successful response moves on to PayOut. Failures hide the animation and
                // the overlay and leave the form open for another try.
                if (response.isSuccessful() && response.body() != null) {
                    // The server's own message is shown as the success text.
                    Toast.makeText(AddAccount.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    switchToPayoutActivity();
                } else {
                    Toast.makeText(AddAccount.this, "Failed to add account", Toast.LENGTH_SHORT).show();
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    findViewById(R.id.blurEffect).setVisibility(View.GONE);
                }


            }

            @Override
            public void onFailure(Call<AccountListResponse> call, Throwable t) {
                Toast.makeText(AddAccount.this, "Try Again", Toast.LENGTH_SHORT).show();
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                findViewById(R.id.blurEffect).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts PayOut without finishing this screen itself; on the back path, super.onBackPressed
     * ran just before this.
     */
    private void switchToPayoutActivity() {
        Intent intent = new Intent(this, PayOut.class);
        startActivity(intent);
    }


}
