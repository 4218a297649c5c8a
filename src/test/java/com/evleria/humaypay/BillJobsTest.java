/*
 * Runs all eight bill screens end to end against the test backend and checks the receipt, the
 * wallet and the last stored transaction after each payment. The failure tests cover a number with
 * no bill, an empty field, a wrong TPIN, a bill larger than the wallet, and a payment refused
 * after a changed number. Each of them confirms nothing was charged by comparing the transaction
 * count with the inherited history value. The helpers rely on every screen sharing the same view
 * ids; for example, editTextElectricityNumber is the account field even on the insurance screen.
 */
package com.evleria.humaypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stub.Store;

/** Each bill screen from its home tile: operator search, fetch, TPIN keypad, pay, receipt. */
public class BillJobsTest extends StubTestBase {
    /**
     * User 3's backend record, refreshed before each test so wallet checks read the current
     * balance.
     */
    private Store.User retailer;

    @Before
    public void login() throws Exception {
        loginAs("9000000003", "retail@123");
        retailer = backend.store.user(3);
    }

    /**
     * Arguments: screen, operator, account number, expected biller name, expected amount, receipt
     * class and service label on the receipt.
     */
    @Test public void electricity() { payAndCheck(Electricity.class, "Tata Power", "100200300", "Ravi Kumar", "1250.00", Electricityrec.class, "Electricity"); }
    @Test public void water() { payAndCheck(WaterBill.class, "Delhi Jal Board", "WB778899", "Amit Shah", "310.00", Waterrec.class, "Water"); }
    @Test public void gas() { payAndCheck(GasBill.class, "Indraprastha Gas", "GAS4455", "Priya Nair", "899.00", Gasrec.class, "Gas"); }
    @Test public void landline() { payAndCheck(LandlineBill.class, "BSNL Landline", "01122334455", "Mohan Lal", "499.00", Landlinerec.class, "Landline"); }
    @Test public void broadband() { payAndCheck(Broadband.class, "ACT Fibernet", "ACT90001", "Neha Gupta", "1179.00", Broadbandrec.class, "Broadband"); }
    @Test public void municipalTaxes() { payAndCheck(MunicipalTaxes.class, "MCD Property Tax", "PT-2024-0042", "Kamal Singh", "4200.00", Municipalrec.class, "Municipal Tax"); }
    @Test public void emi() { payAndCheck(EMIBill.class, "Bajaj Finance", "LN7000123", "Deepak Verma", "3550.00", Emirec.class, "EMI"); }
    @Test public void insurance() { payAndCheck(InsuranceBill.class, "LIC of India", "POL998877", "Anita Rao", "2875.00", Insurancerec.class, "Insurance"); }

    /** Operator search, fetch, TPIN 1234 on the keypad, pay; then the receipt, wallet and transaction. */
    private void payAndCheck(Class<? extends Activity> screen, String operator, String number, String name,
                             String amount, Class<? extends Activity> receipt, String service) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        pickOperator(a, operator);
        fetch(a, number);
        assertEquals(name, text(a, R.id.editTextBillerName));
        assertEquals(amount, text(a, R.id.editTextBillerAmount));
        assertEquals(View.VISIBLE, a.findViewById(R.id.PayButton).getVisibility());

        enterTpin(a, "1234");
        // Peeks first so that the poll does not consume the intent, then takes it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(receipt.getName(), next.getComponent().getClassName());
        assertEquals(number, next.getStringExtra("number"));
        assertEquals(amount, next.getStringExtra("amount"));
        assertTrue(a.isFinishing());

        Activity r = Robolectric.buildActivity(receipt, next).setup().get();
        assertEquals(number, text(r, R.id.tv_account_number));
        assertEquals(name, text(r, R.id.tv_beneficiary_name));
        // The sender number is the mobile number that fetch typed.
        assertEquals("9876543210", text(r, R.id.tv_sender_number));
        // The receipt prefixes the amount with the rupee sign and a space.
        assertEquals("\u20b9 " + amount, text(r, R.id.transaction_amount));
        assertEquals(service, text(r, R.id.producto));

        double paid = Double.parseDouble(amount);
        // Example: electricity pays 1250.00, leaving 10000 - 1250 = 8750, since every test starts
        // from 10000, as the refusal test below asserts.
        assertEquals(10000 - paid, retailer.mainwallet, 0.001);
        // The payment must be the last stored transaction, carrying product, number, provider and
        // amount.
        Map<String, Object> t = backend.store.txns.get(backend.store.txns.size() - 1);
        assertEquals("billpay", t.get("product"));
        assertEquals(number, t.get("number"));
        assertEquals(operator, t.get("provider"));
        assertEquals(paid, (Double) t.get("amount"), 0.001);
    }

    @Test
    public void noBillFoundKeepsPayHidden() {
        Activity a = Robolectric.buildActivity(Electricity.class).setup().get();
        pickOperator(a, "BSES Rajdhani");
        setText(a, R.id.editTextElectricityNumber, "12345");
        setText(a, R.id.editTextBillerMobile, "9876543210");
        a.findViewById(R.id.fetchButton).performClick();
        // Advances the main looper clock by 5 seconds so delayed posts from the fetch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> "No bill data found".equals(latestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.PayButton).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.blurEffect).getVisibility());
        // An unchanged transaction count shows that nothing was recorded.
        assertEquals(history, backend.store.txns.size());
    }

    @Test
    public void emptyFieldIsRefused() {
        Activity a = Robolectric.buildActivity(InsuranceBill.class).setup().get();
        pickOperator(a, "LIC of India");
        setText(a, R.id.editTextElectricityNumber, "POL998877");
        // The mobile field is left empty; the toast is asserted right after the click without
        // polling, because the refusal comes before any request.
        a.findViewById(R.id.fetchButton).performClick();
        assertEquals("Please fill all fields", latestToast());
        assertEquals(View.GONE, a.findViewById(R.id.blurEffect).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.PayButton).getVisibility());
    }

    @Test
    public void wrongTpinAndShortWalletPayNothing() {
        Activity a = Robolectric.buildActivity(InsuranceBill.class).setup().get();
        pickOperator(a, "HDFC Life");
        fetch(a, "POL123");
        enterTpin(a, "9999");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid TPIN".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Invalid TPIN"));

        enterTpin(a, "1234"); // the 60000 bill is more than the wallet holds
        waitUntil(() -> String.valueOf(latestToast()).startsWith("Error: "));
        assertEquals("Error: Insufficient wallet balance", latestToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
        // The wallet still holds all 10000, and no transaction was added.
        assertEquals(10000, retailer.mainwallet, 0.001);
        assertEquals(history, backend.store.txns.size());
    }

    /** A payment the stand-in refuses, then one refused for an empty field: each screen lifts its overlay. */
    @Test
    public void refusedPaymentLiftsOverlay() {
        Object[][] screens = {{Electricity.class, "Tata Power", "100200300"}, {WaterBill.class, "Delhi Jal Board", "WB778899"},
                {GasBill.class, "Indraprastha Gas", "GAS4455"}, {LandlineBill.class, "BSNL Landline", "01122334455"},
                {Broadband.class, "ACT Fibernet", "ACT90001"}, {MunicipalTaxes.class, "MCD Property Tax", "PT-2024-0042"},
                {EMIBill.class, "Bajaj Finance", "LN7000123"}, {InsuranceBill.class, "LIC of India", "POL998877"}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
            pickOperator(a, (String) s[1]);
            fetch(a, (String) s[2]);
            // Changes the number after a successful fetch so that the payment is refused.
            // Resetting the toasts keeps the poll from matching an earlier one.
            setText(a, R.id.editTextElectricityNumber, "000");
            ShadowToast.reset();
            enterTpin(a, "1234");
            waitUntil(() -> "Error: No bill due for this number".equals(latestToast()));
            assertEquals(s[0] + " refused", View.GONE, a.findViewById(R.id.blurEffect).getVisibility());

            // Clears the mobile number so the next pay attempt stops at the field check; either
            // way the overlay must be gone.
            setText(a, R.id.editTextBillerMobile, "");
            enterTpin(a, "1234");
            waitUntil(() -> "Please fill all fields".equals(latestToast()));
            assertEquals(s[0] + " empty field", View.GONE, a.findViewById(R.id.blurEffect).getVisibility());
        }
        assertEquals(history, backend.store.txns.size());
    }

    private ListView openOperatorSearch(Activity a, String query) {
        // The screen fetches its operators on a background thread; the picker needs them loaded.
        waitUntil(() -> ReflectionHelpers.getField(a, "operatorList") != null);
        // Keeps clicking the selector until a dialog is showing, as the first clicks may come
        // before it can open.
        waitUntil(() -> {
            a.findViewById(R.id.textViewSelectOperator).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        });
        Dialog d = ShadowDialog.getLatestDialog();
        ((SearchView) d.findViewById(R.id.searchViewOperator)).setQuery(query, false);
        return d.findViewById(R.id.listViewOperators);
    }

    private void pickOperator(Activity a, String name) {
        ListView list = openOperatorSearch(a, name);
        // Expects the query to narrow the list to exactly one operator before clicking it.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Clicks position 0 with no view and id 0, as the list's item listener only needs the
        // position.
        list.performItemClick(null, 0, 0);
        assertEquals(name, text(a, R.id.textViewSelectOperator));
    }

    private void fetch(Activity a, String number) {
        setText(a, R.id.editTextElectricityNumber, number);
        setText(a, R.id.editTextBillerMobile, "9876543210");
        a.findViewById(R.id.fetchButton).performClick();
        // Moves the clock on 5 seconds, then waits until the fetched biller name appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> !text(a, R.id.editTextBillerName).isEmpty());
    }

    /** Pay, then the TPIN sheet: digits through its custom keypad, then Verify. */
    private void enterTpin(Activity a, String tpin) {
        // Keeps the previous dialog so the check below proves Pay opened a new sheet.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.PayButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != before && sheet.isShowing());
        int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6,
                R.id.key_7, R.id.key_8, R.id.key_9};
        // Maps each digit character to its key; for example '4' - '0' = 4 selects key_4. Only
        // digits are allowed in tpin.
        for (char c : tpin.toCharArray()) sheet.findViewById(keys[c - '0']).performClick();
        // The field must show the typed digits before Verify is pressed.
        assertEquals(tpin, ((EditText) sheet.findViewById(R.id.etTpin)).getText().toString());
        ((Button) sheet.findViewById(R.id.btnVerify)).performClick();
    }


}
