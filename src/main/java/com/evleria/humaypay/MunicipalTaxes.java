/*
 * Runs a municipal tax payment screen in three stages, each backed by the server. On creation it
 * loads the municipal providers into operatorList, and the user picks one from a searchable
 * dialog. The fetch button then validates the bill and pre-fills the name, amount and due date.
 * The pay button opens a TPIN bottom sheet with its own digit pad, and a verified TPIN leads to
 * payBill, which submits the payment and opens the receipt screen when the status code is "TXN".
 * The chosen provider lives only as the text of textViewSelectOperator and is looked up again by
 * name before each request.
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

public class MunicipalTaxes extends AppCompatActivity {
    /**
     * Hidden after a successful validation, at which point payButton is shown in its place.
     */
    private Button fetchButton;
    private Button payButton;
    /**
     * Played over the dimmed blurEffect overlay while a network call is in progress, and hidden
     * again in both the success and failure callbacks.
     */
    private LottieAnimationView lottieAnimationView;
    /**
     * Holds the chosen provider's name. findSelectedOperator matches this text against
     * operatorList, so it must equal a Municipal name exactly for any request to go out.
     */
    private TextView textViewSelectOperator;
    private EditText editNumber;
    private EditText editMobile;
    /**
     * The biller name, amount and due date fields are filled from the validation response. payBill
     * reads them back for the receipt extras, and the amount field also supplies the amount that
     * is sent.
     */
    private EditText editBillerName;
    private EditText editBillerAmount;
    private EditText editBillerDueDate;
    private AuthService authService;

    /**
     * Stays null until fetchMunicipalityProviders gets a successful response. While it is null,
     * showOperatorDialog refuses to open and findSelectedOperator returns null, so validation and
     * payment both stop at their field checks.
     */
    private List<Municipal> operatorList;
    Context mContext;
    SessionManager sessionManager;
    /**
     * Read once in onCreate. payBill takes the user id it sends from this object.
     */
    LoginResponse.UserData userData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_municipal_taxes);
        mContext  = this;
        // The session manager supplies the app token that is passed as the auth header on every
        // request here.
        sessionManager=new SessionManager(mContext);
        userData = sessionManager.getUserData();

        Toolbar toolbar = findViewById(R.id.toolbarMunicipal);
        setSupportActionBar(toolbar);

// Handle back press from the toolbar navigation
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
        // A single Retrofit service shared by the provider, validation and payment calls.
        authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // Fetch operators from API
        fetchMunicipalityProviders();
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
    /**
     * Requests the provider list with the app token and stores the response's data list. A
     * non-success status or an empty body leaves operatorList unchanged without a message; only a
     * transport failure shows a toast.
     */
    private void fetchMunicipalityProviders() {
        String authHeader = sessionManager.getAppToken();
        Call<MunicipalityResponse> call = authService.getMunicipalityProviders(authHeader);
        call.enqueue(new Callback<MunicipalityResponse>() {
            @Override
            public void onResponse(Call<MunicipalityResponse> call, Response<MunicipalityResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    operatorList = response.body().getData();
                }
            }

            @Override
            public void onFailure(Call<MunicipalityResponse> call, Throwable t) {
                Toast.makeText(MunicipalTaxes.this, "Failed to load providers", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Opens a dialog that lists operatorList with a search box. Choosing a row copies its name
     * into textViewSelectOperator, which is the only record of the selection.
     */
    private void showOperatorDialog() {
        if (operatorList == null || operatorList.isEmpty()) {
            Toast.makeText(this, "No operators available", Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_search_operator);

        SearchView searchView = dialog.findViewById(R.id.searchViewOperator);
        ListView listView = dialog.findViewById(R.id.listViewOperators);
        TextView textViewNoResults = dialog.findViewById(R.id.textViewNoResults);

        // The adapter's filter narrows the rows in place as the search text changes.
        final MunicipalTaxesAdapter adapter = new MunicipalTaxesAdapter(this, operatorList);
        listView.setAdapter(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent rather than from operatorList by index, so
                // the row the user tapped is the one returned even while a search filter is
                // applied.
                Municipal selectedOperator = (Municipal) parent.getItemAtPosition(position);
                textViewSelectOperator.setText(selectedOperator.getName());
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Shows the overlay, then checks that the number, mobile and provider are all present. If so,
     * it waits before posting them to the validation endpoint. The first BillData entry fills the
     * biller fields and swaps the fetch button for the pay button.
     */
    private void validateBill() {
        View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));

        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        final String number = editNumber.getText().toString();
        final String mobile = editMobile.getText().toString();
        Municipal selectedOperator = findSelectedOperator();
        String authHeader = sessionManager.getAppToken();
        // The provider id is sent as a string. An empty string means no provider matched, which
        // fails the check below: for example, if the selector still shows text that is not a
        // provider name, operator is "" and the user sees "Please fill all fields".
        final String operator = selectedOperator != null ? String.valueOf(selectedOperator.getId()) : "";

        if (!number.isEmpty() && !mobile.isEmpty() && !operator.isEmpty()) {
            // Send the validation request after a fixed delay while the animation plays
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Each value is sent as its own form-typed part of the multipart request.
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

                                if (billDataList != null && !billDataList.isEmpty()) {
                                    // Only the first entry is used; any further entries in the
                                    // list are ignored.
                                    BillData billData = billDataList.get(0);
                                    // Pre-fill the fields with the response data
                                    editBillerName.setText(billData.getUserName());
                                    editBillerAmount.setText(billData.getBillAmount());
                                    editBillerDueDate.setText(billData.getDueDate());

                                    // Update UI
                                    fetchButton.setVisibility(View.GONE);
                                    payButton.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(MunicipalTaxes.this, "No bill data found", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(MunicipalTaxes.this, "Failed to validate bill", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BillValidationResponse> call, Throwable t) {
                            lottieAnimationView.cancelAnimation();
                            lottieAnimationView.setVisibility(View.GONE);
                            blurEffect.setVisibility(View.GONE);
                            Toast.makeText(MunicipalTaxes.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, 5000);
        } else {
            // No request runs on this path, so the overlay and animation are hidden right away.
            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
            blurEffect.setVisibility(View.GONE);
        }
    }
    /**
     * Sends the payment without any delay. It re-checks the number, mobile and provider, then
     * posts the amount field, mobile, provider id, user id and number. The name, due date and
     * amount are read before the call, so the receipt gets the values shown when the payment was
     * submitted.
     */
    private void payBill() {
        View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.GONE);
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));

        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();

        final String number = editNumber.getText().toString();
        final String mobile = editMobile.getText().toString();
        String authHeader = sessionManager.getAppToken();
        Municipal selectedOperator = findSelectedOperator();
        final String operator = selectedOperator != null ? String.valueOf(selectedOperator.getId()) : "";

        // The user id comes from the userData captured in onCreate, not from a fresh session read.
        String userId=String.valueOf(userData.getId());

        if (!number.isEmpty() && !mobile.isEmpty() && !operator.isEmpty()) {

            String name = editBillerName.getText().toString();
            String duedate = editBillerDueDate.getText().toString();
            String amountValue = editBillerAmount.getText().toString();
            // The amount is sent as raw text with no parsing. The check above covers only the
            // number, mobile and provider, so an empty amount field is still sent.
            RequestBody amount = RequestBody.create(editBillerAmount.getText().toString(), MultipartBody.FORM);
            RequestBody mobileBody = RequestBody.create(mobile, MultipartBody.FORM);
            RequestBody operatorBody = RequestBody.create(operator, MultipartBody.FORM);
            RequestBody userIdBody = RequestBody.create(userId, MultipartBody.FORM);
            RequestBody numberBody = RequestBody.create(number, MultipartBody.FORM);

            // Start the API call immediately
            Call<BillPayResponse> call = authService.sendBillPayRequest(
                    authHeader, amount, mobileBody, operatorBody, userIdBody, numberBody
            );
            call.enqueue(new Callback<BillPayResponse>() {
                @Override
                public void onResponse(Call<BillPayResponse> call, Response<BillPayResponse> response) {
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    blurEffect.setVisibility(View.GONE);

                    if (response.isSuccessful() && response.body() != null) {
                        BillPayResponse billPayResponse = response.body();
                        // Only the status code "TXN" counts as accepted. Any other code, even on
                        // an HTTP success, shows the server's message and keeps the user on this
                        // screen.
                        if ("TXN".equals(billPayResponse.getStatuscode())) {
                            Toast.makeText(MunicipalTaxes.this, "Recharge Accepted: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(MunicipalTaxes.this, Municipalrec.class);
                            intent.putExtra("number", number);
                            intent.putExtra("mobile", mobile);
                            // The "operator" extra holds the provider id, not its display name.
                            intent.putExtra("operator", operator);
                            intent.putExtra("amount", amountValue);
                            intent.putExtra("name", name);
                            intent.putExtra("dueDate", duedate);
                            startActivity(intent);
                            // Finishing this activity removes it from the back stack, so pressing
                            // back on the receipt screen does not return here.
                            finish();
                        } else {
                            Toast.makeText(MunicipalTaxes.this, "Error: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MunicipalTaxes.this, "Request failed: " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BillPayResponse> call, Throwable t) {
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setVisibility(View.GONE);
                    blurEffect.setVisibility(View.GONE);
                    Toast.makeText(MunicipalTaxes.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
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
     * Searches the list in order for an exact name match and returns the first one, so duplicate
     * names resolve to the earlier entry. It returns null when the list is not loaded or no name
     * matches.
     */
    private Municipal findSelectedOperator() {
        if (operatorList == null) {
            return null;
        }
        String operatorName = textViewSelectOperator.getText().toString();
        for (Municipal operator : operatorList) {
            if (operator.getName().equals(operatorName)) {
                return operator;
            }
        }
        return null;
    }
    /**
     * Builds the TPIN bottom sheet, with a custom digit pad appended under the entry field. The
     * system keyboard is hidden once the sheet is shown. The verify button dismisses the sheet and
     * calls fetchMainBalance only when a TPIN was entered and the network is connected.
     */
    private void verifyTPINDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheet = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);

        EditText etTpin = bottomSheet.findViewById(R.id.etTpin);
        Button btnVerify = bottomSheet.findViewById(R.id.btnVerify);

        // Setup custom keyboard
        View customKeyboard = LayoutInflater.from(this).inflate(R.layout.custom_keyboard, null);
        setupCustomKeyboard(customKeyboard, etTpin);

        dialog.setOnShowListener(dialogInterface -> {
            etTpin.requestFocus();
            // Posting delays the hide until after the field has taken focus and has a window
            // token.
            etTpin.post(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etTpin.getWindowToken(), 0);
                }
            });
        });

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
     * Wires ten digit keys and a delete key to the field. Delete drops the last character whatever
     * the cursor position and then moves the cursor to the end. The pad is added to the field's
     * parent, which must be a LinearLayout or the cast throws ClassCastException.
     */
    private void setupCustomKeyboard(View keyboardView, EditText editText) {
        // Set up number and delete buttons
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
        keyDel.setOnClickListener(v -> {
            String currentText = editText.getText().toString();
            if (!currentText.isEmpty()) {
                editText.setText(currentText.substring(0, currentText.length() - 1));
                editText.setSelection(editText.getText().length());
            }
        });

        // Add keyboard view to the layout
        ((LinearLayout) editText.getParent()).addView(keyboardView);
    }

    /**
     * Replaces the current selection with the given text, after clamping both ends to the range 0
     * to length; a missing selection (-1) becomes 0. For example, with "12" and the cursor at 1,
     * tapping "9" gives "192" with the cursor at 2.
     */
    private void appendText(EditText editText, String text) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) start = 0;
        if (end < 0) end = 0;
        if (start > editText.getText().length()) start = editText.getText().length();
        if (end > editText.getText().length()) end = editText.getText().length();

        // Taking min and max handles a selection whose start lies after its end.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());
        int newSelectionStart = Math.min(start, end) + text.length();
        editText.setSelection(newSelectionStart);
    }
    /**
     * Sends the session user's id and the TPIN to the verification endpoint. On a successful
     * response it stores the returned wallet balance, then runs payBill only if the TPIN is
     * verified and the network is connected.
     */
    private void fetchMainBalance(String strTPIN) {
        String authHeader =sessionManager.getAppToken();
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<UserWalletResponse> call = apiService.verifyTpin(authHeader,String.valueOf(sessionManager.getUserData().getId()), strTPIN);

        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    // The balance is stored before the TPIN check, so even a response for an
                    // invalid TPIN updates the wallet balance in the session.
                    sessionManager.setUserWalletBalance(response.body().getBalance());
                    if(!(response.body().isTpinVerified()))
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
                    else{
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            payBill();
                            lottieAnimationView.setVisibility(View.VISIBLE);
                            lottieAnimationView.playAnimation();
                        } else {
                            AnupamUtils.networkErrorMessage(mContext);
                        }
                    }
                } else {
                    AnupamUtils.showToastMessage(mContext, "Balance fetch error");
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                AnupamUtils.showToastMessage(mContext, "Try Again");
            }
        });
    }
}
