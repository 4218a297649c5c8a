/*
 * Shows a money-transfer transaction report. For a user ID and a status it asks the server for
 * statements, keeps the items whose created_at day falls between the two date fields and whose
 * status matches, relabels them for display and sorts them oldest first. fetchDMTReport is the one
 * path that fills the list: onCreate calls it at its end, the spinner calls it on each selection,
 * and so do the submit button and a pick in the search dialog. The search dialog loads the users
 * under the logged-in account; picking one stores its ID, cut from the "(id)" part of the row
 * text, in selectedUserId. selectedUserId and selectedStatus are fields read when each fetch runs,
 * so later picks change what the next fetch uses. Tapping a row opens DmtRec with that row's
 * fields as extras.
 */
package com.evleria.humaypay;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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

public class AllReport extends AppCompatActivity {

    private static final String TAG = AllReport.class.getSimpleName();
    private EditText startDateEditText, endDateEditText;
    private Button submitButton;
    private Spinner statusSpinner;
    /**
     * The shared "yyyy-MM-dd" format writes the initial and picked dates into the fields and
     * parses created_at when sorting, so the field text and the item days share one layout.
     */
    private SimpleDateFormat dateFormat;
    private SessionManager sessionManager;
    private LoginResponse.UserData userData;
    /**
     * Starts at today and keeps the last date picked in either field, so each date picker opens on
     * the previously chosen day.
     */
    private Calendar calendar;
    private ListView listView;
    private DMTAdapter adapter;
    /**
     * Holds the lower-cased spinner text; the value "all" turns off the local status filter in
     * fetchDMTReport.
     */
    private String selectedStatus = "all"; // Default status
    /**
     * Null until the end of onCreate, where it becomes the logged-in user's ID; a pick in the
     * search dialog can replace it with another user's ID.
     */
    private String selectedUserId; // To store the selected user ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_report);

        // Initialize SessionManager and get the user data
        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        // Initialize ListView and Adapter
        listView = findViewById(R.id.listView);
        adapter = new DMTAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbars);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Read once here; the spinner and submit listeners created below capture this value for
        // all their fetches.
        String authHeader = sessionManager.getAppToken();

        // Initialize EditText and Button elements
        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);

        // Initialize Calendar instances and SimpleDateFormat
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Get current date
        String currentDate = dateFormat.format(calendar.getTime());

        // Set current date in EditText fields
        startDateEditText.setText(currentDate);
        // Both fields start on today, so the first fetch keeps only items created today.
        endDateEditText.setText(currentDate);

        // Initialize the Spinner
        statusSpinner = findViewById(R.id.statusSpinner);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapters = ArrayAdapter.createFromResource(this,
                R.array.status_array, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        statusSpinner.setAdapter(adapters);

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is lower-cased so it can be compared with each item's lower-cased
                // status; the same value is also sent to the server.
                selectedStatus = parent.getItemAtPosition(position).toString().toLowerCase();
                Log.d(TAG, "Selected status: " + selectedStatus);
                // Fetch and filter the report based on the selected status
                fetchDMTReport(authHeader, selectedUserId, selectedStatus);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedStatus = "all";
                Log.d(TAG, "No status selected, defaulting to: " + selectedStatus);
                // Fetch and filter the report based on the default status
                fetchDMTReport(authHeader, selectedUserId, selectedStatus);
            }
        });

        // Set up OnClickListeners for date pickers
        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        // Set up OnClickListener for Submit button
        submitButton.setOnClickListener(v -> fetchDMTReport(authHeader, selectedUserId, selectedStatus));

        // Set up search functionality
        LinearLayout AgentSearch = findViewById(R.id.AgentSearch);

        // Check the flag passed from the previous activity
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);
        // The search row is hidden unless the launching intent sets show_search_view to true; a
        // missing extra counts as false.
        AgentSearch.setVisibility(showSearchView ? View.VISIBLE : View.GONE);

        EditText searchEditText = findViewById(R.id.Search);

        // Show dialog on click of search EditText
        searchEditText.setOnClickListener(view -> showSearchDialog());

        // Set up OnItemClickListener for ListView
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Items in the adapter are the relabelled copies built in fetchDMTReport, so these
            // extras carry display text such as "Transaction Id# ..." and "₹ ...", while
            // created_at stays raw.
            DMTItem selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                Intent intent = new Intent(AllReport.this, DmtRec.class);
                intent.putExtra("transaction_id", selectedItem.getTxnid());
                intent.putExtra("sender", selectedItem.getMobile());
                intent.putExtra("amount", selectedItem.getAmount());
                intent.putExtra("account", selectedItem.getNumber());
                intent.putExtra("name", selectedItem.getOption2());
                intent.putExtra("via", selectedItem.getVia());
                intent.putExtra("product", selectedItem.getProduct());
                intent.putExtra("bank", selectedItem.getOption3());
                intent.putExtra("status", selectedItem.getStatus());
                intent.putExtra("through", selectedItem.getThrough());
                intent.putExtra("created_at", selectedItem.getCreated_at());
                intent.putExtra("refno", selectedItem.getRefno());
                startActivity(intent);
            }
        });

        // Set selectedUserId to the current user's ID initially
        selectedUserId = String.valueOf(userData.getId());

        // Fetch DMT report for the current user's ID
        fetchDMTReport(authHeader, selectedUserId, selectedStatus);
    }

    private void showDatePickerDialog(final EditText editText) {
        // Year, month and day come from the shared calendar. DatePickerDialog and Calendar both
        // count months from zero, so the picked month passes through unchanged, and the date is
        // written back to that calendar before it is formatted into the field.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    // Set selected date in Calendar instance
                    calendar.set(year, month, dayOfMonth);

                    // Format selected date and set in EditText
                    editText.setText(dateFormat.format(calendar.getTime()));
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Show DatePickerDialog
        datePickerDialog.show();
    }

    private void fetchDMTReport(String authHeader, String userId, String status) {
        // Both dates are read when the request starts, not when the answer arrives, so edits made
        // while the call is in flight apply only to the next fetch.
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();

        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // The date range is applied locally to the returned items
        Call<DMTResponse> call = apiService.getStatement(authHeader, userId, status);

        // Retrofit's enqueue runs the call off the main thread and, on Android, delivers these
        // callbacks on the main thread, which is why they can touch the adapter and show toasts
        // directly.
        call.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(Call<DMTResponse> call, Response<DMTResponse> response) {
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();
                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();
                        for (DMTItem item : dmtResponse.getData()) {
                            // The status test reads the selectedStatus field, not the status
                            // argument, so a fetch started from the search dialog with "all" still
                            // applies the spinner's current status locally. An item whose date is
                            // outside the range or cannot be parsed is dropped.
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate) &&
                                    (selectedStatus.equals("all") || item.getStatus().toLowerCase().equals(selectedStatus))) {
                                // A new item is built with a label in front of each display field.
                                // Charge and created_at are copied without a label, and created_at
                                // must stay raw because the date check and the sort both parse it.
                                DMTItem dmtItem = new DMTItem();
                                dmtItem.setTxnid("Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile("Sender: " + item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setNumber("A/C: " + item.getNumber());
                                dmtItem.setThrough("Through: " + item.getThrough());
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setOption2("Name: " + item.getOption2());
                                dmtItem.setOption3("Bank: " + item.getOption3());
                                dmtItem.setStatus("The transaction is " + item.getStatus());
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setVia("Via: " + item.getVia());
                                dmtItem.setProduct("Product: " + item.getProduct());
                                dmtItem.setRefno("Bank Ref Id: " + item.getRefno());
                                dataList.add(dmtItem);
                            }
                        }

                        // With no matches the old rows are removed too, so an empty result does
                        // not leave rows from an earlier filter on screen.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(AllReport.this, "No transactions found for the selected filters", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sort the list from oldest to newest
                            Collections.sort(dataList, new Comparator<DMTItem>() {
                                @Override
                                public int compare(DMTItem o1, DMTItem o2) {
                                    // Only the day is compared, since the pattern has no time
                                    // fields. Items from the same day compare as 0, and because
                                    // Collections.sort is stable they keep the server's order. An
                                    // unparsable created_at also gives 0.
                                    try {
                                        return dateFormat.parse(o1.getCreated_at()).compareTo(dateFormat.parse(o2.getCreated_at()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });

                            // Clearing first makes addAll replace the earlier results instead of
                            // appending to them.
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A successful response with no body or no data leaves the current rows on
                        // screen and shows no toast.
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(AllReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                // On a network or conversion failure the current rows stay as they were.
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(AllReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Inclusive check by day. SimpleDateFormat.parse(String) stops once the pattern is matched, so
     * a created_at with a time after the day still parses to that day's midnight. For example, if
     * start and end are both the item's day, then date, start and end are equal and the item
     * passes. A parse error in any of the three strings makes the item fail.
     */
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true; // No filtering if both start and end dates are empty
            }
            // Replace empty startDate or endDate with a wide range to avoid filtering
            String effectiveStartDate = startDate.isEmpty() ? "0000-01-01" : startDate;
            String effectiveEndDate = endDate.isEmpty() ? "9999-12-31" : endDate;

            // A local format is built here instead of the shared field; its pattern is the same.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            // Parse the dates to ensure proper format
            long date = dateFormat.parse(dateStr).getTime();
            long start = dateFormat.parse(effectiveStartDate).getTime();
            long end = dateFormat.parse(effectiveEndDate).getTime();

            // Check if the date is within the range
            return (date >= start && date <= end);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showSearchDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_search, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        SearchView dialogSearchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView searchListView = dialogView.findViewById(R.id.searchListView);

        // Retrieve auth token
        String authHeader = sessionManager.getAppToken();

        // This local adapter of row strings shadows the activity's DMTAdapter field inside this
        // method and its listeners.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        searchListView.setAdapter(adapter);

        // Fetch the search results and set the adapter
        fetchAndUpdateSearchResults(adapter);

        // Both submit and each keystroke narrow the shown rows with ArrayAdapter's built-in filter
        // over the formatted row text.
        dialogSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        searchListView.setOnItemClickListener((parent, view, position, id) -> {
            // getItem reads the filtered list, so the position matches the row the user sees after
            // filtering.
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                // Update search EditText with the selected item
                EditText searchEditText = findViewById(R.id.Search);
                searchEditText.setText(selectedItem);

                // Extract user ID from selected item and store it
                selectedUserId = extractUserIdFromSelectedItem(selectedItem);

                // Fetch DMT report based on the selected filter
                fetchDMTReport(authHeader, selectedUserId, "all");

                // The dialog closes only after a non-null row is chosen; otherwise it stays open.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String authHeader = sessionManager.getAppToken();
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);

        // Rows are requested for the logged-in user's ID, not selectedUserId, so the list is the
        // same after another agent is picked.
        Call<AgentResponse> call = apiService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));
        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // The row is the name followed by "(id)", then role and mobile on new
                        // lines. extractUserIdFromSelectedItem depends on the "(id)" part, so
                        // changing this format means changing that parser too.
                        String item = String.format(Locale.getDefault(), "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(), user.getId(), user.getRole().getName(), user.getMobile());
                        resultList.add(item);
                    }
                    // The rows are replaced, not appended, each time the dialog loads them.
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(AllReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(AllReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Relies on the "%s (%s)" layout built in fetchAndUpdateSearchResults, for example "Agent
     * (42)\nRole: ..." gives "42", even when the name contains parentheses. With no parentheses at
     * all the result is null.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        // The user ID is the text between the last '(' and the last ')'
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            int startIndex = selectedItem.lastIndexOf('(') + 1;
            int endIndex = selectedItem.lastIndexOf(')');
            return selectedItem.substring(startIndex, endIndex);
        }
        return null;
    }
}
