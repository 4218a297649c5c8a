/*
 * Collects a fund request for one bank, checks it, and sends it as a multipart form that includes
 * the slip image. onCreate wires up the form and reads the bank id. The upload button starts an
 * image picker, and onActivityResult reads the picked file into slip. submitRequest checks each
 * input in turn, posts the text parts and the slip, and closes the screen when the reply status is
 * 1. The calendar field is shared by the date picker and the date text.
 */
package com.evleria.humaypay;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fund request into the company bank picked on PayRequest (extra "bankId"): amount, payment mode,
 * deposit date, reference number and the deposit slip image, sent to api/fundrequest.
 */
public class PayFundRequest extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to know a result came from the slip picker.
     */
    private static final int PICK_IMAGE = 101;
    /**
     * Index 0 is a placeholder that submitRequest rejects; the chosen label text itself is sent as
     * the mode.
     */
    private static final String[] MODES = {"Select Mode", "Cash Deposit", "NEFT", "IMPS", "RTGS", "UPI"};

    private EditText amountEditText, depositDateEditText, transactionIdEditText;
    private Spinner spMode;
    private TextView tvImage;
    private ImageView imageView;
    /**
     * Bytes of the picked slip image; null until a read succeeds, and submit is refused while it
     * is null.
     */
    private byte[] slip;
    private String bankId;
    /**
     * Holds the picked deposit date and seeds the picker, so reopening the picker shows the last
     * chosen day.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Formats as four-digit year, then month and day, joined by hyphens; this formatted text is
     * what is sent as the date.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SessionManager sessionManager;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fund_request);
        sessionManager = new SessionManager(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Null if the extra is missing; the value is passed on unchanged as a form part.
        bankId = getIntent().getStringExtra("bankId");

        Toolbar toolbar = findViewById(R.id.toolbarfunadd);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        amountEditText = findViewById(R.id.amountEditText);
        spMode = findViewById(R.id.spMode);
        depositDateEditText = findViewById(R.id.depositDateEditText);
        transactionIdEditText = findViewById(R.id.transactionIdEditText);
        tvImage = findViewById(R.id.tvImage);
        imageView = findViewById(R.id.imageView);
        Button uploadButton = findViewById(R.id.uploadButton);
        Button submitButton = findViewById(R.id.submitButtonb);

        spMode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, MODES));
        // Prefills today's date so the date field starts out non-empty.
        depositDateEditText.setText(dateFormat.format(calendar.getTime()));
        depositDateEditText.setOnClickListener(v -> new DatePickerDialog(this, (view, year, month, day) -> {
            // DatePicker months are zero-based like Calendar's, so they are stored without
            // adjustment.
            calendar.set(year, month, day);
            depositDateEditText.setText(dateFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());

        uploadButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The chooser result comes back to onActivityResult tagged with PICK_IMAGE.
            startActivityForResult(Intent.createChooser(intent, "Select Slip"), PICK_IMAGE);
        });
        submitButton.setOnClickListener(v -> submitRequest());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave slip and the preview untouched.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // openInputStream can return null; the read below then throws NullPointerException,
            // which the catch handles.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Copies the stream in 8 KB chunks until read returns -1 or 0.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                // Assigned only after the full read, so a failed read keeps the previously picked
                // slip.
                slip = out.toByteArray();
            } catch (IOException | NullPointerException e) {
                AnupamUtils.showToastMessage(this, "Cannot read the slip image");
                return;
            }
            // decodeByteArray returns null for bytes it cannot decode, which leaves the preview
            // empty while slip is still set.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(slip, 0, slip.length));
            // This path segment is also used as the file name of the uploaded part.
            tvImage.setText(uri.getLastPathSegment());
        }
    }

    private void submitRequest() {
        String amount = amountEditText.getText().toString().trim();
        String date = depositDateEditText.getText().toString().trim();
        String refNo = transactionIdEditText.getText().toString().trim();
        // The checks stop at the first failure and show one toast, in this order: amount, mode,
        // date, reference, slip, network.
        if (amount.isEmpty()) {
            AnupamUtils.showToastMessage(this, "Please enter amount");
            return;
        }
        if (spMode.getSelectedItemPosition() == 0) {
            AnupamUtils.showToastMessage(this, "Please select payment mode");
            return;
        }
        if (date.isEmpty()) {
            AnupamUtils.showToastMessage(this, "Please select deposit date");
            return;
        }
        if (refNo.isEmpty()) {
            AnupamUtils.showToastMessage(this, "Please enter reference number");
            return;
        }
        if (slip == null) {
            AnupamUtils.showToastMessage(this, "Please upload the deposit slip");
            return;
        }
        if (!AnupamUtils.isNetworkConnected(this)) {
            AnupamUtils.networkErrorMessage(this);
            return;
        }

        String userId = String.valueOf(sessionManager.getUserData().getId());
        // The slip is sent under the form name payslip, with the shown file name and a generic
        // image type.
        MultipartBody.Part slipPart = MultipartBody.Part.createFormData("payslip", String.valueOf(tvImage.getText()),
                RequestBody.create(slip, MediaType.parse("image/*")));
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // Arguments are positional, so their order must follow the addFundRequest parameters; the
        // first text part is the literal request.
        Call<FundRequestResponse> call = authService.addFundRequest(sessionManager.getAppToken(), part("request"),
                part(userId), part(bankId), part(amount), part(spMode.getSelectedItem().toString()), part(date),
                part(refNo), slipPart);
        // Shown before enqueue; both callbacks dismiss it.
        progressDialog.show();
        call.enqueue(new Callback<FundRequestResponse>() {
            @Override
            public void onResponse(Call<FundRequestResponse> call, Response<FundRequestResponse> response) {
                progressDialog.dismiss();
                // Success needs an HTTP 2xx reply, a body and a status of exactly 1; anything else
                // shows the failure toast and keeps the form open.
                if (response.isSuccessful() && response.body() != null && response.body().getStatus() == 1) {
                    AnupamUtils.showToastMessage(PayFundRequest.this, "Fund request submitted successfully");
                    finish();
                } else {
                    AnupamUtils.showToastMessage(PayFundRequest.this, "Fund request failed");
                }
            }

            @Override
            public void onFailure(Call<FundRequestResponse> call, Throwable t) {
                progressDialog.dismiss();
                AnupamUtils.showToastMessage(PayFundRequest.this, "Error: " + t.getMessage());
            }
        });
    }

    /**
     * Wraps a string as a plain form-data text part.
     */
    private static RequestBody part(String value) {
        return RequestBody.create(value, MultipartBody.FORM);
    }
}
