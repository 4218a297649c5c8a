/*
 * Receipt screen for an EMI payment. It copies the number, mobile, operator, amount, name and
 * dueDate extras into the layout's labels, sets the service label to EMI and stamps the current
 * device time. The screen has two exits. Home reopens MainActivity after a short delay behind a
 * progress dialog. Share draws the visible content into a bitmap, stores it in the shared image
 * store and hands its URI to a share chooser before the screen closes.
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

public class Emirec extends AppCompatActivity {
    private TextView tvAccountNumber, tvBankName, tvBeneficiaryName, tvMobile, tvTransactionDate,tvService,tvAmount,tvDueDate;
    Button buttonHome;
    Button btn_share;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emirec);

        progressDialog = new ProgressDialog(this);

        // Initialize views
        tvAccountNumber = findViewById(R.id.tv_account_number);
        tvBankName = findViewById(R.id.tv_bank_name);
        tvBeneficiaryName = findViewById(R.id.tv_beneficiary_name);
        tvMobile = findViewById(R.id.tv_sender_number);
        tvTransactionDate = findViewById(R.id.tv_transaction_date);
        tvService=findViewById(R.id.producto);
        tvAmount=findViewById(R.id.transaction_amount);
        // The due date goes into the view with id tv_transaction_id; the caption next to it comes
        // from the layout.
        tvDueDate=findViewById(R.id.tv_transaction_id);

        buttonHome = findViewById(R.id.btn_return_to_dashboard);

        btn_share = findViewById(R.id.btn_share_transaction);

        String strNumber = getIntent().getStringExtra("number");
        String strMobile = getIntent().getStringExtra("mobile");
        String strOperator = getIntent().getStringExtra("operator");
        String strAmount = getIntent().getStringExtra("amount");
        String strName=getIntent().getStringExtra("name");
        String strDueDate=getIntent().getStringExtra("dueDate");

        tvAccountNumber.setText(strNumber);
        tvBankName.setText(strOperator);
        tvBeneficiaryName.setText(strName);
        tvMobile.setText(strMobile);
        tvService.setText("EMI");
        // A missing amount extra is shown as the rupee sign followed by "null".
        tvAmount.setText("\u20b9 "+strAmount);
        tvDueDate.setText(strDueDate);


        // Use SimpleDateFormat to format the date and time
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        // Get the current date and time
        String currentDateTime = sdf.format(new Date());

        // Set the formatted date and time to the TextView
        tvTransactionDate.setText(currentDateTime);

        buttonHome.setOnClickListener(view -> {
            progressDialog.show();
            // The 100 ms post gives the progress dialog time to appear before the new activity
            // starts. The dialog is dismissed before finish so that it is not left attached to a
            // closing window.
            buttonHome.postDelayed(() -> {
                Intent intent = new Intent(Emirec.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                progressDialog.dismiss();
                finish();
            }, 100);
        });


        btn_share.setOnClickListener(view -> {
            // The screenshot takes the content view's current width and height.
            // Bitmap.createBitmap throws on zero, so it relies on layout being done, which holds
            // once the user can tap the button.
            share(screenShot(getWindow().getDecorView().findViewById(android.R.id.content)));
            // finish() runs right after the chooser starts, so the receipt closes while the share
            // sheet is open.
            finish();
        });

    }

    private Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share(Bitmap bitmap) {
        // insertImage writes the bitmap to the shared media store under a fixed title and returns
        // a content URI string. It returns null when the insert fails, and the toast below handles
        // that case.
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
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

        startActivity(Intent.createChooser(shareIntent, "Share Transaction"));
    }
}
