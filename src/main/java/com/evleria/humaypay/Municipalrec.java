/*
 * Shows a receipt for a municipal tax payment and lets the user either go back to the home screen
 * or share a picture of the receipt. The screen's views are filled once in onCreate from string
 * extras that the caller puts on the launching intent, plus a fixed service label and the current
 * time. Sharing has two steps: screenShot draws the content view into a bitmap, then share saves
 * that bitmap to the shared image store and offers it through a send chooser. The activity
 * finishes after either button runs its action.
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

/**
 * Receipt screen for a municipal tax payment. Every shown value comes from intent extras
 * except the service label and the timestamp.
 */
public class Municipalrec extends AppCompatActivity {
    private TextView tvAccountNumber, tvBankName, tvBeneficiaryName, tvMobile, tvTransactionDate, tvService, tvAmount, tvDueDate;
    Button btn_share, buttonHome;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_municipalrec);

        // Initialize TextViews
        tvAccountNumber = findViewById(R.id.tv_account_number);
        tvBankName = findViewById(R.id.tv_bank_name);
        tvBeneficiaryName = findViewById(R.id.tv_beneficiary_name);
        tvMobile = findViewById(R.id.tv_sender_number);
        tvTransactionDate = findViewById(R.id.tv_transaction_date);
        tvService = findViewById(R.id.producto);
        tvAmount = findViewById(R.id.transaction_amount);
        // The dueDate extra is shown in the view whose id is tv_transaction_id, so the layout's
        // transaction-id slot carries the due date.
        tvDueDate = findViewById(R.id.tv_transaction_id);

        // Initialize Buttons
        buttonHome = findViewById(R.id.btn_return_to_dashboard);
        btn_share = findViewById(R.id.btn_share_transaction);
        progressDialog = new ProgressDialog(this);

        // Get Intent Data
        String number = getIntent().getStringExtra("number");
        String mobile = getIntent().getStringExtra("mobile");
        String operator = getIntent().getStringExtra("operator");
        String amount = getIntent().getStringExtra("amount");
        String name = getIntent().getStringExtra("name");
        String dueDate = getIntent().getStringExtra("dueDate");

        // Set TextViews
        tvAccountNumber.setText(number);
        tvBankName.setText(operator);
        tvBeneficiaryName.setText(name);
        tvMobile.setText(mobile);
        tvService.setText("Municipal Tax");
        // The amount extra is shown as is after a rupee sign and a space, so "500" appears as "₹
        // 500"; no number formatting or rounding is done here.
        tvAmount.setText("\u20B9 " + amount);
        tvDueDate.setText(dueDate);

        // Set Transaction Date
        String currentDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        tvTransactionDate.setText(currentDateTime);

        // Set Click Listener for "Go to Home" button
        buttonHome.setOnClickListener(v -> {
            // The dialog is shown first, and the navigation is posted 100 ms later so the dialog
            // can appear. It is dismissed before finish() so no dialog window is left attached to
            // a finished activity. CLEAR_TOP removes the activities above an existing
            // MainActivity.
            progressDialog.show();
           // Navigate to MainActivity
            buttonHome.postDelayed(() -> {
                Intent intent = new Intent(Municipalrec.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
                progressDialog.dismiss();
                finish();
                    }, 100);
        });

        // Share Button Logic
        btn_share.setOnClickListener(v -> {
            // Only android.R.id.content is captured, so the status bar and navigation bar are not
            // in the image. The activity finishes right after the chooser starts, so leaving the
            // share sheet does not return to this receipt.
            share(screenShot(getWindow().getDecorView().findViewById(android.R.id.content)));
            finish(); // Close the activity after sharing
        });
    }

    // Take a screenshot of the current view
    private Bitmap screenShot(View view) {
        // The bitmap matches the view's current size, which exists because this runs from a click
        // after layout. ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 view needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    // Handle sharing the image
    private void share(Bitmap bitmap) {
        // Save the bitmap to storage
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        if (pathofBmp == null) {
            // After this early return, the click handler still calls finish(), so the receipt
            // closes even when sharing fails.
            Toast.makeText(this, "Unable to share the receipt", Toast.LENGTH_SHORT).show();
            return;
        }

        // Parse the path to a URI
        Uri uri = Uri.parse(pathofBmp);

        // Create the intent to share
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "Star App");
        share.putExtra(Intent.EXTRA_TEXT, "");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        // Launch the sharing dialog
        startActivity(Intent.createChooser(share, "Share Transaction"));
    }
}
