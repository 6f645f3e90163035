/*
 * Settings screen plus static helpers used by the other activities. Four buttons store theme ids
 * "0" to "3" through ThemeManager, and a dialog stores a language code under "bahasaku" in the
 * "bahasa" preferences. Both kinds of change then restart the app so every screen picks them up.
 * applySavedLanguage and setupCurrencyField read that same preference, and each activity shown
 * calls applySavedLanguage before setContentView whenever the key exists. On API 30 (R) and later
 * the restart clears the task; earlier versions relaunch the launcher activity and show a toast.
 */
package co.id.nordenor.utangpiutang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.cottacush.android.currencyedittext.CurrencyEditText;

import theme.ThemeManager;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;

public class pengaturan extends androidx.appcompat.app.AppCompatActivity {
    Button languageButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and views are created with it.
        ThemeManager.applyTheme(this);
        super.onCreate(savedInstanceState);
        SharedPreferences prefsBahasa = this.getSharedPreferences("bahasa", 0);
        if (prefsBahasa.contains("bahasaku")){
            applySavedLanguage(this);
        }
        setContentView(R.layout.activity_pengaturan);
        final Toolbar toolbar = findViewById(R.id.toolbarP);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        Objects.requireNonNull(actionbar).setTitle(R.string.pengaturan);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        languageButton = findViewById(R.id.bahasa);
        Button button1 = findViewById(R.id.button1);
        Button button2 = findViewById(R.id.button2);
        Button button3 = findViewById(R.id.button3);
        Button button4 = findViewById(R.id.button4);
        languageButton.setOnClickListener(v -> showLanguageDialog());
        // button1 to button4 differ only in the theme id passed; each then restarts exactly as a
        // language change does.
        button1.setOnClickListener(v -> {
            ThemeManager.changeTheme(this, "0");
            // makeRestartActivityTask is used on API 30 and later; earlier versions get the
            // launcher activity plus the R.string.toast message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                restartApp();
            } else {
                launchMainActivity();
                showRestartToast();
            }
        });
        button2.setOnClickListener(v -> {
            ThemeManager.changeTheme(this, "1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                restartApp();
            } else {
                launchMainActivity();
                showRestartToast();
            }
        });
        button3.setOnClickListener(v -> {
            ThemeManager.changeTheme(this, "2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                restartApp();
            } else {
                launchMainActivity();
                showRestartToast();
            }
        });
        button4.setOnClickListener(v -> {
            ThemeManager.changeTheme(this, "3");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                restartApp();
            } else {
                launchMainActivity();
                showRestartToast();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pengaturan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow returns to Main3Activity; CLEAR_TOP finishes activities above an
            // existing instance instead of stacking a new one, and this screen finishes too.
            case android.R.id.home:
                final Intent intent = new Intent(pengaturan.this, Main3Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
        ThemeManager.applyTheme(this);
    }

    private void showLanguageDialog() {
        // Display names shown in the dialog; each must also be a key in maps, or the lookup
        // returns null and new Locale(null) throws NullPointerException.
        final String  [] listBahasa = {"Indonesia", "English", "Indian", "Bengali", "Kenya","Pakistan","Afrikans", "Arabic","Croatia","Sweden","Vietnamese","Netherlands","Bulgarian","Denmark","France","Japan","Germany","Korea","Iran","Poland","Portugal","Russia","Spain","Philippines","Thailand","Cambodia","Finland","Italy","Malay","Nepal","Turkey","Ukraine","Czech","Slovenia","Mongolia","Uzbekistan","South Africa(xhosa)","Greece","South Africa(zulu)","Armenian","Nigerian","Kazakhstan"};
        // Maps each display name to the ISO 639 language code that is saved; "in" is the older
        // code Java uses for Indonesian.
        final TreeMap<String, String> maps = new TreeMap<>();
        maps.put("Indonesia", "in");
        maps.put("English", "en");
        maps.put("Indian", "hi");
        maps.put("Bengali", "bn");
        maps.put("Kenya", "sw");
        maps.put("Pakistan","ur");
        maps.put("Afrikans", "af");
        maps.put("Arabic", "ar");
        maps.put("Croatia", "hr");
        maps.put("Sweden", "sv");
        maps.put("Vietnamese", "vi");
        maps.put("Netherlands","nl");
        maps.put("Bulgarian","bg");
        maps.put("Denmark", "da");
        maps.put("France", "fr");
        maps.put("Japan", "ja");
        maps.put("Germany", "de");
        maps.put("Korea","ko");
        maps.put("Iran","fa");
        maps.put("Poland", "pl");
        maps.put("Portugal", "pt");
        maps.put("Russia", "ru");
        maps.put("Spain","es");
        maps.put("Philippines","tl");
        maps.put("Thailand", "th");
        maps.put("Cambodia", "km");
        maps.put("Finland", "fi");
        maps.put("Italy", "it");
        maps.put("Malay", "ms");
        maps.put("Nepal","ne");
        maps.put("Turkey","tr");
        maps.put("Ukraine", "uk");
        maps.put("Czech", "cs");
        maps.put("Slovenia", "sl");
        maps.put("Mongolia", "mn");
        maps.put("Uzbekistan","uz");
        maps.put("South Africa(xhosa)","xh");
        maps.put("Greece","el");
        maps.put("South Africa(zulu)","zu");
        maps.put("Armenian","hy");
        maps.put("Nigerian","ig");
        maps.put("Kazakhstan","kk");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        // -1 means no item is preselected. which indexes listBahasa, so picking "English" saves
        // "en".
        builder.setSingleChoiceItems(listBahasa, -1, (dialog, which) -> {
            final String key = listBahasa[which];
            final String value = maps.get(key);
            saveLanguage(value);
            // recreate redraws this screen in the new language before the whole app is restarted
            // below.
            recreate();
            dialog.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                restartApp();
            } else {
                launchMainActivity();
                showRestartToast();
            }
        });
        Dialog dialog = builder.create();
        // sorts the same array the dialog lists, so names and lookups stay in step
        Arrays.sort(listBahasa);
        dialog.show();
    }

    private void saveLanguage(String language) {
        // A language-only Locale such as "ja", with no country part.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // updateConfiguration changes the base context's resources right away; later screens get
        // the language from the stored code through applySavedLanguage.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences sharedPreferences = getSharedPreferences("bahasa", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("bahasaku", language);
        editor.apply();
    }

    public static void applySavedLanguage(androidx.appcompat.app.AppCompatActivity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("bahasa", 0);
        // The "" default would give the root locale; every caller shown checks that "bahasaku"
        // exists before calling this.
        String language = sharedPreferences.getString("bahasaku", "");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
    }

    public static void setupCurrencyField(CurrencyEditText amountField, String matauang, Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("bahasa", 0);
        // The saved language code, or "" if none was chosen, is handed to the field's setLocale
        // along with the currency symbol.
        String bahasaku = sharedPreferences.getString("bahasaku", "");
        amountField.setCurrencySymbol(matauang, true);
        amountField.setLocale(bahasaku);
    }

    public void launchMainActivity() {
        // Uses a fixed package name, whereas restartApp asks the context for it.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("co.id.nordenor.utangpiutang");
        startActivity(launchIntent);
    }

    public void restartApp() {
        Context ctx = getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(ctx.getPackageName());
        // makeRestartActivityTask builds an intent that clears the existing task and starts the
        // launcher activity as its new root.
        Intent mainIntent = Intent.makeRestartActivityTask(intent.getComponent());
        ctx.startActivity(mainIntent);
    }

    public void showRestartToast() {
        // Shown only on the path for APIs below 30.
        Toast.makeText(this, R.string.toast, Toast.LENGTH_SHORT).show();
    }
}
