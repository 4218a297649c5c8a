/*
 * Lists one user's "billpay" statement entries between two chosen dates, and opens a detail screen
 * for a tapped entry. fetchDMTReport asks the server for all entries of a user id and keeps those
 * whose created_at falls within the start and end fields. It then adds display labels to most
 * fields, sorts the entries oldest first and loads them into the DMTAdapter. The user id starts as
 * the logged-in user's. When the intent sets "show_search_view", a search dialog lists users from
 * the server, and picking one changes selectedUserId and refetches. Both date fields start at
 * today, so the first load shows only today's entries.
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

import androidx.annotation.NonNull;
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

public class BillPay extends AppCompatActivity {
    private static final String TAG = BillPay.class.getSimpleName();
    private ListView listView;
    private DMTAdapter adapter;
    private EditText startDateEditText;
    private EditText endDateEditText;
    LoginResponse.UserData userData;
    /**
     * Uses yyyy-MM-dd in the device locale, both for the date fields and for sorting, matching the
     * format that isWithinDateRange parses.
     */
    private SimpleDateFormat dateFormat;
    /**
     * One Calendar serves both pickers, so each picker opens on the last date picked in either
     * field, not on the date its own field shows.
     */
    private Calendar calendar;
    private Button submitButton;
    private String selectedUserId;
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_pay);

        sessionManager = new SessionManager(this);
        userData = sessionManager.getUserData();

        listView = findViewById(R.id.listView);
        adapter = new DMTAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);


        Toolbar toolbar = findViewById(R.id.toolbarbill);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayout searchLayout = findViewById(R.id.AgentSearchp);
        Intent intent = getIntent();
        boolean showSearchView = intent.getBooleanExtra("show_search_view", false);

        if (showSearchView) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        EditText searchEditText = findViewById(R.id.Search);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });


        startDateEditText = findViewById(R.id.startDateEditText);
        endDateEditText = findViewById(R.id.endDateEditText);
        submitButton = findViewById(R.id.submitButton);

        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = dateFormat.format(calendar.getTime());
        startDateEditText.setText(currentDate);
        endDateEditText.setText(currentDate);

        // The token is read once here and used by the submit button and the first fetch; the
        // search dialog reads its own.
        String authHeader = sessionManager.getAppToken();

        startDateEditText.setOnClickListener(v -> showDatePickerDialog(startDateEditText));
        endDateEditText.setOnClickListener(v -> showDatePickerDialog(endDateEditText));
        // Submit refetches with the current date fields and whatever selectedUserId holds at tap
        // time, so it follows the latest search pick.
        submitButton.setOnClickListener(v -> fetchDMTReport(authHeader, selectedUserId, "billpay"));


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The extras are the labelled strings built in fetchDMTReport, such as "Sender:
                // ..." and "Bank Ref Id: ...", not raw values. Only created_at is passed
                // unlabelled, and charge is not passed at all.
                DMTItem selectedItem = adapter.getItem(position);
                if (selectedItem != null) {
                    Intent intent = new Intent(BillPay.this, DmtRec.class);
                    intent.putExtra("transaction_id", selectedItem.getTxnid());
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
                    startActivity(intent);
                }
            }
        });

        selectedUserId = String.valueOf(userData.getId());
        fetchDMTReport(authHeader,selectedUserId, "billpay");


    }

    private void showDatePickerDialog(final EditText editText) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            // Setting the shared calendar also makes this date the starting point of the next
            // picker.
            calendar.set(year, month, dayOfMonth);
            editText.setText(dateFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * The dates are read when the request is sent, not when the reply arrives, so edits made while
     * it is in flight apply only to the next fetch. The server gets only the user id and type; the
     * date range is applied here to the full reply.
     */
    private void fetchDMTReport(String authHeader, String id, String type) {
        String startDate = startDateEditText.getText().toString();
        String endDate = endDateEditText.getText().toString();


        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<DMTResponse> call = authService.getStatement(authHeader,id, type);

        call.enqueue(new Callback<DMTResponse>() {
            @Override
            public void onResponse(@NonNull Call<DMTResponse> call, @NonNull Response<DMTResponse> response) {
                if (response.isSuccessful()) {
                    DMTResponse dmtResponse = response.body();
                    if (dmtResponse != null && dmtResponse.getData() != null) {
                        List<DMTItem> dataList = new ArrayList<>();
                        for (DMTItem item : dmtResponse.getData()) {
                            // Entries outside the range, or whose created_at does not parse, are
                            // dropped.
                            if (isWithinDateRange(item.getCreated_at(), startDate, endDate)) {
                                DMTItem dmtItem = new DMTItem();
                                // Each kept entry becomes a new DMTItem whose text fields carry
                                // display labels. created_at stays raw because the sort below
                                // parses it.
                                dmtItem.setTxnid("Transaction Id# " + item.getTxnid());
                                dmtItem.setMobile("Sender: " + item.getMobile());
                                dmtItem.setAmount("₹ " + item.getAmount());
                                dmtItem.setNumber("A/C: " + item.getNumber());
                                dmtItem.setCharge(item.getCharge());
                                dmtItem.setVia("Via: " +item.getVia());
                                dmtItem.setProduct("Product: " +item.getProduct());
                                dmtItem.setOption2("Name: " +item.getOption2());
                                dmtItem.setOption3("Bank: " +item.getOption3());
                                dmtItem.setStatus("The transaction is " + item.getStatus());
                                dmtItem.setCreated_at(item.getCreated_at());
                                dmtItem.setRefno("Bank Ref Id: " +item.getRefno());
                                dataList.add(dmtItem);
                            }
                        }

                        // When nothing matches, the rows from the previous fetch are cleared and a
                        // toast is shown.
                        if (dataList.isEmpty()) {
                            adapter.clear();
                            Toast.makeText(BillPay.this, "No transactions found for the selected date range", Toast.LENGTH_SHORT).show();
                        } else {
                            // Sorts oldest first by the date part only. Collections.sort is
                            // stable, so entries from the same day keep the server's order, and a
                            // date that fails to parse compares equal to everything.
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

                            // Replaces the rows from the last fetch rather than appending to them.
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A reply with no body or no data is only logged, and the rows already
                        // shown stay.
                        Log.e(TAG, "Response body is null");
                    }
                } else {
                    Log.e(TAG, "Failed to fetch DMT report: " + response.message());
                    Toast.makeText(BillPay.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DMTResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "Failed to fetch DMT report: " + t.getMessage());
                Toast.makeText(BillPay.this, "Failed to fetch DMT report", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both bounds are inclusive and are compared as the midnight times that parsing gives.
     * parse(String) reads the leading date and ignores any trailing time text. So an entry created
     * late on the end day parses to that day's midnight, equals end and is kept. If start is after
     * end, nothing matches.
     */
    private boolean isWithinDateRange(String dateStr, String startDate, String endDate) {
        try {
            // With both fields empty, every entry passes without dateStr even being parsed.
            if (startDate.isEmpty() && endDate.isEmpty()) {
                return true;
            }

            // A single empty field becomes a far-past or far-future bound, so only the other field
            // limits the range.
            if (startDate.isEmpty()) {
                startDate = "0000-01-01";
            }
            if (endDate.isEmpty()) {
                endDate = "9999-12-31";
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long createdAt = dateFormat.parse(dateStr).getTime();
            long start = dateFormat.parse(startDate).getTime();
            long end = dateFormat.parse(endDate).getTime();

            return createdAt >= start && createdAt <= end;
        } catch (ParseException e) {
            e.printStackTrace();
            // A bad start or end field lands here too, so it excludes every entry, not just one.
            return false;
        }
    }
    /**
     * Each open builds a new dialog and adapter, starts the user fetch and shows the dialog at
     * once; the list fills when the reply arrives.
     */
    private void showSearchDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        SearchView searchView = dialogView.findViewById(R.id.dialogSearchView);
        ListView listView = dialogView.findViewById(R.id.searchListView);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        fetchAndUpdateSearchResults(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and every keystroke run ArrayAdapter's own filter over the formatted
                // user strings.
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
            // The item is the whole formatted entry. It goes into the search field as it is, its
            // id is cut out into selectedUserId, and the report is refetched with the current
            // dates before the dialog closes.
            String selectedItem = adapter.getItem(position);
            if (selectedItem != null) {
                String authHeader = sessionManager.getAppToken();
                EditText searchEditText = findViewById(R.id.Search);
                searchEditText.setText(selectedItem);
                selectedUserId = extractUserIdFromSelectedItem(selectedItem);
                fetchDMTReport(authHeader, selectedUserId,"billpay");
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    private void fetchAndUpdateSearchResults(ArrayAdapter<String> adapter) {
        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The list holds whatever users the server returns for the logged-in user's id, not for
        // selectedUserId.
        Call<AgentResponse> call = authService.getUserData(authHeader, String.valueOf(sessionManager.getUserData().getId()));
        call.enqueue(new Callback<AgentResponse>() {
            @Override
            public void onResponse(@NonNull Call<AgentResponse> call, @NonNull Response<AgentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<String> resultList = new ArrayList<>();
                    for (User user : response.body().getUsers()) {
                        // The id sits in the last pair of parentheses, and
                        // extractUserIdFromSelectedItem depends on that. For example, "Name
                        // (42)\nRole: ..." yields "42".
                        String formattedItem = String.format(Locale.getDefault(), "%s (%s)\nRole: %s\nMobile: %s", user.getName(), user.getId(), user.getRole().getName(), user.getMobile());
                        resultList.add(formattedItem);
                    }
                    // Replaces the dialog's list; a failed reply leaves it as it was, which is
                    // empty on first open.
                    adapter.clear();
                    adapter.addAll(resultList);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.e(TAG, "Failed to fetch search results: " + response.message());
                    Toast.makeText(BillPay.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AgentResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "Failed to fetch search results: " + t.getMessage());
                Toast.makeText(BillPay.this, "Failed to fetch search results", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * This takes the text between the last '(' and the last ')' of the whole string. It returns
     * null when either character is missing.
     */
    private String extractUserIdFromSelectedItem(String selectedItem) {
        if (selectedItem.contains("(") && selectedItem.contains(")")) {
            // For "Name (42)\nRole: ..." the last '(' is at index 5, so startIndex is 6. The last
            // ')' is at 8, so substring(6, 8) gives "42".
            int startIndex = selectedItem.lastIndexOf('(') + 1;
            int endIndex = selectedItem.lastIndexOf(')');
            return selectedItem.substring(startIndex, endIndex);
        }
        return null;
    }

}
