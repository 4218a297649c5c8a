/*
 * Receipt screen for a fund move. It fills four labels from the amount, name, shopname and mobile
 * extras of the Intent that started it, stamps the time the screen was built, and sends the user
 * back to MainActivity. Nothing is fetched or saved here, so every shown value comes from the
 * caller.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receipt of a fund transfer (Agentpay) or fund return (ReversPay): amount, user name, shop and mobile.
 */
public class AgentRec extends AppCompatActivity {

    private TextView transactionAmount;
    private TextView textViewName;
    private TextView textViewShopname;
    private TextView textViewMobile;
    private TextView transactionDateTextView;
    private Button buttonHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_rec);

        transactionAmount = findViewById(R.id.transaction_amount);
        textViewName = findViewById(R.id.textViewName);
        textViewShopname = findViewById(R.id.textViewShopname);
        textViewMobile = findViewById(R.id.textViewMobile);
        transactionDateTextView = findViewById(R.id.tv_transaction_date);
        buttonHome = findViewById(R.id.btn_return_to_dashboard);

        Intent intent = getIntent();
        // A missing extra comes back as null, and string concatenation prints it as text, for
        // example "Name: null".
        transactionAmount.setText("\u20b9 " + intent.getStringExtra("amount"));
        textViewName.setText("Name: " + intent.getStringExtra("name"));
        textViewShopname.setText("Shop name: " + intent.getStringExtra("shopname"));
        textViewMobile.setText("Mobile: " + intent.getStringExtra("mobile"));

        // The time is the device clock at the moment onCreate runs, not a server time, so a
        // recreated activity shows a new time.
        String currentDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        transactionDateTextView.setText(currentDateTime);

        buttonHome.setOnClickListener(v -> {
            Intent homeIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with NEW_TASK removes the activities above an existing MainActivity, and
            // finish() drops this receipt as well.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            finish();
        });
    }
}
