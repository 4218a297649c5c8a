/*
 * Collects a new user's details and two ID images, checks them, and posts everything as one
 * multipart form. onCreate wires up the fields and buttons. Each image button starts a picker with
 * its own request code, and onActivityResult reads the bytes into aadhaarImage or panImage and
 * shows a preview. The register button checks the input in a fixed order and only then calls
 * register, which sends the text parts and both images and reports the server's reply. Nothing is
 * cleared after a reply, so the form keeps its values.
 */
package com.evleria.humaypay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers a new user under the logged-in one (home "register" tile): the form of api/register
 * with the Aadhaar image (sent as the "selfie" part) and the PAN image, both picked from the gallery.
 */
public class RegisterPage extends AppCompatActivity {
    /**
     * Request codes tell onActivityResult which image slot a picked file belongs to.
     */
    static final int PICK_AADHAAR = 1, PICK_PAN = 2;
    /**
     * The selected label is sent as-is as the last form part.
     */
    static final String[] ROLES = {"retailer", "distributor", "md"};

    EditText etName, etEmail, etMobile, etAadhaar, etDob, etCity, etShopname, etPincode, etState, etAddress, etPan;
    ImageView ivAadhar, ivPan;
    Spinner spRole;
    Context mContext;
    SessionManager sessionManager;
    ProgressDialog progressDialog;
    /**
     * Both stay null until a pick is read, and register is only reached once both are set.
     */
    byte[] aadhaarImage, panImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_page);
        mContext = this;
        sessionManager = new SessionManager(mContext);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        Toolbar toolbar = findViewById(R.id.toolbarregister);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etName = findViewById(R.id.et_name);
        etEmail = findViewById(R.id.et_email);
        etMobile = findViewById(R.id.et_mobile);
        etAadhaar = findViewById(R.id.et_aadhaar);
        etDob = findViewById(R.id.et_dob);
        etCity = findViewById(R.id.et_city);
        etShopname = findViewById(R.id.et_shopname);
        etPincode = findViewById(R.id.et_pincode);
        etState = findViewById(R.id.et_state);
        etAddress = findViewById(R.id.et_address);
        etPan = findViewById(R.id.et_pan);
        ivAadhar = findViewById(R.id.ivAadhar);
        ivPan = findViewById(R.id.ivPan);
        spRole = findViewById(R.id.spRole);
        spRole.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ROLES));

        Button btnAadhar = findViewById(R.id.btnAadhar);
        Button btnPan = findViewById(R.id.btnPan);
        btnAadhar.setOnClickListener(v -> pickImage(PICK_AADHAAR));
        btnPan.setOnClickListener(v -> pickImage(PICK_PAN));
        Button btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(v -> {
            // Checks run in order: network, then any empty trimmed field, then mobile length, then
            // the images; the first failing check shows its toast and nothing is sent.
            if (!AnupamUtils.isNetworkConnected(mContext)) {
                AnupamUtils.networkErrorMessage(mContext);
            } else if (text(etName).isEmpty() || text(etEmail).isEmpty() || text(etMobile).isEmpty()
                    || text(etAadhaar).isEmpty() || text(etDob).isEmpty() || text(etCity).isEmpty()
                    || text(etShopname).isEmpty() || text(etPincode).isEmpty() || text(etState).isEmpty()
                    || text(etAddress).isEmpty() || text(etPan).isEmpty()) {
                AnupamUtils.showToastMessage(mContext, "Please fill all fields");
            } else if (text(etMobile).length() != 10) {
                AnupamUtils.showToastMessage(mContext, "Enter 10 digits mobile no.");
            } else if (aadhaarImage == null || panImage == null) {
                AnupamUtils.showToastMessage(mContext, "Select the Aadhaar and PAN images");
            } else {
                register();
            }
        });
    }

    /**
     * Trims the text, so a field holding only spaces counts as empty.
     */
    private String text(EditText et) {
        return et.getText().toString().trim();
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The request code comes back with the result and selects which slot to fill.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick returns early and keeps any image chosen before.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        byte[] bytes = readBytes(uri);
        // A failed read leaves both slots unchanged; results with other request codes are read but
        // not stored.
        if (bytes == null) {
            AnupamUtils.showToastMessage(mContext, "Could not read the image");
        } else if (requestCode == PICK_AADHAAR) {
            aadhaarImage = bytes;
            ivAadhar.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else if (requestCode == PICK_PAN) {
            panImage = bytes;
            ivPan.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }

    /**
     * Returns the whole content as bytes, or null when the stream cannot be opened or any
     * exception occurs.
     */
    private byte[] readBytes(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The null check skips the loop when openInputStream gives null; reading ends when
            // read returns -1 or 0.
            for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // A null stream yields null, so the caller shows its error toast.
            return in == null ? null : out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private RequestBody part(String value) {
        return RequestBody.create(value, MultipartBody.FORM);
    }

    private void register() {
        MediaType image = MediaType.parse("image/*");
        // The Aadhaar image goes under the part name selfie; both files get fixed names and a
        // generic image type, whatever format was picked.
        MultipartBody.Part selfie = MultipartBody.Part.createFormData("selfie", "aadhaar.jpg", RequestBody.create(aadhaarImage, image));
        MultipartBody.Part panFile = MultipartBody.Part.createFormData("panFile", "pan.jpg", RequestBody.create(panImage, image));
        String userId = String.valueOf(sessionManager.getUserData().getId());

        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // Arguments are positional, so their order must follow the register parameters of
        // AuthService.
        Call<RegisterResponse> call = authService.register(sessionManager.getAppToken(), part(userId),
                part(text(etMobile)), part(text(etAadhaar)), selfie, part(text(etName)), part(text(etEmail)),
                part(text(etDob)), part(text(etCity)), part(text(etShopname)), part(text(etPincode)),
                part(text(etState)), part(text(etAddress)), part(text(etPan)), panFile,
                part(spRole.getSelectedItem().toString()));

        progressDialog.show();
        call.enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(@NonNull Call<RegisterResponse> call, @NonNull Response<RegisterResponse> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    // A TXN status shows the server message in a dialog; any other status shows it
                    // as a toast.
                    if ("TXN".equals(response.body().getStatus())) {
                        AnupamUtils.showAlertMessageInDialog(mContext, response.body().getMessage());
                    } else {
                        AnupamUtils.showToastMessage(mContext, response.body().getMessage());
                    }
                } else {
                    // A non-2xx reply or an empty body gets the generic toast.
                    AnupamUtils.showToastMessage(mContext, "Failed");
                }
            }

            @Override
            public void onFailure(@NonNull Call<RegisterResponse> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                // The throwable is not shown; every failure gets the same text.
                AnupamUtils.showToastMessage(mContext, "Network error");
            }
        });
    }
}
