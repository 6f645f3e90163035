/*
 * Shows the info layout under a titled action bar whose up arrow closes the screen. The saved
 * language and theme are applied before inflation so the layout's strings and colours follow them.
 */
package co.id.nordenor.utangpiutang;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import theme.ThemeManager;

import java.util.Objects;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefsBahasa = this.getSharedPreferences("bahasa", 0);
        if (prefsBahasa.contains("bahasaku")){
            pengaturan.applySavedLanguage(this);
        }
        ThemeManager.applyTheme(this);
        setContentView(R.layout.activity_info);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Closing returns to whichever screen opened this one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
