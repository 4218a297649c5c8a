/*
 * Covers the three wallet-fund jobs: a retailer's fund request to a company bank, and a
 * distributor's transfer to or return from a downline user. Screens are reached from the
 * MainActivity tiles (homeTile) or built straight from crafted intents (userIntent). Lists are
 * driven through openRow or openUser, and payWithTpin fills the amount and TPIN and returns the
 * receipt intent. The seeded wallets are 20000 for the distributor (user 2), 10000 for user 3 and
 * 5000 for user 4, and every test checks the store's wallets and last transaction after the
 * screens finish.
 */
package com.evleria.humaypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.Store;

/** Fund request into a company bank, fund transfer to and fund return from a downline user. */
public class FundJobsTest extends StubTestBase {

    /** Fund banks, a bank opens PayFundRequest, the form with slip goes out; pending, no money moved, in the report. */
    @Test
    public void fundRequest() throws Exception {
        // The retailer makes the request; the distributor tests below log in as user 2.
        loginAs("9000000003", "retail@123");
        PayRequest list = Robolectric.buildActivity(PayRequest.class, homeTile(R.id.request_layout, PayRequest.class)).setup().get();
        // Row 1 is the second fund bank, which carries bankId "2" to the request form.
        Intent next = openRow(list, 1);
        assertEquals(PayFundRequest.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("bankId"));

        PayFundRequest a = Robolectric.buildActivity(PayFundRequest.class, next).setup().get();
        fillRequest(a, "5000");
        a.findViewById(R.id.uploadButton).performClick();
        // The upload button starts a chooser for a result, and the real content-picker intent sits
        // inside it as EXTRA_INTENT.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Returns a file URI to a real PNG, whose file name the form then shows.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(slip())));
        assertEquals("slip.png", text(a, R.id.tvImage));
        a.findViewById(R.id.submitButtonb).performClick();
        waitUntil(a::isFinishing);
        assertEquals("Fund request submitted successfully", latestToast());

        // The request is stored as a pending transaction carrying the form's fields. Spinner
        // position 2 comes out as "NEFT", and the slip's file name is kept in option4.
        Map<String, Object> t = lastTxn();
        assertEquals("fund request", t.get("product"));
        assertEquals("pending", t.get("status"));
        assertEquals(5000.0, (Double) t.get("amount"), 0.001);
        assertEquals("50100123456789", t.get("number"));
        assertEquals("NEFT", t.get("via"));
        assertEquals("UTR123456", t.get("refno"));
        assertEquals("slip.png", t.get("option4"));
        // A request moves no money, so the retailer's wallet stays at 10000.
        assertEquals(10000, backend.store.user(3).mainwallet, 0.001);

        FundRequestReport report = Robolectric.buildActivity(FundRequestReport.class).setup().get();
        ListView rows = report.findViewById(R.id.listView);
        // The report loads asynchronously and must show exactly this one request, with its status
        // shown as readable text.
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("The transaction is pending", ((DMTItem) rows.getAdapter().getItem(0)).getStatus());
    }

    /** ExchangeFund lists the downline, Agentpay with TPIN moves the amount, AgentRec shows it. */
    @Test
    public void fundTransfer() throws Exception {
        loginAs("9000000002", "dist@123");
        ExchangeFund list = Robolectric.buildActivity(ExchangeFund.class, homeTile(R.id.registert, ExchangeFund.class)).setup().get();
        // Searching for the name narrows the downline to one row, and its button opens Agentpay
        // for user 3.
        Intent next = openUser(list, "Ravi Retailer");
        assertEquals(Agentpay.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("user_id"));
        // The target's wallet travels as a double extra, and Agentpay shows it as "₹10000.0".
        assertEquals(10000, next.getDoubleExtra("mainwallet", 0), 0.001);

        Activity pay = Robolectric.buildActivity(Agentpay.class, next).setup().get();
        assertEquals("Available Balance: ₹10000.0", text(pay, R.id.wallet_balance_text_view));
        Intent receipt = payWithTpin(pay, "1500", "1234");
        checkReceipt(receipt, "1500", "Ravi Retailer", "Ravi Mobile Shop", "9000000003");
        // The amount moves between wallets: the distributor goes from 20000 to 18500 and user 3
        // from 10000 to 11500.
        assertEquals(18500, backend.store.user(2).mainwallet, 0.001);
        assertEquals(11500, backend.store.user(3).mainwallet, 0.001);
        assertEquals("fund transfer", lastTxn().get("product"));
    }

    /** PaymentRever lists the downline, ReversPay returns the amount from the user's wallet. */
    @Test
    public void fundReturn() throws Exception {
        loginAs("9000000002", "dist@123");
        PaymentRever list = Robolectric.buildActivity(PaymentRever.class, homeTile(R.id.registertt, PaymentRever.class)).setup().get();
        // The return screen opens on user 4, the other downline user.
        Intent next = openUser(list, "Sita Retailer");
        assertEquals(ReversPay.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("user_id"));

        Activity pay = Robolectric.buildActivity(ReversPay.class, next).setup().get();
        Intent receipt = payWithTpin(pay, "2000", "1234");
        checkReceipt(receipt, "2000", "Sita Retailer", "Sita Stores", "9000000004");
        // A return moves money the other way: user 4 goes from 5000 to 3000 and the distributor
        // from 20000 to 22000.
        assertEquals(3000, backend.store.user(4).mainwallet, 0.001);
        assertEquals(22000, backend.store.user(2).mainwallet, 0.001);
        assertEquals("fund return", lastTxn().get("product"));
    }

    /** Refusals: empty amounts, a wrong TPIN, a transfer or return past the wallet; nothing recorded or moved. */
    @Test
    public void refusals() throws Exception {
        loginAs("9000000002", "dist@123");
        // Kept as a baseline to prove that none of the refusals below records a transaction.
        int txns = backend.store.txns.size();
        // userIntent supplies the extras the list screen would pass, so the payment screen opens
        // without the list.
        Activity pay = Robolectric.buildActivity(Agentpay.class, userIntent(Agentpay.class, "3")).setup().get();
        pay.findViewById(R.id.perform_transaction_button).performClick();
        assertEquals("Please enter amount", latestToast());
        // An empty amount is refused before the TPIN sheet is shown.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) pay.findViewById(R.id.amount_edit_text)).setText("100");
        pay.findViewById(R.id.perform_transaction_button).performClick();
        // A wrong TPIN is refused by the server and reported in an alert, not a toast.
        enterTpin("9999");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid TPIN".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Invalid TPIN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(pay).getNextStartedActivity());
        ((EditText) pay.findViewById(R.id.amount_edit_text)).setText("20000.01");
        // 20000.01 exceeds the distributor's 20000 wallet by one paisa, and the server refuses it.
        pay.findViewById(R.id.perform_transaction_button).performClick();
        enterTpin("1234");
        waitUntil(() -> "Failed to transfer amount".equals(latestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());
        // Clears the recorded toasts. The next wait expects the same failure text again and must
        // not match this earlier one.
        ShadowToast.reset();

        Activity back = Robolectric.buildActivity(ReversPay.class, userIntent(ReversPay.class, "4")).setup().get();
        ((EditText) back.findViewById(R.id.amount_edit_text)).setText("5000.01");
        // 5000.01 is just over user 4's 5000 wallet, so the return is refused.
        back.findViewById(R.id.perform_transaction_button).performClick();
        enterTpin("1234");
        waitUntil(() -> "Failed to transfer amount".equals(latestToast()));
        assertNull(shadowOf(back).getNextStartedActivity());

        // The request form is built directly with a bankId, without going through the bank list.
        PayFundRequest req = Robolectric.buildActivity(PayFundRequest.class,
                new Intent(context(), PayFundRequest.class).putExtra("bankId", "1")).setup().get();
        fillRequest(req, "");
        req.findViewById(R.id.submitButtonb).performClick();
        assertEquals("Please enter amount", latestToast());

        // All wallets keep their seeded values, and no transaction was added.
        assertEquals(txns, backend.store.txns.size());
        assertEquals(20000, backend.store.user(2).mainwallet, 0.001);
        assertEquals(10000, backend.store.user(3).mainwallet, 0.001);
        assertEquals(5000, backend.store.user(4).mainwallet, 0.001);
    }

    /** Clicks the home tile once the balance call has shown it; gives the screen it opens. */
    private Intent homeTile(int tile, Class<?> screen) {
        // The balance call is asynchronous, which is why the tile is waited for before the click.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> home.findViewById(tile).isShown());
        home.findViewById(tile).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private Intent openRow(Activity a, int position) {
        ListView lv = a.findViewById(R.id.listView);
        // Waits until the list has more rows than the position to be opened. For position 1, at
        // least two rows are needed.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position);
        lv.getAdapter().getView(position, null, lv).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Types the name in the screen's search, then presses the only row's button. */
    private Intent openUser(Activity a, String name) {
        ListView lv = a.findViewById(R.id.listViewUsers);
        // The downline is expected to hold exactly two users before it is filtered.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        ((android.widget.SearchView) a.findViewById(R.id.searchView)).setQuery(name, false);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        // Only the row's submit button opens the payment screen; the row itself is not clicked.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.submitButton).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private Intent userIntent(Class<?> screen, String id) {
        // The id doubles as the store index. "3" reads user 3's name, shop, mobile and wallet into
        // the extras.
        Store.User u = backend.store.user(Integer.parseInt(id));
        return new Intent(context(), screen).putExtra("user_id", id).putExtra("name", u.name)
                .putExtra("shopname", u.shopname).putExtra("mobile", u.mobile).putExtra("mainwallet", u.mainwallet);
    }

    /**
     * The success toast and the finishing screen are checked before the receipt intent is taken
     * off the queue.
     */
    private Intent payWithTpin(Activity pay, String amount, String tpin) {
        ((EditText) pay.findViewById(R.id.amount_edit_text)).setText(amount);
        pay.findViewById(R.id.perform_transaction_button).performClick();
        enterTpin(tpin);
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals("Amount transferred successfully", latestToast());
        assertTrue(pay.isFinishing());
        return shadowOf(pay).getNextStartedActivity();
    }

    private void enterTpin(String tpin) {
        // The TPIN sheet is taken to be the latest dialog. The TPIN is typed into its field before
        // Verify is pressed.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etTpin)).setText(tpin);
        d.findViewById(R.id.btnVerify).performClick();
    }

    private void checkReceipt(Intent receipt, String amount, String name, String shop, String mobile) {
        // The receipt must open AgentRec and show the amount with a rupee prefix, plus the other
        // user's name, shop and mobile.
        assertEquals(AgentRec.class.getName(), receipt.getComponent().getClassName());
        Activity r = Robolectric.buildActivity(AgentRec.class, receipt).setup().get();
        assertEquals("₹ " + amount, text(r, R.id.transaction_amount));
        assertEquals("Name: " + name, text(r, R.id.textViewName));
        assertEquals("Shop name: " + shop, text(r, R.id.textViewShopname));
        assertEquals("Mobile: " + mobile, text(r, R.id.textViewMobile));
    }

    /**
     * Allows an empty amount, which refusals uses. Picks spinner position 2, which the request
     * records as "NEFT", and sets a fixed reference.
     */
    private void fillRequest(Activity a, String amount) {
        ((EditText) a.findViewById(R.id.amountEditText)).setText(amount);
        ((Spinner) a.findViewById(R.id.spMode)).setSelection(2);
        ((EditText) a.findViewById(R.id.transactionIdEditText)).setText("UTR123456");
    }

    /**
     * Writes an 8x8 PNG into the cache directory, so the picker result points to a real file named
     * slip.png.
     */
    private File slip() throws Exception {
        File f = new File(context().getCacheDir(), "slip.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private Map<String, Object> lastTxn() {
        // Reads the newest transaction, the last entry in the store's list.
        return backend.store.txns.get(backend.store.txns.size() - 1);
    }

}
