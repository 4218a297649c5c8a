/*
 * Shows a transaction statement for one user and lets the user narrow it by date and, when
 * enabled, pick another agent. onCreate wires the views and calls fetchStatement for the logged-in
 * user. Submit and a pick in the search dialog call it again through the shared selectedUserId.
 * fetchStatement asks the server for the user's records, keeps those whose created_at falls inside
 * the two date fields, relabels them for display, sorts them by day and swaps them into
 * StatementAdapter. Tapping a row opens DmtRec with that row's values, and the search dialog fills
 * its list from a second server call.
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

public class Statement extends AppCompatActivity {

    private ListView listView;
    private static final String TAG = Statement.class.getSimpleName();
    private StatementAdapter adapter;
    SessionManager sessionManager;
    LoginResponse.UserData userData;
    /**
     * User whose statement is on screen. It starts as the logged-in user's id, is replaced when a
     * row is picked in the search dialog, and is reused by Submit, so Submit refreshes whichever
     * user was last chosen.
     */
    private String selectedUserId;
    private EditText startDateEditText;
    private EditText endDateEditText;
    private Button submitButton;
    /**
     * One calendar is shared by both date pickers. Each pick moves it, so the next picker opens on
     * the day chosen last rather than on today.
     */
    private Calendar calendar;
    /**
     * Holds the same yyyy-MM-dd pattern that isWithinDateRange parses, so the text written into
     * the date fields always parses there. The sort comparator in fetchStatement also uses it.
     */
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();
        listView = findViewById(R.id.listView);
        // Starts empty; every successful fetchStatement clears it and refills it.
        adapter = new StatementAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbaraccount);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Initialize date pickers
        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);

        // Initialize date format and calendar
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Set default dates to today
        String currentDate = dateFormat.format(calendar.getTime());

        // Both fields start at today, so the first load at the end of onCreate lists only today's
        // transactions until the user widens the range and presses Submit.
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);

        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        // Submit sends no dates to the server. It re-requests the full list with the "all" filter
        // and applies the range from the two fields on the device.
        submitButton.setOnClickListener(v -> fetchStatement(selectedUserId, "all"));
        LinearLayout searchLayout = findViewById(R.id.AgentSearchp);
        // The agent search row appears only when the launching intent sets show_search_view to
        // true. Otherwise the screen only ever shows the logged-in user's statement.
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);

        if (showSearchView) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        EditText searchEditText = findViewById(R.id.Search);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog(); // Show dialog when search EditText is clicked
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Retrieve the selected StatementItem
                StatementItem selectedItem = adapter.getItem(position);
                if (selectedItem != null) {
                    // Create an intent to open DmtRec activity
                    Intent intent = new Intent(Statement.this, DmtRec.class);
                    // Pass necessary data to DmtRec activity
                    intent.putExtra("transaction_id", selectedItem.getTxnid());
                    // The adapter holds the relabelled copies built in fetchStatement, so DmtRec
                    // receives display text such as "Sender: ..." or "Transaction Id# ..." rather
                    // than raw values. Product, created_at and both balances are passed through
                    // unchanged.
                    intent.putExtra("sender", selectedItem.getMobile());
                    intent.putExtra("amount", selectedItem.getAmount());
                    intent.putExtra("account", selectedItem.getNumber());
                    intent.putExtra("name", selectedItem.getOption2());
                    intent.putExtra("via", selectedItem.getVia());
                    intent.putExtra("product", selectedItem.getProduct());
                    intent.putExtra("bank", selectedItem.getOption3());
                    intent.putExtra("status", selectedItem.getStatus());
                    intent.putExtra("created_at", selectedItem.getCreated_at());
                    intent.putExtra("refno", selectedItem.getRefno());
                    intent.putExtra("opening_bal", selectedItem.getOpening_bal());
                    intent.putExtra("closing_bal", selectedItem.getClosing_bal());


                    // Start DmtRec activity
                    startActivity(intent);
                }
            }
        });

        // The first load runs after all listeners are attached and uses the id stored in the
        // session.
        selectedUserId = String.valueOf(userData.getId());
        fetchStatement(selectedUserId, "all");



    }

    /**
     * Opens on the shared calendar's current day and writes the chosen day into the given field as
     * yyyy-MM-dd. It does not fetch anything; the new range takes effect on the next Submit or
     * search pick.
     */
    private void showDatePickerDialog(EditText editText) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, year, month, dayOfMonth) -> {
                    // DatePickerDialog reports a zero-based month, the same convention
                    // Calendar.set uses, so the value is passed straight through.
                    calendar.set(year, month, dayOfMonth);
                    editText.setText(dateFormat.format(calendar.getTime()));
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    /**
     * Builds the list for userId. The token is read from the session on every call, and the two
     * date strings are captured here, before the request is queued, so edits made while the
     * request is in flight do not change how its response is filtered.
     */
    private void fetchStatement(String userId, String statusFilter) {
        String token = sessionManager.getAppToken();

        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // Only the token, user id and status filter go to the server; the date range is applied in
        // the callback.
        Call<StatementResponse> call = authService.getstatement(token, userId, statusFilter);
        call.enqueue(new Callback<StatementResponse>() {
            @Override
            public void onResponse(Call<StatementResponse> call, Response<StatementResponse> response) {
                if (response.isSuccessful()) {
                    StatementResponse statementResponse = response.body();
                    if (statementResponse != null && statementResponse.getData() != null) {
                       List<StatementItem> dataList = new ArrayList<>();
                        for (StatementItem item : statementResponse.getData()) {
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                // Each kept record is copied into a new item whose text fields
                                // carry display labels, for example "₹ " before the amount and
                                // "The transaction is " before the status. Charge, product,
                                // created_at and both balances are copied unlabelled.
                                StatementItem statementItem = new StatementItem();
                                statementItem.setTxnid("Transaction Id# " + item.getTxnid());
                                statementItem.setMobile("Sender: " + item.getMobile());
                                statementItem.setAmount("₹ " + item.getAmount());
                                statementItem.setNumber("A/C: " + item.getNumber());
                                statementItem.setCharge(item.getCharge());
                                statementItem.setVia("Via: " + item.getVia());
                                statementItem.setOption2("Name: " + item.getOption2());
                                statementItem.setOption3("Bank: " + item.getOption3());
                                statementItem.setStatus("The transaction is " + item.getStatus());
                                statementItem.setTrans_type("Transaction: " + item.getTrans_type());
                                statementItem.setProduct(item.getProduct());
                                statementItem.setCreated_at(item.getCreated_at());
                                statementItem.setRefno("Bank Ref Id: " + item.getRefno());
                                statementItem.setClosing_bal(item.getClosing_bal());
                                statementItem.setOpening_bal(item.getOpening_bal());
                            dataList.add(statementItem);
                            }
                        }
                        // On an empty result the rows the adapter already had are cleared and a
                        // toast is shown.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(Statement.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sorts oldest day first. The comparator's pattern has no time part,
                            // so items from the same day compare equal, and because
                            // Collections.sort is stable they keep the server's order. A
                            // created_at that fails to parse also compares as equal.
                            Collections.sort(dataList, new Comparator<StatementItem>() {
                                @Override
                                public int compare(StatementItem o1, StatementItem o2) {
                                    try {
                                        return dateFormat.parse(o1.getCreated_at()).compareTo(dateFormat.parse(o2.getCreated_at()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });

                            // Clearing before adding replaces the previous user's or range's rows
                            // instead of appending to them.
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                             }
                        } else {
                            // A missing body or data list is only logged. No toast is shown and
                            // the rows already on screen stay.
                            Log.e(TAG, "Response body is null");
                        }
                    }else {
                    // A non-2xx response leaves the current rows in place and shows a toast.
                    Log.e(TAG, "Failed to fetch Statement report: " + response.message());
                    Toast.makeText(Statement.this, "Failed to fetch Statement report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatementResponse> call, Throwable t) {
                // Network or conversion failures are handled the same way as a non-2xx response.
                Log.e(TAG, "Failed to fetch Statement report: " + t.getMessage());
           Toast.makeText(Statement.this, "Failed to fetch Statement report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both ends of the range are inclusive. An empty start or end is replaced by a far-off bound,
     * and both empty lets every record through.
     */
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true; // If no date range is specified, include all dates
            }

            if (startDate.isEmpty()) {
                startDate = "0000-01-01"; // Default to an early date if start date is not provided
            }

            if (endDate.isEmpty()) {
                endDate = "9999-12-31"; // Default to a late date if end date is not provided
            }

            // A local format is used here rather than the field. parse reads only the leading
            // yyyy-MM-dd, so a created_at with a time after the date counts as that day's
            // midnight.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long date = dateFormat.parse(dateStr).getTime();
            long start = dateFormat.parse(startDate).getTime();
            long end = dateFormat.parse(endDate).getTime();
            // Example: a record made at 18:30 on the end day parses to the end day's midnight,
            // which equals end, so the record is kept.
            return date >= start && date <= end;
        } catch (ParseException e) {
            e.printStackTrace();
            return false; // If there's a parse error, exclude the date
        }
    }


    /**
     * Builds a new dialog with its own empty adapter on every call. Results arrive asynchronously,
     * so the list is empty until the agent request returns, and filtering a still-empty list
     * matches nothing.
     */
    private void showSearchDialog() {
        // Inflate the custom layout
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);

        // Set up dialog builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);

        // Initialize dialog
        AlertDialog dialog = dialogBuilder.create();

        // Find views in the inflated layout
        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView listView = dialogView.findViewById(R.id.searchListView);

        // Setup adapter for the list view
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // Fetch and update search results in the adapter
        fetchAndUpdateSearchResults(adapter);

        // Set up search functionality
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filter the list when the user submits the query
                adapter.getFilter().filter(query);
                // ArrayAdapter's built-in filter does the matching on each row's text. Returning
                // true marks the event as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter the list when the user changes the query
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Set up list item click listener
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // getItem reads from the currently filtered list, so the position matches the row the
            // user tapped.
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                // Show the selected item in the search EditText
                EditText searchEditText = findViewById(R.id.Search);
                searchEditText.setText(selectedItem);

                // Fetch the statement for the selected user
                selectedUserId = extractUserIdFromSelectedItem(selectedItem);
                fetchStatement(selectedUserId, "all");
                // Dismiss the dialog
                dialog.dismiss();
            }
        });

        // Show the dialog
        dialog.show();
    }

    /**
     * Lists the users under the logged-in user's session id, not under selectedUserId. The list is
     * therefore the same no matter which agent is currently shown.
     */
    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String token = sessionManager.getAppToken();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<AgentResponse> call = authService.getUserData(token, String.valueOf(sessionManager.getUserData().getId()));
        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // The id must be the last parenthesised text in the row, so a name
                        // containing '(' does not change what extractUserIdFromSelectedItem
                        // returns.
                        String formattedItem = String.format(Locale.getDefault(), "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(), user.getId(), user.getRole().getName(), user.getMobile());
                        // Each row is a multi-line string; its first line holds the name and id
                        // that the item-click listener later reads back.
                        resultList.add(formattedItem);
                    }
                    // Clearing first keeps the list from doubling if the same adapter is ever
                    // filled twice.
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(Statement.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(Statement.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the text between the last '(' and the last ')', for example "Name (42)\nRole: ..."
     * gives "42". Returns null when either bracket is absent.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        // Extracts the user ID from the format "Name (UserID)\nRole: Role\nMobile: Mobile"
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            int startIndex = selectedItem.lastIndexOf('(') + 1;
            int endIndex = selectedItem.lastIndexOf(')');
            return selectedItem.substring(startIndex, endIndex);
        }
        return null;
    }


}
