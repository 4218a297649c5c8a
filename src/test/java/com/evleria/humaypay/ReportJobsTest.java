/*
 * Drives the report screens under Robolectric against a backend seeded by record() with
 * transactions for the logged-in distributor (user 2) and its retailers 3 and 4. Each test opens a
 * report activity, mostly with the show_search_view extra as the network menu sets it, and picks
 * an agent through the search dialog in pickAgent. It then waits for the list to settle and
 * compares the ids that txnids reads off the adapter. Ids TXN0901 to TXN0910 are the backend's
 * history rows, shown once setHistoryRange widens the dates. Ids from TXN1001 follow the order of
 * the rec calls, so the expected strings depend on that order.
 */
package com.evleria.humaypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The report menus, status and service reports, and the statement, over recorded transactions. */
public class ReportJobsTest extends StubTestBase {
    /**
     * The exact dialog entry for user 3: the name with the id in brackets, then role and mobile on
     * their own lines. pickAgent asserts that the single remaining entry equals it.
     */
    private static final String RAVI = "Ravi Retailer (3)\nRole: retailer\nMobile: 9000000003";
    /** The report screens with the agent picker. */
    private static final List<Class<? extends Activity>> SCREENS = List.of(AllReport.class, AllSuccess.class,
            AllFailed.class, AllPending.class, AllRefunded.class, AllReversed.class, BillPay.class, CmsReport.class,
            DMTReport.class, FundRequestReport.class, PayoutReports.class, RechargeReport.class, Statement.class,
            UPICollectionReport.class);

    /**
     * Distributor 2 is logged in; today its retailer 3 (Ravi) did a few jobs, retailer 4 one recharge.
     * Ravi's failed, refunded, reversed, CMS and UPI-collection rows are the stand-in's history of
     * November 2026 (TXN0901-TXN0910).
     */
    @Before
    public void record() throws Exception {
        // The rec calls below run in this order, so the first is TXN1001 and the last is TXN1008,
        // as the assertions expect.
        loginAs("9000000002", "dist@123");
        rec(3, "recharge", 199, true, "success", "mobile", "9876543210", "number", "9876543210", "refno", "OP1");
        rec(3, "dmt", 1500, true, "success", "mobile", "9811111111", "number", "123456789012",
                "option2", "Kiran Rao", "option3", "SBI", "refno", "RRN555", "via", "IMPS");
        rec(3, "billpay", 450, true, "pending", "number", "100200300");
        rec(3, "fund request", 5000, false, "approved", "refno", "DEP77");
        // created_at moves this recharge (TXN1005) out of today's default range, so it shows only
        // when the range covers its day or is left blank.
        rec(3, "recharge", 50, true, "success", "created_at", "2020-01-05 10:00:00");
        // Retailer 4's row is TXN1006 and belongs to the network but not to retailer 3, so the
        // pick helpers wait until it is gone.
        rec(4, "recharge", 99, true, "success");
        // The distributor's own ledger: a 1000 debit and then a 200 credit. The statement test
        // expects these to run 20000.00 to 19000.00 to 19200.00.
        rec(2, "fund transfer", 1000, true, "success");
        rec(2, "fund return", 200, false, "success");
    }

    @Test
    public void reportMenusOpenEachReportWithOrWithoutAgentSearch() {
        // targets and tiles are parallel arrays: clicking tiles[i] must start targets[i], so
        // reordering one without the other breaks the check.
        Class<?>[] targets = {DMTReport.class, PayoutReports.class, FundRequestReport.class, BillPay.class,
                RechargeReport.class, Statement.class, UPICollectionReport.class, AllReport.class, AllSuccess.class,
                AllFailed.class, AllPending.class, AllRefunded.class, AllReversed.class, CmsReport.class};
        int[] tiles = {R.id.third, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.upi, R.id.allreport,
                R.id.allsucess, R.id.allfailed, R.id.allpending, R.id.allrefunded, R.id.allreversed, R.id.cms};
        // Both menus use the same tile ids. Only NetworkReports sets show_search_view to true, as
        // the second assertion in the loop checks.
        for (Class<? extends Activity> menu : List.of(NetworkReports.class, Reports.class)) {
            Activity m = Robolectric.buildActivity(menu).setup().get();
            Intent all = null;
            for (int i = 0; i < tiles.length; i++) {
                m.findViewById(tiles[i]).performClick();
                // getNextStartedActivity removes the intent it returns, so each click is checked
                // against its own start only.
                Intent next = shadowOf(m).getNextStartedActivity();
                assertEquals(targets[i].getName(), next.getComponent().getClassName());
                assertEquals(menu == NetworkReports.class, next.getBooleanExtra("show_search_view", false));
                if (targets[i] == AllReport.class) all = next;
            }
            // Builds AllReport from the intent the menu actually sent, so the AgentSearch
            // visibility follows that menu's extra.
            Activity report = Robolectric.buildActivity(AllReport.class, all).setup().get();
            assertEquals(menu == NetworkReports.class ? View.VISIBLE : View.GONE,
                    report.findViewById(R.id.AgentSearch).getVisibility());
        }
    }

    @Test
    public void statusReportsFollowSpinnerAndPickedAgent() {
        Activity a = open(AllReport.class);
        pickAgent(a, "ravi", RAVI);
        // There are four rows, TXN1001 to TXN1004, because the back-dated TXN1005 lies outside
        // today's range.
        waitUntil(() -> list(a).getCount() == 4); // today's rows of Ravi, all statuses
        // The dates are set after the pick, and the spinner change below fetches again. The wait
        // for history ids shows that this fetch uses the new range.
        setHistoryRange(a);
        Spinner spinner = a.findViewById(R.id.statusSpinner);
        spinner.setSelection(3); // "failed"
        waitUntil(() -> "TXN0901 TXN0902".equals(txnids(a)));
        DMTItem row = item(a, 0);
        assertEquals("Product: payout", row.getProduct());
        assertEquals("The transaction is failed", row.getStatus());
        // The tap starts DmtRec; the intent is passed straight into a built DmtRec to check what
        // the receipt renders.
        list(a).performItemClick(null, 0, 0);
        Activity rec = Robolectric.buildActivity(DmtRec.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("failed", text(rec, R.id.sucess));
        assertEquals("A/C: 5566778899", text(rec, R.id.tv_account_number));
        assertEquals("Name: Mohan", text(rec, R.id.tv_beneficiary_name));
        // The receipt shows the amount with a leading space, the rupee sign and two decimals.
        assertEquals(" \u20b9 2000.00", text(rec, R.id.transaction_amount));

        // pickRavi keeps today's range. Success gives the recharge and the DMT (1001, 1002) and
        // pending gives the bill payment (1003). The fund request's "approved" status falls in
        // neither list.
        assertEquals("TXN1001 TXN1002", txnids(pickRavi(AllSuccess.class)));
        assertEquals("TXN1003", txnids(pickRavi(AllPending.class)));
        Map<Class<? extends Activity>, String> history = new LinkedHashMap<>();
        history.put(AllFailed.class, "TXN0901 TXN0902");
        history.put(AllRefunded.class, "TXN0903 TXN0904");
        history.put(AllReversed.class, "TXN0905 TXN0906");
        // The simple name is the assertion message, so a failure names the screen it came from.
        history.forEach((screen, txnids) -> assertEquals(screen.getSimpleName(), txnids, txnids(pickRaviInHistory(screen))));
    }

    @Test
    public void serviceReportsListTheirServiceOnly() {
        Map<Class<? extends Activity>, String> reports = new LinkedHashMap<>();
        // Each service screen lists only rows of its own product for retailer 3 within today's
        // range.
        reports.put(DMTReport.class, "TXN1002");
        reports.put(BillPay.class, "TXN1003");
        reports.put(RechargeReport.class, "TXN1001"); // the 2020 recharge is outside today's range
        reports.put(FundRequestReport.class, "TXN1004");
        reports.forEach((screen, txnids) -> assertEquals(screen.getSimpleName(), txnids, txnids(pickRavi(screen))));
        // Payout history includes the failed TXN0901 and the reversed TXN0906, so this report is
        // not limited to one status.
        assertEquals("TXN0901 TXN0906", txnids(pickRaviInHistory(PayoutReports.class)));

        Activity cms = pickRaviInHistory(CmsReport.class);
        assertEquals("TXN0907 TXN0908", txnids(cms));
        // CMS rows also open DmtRec, passing the labelled product and status strings as extras.
        list(cms).performItemClick(null, 0, 0);
        Intent i = shadowOf(cms).getNextStartedActivity();
        assertEquals(DmtRec.class.getName(), i.getComponent().getClassName());
        assertEquals("Product: cms", i.getStringExtra("product"));
        assertEquals("The transaction is success", i.getStringExtra("status"));

        Activity upi = pickRaviInHistory(UPICollectionReport.class);
        assertEquals("TXN0909 TXN0910", txnids(upi));
        // UPI screens hold UPIItem rows whose getters return values that already carry their
        // labels.
        UPIItem u = (UPIItem) list(upi).getAdapter().getItem(0);
        assertEquals("Name: Asha Kulkarni", u.getOption1());
        assertEquals("UTR No: UTR334455667788", u.getPayid());
        list(upi).performItemClick(null, 0, 0);
        // The amount extra has no leading space, unlike the text DmtRec showed for the failed
        // payout.
        assertEquals("\u20b9 1000.00", shadowOf(upi).getNextStartedActivity().getStringExtra("amount"));
    }

    @Test
    public void statementShowsOwnLedgerWithBalances() {
        Activity a = Robolectric.buildActivity(Statement.class).setup().get(); // home account_layout: no extras
        assertEquals(View.GONE, a.findViewById(R.id.AgentSearchp).getVisibility());
        // Only the distributor's own two rows appear: the fund transfer and the fund return.
        // Retailers' rows are absent because no agent was picked.
        waitUntil(() -> list(a).getCount() == 2);
        // A null convertView makes the adapter inflate a fresh row view for position 0.
        View debit = list(a).getAdapter().getView(0, null, list(a));
        assertEquals("Transaction: debit", text(debit, R.id.transactionTextView));
        assertEquals("\u20b9 1000.00", text(debit, R.id.amountTextView));
        // Opening 20000.00 minus the 1000 debit gives a closing of 19000.00. The next row opens at
        // that value, and the 200 credit closes it at 19200.00.
        assertEquals("20000.00", text(debit, R.id.openingTextView));
        assertEquals("19000.00", text(debit, R.id.closingTextView));
        assertEquals(ContextCompat.getColor(a, R.color.red), ((TextView) debit.findViewById(R.id.amountTextView)).getCurrentTextColor());
        View credit = list(a).getAdapter().getView(1, null, list(a));
        assertEquals("19000.00", text(credit, R.id.openingTextView));
        assertEquals("19200.00", text(credit, R.id.closingTextView));
        assertEquals(ContextCompat.getColor(a, R.color.green), ((TextView) credit.findViewById(R.id.amountTextView)).getCurrentTextColor());
        assertEquals(View.VISIBLE, credit.findViewById(R.id.arrowImageView).getVisibility());
        // The stored main wallet equals the last closing balance, so the recorded moves were
        // applied to the user's wallet.
        assertEquals(19200, backend.store.user(2).mainwallet, 0.001);

        // Tapping the second row passes its closing balance and its plain product name, with no
        // "Product: " label, as extras.
        list(a).performItemClick(null, 1, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("19200.00", i.getStringExtra("closing_bal"));
        assertEquals("fund return", i.getStringExtra("product"));
    }

    @Test
    public void emptyRangeToastsAndClearsRows() {
        // For every screen in SCREENS, the loop first reaches retailer 3's rows and then asks for
        // a year that has none.
        for (Class<? extends Activity> screen : SCREENS) {
            Activity a = pickRaviAnyDate(screen, RAVI);
            // Reset so that latestToast cannot return a toast left over from the earlier load.
            ShadowToast.reset();
            setText(a, R.id.startDateEditText, "2001-01-01");
            setText(a, R.id.endDateEditText, "2001-12-31");
            a.findViewById(R.id.submitButton).performClick();
            // AllReport words its toast as "filters", and every other screen says "date range".
            String toast = "No transactions found for the selected " + (screen == AllReport.class ? "filters" : "date range");
            waitUntil(() -> toast.equals(latestToast()));
            assertEquals(screen.getSimpleName(), 0, list(a).getCount()); // the earlier rows are gone
        }

        ShadowToast.reset();
        // With no extras the screen loads the logged-in distributor's own DMT rows. There are
        // none, so the toast comes on the first load.
        Activity own = Robolectric.buildActivity(DMTReport.class).setup().get(); // the distributor did no DMT
        waitUntil(() -> "No transactions found for the selected date range".equals(latestToast()));
        assertEquals(0, list(own).getCount());
    }

    @Test
    public void agentWithBracketsInNameGetsOwnReport() {
        // The dialog entry now holds two bracketed parts; every screen must still load retailer
        // 3's rows from it.
        backend.store.user(3).name = "Ravi Retailer (Nashik)";
        for (Class<? extends Activity> screen : SCREENS) // waits for Ravi's rows, not a failed fetch for "Nashik"
            pickRaviAnyDate(screen, "Ravi Retailer (Nashik) (3)\nRole: retailer\nMobile: 9000000003");
    }

    @Test
    public void upiRowRecycledForAnotherStatusDropsOldIcon() {
        // This refunded payment-gateway row becomes TXN1009 and the third UPI row, after the
        // history's two.
        rec(3, "payment gateway", 300, false, "refunded");
        Activity a = pickRaviAnyDate(UPICollectionReport.class, RAVI);
        assertEquals("TXN0909 TXN0910 TXN1009", txnids(a));
        ListView l = list(a);
        // Passing row 0's view as convertView for position 2 makes the adapter rebind a view that
        // first showed a success row.
        View recycled = l.getAdapter().getView(2, l.getAdapter().getView(0, null, l), l); // success row reused
        assertNull(((ImageView) recycled.findViewById(R.id.img)).getDrawable()); // no icon, as on a fresh row
    }

    @Test
    public void dateRangeIsWholeDaysInclusiveAndOpenWhenBlank() {
        Activity a = pickRavi(RechargeReport.class);
        // DatePickerDialog months start at 0, so 0 is January.
        pickDate(a, R.id.startDateEditText, 2020, 0, 5);
        pickDate(a, R.id.endDateEditText, 2020, 0, 5);
        // The picker writes the field as yyyy-MM-dd.
        assertEquals("2020-01-05", ((EditText) a.findViewById(R.id.endDateEditText)).getText().toString());
        a.findViewById(R.id.submitButton).performClick();
        // Start and end fall on the same day and the row of that day is still returned, so the end
        // day is inclusive.
        waitUntil(() -> "TXN1005".equals(txnids(a)));
        setText(a, R.id.endDateEditText, "");
        a.findViewById(R.id.submitButton).performClick();
        // With the end blank the range is open after the start. It adds the history recharges and
        // today's TXN1001, listed oldest first.
        waitUntil(() -> "TXN1005 TXN0902 TXN0904 TXN1001".equals(txnids(a))); // oldest first
    }

    @Test
    public void statusFilterAppliesToAgentPickToo() {
        Activity a = open(AllReport.class);
        ((Spinner) a.findViewById(R.id.statusSpinner)).setSelection(1); // "success": the distributor's own
        // Two rows: the distributor's successful fund transfer and fund return.
        waitUntil(() -> list(a).getCount() == 2);
        pickAgent(a, "ravi", RAVI); // the pick asks the server for "all"; the spinner still filters
        // Only retailer 3's successful rows remain, the recharge and the DMT, so the spinner's
        // choice outlives the pick.
        waitUntil(() -> "TXN1001 TXN1002".equals(txnids(a)));
    }

    @Test
    public void expiredSessionFailsToFetch() {
        // The backend rejects this token. Both the first load and the agent search then toast
        // their own failure text, and the list stays empty.
        new SessionManager(context()).setAppToken("expired");
        Activity a = open(PayoutReports.class);
        waitUntil(() -> "Failed to fetch DMT report".equals(latestToast()));
        a.findViewById(R.id.Search).performClick();
        waitUntil(() -> "Failed to fetch search results".equals(latestToast()));
        assertEquals(0, list(a).getCount());
    }

    // --- helpers ---

    private void rec(int user, String product, double amount, boolean debit, String status, String... kv) {
        // The status goes in first, followed by the kv pairs. kv needs an even length or kv[i + 1]
        // is out of bounds.
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("status", status);
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        // A null result from record means the row was not stored, which fails the setup at once.
        assertTrue(backend.store.record(backend.store.user(user), product, amount, debit, f) != null);
    }

    /** The report as NetworkReports opens it. */
    private Activity open(Class<? extends Activity> screen) {
        // Without this extra the agent search is hidden, as the menu test shows.
        Intent i = new Intent(context(), screen).putExtra("show_search_view", true);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private Activity pickRavi(Class<? extends Activity> screen) {
        Activity a = open(screen);
        pickAgent(a, "ravi", RAVI);
        // A non-empty list alone could be the network-wide list loaded before the pick, so the
        // helper also waits for retailer 4's and the distributor's ids to leave.
        waitUntil(() -> list(a).getCount() > 0 && !txnids(a).matches(".*TXN100[6-8].*")); // rows of 1006-1008 are not Ravi's
        return a;
    }

    /** As pickRavi, with both date fields blank so that every row of Ravi's counts. */
    private Activity pickRaviAnyDate(Class<? extends Activity> screen, String entry) {
        Activity a = open(screen);
        setText(a, R.id.startDateEditText, "");
        setText(a, R.id.endDateEditText, "");
        pickAgent(a, "ravi", entry);
        // matches needs the whole string, so the first id shown must be a history row or one of
        // TXN1001 to TXN1005.
        waitUntil(() -> txnids(a).matches("TXN(09|100[1-5]).*")); // rows of 1006-1008 are not Ravi's
        return a;
    }

    /** As pickRavi, with the dates set over the stand-in's history before the pick. */
    private Activity pickRaviInHistory(Class<? extends Activity> screen) {
        Activity a = open(screen);
        setHistoryRange(a);
        pickAgent(a, "ravi", RAVI);
        // The first id starting with TXN09 shows that the fetch after the pick used the history
        // range.
        waitUntil(() -> txnids(a).startsWith("TXN09"));
        return a;
    }

    private static void setHistoryRange(Activity a) {
        // The fields are filled as text, without the picker. The screens read them on their next
        // fetch.
        setText(a, R.id.startDateEditText, "2026-11-01");
        setText(a, R.id.endDateEditText, "2026-11-30");
    }

    /** Opens the agent dialog, narrows it with the query and taps the single entry left. */
    private void pickAgent(Activity a, String query, String entry) {
        a.findViewById(R.id.Search).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView l = d.findViewById(R.id.searchListView);
        // Before filtering, the dialog lists two agents; the query must leave exactly one.
        waitUntil(() -> l.getAdapter().getCount() == 2);
        ((SearchView) d.findViewById(R.id.dialogSearchView)).setQuery(query, false);
        waitUntil(() -> l.getAdapter().getCount() == 1);
        assertEquals(entry, l.getAdapter().getItem(0));
        // Tapping the entry must also dismiss the dialog.
        l.performItemClick(null, 0, 0);
        assertFalse(d.isShowing());
    }

    /** Taps a date field and sets the date in the picker it opens. */
    private static void pickDate(Activity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button before the test reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    private static DMTItem item(Activity a, int i) {
        return (DMTItem) list(a).getAdapter().getItem(i);
    }

    /** The raw txnids of the rows shown, in order. */
    private static String txnids(Activity a) {
        ListAdapter ad = list(a).getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            // The row type depends on the screen: DMTItem, UPIItem, or otherwise StatementItem.
            // Any other type throws ClassCastException.
            String t = o instanceof DMTItem ? ((DMTItem) o).getTxnid()
                    : o instanceof UPIItem ? ((UPIItem) o).getTxnid() : ((StatementItem) o).getTxnid();
            // The "Transaction Id# " label is stripped and the ids are joined with single spaces,
            // so an empty list yields "".
            b.append(b.length() == 0 ? "" : " ").append(t.replace("Transaction Id# ", ""));
        }
        return b.toString();
    }



    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
