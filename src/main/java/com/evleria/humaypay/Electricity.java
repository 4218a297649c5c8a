/*
 * Runs an electricity bill payment screen: it loads the provider list when created, lets the user
 * pick a provider in a searchable dialog, validates the bill for the entered number, mobile and
 * provider, and then asks for a TPIN before paying. Control follows button clicks and Retrofit
 * callbacks in a fixed order. fetchElectricityProviders fills operatorList, showOperatorDialog
 * writes the chosen name into textViewSelectOperator, and validateBill fills the biller fields and
 * swaps the fetch button for the pay button. The pay button opens verifyTPINDialog, whose verified
 * path reaches payBill. The chosen provider is kept only as its shown name and is matched back to
 * an Electric by findSelectedOperator whenever an id is needed; a successful payment hands the
 * entered values to Electricityrec.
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

public class Electricity extends AppCompatActivity {


    SessionManager sessionManager;
    Context mContext;
    /**
     * Read once in onCreate from the session; payBill uses its id as the paying user, while
     * fetchMainBalance reads the user data from the session again rather than using this field.
     */
    LoginResponse.UserData userData;
    private AuthService authService;
    private TextView textViewSelectOperator;
    /**
     * Stays null until the provider request succeeds; showOperatorDialog and findSelectedOperator
     * both treat null as no providers, so the selection dialog cannot open before that response
     * arrives.
     */
    private List<Electric> operatorList;
    private EditText editNumber, editMobile;

    private LottieAnimationView lottieAnimationView;



    /**
     * Filled from the first bill record that validateBill receives; whatever these fields hold at
     * pay time is what payBill sends as the amount and passes to the receipt as name and due date.
     */
    private EditText editBillerName, editBillerAmount, editBillerDueDate;
    /**
     * fetchButton is hidden and payButton shown only after a validation returns at least one bill
     * record, which is how the screen moves from lookup to payment.
     */
    private Button fetchButton,payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);
        mContext=this;
        sessionManager = new SessionManager(this);

        userData = sessionManager.getUserData();

        // Initialize the Toolbar
        Toolbar toolbar = findViewById(R.id.toolbarElectricity);
        setSupportActionBar(toolbar);

        // Set up the navigation icon click listener (back button)
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(); // Navigate back to the previous screen
            }
        });

        lottieAnimationView = findViewById(R.id.lottie_animation_view);


        editNumber = findViewById(R.id.editTextElectricityNumber);
        editMobile = findViewById(R.id.editTextBillerMobile);
        textViewSelectOperator = findViewById(R.id.textViewSelectOperator);

        editBillerName=findViewById(R.id.editTextBillerName);
        editBillerAmount=findViewById(R.id.editTextBillerAmount);
        editBillerDueDate=findViewById(R.id.editTextBillerDueDate);

        fetchButton=findViewById(R.id.fetchButton);
        payButton=findViewById(R.id.PayButton);


        // Initialize Retrofit service
        authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Fetch electricity providers from the API
        fetchElectricityProviders();

        // Set up operator selection dialog
        textViewSelectOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperatorDialog();
            }
        });

        // Set up fetch button listener
        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateBill();
            }
        });

        // Paying always starts with TPIN entry; payBill is reached only from a verified TPIN
        // response in fetchMainBalance.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyTPINDialog();
            }
        });
    }

    /**
     * Loads providers asynchronously with the session token as the auth header. On success the
     * body's data replaces operatorList; an unsuccessful HTTP response or a null body leaves the
     * list unchanged with no message, and only a transport failure shows a toast.
     */
    private void fetchElectricityProviders() {
        // Get the session token
        String authHeader = sessionManager.getAppToken();

        // Make the API call using the token
        Call<ElectricResponse> call = authService.getElectricityProviders(authHeader);
        call.enqueue(new Callback<ElectricResponse>() {
            @Override
            public void onResponse(Call<ElectricResponse> call, Response<ElectricResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // getData may itself yield null, which later reads the same as providers not
                    // loaded.
                    operatorList = response.body().getData();
                }
            }

            @Override
            public void onFailure(Call<ElectricResponse> call, Throwable t) {
                Toast.makeText(Electricity.this, "Failed to load providers", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens a plain dialog listing the loaded providers through OperatorAdapter, filtered by the
     * search text as it changes; tapping a row copies its name into textViewSelectOperator, the
     * only place the selection is kept.
     */
    private void showOperatorDialog() {
        // Stops here when the provider request has not returned yet, failed, or returned an empty
        // list.
        if (operatorList == null || operatorList.isEmpty()) {
            Toast.makeText(this, "No operators available", Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_search_operator);

        SearchView searchView = dialog.findViewById(R.id.searchViewOperator);
        ListView listView = dialog.findViewById(R.id.listViewOperators);
        TextView textViewNoResults = dialog.findViewById(R.id.textViewNoResults);

        // Set up the adapter
        final OperatorAdapter adapter = new OperatorAdapter(this, operatorList);
        listView.setAdapter(adapter);

        // Set up search view listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView itself, since filtering already
                // happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);

                // Show or hide the "No results" message based on filtered results
                if (adapter.getCount() == 0) {
                    textViewNoResults.setVisibility(View.VISIBLE);
                } else {
                    textViewNoResults.setVisibility(View.GONE);
                }

                return true;
            }
        });

        // Set item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter through the parent, not from operatorList by
                // position, so a tap on a filtered list picks the entry actually shown in that
                // row.
                Electric selectedOperator = (Electric) parent.getItemAtPosition(position);
                // Only the name is stored; findSelectedOperator matches it back by exact equality,
                // so two providers with the same name resolve to the first one in operatorList.
                textViewSelectOperator.setText(selectedOperator.getName());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the overlay and spinner, checks that number, mobile and a resolved provider id are all
     * present, then after a five-second delay posts the three values as multipart form parts;
     * every outcome hides the overlay again.
     */
    private void validateBill() {
        View blurEffect = findViewById(R.id.blurEffect);

        // Show spinner and blur effect before starting the operation
        blurEffect.setVisibility(View.VISIBLE);
        // Alpha 150 of 255 makes the black layer about 59 percent opaque over the form.
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));  // Semi-transparent black background
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();


        // The values are read now, before the delay, so edits made during the five seconds do not
        // change what is sent.
        String number = editNumber.getText().toString();
        String mobile = editMobile.getText().toString();
        Electric selectedOperator = findSelectedOperator();

        String authHeader = sessionManager.getAppToken();


        // An empty string means no provider: either none was chosen or the shown name matches
        // nothing in operatorList; the check below then rejects it.
        String operator= (selectedOperator != null) ? String.valueOf(selectedOperator.getId()) : "";

        // Only truly empty fields are rejected; text made of spaces passes this check and is sent
        // as typed.
        if (number.isEmpty() || mobile.isEmpty() || operator.isEmpty()) {

            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();  // Stop the animation
            lottieAnimationView.setVisibility(View.GONE);  // Hide the spinner
            blurEffect.setVisibility(View.GONE);

            return;
        }


        // Wait before calling the API
        new android.os.Handler().postDelayed(new Runnable() {
            // Runs on the main thread five seconds after the click, because the no-argument
            // Handler binds to the looper of the thread that created it.
            @Override
            public void run() {


                // Validate the bill
                Call<BillValidationResponse> call = authService.validateBill(authHeader, RequestBody.create(number, MultipartBody.FORM), RequestBody.create(mobile, MultipartBody.FORM), RequestBody.create(operator, MultipartBody.FORM));
                call.enqueue(new Callback<BillValidationResponse>() {
                    @Override
                    public void onResponse(Call<BillValidationResponse> call, Response<BillValidationResponse> response) {
                        // The overlay is cleared before the response is inspected so that every
                        // path through this callback removes it.
                        lottieAnimationView.cancelAnimation();
                        lottieAnimationView.setVisibility(View.GONE);
                        blurEffect.setVisibility(View.GONE);
                        if (response.isSuccessful() && response.body() != null) {

                            BillValidationResponse billValidationResponse = response.body();

                            List<BillData> billDataList = billValidationResponse.getData();

                            // Only the first record is shown even when several come back; an empty
                            // or null list leaves the fetch button in place so the user can
                            // validate again.
                            if (billDataList != null && !billDataList.isEmpty()) {
                                // Access the first object in the list
                                BillData billData = billDataList.get(0);

                                editBillerName.setText(billData.getUserName());
                                editBillerAmount.setText(billData.getBillAmount());
                                editBillerDueDate.setText(billData.getDueDate());


                                // Swapping the buttons is the only way the pay path becomes
                                // reachable from the screen.
                                fetchButton.setVisibility(View.GONE);
                                payButton.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(Electricity.this, "No bill data found", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(Electricity.this, "Failed to validate bill", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BillValidationResponse> call, Throwable t) {
                        lottieAnimationView.cancelAnimation();
                        lottieAnimationView.setVisibility(View.GONE);
                        blurEffect.setVisibility(View.GONE);
                        Toast.makeText(Electricity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }, 5000); // 5000 milliseconds delay (5 seconds)

    }

    /**
     * Re-reads number, mobile and provider and checks them as validateBill does, then posts
     * amount, mobile, provider id, user id and number as form parts. A status code of TXN opens
     * the receipt screen with the entered details and finishes this one; any other status or
     * failure only shows a toast and leaves the pay button available.
     */
    private void payBill() {

        View blurEffect = findViewById(R.id.blurEffect);
        blurEffect.setVisibility(View.GONE);
        // Show spinner and blur effect before starting the operation
        blurEffect.setVisibility(View.VISIBLE);
        blurEffect.setBackgroundColor(Color.argb(150, 0, 0, 0));  // Semi-transparent black background
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();


        String number = editNumber.getText().toString();
        String mobile = editMobile.getText().toString();
        String authHeader = sessionManager.getAppToken();
        Electric selectedOperator = findSelectedOperator();
        String operator= (selectedOperator != null) ? String.valueOf(selectedOperator.getId()) : "";
        // Requires the session user data loaded in onCreate to be present; its numeric id is sent
        // as text.
        String id=String.valueOf(userData.getId());


        if (number.isEmpty() || mobile.isEmpty() || operator.isEmpty()) {

            Toast.makeText(this, "Please fill all fields", Toast.LENGTH_SHORT).show();
            lottieAnimationView.cancelAnimation();  // Stop the animation
            lottieAnimationView.setVisibility(View.GONE);  // Hide the spinner
            blurEffect.setVisibility(View.GONE);
            return;
        }

        // Name and due date are not sent to the server; they are read only to pass on to the
        // receipt screen.
        String name=editBillerName.getText().toString();
        String dueDate=editBillerDueDate.getText().toString();

        String amount=editBillerAmount.getText().toString();


        // Send the bill pay request
        Call<BillPayResponse> call = authService.sendBillPayRequest(authHeader,
                RequestBody.create(amount, MultipartBody.FORM),
                RequestBody.create(mobile, MultipartBody.FORM),
                RequestBody.create(operator, MultipartBody.FORM),
                RequestBody.create(id, MultipartBody.FORM),
                RequestBody.create(number, MultipartBody.FORM)


        );

        call.enqueue(new Callback<BillPayResponse>() {
            @Override
            public void onResponse(Call<BillPayResponse> call, Response<BillPayResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    BillPayResponse billPayResponse = response.body();

                    // Calling equals on the literal means a missing status code counts as an error
                    // instead of throwing.
                    if ("TXN".equals(billPayResponse.getStatuscode())) {
                        Toast.makeText(Electricity.this, "Recharge Accepted: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();



                        // Pass the bill details to the receipt screen
                        Intent intent = new Intent(Electricity.this, Electricityrec.class);
                        // These extra keys must match the ones Electricityrec reads; operator
                        // carries the provider id, not its display name.
                        intent.putExtra("number", number);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("operator", operator);
                        intent.putExtra("amount", amount);
                        intent.putExtra("name", name);
                        intent.putExtra("dueDate", dueDate);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so going back from
                        // the receipt does not return to an already paid bill.
                        finish();

                    } else {
                        Toast.makeText(Electricity.this, "Error: " + billPayResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Electricity.this, "Request failed: " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BillPayResponse> call, Throwable t) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                blurEffect.setVisibility(View.GONE);
                Toast.makeText(Electricity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }



    // Helper method to find the selected operator from the list
    private Electric findSelectedOperator() {
        // Returns null when providers are not loaded or when the label text matches no provider
        // name; callers turn null into an empty id.
        if (operatorList == null) {
            return null;
        }
        String operatorName = textViewSelectOperator.getText().toString();
        for (Electric operator : operatorList) {
            // Exact, case-sensitive comparison with the label text; the first provider with that
            // name wins.
            if (operator.getName().equals(operatorName)) {
                return operator;
            }
        }
        return null;
    }




    // TPIN verify

    private void verifyTPINDialog() {
        // Shows a bottom sheet for the TPIN with a numeric keypad built into the layout in place
        // of the system keyboard; Verify with a non-empty value closes the sheet and, if the
        // network check passes, sends the TPIN to fetchMainBalance.
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.dialog_tpin, null);

        final EditText etTpin = bottomSheetView.findViewById(R.id.etTpin);
        final Button btnVerify = bottomSheetView.findViewById(R.id.btnVerify);

        View customKeyboardView = LayoutInflater.from(this).inflate(R.layout.custom_keyboard, null);
        // The keypad is inserted into the TPIN field's parent by setupCustomKeyboard, so it must
        // be set up before the sheet is shown.
        setupCustomKeyboard(customKeyboardView, etTpin);

        // Focus places the cursor in the field for the keypad, and the system keyboard is hidden
        // from a runnable posted to the field, so the hide call runs after the show has been
        // handled.
        dialog.setOnShowListener(dialogInterface -> {
            etTpin.requestFocus();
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
                } else AnupamUtils.networkErrorMessage(mContext);
            }
        });

        dialog.setContentView(bottomSheetView);
        dialog.show();
    }





    /**
     * Binds the ten digit keys to appendText and a delete key that drops the last character, then
     * adds the keypad view as the last child of the field's parent layout.
     */
    private void setupCustomKeyboard(View keyboardView, final EditText editText) {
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
                // Delete always removes the final character regardless of cursor position, then
                // moves the cursor to the end; for 1234 the text becomes 123 with the cursor at 3.
                editText.setText(currentText.substring(0, currentText.length() - 1));
                editText.setSelection(editText.getText().length());
            }
        });
        // The cast requires the field's direct parent in dialog_tpin to be a LinearLayout; any
        // other parent type throws ClassCastException.
        LinearLayout layout = (LinearLayout) editText.getParent();
        layout.addView(keyboardView);
    }

    /**
     * Inserts the text at the cursor, replacing any selected range, then places the cursor just
     * after what was inserted.
     */
    private void appendText(EditText editText, String text) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        // Ensure the start and end values are valid
        if (start < 0) start = 0;
        // The selection getters return -1 when the field has no cursor, so both ends are pulled
        // into the range from 0 to the text length before use.
        if (end < 0) end = 0;

        // Adjust start and end if they are out of bounds
        if (start > editText.getText().length()) {
            start = editText.getText().length();
        }
        if (end > editText.getText().length()) {
            end = editText.getText().length();
        }

        // min and max also cover a selection made backwards; for text 12 with start 2 and end 0,
        // pressing 5 replaces both characters, leaving 5 with the cursor at 1.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text, 0, text.length());

        // Adjust the cursor position after appending
        int newSelectionStart = Math.min(start, end) + text.length();
        editText.setSelection(newSelectionStart);
    }


    /**
     * Sends the user id and TPIN for verification through a newly created AuthService. On a
     * successful body it stores the returned balance in the session first, then calls payBill only
     * when the TPIN is verified and the network check passes.
     */
    private void fetchMainBalance(String strTPIN) {
        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<UserWalletResponse> call = authService.verifyTpin(authHeader, String.valueOf(sessionManager.getUserData().getId()), strTPIN);
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                lottieAnimationView.cancelAnimation();
                lottieAnimationView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    // The balance is stored even when the TPIN turns out to be invalid.
                    sessionManager.setUserWalletBalance(response.body().getBalance());
                    if (response.body().isTpinVerified()) {
                        AnupamUtils.showToastMessage(mContext, "TPIN Successfully Verified");
                        if (AnupamUtils.isNetworkConnected(mContext)) {
                            // payBill returns after queuing its request, so the two spinner lines
                            // after it run before any payment callback, and those callbacks hide
                            // the spinner again.
                            payBill();
                            lottieAnimationView.setVisibility(View.VISIBLE);
                            lottieAnimationView.playAnimation();
                        }else         AnupamUtils.networkErrorMessage(mContext);
                    } else {
                        // An unverified TPIN stops here; the pay button stays visible, so the user
                        // can open verifyTPINDialog again.
                        AnupamUtils.showAlertMessageInDialog(mContext, "Invalid TPIN");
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
