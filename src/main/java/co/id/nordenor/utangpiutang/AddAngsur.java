/*
 * Collects an amount and a date for one installment and appends it to detail_hutang, then closes
 * the screen. The record's id and nominal come from AngsurHutang's static fields, so AngsurHutang
 * must set them before this screen opens. The date field opens a picker that fills dateValue. The
 * save button checks both fields, derives the new remaining from the latest stored installment and
 * inserts the row.
 */
package co.id.nordenor.utangpiutang;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cottacush.android.currencyedittext.CurrencyEditText;

import database.DatabaseHelper;

import theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Adds one installment to the record shown in AngsurHutang. Installments are numbered from 1 and
 * each stores the remaining amount after it.
 */
public class AddAngsur extends AppCompatActivity {
    CurrencyEditText amountInput;
    EditText dateInput;
    Button saveButton;
    String dateValue;
    DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sb = getSharedPreferences("bahasa", 0);
        if (sb.contains("bahasaku")) {
            pengaturan.applySavedLanguage(this);
        }
        // Theme and language go in before setContentView so the inflated layout takes their
        // strings and colours.
        ThemeManager.applyTheme(this);
        setContentView(R.layout.activity_add_angsur);
        // An empty dateValue means no date has been picked yet, and saveAngsur rejects it.
        dateValue = "";
        dbHelper = new DatabaseHelper(this);
        amountInput = findViewById(R.id.edit_jumlah);
        pengaturan.setupCurrencyField(amountInput, getResources().getString(R.string.matauang), this);
        dateInput = findViewById(R.id.edit_tanggal);
        saveButton = findViewById(R.id.btn_simpan);

        Calendar c = Calendar.getInstance();
        dateInput.setOnClickListener(v -> new DatePickerDialog(this, (view, year, month, day) -> {
            DecimalFormat mFormat = new DecimalFormat("00");
            // The picker's month is zero-based: picking 10 March 2025 gives month 2, which is
            // stored as "2025-03-10" and shown as "10/03/2025".
            dateValue = year + "-" + mFormat.format(month + 1) + "-" + mFormat.format(day);
            dateInput.setText(mFormat.format(day) + "/" + mFormat.format(month + 1) + "/" + year);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show());
        saveButton.setOnClickListener(v -> saveAngsur());

        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.title_activity_add_angsur);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void saveAngsur() {
        // If either field is empty, the lengkapi toast shows and the screen stays open with
        // nothing written.
        if (amountInput.getText().toString().equals("") || dateValue.equals("")) {
            Toast.makeText(this, R.string.lengkapi, Toast.LENGTH_LONG).show();
            return;
        }
        long amount = (long) amountInput.getNumericValue();
        String idHutang = AngsurHutang.idHutang;
        long count = dbHelper.getJumlahAngsuran(idHutang);
        // The remaining comes from installment number count, which is the latest while numbers run
        // from 1 without gaps; with no installments, getSisa falls back to the nominal. For
        // nominal 150000, paying 50000 stores 100000 as number 1, then paying 30000 stores 70000
        // as number 2.
        long sisa = dbHelper.getSisa(idHutang, Long.toString(count), AngsurHutang.nominalHutang) - amount;
        dbHelper.getWritableDatabase().execSQL(
                "INSERT INTO detail_hutang (hutang_id, bayarke, nominal, sisa, tgl_bayar) VALUES(?,?,?,?,?)",
                new Object[]{idHutang, count + 1, amount, sisa, dateValue});
        Toast.makeText(this, R.string.suksesadd, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
