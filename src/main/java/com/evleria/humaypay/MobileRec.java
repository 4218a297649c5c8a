/*
 * Shows a recharge receipt built from the "mobile", "amount" and "operator" extras, stamped with
 * the device clock when the screen is created. Home returns to the main screen and clears the
 * activities above it. Share draws the content view into a bitmap, saves it to the shared image
 * store, opens a share chooser, and then closes this screen.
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

public class MobileRec extends AppCompatActivity {

    private TextView tvAccountNumber;
    private TextView tvBankName;
    private TextView transactionDateTextView;
    private TextView transactionAmount;
    private Button buttonHome;
    private Button  btnShare;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_rec);

        tvAccountNumber = findViewById(R.id.tv_account_number);
        tvBankName = findViewById(R.id.tv_bank_name);
        transactionDateTextView = findViewById(R.id.tv_transaction_date);
        transactionAmount = findViewById(R.id.transaction_amount);
        buttonHome = findViewById(R.id.btn_return_to_dashboard);
        btnShare=findViewById(R.id.btn_share);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);


        Intent intent = getIntent();
        String mobile = intent.getStringExtra("mobile");
        String amount = intent.getStringExtra("amount");
        String operator = intent.getStringExtra("operator");

        // If any of the three extras is missing, the detail fields keep their layout defaults
        // while the date is still set.
        if (mobile != null && amount != null && operator != null) {
            displayRechargeDetails(mobile, amount, operator);
        }

        // The pattern gives day/month/four-digit year and 24-hour time, taken from the device
        // clock when the screen is created rather than from the server.
        String currentDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        transactionDateTextView.setText(currentDateTime);


        buttonHome.setOnClickListener(v -> {
            progressDialog.show();
            // The 100 ms delay gives the progress dialog a chance to draw before the main screen
            // starts.
            buttonHome.postDelayed(() -> {
                Intent homeIntent = new Intent(this, MainActivity.class);
                // With an existing MainActivity in the task, CLEAR_TOP removes every activity
                // above it, including this one.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                progressDialog.dismiss(); // Dismiss the progress dialog after starting the new activity
                finish();
            }, 100); // 100 milliseconds delay
        });


        btnShare.setOnClickListener(v -> {
            Bitmap bitmap=screenShot(getWindow().getDecorView().findViewById(android.R.id.content));
            share(bitmap);
            // The screen closes as soon as the chooser starts, whether or not the share completes.
            finish();
        });
    }

    private void displayRechargeDetails(String mobile, String amount, String operator) {
        tvAccountNumber.setText(mobile);
        tvBankName.setText(operator);
        // The amount is shown after a fixed symbol and a space.
        transactionAmount.setText("\u20b9 " + amount);
    }

    private Bitmap screenShot(View view) {
        // The bitmap matches the view's current size at 4 bytes per pixel; a 1080 by 1920 view
        // needs 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share(Bitmap bitmap){
        // insertImage stores the bitmap in the shared image store and returns its content URI as a
        // string, or null if saving fails.
        String pathofBmp=MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,"title", null);
        if(pathofBmp==null){
            Toast.makeText(this,"Unable to share the receipt",Toast.LENGTH_SHORT).show();
            return;
        }
        // The string is parsed back into a Uri so that it can be attached as EXTRA_STREAM.
        Uri uri=Uri.parse(pathofBmp);
        Intent shareintent=new Intent(Intent.ACTION_SEND);
        shareintent.setType("image/*");
        shareintent.putExtra(Intent.EXTRA_SUBJECT,"Star App");
        shareintent.putExtra(Intent.EXTRA_TEXT,"");
        shareintent.putExtra(Intent.EXTRA_STREAM,uri);
        startActivity(Intent.createChooser(shareintent,"Share Transaction"));
    }
}
