/*
 * Runs the broadband bill-payment screen, from operator selection through bill lookup, TPIN check
 * and payment. On creation it loads the operator list in the background, and the searchable
 * operator dialog writes only the chosen name into the operator field. Later steps recover the
 * operator id by matching that name in findSelectedOperator. Fetch waits five seconds, then asks
 * the server for the bill, fills the name, amount and due date fields, and swaps the Fetch button
 * for the Pay button. Pay opens a TPIN sheet with an on-screen digit pad, and a verified TPIN
 * leads to payBill. A "TXN" status code from payBill opens the receipt screen.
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

public class Broadband extends AppCompatActivity {

    /**
     * Holds the app token and the signed-in user that every request here needs.
     */
    SessionManager sessionManager;
    Context mContext;
    /**
     * Read once in onCreate, and payBill takes the user id from it.
     */
    LoginResponse.UserData userData;
    private EditText editNumber, editMobile,editBillerName, editBillerAmount, editBillerDueDate;
    private TextView textViewSelectOperator;
    private Button fetchButton;
    private Button payButton;
    private AuthService authService;
    /**
     * Stays null until the provider request succeeds, so showOperatorDialog and
     * findSelectedOperator both check for null.
     */
    private List<Broad> operatorList;
    /**
     * Shared loading animation, shown together with the blurEffect overlay while a request is
     * running.
     */
    private LottieAnimationView lottieAnimationView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband);

        mContext = this;
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        Toolbar toolbar = findViewById(R.id.toolbarLandline);
        setSupportActionBar(toolbar);

        // Handle the back button click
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

        // This single Retrofit service is used for the provider, validation and payment calls.
        authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Fetch the list of Broadband providers
        fetchBroadbandProviders();

        textViewSelectOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperatorDialog();
            }
        });

        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateBill();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyTPINDialog();
            }
        });
    }

    // Fetch Broadband providers from API and populate the list
    private void fetchBroadbandProviders() {

        // The stored app token is sent as the authorization header on every call in this screen.
        String authHeader = sessionManager.getAppToken();

        Call<BroadbandResponse> call = authService.getBroadbandProviders(authHeader);
        call.enqueue(new Callback<BroadbandResponse>() {
            @Override
            public void onResponse(Call<BroadbandResponse> call, Response<BroadbandResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Replaces the list on success; an unsuccessful response leaves it untouched,
                    // and the selector then shows "No operators available".
                    operatorList = response.body().getData();
                }
            }

            @Override
            public void onFailure(Call<BroadbandResponse> call, Throwable t) {
                Toast.makeText(Broadband.this, "Failed to load providers", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Show a dialog to search and select a broadband operator
    private void showOperatorDialog() {
        // Covers both a list that has not arrived yet and a server reply with no operators.
        if (operatorList == null || operatorList.isEmpty()) {
            Toast.makeText(this, "No operators available", Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_search_operator);

        SearchView searchView = dialog.findViewById(R.id.searchViewOperator);
        ListView listView = dialog.findViewById(R.id.listViewOperators);
        TextView textViewNoResults = dialog.findViewById(R.id.textViewNoResults);

        // The adapter starts with every operator, and the search box below narrows it through the
        // adapter's filter.
        BroadbandAdapter adapter = new BroadbandAdapter(this, operatorList);
        listView.setAdapter(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);

                // Show/hide the "No results found" text
                if (adapter.getCount() == 0) {
                    textViewNoResults.setVisibility(View.VISIBLE);
                } else {
                    textViewNoResults.setVisibility(View.GONE);
                }

                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, so the position refers to the filtered rows
                // the user sees. Only the name is kept, and findSelectedOperator maps it back to
                // an id.
                Broad selectedOperator = (Broad) parent.getItemAtPosition(position);
                textViewSelectOperator.setText(selectedOperator.getName());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Method to validate the bill
    private void validateBill() {

        // The blurEffect view darkens the screen with black at alpha 150 of 255 while the request
        // runs.
        final View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));
        // Show the Lottie animation
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        // Get user input from UI
        final String number = editNumber.getText().toString();
        final String mobile = editMobile.getText().toString();
        Broad selectedOperator = findSelectedOperator();
        final String authHeader = sessionManager.getAppToken();
        // The operator id is sent as a string, or empty when the field's text matches no loaded
        // operator, for example before any selection.
        final String operator = selectedOperator != null ? String.valueOf(selectedOperator.getId()) : "";

        // If user inputs are invalid, show a toast message
        if (number.isEmpty() || mobile.isEmpty() || operator.isEmpty()) {
            // The overlay is already showing at this point, so every early return must hide it
            // again.
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
            blurEffect.setVisibility(View.GONE); // Hide blur effect if invalid inputs
            return;
        }

        // The no-argument Handler posts to this thread's looper, the main thread here, and the
        // request starts 5000 ms later. The values were captured as finals at tap time, so edits
        // made during the wait are not sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each value goes as a plain form part using the MultipartBody.FORM media type.
                RequestBody numberBody = RequestBody.create(number, MultipartBody.FORM);
                RequestBody mobileBody = RequestBody.create(mobile, MultipartBody.FORM);
                RequestBody operatorBody = RequestBody.create(operator, MultipartBody.FORM);

                Call<BillValidationResponse> call = authService.validateBill(authHeader, numberBody, mobileBody, operatorBody);
                call.enqueue(new Callback<BillValidationResponse>() {
                    @Override
                    public void onResponse(Call<BillValidationResponse> call, Response<BillValidationResponse> response) {
                        // Retrofit delivers callbacks on the main thread on Android, so the
                        // overlay and fields can be updated directly. The overlay is cleared
                        // before the outcome is checked.
                        lottieAnimationView.cancelAnimation();
                        lottieAnimationView.setVisibility(View.GONE);
                        blurEffect.setVisibility(View.GONE);

                        if (response.isSuccessful() && response.body() != null) {
                            BillValidationResponse billValidationResponse = response.body();
                            List<BillData> billDataList = billValidationResponse.getData();
                            // Only the first bill entry is used; any further entries are ignored.
                            if (billDataList != null && !billDataList.isEmpty()) {
                                // If data array is not empty, get the first item (index 0)
                                BillData billData = billDataList.get(0);
                                // Populate the EditText fields with the data from the response
                                editBillerName.setText(billData.getUserName());
                                editBillerAmount.setText(billData.getBillAmount());
                                editBillerDueDate.setText(billData.getDueDate());

                                // After a successful lookup the next tap goes to the TPIN flow. No
                                // path in this screen brings the Fetch button back.
                                fetchButton.setVisibility(View.GONE);
                                payButton.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(Broadband.this, "No bill data found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Broadband.this, "Failed to validate bill", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BillValidationResponse> call, Throwable t) {
                        lottieAnimationView.cancelAnimation();
                        lottieAnimationView.setVisibility(View.GONE);
                        blurEffect.setVisibility(View.GONE);

                        Toast.makeText(Broadband.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, 5000);
    }
    /**
     * Runs only after fetchMainBalance reports a verified TPIN. It re-reads every field, so the
     * number, mobile and operator are sent as they currently stand, along with the amount filled
     * in by validateBill.
     */
    private void payBill() {
        final View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.GONE);
        // Show the blur effect and the Lottie animation
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        // Get user input from UI
        final String number = editNumber.getText().toString();
        final String mobile = editMobile.getText().toString();
        final String authHeader = sessionManager.getAppToken();
        Broad selectedOperator = findSelectedOperator();
        final String operator = selectedOperator != null ? String.valueOf(selectedOperator.getId()) : "";
        // The user id comes from the session data loaded in onCreate.
        String userId = String.valueOf(userData.getId());

        // Validate inputs
        if (number.isEmpty() || mobile.isEmpty() || operator.isEmpty()) {
            // Same check as validateBill; the overlay is removed because it was shown above.
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
            blurEffect.setVisibility(View.GONE);
            return;
        }
        final String name = editBillerName.getText().toString();
        final  String dueDate = editBillerDueDate.getText().toString();
        final String amountValue = editBillerAmount.getText().toString();
        // RequestBody conversions
        RequestBody amount = RequestBody.create(amountValue, MultipartBody.FORM);
        RequestBody mobileBody = RequestBody.create(mobile, MultipartBody.FORM);
        RequestBody operatorBody = RequestBody.create(operator, MultipartBody.FORM);
        RequestBody userIdBody = RequestBody.create(userId, MultipartBody.FORM);
        RequestBody numberBody = RequestBody.create(number, MultipartBody.FORM);

        // API call
        Call<BillPayResponse> call = authService.sendBillPayRequest(authHeader, amount, mobileBody, operatorBody, userIdBody, numberBody);
        // The request is sent at once here, with no delay like the one in validateBill.
        call.enqueue(new Callback<BillPayResponse>() {
            @Override
            public void onResponse(Call<BillPayResponse> call, Response<BillPayResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    BillPayResponse billPayResponse = response.body();
                    // Only the status code "TXN" counts as accepted. Calling equals on the literal
                    // means a null status code falls into the error branch instead of throwing.
                    if ("TXN".equals(billPayResponse.getStatuscode())) {
                        Toast.makeText(Broadband.this, "Recharge Accepted: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();

                        // These extra keys must match the ones Broadbandrec reads. The operator
                        // extra is the numeric id string, not the display name.
                        Intent intent = new Intent(Broadband.this, Broadbandrec.class);
                        intent.putExtra("number", number);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("operator", operator);
                        intent.putExtra("amount", amountValue);
                        intent.putExtra("name", name);
                        intent.putExtra("dueDate", dueDate);
                        startActivity(intent);

                        // Closing this screen keeps Back from returning to a form that has already
                        // been paid.
                        finish();

                    } else {
                        Toast.makeText(Broadband.this, "Error: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Broadband.this, "Request failed: " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BillPayResponse> call, Throwable t) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);
                Toast.makeText(Broadband.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Helper method to find the selected operator based on the displayed name
    private Broad findSelectedOperator() {
        // Guards against the provider list not having loaded yet.
        if (operatorList == null) {
            return null;
        }
        String selectedName = textViewSelectOperator.getText().toString();
        for (Broad operator : operatorList) {
            // Uses an exact, case-sensitive name match, and the first match wins, so two operators
            // with the same name always resolve to the first one's id.
            if (operator.getName().equals(selectedName)) {
                return operator;
            }
        }
        return null;
    }

    /**
     * Builds a fresh bottom sheet and digit pad each time Pay is tapped, so listeners from earlier
     * openings are not reused.
     */
    private void verifyTPINDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);

        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);

        EditText etTpin = bottomSheetView.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheetView.findViewById(R.id.btnVerify);

        // Inflated without a parent; setupCustomKeyboard attaches it beside the TPIN field.
        View customKeyboardView = LayoutInflater.from(this).inflate(R.layout.custom_keyboard, null);

        // Set up the custom keyboard for TPIN entry
        setupCustomKeyboard(customKeyboardView, etTpin);

        // Disable soft keyboard for the EditText and show custom keyboard after dialog opens
        bottomSheetDialog.setOnShowListener(dialog -> {
            // Focus is requested first. Hiding the system keyboard is then posted, so it runs
            // after the focus change has been handled.
            etTpin.requestFocus();
            etTpin.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etTpin.getWindowToken(), 0); // Hides the system keyboard
                }
            });
        });

        btnVerify.setOnClickListener(v -> {
            String strTPIN = etTpin.getText().toString();
            // Only emptiness is checked; the TPIN's length and content are left for the server to
            // judge.
            if (strTPIN.isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Enter TPIN");
                return;
            } else {
                // The sheet closes before the network check, so with no connection the user has to
                // tap Pay again.
                bottomSheetDialog.dismiss();
                if (AnupamUtils.isNetworkConnected(mContext)) {
                    fetchMainBalance(etTpin.getText().toString());
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /**
     * Wires ten digit keys and a delete key to the TPIN field, then places the pad in the field's
     * parent layout.
     */
    private void setupCustomKeyboard(View customKeyboardView, EditText etTpin) {
        Button key1 = customKeyboardView.findViewById(R.id.key_1);
        Button key2 = customKeyboardView.findViewById(R.id.key_2);
        Button key3 = customKeyboardView.findViewById(R.id.key_3);
        Button key4 = customKeyboardView.findViewById(R.id.key_4);
        Button key5 = customKeyboardView.findViewById(R.id.key_5);
        Button key6 = customKeyboardView.findViewById(R.id.key_6);
        Button key7 = customKeyboardView.findViewById(R.id.key_7);
        Button key8 = customKeyboardView.findViewById(R.id.key_8);
        Button key9 = customKeyboardView.findViewById(R.id.key_9);
        Button key0 = customKeyboardView.findViewById(R.id.key_0);
        Button keyDel = customKeyboardView.findViewById(R.id.key_del);

        key1.setOnClickListener(v -> appendText(etTpin, "1"));
        key2.setOnClickListener(v -> appendText(etTpin, "2"));
        key3.setOnClickListener(v -> appendText(etTpin, "3"));
        key4.setOnClickListener(v -> appendText(etTpin, "4"));
        key5.setOnClickListener(v -> appendText(etTpin, "5"));
        key6.setOnClickListener(v -> appendText(etTpin, "6"));
        key7.setOnClickListener(v -> appendText(etTpin, "7"));
        key8.setOnClickListener(v -> appendText(etTpin, "8"));
        key9.setOnClickListener(v -> appendText(etTpin, "9"));
        key0.setOnClickListener(v -> appendText(etTpin, "0"));

        keyDel.setOnClickListener(v -> {
            String currentText = etTpin.getText().toString();
            if (!currentText.isEmpty()) {
                // Delete always drops the last character whatever the cursor position, then moves
                // the cursor to the end; for example, "1234" becomes "123".
                etTpin.setText(currentText.substring(0, currentText.length() - 1));
                etTpin.setSelection(etTpin.getText().length());
            }
        });

        // Add the custom keyboard to the layout
        LinearLayout parent = (LinearLayout) etTpin.getParent();
        // The cast requires the TPIN field's parent in dialog_tpin to be a LinearLayout, or it
        // throws ClassCastException.
        parent.addView(customKeyboardView);
    }

    /**
     * Inserts text at the cursor, or replaces the selected range, and then puts the cursor after
     * the new text.
     */
    private void appendText(EditText editText, String text) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // Handle invalid selection range
        if (start < 0) start = 0;
        // Both selection ends are clamped to the range 0 to the text length, because
        // getSelectionStart and getSelectionEnd return -1 when there is no selection.
        if (end < 0) end = 0;
        if (start > editText.getText().length()) start = editText.getText().length();
        if (end > editText.getText().length()) end = editText.getText().length();

        // Using min and max handles a selection dragged backwards. For example, "12" with the
        // cursor at 2 plus "5" gives "125"; with the range 0 to 2 selected it gives "5".
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());

        // Set selection to after the appended text
        int newSelectionStart = Math.min(start, end) + text.length();
        // Continuing the examples above, the cursor lands at 3 and at 1.
        editText.setSelection(newSelectionStart);
    }

    /**
     * Sends the user id and entered TPIN to the server for verification, and the reply also
     * carries the wallet balance. Payment is started only when the reply marks the TPIN as
     * verified.
     */
    private void fetchMainBalance(String strTPIN) {
        final String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    // The balance is stored before the verification flag is checked, so it is
                    // updated even when the TPIN is rejected.
                    sessionManager.setUserWalletBalance(response.body().getBalance());
                    if (response.body().isTpinVerified()) {
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            // payBill shows the overlay and reads the form fields itself, so the
                            // values sent are the ones on screen at this moment.
                            payBill();
                            lottieAnimationView.setVisibility(View.VISIBLE);
                            lottieAnimationView.playAnimation();
                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }
                    } else {
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                    }
                } else {
                    AnupamUtils.showToastMessage(mContext, "Balance fetch error");
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                // A network failure ends the flow; no payment is attempted.
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                AnupamUtils.showToastMessage(mContext, "Try Again");
            }
        });
    }
}
