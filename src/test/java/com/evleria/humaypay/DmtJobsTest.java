/*
 * Drives the money-transfer screens end to end under Robolectric against the stub backend. A
 * sender number typed into Dmt decides whether the beneficiary list (DmtSecond) or eKYC
 * (AddDmtNew) opens. Each later screen is built from the intent the previous one started, so the
 * helpers chain: checkSender feeds openBeneficiaries, and that feeds openPayment. Results are
 * checked twice, on screen and on the server side, through backend.store or a fresh verifyMobile
 * call made with the session's app token. The @Before login runs before every test, so each one
 * starts with a retailer session.
 */
package com.evleria.humaypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import stub.DmtRoutes;
import stub.Store;

/** Sender check, sender eKYC, beneficiaries, add beneficiary, transfer with OTP and TPIN. */
public class DmtJobsTest extends StubTestBase {
    /**
     * The tests depend on the seed order of this sender's rows. senderCheckOpensListOrKyc expects
     * two rows, searchDeleteVerify expects exactly one row to match "hdfc", and openPayment always
     * pays row 0.
     */
    private static final String SENDER = "9811111111"; // seeded: Priya Sharma (SBI), Arun Mehta (HDFC), limit 25000
    /**
     * The stub does not know this number at first, so checking it leads to eKYC until
     * ekycRegistersSender registers it.
     */
    private static final String NEW_SENDER = "9833333333";
    /**
     * This is the PID payload that the simulated capture app returns. ekycRegistersSender expects
     * this exact string to appear in the form after a capture.
     */
    private static final String PID = "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\" qScore=\"80\"/>"
            + "<DeviceInfo dpId=\"MANTRA.MSIPL\" mi=\"MFS100\"/><Skey ci=\"20291231\">k</Skey><Hmac>h</Hmac>"
            + "<Data type=\"X\">encrypted</Data></PidData>";
    /**
     * This is the store record of the logged-in retailer. Its mainwallet is read live after a
     * transfer, for example 10000 minus a 500 transfer gives 9500.
     */
    private Store.User retailer;

    /**
     * Runs before each test. It logs in as the user whose store record, user 3, the wallet
     * assertions read.
     */
    @Before
    public void login() throws Exception {
        loginAs("9000000003", "retail@123");
        retailer = backend.store.user(3);
    }

    @Test
    public void senderCheckOpensListOrKyc() {
        // For a known sender, the next screen receives the mobile and the limit as extras.
        // DmtSecond then prints the limit as a double, which is why the label reads "25000.0".
        Intent next = checkSender(SENDER);
        assertEquals(DmtSecond.class.getName(), next.getComponent().getClassName());
        assertEquals(SENDER, next.getStringExtra("mobileno"));
        assertEquals(25000, next.getDoubleExtra("bankLimit", 0), 0.001);
        // DmtSecond is built from the very intent that Dmt started, so it sees the same extras Dmt
        // chose.
        DmtSecond s = Robolectric.buildActivity(DmtSecond.class, next).setup().get();
        assertEquals("Remaining Limit: 25000.0", text(s, R.id.banklimitTextView));
        assertEquals(2, list(s).getAdapter().getCount());

        // An unknown number goes to eKYC instead, with an explanatory toast.
        next = checkSender(NEW_SENDER);
        assertEquals(AddDmtNew.class.getName(), next.getComponent().getClassName());
        assertEquals("Sender not registered, complete eKYC", latestToast());
    }

    @Test
    public void ekycRegistersSender() throws Exception {
        AddDmtNew a = Robolectric.buildActivity(AddDmtNew.class).setup().get();
        // The scanner must be attached before the device check, or the check finds nothing to
        // describe.
        plugScanner(a);
        a.findViewById(R.id.checkdevice).performClick();
        assertEquals("Device: /dev/bus/usb/001/002, Manufacturer: Mantra, Model: MFS100", text(a, R.id.firstname_input));
        setText(a, R.id.number, NEW_SENDER);
        setText(a, R.id.adharnumber, "456789012345");
        capture(a);
        a.findViewById(R.id.scandevice).performClick(); // a second capture answers OK without PID_DATA
        // Answering the second capture with an empty result must leave the first PID in place, and
        // the next assertion checks that.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(PID, text(a, R.id.secondname_input));
        a.findViewById(R.id.submit_button).performClick();
        // The submit reply is asynchronous, so the test waits until a screen has been started
        // before reading it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Dmt.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("eKYC successful, sender registered", latestToast());
        assertTrue(a.isFinishing());

        // Checking the same number again proves the registration reached the server, with the
        // default 25000 limit.
        Intent next = checkSender(NEW_SENDER);
        assertEquals(DmtSecond.class.getName(), next.getComponent().getClassName());
        assertEquals(25000, next.getDoubleExtra("bankLimit", 0), 0.001);
    }

    @Test
    public void searchDeleteVerify() throws Exception {
        DmtSecond s = openBeneficiaries(SENDER);
        ListView list = list(s);
        // The query matches on bank as well as name, so "hdfc" narrows two rows to one, and an
        // empty query brings both back.
        search(s, "hdfc", 1);
        assertEquals("Arun Mehta", item(list, 0).getName());
        search(s, "", 2);

        // row() builds a fresh view for position 1, so this remove button belongs to the second
        // beneficiary.
        row(list, 1).findViewById(R.id.btnRemove).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Beneficiary Arun Mehta deleted", dialogMessage());
        // Searching after the delete proves the filter's source data lost the row too, not just
        // the visible list.
        search(s, "arun", 0);
        search(s, "", 1); // the deleted row stays gone
        // The cached beneficiary list in SessionManager must shrink along with the adapter.
        assertEquals(1, new SessionManager(context()).getDMTListData().size());

        row(list, 0).findViewById(R.id.btnVerify).performClick();
        // Confirms the verification dialog. The result arrives later as the dialog's message,
        // which is why the next step waits for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitUntil(() -> "Account verified, name at bank: PRIYA SHARMA".equals(dialogMessage()));

        // The server copy shows one remaining beneficiary, now flagged verified as "1".
        List<VerifyResponse.BeneficiaryData> server = serverBenes(SENDER);
        assertEquals(1, server.size());
        assertEquals("Priya Sharma", server.get(0).getName());
        assertEquals("1", server.get(0).getVerified());
    }

    @Test
    public void deleteOfTwoRowsTappedQuicklyRemovesBoth() throws Exception {
        DmtSecond s = openBeneficiaries(SENDER);
        ListView list = list(s);
        // Both row views are built before any delete. The second tap therefore uses a view made
        // while two rows existed.
        View priya = row(list, 0), arun = row(list, 1);
        priya.findViewById(R.id.btnRemove).performClick();
        long deadline = System.currentTimeMillis() + 10_000; // Priya's reply waits, not yet run, as Arun is tapped
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) Thread.sleep(20);
        // This tap lands before the first delete's reply has run. Both removals must still reach
        // their own beneficiaries rather than a shifted position.
        arun.findViewById(R.id.btnRemove).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        // Both rows must be gone on the server and in the SessionManager cache, not only on
        // screen.
        assertEquals(0, serverBenes(SENDER).size());
        assertEquals(0, new SessionManager(context()).getDMTListData().size());
    }

    @Test
    public void addBeneficiary() throws Exception {
        DmtSecond s = openBeneficiaries(SENDER);
        s.findViewById(R.id.add_button_dmt).performClick();
        // The add button starts AddDmtAccount for a result. The same intent is handed back later
        // with receiveResult.
        Intent add = shadowOf(s).getNextStartedActivityForResult().intent;
        AddDmtAccount a = Robolectric.buildActivity(AddDmtAccount.class, add).setup().get();
        // The loading animation hides once the bank list has arrived. Opening the picker earlier
        // would show an empty list.
        waitUntil(() -> a.findViewById(R.id.lottie_animation_view).getVisibility() == View.GONE);

        a.findViewById(R.id.text_bank_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_text_search)).setText("icici");
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> banks = ((RecyclerView) d.findViewById(R.id.recycler_view_banks)).getAdapter();
        assertEquals(1, banks.getItemCount());
        // The dialog's RecyclerView is never laid out here. A holder is created and bound by hand
        // to get a clickable row for the single filtered bank.
        RecyclerView.ViewHolder h = banks.createViewHolder(d.findViewById(R.id.recycler_view_banks), 0);
        banks.bindViewHolder(h, 0);
        h.itemView.performClick();
        // Picking the bank fills in both the bank name and its IFSC code.
        assertEquals("ICICI Bank", text(a, R.id.text_bank_name));
        assertEquals("ICIC0000001", text(a, R.id.edit_ifsc_code));

        setText(a, R.id.edit_name, "Neha Verma");
        setText(a, R.id.edit_account_number, "11223344556");
        a.findViewById(R.id.button_submit).performClick();
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Delivering RESULT_OK to DmtSecond must make it reload, giving the two seeded rows plus
        // the new one.
        shadowOf(s).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(3, list(s).getAdapter().getCount());
        search(s, "neha", 1); // the new row is found by the search too

        // Index 2 because the new beneficiary comes after the two seeded ones in the server's
        // list.
        VerifyResponse.BeneficiaryData added = serverBenes(SENDER).get(2);
        assertEquals("Neha Verma", added.getName());
        assertEquals("ICICI Bank", added.getBankName());
        assertEquals("11223344556", added.getAccNo());
    }

    @Test
    public void transferWithOtpAndTpin() throws Exception {
        DmtPayment p = openPayment(SENDER);
        assertEquals("Priya Sharma", text(p, R.id.account_name_text));
        // A null OTP means the one the stub actually issued to this sender.
        Dialog tpin = otpThenTpinSheet(p, "500", null);
        // The TPIN is entered through the keypad buttons, one digit per key, giving 1234.
        for (int key : new int[] {R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4}) tpin.findViewById(key).performClick();
        tpin.findViewById(R.id.btnVerify).performClick();
        waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(DmtRecipt.class.getName(), next.getComponent().getClassName());
        // A successful transfer starts the receipt screen and closes the payment screen.
        assertTrue(p.isFinishing());

        DmtRecipt r = Robolectric.buildActivity(DmtRecipt.class, next).setup().get();
        assertEquals("Priya Sharma", text(r, R.id.tv_beneficiary_name));
        assertEquals("30011112222", text(r, R.id.tv_account_number));
        assertEquals("State Bank of India", text(r, R.id.tv_bank_name));
        assertEquals("500", text(r, R.id.transaction_amount));
        assertEquals(SENDER, text(r, R.id.tv_sender_number));

        // The wallet started at 10000 and the transfer was 500, which leaves 9500.
        assertEquals(9500, retailer.mainwallet, 0.001);
        // The last stored transaction is this transfer. It is keyed by beneficiary account in
        // "number" and by sender in "mobile".
        Map<String, Object> t = backend.store.txns.get(backend.store.txns.size() - 1);
        assertEquals("dmt", t.get("product"));
        assertEquals(500.0, (Double) t.get("amount"), 0.001);
        assertEquals("30011112222", t.get("number"));
        assertEquals(SENDER, t.get("mobile"));
        // The sender's limit falls by the amount sent: 25000 - 500 = 24500.
        assertEquals(24500, serverLimit(SENDER), 0.001);
    }

    @Test
    public void ekycRefusesNoDeviceNoCaptureAndBadAadhaar() {
        AddDmtNew a = Robolectric.buildActivity(AddDmtNew.class).setup().get();
        // Scanning before any scanner is plugged in is refused with a toast.
        a.findViewById(R.id.scandevice).performClick();
        assertEquals("No device connected. Please connect a device first.", latestToast());
        setText(a, R.id.number, NEW_SENDER);
        setText(a, R.id.adharnumber, "456789012345");
        // The form refuses to submit until a capture has been made.
        a.findViewById(R.id.submit_button).performClick(); // no capture yet
        assertEquals("Please provide valid Aadhaar number and capture PID data.", latestToast());

        plugScanner(a);
        capture(a);
        // After a good capture, an 11-digit Aadhaar number is still refused with the same message.
        setText(a, R.id.adharnumber, "45678901234"); // 11 digits
        a.findViewById(R.id.submit_button).performClick();
        assertEquals("Please provide valid Aadhaar number and capture PID data.", latestToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
        // No screen was started, and the sender is still unregistered on the server.
        assertEquals(AddDmtNew.class.getName(), checkSender(NEW_SENDER).getComponent().getClassName());
    }

    @Test
    public void bankPickerOpensWithoutTheBankList() {
        // Clearing the active network makes AddDmtAccount skip the bank load and show a toast
        // instead.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AddDmtAccount a = Robolectric.buildActivity(AddDmtAccount.class, new Intent().putExtra("strMobile", SENDER)).setup().get();
        assertEquals("No internet connection", latestToast());
        a.findViewById(R.id.text_bank_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_text_search)).setText("icici");
        // The picker still opens and filters, and with no banks loaded the filter yields 0 rows.
        assertEquals(0, ((RecyclerView) d.findViewById(R.id.recycler_view_banks)).getAdapter().getItemCount());
        assertTrue(d.isShowing());
    }

    @Test
    public void transferRefusesLowAmountOverLimitAndWrongOtp() throws Exception {
        // This sender's limit is only 1000, so the 1500 below goes past it.
        DmtPayment p = openPayment("9822222222"); // limit 1000
        setText(p, R.id.amount_edit_text, "50");
        // 50 is below the minimum of 100, so it is refused before any request is made.
        p.findViewById(R.id.dmt_button).performClick();
        assertEquals("Minimum Amount is 100", latestToast());
        setText(p, R.id.amount_edit_text, "1500");
        p.findViewById(R.id.dmt_button).performClick();
        // 1500 is over the 1000 limit, so the server refuses it and a failure toast appears.
        waitUntil(() -> "Payment Transfer Failed".equals(latestToast()));

        Dialog tpin = otpThenTpinSheet(p, "500", "000000"); // never an issued OTP
        ((EditText) tpin.findViewById(R.id.etTpin)).setText("1234");
        tpin.findViewById(R.id.btnVerify).performClick();
        waitUntil(() -> "Invalid OTP".equals(latestToast()));
        assertNull(shadowOf(p).peekNextStartedActivity());
        // None of the refusals moved money, added a transaction or touched the limit. The
        // transaction count must equal history from the base class.
        assertEquals(10000, retailer.mainwallet, 0.001);
        assertEquals(history, backend.store.txns.size());
        assertEquals(1000, serverLimit("9822222222"), 0.001);
    }

    /** Types the number in Dmt and gives the screen it opens. */
    private Intent checkSender(String mobile) {
        // No button is pressed. The helper waits until Dmt has started its next screen, then takes
        // that intent off the queue.
        Dmt a = Robolectric.buildActivity(Dmt.class).setup().get();
        setText(a, R.id.mobile_number_input, mobile);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private DmtSecond openBeneficiaries(String mobile) {
        // This only makes sense for registered senders, since checkSender otherwise returns the
        // eKYC intent.
        return Robolectric.buildActivity(DmtSecond.class, checkSender(mobile)).setup().get();
    }

    /** Taps the first beneficiary row and opens the payment screen it starts. */
    private DmtPayment openPayment(String mobile) {
        DmtSecond s = openBeneficiaries(mobile);
        // Tapping row 0's main area starts DmtPayment.
        row(list(s), 0).findViewById(R.id.llMain).performClick();
        Intent pay = shadowOf(s).getNextStartedActivity();
        // The strMobile extra matters because otpThenTpinSheet reads it to look up the OTP issued
        // to this sender.
        assertEquals(mobile, pay.getStringExtra("strMobile"));
        return Robolectric.buildActivity(DmtPayment.class, pay).setup().get();
    }

    /** Amount, Transfer, the OTP sheet (null: the OTP the sender got); gives the TPIN sheet that follows. */
    private Dialog otpThenTpinSheet(DmtPayment p, String amount, String otp) {
        setText(p, R.id.amount_edit_text, amount);
        p.findViewById(R.id.dmt_button).performClick();
        // The OTP sheet appears only after an asynchronous reply, so the test waits for a dialog
        // that has an OTP field.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etOTP) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.etOTP)).setText(otp != null ? otp : DmtRoutes.sentOtp(backend, p.getIntent().getStringExtra("strMobile")));
        sheet.findViewById(R.id.btnProceed).performClick();
        // After Proceed, the latest dialog must be a different one that is showing and has a
        // keypad; that one is the TPIN sheet.
        Dialog tpin = ShadowDialog.getLatestDialog();
        assertTrue(tpin != sheet && tpin.isShowing() && tpin.findViewById(R.id.key_0) != null);
        return tpin;
    }

    /** Plays the fingerprint scanner on USB. */
    private static void plugScanner(Activity a) {
        // UsbDevice has no public constructor. The device is made through Robolectric, and its
        // name fields are set by reflection.
        UsbDevice d = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(d, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(d, "mManufacturerName", "Mantra");
        ReflectionHelpers.setField(d, "mProductName", "MFS100");
        // Registers the device as attached, with permission granted, so the activity's USB lookups
        // find it.
        shadowOf((UsbManager) a.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(d, true);
    }

    /** Scan, then plays the RD-service app answering the capture intent with PID_DATA. */
    private void capture(Activity a) {
        a.findViewById(R.id.scandevice).performClick();
        Intent capture = shadowOf(a).getNextStartedActivity();
        // The started intent must carry the capture action and PID options that ask for version
        // 2.0.
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.getAction());
        assertTrue(capture.getStringExtra("PID_OPTIONS").contains("pidVer=\"2.0\""));
        // Answers the capture with RESULT_OK and the canned PID, as the capture app would.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        assertEquals("PID Data captured successfully.", latestToast());
    }

    private void search(DmtSecond s, String query, int expected) {
        ((SearchView) s.findViewById(R.id.search_view)).setQuery(query, false);
        // Waits for the expected row count, because filtering may finish after setQuery returns.
        waitUntil(() -> list(s).getAdapter().getCount() == expected);
    }

    private List<VerifyResponse.BeneficiaryData> serverBenes(String mobile) throws IOException {
        // Reads the server's current beneficiaries straight from the API, independent of what the
        // screen shows.
        return verify(mobile).getBenData();
    }

    private double serverLimit(String mobile) throws IOException {
        // The sender's remaining limit as the server now reports it.
        return verify(mobile).getData().getBank1Limit();
    }

    private VerifyResponse verify(String mobile) throws IOException {
        // Makes a synchronous Retrofit call using the session's app token and the "verification"
        // request type.
        return ApiClient.getRetrofitInstance().create(AuthService.class)
                .verifyMobile(new SessionManager(context()).getAppToken(), mobile, "verification").execute().body();
    }

    private static ListView list(Activity s) {
        return s.findViewById(R.id.account_list_view);
    }

    private static View row(ListView list, int i) {
        // Passes null as convertView, so each call builds a new row view for that position.
        return list.getAdapter().getView(i, null, list);
    }

    private static VerifyResponse.BeneficiaryData item(ListView list, int i) {
        // The adapter's items are the response's beneficiary objects, so the cast exposes their
        // fields.
        return (VerifyResponse.BeneficiaryData) list.getAdapter().getItem(i);
    }

    private static String dialogMessage() {
        // Returns null when the latest dialog has no standard message view, which lets the waits
        // above simply keep polling.
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }


}
