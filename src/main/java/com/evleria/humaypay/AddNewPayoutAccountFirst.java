/*
 * A payout-account registration form with the same flow as AddNewPayoutAccount, but inflated from
 * the activity_add_new_payout_account_first layout. At creation it binds the views, wires the bank
 * picker and the submit button, and starts an asynchronous fetch that fills bankList. The picker
 * dialog filters that list as the user types and copies the chosen bank's name and IFSC into the
 * form. Submission checks the required fields, shows an overlay with a Lottie animation, and sends
 * an "ADD" request. A "TXN" status returns the mobile number with RESULT_OK and closes the screen.
 */
package com.evleria.humaypay;

import android.app.Dialog;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewPayoutAccountFirst extends AppCompatActivity {

    /**
     * The bank name and IFSC are set by the picker; account number, mobile and name come from
     * typing.
     */
    private EditText editTextIfscCode, editTextAccountNumber, editTextMobile, editTextName;
    private TextView textBankName;
    private Button submitButton;
    private Context mContext;
    private LoginResponse.UserData userData;
    private SessionManager sessionManager;
    private Dialog bankDialog;
    /**
     * The empty initial list lets the dialog and the filter work before the bank fetch completes;
     * a successful fetch swaps in the server's list.
     */
    private List<Bank> bankList = new ArrayList<>();
    /**
     * A new adapter is created each time the dialog opens, and later filter results go to that
     * latest one.
     */
    private PayOutNew bankAdapter;
    private LottieAnimationView lottieAnimationView;
    private View blurEffect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_payout_account_first);

        mContext = this;
        sessionManager = new SessionManager(mContext);
        userData = sessionManager.getUserData();

        editTextIfscCode = findViewById(R.id.edit_ifsc_code);
        editTextAccountNumber = findViewById(R.id.edit_account_number);
        editTextMobile = findViewById(R.id.edit_mobile_code);
        editTextName = findViewById(R.id.edit_name);
        textBankName = findViewById(R.id.text_bank_name);
        submitButton = findViewById(R.id.button_submit);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);
        blurEffect = findViewById(R.id.blurEffect);

        textBankName.setOnClickListener(v -> openBankSearchDialog());

        submitButton.setOnClickListener(v -> submitPayoutAccount());

        // Asynchronous, so the picker is empty if it is opened before this call answers.
        fetchBankList();
    }

    private void fetchBankList() {
        String authHeader = sessionManager.getAppToken();
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The action value "getbanks" and the string form of the session user's id select what the
        // server returns.
        Call<BankResponse> call = apiService.getBanks(authHeader, String.valueOf(userData.getId()), "getbanks");

        call.enqueue(new Callback<BankResponse>() {
            @Override
            public void onResponse(Call<BankResponse> call, Response<BankResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The field is reassigned, but no adapter is notified; a dialog already
                    // showing gets the new banks only when it is reopened.
                    bankList = response.body().getData();
                } else {
                    Toast.makeText(AddNewPayoutAccountFirst.this, "Failed to fetch banks", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BankResponse> call, Throwable t) {
                Toast.makeText(AddNewPayoutAccountFirst.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openBankSearchDialog() {
        // The pick callback and the dismiss listener both hide this overlay, so any way of closing
        // the dialog clears it.
        showBlurEffect(); // Show the blur effect

        bankDialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bank_search, null);
        bankDialog.setContentView(view);
        bankDialog.setCancelable(true); // Ensure the dialog can be dismissed

        EditText searchBank = view.findViewById(R.id.edit_text_search);
        RecyclerView recyclerViewBanks = view.findViewById(R.id.recycler_view_banks);
        recyclerViewBanks.setLayoutManager(new LinearLayoutManager(this));

        // Selecting a row writes that bank's name and IFSC into the form and dismisses the dialog.
        bankAdapter = new PayOutNew(bankList, bank -> {
            textBankName.setText(bank.getName());
            editTextIfscCode.setText(bank.getIfsc());
            bankDialog.dismiss();
            hideBlurEffect(); // Hide the blur effect when dialog is dismissed
        });

        recyclerViewBanks.setAdapter(bankAdapter);

        searchBank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is repeated for each text change.
                filterBankList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Handles a cancel by back press or outside tap, which skip the pick callback.
        bankDialog.setOnDismissListener(dialog -> hideBlurEffect());
        bankDialog.show();
    }

    /**
     * Matching ignores case and always scans the full bankList, not the last filtered result; an
     * empty query therefore shows every bank. For example, "hd" keeps a bank named "HDFC Bank".
     */
    private void filterBankList(String query) {
        List<Bank> filteredList = new ArrayList<>();
        for (Bank bank : bankList) {
            if (bank.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(bank);
            }
        }
        bankAdapter.updateList(filteredList);
    }

    private void submitPayoutAccount() {
        String bankName = textBankName.getText().toString();
        String mobile = editTextMobile.getText().toString();
        String accountNumber = editTextAccountNumber.getText().toString();
        String ifscCode = editTextIfscCode.getText().toString();
        String name = editTextName.getText().toString();
        String authHeader = sessionManager.getAppToken();

        // The mobile field is not among the required values checked here.
        if (bankName.isEmpty() || accountNumber.isEmpty() || ifscCode.isEmpty() || name.isEmpty()) {
            Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
            return;
        }

        // Hidden again in both onResponse and onFailure.
        showBlurEffect(); // Show the blur effect

        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<PayoutResponse> call = apiService.addPayoutAccount(authHeader, "ADD", String.valueOf(userData.getId()),mobile,accountNumber, ifscCode, bankName, name);

        call.enqueue(new Callback<PayoutResponse>() {
            @Override
            public void onResponse(Call<PayoutResponse> call, Response<PayoutResponse> response) {
                hideBlurEffect(); // Hide the blur effect
                if (response.isSuccessful() && response.body() != null) {
                    PayoutResponse payoutResponse = response.body();
                    if ("TXN".equals(payoutResponse.getStatuscode())) {
                        // "TXN" is the only status code treated as success; anything else shows
                        // the same failure toast as a failed HTTP response.
                        Toast.makeText(AddNewPayoutAccountFirst.this, payoutResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        // Return the mobile number to the calling activity
                        Intent resultIntent = new Intent();
                        // The calling activity gets the typed mobile number under "mobile_number"
                        // before finish() returns to it.
                        resultIntent.putExtra("mobile_number", mobile);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        Toast.makeText(AddNewPayoutAccountFirst.this, "Failed to add payout account", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddNewPayoutAccountFirst.this, "Failed to add payout account", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PayoutResponse> call, Throwable t) {
                hideBlurEffect(); // Hide the blur effect
                Toast.makeText(AddNewPayoutAccountFirst.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showBlurEffect() {
        blurEffect.setVisibility(View.VISIBLE); // Show the blur effect
        // Alpha 150 out of 255 makes the overlay black at roughly 59% opacity.
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0)); // Set the background to semi-transparent
        lottieAnimationView.setVisibility(View.VISIBLE); // Show the Lottie animation
        lottieAnimationView.playAnimation(); // Start the Lottie animation
    }

    /**
     * The colour is not reset here, because each call to showBlurEffect applies it again.
     */
    private void hideBlurEffect() {
        blurEffect.setVisibility(View.GONE); // Hide the blur effect
        lottieAnimationView.setVisibility(View.GONE); // Hide the Lottie animation
        lottieAnimationView.cancelAnimation(); // Stop the Lottie animation
    }
}
