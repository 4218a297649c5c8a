/*
 * Shows a payment receipt built from the intent extras that CreditCard sends, stamped with the
 * device's local date and time when the screen is created rather than with a server time. The
 * share button captures the content view as a bitmap, saves it to the shared image store and
 * offers it through a share chooser. Both buttons close the screen.
 */
package com.evleria.humaypay;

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

public class CreditRec extends AppCompatActivity {

    private TextView textViewName;
    private TextView textViewNumber;
    private TextView textViewCardNumber;
    private TextView textViewAmount;
    private TextView textViewBiller;
    private TextView textViewTxid;
    private TextView textviewdate;
    private Button buttonHome;
    private Button btn_share;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_rec);

        textViewName = findViewById(R.id.tv_beneficiary_name);
        textViewNumber = findViewById(R.id.tv_sender_number);
        textViewCardNumber = findViewById(R.id.tv_account_number);
        textViewAmount = findViewById(R.id.transaction_amount);
        textViewBiller = findViewById(R.id.tv_bank_name);
        textViewTxid = findViewById(R.id.tv_transaction_id);
        textviewdate = findViewById(R.id.tv_transaction_date);
        buttonHome = findViewById(R.id.btn_return_to_dashboard);
        btn_share = findViewById(R.id.btn_share);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String number = intent.getStringExtra("number");
        String card_number = intent.getStringExtra("card_number");
        String amount = intent.getStringExtra("amount");
        String biller = intent.getStringExtra("biller");
        // A missing txid extra falls back to -1, which is then shown as the text "-1".
        long txid = intent.getLongExtra("txid", -1);

        // Set the values to the views
        textViewName.setText(name);
        textViewNumber.setText(number);
        textViewCardNumber.setText(card_number);
        textViewAmount.setText(amount);
        textViewBiller.setText(biller);
        textViewTxid.setText(String.valueOf(txid));

        // Get the current date and time
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        String currentDateTime = sdf.format(new Date());
        textviewdate.setText(currentDateTime);

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the receipt (finish current activity)
                finish();
            }
        });

        // The screenshot is taken and the chooser started before finish, so the capture still
        // holds the receipt as shown on screen.
        btn_share.setOnClickListener(view -> {
            share(screenShot(getWindow().getDecorView().findViewById(android.R.id.content)));
            finish();
        });

    }

    /**
     * Draws the view's current hierarchy into a full-colour bitmap of the view's own size; the
     * view must already be laid out, since a zero width or height makes createBitmap throw.
     */
    private Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share(Bitmap bitmap) {
        // Saving to the media store yields a content URI string that the receiving app can open,
        // or null when the insert fails.
        String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                "title", null);
        if (pathofBmp == null) {
            Toast.makeText(this, "Unable to share the receipt", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(pathofBmp);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Star App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, (uri));
        startActivity(Intent.createChooser(shareIntent, "hello hello"));
    }
}
