/*
 * Shows a full-screen splash, then after 2000 ms routes by session state. A first launch goes to
 * the welcome screen, a logged-in user to the main screen, and anyone else to login. Each branch
 * finishes the splash so Back cannot return to it.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before routing.
     */
    private static int SPLASH = 2000;

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sessionManager=new SessionManager(this);
        // The no-argument Handler binds to the main thread's looper, so the routing check runs on
        // the UI thread.
        new Handler().postDelayed(() -> {
            // The first-launch check wins over login, so isFirst still set to true shows the
            // welcome screen even when isLogin is true.
            if (sessionManager.isFirstTimeAppLaunched()) {
                switchToWelcomeActivity();
            } else if(sessionManager.getIsLogin()){
                switchToMainActivity();
            } else {
                switchToLoginActivity();
            }
        }, SPLASH);
    }

    private void switchToWelcomeActivity() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void switchToLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void switchToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
