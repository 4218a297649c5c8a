/*
 * Shows one user's money-transfer statement as a clickable list, filtered on the device to a
 * chosen day range and sorted by day. onCreate wires the views and makes a first fetch for the
 * logged-in user. The submit button fetches again with the current range. An optional search
 * dialog loads a user list and switches the selected user id before fetching again. fetchDMTReport
 * requests the statement with no date parameters, keeps the rows that pass isWithinDateRange, adds
 * display labels to each field and replaces the adapter's contents. Tapping a row opens a detail
 * screen with those labelled strings.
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

public class DMTReport extends AppCompatActivity {

    private static final String TAG = DMTReport.class.getSimpleName();
    private ListView listView;
    private DMTAdapter adapter;
    SessionManager sessionManager;
    LoginResponse.UserData userData;
    /**
     * User whose statement is fetched. It starts as the logged-in user's id and is replaced by the
     * id chosen in the search dialog. The submit listener reads it at click time, so later submits
     * keep the chosen user.
     */
    private String selectedUserId;
    private EditText startDateEditText, endDateEditText;
    private Button submitButton;
    /**
     * Shared by both date pickers. Each pick moves it, so the next picker opens on the last day
     * chosen in either field.
     */
    private Calendar calendar;
    /**
     * Day-only pattern, used to fill the date fields and to compare row dates while sorting.
     */
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmtreport);

        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        listView = findViewById(R.id.listView);
        // Starts empty; fetchDMTReport fills it with labelled rows.
        adapter = new DMTAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbars);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);

        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Both fields start on today, so the first fetch shows only today's rows.
        String currentDate = dateFormat.format(calendar.getTime());
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);

        // The token and statement type are fixed for the activity's life. The submit lambda
        // captures these locals but reads the selectedUserId field at click time.
        String authHeader = sessionManager.getAppToken();
        selectedUserId = String.valueOf(userData.getId());

        String statementType = "dmt";

        fetchDMTReport(authHeader,selectedUserId,statementType);

        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));

        submitButton.setOnClickListener(v -> fetchDMTReport(authHeader,selectedUserId,statementType));

        LinearLayout searchLayout = findViewById(R.id.AgentSearch);
        // The search row is shown only when the launching intent sets this extra to true; without
        // the extra it stays hidden.
        boolean showSearchView = getIntent().getBooleanExtra("show_search_view", false);

        if (showSearchView) {
            searchLayout.setVisibility(View.VISIBLE);
        }else {
            searchLayout.setVisibility(View.GONE);
        }
        EditText searchEditText = findViewById(R.id.Search);
        // Clicking opens the search dialog, and the label of the user picked there is written back
        // into this field.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show search dialog
                showSearchDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items already hold the labelled strings built in fetchDMTReport, so these extras
                // carry values such as "Sender: ..." with their prefixes. Only created_at is
                // passed raw.
                DMTItem selectedItem = adapter.getItem(position);
                if (selectedItem != null) {
                    Intent intent = new Intent(DMTReport.this, DmtRec.class);
                    intent.putExtra("transaction_id", selectedItem.getTxnid());
                    intent.putExtra("sender", selectedItem.getMobile());
                    intent.putExtra("amount", selectedItem.getAmount());
                    intent.putExtra("account", selectedItem.getNumber());
                    intent.putExtra("name", selectedItem.getOption2());
                    intent.putExtra("product",selectedItem.getProduct());
                    intent.putExtra("bank", selectedItem.getOption3());
                    intent.putExtra("status", selectedItem.getStatus());
                    intent.putExtra("created_at", selectedItem.getCreated_at());
                    intent.putExtra("refno",selectedItem.getRefno());
                    intent.putExtra("via", selectedItem.getVia());

                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens a picker seeded from the shared calendar and writes the picked day into the given
     * field in yyyy-MM-dd form. Nothing is refetched until submit is pressed.
     */
    private void showDatePickerDialog(EditText editText) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            editText.setText(dateFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Reads the range from the fields at call time, then requests the statement for userId and
     * type without the dates; the range is applied in the callback. The callback uses the start
     * and end captured here, even if the fields change while the request is in flight.
     */
    private void fetchDMTReport(String authHeader, String userId, String type) {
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
                        // Each kept row is copied into a new item whose fields carry display
                        // prefixes. Charge and created_at stay raw, and the sort below parses
                        // created_at.
                        for (DMTItem item : dmtResponse.getData()) {
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                DMTItem dmtItem = new DMTItem();
                                dmtItem.setTxnid("Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile("Sender: "+ item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setVia("Via: "+item.getVia());
                                dmtItem.setNumber("A/C: " + item.getNumber());
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setProduct("Product: "+ item.getProduct());
                                dmtItem.setOption2("Name: " + item.getOption2());
                                dmtItem.setOption3("Bank: " + item.getOption3());
                                dmtItem.setStatus("The transaction is " +item.getStatus());
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setRefno("Bank Ref Id: "+item.getRefno());

                                dataList.add(dmtItem);
                            }
                        }

                        // An empty result clears the earlier rows before the toast, so old data
                        // does not stay on screen under a new range.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(DMTReport.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sorts ascending by day, and a row whose date fails to parse compares
                            // as equal. Collections.sort is stable, so rows on the same day keep
                            // the server's order.
                            Collections.sort(dataList, new Comparator<DMTItem>() {
                                @Override
                                public int compare(DMTItem o1, DMTItem o2) {
                                    try {
                                        return dateFormat.parse(o1.getCreated_at()).compareTo(dateFormat.parse(o2.getCreated_at()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        return 0;
                                    }
                                }
                            });

                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A successful reply with no body or no data only logs, and the list keeps
                        // whatever it showed before.
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    // A reply with an error status logs the HTTP message, shows a toast and leaves
                    // the current rows in place.
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(DMTReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DMTResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(DMTReport.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true without parsing anything when both bounds are empty. A single empty bound is
     * replaced by a far-past or far-future sentinel. Bounds are inclusive: a row dated on the end
     * day parses to the same midnight as end, so date == end and the row passes. A ParseException
     * from the row or from either bound excludes the row.
     */
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true;
            } else {
                startDate = startDate.isEmpty() ? "0000-01-01" : startDate;
                endDate = endDate.isEmpty() ? "9999-12-31" : endDate;
            }

            // A new formatter is built on each call; it shadows the field that uses the same
            // pattern.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long date = dateFormat.parse(dateStr).getTime();
            long start = dateFormat.parse(startDate).getTime();
            long end = dateFormat.parse(endDate).getTime();

            return date >= start && date <= end;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The local listView and adapter shadow the activity's fields. They hold user labels, not
     * report rows, so the report list is untouched until a user is picked.
     */
    private void showSearchDialog() {
        // Create the dialog
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        // Initialize search view and list view
        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView listView = dialogView.findViewById(R.id.searchListView);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        // Perform API request and update adapter
        fetchAndUpdateSearchResults(adapter);

        // Set up the search view listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and each keystroke run the adapter's built-in filter over the label
                // strings.
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Set up the list view listener
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                String authHeader = sessionManager.getAppToken();

                // Update the Search EditText with the selected item
                EditText searchEditText = findViewById(R.id.Search);
                searchEditText.setText(selectedItem);

                // Update the selected user ID and fetch the DMT report for the selected user
                selectedUserId = extractUserIdFromSelectedItem(selectedItem);

                // Fetch DMT report for the selected user
                String statementType = "dmt";
                fetchDMTReport(authHeader, selectedUserId, statementType);

                dialog.dismiss();
            }
        });

        // Show the dialog
        dialog.show();
    }

    /**
     * Fetches the user list for the logged-in user's id, not the selected one. Each user becomes a
     * multi-line label whose first line ends with the id in parentheses, and
     * extractUserIdFromSelectedItem depends on that.
     */
    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String authHeader = sessionManager.getAppToken();

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));
        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(Call<AgentResponse> call, Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        String formattedItem = String.format(Locale.getDefault(), "%s (%s)\nRole: %s\nMobile: %s",
                                user.getName(), user.getId(), user.getRole().getName(), user.getMobile());
                        resultList.add(formattedItem);
                    }
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(DMTReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AgentResponse> call, Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(DMTReport.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Takes the text between the last '(' and the last ')'. For "Name (17)\nRole: R\nMobile: M",
     * start lands just after '(' and end lands on ')', giving "17". A name with its own
     * parentheses still yields the id when the role and mobile contain none. Without both
     * characters it returns null, and that null becomes the user id for the next fetch.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            int start = selectedItem.lastIndexOf('(') + 1;
            int end = selectedItem.lastIndexOf(')');
            return selectedItem.substring(start, end);
        }
        return null; // or handle the case when the item doesn't contain user ID
    }
}
