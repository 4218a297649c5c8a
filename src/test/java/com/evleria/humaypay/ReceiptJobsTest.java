/*
 * Checks that every receipt screen, and the QR screen, shows an error toast instead of crashing
 * when the shared screenshot cannot be written. The test first registers a media store provider
 * whose insert returns a row but whose file opening always fails. It then opens each screen with
 * the extras that screen reads and taps its share button. The share helper builds the intent from
 * key/value pairs, sets the activity up, clears earlier toasts and clicks. It then asserts the
 * toast text and that no activity, such as a share chooser, was started.
 */
package com.evleria.humaypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import com.squareup.picasso.PicassoProvider;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Sharing a receipt: each screen opened with the extras its payer puts, then its share button. */
public class ReceiptJobsTest extends StubTestBase {

    /** The media store cannot save the screenshot, so insertImage gives null: the screen says so instead of crashing. */
    @Test
    public void shareThatCannotSaveTheImageSaysSo() throws IOException {
        // The media store takes the row but cannot create the image's file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return null; }
            // Insert appears to succeed by returning the given URI with id 1 appended, so the
            // failure only surfaces when the image bytes are written.
            @Override public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, 1); }
            @Override public int delete(Uri u, String s, String[] a) { return 1; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
            // Any attempt to open the new row for writing throws, which is the failure each share
            // button must handle.
            @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
                throw new FileNotFoundException("Unable to create " + u);
            }
        });
        // One set of lower-case keys serves all eight bill receipts that follow.
        String[] bill = {"number", "100200300", "mobile", "9876543210", "operator", "Tata Power", "amount", "1250.00",
                "name", "Ravi Kumar", "dueDate", "2024-12-31"};
        // Each of these screens uses the same extras and the same button id, so one loop covers
        // them.
        for (Class<? extends Activity> receipt : List.of(Electricityrec.class, Waterrec.class, Gasrec.class,
                Landlinerec.class, Broadbandrec.class, Municipalrec.class, Emirec.class, Insurancerec.class)) {
            share(receipt, R.id.btn_share_transaction, bill);
        }
        // The two payout receipts read upper-case keys.
        String[] payout = {"AMOUNT", "2500", "BENEFICIARY_NAME", "Sita Devi", "ACCOUNT_NUMBER", "123456789012",
                "BANK_NAME", "SBI"};
        share(ReceiptActivity.class, R.id.btn_share_transaction, payout);
        share(ReceiptActivityFirst.class, R.id.btn_share_transaction, payout);
        share(TransactionSuccessActivity.class, R.id.btn_share_transaction,
                "transaction_amount", "1500", "account_number", "123456789012", "bank_name", "SBI",
                "beneficiary_name", "Sita Devi", "mobile_number", "9876543210");
        // The remaining receipts use a different share button id and their own extra names.
        share(MobileRec.class, R.id.btn_share, "mobile", "9876543210", "operator", "Airtel", "amount", "199");
        share(DTHRec.class, R.id.btn_share, "MOBILE", "3012345678", "AMOUNT", "350", "PROVIDER_NAME", "Tata Play");
        share(FastagRec.class, R.id.btn_share, "FASTAG_NUMBER", "DL01AB1234", "FASTAG_NAME", "ICICI FASTag",
                "MOBILE_NUMBER", "9876543210", "AMOUNT", "500");
        share(CreditRec.class, R.id.btn_share, "name", "Ravi Kumar", "number", "9876543210",
                "card_number", "4111111111111111", "amount", "2000", "biller", "HDFC Credit Card");
        share(DmtRecipt.class, R.id.btn_share, "beneficiaryName", "Sita Devi", "accountNumber", "123456789012",
                "bankName", "SBI", "amount", "1500", "mobileNumber", "9876543210");
        share(DmtRec.class, R.id.btn_share, "transaction_id", "TXN1001", "sender", "9876543210", "amount", "1500",
                "account", "123456789012", "name", "Sita Devi", "product", "DMT", "bank", "SBI",
                "status", "The transaction is success", "created_at", "2024-12-01 10:00:00", "refno", "RRN1");
        share(UPIPayoutRrc.class, R.id.btn_share, "NAME", "Sita Devi", "UPI_ID", "sita@upi", "MOBILE", "9876543210",
                "AMOUNT", "300", "TXN_ID", "UPI1001");
        // The QR screen gets no extras, so it is set up after logging in and after Picasso's
        // provider has been created.
        loginAs("9000000003", "retail@123");
        Robolectric.setupContentProvider(PicassoProvider.class);
        share(QrCodeGenrate.class, R.id.btnShareQr);
    }

    /** Opens the screen, taps share: no crash, the message, and no chooser. */
    private void share(Class<? extends Activity> screen, int shareButton, String... extras) {
        // Only the QR screen expects "QR code" in its message; every other screen expects
        // "receipt".
        String message = "Unable to share the " + (screen == QrCodeGenrate.class ? "QR code" : "receipt");
        Intent intent = new Intent(context(), screen);
        // Extras are read as key/value pairs, so for keys "a","1","b","2" the intent gets a=1 and
        // b=2; an odd count would throw on the last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup() takes the activity through create, start and resume so its views exist before
        // the click.
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        // Toasts shown while the screen opened are cleared, so the assertion only sees the one
        // from the share click.
        ShadowToast.reset();
        a.findViewById(shareButton).performClick();
        // The class name is the assertion message, so a failure in the loop names the screen that
        // broke.
        assertEquals(screen.getSimpleName(), message, latestToast());
        // A null next intent means neither a chooser nor any other screen was opened after the
        // failure.
        assertNull(screen.getSimpleName(), shadowOf(a).peekNextStartedActivity());
    }
}
