/*
 * Provides a form screen that records a debt entry, either "UTANG" or "PIUTANG", in the hutang
 * table and schedules a reminder alarm for its due date. onCreate applies the saved language and
 * theme, wires the radio group, two date pickers and the save button, then decides whether to show
 * banner and interstitial ads by comparing the current time with times stored in the "date"
 * preferences. The picker callbacks fill shared string fields that saveHutang later validates and
 * inserts. A successful save passes the due date to scheduleReminder, which parses it and sets a
 * one-shot alarm broadcast.
 */
package co.id.nordenor.utangpiutang;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.id.nordenor.utangpiutang.helper.AlarmBrodcast;

import com.cottacush.android.currencyedittext.CurrencyEditText;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.hbb20.CountryCodePicker;

import database.DatabaseHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import theme.ThemeManager;

public class AddHutang extends AppCompatActivity {

    RadioGroup statusGroup;
    DatePickerDialog datePickerDialog;
    EditText nameInput, phoneInput, addressInput, dateInput, dueDateInput;
    CurrencyEditText amountInput;
    Button saveButton;
    /**
     * dateValue and dueDateValue hold year-month-day text for the database, while dueDateText
     * holds day-month-year text in the form scheduleReminder parses; each starts as "" so
     * saveHutang can detect an unpicked value.
     */
    String status, dateValue, dueDateValue, dueDateText,reminderTime;
    DatabaseHelper dbHelper;
    /**
     * Both calendars are set when the activity is constructed; onCreate later moves them 7 and 30
     * days ahead to build default ad thresholds.
     */
    final Calendar weekCalendar = Calendar.getInstance();
    final Calendar monthCalendar = Calendar.getInstance();
    private InterstitialAd interstitialAd;

    private static void onAdsInitialized(InitializationStatus status) {
    }
    /**
     * Any id other than the two radio buttons leaves status unchanged, so it stays "" until a
     * choice is made.
     */
    private void onStatusChecked(RadioGroup group, int checkedId) {
        // ketika memilih tipe data
        switch (checkedId)
        {
            case R.id.radio_masuk: status = "UTANG"; break;
            case R.id.radio_keluar: status = "PIUTANG"; break;
        }
    }
    /**
     * DatePicker months are zero-based, hence the +1; with "00" formatting, month index 0 becomes
     * "01" and day 5 becomes "05".
     */
    private void onDateSelected(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        // ketika tanggal dipilih
        DecimalFormat mFormat = new DecimalFormat("00");
        String year = mFormat.format(selectedYear);
        String month = mFormat.format(selectedMonth + 1);
        String day = mFormat.format(selectedDay);
        dateValue = year + "-" + month + "-" + day;
        dateInput.setText(mFormat.format(selectedDay) + "/" + mFormat.format(selectedMonth + 1) + "/" + mFormat.format(selectedYear));
    }
    /** onCreate supplies today's date. */
    private void showDateDialog(int year, int month, int day, View view) {
        // menampilkan datepicker untuk pilih tanggal
        datePickerDialog = new DatePickerDialog(
                this,
                (view1, selectedYear, monthOfYear, dayOfMonth) -> onDateSelected(view1,selectedYear, monthOfYear, dayOfMonth),
                year,
                month,
                day
        );
        datePickerDialog.show();
    }
    private void onDueDateSelected(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        // ketika tanggal jatuh tempo dipilih
        DecimalFormat mFormat = new DecimalFormat("00");
        String year = mFormat.format(selectedYear);
        String month = mFormat.format(selectedMonth + 1);
        String day = mFormat.format(selectedDay);
        dueDateValue = year + "-" + month + "-" + day;
        // Dashes and day-first order here must match the "d-M-yyyy" pattern in scheduleReminder,
        // or parsing fails and no alarm is set.
        dueDateText = mFormat.format(selectedDay) + "-" + mFormat.format(selectedMonth + 1) + "-" + mFormat.format(selectedYear);
        dueDateInput.setText(mFormat.format(selectedDay) + "/" + mFormat.format(selectedMonth + 1) + "/" + mFormat.format(selectedYear));
    }
    private void showDueDateDialog(int year, int month, int day, View view) {
        // menampilkan datepicker untuk pilih tanggal jatuh tempo
        datePickerDialog = new DatePickerDialog(
                this,
                (view1, selectedYear, monthOfYear, dayOfMonth) -> onDueDateSelected(view1,selectedYear, monthOfYear, dayOfMonth),
                year,
                month,
                day
        );
        datePickerDialog.show();
    }
    private void saveHutang(View view) {
        Resources res = getResources();
        // The stored amount comes from the parsed numeric value, not the formatted text shown in
        // the field.
        String amount = String.valueOf(amountInput.getNumericValue());
        // Commas are stripped from the name before it is validated and saved.
        String name = nameInput.getText().toString().replaceAll(",", "");
        String address = addressInput.getText().toString();
        phoneInput = findViewById(R.id.etnoHp);
        CountryCodePicker ccp = findViewById(R.id.cpp);
         // The phone is stored as the selected dialling prefix, a slash, and the typed digits.
         String hp = ccp.getSelectedCountryCodeWithPlus() + "/" + phoneInput.getText();
        // simpan data
        if (status.equals("") || amountInput.getText().toString().equals("") || name.equals("") || address.equals("") || dateValue.equals("") || dueDateValue.equals("") || hp.equals(ccp.getSelectedCountryCodeWithPlus() + "/")) {
            Toast.makeText(this, R.string.lengkapi, Toast.LENGTH_LONG).show();
        }
        else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Placeholders bind in array order, and lunas is always inserted as an empty string.
            db.execSQL("INSERT INTO hutang (nama, status, jumlah, alamat, tanggal, tgl_tempo,lunas,no_hp) VALUES(?,?,?,?,?,?,'',?)",
                    new Object[]{name, status, amount, address, dateValue, dueDateValue, hp});
            Toast.makeText(this, R.string.suksesadd, Toast.LENGTH_LONG).show();
            // dueDateValue goes into the message text, while the trimmed dueDateText is what gets
            // parsed into the alarm time.
            scheduleReminder(name + " : " + res.getString(R.string.peringatan) + " (" + dueDateValue + ")", dueDateText.trim());
            finish();
        }
    }
    public void scheduleReminder(String event, String date) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        reminderTime = "08:00";

        Intent alarmIntent = new Intent(getApplicationContext(), AlarmBrodcast.class);
        alarmIntent.putExtra("event", event);
        alarmIntent.putExtra("time", date);
        alarmIntent.putExtra("date", "08:00 AM");

        // A request code taken from the current time, cut to int, keeps this PendingIntent
        // separate from those of earlier reminders.
        PendingIntent broadcast = PendingIntent.getBroadcast(getApplicationContext(), (int) System.currentTimeMillis(), alarmIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String dateTime = date + " " + reminderTime;
        // With the hh pattern and no AM/PM marker, "08:00" resolves to eight in the morning on the
        // due date.
        DateFormat df = new SimpleDateFormat("d-M-yyyy hh:mm", Locale.getDefault());
        // If the text cannot be parsed, no alarm is set and only a stack trace is printed.
        try {
            Date event_dt = df.parse(dateTime);
            if (event_dt != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, event_dt.getTime(), broadcast);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        finish();
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @SuppressLint({"LogNotTimber", "SetTextI18n", "NonConstantResourceId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language and theme are applied before setContentView so the inflated layout uses them.
        final SharedPreferences sb = getSharedPreferences("bahasa", Context.MODE_PRIVATE);
        if (sb.contains("bahasaku")) {
            pengaturan.applySavedLanguage(this);
        }
        ThemeManager.applyTheme(this);
        setContentView(R.layout.activity_add_hutang);
        status = "";
        dbHelper = new DatabaseHelper(this);
        statusGroup = findViewById(R.id.radio_status);
        amountInput = findViewById(R.id.edit_jumlah);
        pengaturan.setupCurrencyField(amountInput, getResources().getString(R.string.matauang),this);
        nameInput = findViewById(R.id.edit_nama);
        phoneInput = findViewById(R.id.etnoHp);
        addressInput = findViewById(R.id.edit_alamat);
        saveButton = findViewById(R.id.btn_simpan);
        dateInput = findViewById(R.id.edit_tanggal);
        dueDateInput = findViewById(R.id.edit_tempo);
        statusGroup.setOnCheckedChangeListener((group, checkedId) -> onStatusChecked(group,checkedId));
        // Today's date is captured once, so both pickers open on it no matter what was picked
        // before.
        Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        dateValue = "";
        dueDateValue = "";
        dueDateText = "";

        dateInput.setOnClickListener((View view) -> showDateDialog(mYear,mMonth,mDay,view));
        dueDateInput.setOnClickListener((View view) -> showDueDateDialog(mYear,mMonth,mDay,view));

        saveButton.setOnClickListener(this::saveHutang);

        //iklan
        Date currentTime = weekCalendar.getTime();
        // weekCalendar has not been shifted yet, so time1 is the current time.
        long time1 = currentTime.getTime();

        weekCalendar.add(Calendar.DATE, 7);
        monthCalendar.add(Calendar.DATE, 30);

        SharedPreferences settings = getApplicationContext().getSharedPreferences("date", 0);
        // When no time is stored, the defaults lie 7 and 30 days ahead, so neither ad condition
        // below is met.
        long oldtime1 = settings.getLong("pref_date", weekCalendar.getTime().getTime());
        long oldtime2 = settings.getLong("pref_month", monthCalendar.getTime().getTime());

        MobileAds.initialize(
                    this, AddHutang::onAdsInitialized);

        // cek sudah seminggu / 7 hari
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The banner stays hidden unless the weekly threshold has passed.
        adView.setVisibility(View.GONE);

        // Only the layout's adView loads the request and becomes visible.
        if (time1 >= oldtime1) {
                BaseAdView bannerAdView = new AdView(this);
                bannerAdView.setAdSize(AdSize.BANNER);
                bannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
                adView.loadAd(adRequest);

                adView.setVisibility(View.VISIBLE);
        }
        // Load an ad.
        InterstitialAd.load(
                this, "ca-app-pub-0000000000000000/0000000002", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the field on failure keeps the later readiness check from using
                        // an old ad.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // The load finishes after onCreate, so the ad is shown here once it is due.
                        if (time1 >= oldtime2) {
                            ad.show(AddHutang.this);
                        }

                    }
                });
        // Show the ad if it's ready.
        if (time1 >= oldtime2) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        }

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        // Throws if the theme provides no action bar, before the title is set.
        Objects.requireNonNull(ab);
        ab.setTitle(R.string.addnew);
        //toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
