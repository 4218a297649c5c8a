/*
 * Drives the mobile, DTH, credit-card and FASTag payment forms against the test backend after
 * logging in as a retailer whose wallet starts at 10000. Form helpers fill a screen, then pay()
 * opens the TPIN sheet and presses Verify. next() waits for the started intent and checks its
 * target class, and the receipt screen is then built from that intent to check what it shows.
 * assertPaid checks that the wallet dropped by the amount and that exactly one matching
 * transaction was stored at index history. assertNothingPaid checks that the blur overlay is gone,
 * no screen was started and no transaction was added. Some tests point the humaypay.baseUrl
 * property at an unreachable address and later restore it to backend.url().
 */
package com.evleria.humaypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stub.Store;

/** Mobile and DTH recharge, plans, credit-card bill and FASTag, TPIN and wallet rules. */
public class RechargeJobsTest extends StubTestBase {
    /** An address where no server listens. */
    private static final String NO_SERVER = "http://127.0.0.1:1/";
    /**
     * Store user 3, looked up after login; the assertions read its mainwallet after each payment,
     * so they see the balance the payment left.
     */
    private Store.User retailer;

    /**
     * Runs before every test, so each starts logged in and with retailer set.
     */
    @Before
    public void login() throws Exception {
        loginAs("9000000003", "retail@123");
        retailer = backend.store.user(3);
    }

    @Test
    public void mobileRecharge() {
        // TPIN 1234 is the one the success tests pass; wrongTpinPaysNothing shows 9999 is refused.
        Activity a = mobile("Reliance JIO", "9812345678", "239");
        pay(a, R.id.button_proceed, "1234");
        Intent next = next(a, MobileRec.class);
        assertEquals("Reliance JIO", next.getStringExtra("operator"));
        // Checked after the receipt is started, so the blur overlay must already be cleared then.
        assertEquals(View.GONE, a.findViewById(R.id.blurEffect).getVisibility()); // back from the receipt, the form is clear
        Activity r = Robolectric.buildActivity(MobileRec.class, next).setup().get();
        assertEquals("9812345678", text(r, R.id.tv_account_number));
        assertEquals("Reliance JIO", text(r, R.id.tv_bank_name));
        assertEquals("\u20b9 239", text(r, R.id.transaction_amount));
        // 10000 - 239 leaves 9761 in the wallet.
        assertPaid(239, "recharge", "9812345678", "Reliance JIO");
    }

    @Test
    public void rechargePlansFillTheAmount() {
        Activity a = mobile("Airtel", "9812345678", "");
        a.findViewById(R.id.button_view_plans).performClick();
        Intent open = next(a, RechargePlansActivity.class);
        // The plans screen is opened with the chosen operator's id in the operatorId extra, which
        // is 1 for this operator.
        assertEquals(1, open.getIntExtra("operatorId", -1));
        Activity p = Robolectric.buildActivity(RechargePlansActivity.class, open).setup().get();
        ListView list = p.findViewById(R.id.listViewPlans);
        // Plans arrive asynchronously, so the test waits until all three rows are in the adapter.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // A ListView creates its row views only on layout; without measure and layout
        // getChildAt(1) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Smart Recharge", text(list.getChildAt(1), R.id.textViewPlanName));
        assertEquals("Amount: 155", text(list.getChildAt(1), R.id.textViewPlanAmount));
        // Tapping the second row must finish the plans screen with RESULT_OK.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The plans screen's result is handed back to the form with the original request intent,
        // which fills the amount with 155.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertEquals("155", text(a, R.id.amount));
    }

    @Test
    public void dthRecharge() {
        Activity a = dth("350");
        pay(a, R.id.buttonRecharge, "1234");
        Intent next = next(a, DTHRec.class);
        // The DTH screen also reports the outcome in a toast starting "Status: TXN".
        assertTrue(latestToast().startsWith("Status: TXN"));
        Activity r = Robolectric.buildActivity(DTHRec.class, next).setup().get();
        // Unlike the mobile receipt, the DTH receipt puts a label before each value.
        assertEquals("Mobile: 1234567890", text(r, R.id.tv_account_number));
        assertEquals("Provider: TATA PLAY", text(r, R.id.tv_bank_name));
        assertEquals("Amount: 350", text(r, R.id.transaction_amount));
        assertPaid(350, "recharge", "1234567890", "TATA PLAY");
    }

    @Test
    public void creditCardBill() {
        Activity a = creditCard("HDFC Bank");
        pay(a, R.id.buttonPay, "1234");
        Intent next = next(a, CreditRec.class);
        Map<String, Object> t = assertPaid(1500, "billpay", "4111111111111111", "HDFC Bank");
        // The store keeps the id as a Number, so it is read as a long to compare with the txid
        // extra.
        assertEquals(((Number) t.get("id")).longValue(), next.getLongExtra("txid", -1));
        Activity r = Robolectric.buildActivity(CreditRec.class, next).setup().get();
        assertEquals(String.valueOf(t.get("id")), text(r, R.id.tv_transaction_id));
        assertEquals("Asha Mehta", text(r, R.id.tv_beneficiary_name));
        assertEquals("4111111111111111", text(r, R.id.tv_account_number));
        assertEquals("HDFC Bank", text(r, R.id.tv_bank_name));
        assertEquals("1500", text(r, R.id.transaction_amount));
    }

    @Test
    public void fastagRecharge() {
        Activity a = fastag("500");
        pay(a, R.id.payButton, "1234");
        Intent next = next(a, FastagRec.class);
        // The FASTag form finishes itself once the receipt is started.
        assertTrue(a.isFinishing());
        Activity r = Robolectric.buildActivity(FastagRec.class, next).setup().get();
        assertEquals("MH12AB1234", text(r, R.id.tv_account_number));
        assertEquals("HDFC Bank FASTag", text(r, R.id.tv_bank_name));
        assertEquals("9812345678", text(r, R.id.tv_sender_number));
        assertEquals("\u20b9 500", text(r, R.id.transaction_amount));
        assertPaid(500, "billpay", "MH12AB1234", "HDFC Bank FASTag");
    }

    @Test
    public void wrongTpinPaysNothing() {
        Activity a = mobile("Airtel", "9812345678", "299");
        pay(a, R.id.button_proceed, "9999");
        // The TPIN check answers asynchronously, so the test polls until the alert carries the
        // "Invalid TPIN" message.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid TPIN".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Invalid TPIN", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertNothingPaid(a);
    }

    @Test
    public void emptyFieldIsRefused() {
        // An empty biller must be refused before any payment is made.
        Activity a = creditCard("");
        pay(a, R.id.buttonPay, "1234");
        waitUntil(() -> "Please fill all fields".equals(latestToast()));
        assertNothingPaid(a);
    }

    @Test
    public void paymentAboveTheWalletIsRefused() {
        // Each screen reports the refusal with its own toast, so each case waits for a different
        // text.
        Activity m = mobile("VI", "9812345678", "12000"); // the wallet holds 10000
        pay(m, R.id.button_proceed, "1234");
        waitUntil(() -> "Mobile recharge failed".equals(latestToast()));
        assertNothingPaid(m);

        Activity c = creditCard("HDFC Bank");
        // 10000.50 is over the balance by only 0.50, so the limit is checked on the exact amount.
        setText(c, R.id.editTextCardAmount, "10000.50");
        pay(c, R.id.buttonPay, "1234");
        waitUntil(() -> "Payment Failed: Insufficient wallet balance".equals(latestToast()));
        assertNothingPaid(c);

        Activity d = dth("12000");
        pay(d, R.id.buttonRecharge, "1234");
        waitUntil(() -> "Recharge failed".equals(latestToast()));
        assertNothingPaid(d);

        Activity f = fastag("12000");
        pay(f, R.id.payButton, "1234");
        waitUntil(() -> "Payment Failed: Insufficient wallet balance".equals(latestToast()));
        assertNothingPaid(f);
        // After four refused payments the balance is still the full 10000.
        assertEquals(10000, retailer.mainwallet, 0.001);
    }

    /** The operators failed to load (no server then); back online, a recharge is refused, not a crash. */
    @Test
    public void rechargeWithoutOperatorsIsRefused() {
        // The unreachable address is set before the screens are created, so the mobile and DTH
        // operator loads fail.
        System.setProperty("humaypay.baseUrl", NO_SERVER);
        Activity m = Robolectric.buildActivity(Mobile.class).setup().get();
        waitUntil(() -> String.valueOf(latestToast()).startsWith("API call failed"));
        Activity d = Robolectric.buildActivity(DTH.class).setup().get();
        waitUntil(() -> String.valueOf(latestToast()).startsWith("Error"));
        // The real address is restored before paying, so any refusal comes from the empty operator
        // list and not from the network.
        System.setProperty("humaypay.baseUrl", backend.url());

        // No operator is selected here, since none were loaded.
        setText(m, R.id.phone_number, "9812345678");
        setText(m, R.id.amount, "299");
        pay(m, R.id.button_proceed, "1234");
        waitUntil(() -> "Please fill in all fields".equals(latestToast()));
        assertNothingPaid(m);

        setText(d, R.id.editTextMobile, "1234567890");
        setText(d, R.id.editTextAmount, "350");
        pay(d, R.id.buttonRecharge, "1234");
        waitUntil(() -> "Please enter all details".equals(latestToast()));
        assertNothingPaid(d);
    }

    /** The network drops after the TPIN check: the recharge's failure is told and the loader goes. */
    @Test
    public void rechargeCutOffByTheNetworkIsTold() {
        Activity m = mobile("Airtel", "9812345678", "299");
        pay(m, R.id.button_proceed, "1234");
        // Switched right after Verify, so the TPIN request already reached the backend and only
        // the recharge call fails.
        System.setProperty("humaypay.baseUrl", NO_SERVER); // the TPIN check already went out; the recharge after it finds no server
        waitUntil(() -> String.valueOf(latestToast()).startsWith("API call failed"));
        // After the failed recharge call the loading animation must be hidden.
        assertEquals(View.GONE, m.findViewById(R.id.lottie_animation_view).getVisibility());
        assertNothingPaid(m);
    }

    /**
     * Operator selection comes first and waits for the operator list, so the text fields are
     * filled only after it has loaded.
     */
    private Activity mobile(String operator, String number, String amount) {
        Activity a = Robolectric.buildActivity(Mobile.class).setup().get();
        select(a, R.id.operator, operator);
        setText(a, R.id.phone_number, number);
        setText(a, R.id.amount, amount);
        return a;
    }

    private Activity dth(String amount) {
        Activity a = Robolectric.buildActivity(DTH.class).setup().get();
        select(a, R.id.spinnerProviders, "TATA PLAY");
        setText(a, R.id.editTextMobile, "1234567890");
        setText(a, R.id.editTextAmount, amount);
        return a;
    }

    /** Picks HDFC Bank FASTag in the search dialog, then fills the form. */
    private Activity fastag(String amount) {
        Activity a = Robolectric.buildActivity(Fastagpay.class).setup().get();
        // The loader hides when the providers have arrived.
        waitUntil(() -> a.findViewById(R.id.lottie_animation_view).getVisibility() == View.GONE);
        // The operator field is clicked on every poll until a showing dialog appears, since the
        // dialog may not open on the first click.
        waitUntil(() -> {
            a.findViewById(R.id.operator).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        });
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.searchEditText)).setText("hdfc");
        ListView list = d.findViewById(R.id.providerListView);
        // Typing "hdfc" filters the list; the wait lasts until exactly one provider remains.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Clicking position 0 must write the chosen provider's name into the operator field.
        list.performItemClick(null, 0, 0);
        assertEquals("HDFC Bank FASTag", text(a, R.id.operator));
        setText(a, R.id.fastagNumber, "MH12AB1234");
        setText(a, R.id.mobileNumber, "9812345678");
        setText(a, R.id.amount, amount);
        return a;
    }

    private Activity creditCard(String biller) {
        Activity a = Robolectric.buildActivity(CreditCard.class).setup().get();
        setText(a, R.id.editTextCardName, "Asha Mehta");
        setText(a, R.id.editTextNumber, "9812345678");
        setText(a, R.id.editTextCardNumber, "4111111111111111");
        setText(a, R.id.editTextCardAmount, "1500");
        // An empty biller is passed by emptyFieldIsRefused to trigger validation.
        setText(a, R.id.editTextBiller, biller);
        return a;
    }

    /** Waits for the operators, then picks one by its name. */
    private void select(Activity a, int spinnerId, String name) {
        Spinner s = a.findViewById(spinnerId);
        // Items arrive asynchronously, so the loop over the adapter waits until at least one is
        // present.
        waitUntil(() -> s.getAdapter() != null && s.getAdapter().getCount() > 0);
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (name.equals(nameOf(s.getAdapter().getItem(i)))) s.setSelection(i);
        // A layout pass lets the spinner settle the pending selection before the wait checks it.
        s.measure(0, 0);
        s.layout(0, 0, 480, 100);
        waitUntil(() -> name.equals(nameOf(s.getSelectedItem())));
    }

    private static String nameOf(Object item) {
        // Provider items are compared by their name, and any other item by its string form.
        return item instanceof Provider ? ((Provider) item).getName() : String.valueOf(item);
    }

    /** Pay/Proceed, then the TPIN sheet: the TPIN, then Verify. */
    private void pay(Activity a, int buttonId, String tpin) {
        // The dialog from before the click is kept so the assertion can tell that the click opened
        // a new sheet.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(buttonId).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != before && sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.etTpin)).setText(tpin);
        sheet.findViewById(R.id.btnVerify).performClick();
    }

    private Intent next(Activity a, Class<?> screen) {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, unlike the peek in the wait.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private Map<String, Object> assertPaid(double amount, String product, String number, String provider) {
        // For 1500 paid, the wallet must read 10000 - 1500 = 8500.
        assertEquals(10000 - amount, retailer.mainwallet, 0.001);
        // Exactly one new transaction is expected, and it sits at index history, just after the
        // earlier ones.
        assertEquals(history + 1, backend.store.txns.size());
        Map<String, Object> t = backend.store.txns.get(history);
        assertEquals(product, t.get("product"));
        assertEquals(number, t.get("number"));
        assertEquals(provider, t.get("provider"));
        assertEquals(amount, (Double) t.get("amount"), 0.001);
        return t;
    }

    private void assertNothingPaid(Activity a) {
        // A refused payment must not leave the blur overlay showing.
        assertEquals(View.GONE, a.findViewById(R.id.blurEffect).getVisibility());
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertEquals(history, backend.store.txns.size());
    }



    /**
     * Takes any view, so it can read text from a list row as well as from a screen.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
