/*
 * Base for Robolectric tests that run the app against a Backend started fresh for each test.
 * startBackend seeds it, records its transaction count and sets the humaypay.baseUrl property to
 * its address, and stopBackend shuts it down afterwards. The helpers log a user in and store the
 * session the way the app does, run the main looper until a condition holds, and read or set view
 * text.
 */
package com.evleria.humaypay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stub.Backend;

/** Starts a freshly seeded stand-in backend for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {
    protected Backend backend;
    /** The number of transactions the stand-in starts with (its history). */
    protected int history;

    @Before
    public void startBackend() throws IOException {
        backend = Backend.start(0);
        // Taken right after seeding, so a test that expects one new transaction can compare
        // backend.store.txns.size() with history + 1.
        history = backend.store.txns.size();
        // Port 0 gives each test a different free port, so the address has to be set again every
        // time.
        System.setProperty("humaypay.baseUrl", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through AuthService and keeps the session as LoginActivity does after the OTP. */
    protected LoginResponse.UserData loginAs(String mobile, String password) throws IOException {
        AuthService api = ApiClient.getRetrofitInstance().create(AuthService.class);
        api.login(mobile, password, "active").execute();
        // The OTP is read from the user's record in the backend's store, so the first login call,
        // whose reply is never read, has to come before this one.
        LoginResponse r = api.login(mobile, password, backend.store.byMobile(mobile).otp).execute().body();
        SessionManager session = new SessionManager(context());
        session.setAppToken(r.getApptoken());
        session.setUserLoginMobileNo(mobile);
        session.setUserData(r.getUserdata());
        session.setIsLogin(true);
        session.setIsFirstTimeAppLaunched(false);
        session.setUserWalletBalance(String.valueOf(r.getUserdata().getMainwallet()));
        session.setUserAepsBalance(String.valueOf(r.getUserdata().getAepsbalance()));
        return r.getUserdata();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            // Each round runs the tasks queued on the main looper before checking, so callbacks
            // posted by background work get to run; the 20 ms sleep then gives that work time to
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the thread's interrupt flag set instead of losing it.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met within 10 s");
    }

    protected static String text(Activity a, int id) {
        // The cast to TextView also covers EditText fields, because EditText extends TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
