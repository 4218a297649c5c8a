/*
 * Runs the insurance bill payment screen as a chain of asynchronous Retrofit calls. On creation
 * the provider list is loaded into operatorList, which the search dialog shows and from which
 * findSelectedOperator later resolves the chosen provider by the name shown in
 * textViewSelectOperator. The fetch button validates the policy number, mobile and provider with
 * the API, fills the biller name, amount and due date, and swaps the fetch button for the pay
 * button. The pay button opens a TPIN bottom sheet with an on-screen number pad, and a verified
 * TPIN leads to payBill. A "TXN" status code then opens the receipt screen with the entered
 * details and closes this one.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class InsuranceBill extends AppCompatActivity {

    private AuthService authService;
    private EditText editNumber, editMobile,editBillerName,editBillerAmount,editBillerDueDate;
    private TextView textViewSelectOperator;
    private Button fetchButton,payButton;
    /**
     * Providers from the last successful provider response; it stays null until that response
     * arrives, and both showOperatorDialog and findSelectedOperator treat null as having no
     * providers.
     */
    private List<Insurance> operatorList;
    private LottieAnimationView lottieAnimationView; // Lottie Animation for loading
/**
 * This activity, kept so the TPIN and balance callbacks can pass a context to the shared utility
 * helpers.
 */
Context mContext;
/**
 * Logged-in user read from the session in onCreate; payBill sends its id as the user id part.
 */
LoginResponse.UserData userData;
SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_bill);
        mContext = this;
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();
        // Toolbar setup
        Toolbar toolbar = findViewById(R.id.toolbarinsurance);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Initialize Lottie animation view
        lottieAnimationView = findViewById(R.id.lottie_animation_view);

        // Initialize views
        editNumber = findViewById(R.id.editTextElectricityNumber);
        editMobile = findViewById(R.id.editTextBillerMobile);
        textViewSelectOperator = findViewById(R.id.textViewSelectOperator);
        editBillerName = findViewById(R.id.editTextBillerName);
        editBillerAmount = findViewById(R.id.editTextBillerAmount);
        editBillerDueDate = findViewById(R.id.editTextBillerDueDate);
        fetchButton = findViewById(R.id.fetchButton);
        payButton = findViewById(R.id.PayButton);
        // Initialize authService
        authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Fetch Insurance providers on activity start
        fetchInsuranceProviders();

        // Set onClickListener for the TextView to show the search dialog
        textViewSelectOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only once providers have loaded; a tap before the provider response
                // arrives just shows the no-operators toast.
                showOperatorDialog();
            }
        });

        // Set onClickListener for the fetch button
        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation must succeed before the pay button becomes visible, so this is the
                // first step of every payment.
                validateBill();
            }
        });


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay button starts the TPIN check rather than payBill directly; payBill is
                // reached only from fetchMainBalance after the TPIN is verified.
                verifyTPINDialog();
            }
        });
    }

    // Fetch Insurance providers from the API
    private void fetchInsuranceProviders() {
        String authHeader = sessionManager.getAppToken(); // Assuming this method gets the auth token

        Call<InsuranceResponse> call = authService.getInsuranceProviders(authHeader);

        // enqueue sends the request off the main thread and Retrofit on Android delivers callbacks
        // on the main thread, so operatorList is assigned on the same thread that the dialog reads
        // it from.
        call.enqueue(new Callback<InsuranceResponse>() {
            @Override
            public void onResponse(Call<InsuranceResponse> call, Response<InsuranceResponse> response) {
                // An error status or empty body leaves operatorList unchanged (null on first load)
                // and shows nothing; only a transport failure reaches the toast below.
                if (response.isSuccessful() && response.body() != null) {
                    operatorList = response.body().getData();
                }
            }

            @Override
            public void onFailure(Call<InsuranceResponse> call, Throwable t) {
                Toast.makeText(InsuranceBill.this, "Failed to load providers", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Show dialog with a search bar and list for selecting providers
    private void showOperatorDialog() {
        // Covers both the not-yet-loaded and the empty-list case, so the dialog never opens with
        // nothing to pick.
        if (operatorList == null || operatorList.isEmpty()) {
            Toast.makeText(this, "No operators available", Toast.LENGTH_SHORT).show();
            return;
        }

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_search_operator);

        SearchView searchView = dialog.findViewById(R.id.searchViewOperator);
        ListView listView = dialog.findViewById(R.id.listViewOperators);
        TextView textViewNoResults = dialog.findViewById(R.id.textViewNoResults);

        // Set up the adapter for the list (InsuranceAdapter)
        InsuranceAdapter adapter = new InsuranceAdapter(this, operatorList);
        listView.setAdapter(adapter);

        // Handle search query
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                if (adapter.getCount() == 0) {
                    textViewNoResults.setVisibility(View.VISIBLE);
                } else {
                    textViewNoResults.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Set item click listener to handle selection
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list's adapter rather than by indexing
                // operatorList, which matters once the search has narrowed the rows.
                Insurance selectedOperator = (Insurance) parent.getItemAtPosition(position); // Cast to Insurance
                // Only the name is kept; findSelectedOperator later maps it back by exact name, so
                // the provider id is recovered at fetch and pay time.
                textViewSelectOperator.setText(selectedOperator.getName()); // Handle the selection
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Method to validate the bill using the API
    private void validateBill() {
        // Shows the dim overlay and animation before checking inputs; the empty-input branch and
        // both callbacks each hide them again, so every exit clears the screen.
        View blurEffect = findViewById(R.id.blurEffect);

        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));  // Apply semi-transparent black
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        String number = editNumber.getText().toString();
        String mobile = editMobile.getText().toString();
        Insurance selectedOperator = findSelectedOperator();

        String authHeader = sessionManager.getAppToken();  // Assuming this returns your auth token
        // The operator sent is the provider id as text; when no provider name matches the selector
        // text (nothing chosen, or the list not loaded) it is empty and the check below rejects
        // the request.
        String operator = selectedOperator != null ? String.valueOf(selectedOperator.getId()) : "";

        // Only zero-length fields fail here; a field holding just spaces passes and is sent as
        // typed.
        if (number.isEmpty() || mobile.isEmpty() || operator.isEmpty()) {
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
            blurEffect.setVisibility(View.GONE);
        } else {
            // The request is sent only after the delay, while the overlay stays up; number,
            // mobile, operator and authHeader were captured above, so edits made during the wait
            // are not sent. The no-argument Handler posts to the looper of the calling thread, the
            // main thread here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Create RequestBody from your String data
                    RequestBody numberBody = RequestBody.create(number, MultipartBody.FORM);
                    // Each value goes out as a plain text part with the multipart form media type.
                    RequestBody mobileBody = RequestBody.create(mobile, MultipartBody.FORM);
                    RequestBody operatorBody = RequestBody.create(operator, MultipartBody.FORM);

// Call the API with the RequestBody instances
                    Call<BillValidationResponse> call = authService.validateBill(authHeader, numberBody, mobileBody, operatorBody);
                    call.enqueue(new Callback<BillValidationResponse>() {
                        @Override
                        public void onResponse(Call<BillValidationResponse> call, Response<BillValidationResponse> response) {
                            // The overlay is cleared before the result is examined, so it
                            // disappears on success, empty data and error status alike.
                            lottieAnimationView.cancelAnimation();
                            lottieAnimationView.setVisibility(View.GONE);
                            blurEffect.setVisibility(View.GONE);

                            if (response.isSuccessful() && response.body() != null) {
                                BillValidationResponse billValidationResponse = response.body();
                                List<BillData> billDataList = billValidationResponse.getData();

                                if (billDataList != null && !billDataList.isEmpty()) {
                                    // Only the first entry is used; any further entries in the
                                    // list are ignored.
                                    BillData billData = billDataList.get(0); // Get the first BillData object
                                    editBillerName.setText(billData.getUserName());
                                    // The amount text placed here is what payBill later reads back
                                    // and sends as the payment amount.
                                    editBillerAmount.setText(billData.getBillAmount());
                                    editBillerDueDate.setText(billData.getDueDate());

                                    // Hide the fetch button and show the pay button
                                    fetchButton.setVisibility(View.GONE);
                                    // This swap is the only way to reach the pay path; on empty
                                    // data or a failed status the fetch button stays so the user
                                    // can try again.
                                    payButton.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(InsuranceBill.this, "No bill data found", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(InsuranceBill.this, "Failed to validate bill", Toast.LENGTH_SHORT).show();
                            }
                        }


                        @Override
                        public void onFailure(Call<BillValidationResponse> call, Throwable t) {
                            lottieAnimationView.cancelAnimation();
                            lottieAnimationView.setVisibility(View.GONE);
                            blurEffect.setVisibility(View.GONE);
                            Toast.makeText(InsuranceBill.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }, 5000); // 5-second delay
        }
    }


    // Method to pay the bill using the API
    private void payBill() {
        // Re-reads number, mobile and operator from the current fields instead of reusing what
        // validateBill sent, so any change made after fetching goes into the payment.
        View blurEffect = findViewById(R.id.blurEffect);

        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));  // Apply semi-transparent black
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        String number = editNumber.getText().toString();
        String mobile = editMobile.getText().toString();
        String authHeader = sessionManager.getAppToken();  // Retrieve auth token
        Insurance selectedOperator = findSelectedOperator();
        String operator = selectedOperator != null ? String.valueOf(selectedOperator.getId()) : "";
        // userData was loaded once in onCreate; its id becomes the user id part of the request.
        String userId = String.valueOf(userData.getId());

        if (number.isEmpty() || mobile.isEmpty() || operator.isEmpty()) {
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
            blurEffect.setVisibility(View.GONE);
        } else {
            // Name and due date are not part of the request; they are kept only to pass on to the
            // receipt screen.
            String name = editBillerName.getText().toString();
            String dueDate = editBillerDueDate.getText().toString();
            // The amount is whatever the amount field holds at this moment, normally the value
            // filled in by validateBill.
            RequestBody amountBody = RequestBody.create(editBillerAmount.getText().toString(), MultipartBody.FORM);
            RequestBody mobileBody = RequestBody.create(mobile, MultipartBody.FORM);
            RequestBody operatorBody = RequestBody.create(operator, MultipartBody.FORM);
            RequestBody userIdBody = RequestBody.create(userId, MultipartBody.FORM);
            RequestBody numberBody = RequestBody.create(number, MultipartBody.FORM);
            // Make the API call
            Call<BillPayResponse> call = authService.sendBillPayRequest(authHeader, amountBody, mobileBody, operatorBody, userIdBody, numberBody);

            call.enqueue(new Callback<BillPayResponse>() {
                @Override
                public void onResponse(Call<BillPayResponse> call, Response<BillPayResponse> response) {
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    blurEffect.setVisibility(View.GONE);

                    if (response.isSuccessful() && response.body() != null) {
                        BillPayResponse billPayResponse = response.body();

                        // Only the exact status code "TXN" counts as accepted; putting the
                        // constant first makes a null status code fall to the error branch instead
                        // of throwing.
                        if ("TXN".equals(billPayResponse.getStatuscode())) {
                            Toast.makeText(InsuranceBill.this, "Recharge Accepted: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();

                            // Navigate to the receipt screen
                            Intent intent = new Intent(InsuranceBill.this, Insurancerec.class);
                            // Insurancerec reads these extras by the same keys; the operator extra
                            // carries the provider id, not its name.
                            intent.putExtra("number", number);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("operator", operator);
                            intent.putExtra("amount", editBillerAmount.getText().toString());
                            intent.putExtra("name", name);
                            intent.putExtra("dueDate", dueDate);
                            startActivity(intent);
                            // Finishing removes this form from the back stack, so going back from
                            // the receipt does not return to it.
                            finish();
                        } else {
                            Toast.makeText(InsuranceBill.this, "Error: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Covers a non-2xx status or an empty body, reporting the HTTP reason
                        // phrase.
                        Toast.makeText(InsuranceBill.this, "Request failed: " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BillPayResponse> call, Throwable t) {
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    blurEffect.setVisibility(View.GONE);
                    Toast.makeText(InsuranceBill.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Matches the selector text against provider names exactly and case-sensitively; with
     * duplicate names the first in list order wins, and no match returns null, which both callers
     * turn into an empty operator.
     */
    private Insurance findSelectedOperator() {
        String operatorName = textViewSelectOperator.getText().toString();
        // Providers may not have loaded yet
        if (operatorList == null) {
            return null;
        }
        for (Insurance operator : operatorList) {
            if (operator.getName().equals(operatorName)) {
                return operator;
            }
        }
        return null;
    }

    /**
     * Builds a new bottom sheet on each tap, with the custom number pad placed under the TPIN
     * field so digits come from the pad rather than the system keyboard.
     */
    private void verifyTPINDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(InsuranceBill.this);
        View bottomSheet = LayoutInflater.from(InsuranceBill.this).inflate(R.layout.dialog_tpin, null);

        EditText etTpin = bottomSheet.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheet.findViewById(R.id.btnVerify);

        // Inflate your custom keyboard layout
        View customKeyboard = LayoutInflater.from(InsuranceBill.this).inflate(R.layout.custom_keyboard, null);
        // Runs before the sheet is shown, so the pad is already part of the field's layout when it
        // appears.
        setupCustomKeyboard(customKeyboard, etTpin); // Set up key listeners

        // Prevent system keyboard from appearing
        dialog.setOnShowListener(dialogInterface -> {
            etTpin.requestFocus(); // Focus the EditText
            // Posting defers the hide until after the focus request has been handled, so a
            // keyboard raised by that focus is closed afterwards.
            etTpin.post(() -> {
                // Force system keyboard to hide after focus
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etTpin.getWindowToken(), 0);
                }
            });
        });

        // Checks only for an empty field, not length or digits; the sheet is dismissed before the
        // network check, so with no connection the user must tap pay again.
        btnVerify.setOnClickListener(v -> {
            if (etTpin.getText().toString().isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Enter TPIN");
            } else {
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
     * Wires ten digit keys to appendText plus a delete key, then inserts the pad into the field's
     * parent, which must be a LinearLayout or the cast throws ClassCastException.
     */
    private void setupCustomKeyboard(View keyboardView, EditText editText) {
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
        // Set listeners to handle input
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
        // Delete always drops the last character wherever the cursor is: "1234" with the cursor at
        // 2 becomes "123", and the cursor moves to the end at 3.
        keyDel.setOnClickListener(v -> {
            String currentText = editText.getText().toString();
            if (!currentText.isEmpty()) {
                editText.setText(currentText.substring(0, currentText.length() - 1));
                editText.setSelection(editText.getText().length());  // Move cursor to the end
            }
        });

        ((LinearLayout) editText.getParent()).addView(keyboardView);
    }

    /**
     * Inserts at the cursor or replaces the selection, first clamping both ends into 0..length
     * because the selection getters return -1 when the field has no cursor.
     */
    private void appendText(EditText editText, String text) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // Ensure cursor positions are within valid bounds
        if (start < 0) {
            start = 0;  // If the start position is negative, set it to 0
        }
        if (end < 0) {
            end = 0;    // If the end position is negative, set it to 0
        }
        if (start > editText.getText().length()) {
            start = editText.getText().length();  // If start exceeds text length, set to the end
        }
        if (end > editText.getText().length()) {
            end = editText.getText().length();  // If end exceeds text length, set to the end
        }

        // Replace the selected text or insert new character at the cursor position
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());

        // Move the cursor to the correct position after text insertion
        int newSelectionStart = Math.min(start, end) + text.length();
        // Example: "12" with the cursor at 1 (start = end = 1) becomes "132" with the cursor at 2;
        // a backward selection start 2, end 0 is ordered by min/max, so "12" is replaced whole by
        // "3" and the cursor lands at 1.
        editText.setSelection(newSelectionStart);
    }

    /**
     * Sends the stored user id and the entered TPIN to the TPIN check; the balance from any
     * successful response is saved to the session before the verified flag is checked, so it is
     * stored even when the TPIN is rejected.
     */
    private void fetchMainBalance(String strTPIN) {
        String authHeader = sessionManager.getAppToken();
        // A local service instance is built here rather than the authService field.
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserWalletResponse> call, @NonNull Response<UserWalletResponse> response) {
                // Stops the animation before deciding; on the verified path payBill starts it
                // again with its overlay.
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    sessionManager.setUserWalletBalance(response.body().getBalance());
                    if (response.body().isTpinVerified()) {
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            // payBill only enqueues its request, so the two lines after it run
                            // before any payment response arrives and repeat the animation start
                            // that payBill has already made.
                            payBill();
                            lottieAnimationView.setVisibility(View.VISIBLE);
                            lottieAnimationView.playAnimation();
                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }
                    } else {
                        // A rejected TPIN ends the flow here; the user must tap pay again to
                        // reopen the TPIN sheet.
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
                // A transport failure leaves no payment sent; the user retries from the pay
                // button.
                AnupamUtils.showToastMessage(mContext, "Try Again");
            }
        });
    }
}
