/*
 * Shows a splash layout for up to three seconds, then opens MainActivity when a session is stored,
 * or HomepageActivity otherwise. A background thread waits in 100 ms steps and checks the volatile
 * _active flag, which onDestroy clears, so a destroyed splash never launches the next screen.
 */
package com.galtevo.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

public class SplashActivity extends AppCompatActivity {

    private ProgressBar spinner;
    protected volatile boolean _active = true; // false once the screen is destroyed
    protected int _splashTime = 3000; // time to display the splash screen in ms

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);

        spinner = (ProgressBar) findViewById(R.id.progressBar);

        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // With the 3000 ms default this loop sleeps 30 times. waited grows only while
                    // the screen is active, and the loop exits at the next check once _active
                    // turns false.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if(_active) {
                            waited += 100;
                        }
                    }

                } catch (Exception e) {

                } finally {
                    // Runs even after an interrupted sleep, so an interruption cuts the wait
                    // short; only a cleared _active stops the navigation.
                    if (!_active) {
                        return;
                    }
                    if (SharedPrefManager.getInstance(SplashActivity.this).isLoggedIn()) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, HomepageActivity.class));
                        finish();
                    }
                }
            }
        };
        splashTread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _active = false;
    }
}
