/*
 * Shows a user's recharge transactions, fetched over Retrofit and filtered on the device to the
 * date range in two fields. onCreate wires the views, sets both date fields to today and runs a
 * first fetch for the logged-in user. The submit button fetches again for whatever user id is
 * current, and the optional agent search dialog can replace that id. fetchDMTReport keeps the rows
 * inside the range by calling isWithinDateRange, adds labels to the display fields, sorts the rows
 * by day and replaces the list contents. Tapping a row opens DmtRec with that row's fields as
 * extras.
 */
package com.evleria.humaypay;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeReport extends AppCompatActivity {
    private static final String TAG = RechargeReport.class.getSimpleName();
    private ListView listView;
    private EditText startDateEditText, endDateEditText;
    private Button submitButton;
    /**
     * Both date pickers share this calendar. Each pick moves it, so the next picker for either
     * field opens on the last date chosen, not on the date already in that field.
     */
    private Calendar calendar;
    /**
     * The yyyy-MM-dd pattern is what the date fields show, and the sort comparator in
     * fetchDMTReport uses the same pattern to parse created_at values.
     */
    private SimpleDateFormat dateFormat;
    private DMTAdapter adapter;
    /**
     * Holds the user whose statement is fetched. It starts as the logged-in user's id and is
     * replaced by the id taken from a search-dialog pick, and it becomes null if the picked text
     * has no parentheses.
     */
    private String selectedUserId;
    SessionManager sessionManager;
    LoginResponse.UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_report);
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        listView = findViewById(R.id.listView);
        // The list starts empty and fetchDMTReport fills it when the asynchronous response
        // arrives.
        adapter = new DMTAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbarrecharge);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Both fields start on today, so the first fetch shows only today's transactions.
        String currentDate = dateFormat.format(calendar.getTime());
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);
        // The token is read once here and captured by the submit listener, so every later submit
        // reuses it.
        String authHeader = sessionManager.getAppToken();

        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        // The lambda reads selectedUserId when clicked, not when created, so it sees the
        // assignment further below and any later pick made in the search dialog.
        submitButton.setOnClickListener(v ->
                fetchDMTReport(authHeader, selectedUserId, "recharge")
        );

        LinearLayout searchLayout = findViewById(R.id.AgentSearchp);

        // Callers opt in to the agent search row with this extra; without the extra the row stays
        // hidden.
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);

        if (showSearchView) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        EditText searchEditText = findViewById(R.id.Search);
        // Tapping the field opens the dialog, and only a pick in the dialog sets the field's text
        // and fetches again.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the labelled copies built in fetchDMTReport, so these extras
                // carry display text such as "Sender: ..." instead of raw values. Only created_at
                // and charge are kept raw, and charge is not passed on.
                DMTItem selectedItem = adapter.getItem(position);
                if (selectedItem != null) {
                    Intent intent = new Intent(RechargeReport.this, DmtRec.class);

                    intent.putExtra("transaction_id", selectedItem.getTxnid());
                    intent.putExtra("sender", selectedItem.getMobile());
                    intent.putExtra("amount", selectedItem.getAmount());
                    intent.putExtra("account", selectedItem.getNumber());
                    intent.putExtra("name", selectedItem.getOption2());
                    intent.putExtra("via", selectedItem.getVia());
                    intent.putExtra("bank", selectedItem.getOption3());
                    intent.putExtra("product", selectedItem.getProduct());
                    intent.putExtra("status", selectedItem.getStatus());
                    intent.putExtra("created_at", selectedItem.getCreated_at());
                    intent.putExtra("refno", selectedItem.getRefno());

                    startActivity(intent);
                }
            }
        });
        // This is assigned after the listeners are set up but before the first fetch, which
        // therefore uses the logged-in user's own id.
        selectedUserId = String.valueOf(userData.getId());


        fetchDMTReport(authHeader, selectedUserId, "recharge");
    }

    private void showDatePickerDialog(final EditText editText) {
        // The picker's month is zero-based, the same as Calendar.set expects.
        DatePickerDialog.OnDateSetListener datePickerListener = (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            editText.setText(dateFormat.format(calendar.getTime()));
        };

        new DatePickerDialog(RechargeReport.this, datePickerListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void fetchDMTReport(String authHeader, String userId, String type) {
        // The dates are read when the call starts, so the range in the fields at that moment is
        // applied to this response. The request sends only the user and the type, and the range is
        // applied on the device.
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();


        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);

        Call<DMTResponse> call = authService.getStatement(authHeader, userId, type);

        call.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(Call<DMTResponse> call, Response<DMTResponse> response) {
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();
                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();
                        for (DMTItem item : dmtResponse.getData()) {
                            // A row whose created_at can't be parsed is dropped, because
                            // isWithinDateRange returns false on ParseException.
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                DMTItem dmtItem = new DMTItem();
                                dmtItem.setTxnid("Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile("Sender: " + item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setNumber("A/C: " + item.getNumber());
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setProduct("Product: " + item.getProduct());
                                dmtItem.setOption2("Name: " + item.getOption2());
                                dmtItem.setVia("Via: " + item.getVia());
                                dmtItem.setOption3("Bank: " + item.getOption3());
                                dmtItem.setStatus("The transaction is " + item.getStatus());
                                // created_at stays unlabelled because the comparator below parses
                                // it with dateFormat.
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setRefno("Bank Ref Id: " + item.getRefno());

                                dataList.add(dmtItem);
                            }
                        }
                        // On an empty result the rows from the previous fetch are cleared and
                        // the toast is shown.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(RechargeReport.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // The rows are sorted oldest day first. parse reads only the leading
                            // yyyy-MM-dd, so rows from the same day compare equal.
                            // Collections.sort is stable, so those rows keep their server order.
                            Collections.sort(dataList, new Comparator<DMTItem>() {
                                @Override
                                public int compare(DMTItem o1, DMTItem o2) {
                                    try {
                                        return dateFormat.parse(o1.getCreated_at()).compareTo(dateFormat.parse(o2.getCreated_at()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        // Every kept row has already parsed with the same pattern
                                        // and locale in isWithinDateRange, so these rows aren't
                                        // expected to reach this branch.
                                        return 0;
                                    }
                                }
                            });
                            // Clearing before addAll replaces the earlier rows instead of adding
                            // to them.
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Nothing is shown to the user here, and the rows from the previous fetch
                        // stay in the list.
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(RechargeReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(RechargeReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Compares whole days with both ends inclusive. Each string is parsed to midnight of its
     * yyyy-MM-dd prefix and any time part after it is ignored. So with start and end on the same
     * day, a row created late that day still passes.
     */
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            // When both fields are empty, there is no date filter at all.
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true;
            } else {
                // If start date or end date is provided but not both, use the provided date as single filter
                if (startDate.isEmpty()) {
                    startDate = "0000-01-01"; // Default start date for filtering
                }
                if (endDate.isEmpty()) {
                    endDate = "9999-12-31"; // Default end date for filtering
                }
            }

            // A new formatter is made on every call, and it shadows the dateFormat field.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long date = dateFormat.parse(dateStr).getTime();
            long start = dateFormat.parse(startDate).getTime();
            long end = dateFormat.parse(endDate).getTime();
            return date >= start && date <= end;
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable value, in the row or in either field, excludes that row and does not
            // stop the rest of the fetch.
            return false;
        }
    }

    private void showSearchDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        // This local listView and the adapter below shadow the activity's fields, so from here on
        // they refer to the dialog's own list of agent strings.
        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView listView = dialogView.findViewById(R.id.searchListView);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // The dialog opens with an empty list, which fills when the agent request returns.
        fetchAndUpdateSearchResults(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and each text change run ArrayAdapter's built-in filter over the
                // formatted strings. Returning true marks the event as handled.
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // After filtering, getItem reads from the filtered rows, so the string returned is the
            // one tapped.
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                // The view is looked up in the activity layout, not the dialog, so the chosen
                // agent appears in the screen's own search field.
                EditText searchEditText = findViewById(R.id.Search);
                searchEditText.setText(selectedItem);

                String authHeader = sessionManager.getAppToken();
                // This overwrites the field the submit button reads, so later submits also fetch
                // for this agent.
                selectedUserId = extractUserIdFromSelectedItem(selectedItem);
                fetchDMTReport(authHeader, selectedUserId, "recharge");

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String authHeader = sessionManager.getAppToken();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The agent list is requested for the logged-in user's id, not for selectedUserId.
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));

        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // The id goes in parentheses after the name, and
                        // extractUserIdFromSelectedItem parses that shape. Any change to this
                        // pattern must be matched there.
                        String formattedItem = String.format(Locale.getDefault(),
                                "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(), user.getId(), user.getRole().getName(), user.getMobile());
                        resultList.add(formattedItem);
                    }
                    // Clearing first lets each response replace the list instead of adding to it.
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(RechargeReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(RechargeReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This relies on the "%s (%s)" format built in fetchAndUpdateSearchResults and takes the text
     * inside the last pair of parentheses. For "Name (42)\nRole: ..." it returns "42", and it
     * returns null when there are no parentheses.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            int startIndex = selectedItem.lastIndexOf('(') + 1;
            int endIndex = selectedItem.lastIndexOf(')');
            // Given "Name (42)", the bounds fall just after '(' and at ')', which gives "42".
            return selectedItem.substring(startIndex, endIndex);
        } else {
            return null;
        }
    }
}
