/*
 * Shows the receipt for a completed landline payment from six string extras set by LandlineBill.
 * The amount gets a rupee prefix and the transaction time is the device clock when the screen is
 * created. Home returns to MainActivity, clearing the activities above it. Share draws the content
 * view into a bitmap, saves it to the shared image store, offers it through a chooser, then closes
 * this screen.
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

public class Landlinerec extends AppCompatActivity {

    /**
     * tvBankName shows the operator id string, and tvDueDate is bound to the tv_transaction_id
     * view.
     */
    private TextView tvAccountNumber, tvBankName, tvBeneficiaryName, tvMobile, tvTransactionDate, tvService, tvAmount, tvDueDate;
    Button buttonHome;
    Button btn_share;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landlinerec);

        progressDialog = new ProgressDialog(this);

        // Initialize TextViews
        tvAccountNumber = findViewById(R.id.tv_account_number);
        tvBankName = findViewById(R.id.tv_bank_name);
        tvBeneficiaryName = findViewById(R.id.tv_beneficiary_name);
        tvMobile = findViewById(R.id.tv_sender_number);
        tvTransactionDate = findViewById(R.id.tv_transaction_date);
        tvService = findViewById(R.id.producto);
        tvAmount = findViewById(R.id.transaction_amount);
        tvDueDate=findViewById(R.id.tv_transaction_id);
        buttonHome=findViewById(R.id.btn_return_to_dashboard);
        btn_share = findViewById(R.id.btn_share_transaction);

        // Get the data from Intent
        Intent intent = getIntent();
        String number = intent.getStringExtra("number");
        String mobile = intent.getStringExtra("mobile");
        String operator = intent.getStringExtra("operator");
        String amount = intent.getStringExtra("amount");
        String name = intent.getStringExtra("name");
        String date=intent.getStringExtra("dueDate");



        // Set the data to TextViews
        tvAccountNumber.setText(number);
        tvBankName.setText(operator);
        tvBeneficiaryName.setText(name);
        tvMobile.setText(mobile);
        tvService.setText("Landline");
        // A missing extra comes back null and is shown as "₹ null" here; setText with null shows
        // empty text in the other fields.
        tvAmount.setText("\u20b9 " + amount);
        tvDueDate.setText(date);

        // Set the transaction date (current date and time)
        String transactionDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        tvTransactionDate.setText(transactionDate);


        buttonHome.setOnClickListener(view -> {
            progressDialog.show();
            // The 100 ms delay gives the progress dialog a chance to appear before navigating
            // away.
            buttonHome.postDelayed(() -> {
                Intent dashboardIntent = new Intent(this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it are finished.
                dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboardIntent);
                progressDialog.dismiss();
                finish();
            }, 100);
        });
        btn_share.setOnClickListener(view -> {
            // finish runs right after the chooser starts, so returning from the share target does
            // not show this receipt again.
            share(screenShot(getWindow().getDecorView().findViewById(android.R.id.content)));
            finish();
        });

    }

    //region: share screenshot

    private Bitmap screenShot(View view) {

        // createBitmap throws IllegalArgumentException if the view has not been laid out yet and
        // reports zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share(Bitmap bitmap) {

        // insertImage saves the bitmap to the shared image collection with the title "title" and
        // returns its content URI as a string, or null on failure.
        String pathofBmp
                = MediaStore.Images.Media.insertImage(
                getContentResolver(), bitmap, "title", null);
        if (pathofBmp == null) {
            Toast.makeText(this, "Unable to share the receipt", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = Uri.parse(pathofBmp);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Star App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The image URI is passed as EXTRA_STREAM with an empty text extra.
        startActivity(Intent.createChooser(shareIntent, "Share Transaction"));


    }
}
