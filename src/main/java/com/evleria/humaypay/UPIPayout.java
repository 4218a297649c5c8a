/*
 * Lists the user's saved UPI beneficiaries fetched from the server, filters them as the user types
 * in the search view, and opens UPIPayment for a tapped row. Rows report verify and remove taps
 * back through the adapter's listener interfaces. These send a "upiverify" or "deleteupi" request,
 * and a success dialog then fetches the list again when the user dismisses it. The adapter is
 * created only after the first successful fetch, so code that touches it either checks for null or
 * can only run from its rows.
 */
package com.evleria.humaypay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UPIPayout extends AppCompatActivity implements UPIPayoutAdapter.OnVerifyClickListener, UPIPayoutAdapter.OnAccountRemoveClickListener {
    /**
     * Shown only around the verify and delete requests; the list fetch dismisses it but never
     * shows it.
     */
    ProgressDialog progressDialog;
    Context mContext;
    private ListView listViewUPIPayout;
    private UPIPayoutAdapter adapter;
    private SearchView searchView;
    /**
     * The last list returned by the server; it is replaced, and a new adapter is built, on every
     * successful fetch.
     */
    private List<UPIPayoutData> payoutDataList;
    SessionManager sessionManager;
    /**
     * Cached from the session in onCreate and sent as a string with every request.
     */
    private int userId;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upipayout);
        mContext = this;

        sessionManager = new SessionManager(mContext);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading...");

        searchView = findViewById(R.id.search_viewupi);
        // The listener is set before any adapter exists; onQueryTextChange checks for that.
        setupSearchView(); // Initialize search view

        userId = sessionManager.getUserData().getId();

        Toolbar toolbar = findViewById(R.id.toolbarUP);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        addButton = findViewById(R.id.addupi_button);
        // This screen finishes on the way to adding an account, so the list is only reloaded when
        // UPIPayout is opened again.
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(UPIPayout.this, UPIAddAccount.class);
            startActivity(intent);
            finish();
        });

        listViewUPIPayout = findViewById(R.id.listViewUPIPayout);
        listViewUPIPayout.setOnItemClickListener((parent, view, position, id) -> {
            // The row is looked up through the adapter rather than payoutDataList, so the position
            // is resolved against the adapter's current items. The extras use the keys UPIPayment
            // reads, and this screen stays open, so back returns to the list.
            UPIPayoutData selectedData = (UPIPayoutData) adapter.getItem(position);

            Intent intent = new Intent(UPIPayout.this, UPIPayment.class);
            intent.putExtra("BENE_ID", String.valueOf(selectedData.getId()));
            intent.putExtra("NAME", selectedData.getName());
            intent.putExtra("VPA", selectedData.getVpa());
            intent.putExtra("MOBILE", selectedData.getMobile());
            startActivity(intent);
        });

        String authHeader = sessionManager.getAppToken();
        // First load of the list, using the token and user id from the session.
        fetchUPIPayoutData(authHeader, String.valueOf(userId));
    }

    private void setupSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the first successful fetch there is no adapter, so typing has no effect.
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    /**
     * Fetches the beneficiary list. It shows the list only when the HTTP call succeeds and the
     * status field in the body is 200; otherwise it shows a toast or logs the error details.
     */
    private void fetchUPIPayoutData(String authHeader, String userId) {
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<UPIPayoutResponse> call = authService.getUPIPayoutData(authHeader, userId);

        call.enqueue(new Callback<UPIPayoutResponse>() {
            @Override
            public void onResponse(Call<UPIPayoutResponse> call, Response<UPIPayoutResponse> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    UPIPayoutResponse upiPayoutResponse = response.body();
                    // This is a status field inside the body, separate from the HTTP code already
                    // checked on the line above.
                    if (upiPayoutResponse.getStatus() == 200) {
                        payoutDataList = upiPayoutResponse.getData();

                        // Display the payout data list in the ListView
                        displayPayoutDataList(payoutDataList);
                    } else {
                        Toast.makeText(UPIPayout.this, "No data available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    handleResponseError(response);
                }
            }

            @Override
            public void onFailure(Call<UPIPayoutResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(UPIPayout.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("UPIPayoutActivity", "API Call Failure: " + t.getMessage(), t);
            }
        });
    }

    /**
     * Logs the HTTP message, code and error body, then shows the code in a toast. It is also
     * reached on an HTTP success with a null body, when the error body can be null; the resulting
     * exception is caught, so the toast still appears.
     */
    private void handleResponseError(Response<?> response) {
        Log.e("UPIPayoutActivity", "Response Error: " + response.message() + ", Code: " + response.code());
        try {
            String errorBody = response.errorBody().string();
            Log.e("UPIPayoutActivity", "Error Body: " + errorBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(UPIPayout.this, "Failed to fetch data. Response code: " + response.code(), Toast.LENGTH_LONG).show();
    }

    private void displayPayoutDataList(List<UPIPayoutData> payoutDataList) {
        // A new adapter replaces the old one on each fetch, with this activity as its listener for
        // verify and remove taps.
        adapter = new UPIPayoutAdapter(UPIPayout.this, payoutDataList, this);
        listViewUPIPayout.setAdapter(adapter);
    }

    /**
     * Called by an adapter row, so the adapter exists here; a network check runs before the verify
     * request.
     */
    @Override
    public void onVerifyClick(int position) {
        UPIPayoutData upiPayoutData = (UPIPayoutData) adapter.getItem(position);
        String beneId = String.valueOf(upiPayoutData.getId());

        if (AnupamUtils.isNetworkConnected(mContext)) {
            upiVerify(userId, beneId);
        } else {
            AnupamUtils.networkErrorMessage(mContext);
        }
    }

    /**
     * Shows the dialog and asks the server to verify the beneficiary with type "upiverify". A
     * "TXN" status code opens a dialog that reloads the list when the user closes it; any other
     * code or failure shows a dialog with the message.
     */
    private void upiVerify(int userId, String beneId) {
        progressDialog.show();
        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        Call<UPIPayoutVerifyBankResponse> call = authService.upiVerify(authHeader, String.valueOf(userId), "upiverify",beneId);
        call.enqueue(new Callback<UPIPayoutVerifyBankResponse>() {
            @Override
            public void onResponse(Call<UPIPayoutVerifyBankResponse> call, Response<UPIPayoutVerifyBankResponse> response) {

                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    UPIPayoutVerifyBankResponse accountResponse = response.body();
                    if ("TXN".equals(accountResponse.getStatuscode())) {
                        showMessage("UPIPayout", accountResponse.getMessage());
                    } else {
                        showErrorMessage("UPIPayout Error", accountResponse.getMessage());
                    }
                } else {
                    showErrorMessage("UPI Payout Failed", "Failed to verify account");
                }
            }

            @Override
            public void onFailure(Call<UPIPayoutVerifyBankResponse> call, Throwable t) {
                progressDialog.dismiss();
                showErrorMessage("UPI Payout Response Error", t.getMessage());
            }
        });
    }

    /**
     * Sends the delete request with the type given by the caller and reports the result like
     * upiVerify, including the reload after success.
     */
    private void upidelet(String authHeader, String userId, String type,String beneId) {
        progressDialog.show();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        Call<UPIPayoutVerifyBankResponse> call = authService.upidelet(authHeader, userId, type, beneId);
        call.enqueue(new Callback<UPIPayoutVerifyBankResponse>() {
            @Override
            public void onResponse(Call<UPIPayoutVerifyBankResponse> call, Response<UPIPayoutVerifyBankResponse> response) {

                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    UPIPayoutVerifyBankResponse accountResponse = response.body();
                    if ("TXN".equals(accountResponse.getStatuscode())) {
                        showMessage("UPIPayout", accountResponse.getMessage());
                    } else {
                        showErrorMessage("UPIPayout Error", accountResponse.getMessage());
                    }
                } else {
                    showErrorMessage("UPI Payout Failed", "Failed to verify account");
                }
            }

            @Override
            public void onFailure(Call<UPIPayoutVerifyBankResponse> call, Throwable t) {
                progressDialog.dismiss();
                showErrorMessage("UPI Payout Response Error", t.getMessage());
            }
        });
    }


    // Implement the interface method for removing an account
    @Override
    public void onRemoveClick(int position, UPIPayoutData payoutData) {
        new AlertDialog.Builder(mContext)
                .setTitle("Confirm Removal")
                .setMessage("Are you sure you want to remove this account?")
                .setPositiveButton("Yes", (dialog1, which) -> {
                    String beneId = String.valueOf(payoutData.getId());
                    String authHeader = sessionManager.getAppToken();
                    // The adapter row is removed right after the request is queued, before any
                    // reply arrives; on success the later reload gets the list from the server
                    // again.
                    String type = "deleteupi";

                    // Call the delete function here
                    upidelet(authHeader, String.valueOf(userId), type, beneId);

                    // Remove the selected account and refresh the adapter
                    adapter.remove(payoutData);
                })
                .setNegativeButton("No", (dialog1, which) -> dialog1.dismiss())
                .show();
    }
    /**
     * Set in onCreate.
     */
    ImageButton addButton;
    /**
     * Shows a dialog that cannot be cancelled. Pressing Okay closes it and, if a network is
     * available, fetches the list again, so after a verify or delete the rows match the server.
     */
    private void showMessage(String strTitle, String strMessage) {
        new AlertDialog.Builder(this)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setCancelable(false)
                .setNegativeButton("Okay", (dialog, which) -> {
                    dialog.cancel();

                    String authHeader =sessionManager.getAppToken();
                    if (AnupamUtils.isNetworkConnected(mContext)) {
                        fetchUPIPayoutData(authHeader,String.valueOf(userId));
                    } else {
                        AnupamUtils.networkErrorMessage(mContext);
                    }

                })
                .create()
                .show();
    }

    /**
     * Shows a dialog that cannot be cancelled; Okay only closes it, and the list is left as it is.
     */
    private void showErrorMessage(String strTitle, String strMessage) {
        new AlertDialog.Builder(this)
                .setTitle(strTitle)
                .setMessage(strMessage)
                .setCancelable(false)
                .setNegativeButton("Okay", (dialog, which) -> dialog.cancel())
                .create()
                .show();
    }
}
