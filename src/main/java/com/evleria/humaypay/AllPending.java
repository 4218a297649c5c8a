/*
 * Shows the pending transactions of one user, filtered on the device to a chosen date range.
 * onCreate wires the views, puts today's date in both date fields, takes the logged-in user's id
 * as selectedUserId and loads the list at once. The submit button and a pick in the search dialog
 * reload it through fetchDMTReport, which always asks for status "pending", then filters, relabels
 * and sorts the reply before replacing the list. The search dialog lists users from the server and
 * turns a picked entry back into an id with extractUserIdFromSelectedItem. Tapping a row opens
 * DmtRec with that row's fields as extras.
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

public class AllPending extends AppCompatActivity {
    private static final String TAG = AllPending.class.getSimpleName();
    LoginResponse.UserData userData;
    private EditText startDateEditText;
    private EditText endDateEditText;
    private Button submitButton;
    /**
     * Shared by both date pickers: each pick moves it, so either picker opens on the date last
     * chosen in either field, not on that field's own date.
     */
    private Calendar calendar;

    /**
     * Holds the rows shown in listView; every reload that finds items replaces all of them, and
     * row taps read their data back from it.
     */
    private DMTAdapter adapter;
    SessionManager sessionManager;
    private ListView listView;

    /**
     * User whose transactions are loaded; set to the logged-in user's id in onCreate and replaced
     * when a user is picked in the search dialog, so later submit clicks keep reloading that user.
     */
    private String selectedUserId;
    /**
     * Pattern yyyy-MM-dd shared by the date fields, the pickers and the sort in fetchDMTReport;
     * isWithinDateRange builds its own copy with the same pattern.
     */
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_pending);

        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();
        listView = findViewById(R.id.listView);
        adapter = new DMTAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        Toolbar toolbar = findViewById(R.id.toolbars);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);

        // Initialize the calendar and date format
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


        // Set the initial values to today's date
        String todayDate = dateFormat.format(calendar.getTime());
        startDateEditText.setText(todayDate);
        endDateEditText.setText(todayDate);

        // Get the authorization header value
        String authorizationHeader = sessionManager.getAppToken();

        // Picking a date only fills the field; nothing reloads until the submit button is pressed.
        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));

        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        // The lambda reads selectedUserId at click time, so it uses the latest pick from the
        // search dialog, while the token is the one read once in onCreate.
        submitButton.setOnClickListener(v -> fetchDMTReport(authorizationHeader, selectedUserId, "pending"));

        // Show/hide the search view based on the intent
        LinearLayout searchView = findViewById(R.id.AgentSearch);
        // Callers opt in to the user search with the boolean extra show_search_view; without it
        // the search row is gone and the list stays on the logged-in user.
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);
        searchView.setVisibility(showSearchView ? View.VISIBLE : View.GONE);

        EditText editText=findViewById(R.id.Search);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items come from fetchDMTReport already relabelled, so most extras carry display
                // text with its label, for example transaction_id holds "Transaction Id# "
                // followed by the id; only created_at is passed as the server sent it.
                DMTItem dmtItem = adapter.getItem(position);

                if (dmtItem != null) {
                    Intent intent = new Intent(AllPending.this, DmtRec.class);
                    intent.putExtra("transaction_id", dmtItem.getTxnid());
                    intent.putExtra("sender", dmtItem.getMobile());
                    intent.putExtra("amount", dmtItem.getAmount());
                    intent.putExtra("account", dmtItem.getNumber());
                    intent.putExtra("name", dmtItem.getOption2());
                    intent.putExtra("product", dmtItem.getProduct());
                    intent.putExtra("bank", dmtItem.getOption3());
                    intent.putExtra("status", dmtItem.getStatus());
                    intent.putExtra("created_at", dmtItem.getCreated_at());
                    intent.putExtra("refno", dmtItem.getRefno());
                    intent.putExtra("via", dmtItem.getVia());

                    startActivity(intent);
                }
            }
        });

        // Set before the first load; the submit button and the search dialog later read or
        // overwrite the same field.
        selectedUserId= String.valueOf(userData.getId());
        fetchDMTReport(authorizationHeader, selectedUserId, "pending");
    }

    // Function to show the date picker dialog
    private void showDatePickerDialog(final EditText editText) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    // Writes the picked day into the shared calendar so the next picker starts
                    // from it; the month is zero-based, as DatePickerDialog supplies and Calendar
                    // expects.
                    calendar.set(year, month, dayOfMonth);
                    String selectedDate = dateFormat.format(calendar.getTime());
                    editText.setText(selectedDate);
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    // Function to fetch DMT report
    private void fetchDMTReport(String authorizationHeader, String userId, String status) {
        // Get the selected start date and end date
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();

        // Create an instance of the AuthService interface using the Retrofit instance
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // Only the token, user id and status go to the server; the date range is never sent, so
        // every pending item is downloaded and filtered below.
        Call<DMTResponse> dmtReportCall = apiService.getStatement(authorizationHeader, userId, status);

        // Asynchronously execute the API call
        dmtReportCall.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(Call<DMTResponse> call, Response<DMTResponse> response) {
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();
                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();
                        for (DMTItem item : dmtResponse.getData()) {
                            // Check if the created_at date is within the selected date range
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                // Copies are built with label prefixes for display; created_at is
                                // kept unprefixed because the sort below parses it, and charge is
                                // copied as it is.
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

                        // Check if the data list is empty
                        if (dataList.isEmpty()) {
                            // An empty result clears the list so rows from an earlier range or
                            // user do not stay on screen.
                            adapter.clear();
                            Toast.makeText(AllPending.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sort the dataList based on the created_at property
                            Collections.sort(dataList, new Comparator<DMTItem>() {
                                @Override
                                public int compare(DMTItem o1, DMTItem o2) {
                                    try {
                                        // Parse the created_at values as Date objects
                                        Date date1 = dateFormat.parse(o1.getCreated_at());
                                        Date date2 = dateFormat.parse(o2.getCreated_at());
                                        return date1.compareTo(date2);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });

                            // Clear the adapter and add the new items
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null body or null data leaves the current rows in place and shows
                        // nothing to the user.
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    // On an HTTP error, and on a network failure below, the list also keeps its
                    // previous rows.
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(AllPending.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(AllPending.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Function to check if a date is within the specified date range
    private boolean isWithinDateRange(String dateString, String startDate, String endDate) {
        try {
            // If both start date and end date are empty, return true to include all transactions
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true;
            }

            // Set default values for start date and end date if they are empty
            if (startDate.isEmpty()) {
                startDate = "0000-01-01";
            }
            if (endDate.isEmpty()) {
                endDate = "9999-12-31";
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long date = dateFormat.parse(dateString).getTime();
            long start = dateFormat.parse(startDate).getTime();
            long end = dateFormat.parse(endDate).getTime();
            return date >= start && date <= end;
        } catch (ParseException e) {
            // Any unparseable value excludes the item; unparseable text in a date field therefore
            // excludes every item.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a new dialog and a new user list on each click of the Search field, so the users are
     * fetched again every time it opens.
     */
    private void showSearchDialog() {
        // Inflate the custom layout for the dialog
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();

        // Find the SearchView and ListView in the dialog
        SearchView dialogSearchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView searchListView = dialogView.findViewById(R.id.searchListView);

        // Create an ArrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        searchListView.setAdapter(adapter);

        // Fetch the search results from the server
        fetchAndUpdateSearchResults(adapter);

        // Set the query text listener on the search view
        dialogSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Handle search query submission
                adapter.getFilter().filter(query);
                // ArrayAdapter's built-in filter keeps entries whose text, or a space-separated
                // word in it, starts with the query, ignoring case, so typing the start of a name
                // or of a mobile number narrows the list.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Handle search query text change
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Set the item click listener on the list view
        searchListView.setOnItemClickListener((parent, view, position, id) -> {
            // getItem reads the filtered list, so the position matches what is on screen after a
            // search.
            String selectedItem = adapter.getItem(position);

            if (selectedItem != null) {
                String authorizationHeader = sessionManager.getAppToken();
                EditText searchEditText = findViewById(R.id.Search);
                // The Search field shows the whole multi-line entry: name, id, role and mobile.
                searchEditText.setText(selectedItem);
                // Stored in the field so later submit clicks keep loading this user; the reload
                // below uses the current date range.
                selectedUserId=extractUserIdFromSelectedItem(selectedItem);
                fetchDMTReport(authorizationHeader, selectedUserId, "pending");
                dialog.dismiss();
            }
        });

        // Show the dialog
        dialog.show();
    }

    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String authorizationHeader = sessionManager.getAppToken();

        // Create an instance of the AuthService interface using the Retrofit instance
        AuthService apiService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The list is always requested for the logged-in user's id, not for selectedUserId, so it
        // does not change after a pick.
        Call<AgentResponse> agentResponseCall = apiService.getUserData(authorizationHeader, String.valueOf(sessionManager.getUserData().getId()));

        // Asynchronously execute the API call
        agentResponseCall.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Format each user and update the search results list
                    List<String> searchResults = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // Each entry has the form "name (id)\nRole: role\nMobile: mobile";
                        // extractUserIdFromSelectedItem relies on the id sitting in these
                        // parentheses.
                        String searchResult = String.format(Locale.getDefault(), "%s (%s)\nRole: %s\nMobile: %s", user.getName(), user.getId(), user.getRole().getName(), user.getMobile());
                        searchResults.add(searchResult);
                    }
                    adapter.clear();
                    adapter.addAll(searchResults);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(AllPending.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(AllPending.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This depends on the "%s (%s)" layout built in fetchAndUpdateSearchResults, where the id sits
     * between the last "(" and the last ")". It returns null when no parentheses are present.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            // Example: for "Name (42)\nRole: Agent\nMobile: 900", start is the index just past '('
            // and end the index of ')', so the substring is "42".
            int start = selectedItem.lastIndexOf('(') + 1;
            int end = selectedItem.lastIndexOf(')');
            return selectedItem.substring(start, end);
        }
        // Return null if the user ID is not found in the selected item
        return null;
    }
}
