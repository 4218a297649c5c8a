/*
 * Lists saved payout beneficiaries for the mobile number passed in the intent, with search
 * filtering, an add button, and a tap that opens PayoutPaymentFirst for the chosen entry. The list
 * is fetched from the server in onCreate, again in every onResume, and after the add screen
 * returns RESULT_OK. On any fetch failure, it falls back to a JSON list carried in the intent.
 * Each load replaces beneficiaryList and builds a new adapter, so any active search filter is not
 * carried over.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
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

public class PayoutFirst extends AppCompatActivity {

    private ListView listView;
    /**
     * Replaced as a whole on each load, either from the API body or from the intent's JSON.
     */
    private List<Beneficiary> beneficiaryList;
    ImageButton addButton;
    private LottieAnimationView lottieAnimationView;
    private NewPayoutBeneficiaryAdapter adapter;
    private SearchView searchView;
    /**
     * When this extra is absent, loadBeneficiaries makes no request and the list stays empty.
     */
    private String mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_first);

        // Initialize views
        initializeViews();

        // Setup listeners
        setupListeners();

        // Load beneficiaries
        loadBeneficiaries();
    }

    private void initializeViews() {
        listView = findViewById(R.id.account_list_view);
        addButton = findViewById(R.id.add_button);
        lottieAnimationView = findViewById(R.id.lottie_animation_view);
        searchView = findViewById(R.id.search_view);
        mobileNumber = getIntent().getStringExtra("mobile_number");
    }


    private void setupListeners() {
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddNewPayoutAccountFirst.class);
            // Request code 1 is the value onActivityResult checks before reloading.
            startActivityForResult(intent, 1);
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterBeneficiaries(query);
                // Returning false leaves the SearchView's default submit handling in place.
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
        // The adapter is null until the first load completes, so text typed before then filters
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
                    // A 2xx response with an empty body takes the same fallback path as an error.
                    if (response.isSuccessful() && response.body() != null) {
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

    // Falls back to the beneficiary list passed in the intent as JSON
    private void handleApiFailure() {
        // The "beneficiary_list" extra is parsed with Gson. If that extra is absent, the list and
        // adapter keep whatever they held before.
        Toast.makeText(PayoutFirst.this, "Failed to load beneficiaries", Toast.LENGTH_SHORT).show();
        String jsonList = getIntent().getStringExtra("beneficiary_list");
        if (jsonList != null) {
            // The TypeToken keeps the Beneficiary element type, which a plain List.class would
            // lose.
            Type listType = new TypeToken<List<Beneficiary>>(){}.getType();
            beneficiaryList = new Gson().fromJson(jsonList, listType);
            updateAdapter();
        }
    }

    private void updateAdapter() {
        if (beneficiaryList != null) {
            // The click callback reads each value from the tapped Beneficiary and passes it on as
            // extras.
            adapter = new NewPayoutBeneficiaryAdapter(
                    this,
                    beneficiaryList,
                    lottieAnimationView,
                    beneficiary -> {
                        Intent intent = new Intent(this, PayoutPaymentFirst.class);
                        // The bank name is sent under the key "ACCOUNT_NAME", and the holder's
                        // name under "NAME".
                        intent.putExtra("ACCOUNT_NAME", beneficiary.getBankName());
                        intent.putExtra("NAME", beneficiary.getName());
                        intent.putExtra("IFSC", beneficiary.getIfscCode());
                        intent.putExtra("ACCOUNT_NO", beneficiary.getAccountNo());
                        intent.putExtra("BENEFICIARY_ID", beneficiary.getId());
                        startActivity(intent);
                    }
            );
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add does not refresh here, but onResume still reloads when this screen
        // returns.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshBeneficiaryList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and after onActivityResult, so the first start
        // and a successful add each trigger two loads.
        refreshBeneficiaryList();
    }
}
