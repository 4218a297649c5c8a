/*
 * Loads the list of FASTag providers from the server when the screen opens, lets the user pick one
 * from a searchable dialog, and sends a payment only after the user's TPIN has been checked by the
 * server. The pay button starts a chain: verifyTPINDialog collects the TPIN, fetchMainBalance
 * verifies it and stores the returned wallet balance, and only a verified TPIN reaches
 * makeFastagPayment. makeFastagPayment opens FastagRec when the server reports "TXN". The fields
 * providers and selectedProvider are shared by the fetch, the dialog and the payment request.
 * Every request carries the app token from SessionManager.
 */
package com.evleria.humaypay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fastagpay extends AppCompatActivity {

    private EditText fastagNumberEditText, mobileNumberEditText, amountEditText;
    private TextView providerTextView;
    private LottieAnimationView lottieAnimationView;
    private Button payButton;
    private AuthService authService;
    /**
     * Starts empty and is replaced by the server's list once the fetch succeeds, so a dialog
     * opened before that shows no rows.
     */
    private List<FastagProvidersResponse.Provider> providers = new ArrayList<>();
    /**
     * Stays null until a row in the provider dialog is tapped; makeFastagPayment refuses to send
     * while it is null.
     */
    private FastagProvidersResponse.Provider selectedProvider;
    Context mContext;
    SessionManager sessionManager;
    LoginResponse.UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastagpay);

        mContext = this;

        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        Toolbar toolbar = findViewById(R.id.toolbarfastp);
        setSupportActionBar(toolbar);

        // Navigate back from the toolbar's navigation button
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        providerTextView = findViewById(R.id.operator);
        fastagNumberEditText = findViewById(R.id.fastagNumber);
        mobileNumberEditText = findViewById(R.id.mobileNumber);
        amountEditText = findViewById(R.id.amount);
        payButton = findViewById(R.id.payButton);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);

        authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // The fetch runs once per activity creation, and a failed fetch is not retried here, so
        // the provider list stays empty until the screen is opened again.
        fetchFastagProviders();

        providerTextView.setOnClickListener(view -> showProviderDialog());

        // The payment is not sent directly from this button: the TPIN must be entered and verified
        // first.
        payButton.setOnClickListener(view -> {
            verifyTPINDialog();
        });
    }

    private void fetchFastagProviders() {
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        String authHeader = sessionManager.getAppToken();
        Call<FastagProvidersResponse> call = authService.getFastagProviders(authHeader);
        call.enqueue(new Callback<FastagProvidersResponse>() {
            @Override
            public void onResponse(Call<FastagProvidersResponse> call, Response<FastagProvidersResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    FastagProvidersResponse responseBody = response.body();
                    // Replaces the whole list reference instead of adding to it, so a dialog that
                    // is already open keeps its own copy of the old rows.
                    providers = responseBody.getData().getOps();
                } else {
                    Toast.makeText(Fastagpay.this, "Failed to load providers", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FastagProvidersResponse> call, Throwable t) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                Toast.makeText(Fastagpay.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProviderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search_provider, null);
        builder.setView(dialogView);

        EditText searchEditText = dialogView.findViewById(R.id.searchEditText);
        ListView providerListView = dialogView.findViewById(R.id.providerListView);

        // The adapter is built over a copy of providers, so the clear and addAll calls in
        // publishResults change only that copy and never the shared field.
        final ArrayAdapter<FastagProvidersResponse.Provider> adapter = new ArrayAdapter<FastagProvidersResponse.Provider>(this, android.R.layout.simple_list_item_1, new ArrayList<>(providers)) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Reuses a recycled row when one is given and inflates a new one only when there
                // is none.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
                }
                TextView textView = convertView.findViewById(android.R.id.text1);
                // Shows only the provider name, so rows do not depend on how Provider converts to
                // a string.
                textView.setText(getItem(position).getName());
                return convertView;
            }

            @NonNull
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence charSequence) {
                        FilterResults results = new FilterResults();
                        List<FastagProvidersResponse.Provider> filteredList = new ArrayList<>();
                        // Filtering reads the providers field each time rather than the adapter's
                        // copy, so clearing the search restores the full current list.
                        if (charSequence == null || charSequence.length() == 0) {
                            filteredList.addAll(providers);
                        } else {
                            // The match ignores case and surrounding spaces: typing "  TAG "
                            // becomes "tag" and keeps any provider whose name contains "tag", such
                            // as "North Tag".
                            String filterPattern = charSequence.toString().toLowerCase().trim();
                            for (FastagProvidersResponse.Provider provider : providers) {
                                if (provider.getName().toLowerCase().contains(filterPattern)) {
                                    filteredList.add(provider);
                                }
                            }
                        }
                        results.values = filteredList;
                        results.count = filteredList.size();
                        return results;
                    }

                    @Override
                    protected void publishResults(CharSequence charSequence, FilterResults results) {
                        clear();
                        List<FastagProvidersResponse.Provider> values = (List<FastagProvidersResponse.Provider>) results.values;
                        // The old rows are removed and replaced by the filtered ones before the
                        // list view is told to redraw.
                        addAll(values);
                        notifyDataSetChanged();
                    }
                };
            }
        };

        providerListView.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new filter pass with the full current text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The dialog is created before the item listener is set, because that listener needs the
        // dialog in order to dismiss it.
        final AlertDialog dialog = builder.create();

        providerListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position is looked up in the adapter, not in providers, so after filtering it
            // still maps to the row that was tapped.
            selectedProvider = adapter.getItem(position);
            providerTextView.setText(selectedProvider.getName());
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Runs only after a successful TPIN check, so empty fields or a missing provider are reported
     * to the user only after the TPIN step has passed.
     */
    private void makeFastagPayment() {
        String fastagNumber = fastagNumberEditText.getText().toString();
        String mobileNumber = mobileNumberEditText.getText().toString();
        String amount = amountEditText.getText().toString();
        String authHeader = sessionManager.getAppToken();

        // The provider is checked before the text fields, so with no provider and empty fields the
        // user sees only the provider message.
        if (selectedProvider == null){
            Toast.makeText(this, "Please select a provider", Toast.LENGTH_SHORT).show();
            return;
        }else if (fastagNumber.isEmpty() || mobileNumber.isEmpty() || amount.isEmpty()) {
            Toast.makeText(this, "Please fill all the fields", Toast.LENGTH_SHORT).show();
            return;
        }

        // Held in a local variable so that both callbacks can hide the overlay again; alpha 150
        // out of 255 darkens the screen behind the spinner.
        View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        String userId = String.valueOf(userData.getId());

        // Each value is sent as a separate form part. The operator part carries the provider id,
        // not its name.
        RequestBody fastagNumberBody = RequestBody.create(MultipartBody.FORM, fastagNumber);
        RequestBody mobileNumberBody = RequestBody.create(MultipartBody.FORM, mobileNumber);
        RequestBody operatorBody = RequestBody.create(MultipartBody.FORM, String.valueOf(selectedProvider.getId()));
        RequestBody userIdBody = RequestBody.create(MultipartBody.FORM, userId);
        RequestBody amountBody = RequestBody.create(MultipartBody.FORM, amount);

        Call<FastagPaymentResponse> call = authService.payFastagBill(authHeader, fastagNumberBody, mobileNumberBody, operatorBody, userIdBody, amountBody);
        call.enqueue(new Callback<FastagPaymentResponse>() {
            @Override
            public void onResponse(Call<FastagPaymentResponse> call, Response<FastagPaymentResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    FastagPaymentResponse paymentResponse = response.body();
                    // The statuscode field decides between success and failure, while the status
                    // field is only shown to the user as the message text.
                    String status = paymentResponse.getStatuscode();
                    String message = paymentResponse.getStatus();

                    if ("TXN".equals(status)) {
                        Toast.makeText(Fastagpay.this, "Payment Successful: " + message, Toast.LENGTH_SHORT).show();

                        // The receipt screen is filled from the values captured when the request
                        // was built, and this activity finishes so that Back does not return to
                        // the filled form.
                        Intent intent = new Intent(Fastagpay.this, FastagRec.class);
                        intent.putExtra("FASTAG_NUMBER", fastagNumber);
                        intent.putExtra("FASTAG_NAME", selectedProvider.getName());
                        intent.putExtra("MOBILE_NUMBER", mobileNumber);
                        intent.putExtra("AMOUNT", amount);
                        startActivity(intent);
                        finish();

                    } else {
                        Toast.makeText(Fastagpay.this, "Payment Failed: " + message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Fastagpay.this, "Payment failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FastagPaymentResponse> call, Throwable t) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);
                Toast.makeText(Fastagpay.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void verifyTPINDialog(){
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);

        EditText etTpin = bottomSheetView.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheetView.findViewById(R.id.btnVerify);

        btnVerify.setOnClickListener(view -> {
            // An empty entry keeps the sheet open. Any non-empty entry closes the sheet, so if the
            // network check then fails the user must tap pay again.
            if (etTpin.getText().toString().isEmpty()){
                AnupamUtils.showToastMessage(mContext, "Enter OTP");
            }else if (!etTpin.getText().toString().isEmpty()){
                dialog.dismiss();
                if (AnupamUtils.isNetworkConnected(mContext)){
                    fetchMainBalance(etTpin.getText().toString());
                }else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });

        dialog.setContentView(bottomSheetView);
        dialog.show();
    }

    /**
     * Calls the TPIN verification endpoint with the current user id and the entered TPIN. This
     * call also returns the wallet balance.
     */
    private void fetchMainBalance(String strTPIN) {
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserWalletResponse> call, @NonNull Response<UserWalletResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    // The balance is saved before the verification flag is read, so it is updated
                    // even when the TPIN is rejected.
                    sessionManager.setUserWalletBalance(response.body().getBalance());
                    // The server checks the entered TPIN and answers whether it matched
                    if (response.body().isTpinVerified()){
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");

                        // Network availability is checked a second time between the verification
                        // and the payment call.
                        if (AnupamUtils.isNetworkConnected(mContext)){
                            makeFastagPayment();
                        }else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }

                    }else {
                        // A wrong TPIN is shown in a dialog rather than a toast, and the payment
                        // is not attempted.
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                    }

                } else {
                    AnupamUtils.showToastMessage(mContext, "Balance fetch error");
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserWalletResponse> call, @NonNull Throwable t) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                AnupamUtils.showToastMessage(mContext, "Try Again");
            }
        });
    }
}
