/*
 * Shows a user's successful money-transfer transactions: onCreate wires the views and immediately
 * fetches the report for the logged-in user, and later fetches run from the submit button or from
 * picking an agent in the search dialog. fetchDMTReport asks the server for all "success" items of
 * one user, keeps those whose creation day lies between the two date fields via isWithinDateRange,
 * labels and sorts them, and replaces the list adapter's contents. The search dialog loads the
 * agent list, and extractUserIdFromSelectedItem pulls the ID out of the chosen row into
 * selectedUserId, which later submits reuse. Tapping a row opens DmtRec with that row's fields.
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllSuccess extends AppCompatActivity {
    private static final String TAG = AllSuccess.class.getSimpleName();
    /**
     * Logged-in user read from the session in onCreate; its ID is the default user whose report is
     * fetched.
     */
    LoginResponse.UserData userData;
    SessionManager sessionManager;
    private ListView listView;
    private EditText startDateEditText;
    private EditText endDateEditText;
    private Button submitButton;
    /**
     * Day-only pattern shared by the initial field text, the date pickers and the sort comparator;
     * isWithinDateRange builds its own formatter with the same pattern.
     */
    private SimpleDateFormat dateFormat;
    /**
     * One calendar serves both date fields: a picked date moves it, so the next picker, for either
     * field, opens on the last picked day.
     */
    private Calendar calendar;

    private DMTAdapter adapter;
    private String selectedUserId; // Variable to store the selected user ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_success);

        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        // Find views
        listView = findViewById(R.id.listView);
        // Starts empty; every fetch clears and refills this adapter, and row taps read items back
        // from it.
        adapter = new DMTAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);

        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbars);
        setSupportActionBar(toolbar);

        // Back button click listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(); // Navigate back to previous activity when back arrow is clicked
            }
        });
        // Initialize views
        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Set current date in text fields
        String currentDate = dateFormat.format(calendar.getTime());
        // Both fields start on today, so the first fetch shows only today's items.
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);

        // Retrieve the API authorization token
        String authHeader = sessionManager.getAppToken();

        // Set click listeners
        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));
        // The token is read once here and reused for every submit, while selectedUserId is read at
        // click time, so a submit follows the latest agent pick.
        submitButton.setOnClickListener(v -> fetchDMTReport(authHeader,selectedUserId, "success"));

        // The agent search row is hidden unless the launching intent sets show_search_view to
        // true; a missing extra counts as false.
        LinearLayout searchLayout = findViewById(R.id.AgentSearch);

        // Check if the intent has the flag
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);
        // Set visibility based on the flag
        if (showSearchView) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }
        EditText searchEditText = findViewById(R.id.Search);
        // A click, not typing, opens the dialog that fills this field.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the agent search dialog
                showSearchDialog();
            }
        });

        // Set item click listener for ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the clicked DMTItem
                DMTItem selectedItem = adapter.getItem(position);
                if (selectedItem != null) {
                    // Intent to start DmtRec activity
                    Intent intent = new Intent(AllSuccess.this, DmtRec.class);
                    // These extras carry the labelled strings built in fetchDMTReport, such as
                    // "Sender: " plus the mobile, not the raw server values; only created_at is
                    // passed unchanged, and the charge is not passed.
                    intent.putExtra("transaction_id", selectedItem.getTxnid());
                    intent.putExtra("sender", selectedItem.getMobile());
                    intent.putExtra("amount", selectedItem.getAmount());
                    intent.putExtra("account", selectedItem.getNumber());
                    intent.putExtra("name", selectedItem.getOption2());
                    intent.putExtra("bank", selectedItem.getOption3());
                    intent.putExtra("product", selectedItem.getProduct());
                    intent.putExtra("status", selectedItem.getStatus());
                    intent.putExtra("created_at", selectedItem.getCreated_at());
                    intent.putExtra("refno", selectedItem.getRefno());
                    intent.putExtra("via", selectedItem.getVia());

                    startActivity(intent);
                }
            }
        });

        // Set after the listeners are attached but before any click can happen, so the first
        // submit also uses the logged-in user's ID.
        selectedUserId = String.valueOf(userData.getId());
        // Fetch all DMT transactions with "success" status initially with the logged-in user ID
        fetchDMTReport(authHeader, selectedUserId, "success");
    }

    /**
     * Opens a picker on the shared calendar's current day and, on confirm, writes the chosen day
     * to the given field as yyyy-MM-dd; nothing is refetched until submit is pressed.
     */
    private void showDatePickerDialog(final EditText dateEditText) {
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            dateEditText.setText(dateFormat.format(calendar.getTime()));
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                AllSuccess.this,
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Fetches every item with the given status for userId and then filters by the two date fields
     * on the device, since only user and status are sent. The request runs asynchronously, and its
     * results replace the adapter's contents in onResponse.
     */
    private void fetchDMTReport(String authHeader,String userId, String status) {
        // The range is read before the request is queued, so edits made while it is in flight do
        // not change this result.
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<DMTResponse> call = authService.getStatement(authHeader, userId, status);

        call.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(Call<DMTResponse> call, Response<DMTResponse> response) {
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();
                    // A null body or null data is only logged, leaving the rows from the previous
                    // fetch on screen.
                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();

                        for (DMTItem item : dmtResponse.getData()) {
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                // The new item holds display text: each field gets a label prefix,
                                // e.g. an amount of 500 becomes "₹ 500", while created_at stays
                                // raw so the sort below can parse it.
                                DMTItem dmtItem = new DMTItem();
                                dmtItem.setTxnid("Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile("Sender: " + item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setVia("Via: " + item.getVia());
                                dmtItem.setNumber("A/C: " + item.getNumber());
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setProduct("Product: " + item.getProduct());
                                dmtItem.setOption2("Name: " + item.getOption2());
                                dmtItem.setOption3("Bank: " + item.getOption3());
                                dmtItem.setStatus("The transaction is " + item.getStatus());
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setRefno("Bank Ref Id: " + item.getRefno());
                                dataList.add(dmtItem);
                            }
                        }

                        // The list is cleared, so no earlier rows stay, and the toast signals an
                        // empty range.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(AllSuccess.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Oldest day first. The day-only pattern reads just the leading date
                            // of created_at, so items from the same day compare equal, and
                            // Collections.sort, being stable, keeps them in server order.
                            Collections.sort(dataList, new Comparator<DMTItem>() {
                                @Override
                                public int compare(DMTItem o1, DMTItem o2) {
                                    try {
                                        Date date1 = dateFormat.parse(o1.getCreated_at());
                                        Date date2 = dateFormat.parse(o2.getCreated_at());
                                        return date1.compareTo(date2);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        // An unparsable created_at counts as equal instead of
                                        // aborting the sort; such items get here only when both
                                        // date fields are empty, because isWithinDateRange drops
                                        // them otherwise.
                                        return 0;
                                    }
                                }
                            });

                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    // A non-success HTTP reply keeps the previous rows and shows a toast, with the
                    // status message going to the log.
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(AllSuccess.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                // Reached on network errors or when the reply cannot be processed; the list keeps
                // its previous rows.
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(AllSuccess.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inclusive day test on yyyy-MM-dd strings. With both bounds empty every item passes, even one
     * whose date cannot be parsed; one empty bound is widened to an extreme year. Example: start
     * and end both today and an item created today at any hour: all three parse to today's
     * midnight, itemDate equals both bounds, and the item is kept. Any parse failure returns
     * false, which drops the item.
     */
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true; // If both start and end dates are not set, include all transactions
            } else {
                if (startDate.isEmpty()) {
                    startDate = "0000-01-01"; // Set to a very early date if start date is not set
                }
                if (endDate.isEmpty()) {
                    endDate = "9999-12-31"; // Set to a very late date if end date is not set
                }

                // Parsing reads only the leading day, so a time written after the date is ignored
                // and an item late on the end day still passes.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                long itemDate = dateFormat.parse(dateStr).getTime();
                long startDateTime = dateFormat.parse(startDate).getTime();
                long endDateTime = dateFormat.parse(endDate).getTime();

                return itemDate >= startDateTime && itemDate <= endDateTime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the agent picker dialog. Its list view and adapter are locals that shadow the
     * activity's fields, so the listeners below act on the dialog's own list.
     */
    private void showSearchDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView listView = dialogView.findViewById(R.id.searchListView);

        // Starts empty and is filled asynchronously by fetchAndUpdateSearchResults.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // Fetch and update search results
        fetchAndUpdateSearchResults(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and each text change both run ArrayAdapter's own filter on the row
                // text; getItem then reads from the filtered list, so a tapped position matches
                // the visible row.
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
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                // Retrieve the authorization token
                String authHeader = sessionManager.getAppToken();

                // Set selected agent in EditText
                EditText searchEditText = findViewById(R.id.Search);
                // The whole multi-line row text goes into the search field, not only the name.
                searchEditText.setText(selectedItem);

                // Extract the user ID from the selection and fetch the DMT report
                selectedUserId = extractUserIdFromSelectedItem(selectedItem); // Store the selected user ID
                fetchDMTReport(authHeader,selectedUserId, "success");

                // The fetch call has only queued the request, so the dialog closes at once.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Loads the agents under the logged-in user, whose ID is read fresh from the session, and
     * replaces the dialog list with one formatted row per agent; on failure the list stays empty
     * and a toast is shown.
     */
    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String authHeader = sessionManager.getAppToken();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));

        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // One three-line row per user; for example an ID of 42 gives "name (42)" on
                    // the first line, followed by role and mobile lines.
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // The ID sits in the last pair of parentheses, and
                        // extractUserIdFromSelectedItem relies on that.
                        String item = String.format(Locale.getDefault(), "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(),
                                user.getId(),
                                user.getRole().getName(),
                                user.getMobile());
                        resultList.add(item);
                    }

                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(AllSuccess.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(AllSuccess.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Returns the text between the last '(' and the last ')'. For example, "Name (42)\nRole:
     * ..." gives "42". Returns null when either bracket is missing.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        // The selected item contains the user ID in a format like "Name (UserID)"
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            int start = selectedItem.lastIndexOf('(') + 1;
            int end = selectedItem.lastIndexOf(')');
            return selectedItem.substring(start, end);
        }
        return null;
    }
}
