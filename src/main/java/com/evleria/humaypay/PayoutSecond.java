/*
 * Lists the payout beneficiaries for the mobile number passed in the intent and lets the user
 * search them, add one, or pick one to pay. loadBeneficiaries runs from onCreate, again on every
 * onResume, and after AddNewPayoutAccount returns RESULT_OK, so a first start sends two requests.
 * A successful reply replaces beneficiaryList; a failed one shows a toast and falls back to a JSON
 * list passed in the intent. updateAdapter builds the adapter from the first non-null list and
 * later only refreshes it. A row tap opens PayoutPayment with that beneficiary's details.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayoutSecond extends AppCompatActivity {

    private ListView listView;
    private NewPayoutBeneficiaryAdapter adapter;
    ImageButton addButton;
    /**
     * Holds the latest list from the server or from the intent fallback, and stays null until one
     * arrives.
     */
    private List<Beneficiary> beneficiaryList;
    private String mobileNumber;
    private LottieAnimationView lottieAnimationView;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_second);

        initializeViews();
        setupListeners();
        loadBeneficiaries();
    }

    private void initializeViews() {
        listView = findViewById(R.id.account_list_view);
        addButton = findViewById(R.id.add_button);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);
        searchView = findViewById(R.id.search_view);
        // Without this extra, loadBeneficiaries sends nothing and the fallback list is never used.
        mobileNumber = getIntent().getStringExtra("mobile_number");
    }

    private void setupListeners() {
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddNewPayoutAccount.class);
            // Request code 1 is the value onActivityResult checks before reloading.
            startActivityForResult(intent, 1);
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterBeneficiaries(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterBeneficiaries(newText);
                return false;
            }
        });
    }

    private void filterBeneficiaries(String query) {
        // Until the first list arrives there is no adapter, so text typed before then filters
        // nothing.
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
    }

    public void refreshBeneficiaryList() {
        loadBeneficiaries();
    }

    private void loadBeneficiaries() {
        if (mobileNumber != null) {
            AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
            Call<NewPayoutResponse> call = apiService.getBeneficiaries(mobileNumber);
            call.enqueue(new Callback<NewPayoutResponse>() {
                @Override
                public void onResponse(Call<NewPayoutResponse> call, Response<NewPayoutResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // A null data list leaves beneficiaryList null, and updateAdapter then
                        // changes nothing.
                        beneficiaryList = response.body().getData();
                        updateAdapter();
                    } else {
                        handleApiFailure();
                    }
                }

                @Override
                public void onFailure(Call<NewPayoutResponse> call, Throwable t) {
                    handleApiFailure();
                }
            });
        }
    }

    private void handleApiFailure() {
        Toast.makeText(this, "Failed to load beneficiaries", Toast.LENGTH_SHORT).show();
        // The fallback is read only when a request fails. If the extra is absent, the toast is the
        // only result.
        String beneficiaryListJson = getIntent().getStringExtra("beneficiary_list");
        if (beneficiaryListJson != null) {
            // The TypeToken keeps the generic element type, so Gson builds Beneficiary objects
            // rather than plain maps.
            Type type = new TypeToken<List<Beneficiary>>(){}.getType();
            beneficiaryList = new Gson().fromJson(beneficiaryListJson, type);
            updateAdapter();
        }
    }

    private void updateAdapter() {
        if (adapter == null && beneficiaryList != null) {
            // The adapter is built on the first load with a list; later loads refresh its lists.
            adapter = new NewPayoutBeneficiaryAdapter(this, beneficiaryList, lottieAnimationView, beneficiary -> {
                Intent intent = new Intent(this, PayoutPayment.class);
                intent.putExtra("ACCOUNT_NAME", beneficiary.getBankName());
                intent.putExtra("NAME", beneficiary.getName());
                intent.putExtra("IFSC", beneficiary.getIfscCode());
                intent.putExtra("ACCOUNT_NO", beneficiary.getAccountNo());
                intent.putExtra("BENEFICIARY_ID", beneficiary.getId());
                startActivity(intent);
            });
            listView.setAdapter(adapter);
        } else if (beneficiaryList != null) {
            adapter.updateData(beneficiaryList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the add screen reloads here, though onResume also reloads when the
        // activity returns.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshBeneficiaryList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBeneficiaryList();
    }
}
