/*
 * An Android screen that pays an EMI bill in steps. On creation it loads the provider list, and
 * the user picks a provider from a searchable dialog. The fetch button sends account number,
 * mobile and provider id for validation and fills name, amount and due date from the reply. The
 * pay button opens a TPIN sheet with an on-screen digit keypad; a verified TPIN triggers the
 * payment, which opens Emirec on success. The shared provider list is filled asynchronously and
 * matched by displayed name, and a dimming overlay plus Lottie animation cover each network call
 * until its callback hides them.
 */
package com.evleria.humaypay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The bill fields are filled from the validation reply and then read back by payBill, so the pay
 * request carries whatever they hold at that moment.
 */
public class EMIBill extends AppCompatActivity {

    private EditText editNumber, editMobile, editBillerName, editBillerAmount, editBillerDueDate;
    private TextView textViewSelectOperator;
    /**
     * Stays null until the provider request succeeds, and stays null for good if it fails; the
     * dialog and the operator lookup both check for this.
     */
    private List<Emi> operatorList;
    private AuthService authService;
    private LottieAnimationView lottieAnimationView;
    SessionManager sessionManager;
    /**
     * Read once in onCreate; payBill sends its id as the user id.
     */
    LoginResponse.UserData userData;
    Context mContext;

    /**
     * Only one of these is meant to be visible at a time: fetchButton first, swapped for payButton
     * after a validation that returns bill data.
     */
    private Button fetchButton, payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emibill);
        mContext = this;
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        Toolbar toolbar = findViewById(R.id.toolbarEmi);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lottieAnimationView = findViewById(R.id.lottie_animation_view);
        editNumber = findViewById(R.id.editTextElectricityNumber);
        editMobile = findViewById(R.id.editTextBillerMobile);
        textViewSelectOperator = findViewById(R.id.textViewSelectOperator);
        editBillerName = findViewById(R.id.editTextBillerName);
        editBillerAmount = findViewById(R.id.editTextBillerAmount);
        editBillerDueDate = findViewById(R.id.editTextBillerDueDate);
        fetchButton = findViewById(R.id.fetchButton);
        payButton = findViewById(R.id.PayButton);

        // One Retrofit service shared by the provider, validation and payment calls; the TPIN
        // check builds its own.
        authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Asynchronous, so tapping the operator field before the reply arrives gives the "No
        // operators available" toast.
        fetchEmiProviders();

        textViewSelectOperator.setOnClickListener(v -> {
            showOperatorDialog();
        });

        fetchButton.setOnClickListener(v -> {
            validateBill();
        });

        payButton.setOnClickListener(v -> {
            verifyTPINDialog();
        });
    }

    private void fetchEmiProviders() {
        String authHeader = sessionManager.getAppToken();
        Call<EmiResponse> call = authService.getEmiProviders(authHeader);
        call.enqueue(new Callback<EmiResponse>() {
            @Override
            public void onResponse(Call<EmiResponse> call, Response<EmiResponse> response) {
                // A non-success status or empty body leaves operatorList as it was and shows no
                // message.
                if (response.isSuccessful() && response.body() != null) {
                    operatorList = response.body().getData();
                }
            }

            @Override
            public void onFailure(Call<EmiResponse> call, Throwable t) {
                Toast.makeText(EMIBill.this, "Failed to load providers", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a dialog listing every loaded provider with a search box; picking one only writes its
     * name into the operator field.
     */
    private void showOperatorDialog() {
        if (operatorList == null || operatorList.isEmpty()) {
            Toast.makeText(this, "No operators available", Toast.LENGTH_SHORT).show();
            return;
        }

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_search_operator);

        SearchView searchView = dialog.findViewById(R.id.searchViewOperator);
        ListView listView = dialog.findViewById(R.id.listViewOperators);
        TextView textViewNoResults = dialog.findViewById(R.id.textViewNoResults);

        EmiAdapter adapter = new EmiAdapter(this, operatorList);
        listView.setAdapter(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The no-results label is toggled from the adapter's item count after the filter
                // is asked to narrow the list by the typed text.
                adapter.getFilter().filter(s);
                if (adapter.getCount() == 0) {
                    textViewNoResults.setVisibility(View.VISIBLE);
                } else {
                    textViewNoResults.setVisibility(View.GONE);
                }
                return true;
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Only the name is kept; findSelectedOperator looks the provider up again by that name
            // when a request is built.
            Emi selectedOperator = (Emi) parent.getItemAtPosition(position);
            textViewSelectOperator.setText(selectedOperator.getName());
            dialog.dismiss();
        });

        dialog.show();
    }

    private void validateBill() {

        View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.VISIBLE);
        // Black at alpha 150 of 255, dimming the screen to about 59% behind the animation.
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));

        // Show Lottie Animation
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        String number = editNumber.getText().toString();
        String mobile = editMobile.getText().toString();
        Emi selectedOperator = findSelectedOperator();

        String authHeader = sessionManager.getAppToken();

        // An empty string here means no provider matched the field text, for example before
        // providers load, and the check below treats it as a missing field.
        String operator = selectedOperator != null ? String.valueOf(selectedOperator.getId()) : "";

        if (number.isEmpty() || mobile.isEmpty() || operator.isEmpty()) {
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
            blurEffect.setVisibility(View.GONE);
            return;
        }

        // The no-argument Handler posts to the current (main) thread's looper, so the request
        // starts 5000 ms later while the overlay stays up; the values were read before the wait,
        // so edits made during it are not sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each value goes as a plain text part with the multipart form media type, in the
                // order AuthService.validateBill declares.
                RequestBody numberBody = RequestBody.create(number, MultipartBody.FORM);
                RequestBody mobileBody = RequestBody.create(mobile, MultipartBody.FORM);
                RequestBody operatorBody = RequestBody.create(operator, MultipartBody.FORM);

                Call<BillValidationResponse> call = authService.validateBill(authHeader, numberBody, mobileBody, operatorBody);
                call.enqueue(new Callback<BillValidationResponse>() {
                    @Override
                    public void onResponse(Call<BillValidationResponse> call, Response<BillValidationResponse> response) {
                        // The overlay is cleared before any branch so it never stays up after a
                        // reply.
                        lottieAnimationView.cancelAnimation();
                        lottieAnimationView.setVisibility(View.GONE);
                        blurEffect.setVisibility(View.GONE);
                        if (response.isSuccessful() && response.body() != null) {
                            BillValidationResponse billValidationResponse = response.body();
                            List<BillData> billDataList = billValidationResponse.getData();
                            if (billDataList != null && !billDataList.isEmpty()) {
                                // Only the first entry is shown even when the server returns
                                // several bills.
                                BillData billData = billDataList.get(0);
                                editBillerName.setText(billData.getUserName());
                                editBillerAmount.setText(billData.getBillAmount());
                                editBillerDueDate.setText(billData.getDueDate());

                                // Hiding fetch and showing pay is the only path to the TPIN
                                // dialog.
                                fetchButton.setVisibility(View.GONE);
                                payButton.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(EMIBill.this, "No bill data found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(EMIBill.this, "Failed to validate bill", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BillValidationResponse> call, Throwable t) {
                        lottieAnimationView.cancelAnimation();
                        lottieAnimationView.setVisibility(View.GONE);
                        blurEffect.setVisibility(View.GONE);
                        Toast.makeText(EMIBill.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, 5000); // 5 seconds delay


    }

    /**
     * Sends the payment with the current field values; it is reached only from fetchMainBalance
     * after the TPIN is verified.
     */
    private void payBill() {
        View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.GONE);
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));

        // Show Lottie Animation
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        String number = editNumber.getText().toString();
        String mobile = editMobile.getText().toString();
        String authHeader = sessionManager.getAppToken();

        Emi selectedOperator = findSelectedOperator();
        String operator = selectedOperator != null ? String.valueOf(selectedOperator.getId()) : "";

        String userId = String.valueOf(userData.getId());

        // Same required-field check as validateBill; on failure the overlay is cleared and nothing
        // is sent.
        if (number.isEmpty() || mobile.isEmpty() || operator.isEmpty()) {
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
            blurEffect.setVisibility(View.GONE);
            return;
        }


        // Name and due date are not part of the request; they are passed to Emirec only.
        String name = editBillerName.getText().toString();
        String dueDate = editBillerDueDate.getText().toString();
        String amount = editBillerAmount.getText().toString();

        RequestBody amountBody = RequestBody.create(amount, MultipartBody.FORM);
        RequestBody mobileBody = RequestBody.create(mobile, MultipartBody.FORM);
        RequestBody operatorBody = RequestBody.create(operator, MultipartBody.FORM);
        RequestBody userIdBody = RequestBody.create(userId, MultipartBody.FORM);
        RequestBody numberBody = RequestBody.create(number, MultipartBody.FORM);

        // Argument order must match the parameter order of sendBillPayRequest: amount, mobile,
        // operator, user id, number.
        Call<BillPayResponse> call = authService.sendBillPayRequest(authHeader, amountBody, mobileBody, operatorBody, userIdBody, numberBody);
        call.enqueue(new Callback<BillPayResponse>() {
            @Override
            public void onResponse(Call<BillPayResponse> call, Response<BillPayResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    BillPayResponse billPayResponse = response.body();
                    // Only the status code "TXN" counts as accepted; any other code, including
                    // null, shows the server message and keeps the user on this screen.
                    if ("TXN".equals(billPayResponse.getStatuscode())) {
                        Toast.makeText(EMIBill.this, "Recharge Accepted: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();

                        // Navigate to Emirec activity with necessary data
                        Intent intent = new Intent(EMIBill.this, Emirec.class);
                        intent.putExtra("number", number);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("operator", operator);
                        intent.putExtra("amount", amount);
                        intent.putExtra("name", name);
                        intent.putExtra("dueDate", dueDate);
                        startActivity(intent);
                        // Closing this screen stops Back from returning to the filled-in form
                        // after a payment was accepted.
                        finish(); // Close the current activity
                    } else {
                        Toast.makeText(EMIBill.this, "Error: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EMIBill.this, "Request failed: " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BillPayResponse> call, Throwable t) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);
                Toast.makeText(EMIBill.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Linear scan comparing each provider name to the field text exactly; with duplicate names the
     * first wins, and the placeholder text or an unloaded list gives null.
     */
    private Emi findSelectedOperator() {
        // Providers may not have loaded yet
        if (operatorList == null) {
            return null;
        }
        String operatorName = textViewSelectOperator.getText().toString();
        for (Emi operator : operatorList) {
            if (operator.getName().equals(operatorName)) {
                return operator;
            }
        }
        return null;
    }


    /**
     * Builds a bottom sheet with a TPIN field, a digit keypad added under it and a verify button;
     * verification and payment start only from that button.
     */
    private void verifyTPINDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);
        EditText etTpin = bottomSheet.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheet.findViewById(R.id.btnVerify);

        // Inflated separately and attached to the TPIN field's parent inside setupCustomKeyboard,
        // so it shows in the same sheet.
        View customKeyboard = LayoutInflater.from(this).inflate(R.layout.custom_keyboard, null);
        // Set up custom keyboard for etTpin
        setupCustomKeyboard(customKeyboard, etTpin);

        // Disable the system keyboard for etTpin
        dialog.setOnShowListener(dialogInterface -> {
            etTpin.requestFocus();
            // Posting lets the hide run after the focus request takes effect, so the system
            // keyboard that focus may bring up is closed again.
            etTpin.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etTpin.getWindowToken(), 0);
                }
            });
        });

        // Handle the "Verify" button click
        btnVerify.setOnClickListener(v -> {
            // Only emptiness is checked; any number of digits is sent to the server.
            if (etTpin.getText().toString().isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Enter TPIN");
            } else {
                // The sheet closes before the network check, so with no connection the user has to
                // tap pay again to retry.
                dialog.dismiss();
                if (AnupamUtils.isNetworkConnected(mContext)) {
                    fetchMainBalance(etTpin.getText().toString());
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });

        dialog.setContentView(bottomSheet);
        dialog.show();
    }

    /**
     * Wires ten digit keys and a delete key to the given field and appends the keypad to the
     * field's parent.
     */
    private void setupCustomKeyboard(View keyboardView, EditText editText) {
        // Initialize buttons
        Button key1 = keyboardView.findViewById(R.id.key_1);
        Button key2 = keyboardView.findViewById(R.id.key_2);
        Button key3 = keyboardView.findViewById(R.id.key_3);
        Button key4 = keyboardView.findViewById(R.id.key_4);
        Button key5 = keyboardView.findViewById(R.id.key_5);
        Button key6 = keyboardView.findViewById(R.id.key_6);
        Button key7 = keyboardView.findViewById(R.id.key_7);
        Button key8 = keyboardView.findViewById(R.id.key_8);
        Button key9 = keyboardView.findViewById(R.id.key_9);
        Button key0 = keyboardView.findViewById(R.id.key_0);
        Button keyDel = keyboardView.findViewById(R.id.key_del);

        // Set up key actions
        key1.setOnClickListener(v -> appendText(editText, "1"));
        key2.setOnClickListener(v -> appendText(editText, "2"));
        key3.setOnClickListener(v -> appendText(editText, "3"));
        key4.setOnClickListener(v -> appendText(editText, "4"));
        key5.setOnClickListener(v -> appendText(editText, "5"));
        key6.setOnClickListener(v -> appendText(editText, "6"));
        key7.setOnClickListener(v -> appendText(editText, "7"));
        key8.setOnClickListener(v -> appendText(editText, "8"));
        key9.setOnClickListener(v -> appendText(editText, "9"));
        key0.setOnClickListener(v -> appendText(editText, "0"));
        keyDel.setOnClickListener(v -> {
            String currentText = editText.getText().toString();
            if (!currentText.isEmpty()) {
                // Delete always removes the last character regardless of cursor position, then
                // moves the cursor to the end; on an empty field it does nothing.
                editText.setText(currentText.substring(0, currentText.length() - 1));
                editText.setSelection(editText.getText().length());
            }
        });

        // Add keyboard to the parent layout
        LinearLayout parentLayout = (LinearLayout) editText.getParent();
        parentLayout.addView(keyboardView);
    }

    /**
     * Inserts text at the cursor, or replaces the selected range, and places the cursor after it.
     */
    private void appendText(EditText editText, String text) {
        // Get the selection bounds
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // Handle case where selection might be invalid
        if (start < 0) start = 0;
        if (end < 0) end = 0;
        if (start > editText.getText().length()) start = editText.getText().length();
        if (end > editText.getText().length()) end = editText.getText().length();

        // Replace text at the selection
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());

        // Move the cursor to the end of the inserted text
        int newSelectionStart = Math.min(start, end) + text.length();
        editText.setSelection(newSelectionStart);
    }

    /**
     * Sends user id and TPIN to the server; the reply carries the wallet balance and whether the
     * TPIN matched, and only a match leads to payBill.
     */
    private void fetchMainBalance(String strTPIN) {
        String authHeader = sessionManager.getAppToken();

        // Initialize authService with your API client
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);

        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {

                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {

                    // The balance is saved even when the TPIN is rejected.
                    sessionManager.setUserWalletBalance(response.body().getBalance());

                    if (response.body().isTpinVerified()) {

                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");
                        if (AnupamUtils.isNetworkConnected(mContext)) {

                            // payBill shows the overlay and animation itself; the two lines after
                            // it run once its request is queued and show the animation again.
                            payBill();
                            lottieAnimationView.setVisibility(View.VISIBLE);
                            lottieAnimationView.playAnimation();
                        } else AnupamUtils.networkErrorMessage(mContext);
                    } else {
                        // A rejected TPIN stops here with an alert; no payment request is sent.
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                    }

                } else {
                    AnupamUtils.showToastMessage(mContext, "Balance fetch error");
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                // Only the animation is stopped; this method never shows or hides the blur
                // overlay.
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                AnupamUtils.showToastMessage(mContext, "Try Again");
            }
        });
    }

}
