/*
 * Splash screen that shows a progress bar and then hands off to Main3Activity. It extends
 * Main3Activity, so super.onCreate runs that class's setup first. On API 31
 * (Build.VERSION_CODES.S) and later it opens the main screen at once; earlier versions run
 * reloadData on a background thread, which waits about two seconds before opening it.
 */
package co.id.nordenor.utangpiutang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;

import logging.Logger;

import theme.ThemeManager;

@SuppressLint("CustomSplashScreen")
public class Splashscreen extends Main3Activity {

    private ProgressBar progressBar;

    private void reloadData() {
        ThemeManager.applyTheme(this);
        animateProgress();
        openMainActivity();
        // finish runs after startActivity, removing the splash from the back stack.
        finish();
    }

    @SuppressLint("TimberExceptionLogging")
    private void animateProgress() {
        // i takes only 0 and 50, so there are two one-second sleeps and the bar reaches 50, never
        // 100, before the hand-off.
        for (int i = 0; i < 100; i += 50) {
            try {
                Thread.sleep(1000);
                progressBar.setProgress(i);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
            }
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, Main3Activity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyTheme(this);

        SharedPreferences prefsBahasa = this.getSharedPreferences("bahasa", 0);
        if (prefsBahasa.contains("bahasaku")){
            pengaturan.applySavedLanguage(this);
        }
        setContentView(R.layout.activity_splashscreen);
        ThemeManager.applyTheme(this);
        progressBar = findViewById(R.id.splash_screen_progress_bar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            openMainActivity();
            finish();
        } else  {
            new Thread(this::reloadData).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ThemeManager.applyTheme(this);
    }
}
