/*
 * Drives the account screens under Robolectric against the backend that StubTestBase provides:
 * forgot-password by OTP, profile with password and TPIN changes, dashboard totals, the commission
 * list, contact intents, deal links, the UPI QR code, registration and the CMS session. Small
 * helpers open an activity through its full lifecycle, type into fields, click, and then poll with
 * the inherited waitUntil for the started intent or toast, because results arrive asynchronously.
 * Results are checked both on screen and in backend.store, and login status is read straight from
 * the API through ApiClient. Most tests call loginAs first so the screens find a session.
 */
package com.evleria.humaypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.PicassoProvider;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import stub.Store;

public class AccountJobsTest extends StubTestBase {

    /**
     * setup runs create, start, post-create, resume and visible, so the views exist and onCreate
     * has already run when this returns.
     */
    private <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Hands the intent to the activity, for screens that read extras such as "mobile" or "URL".
     */
    private <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the screen to start another one; gives that intent. */
    private Intent clickAndNext(Activity a, int id) {
        a.findViewById(id).performClick();
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes that intent from the queue, so each started activity is returned only once.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private void clickAndToast(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        // Polls because the toast may follow an asynchronous reply; the text must match exactly.
        waitUntil(() -> toast.equals(latestToast()));
    }

    private String loginStatus(String mobile, String password) throws Exception {
        // Calls the login endpoint directly, without the UI, and returns its status: these tests
        // read "TXN" as accepted and "ERR" as refused.
        return ApiClient.getRetrofitInstance().create(AuthService.class).login(mobile, password, "active").execute().body().getStatus();
    }

    private Store.User ravi() {
        // Tests read and change user 3's backend record through this, for example its otp,
        // password, tpin and kyc.
        return backend.store.user(3);
    }

    @Test
    public void forgotPasswordResetsItWithTheOtp() throws Exception {
        // The click only checks the intent's target. Robolectric does not start the activity named
        // in it, so the OTP screen is opened separately.
        Intent toOtp = clickAndNext(open(LoginActivity.class), R.id.tvForgotPass);
        assertEquals(ForgetPasswordOtp.class.getName(), toOtp.getComponent().getClassName());
        ForgetPasswordOtp otpScreen = open(ForgetPasswordOtp.class);
        type(otpScreen, R.id.etMobile, "9000000003");
        Intent toChange = clickAndNext(otpScreen, R.id.btnNext);
        assertEquals(ForgotPasswordChange.class.getName(), toChange.getComponent().getClassName());
        assertEquals("9000000003", toChange.getStringExtra("mobile"));
        assertEquals("OTP sent to your registered mobile number", latestToast());

        // Passing toChange gives the change screen the "mobile" extra it reads.
        ForgotPasswordChange change = open(ForgotPasswordChange.class, toChange);
        // Uses the OTP the backend holds for user 3 after the request above.
        type(change, R.id.etOTP, ravi().otp);
        type(change, R.id.etNewPass, "fresh@pass1");
        assertEquals(LoginActivity.class.getName(), clickAndNext(change, R.id.btnChangePass).getComponent().getClassName());
        assertTrue(change.isFinishing());
        // Logging in with the new password succeeds and with the old one fails, which shows the
        // reset was stored.
        assertEquals("TXN", loginStatus("9000000003", "fresh@pass1"));
        assertEquals("ERR", loginStatus("9000000003", "retail@123"));
    }

    @Test
    public void forgotPasswordRefusesBadInput() {
        ForgetPasswordOtp otpScreen = open(ForgetPasswordOtp.class);
        // Refusals are checked in order: an empty mobile, fewer than 10 digits, then a 10-digit
        // number that the backend answers with an error.
        clickAndToast(otpScreen, R.id.btnNext, "Enter mobile no.");
        type(otpScreen, R.id.etMobile, "90000");
        clickAndToast(otpScreen, R.id.btnNext, "Enter 10 digits mobile no.");
        type(otpScreen, R.id.etMobile, "9999999999");
        clickAndToast(otpScreen, R.id.btnNext, "API Error");

        ForgotPasswordChange change = open(ForgotPasswordChange.class, new Intent().putExtra("mobile", "9000000003"));
        clickAndToast(change, R.id.btnChangePass, "Enter OTP.");
        type(change, R.id.etOTP, "123456");
        clickAndToast(change, R.id.btnChangePass, "Enter new password");
        type(change, R.id.etNewPass, "short");
        clickAndToast(change, R.id.btnChangePass, "Enter minimum 8 digits password");
        type(change, R.id.etNewPass, "fresh@pass1");
        clickAndToast(change, R.id.btnChangePass, "Invalid OTP");   // no OTP was requested
        // The refused reset leaves the stored password unchanged.
        assertEquals("retail@123", ravi().password);
    }

    @Test
    public void profileShowsTheUserAndChangesPasswordAndTpin() throws Exception {
        loginAs("9000000003", "retail@123");
        ProfileActivity profile = open(ProfileActivity.class);
        assertEquals("Ravi Retailer", text(profile, R.id.tvName));
        assertEquals("9000000003", text(profile, R.id.tvMobile));
        assertEquals("verified", text(profile, R.id.tvKyc));
        assertEquals(ChangeTpin.class.getName(), clickAndNext(profile, R.id.btnChangeTpin).getComponent().getClassName());

        ChangeTpin tpin = open(ChangeTpin.class);
        type(tpin, R.id.etOldTpin, "1234");
        type(tpin, R.id.etNewTpin, "4321");
        clickAndToast(tpin, R.id.btnChangeTpin, "T-Pin is changed successfully");
        // Checks the new TPIN through the API with the session token and user id "3",
        // independently of the screen.
        UserWalletResponse wallet = ApiClient.getRetrofitInstance().create(AuthService.class)
                .verifyTpin(new SessionManager(context()).getAppToken(), "3", "4321").execute().body();
        assertTrue(wallet.isTpinVerified());

        assertEquals(ChangePassword.class.getName(), clickAndNext(profile, R.id.btnChangePassword).getComponent().getClassName());
        ChangePassword pass = open(ChangePassword.class);
        type(pass, R.id.etOldPassword, "retail@123");
        type(pass, R.id.etNewPassword, "brand@new9");
        Intent login = clickAndNext(pass, R.id.btnChangePassword);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The clear-task flag means the whole back stack is dropped, and getIsLogin false shows
        // the session was cleared after the change.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Password is changed successfully", latestToast());
        assertFalse(new SessionManager(context()).getIsLogin());
        assertEquals("TXN", loginStatus("9000000003", "brand@new9"));
        assertEquals("ERR", loginStatus("9000000003", "retail@123"));
    }

    @Test
    public void wrongOldCredentialsAreRefused() throws Exception {
        loginAs("9000000003", "retail@123");
        ChangePassword pass = open(ChangePassword.class);
        // The empty form is tried first, then wrong old values; both must leave the record
        // unchanged.
        clickAndToast(pass, R.id.btnChangePassword, "Please fill all fields");
        type(pass, R.id.etOldPassword, "not-mine");
        type(pass, R.id.etNewPassword, "brand@new9");
        clickAndToast(pass, R.id.btnChangePassword, "Failed to change password");
        ChangeTpin tpin = open(ChangeTpin.class);
        type(tpin, R.id.etOldTpin, "9999");
        type(tpin, R.id.etNewTpin, "4321");
        clickAndToast(tpin, R.id.btnChangeTpin, "Failed to change T-Pin");
        assertEquals("retail@123", ravi().password);
        assertEquals("1234", ravi().tpin);
        // A failed change keeps the session logged in, unlike the successful password change
        // above.
        assertTrue(new SessionManager(context()).getIsLogin());
    }

    @Test
    public void dashboardSumsTheUsersSuccessfulTransactions() throws Exception {
        loginAs("9000000003", "retail@123");
        Store s = backend.store;
        // Records five successful transactions before the dashboard opens, so they are included in
        // its first load.
        s.record(ravi(), "recharge", 199, true, null);
        s.record(ravi(), "recharge", 50.4, true, null);
        s.record(ravi(), "dmt", 1000, true, null);
        s.record(ravi(), "billpay", 300, true, null);
        s.record(ravi(), "payout", 2000, true, null);
        Dashboard d = open(Dashboard.class);
        // Waits on the recharge count because the totals load asynchronously. Recharges 199 + 50.4
        // = 249.4 are shown as "249" with a count of 2.
        waitUntil(() -> text(d, R.id.recharge_count).equals("2"));
        assertEquals("249", text(d, R.id.recharge_amount));
        assertEquals("1000", text(d, R.id.money_amount));
        assertEquals("1", text(d, R.id.money_count));
        assertEquals("300", text(d, R.id.billpay_amount));
        assertEquals("2000", text(d, R.id.payout_amount));
        assertEquals("1650", text(d, R.id.upi_amount)); // the two UPI collections of the stand-in's history
        assertEquals("2", text(d, R.id.upi_count));
    }

    @Test
    public void commissionListsTheProvidersOfTheUsersRole() throws Exception {
        loginAs("9000000002", "dist@123");
        MyCommission c = open(MyCommission.class);
        ListView list = c.findViewById(R.id.listView);
        // Waits until the adapter holds both providers for the distributor's role; its items are
        // plain name strings.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Airtel Prepaid", list.getAdapter().getItem(0));
        assertEquals("Jio Prepaid", list.getAdapter().getItem(1));
    }

    @Test
    public void contactButtonsSendTheirIntentsAndTermsOpen() {
        // Registers a maps activity that accepts geo: VIEW intents, so the screen's
        // package-targeted intent resolves under Robolectric.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(maps, geo);

        NeedActivity need = open(NeedActivity.class);
        Intent map = clickAndNext(need, R.id.navigate_registered_office);
        assertEquals("com.google.android.apps.maps", map.getPackage());
        // The address in the geo query is URL-encoded, so its spaces appear as %20.
        assertTrue(map.getData().toString().startsWith("geo:0,0?q=1st%20Floor"));
        assertEquals("com.google.android.apps.maps", clickAndNext(need, R.id.navigate_corporate_office).getPackage());
        assertEquals("https://payapp.example/", clickAndNext(need, R.id.visit_website).getDataString());
        // The email button starts a chooser; the SENDTO intent itself travels as the chooser's
        // EXTRA_INTENT.
        Intent mail = clickAndNext(need, R.id.send_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@payapp.example", mail.getData().getSchemeSpecificPart());
        assertEquals("https://api.whatsapp.com/send?phone=5550100000", clickAndNext(need, R.id.whatsapp_support).getDataString());

        // The terms screen only needs to open without throwing.
        open(TermsOfUse.class);
    }

    @Test
    public void eachDealTileOpensItsLinkInTheWebView() throws Exception {
        loginAs("9000000003", "retail@123");
        MainActivity main = open(MainActivity.class);
        String[] tiles = {"card", "travel", "shopping"};
        String[] nums = {"one", "two", "three", "four", "five", "six", "seven", "eight"};
        int opened = 0;
        for (String t : tiles) {
            for (String n : nums) {
                // Builds each view id name from a tile and a number word, for example "travel" +
                // "three" gives "travelthree"; 3 tiles × 8 numbers gives the 24 checked at the
                // end.
                int id = main.getResources().getIdentifier(t + n, "id", main.getPackageName());
                Intent web = clickAndNext(main, id);
                assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
                assertTrue(web.getStringExtra("URL").startsWith("https://"));
                opened++;
                // Only the first link is actually loaded, to check the URL, JavaScript and the
                // WebViewClient; the remaining tiles check only the intent.
                if (opened == 1) {
                    WebView view = open(WebViewActivity.class, web).findViewById(R.id.web_view);
                    assertEquals(web.getStringExtra("URL"), shadowOf(view).getLastLoadedUrl());
                    assertTrue(view.getSettings().getJavaScriptEnabled());
                    assertNotNull(shadowOf(view).getWebViewClient());
                }
            }
        }
        assertEquals(24, opened);
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which the QR decode below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrShowsTheUsersVpaAndSharesIt() throws Exception {
        loginAs("9000000003", "retail@123");
        // Registers Picasso's content provider so that Picasso has a context to initialise with in
        // this test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        QrCodeGenrate qr = open(QrCodeGenrate.class);
        assertEquals("Ravi Retailer", text(qr, R.id.tvName));
        ImageView image = qr.findViewById(R.id.qrCodeImageView);
        waitUntil(() -> {   // Picasso batches its results after a delay: move the clock on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the displayed bitmap's pixels and decodes them with ZXing, so the assertion
        // covers the real QR content: a UPI pay URI with user 3's VPA.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String data = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
        assertEquals("upi://pay?pa=retailer3@upi", data);

        // Sharing goes through a chooser; the inner SEND intent carries the image as a media-store
        // content URI, and the QR screen finishes.
        Intent share = clickAndNext(qr, R.id.btnShareQr).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/images/media/"));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void registerCreatesAUserWhoCanLogIn() throws Exception {
        loginAs("9000000002", "dist@123");
        MainActivity main = open(MainActivity.class);
        // Waits until the register box is visible for the distributor before clicking through to
        // the form.
        waitUntil(() -> main.findViewById(R.id.boxragister).getVisibility() == View.VISIBLE);
        assertEquals(RegisterPage.class.getName(), clickAndNext(main, R.id.register).getComponent().getClassName());

        RegisterPage reg = fillRegisterForm("9111111111");
        reg.findViewById(R.id.btn_register).performClick();
        // Polls for an alert whose message contains "Login password", which the screen shows once
        // registration succeeds.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Login password"));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        Store.User created = backend.store.byMobile("9111111111");
        // The new user sits under the logged-in distributor, id 2, with the retailer role.
        assertEquals(2, created.parent_id);
        assertEquals("retailer", created.role);
        assertEquals("Nina New", created.name);
        // The password shown in the dialog is the one stored for the new user, and it logs in.
        assertTrue(message.contains("Login password: " + created.password));
        assertEquals("TXN", loginStatus("9111111111", created.password));
    }

    @Test
    public void registerRefusesAnIncompleteForm() throws Exception {
        loginAs("9000000002", "dist@123");
        RegisterPage empty = open(RegisterPage.class);
        clickAndToast(empty, R.id.btn_register, "Please fill all fields");
    }

    private RegisterPage fillRegisterForm(String mobile) throws Exception {
        RegisterPage reg = open(RegisterPage.class);
        String[][] fields = {{"et_name", "Nina New"}, {"et_email", "nina@humaypay.test"}, {"et_mobile", mobile},
                {"et_aadhaar", "555566667777"}, {"et_dob", "1990-05-01"}, {"et_city", "Pune"}, {"et_shopname", "Nina Store"},
                {"et_pincode", "411002"}, {"et_state", "Maharashtra"}, {"et_address", "5 Hill Road"}, {"et_pan", "EEEPE5555E"}};
        // Resolves each field's id from its resource name and types the matching value.
        for (String[] f : fields) type(reg, reg.getResources().getIdentifier(f[0], "id", reg.getPackageName()), f[1]);
        // Every text field is filled at this point, so this click checks that the form also
        // requires both images.
        clickAndToast(reg, R.id.btn_register, "Select the Aadhaar and PAN images");
        pickImage(reg, R.id.btnAadhar, "content://media/external/images/1");
        pickImage(reg, R.id.btnPan, "content://media/external/images/2");
        return reg;
    }

    /** Plays the gallery: answers the pick with an image. */
    private void pickImage(Activity a, int button, String uri) throws Exception {
        // The button must start an ACTION_GET_CONTENT pick for a result, which is taken from the
        // queue here.
        a.findViewById(button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Writes a blank 4×4 PNG, and registers it so that opening the URI through the content
        // resolver yields those bytes.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(a.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the URI, as the gallery would, so the screen reads the
        // registered image.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    @Test
    public void cmsOpensTheSessionUrlInTheWebView() throws Exception {
        loginAs("9000000003", "retail@123");
        Cms cms = open(Cms.class);
        Intent web = clickAndNext(cms, R.id.buttoncms);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The CMS link starts with the backend's base URL plus the session path.
        assertTrue(web.getStringExtra("URL").startsWith(backend.url() + "airtelcms/session/CMS"));
        assertEquals("CMS session started", latestToast());
        // The overlay is hidden again once the session starts.
        assertEquals(View.GONE, cms.findViewById(R.id.blurEffect).getVisibility());
    }

    @Test
    public void cmsShowsAFailureStatus() throws Exception {
        loginAs("9000000003", "retail@123");
        // A pending KYC on the store record makes the backend refuse the CMS request.
        ravi().kyc = "pending";
        Cms cms = open(Cms.class);
        clickAndToast(cms, R.id.buttoncms, "Transaction failed: KYC is not verified");
        // A failed request opens no web view, and the loading animation is hidden.
        assertNull(shadowOf(cms).getNextStartedActivity());
        assertEquals(View.GONE, cms.findViewById(R.id.lottie_animation_view).getVisibility());
    }
}
