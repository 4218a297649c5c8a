/*
 * Shows the receipt after a successful broadband payment, using the values Broadband put into the
 * intent extras, plus the time the screen opened. Home returns to MainActivity and clears the
 * activities above it. Share draws the screen content into a bitmap and saves it to the device's
 * image store. It then offers the saved image through the system share chooser and closes the
 * receipt.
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

public class Broadbandrec extends AppCompatActivity {

    /**
     * Shown briefly while the Home transition is posted.
     */
    ProgressDialog progressDialog;
    private TextView tvAccountNumber, tvBankName, tvBeneficiaryName, tvMobile, tvTransactionDate, tvService, tvAmount, tvDueDate;
    Button buttonHome, btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadbandrec);

        progressDialog = new ProgressDialog(this);

        tvAccountNumber = findViewById(R.id.tv_account_number);
        tvBankName = findViewById(R.id.tv_bank_name);
        tvBeneficiaryName = findViewById(R.id.tv_beneficiary_name);
        tvMobile = findViewById(R.id.tv_sender_number);
        tvTransactionDate = findViewById(R.id.tv_transaction_date);
        tvService = findViewById(R.id.producto);
        tvAmount = findViewById(R.id.transaction_amount);
        // The due date is shown in the view whose id is tv_transaction_id.
        tvDueDate = findViewById(R.id.tv_transaction_id);
        buttonHome = findViewById(R.id.btn_return_to_dashboard);
        btn_share = findViewById(R.id.btn_share_transaction);

        // Retrieve data from the intent
        String number = getIntent().getStringExtra("number");
        String mobile = getIntent().getStringExtra("mobile");
        String operator = getIntent().getStringExtra("operator");
        String amount = getIntent().getStringExtra("amount");
        String name = getIntent().getStringExtra("name");
        String dueDate = getIntent().getStringExtra("dueDate");

        // Set the data on the views
        tvAccountNumber.setText(number);
        // This receives the operator's numeric id as a string, because Broadband puts the id there
        // rather than the name.
        tvBankName.setText(operator);
        tvBeneficiaryName.setText(name);
        tvMobile.setText(mobile);
        tvService.setText("Broadband");
        // The amount is shown exactly as it was typed in the payment screen, after a fixed prefix.
        tvAmount.setText("\u20b9 " + amount);
        tvDueDate.setText(dueDate);

        // The timestamp is the moment this screen opened, in the device's locale and time zone,
        // not a time returned by the server.
        String currentDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        tvTransactionDate.setText(currentDateTime);

        buttonHome.setOnClickListener(v -> {
            // The progress dialog covers the 100 ms delay before the new activity starts.
            progressDialog.show(); // Show the progress dialog

            // Short delay before the screen transition
            buttonHome.postDelayed(() -> {
                // Start the Main Activity
                Intent intent = new Intent(Broadbandrec.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes the
                // activities above it, so Back does not return to this receipt.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                progressDialog.dismiss(); // Dismiss the progress dialog when done
                finish(); // Finish the current activity
            }, 100); // Delay of 100 milliseconds
        });

        btn_share.setOnClickListener(v -> {
            // android.R.id.content is the activity's content root, so the capture leaves out the
            // status bar and any window decoration.
            View screen = getWindow().getDecorView().findViewById(android.R.id.content);
            share(screenShot(screen));

            // The receipt closes right after the chooser is launched, whether or not the user
            // completes the share.
            finish(); // Close the current activity
        });

    }
    private Bitmap screenShot(View view) {
        // The bitmap matches the view's current size and needs the view to be laid out, since a
        // zero width or height makes createBitmap throw. ARGB_8888 uses 4 bytes per pixel, so a
        // 1080 by 2000 view takes about 8.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share(Bitmap bitmap) {
        // insertImage saves the bitmap into the shared image store and returns its content URI as
        // a string, or null when saving fails.
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        if (pathofBmp == null) {
            Toast.makeText(this, "Unable to share the receipt", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(pathofBmp);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The generic image MIME type lets any app that accepts images appear in the chooser.
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Star App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Transaction"));
    }
}
