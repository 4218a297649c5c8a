/*
 * Shows a payment receipt built from the intent extras sent by the bill payment screen, stamped
 * with the device's date and time when the screen opens. From it the user can return to the main
 * screen or share a screenshot of the receipt through the system share sheet, and both paths
 * finish this screen.
 */
package com.evleria.humaypay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Insurancerec extends AppCompatActivity {

    Button buttonHome, btn_share;
    private TextView tvAccountNumber, tvBankName, tvBeneficiaryName, tvMobile, tvTransactionDate, tvService, tvAmount, tvDueDate;

    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurancerec);
        progressDialog = new ProgressDialog(this);

        // Initialize views
        tvAccountNumber = findViewById(R.id.tv_account_number);
        tvBankName = findViewById(R.id.tv_bank_name);
        tvBeneficiaryName = findViewById(R.id.tv_beneficiary_name);
        tvMobile = findViewById(R.id.tv_sender_number);
        tvTransactionDate = findViewById(R.id.tv_transaction_date);
        tvService = findViewById(R.id.producto);
        tvAmount = findViewById(R.id.transaction_amount);
        tvDueDate = findViewById(R.id.tv_transaction_id);
        buttonHome = findViewById(R.id.btn_return_to_dashboard);
        btn_share = findViewById(R.id.btn_share_transaction);

        // Get data from Intent
        String number = getIntent().getStringExtra("number");
        String mobile = getIntent().getStringExtra("mobile");
        String operator = getIntent().getStringExtra("operator");
        String amount = getIntent().getStringExtra("amount");
        String name = getIntent().getStringExtra("name");
        String dueDate = getIntent().getStringExtra("dueDate");

        // Set data to views
        tvAccountNumber.setText(number);
        // The operator extra holds the provider id as text, and it is shown in the bank name
        // field.
        tvBankName.setText(operator);
        tvBeneficiaryName.setText(name);
        tvMobile.setText(mobile);
        tvService.setText("Insurance");
        tvAmount.setText("\u20b9 " + amount); // Add currency symbol
        tvDueDate.setText(dueDate);

        // Set the current date and time for Transaction Date
        String currentDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        // The time comes from the device clock when this screen is created, not from the payment
        // response.
        tvTransactionDate.setText(currentDateTime);
        buttonHome.setOnClickListener(v -> {
            progressDialog.show();
            // The short delay lets the progress dialog draw before the main screen starts;
            // CLEAR_TOP removes any activities above an existing main screen in the task.
            buttonHome.postDelayed(() -> {
                Intent intent = new Intent(Insurancerec.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                progressDialog.dismiss();
                finish();
            }, 100);
        });
        btn_share.setOnClickListener(v -> {
            // Only the content view is captured, so the status and navigation bars are not in the
            // image.
            Bitmap bitmap = screenShot(getWindow().getDecorView().findViewById(android.R.id.content));
            share(bitmap);
            // Finishing right after the chooser starts closes this screen whether or not the user
            // completes the share.
            finish();
        });
    }

    private Bitmap screenShot(View view) {
        // The view must already be laid out: a width or height of zero makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;

    }

    private void share(Bitmap bitmap) {
        // insertImage writes the bitmap into the shared image store and returns its content URI as
        // a string, or null if the insert fails.
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        if (pathofBmp == null) {
            Toast.makeText(this, "Unable to share the receipt", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(pathofBmp);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Star App");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share Transaction"));
    }
}
