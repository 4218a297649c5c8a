/*
 * Shows a FASTag payment receipt built from the caller's extras plus the current device time. Home
 * simply finishes the screen. Share saves a screenshot of the content view to the media store,
 * offers it through a share chooser and then finishes. Apart from that image, nothing is loaded or
 * stored.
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

/**
 * FASTag receipt. It shows the FASTAG_NUMBER, FASTAG_NAME, MOBILE_NUMBER and AMOUNT extras that
 * Fastagpay sends, plus the time this screen was opened.
 */
public class FastagRec extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag_rec);

        TextView tvFastagNumber = findViewById(R.id.tv_account_number);
        TextView tvProvider = findViewById(R.id.tv_bank_name);
        TextView tvMobile = findViewById(R.id.tv_sender_number);
        TextView tvAmount = findViewById(R.id.transaction_amount);
        TextView tvDate = findViewById(R.id.tv_transaction_date);
        // The views are local variables because no other method needs them after onCreate.
        Button buttonHome = findViewById(R.id.btn_return_to_dashboard);
        Button btnShare = findViewById(R.id.btn_share);

        Intent intent = getIntent();
        tvFastagNumber.setText(intent.getStringExtra("FASTAG_NUMBER"));
        tvProvider.setText(intent.getStringExtra("FASTAG_NAME"));
        tvMobile.setText(intent.getStringExtra("MOBILE_NUMBER"));
        // A missing AMOUNT extra is shown as the rupee sign followed by "null".
        tvAmount.setText("\u20b9 " + intent.getStringExtra("AMOUNT"));
        tvDate.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));

        // Fastagpay finished itself, so this returns to the screen that opened it.
        buttonHome.setOnClickListener(v -> finish());

        btnShare.setOnClickListener(v -> {
            share(screenShot(getWindow().getDecorView().findViewById(android.R.id.content)));
            // The activity ends right after the chooser starts, so the receipt is gone by the time
            // the share sheet closes.
            finish();
        });
    }

    private Bitmap screenShot(View view) {
        // Bitmap.createBitmap throws for a zero width or height. This relies on the view having
        // been laid out, which holds once the user can tap Share.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void share(Bitmap bitmap) {
        // A null path means the store did not take the image. The toast reports it and nothing is
        // shared, but the click handler still finishes the screen.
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
