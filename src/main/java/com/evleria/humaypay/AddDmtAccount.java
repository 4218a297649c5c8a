/*
 * Lets a signed-in user add a bank account as a beneficiary for the mobile number passed in by the
 * caller. onCreate reads the user from the session and the mobile number from the intent, then
 * loads the bank list in the background. Tapping the bank field opens a searchable dialog over
 * that list, and picking a bank fills the bank name, the IFSC code and the stored bank id.
 * Submitting sends the add request, and on success the mobile verification call runs again to
 * refresh the stored beneficiary list before the screen finishes with RESULT_OK. A Lottie
 * animation is shown during each network call and hidden in each callback.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class AddDmtAccount extends AppCompatActivity {

    private EditText editName, editAccountNumber, editIfscCode;
    private TextView textBankName;
    Button buttonSubmit;
    private LottieAnimationView lottieAnimationView;
    /**
     * Starts empty and is replaced as a whole when the fetch succeeds, so a dialog opened before
     * then shows an empty list.
     */
    private List<BankListResponse.Bank> bankList = new ArrayList<>();
    private String userId;
    LoginResponse.UserData userData;
    private String mobileNumber;
    Context mContext;

    /**
     * Empty until a bank is picked in the dialog, and addBankAccount will not submit while it is
     * empty, so typing an IFSC code by hand is not enough.
     */
    private String strBankId = "";

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dmt_account);
        mContext = this;

        sessionManager = new SessionManager(this);
        // userData is dereferenced below without a check, so the session must already hold a
        // logged-in user.
        userData = sessionManager.getUserData();

        // Initialize Toolbar
        Toolbar toolbar = findViewById(R.id.toolbarA);
        setSupportActionBar(toolbar);

        // Set custom back arrow click listener
        toolbar.setNavigationOnClickListener(v -> {
            // Handle back arrow click here
            switchToSecondActivity();
        });

        // Initialize views
        editName = findViewById(R.id.edit_name);
        editAccountNumber = findViewById(R.id.edit_account_number);
        editIfscCode = findViewById(R.id.edit_ifsc_code);
        buttonSubmit = findViewById(R.id.button_submit);
        textBankName = findViewById(R.id.text_bank_name);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);

        // Get user ID from the session and mobile number from the Intent
        userId = String.valueOf(userData.getId());
        // The caller must pass the mobile number under the "strMobile" extra; without it the
        // activity shows a toast and finishes.
        mobileNumber = getIntent().getStringExtra("strMobile");

        // The listeners and the bank fetch are set up only inside this branch, so an activity that
        // finishes here never starts a network call.
        if (userId != null && mobileNumber != null) { // Check if both are not null
            // Set up submit button click listener
            buttonSubmit.setOnClickListener(v -> {
                // Connectivity is checked on every tap, not once, so a submit made after the
                // connection drops shows the network message and skips the API call.
                if (AnupamUtils.isNetworkConnected(mContext)) {
                    addBankAccount();
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            });

            // Set up bank name click listener
            textBankName.setOnClickListener(v -> showBankSelectionDialog());

            // Fetch bank list from API
            if (AnupamUtils.isNetworkConnected(mContext)) {
                fetchBankList();
            } else {
                AnupamUtils.networkErrorMessage(mContext);
            }
        } else {
            // Handle case where user ID or mobile number is null
            Toast.makeText(this, "User ID or Mobile Number not found. Please log in again.", Toast.LENGTH_SHORT).show();
            finish(); // Close the activity as it can't function properly
        }
    }

    /**
     * Loads the bank list asynchronously with the session's app token and stores it in bankList. A
     * failed HTTP status or a transport error only shows a toast and leaves the list as it was.
     */
    private void fetchBankList() {
        // Prepare authorization header
        String authHeader = sessionManager.getAppToken();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<BankListResponse> call = authService.getBankList(authHeader);

        // Show Lottie animation
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        call.enqueue(new Callback<BankListResponse>() {
            @Override
            public void onResponse(Call<BankListResponse> call, Response<BankListResponse> response) {
                // Hide Lottie animation
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    // Replaces the field rather than adding to it; an adapter that already holds
                    // the old list keeps showing the old one.
                    bankList = response.body().getData().getBanks();
                } else {
                    Toast.makeText(AddDmtAccount.this, "Failed to fetch bank list", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BankListResponse> call, Throwable t) {
                // Hide Lottie animation
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                Toast.makeText(AddDmtAccount.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new dialog and adapter on every tap, both over the current bankList, so reopening
     * the dialog after the fetch completes shows the loaded banks.
     */
    private void showBankSelectionDialog() {
        // Inflate the dialog layout
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_bank_search, null);
        dialogBuilder.setView(dialogView);

        // Find views inside the dialog
        EditText searchEditText = dialogView.findViewById(R.id.edit_text_search);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view_banks);

        // Initialize RecyclerView and adapter
        AddDMTAccountBankAdapter adapter = new AddDMTAccountBankAdapter(bankList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Create dialog
        AlertDialog dialog = dialogBuilder.create();

        // Set item click listener
        adapter.setOnItemClickListener(bank -> {
            textBankName.setText(bank.getName());
            editIfscCode.setText(bank.getIfsc());
            strBankId = String.valueOf(bank.getId()); // Set the BankId from the selected item
            dialog.dismiss(); // Close the dialog when an item is clicked
        });

        // Set text change listener
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter the bank list based on the input text
                List<BankListResponse.Bank> filteredList = filter(bankList, s.toString());
                adapter.filterList(filteredList);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Show dialog
        dialog.show();
    }

    /**
     * Sends the beneficiary only when the name, account number, IFSC code and selected bank id are
     * all non-empty after trimming, and otherwise just shows a toast. On a successful response it
     * shows the server's message and calls fetchDMTList, which is the step that closes the screen.
     */
    private void addBankAccount() {
        // Get values from input fields
        String name = editName.getText().toString().trim();
        String accountNumber = editAccountNumber.getText().toString().trim();
        String ifscCode = editIfscCode.getText().toString().trim();

        // Prepare authorization header
        String authHeader = sessionManager.getAppToken();

        // Whitespace-only input counts as empty because of the trim above; for example a name of "
        // " fails this check.
        if (!name.isEmpty() && !strBankId.isEmpty() && !accountNumber.isEmpty() && !ifscCode.isEmpty()) {
            AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
            Call<AddDmtAccountResponse> call = authService.addBeneficiary(
                    authHeader, userId, mobileNumber, "addbeneficiary", strBankId, ifscCode, accountNumber, name
            );

            // Show Lottie animation
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.playAnimation();

            call.enqueue(new Callback<AddDmtAccountResponse>() {
                @Override
                public void onResponse(Call<AddDmtAccountResponse> call, Response<AddDmtAccountResponse> response) {
                    // Hide Lottie animation
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);

                    if (response.isSuccessful() && response.body() != null) {

                        // fetchDMTList is asynchronous, so the toast below appears before the
                        // refreshed list arrives. Only the HTTP status and the presence of a body
                        // decide this branch; the body's status code is not read.
                        fetchDMTList();
                        // Handle successful response
                        Toast.makeText(AddDmtAccount.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddDmtAccount.this, "Failed to add bank account", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<AddDmtAccountResponse> call, Throwable t) {
                    // Hide Lottie animation
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);

                    Toast.makeText(AddDmtAccount.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Show error message
            Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does a case-insensitive substring match on the bank name and keeps the input order. For
     * example, the query "nat" keeps "National Bank" because "national bank" contains "nat", and
     * an empty query keeps every bank.
     */
    private List<BankListResponse.Bank> filter(List<BankListResponse.Bank> bankList, String query) {
        List<BankListResponse.Bank> filteredList = new ArrayList<>();
        for (BankListResponse.Bank bank : bankList) {
            if (bank.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(bank);
            }
        }
        return filteredList;
    }


    /**
     * Runs the mobile verification request again to get the updated beneficiary list, stores that
     * list in the session when the status code is "TXN", and then finishes through
     * switchToSecondActivity. Any other status code still finishes without storing anything; only
     * an HTTP failure or a transport error keeps the screen open, with a toast.
     */
    private void fetchDMTList() {

        String authHeader = sessionManager.getAppToken();

        View blurEffect = findViewById(R.id.blurEffect);

        // The overlay colour set below has alpha 150 out of 255, which makes it about 59 percent
        // opaque black while the request runs.
        blurEffect.setVisibility(View.VISIBLE);

        // Dim the background with a semi-transparent overlay
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0)); // ARGB: semi-transparent black overlay
        // Show Lottie animation
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        Call<VerifyResponse> call = ApiClient.getRetrofitInstance().create(AuthService.class)
                .verifyMobile(authHeader, mobileNumber, "verification");

        call.enqueue(new Callback<VerifyResponse>() {
            @Override
            public void onResponse(Call<VerifyResponse> call, Response<VerifyResponse> response) {

                // Hide Lottie animation
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {

                    // The comparison ignores case, so "txn" also counts as success.
                    if ("TXN".equalsIgnoreCase(response.body().getStatuscode())) {
                        sessionManager.setDMTListData(response.body().getBenData());
                    }

                    // Return to the previous screen
                    switchToSecondActivity();

                } else {
                    Toast.makeText(AddDmtAccount.this, "Verification failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<VerifyResponse> call, Throwable t) {
                // Hide Lottie animation
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                Toast.makeText(AddDmtAccount.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Finishes with a success result, returning to the calling screen
    private void switchToSecondActivity() {
        Intent intent = new Intent(this, DmtSecond.class);
        intent.putExtra("strMobile", mobileNumber);
        // RESULT_OK is set on every path that reaches here, including the toolbar back arrow, so
        // the result code alone cannot tell the caller whether an account was added.
        setResult(RESULT_OK);
        finish();
    }
}
