/*
 * Shows the splash layout for two seconds, then routes by the isLogin flag in the "spf"
 * preferences: to HomeActivity when it is true, and to SecurityCode otherwise. The delayed
 * Runnable does the routing, and onDestroy cancels it.
 */
package com.CL.campussecurity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    private Handler mHandler = new Handler();
    private static int SPLASH_DISPLAY_TIME = 2000;

    private Runnable mSplashScreenTask = new Runnable() {
        public void run() {
            SharedPreferences spf = getSharedPreferences("spf", MODE_PRIVATE);
            Intent intent;

            if (!spf.getBoolean("isLogin", false)) {
                    intent = new Intent(SplashActivity.this, SecurityCode.class);
                } else {
                    intent = new Intent(SplashActivity.this, HomeActivity.class);
                }
            // Clearing the task removes the splash screen, so Back from the next screen leaves the
            // app.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mHandler.postDelayed(mSplashScreenTask, SPLASH_DISPLAY_TIME);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the two seconds pass cancels the pending launch, so no screen opens after
        // the user has gone.
        mHandler.removeCallbacks(mSplashScreenTask);
        super.onDestroy();
    }
}
