/*
 * Runs the gas bill payment screen. On open it loads the provider list, and the user picks a
 * provider by name from a searchable dialog. Fetch validates the consumer number and mobile
 * against that provider and fills the biller name, amount and due date. Pay first asks for a TPIN
 * on a bottom sheet with an on-screen digit pad; fetchMainBalance verifies it and, only when
 * verified, calls payBill, which opens the Gasrec receipt on a "TXN" status. Both requests depend
 * on operatorList and on findSelectedOperator mapping the displayed provider name back to its id.
 */
package com.evleria.humaypay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class GasBill extends AppCompatActivity {

    private EditText editNumber, editMobile, editBillerName, editBillerAmount, editBillerDueDate;
    private TextView textViewSelectOperator;
    private Button fetchButton, payButton;
    /**
     * Null until fetchGasProviders succeeds, and it stays null if that request fails or returns an
     * error. While null, findSelectedOperator returns null, so validation and payment stop at the
     * "Please fill all fields" toast.
     */
    private List<Gas> operatorList;
    private AuthService authService;
    /**
     * Set to this activity in onCreate and passed to the utility helper for toasts, alert dialogs
     * and the network check.
     */
    Context mContext;
    /**
     * Read once in onCreate; payBill sends its id as the user id, while fetchMainBalance reads the
     * session's user data again.
     */
    LoginResponse.UserData userData;
    SessionManager sessionManager;
    /**
     * Loading animation shared by validation, payment and TPIN verification, shown above the
     * dimming overlay.
     */
    private LottieAnimationView lottieAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_bill);
mContext=GasBill.this;
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();
        Toolbar toolbar = findViewById(R.id.toolbarGas);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon behaves exactly like the system back action.
                GasBill.this.onBackPressed();
            }
        });

        lottieAnimationView =findViewById(R.id.lottie_animation_view);
        // Initialize views
        editNumber = findViewById(R.id.editTextElectricityNumber);
        editMobile = findViewById(R.id.editTextBillerMobile);
        textViewSelectOperator = findViewById(R.id.textViewSelectOperator);
        editBillerName = findViewById(R.id.editTextBillerName);
        editBillerAmount = findViewById(R.id.editTextBillerAmount);
        editBillerDueDate = findViewById(R.id.editTextBillerDueDate);
        fetchButton = findViewById(R.id.fetchButton);
        payButton = findViewById(R.id.PayButton);

        // Initialize AuthService
        authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Fetch operator list when the screen opens
        fetchGasProviders();

        // Set up click listener to show operator dialog
        textViewSelectOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperatorDialog();
            }
        });

        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation only fills the biller fields. payBill does not require it and sends
                // whatever those fields hold when Pay is tapped.
                validateBill();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay never calls payBill directly; payBill runs only after fetchMainBalance
                // receives a verified TPIN.
                verifyTPINDialog();
            }
        });
    }

    // Fetch the list of operators from the API
    private void fetchGasProviders() {
        // The session's app token is passed as the auth header argument, and every request on this
        // screen uses it the same way.
        String authHeader = sessionManager.getAppToken();
        Call<GasResponse> call = authService.getGasProviders(authHeader);

        call.enqueue(new Callback<GasResponse>() {
            @Override
            public void onResponse(Call<GasResponse> call, Response<GasResponse> response) {
                // An error status or an empty body is ignored without a message and leaves
                // operatorList unchanged; only transport failures reach the toast below.
                if (response.isSuccessful() && response.body() != null) {
                    operatorList = response.body().getData();
                }
            }

            @Override
            public void onFailure(Call<GasResponse> call, Throwable t) {
                Toast.makeText(GasBill.this, "Failed to load providers", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Show dialog with searchable dropdown list of operators
    private void showOperatorDialog() {
        // Create a Dialog and set its layout
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_search_operator);

        SearchView searchView = dialog.findViewById(R.id.searchViewOperator);
        ListView listView = dialog.findViewById(R.id.listViewOperators);
        TextView textViewNoResults = dialog.findViewById(R.id.textViewNoResults);

        // Initialize the adapter with the full operator list
        GasAdapter adapter = new GasAdapter(this, operatorList);
        listView.setAdapter(adapter);

        // Set up SearchView for filtering the operator list
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is requested on every keystroke, including when the text is cleared
                // back to empty.
                adapter.getFilter().filter(newText);

                // Show or hide the "No results" message based on filtering results
                if (adapter.getCount() == 0) {
                    textViewNoResults.setVisibility(View.VISIBLE);
                } else {
                    textViewNoResults.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Handle operator selection
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The item is taken from the adapter, so the position refers to the list as currently
            // filtered. Only the name is kept on screen, and requests later map it back to an id
            // through findSelectedOperator.
            Gas selectedOperator = (Gas) parent.getItemAtPosition(position);
            textViewSelectOperator.setText(selectedOperator.getName());
            dialog.dismiss();
        });

        dialog.show(); // Display the dialog
    }

    private void validateBill() {
        // Dims the screen with black at alpha 150 of 255 (about 59%) and starts the animation. The
        // response, failure and empty-field branches below each hide both again.
        View blurEffect=findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0,0,0));
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        String number = editNumber.getText().toString();
        String mobile = editMobile.getText().toString();
        Gas selectedOperator = findSelectedOperator();
        String authHeader = sessionManager.getAppToken();
        // An unloaded list or an unmatched name yields an empty id, which fails the check below.
        String operator = selectedOperator != null ? String.valueOf(selectedOperator.getId()) : "";

        // All three values must be non-empty. For example, number "123" with an empty mobile shows
        // the toast and sends no request.
        if (!number.isEmpty() && !mobile.isEmpty() && !operator.isEmpty()) {
            // Each value is sent as a plain form part; the argument order below must match the
            // validateBill parameter order in AuthService.
            RequestBody numberBody = RequestBody.create(number, MultipartBody.FORM);
            RequestBody mobileBody = RequestBody.create(mobile, MultipartBody.FORM);
            RequestBody operatorBody = RequestBody.create(operator, MultipartBody.FORM);

            Call<BillValidationResponse> call = authService.validateBill(authHeader, numberBody, mobileBody, operatorBody);
            call.enqueue(new Callback<BillValidationResponse>() {
                @Override
                public void onResponse(Call<BillValidationResponse> call, Response<BillValidationResponse> response) {
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    blurEffect.setVisibility(View.GONE);
                    if (response.isSuccessful() && response.body() != null) {
                        BillValidationResponse billValidationResponse = response.body();
                        List<BillData> billDataList = billValidationResponse.getData();

                        // Check if the data list is not null and contains items
                        if (billDataList != null && !billDataList.isEmpty()) {
                            // When several records come back, only the first one fills the three
                            // biller fields.
                            BillData billData = billDataList.get(0); // Access the first item
                            editBillerName.setText(billData.getUserName());
                            editBillerAmount.setText(billData.getBillAmount());
                            editBillerDueDate.setText(billData.getDueDate());
                        } else {
                            Toast.makeText(GasBill.this, "No bill data found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Covers both an error HTTP status and a successful status with no body.
                        Toast.makeText(GasBill.this, "Failed to validate bill", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BillValidationResponse> call, Throwable t) {
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    blurEffect.setVisibility(View.GONE);
                    Toast.makeText(GasBill.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
            blurEffect.setVisibility(View.GONE);
        }
    }

    private void payBill() {
        // Shows the same dimming overlay and animation as validateBill, and every exit path below
        // hides them again.
        View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        // Get data from UI
        String number = editNumber.getText().toString();
        String mobile = editMobile.getText().toString();
        String authHeader = sessionManager.getAppToken();
        Gas selectedOperator = findSelectedOperator();
        String operator = selectedOperator != null ? String.valueOf(selectedOperator.getId()) : "";
        // Taken from the user data cached in onCreate, not read from the session again.
        String userId = String.valueOf(userData.getId());

        // Only the consumer number, mobile and provider id are checked; the amount and other
        // biller fields are sent as they are, even when empty.
        if (!number.isEmpty() && !mobile.isEmpty() && !operator.isEmpty()) {
            // Create RequestBody objects
            String name=editBillerName.getText().toString();
            String dueDate=editBillerDueDate.getText().toString();
            String amount=editBillerAmount.getText().toString();
            RequestBody amountBody = RequestBody.create(amount, MultipartBody.FORM);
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
                        // Only the status code "TXN" counts as accepted. Any other code, including
                        // null, shows the server message and keeps the user on this screen to
                        // retry.
                        if ("TXN".equals(billPayResponse.getStatuscode())) {
                            Toast.makeText(GasBill.this, "Recharge Accepted: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            // The receipt gets the values exactly as sent or shown here. Note that
                            // "operator" carries the provider id string, not its name.
                            Intent intent = new Intent(GasBill.this, Gasrec.class);
                            intent.putExtra("number", number);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("operator", operator);
                            intent.putExtra("amount", amount);
                            intent.putExtra("name",name);
                            intent.putExtra("dueDate",dueDate);
                            startActivity(intent);
                            // Finishing removes this form from the back stack, so Back on the
                            // receipt does not return to the paid form.
                            finish();
                        } else {
                            Toast.makeText(GasBill.this, "Error: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // response.message() is the HTTP reason phrase, not a message from the
                        // response body.
                        Toast.makeText(GasBill.this, "Request failed: " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BillPayResponse> call, Throwable t) {
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    blurEffect.setVisibility(View.GONE);
                    Toast.makeText(GasBill.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
            blurEffect.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first provider whose name equals the displayed text exactly, case-sensitively,
     * or null when the list is unloaded or no name matches.
     */
    private Gas findSelectedOperator() {
        // Providers may not have loaded yet
        if (operatorList == null) {
            return null;
        }
        String operatorName = textViewSelectOperator.getText().toString();
        for (Gas operator : operatorList) {
            if (operator.getName().equals(operatorName)) {
                return operator;
            }
        }
        return null;
    }

    private void verifyTPINDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // Inflated with no parent, so the bottom sheet adopts it through setContentView below.
        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);

        EditText etTpin = bottomSheet.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheet.findViewById(R.id.btnVerify);

        // The digit pad is inflated separately and added next to the TPIN field by
        // setupCustomKeyboard. That method casts the field's parent to LinearLayout, so
        // dialog_tpin must keep etTpin directly inside a LinearLayout.
        View customKeyboard = LayoutInflater.from(this).inflate(R.layout.custom_keyboard, null);
        setupCustomKeyboard(customKeyboard, etTpin);

        // Hide the system keyboard
        dialog.setOnShowListener(dialogInterface -> {
            etTpin.requestFocus();
            etTpin.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etTpin.getWindowToken(), 0);
                }
            });
        });

        // Set up button for verification
        btnVerify.setOnClickListener(v -> {
            // An empty TPIN keeps the sheet open with a toast; any non-empty digits are sent
            // without a length check.
            if (etTpin.getText().toString().isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Enter TPIN");
            } else {
                // The sheet closes before the network check, so when offline the user must tap Pay
                // again to re-enter the TPIN.
                dialog.dismiss();
                if (AnupamUtils.isNetworkConnected(mContext)) {
                    // Proceed with the API call to verify TPIN
                    fetchMainBalance(etTpin.getText().toString());
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });

        dialog.setContentView(bottomSheet);
        dialog.show();
    }

    // Setup custom keyboard buttons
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

        // Delete always removes the final character, wherever the cursor is, and then moves the
        // cursor to the end. For example, "1234" with the cursor after "1" becomes "123" with the
        // cursor at 3.
        keyDel.setOnClickListener(v -> {
            String currentText = editText.getText().toString();
            if (!currentText.isEmpty()) {
                editText.setText(currentText.substring(0, currentText.length() - 1));
                editText.setSelection(editText.getText().length());
            }
        });

        // Add the custom keyboard to the dialog layout
        ((LinearLayout) editText.getParent()).addView(keyboardView);
    }

    // Append text to the EditText
    private void appendText(EditText editText, String text) {
        // Safeguard against invalid selection indices
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) start = 0;
        if (end < 0) end = 0;

        // Ensure that the indices are within the text length
        if (start > editText.getText().length()) start = editText.getText().length();
        if (end > editText.getText().length()) end = editText.getText().length();

        // Replace the selected text with the appended text
        editText.getText().replace(start, end, text, 0, text.length());

        // Update the cursor position
        editText.setSelection(start + text.length());
    }

    /**
     * Verifies the TPIN for the session user's id. On any successful response it first stores the
     * returned wallet balance, even when the TPIN is rejected, and then calls payBill only if the
     * TPIN is verified and the network is available.
     */
    private void fetchMainBalance(String strTPIN) {
        String authHeader = sessionManager.getAppToken();
        // Builds its own AuthService from ApiClient rather than using the field.
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);

        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The balance is saved before the TPIN result is checked, so a rejected TPIN
                    // still updates the stored balance.
                    sessionManager.setUserWalletBalance(response.body().getBalance());

                    if (response.body().isTpinVerified()) {
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            // payBill shows the overlay and starts the animation itself before its
                            // request is sent.
                            payBill();
                            lottieAnimationView.setVisibility(View.VISIBLE);
                            lottieAnimationView.playAnimation();
                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }
                    } else {
                        // A rejected TPIN shows an alert dialog, and no payment request is sent.
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                    }
                } else {
                    AnupamUtils.showToastMessage(mContext, "Balance fetch error");
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                // Only the animation is hidden here; the blur overlay is shown by validateBill and
                // payBill, not by this method.
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                AnupamUtils.showToastMessage(mContext, "Try Again");
            }
        });
    }

}
