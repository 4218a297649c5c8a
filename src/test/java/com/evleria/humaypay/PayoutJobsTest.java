/*
 * Walks the payout flows for the logged-in retailer, each from its first screen through to the
 * receipt. The covered flows are two beneficiary lists found by customer mobile, a bank-account
 * list and a UPI list, together with their add, verify and remove actions. lookUp types the
 * customer mobile and opens the list screen it starts. payWithTpin and enterTpin press Pay and
 * type the TPIN on the sheet's keypad. assertPaid checks the newest store transaction against the
 * retailer's live wallet, which starts at 10000.
 */
package com.evleria.humaypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.zxing.client.android.Intents;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stub.Store;

/** Beneficiary payouts (NEXA, BRANCHX), bank-account payout and UPI payout, from their first screens. */
public class PayoutJobsTest extends StubTestBase {
    /**
     * This is the store record of the logged-in retailer; fees and payouts are read from its
     * mainwallet as they happen.
     */
    private Store.User retailer;

    /**
     * Runs before each test, so every flow starts as user 3.
     */
    @Before
    public void login() throws Exception {
        loginAs("9000000003", "retail@123");
        retailer = backend.store.user(3);
    }

    @Test
    public void nexaAddAndPay() {
        Activity first = lookUp(PayOutOne.class, PayoutFirst.class);
        ListView list = first.findViewById(R.id.account_list_view);
        // The seeded customer starts with two beneficiaries.
        waitUntil(() -> count(list) == 2);

        first.findViewById(R.id.add_button).performClick();
        // The add screen is started for a result. That intent is kept so its result can be handed
        // back later.
        ShadowActivity.IntentForResult asked = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(AddNewPayoutAccountFirst.class.getName(), asked.intent.getComponent().getClassName());
        Activity add = Robolectric.buildActivity(AddNewPayoutAccountFirst.class, asked.intent).setup().get();
        // Filtering the bank list by "axis" leaves one bank, and picking it fills the IFSC.
        pickBank(add, "axis");
        assertEquals("UTIB0000001", text(add, R.id.edit_ifsc_code));
        setText(add, R.id.edit_name, "Lata Mehra");
        setText(add, R.id.edit_account_number, "91720001234");
        setText(add, R.id.edit_mobile_code, "9876543210");
        add.findViewById(R.id.button_submit).performClick();
        waitUntil(add::isFinishing);
        assertEquals("Beneficiary added successfully", latestToast());
        // Passes on the add screen's own result code and data, so the list reacts to what
        // AddNewPayoutAccountFirst actually returned.
        shadowOf(first).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil(() -> count(list) == 3);

        // The new beneficiary is row 2, after the two seeded ones.
        Intent pay = clickRow(first, list, 2);
        assertEquals(PayoutPaymentFirst.class.getName(), pay.getComponent().getClassName());
        Intent receipt = payWithTpin(pay, "500", "1234");
        assertEquals(ReceiptActivityFirst.class.getName(), receipt.getComponent().getClassName());
        Activity r = Robolectric.buildActivity(ReceiptActivityFirst.class, receipt).setup().get();
        assertEquals("Amount: \u20b9500", text(r, R.id.transaction_amount));
        assertEquals("Beneficiary: Lata Mehra", text(r, R.id.tv_bank_name));
        assertEquals("Account: 91720001234", text(r, R.id.tv_account_number));
        assertEquals("Bank: Axis Bank", text(r, R.id.tv_beneficiary_name));
        // Checks the stored payout: routed as "NEXA", keyed by account number, and debited from
        // the wallet.
        assertPaid(500, "NEXA", "91720001234");
    }

    @Test
    public void branchxVerifyDeleteAndPay() {
        Activity second = lookUp(PayOutTwo.class, PayoutSecond.class);
        ListView list = second.findViewById(R.id.account_list_view);
        settle(); // onCreate and onResume both load
        search(second, R.id.search_view, "kavita", list, 1);
        // Verifies the only row left by the search, then confirms in the alert.
        rowView(list, 0, R.id.verify_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Beneficiary verified: Kavita Verma".equals(latestToast()));
        assertEquals(10000 - 3, retailer.mainwallet, 0.001); // the verification fee
        waitUntil(() -> count(list) == 2 && !rowView(list, 1, R.id.verify_button).isEnabled()); // reloaded

        // After the reload the list is unfiltered, so row 1 is the just-verified beneficiary, the
        // one removed here.
        rowView(list, 1, R.id.btnRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Beneficiary deleted successfully".equals(latestToast()));
        waitUntil(() -> count(list) == 1 && "Sunil Verma".equals(rowText(list, 0, R.id.account_name)));

        // Pays the remaining beneficiary, which is now row 0.
        Intent receipt = payWithTpin(clickRow(second, list, 0), "700", "1234");
        assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        Activity r = Robolectric.buildActivity(ReceiptActivity.class, receipt).setup().get();
        assertEquals("Amount: \u20b9700", text(r, R.id.transaction_amount));
        assertEquals("Beneficiary: Sunil Verma", text(r, R.id.tv_bank_name));
        assertPaid(700, "BRANCHX", "30009876543");
        // The wallet pays both costs: 10000 - 3 - 700 = 9297.
        assertEquals(10000 - 3 - 700, retailer.mainwallet, 0.001);
    }

    @Test
    public void bankAccountAddAndPay() {
        Activity payOut = Robolectric.buildActivity(PayOut.class).setup().get();
        ListView list = payOut.findViewById(R.id.account_list_view);
        // PayOut loads the seeded bank accounts on start.
        waitUntil(() -> count(list) == 2);
        payOut.findViewById(R.id.add_button).performClick();
        Activity add = Robolectric.buildActivity(AddAccount.class, shadowOf(payOut).getNextStartedActivity()).setup().get();
        pickBank(add, "baroda");
        setText(add, R.id.edit_name, "Gopal Iyer");
        setText(add, R.id.edit_account_number, "22220000999");
        setText(add, R.id.edit_mobile_code, "9877777777");
        add.findViewById(R.id.button_submit).performClick();
        // Advances the main looper by 3 seconds, so delayed work posted by the submit gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals("Account added successfully", latestToast());
        Intent back = shadowOf(add).getNextStartedActivity();
        // Adding an account starts PayOut again, rather than returning a result.
        assertEquals(PayOut.class.getName(), back.getComponent().getClassName());

        Activity again = Robolectric.buildActivity(PayOut.class, back).setup().get();
        ListView rows = again.findViewById(R.id.account_list_view);
        waitUntil(() -> count(rows) == 3);
        rows.getAdapter().getView(2, null, rows).performClick();
        // Tapping a row opens a confirmation alert, and its confirm button starts Payment with the
        // account's IFSC.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_confirm_button).performClick();
        Intent pay = shadowOf(again).getNextStartedActivity();
        assertEquals(Payment.class.getName(), pay.getComponent().getClassName());
        assertEquals("BARB0000001", pay.getStringExtra("ifsc_code"));

        Intent done = payWithTpin(pay, "150", "1234");
        assertEquals(TransactionSuccessActivity.class.getName(), done.getComponent().getClassName());
        Activity r = Robolectric.buildActivity(TransactionSuccessActivity.class, done).setup().get();
        assertEquals("\u20b9 150", text(r, R.id.transaction_amount));
        assertEquals("Gopal Iyer", text(r, R.id.tv_beneficiary_name));
        assertEquals("Bank of Baroda", text(r, R.id.tv_bank_name));
        assertEquals("9000000003", text(r, R.id.tv_sender_number));
        // Checks the stored payout: routed as "BANK" and keyed by account number.
        assertPaid(150, "BANK", "22220000999");
    }

    @Test
    public void upiScanAddAndPay() {
        Activity upi = Robolectric.buildActivity(UPIPayout.class).setup().get();
        ListView list = upi.findViewById(R.id.listViewUPIPayout);
        waitUntil(() -> count(list) == 2);
        upi.findViewById(R.id.addupi_button).performClick();
        Activity add = Robolectric.buildActivity(UPIAddAccount.class, shadowOf(upi).getNextStartedActivity()).setup().get();
        // The scanned UPI link's pa parameter becomes the UPI id shown in the form.
        scan(add, "upi://pay?pa=ram.lal@okicici&pn=Ram%20Lal&cu=INR");
        assertEquals("ram.lal@okicici", text(add, R.id.text_bank_name));
        setText(add, R.id.edit_name, "Ram Lal");
        setText(add, R.id.edit_account_number, "9888888888");
        add.findViewById(R.id.button_submit).performClick();
        // The same 3-second advance as for bank accounts, so the delayed finish runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(add::isFinishing);
        assertEquals("UPI account added successfully", latestToast());

        // The add screen starts a fresh UPIPayout, which must list the new id as the third row.
        Activity again = Robolectric.buildActivity(UPIPayout.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ListView rows = again.findViewById(R.id.listViewUPIPayout);
        waitUntil(() -> count(rows) == 3);
        Intent pay = clickRow(again, rows, 2);
        assertEquals(UPIPayment.class.getName(), pay.getComponent().getClassName());
        Intent receipt = payWithTpin(pay, "250", "1234");
        assertEquals(UPIPayoutRrc.class.getName(), receipt.getComponent().getClassName());
        Activity r = Robolectric.buildActivity(UPIPayoutRrc.class, receipt).setup().get();
        assertEquals("\u20b9 250", text(r, R.id.transaction_amount));
        assertEquals("Upi Id: ram.lal@okicici", text(r, R.id.tv_beneficiary_name));
        assertEquals("Ram Lal", text(r, R.id.tv_bank_name));
        Map<String, Object> t = assertPaid(250, "UPI", "ram.lal@okicici");
        // The receipt shows the transaction id the store recorded for this payout.
        assertEquals(t.get("txnid"), text(r, R.id.tv_transaction_id));
    }

    @Test
    public void bankAccountVerifyAndRemoveActOnTheSearchedRow() {
        Activity payOut = Robolectric.buildActivity(PayOut.class).setup().get();
        ListView list = payOut.findViewById(R.id.account_list_view);
        waitUntil(() -> count(list) == 2);
        search(payOut, R.id.search_view, "meena", list, 1);
        rowView(list, 0, R.id.verify_button).performClick();
        // Confirms through the dialog's own OK button. The verification result then arrives as a
        // new alert.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        waitUntil(() -> alertSays("Account verified: Meena Shah"));
        // Dismissing the result alert reloads the unfiltered list, in which the verified row's
        // verify button is invisible.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> count(list) == 2 && rowView(list, 1, R.id.verify_button).getVisibility() == View.INVISIBLE);

        search(payOut, R.id.search_view, "meena", list, 1);
        rowView(list, 0, R.id.btnRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the queued UI work only, so the row must be gone before the server's reply arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(list)); // gone at once
        waitUntil(() -> alertSays("Account removed successfully"));
        // Clearing the search shows the one account left.
        search(payOut, R.id.search_view, "", list, 1);
        assertEquals("Ravi Kumar", rowText(list, 0, R.id.account_name));
    }

    @Test
    public void upiVerifyAndRemoveActOnTheSearchedRow() {
        Activity upi = Robolectric.buildActivity(UPIPayout.class).setup().get();
        ListView list = upi.findViewById(R.id.listViewUPIPayout);
        waitUntil(() -> count(list) == 2);
        // Filters the UPI list to a single row by name; this screen uses its own search view id.
        search(upi, R.id.search_viewupi, "kiran", list, 1);
        rowView(list, 0, R.id.verify_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        waitUntil(() -> alertSays("UPI ID verified: Kiran Rao"));

        // Removes the same searched row, which stays at position 0 after verification.
        rowView(list, 0, R.id.btnRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(list));
        waitUntil(() -> alertSays("UPI account removed successfully"));
        // The only UPI id left is the other seeded one.
        search(upi, R.id.search_viewupi, "", list, 1);
        assertEquals("priya@okaxis", rowText(list, 0, R.id.account_vpa));
    }

    @Test
    public void beneficiaryButtonsActOnTheirOwnRowWhenTheListChanges() {
        Activity first = lookUp(PayOutOne.class, PayoutFirst.class);
        ListView list = first.findViewById(R.id.account_list_view);
        // Search is used from a settled list, so a late load cannot reset the rows mid-test.
        settle(); // onCreate and onResume both load
        // Kavita's button is tapped in the search results; the search is cleared before the answer
        search(first, R.id.search_view, "kavita", list, 1);
        rowView(list, 0, R.id.verify_button).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The search is cleared while the confirm alert is still open, so the row's position
        // changes before the action runs.
        search(first, R.id.search_view, "", list, 2);
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Beneficiary verified: Kavita Verma".equals(latestToast()));
        // In the full list, row 1 has its verify button disabled. That proves the action hit the
        // searched beneficiary, not whatever now sits at position 0.
        assertFalse(rowView(list, 1, R.id.verify_button).isEnabled());

        search(first, R.id.search_view, "kavita", list, 1);
        rowView(list, 0, R.id.btnRemove).performClick();
        android.app.AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        // The same position shift is applied before the delete is confirmed.
        search(first, R.id.search_view, "", list, 2);
        remove.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Beneficiary deleted successfully".equals(latestToast()));
        // Only the other beneficiary remains, so the delete also followed its own row.
        assertEquals(1, count(list));
        assertEquals("Sunil Verma", rowText(list, 0, R.id.account_name));
    }

    @Test
    public void payButtonComesBackWhileNothingIsPaid() {
        // These are three payment screens that share the amount field, the Pay button and the TPIN
        // keypad.
        Intent[] screens = {
                new Intent(context(), PayoutPaymentFirst.class).putExtra("BENEFICIARY_ID", 1),
                new Intent(context(), PayoutPayment.class).putExtra("BENEFICIARY_ID", 1),
                new Intent(context(), Payment.class).putExtra("account_number", "30001234567")};
        for (Intent screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) loadClass(screen.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, screen).setup().get();
            setText(a, R.id.amount_edit_text, "20000");
            a.findViewById(R.id.perform_transaction_button).performClick();
            ShadowDialog.getLatestDialog().cancel(); // the TPIN sheet is closed unused
            // enterTpin asserts that Pay is visible, so each later call proves the button came
            // back after the cancel, the wrong TPIN or the failed payment.
            shadowOf(Looper.getMainLooper()).idle();
            enterTpin(a, "9999");
            waitUntil(() -> alertSays("Invalid TPIN"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
            // With the correct TPIN, 20000 exceeds the 10000 wallet, so the payment is refused.
            if (c != Payment.class) { // (Payment leaves the screen on a refused transfer)
                enterTpin(a, "1234");
                waitUntil(() -> "Insufficient wallet balance".equals(latestToast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no spinner left over
            }
            // A 150 payment with the right TPIN must then go through and close the screen.
            setText(a, R.id.amount_edit_text, "150");
            enterTpin(a, "1234");
            waitUntil(a::isFinishing);
        }
        // Three successful payments of 150 each: 10000 - 450 = 9550.
        assertEquals(10000 - 3 * 150, retailer.mainwallet, 0.001);
    }

    @Test
    public void lookupRules() {
        Activity one = Robolectric.buildActivity(PayOutOne.class).setup().get();
        // A mobile number containing letters finds no beneficiaries, so no screen is started.
        setText(one, R.id.mobile_number_input, "98765abcde");
        waitUntil(() -> "No beneficiaries found for this mobile number".equals(latestToast()));
        assertNull(shadowOf(one).peekNextStartedActivity());

        Intent odd = new Intent().putExtra("mobile_number", "98765abcde"); // a reply without a list
        Activity second = Robolectric.buildActivity(PayoutSecond.class, odd).setup().get();
        settle();
        // A reply without a list leaves the adapter unset instead of filling it with an empty one.
        assertNull(((ListView) second.findViewById(R.id.account_list_view)).getAdapter());
    }

    @Test
    public void payoutRefusals() {
        Intent pay = new Intent(context(), PayoutPaymentFirst.class).putExtra("BENEFICIARY_ID", 1)
                .putExtra("NAME", "Sunil Verma").putExtra("ACCOUNT_NO", "30009876543");
        Activity a = Robolectric.buildActivity(PayoutPaymentFirst.class, pay).setup().get();
        setText(a, R.id.amount_edit_text, "500");
        // enterTpin presses Pay itself, so the amount goes out together with the wrong TPIN.
        enterTpin(a, "9999");
        waitUntil(() -> alertSays("Invalid TPIN"));

        Activity b = Robolectric.buildActivity(PayoutPaymentFirst.class, pay).setup().get();
        // 20000 exceeds the 10000 wallet, so this is refused even with the right TPIN.
        setText(b, R.id.amount_edit_text, "20000");
        enterTpin(b, "1234");
        waitUntil(() -> "Insufficient wallet balance".equals(latestToast()));
        assertNull(shadowOf(b).peekNextStartedActivity());

        Activity c = Robolectric.buildActivity(Payment.class, new Intent().putExtra("account_number", "30001234567")).setup().get();
        // 99 is below the minimum of 100, so it is refused on the screen before the TPIN sheet
        // opens.
        setText(c, R.id.amount_edit_text, "99");
        c.findViewById(R.id.perform_transaction_button).performClick();
        assertEquals("Minimum transaction amount is 100", latestToast());
        // The wallet and the transaction count must both be unchanged.
        assertEquals(10000, retailer.mainwallet, 0.001);
        assertEquals(history, backend.store.txns.size());
    }

    @Test
    public void addFormRules() {
        Activity bank = Robolectric.buildActivity(AddAccount.class).setup().get();
        setText(bank, R.id.edit_name, "X");
        // A name without a bank is refused before any request is made.
        bank.findViewById(R.id.button_submit).performClick();
        assertEquals("Please select a bank", latestToast());

        pickBank(bank, "state"); // an account already on the list is refused: the form is usable again
        setText(bank, R.id.edit_account_number, "30001234567");
        setText(bank, R.id.edit_mobile_code, "9811111111");
        bank.findViewById(R.id.button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> "Failed to add account".equals(latestToast()));
        // The overlay shown during submit is hidden again after the failure.
        assertEquals(View.GONE, bank.findViewById(R.id.blurEffect).getVisibility());

        Activity upi = Robolectric.buildActivity(UPIAddAccount.class).setup().get();
        // A scanned non-UPI link yields no UPI id, and a toast reports it.
        scan(upi, "https://example.com/not-a-upi-code");
        assertEquals("No valid UPI ID or QR data found.", latestToast());

        // With the backend stopped, the bank load fails; the picker still opens and filters to
        // nothing.
        backend.stop(); // the banks can't load: the bank search still takes typing
        Activity offline = Robolectric.buildActivity(AddAccount.class).setup().get();
        waitUntil(() -> "Network error".equals(latestToast()));
        offline.findViewById(R.id.text_bank_name).performClick();
        Dialog banks = ShadowDialog.getLatestDialog();
        ((EditText) banks.findViewById(R.id.edit_text_search)).setText("axis");
        assertEquals(0, ((RecyclerView) banks.findViewById(R.id.recycler_view_banks)).getAdapter().getItemCount());
    }

    /** Types the customer mobile into the first screen and opens the list screen it starts. */
    private Activity lookUp(Class<? extends Activity> screen, Class<? extends Activity> next) {
        // The first screen only takes the mobile; the list screen it starts does the loading.
        Activity a = Robolectric.buildActivity(screen).setup().get();
        setText(a, R.id.mobile_number_input, "9876543210");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(next.getName(), i.getComponent().getClassName());
        assertEquals("9876543210", i.getStringExtra("mobile_number"));
        // The first screen closes once it has handed over to the list.
        assertTrue(a.isFinishing());
        return Robolectric.buildActivity(next, i).setup().get();
    }

    /** On a payment screen: amount, Pay, TPIN on the keypad; gives the receipt intent. */
    private Intent payWithTpin(Intent payIntent, String amount, String tpin) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) loadClass(payIntent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, payIntent).setup().get();
        setText(a, R.id.amount_edit_text, amount);
        enterTpin(a, tpin);
        // A successful payment closes the screen after starting its receipt.
        waitUntil(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    private void enterTpin(Activity a, String tpin) {
        View pay = a.findViewById(R.id.perform_transaction_button);
        // Each call first requires Pay to be visible, so tests can use it to check that the button
        // has come back.
        assertEquals(View.VISIBLE, pay.getVisibility()); // a hidden button can't be tapped
        pay.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6,
                R.id.key_7, R.id.key_8, R.id.key_9};
        // The TPIN must be digits only; ch - '0' turns the character '7' into keys[7].
        for (char ch : tpin.toCharArray()) sheet.findViewById(keys[ch - '0']).performClick();
        sheet.findViewById(R.id.btnVerify).performClick();
    }

    /** Opens the bank search dialog once the banks have loaded, filters it and taps the first bank. */
    private void pickBank(Activity a, String query) {
        // A one-slot array carries the RecyclerView out of the lambda, since a captured local must
        // be effectively final.
        RecyclerView[] rv = new RecyclerView[1];
        // Banks load asynchronously, so each try opens the picker, checks whether it has rows, and
        // dismisses it to retry if it has none.
        waitUntil(() -> {
            a.findViewById(R.id.text_bank_name).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            rv[0] = d.findViewById(R.id.recycler_view_banks);
            if (rv[0].getAdapter().getItemCount() > 0) return true;
            d.dismiss();
            return false;
        });
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_search)).setText(query);
        assertEquals(1, rv[0].getAdapter().getItemCount());
        // Lays the list out at 800 by 800, so that RecyclerView creates child views that can be
        // clicked.
        rv[0].measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv[0].layout(0, 0, 800, 800);
        // Taps the first laid-out row, which is the single bank left by the filter.
        rv[0].getChildAt(0).performClick();
        assertTrue(!text(a, R.id.text_bank_name).isEmpty());
    }

    /** Plays the camera scanner: the started scan returns this text. */
    private void scan(Activity a, String contents) {
        a.findViewById(R.id.button_scan).performClick();
        // The scan button must start a scanner for a result.
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(scan);
        // Answers with the text under the ZXing result key, as a real scan would.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    private Map<String, Object> assertPaid(double amount, String via, String number) {
        // Reads the newest stored transaction, which must be this payout.
        Map<String, Object> t = backend.store.txns.get(backend.store.txns.size() - 1);
        assertEquals("payout", t.get("product"));
        assertEquals(via, t.get("via"));
        assertEquals(number, t.get("number"));
        assertEquals(amount, (Double) t.get("amount"), 0.001);
        // The recorded balance is the wallet before the debit. For example, balance 9997 minus 700
        // must equal the current wallet, 9297.
        assertEquals((Double) t.get("balance") - amount, retailer.mainwallet, 0.001);
        return t;
    }

    /** Types a query (clearing it first, as an unchanged query is not refiltered) and waits for the rows. */
    private void search(Activity a, int id, String q, ListView list, int rows) {
        ((SearchView) a.findViewById(id)).setQuery("", false);
        ((SearchView) a.findViewById(id)).setQuery(q, false);
        // Waits for the row count, since filtering may finish after setQuery returns.
        waitUntil(() -> count(list) == rows);
    }

    /** Lets pending replies arrive and their callbacks run. */
    private static void settle() {
        // 25 rounds of idling the main looper and sleeping 20 ms give about half a second. This
        // lets background replies arrive and their callbacks run.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }

    private Intent clickRow(Activity a, ListView list, int pos) {
        // Builds a fresh view for that row and clicks it. The result is the intent the click
        // started, or null if it started none.
        list.getAdapter().getView(pos, null, list).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private boolean alertSays(String message) {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null", so the equality check just fails
        // instead of throwing.
        return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
    }

    private static View rowView(ListView list, int pos, int id) {
        // Builds a new row view with null convertView, so it reflects the adapter's current data
        // for that position.
        return list.getAdapter().getView(pos, null, list).findViewById(id);
    }

    private static int count(ListView list) {
        // Returns -1 while no adapter is set, so waits on a count of 0 are not satisfied by an
        // unloaded list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String rowText(ListView list, int pos, int id) {
        // Reads a text field from a freshly built row.
        return ((TextView) rowView(list, pos, id)).getText().toString();
    }

    private static Class<?> loadClass(String name) {
        try {
            // A missing class becomes an AssertionError, which fails the test without a checked
            // exception.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }


}
