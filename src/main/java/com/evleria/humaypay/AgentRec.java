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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_rec);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.transaction_amount)).setText("\u20b9 " + intent.getStringExtra("amount"));
        ((TextView) findViewById(R.id.textViewName)).setText("Name: " + intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.textViewShopname)).setText("Shop name: " + intent.getStringExtra("shopname"));
        ((TextView) findViewById(R.id.textViewMobile)).setText("Mobile: " + intent.getStringExtra("mobile"));
        ((TextView) findViewById(R.id.tv_transaction_date)).setText(
                new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));

        Button buttonHome = findViewById(R.id.btn_return_to_dashboard);
        buttonHome.setOnClickListener(v -> {
            Intent homeIntent = new Intent(this, MainActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            finish();
        });
    }
}
