/*
 * Tests the start path against the test backend. It covers splash routing by first-run and
 * saved-login flags, the welcome pager, login with the OTP bottom sheet and its keypad, the home
 * screen's balances, role boxes and tiles, and the drawer with logout. The helpers chain together:
 * open builds a resumed activity, next waits for and removes the next started intent, and
 * splashTarget runs the splash through its delay. home logs in with loginAs and waits for the
 * expected wallet text. Each session() call builds a new SessionManager over the same context, so
 * it reads the stored state.
 */
package com.evleria.humaypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stub.Store;

public class StartJobsTest extends StubTestBase {

    /**
     * setup() takes the activity through create, start and resume.
     */
    private <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private Intent next(Activity a) {
        Intent[] n = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. That intent is removed
        // from the queue, so later calls see only newer starts.
        waitUntil(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
        return n[0];
    }

    private String nextClass(Activity a) {
        return next(a).getComponent().getClassName();
    }

    private SessionManager session() {
        return new SessionManager(context());
    }

    /** Splash waits its 2 s, then routes. */
    private String splashTarget() {
        Activity splash = open(SplashActivity.class);
        // Three seconds clears the delay with margin, and nextClass still waits if the start comes
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextClass(splash);
    }

    /** Fills the login form, taps login and waits for the OTP sheet. */
    private BottomSheetDialog loginUntilOtpSheet(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // The check passes only once the latest dialog is a bottom sheet that is showing, which
        // means the login call returned.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    private void typeOnKeypad(Dialog sheet, String digits) {
        int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
                R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
        // c - '0' indexes the key array, so digits must be '0' to '9'.
        for (char c : digits.toCharArray()) sheet.findViewById(keys[c - '0']).performClick();
    }

    private MainActivity home(String mobile, String password, String balanceShown) throws Exception {
        loginAs(mobile, password);
        MainActivity main = open(MainActivity.class);
        // The wallet text fills in after the balance call returns, so this wait also confirms that
        // call.
        waitUntil(() -> balanceShown.equals(text(main, R.id.main_wallet_value)));
        return main;
    }

    private boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void splashRoutesFirstRunToWelcomeSavedLoginToMainElseToLogin() throws Exception {
        // Fresh preferences route to welcome. Clearing the first-launch flag routes to login, and
        // a saved login routes to main.
        assertEquals(WelcomeActivity.class.getName(), splashTarget());
        session().setIsFirstTimeAppLaunched(false);
        assertEquals(LoginActivity.class.getName(), splashTarget());
        loginAs("9000000003", "retail@123");
        assertEquals(MainActivity.class.getName(), splashTarget());
    }

    @Test
    public void welcomeSlidesWithDotsAndNextEndAtLogin() {
        WelcomeActivity w = open(WelcomeActivity.class);
        androidx.viewpager.widget.ViewPager pager = w.findViewById(R.id.view_pager);
        android.widget.LinearLayout dots = w.findViewById(R.id.layoutDots);
        // Three slides with one dot each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals("NEXT", text(w, R.id.btn_next));
        w.findViewById(R.id.btn_next).performClick();
        w.findViewById(R.id.btn_next).performClick();
        // Idling lets the pager finish moving before its current item and the button text are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("GOT IT", text(w, R.id.btn_next));
        // The last dot takes the third colour of array_dot_active when the last slide is active.
        int active = w.getResources().getIntArray(R.array.array_dot_active)[2];
        assertEquals(active, ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        w.findViewById(R.id.btn_next).performClick();
        assertEquals(LoginActivity.class.getName(), nextClass(w));
        assertTrue(w.isFinishing());
        // Finishing the slides clears PrefManager's first-launch flag, so the splash now goes to
        // login.
        assertFalse(new PrefManager(context()).isFirstTimeLaunch());
        assertEquals(LoginActivity.class.getName(), splashTarget());
    }

    @Test
    public void welcomeSkipGoesToLoginAndIsNotShownAgainAfterLogout() {
        WelcomeActivity w = open(WelcomeActivity.class);
        w.findViewById(R.id.btn_skip).performClick();
        assertEquals(LoginActivity.class.getName(), nextClass(w));
        session().logout(); // clears the session's first-launch flag too
        // The splash shows welcome again because logout cleared the session's flag.
        assertEquals(WelcomeActivity.class.getName(), splashTarget());
        // Only create() runs, yet welcome starts login and finishes. The PrefManager flag from the
        // earlier skip was not reset by logout.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), nextClass(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginWithServerOtpOnTheKeypadSavesTheSessionAndOpensMain() {
        LoginActivity login = open(LoginActivity.class);
        BottomSheetDialog sheet = loginUntilOtpSheet(login, "9000000003", "retail@123");
        Store.User u = backend.store.user(3);
        assertEquals("OTP sent to your registered mobile number", latestToast());
        EditText otp = sheet.findViewById(R.id.etOTP);
        // One digit is typed and then deleted to show that key_del empties the field.
        typeOnKeypad(sheet, "9");
        sheet.findViewById(R.id.key_del).performClick();
        assertEquals("", otp.getText().toString());
        // u.otp is the code the backend issued to user 3 for this login.
        typeOnKeypad(sheet, u.otp);
        assertEquals(u.otp, otp.getText().toString());
        sheet.findViewById(R.id.btnProceed).performClick();
        assertEquals(MainActivity.class.getName(), nextClass(login));
        SessionManager s = session();
        assertTrue(s.getIsLogin());
        assertFalse(s.isFirstTimeAppLaunched());
        assertEquals(u.apptoken, s.getAppToken());
        assertEquals("9000000003", s.getUserLoginMobileNo());
        assertEquals(3, s.getUserData().getId());
        // The stored balance keeps the server's one-decimal form, unlike the two decimals on the
        // home screen.
        assertEquals("10000.0", s.getUserWalletBalance());
    }

    @Test
    public void loginRefusesEmptyFieldsBadPasswordAndWrongOtp() {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobile)).setText("9000000003");
        // With the password empty, only a toast appears and no token is issued.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Please enter mobile and password", latestToast());
        assertNull(backend.store.user(3).apptoken);

        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        // A wrong password returns an error, and the app shows only "API Error".
        waitUntil(() -> "API Error".equals(latestToast()));
        assertNull(backend.store.user(3).apptoken);

        BottomSheetDialog sheet = loginUntilOtpSheet(login, "9000000003", "retail@123");
        // Proceeding with no OTP typed stops at a local prompt.
        sheet.findViewById(R.id.btnProceed).performClick();
        assertEquals("Enter OTP", latestToast());
        // Picks a six-digit code that surely differs from the one issued.
        String wrong = backend.store.user(3).otp.equals("123456") ? "654321" : "123456";
        typeOnKeypad(sheet, wrong);
        sheet.findViewById(R.id.btnProceed).performClick();
        waitUntil(() -> "Invalid OTP".equals(latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(backend.store.user(3).apptoken); // no token before the server takes the OTP
        assertFalse(session().getIsLogin());
    }

    @Test
    public void homeShowsBalancesNoticeRoleBoxesRefreshesAndEveryTileOpensItsScreen() throws Exception {
        // The distributor starts with a main wallet of 20000, and both role boxes are visible for
        // it.
        MainActivity main = home("9000000002", "dist@123", "20000.00");
        waitUntil(() -> text(main, R.id.marqueeText).startsWith("Welcome to HumayPay"));
        assertEquals("500.0", text(main, R.id.main_Aeps_value));
        assertTrue(visible(main, R.id.boxn));
        assertTrue(visible(main, R.id.boxragister));

        // Changing the stored balance shows that refresh reads it again and formats it to two
        // decimals.
        backend.store.user(2).mainwallet = 12345.5;
        main.findViewById(R.id.refresh_button).performClick();
        waitUntil(() -> "12345.50".equals(text(main, R.id.main_wallet_value)));

        Map<Integer, Class<?>> tiles = new LinkedHashMap<>();
        tiles.put(R.id.payout, PayOutOne.class);
        tiles.put(R.id.payouttwo, PayOutTwo.class);
        tiles.put(R.id.upipayout, UPIPayout.class);
        tiles.put(R.id.cmsone, Cms.class);
        tiles.put(R.id.dmt, Dmt.class);
        tiles.put(R.id.dth, DTH.class);
        tiles.put(R.id.mobiler, Mobile.class);
        tiles.put(R.id.request_layout, PayRequest.class);
        tiles.put(R.id.account_layout, Statement.class);
        tiles.put(R.id.upi_layout, QrCodeGenrate.class);
        tiles.put(R.id.Fasttage, Fastagpay.class);
        tiles.put(R.id.cc, CreditCard.class);
        tiles.put(R.id.electric, Electricity.class);
        tiles.put(R.id.gas, GasBill.class);
        tiles.put(R.id.water, WaterBill.class);
        tiles.put(R.id.insurence, InsuranceBill.class);
        tiles.put(R.id.municipal, MunicipalTaxes.class);
        tiles.put(R.id.landline, LandlineBill.class);
        tiles.put(R.id.broadband, Broadband.class);
        tiles.put(R.id.emi, EMIBill.class);
        tiles.put(R.id.register, RegisterPage.class);
        tiles.put(R.id.registert, ExchangeFund.class);
        tiles.put(R.id.registertt, PaymentRever.class);
        // nextClass removes each intent, so each tile is checked against the start it caused.
        for (Map.Entry<Integer, Class<?>> t : tiles.entrySet()) {
            main.findViewById(t.getKey()).performClick();
            assertEquals(t.getValue().getName(), nextClass(main));
        }
        // The AEPS tile starts nothing and only toasts.
        main.findViewById(R.id.aeps).performClick();
        assertEquals("Coming Soon", latestToast());
    }

    @Test
    public void roleBoxesFollowTheRoleTheBalanceCallReturns() throws Exception {
        MainActivity retailer = home("9000000003", "retail@123", "10000.00");
        assertTrue(visible(retailer, R.id.boxn));
        assertFalse(visible(retailer, R.id.boxragister));

        // The login is the same but the stored role has changed, and the boxes follow the role the
        // backend now returns.
        backend.store.user(2).role = "md";
        MainActivity md = home("9000000002", "dist@123", "20000.00");
        assertFalse(visible(md, R.id.boxn));
        assertTrue(visible(md, R.id.boxragister));
    }

    @Test
    public void drawerShowsTheUserOpensEveryItemAndLogsOut() throws Exception {
        // User 1 is the admin, whose drawer shows the network report.
        MainActivity main = home("9000000001", "admin@123", "50000.00");
        NavigationView nav = main.findViewById(R.id.nav_view);
        Store.User admin = backend.store.user(1);
        assertEquals(admin.name, ((TextView) nav.getHeaderView(0).findViewById(R.id.header_name)).getText().toString());
        assertEquals(admin.email, ((TextView) nav.getHeaderView(0).findViewById(R.id.header_email)).getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.nav_networkreport).isVisible());

        Map<Integer, Class<?>> items = new LinkedHashMap<>();
        items.put(R.id.nav_profile, ProfileActivity.class);
        items.put(R.id.nav_analytics, Dashboard.class);
        items.put(R.id.nav_commission, MyCommission.class);
        items.put(R.id.nav_report, Reports.class);
        items.put(R.id.nav_networkreport, NetworkReports.class);
        items.put(R.id.nav_Bank, PayOut.class);
        items.put(R.id.nav_about, NeedActivity.class);
        items.put(R.id.nav_terms, TermsOfUse.class);
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            // performIdentifierAction dispatches the item as a tap would.
            nav.getMenu().performIdentifierAction(item.getKey(), 0);
            assertEquals(item.getValue().getName(), nextClass(main));
        }
        // Home starts no activity; it puts HomeFragment in frame_layout after the looper idles.
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeFragment);

        // Logout clears the local session to an empty token and also drops the token the backend
        // stored.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(LoginActivity.class.getName(), nextClass(main));
        assertEquals("Logged out successfully", latestToast());
        assertTrue(main.isFinishing());
        assertFalse(session().getIsLogin());
        assertEquals("", session().getAppToken());
        assertNull(admin.apptoken);
    }

    @Test
    public void networkReportIsHiddenForARetailerAfterLogin() throws Exception {
        MainActivity main = home("9000000003", "retail@123", "10000.00");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The item hides only after the login data arrives, so the test waits for it.
        waitUntil(() -> !nav.getMenu().findItem(R.id.nav_networkreport).isVisible());
        assertEquals("retailer", session().getUserRole());
    }

    @Test
    public void logoutWithARejectedTokenStillEndsTheSession() throws Exception {
        MainActivity main = home("9000000003", "retail@123", "10000.00");
        // Changing the token on the backend makes the logout call fail, yet the app still goes to
        // login and ends the session.
        backend.store.user(3).apptoken = "expired";
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        waitUntil(() -> "Logout failed".equals(latestToast()));
        assertEquals(LoginActivity.class.getName(), nextClass(main));
        assertFalse(session().getIsLogin());
    }
}
