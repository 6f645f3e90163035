/*
 * Loads one hutang row into an edit form and writes the edited values back with a single UPDATE.
 * The row is chosen by the id held in Main3Activity.selectedId, which must be set before this
 * screen opens. onCreate reads the row once through a cursor, fills the fields and radio buttons,
 * then closes the cursor, so everything afterwards works on the form fields. The listeners keep
 * statusValue, dateValue and dueDateValue in step with the user's choices, and the save listener
 * reads them together with the fields. Dates live in two forms: yyyy-MM-dd in the values sent to
 * the database and dd/MM/yyyy in the text boxes shown.
 */
package co.id.nordenor.utangpiutang;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.cottacush.android.currencyedittext.CurrencyEditText;
import com.hbb20.CountryCodePicker;

import theme.ThemeManager;

import database.DatabaseHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class EditHutang extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Working values shared between the cursor load and the listeners; each starts as "" in
     * onCreate, and the save check treats an empty statusValue as missing.
     */
    String  statusValue, dateValue, dueDateValue, paidDate, paidStatus;
    DatabaseHelper databaseHelper;
    EditText nameField, addressField, phoneField, dateField, dueDateField;
    CurrencyEditText amountField;
    RadioGroup statusGroup;
    RadioButton radioIn, radioOut;
    Button saveButton;
    CheckBox paidCheckBox;
    DatePickerDialog datePickerDialog;

    @SuppressLint({"CutPasteId", "LogNotTimber", "NonConstantResourceId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the saved language; the key is
        // written by pengaturan.saveLanguage.
        SharedPreferences prefsBahasa = this.getSharedPreferences("bahasa", 0);
        if (prefsBahasa.contains("bahasaku")){
            pengaturan.applySavedLanguage(this);
        }
        ThemeManager.applyTheme(this);
        setContentView(R.layout.activity_edit_hutang);
        Calendar cal = Calendar.getInstance();
        // Today's date, used as the starting point of both date pickers instead of the stored
        // dates.
        final int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH), day = cal.get(Calendar.DAY_OF_MONTH);
        dateValue = ""; dueDateValue = ""; statusValue = ""; paidDate = ""; paidStatus= "";

        databaseHelper = new DatabaseHelper(EditHutang.this);
        statusGroup = findViewById(R.id.radio_status);
        radioIn = findViewById(R.id.radio_masuk);
        radioOut = findViewById(R.id.radio_keluar);
        paidCheckBox = findViewById(R.id.cek_lunas);

        amountField = findViewById(R.id.edit_jumlah);
        final String currencySymbol = getResources().getString(R.string.matauang);
        pengaturan.setupCurrencyField(amountField,currencySymbol, EditHutang.this);
        phoneField = findViewById(R.id.etnoHp);
        addressField = findViewById(R.id.edit_alamat);
        nameField = findViewById(R.id.edit_nama);
        saveButton = findViewById(R.id.btn_simpan);
        dateField = findViewById(R.id.edit_tanggal);
        dueDateField = findViewById(R.id.edit_tempo);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // strftime turns stored yyyy-MM-dd values into dd/MM/yyyy. The two aliased columns come
        // after the table's own columns from *, and the code reads them at indexes 9 and 10. Every
        // read below is by position, so the indexes follow the column order of hutang.
        Cursor cursor = database.rawQuery("SELECT *, strftime('%d/%m/%Y', tanggal) AS tgl, strftime('%d/%m/%Y', tgl_tempo) AS tempo FROM hutang WHERE hutang_id=?", new String[]{Main3Activity.selectedId});
        // The reads below need selectedId to match a row.
        cursor.moveToFirst();
        // Uppercased so the switch below matches stored values in any letter case; the value is
        // saved back in this uppercased form unless a radio button changes it.
        statusValue = cursor.getString(2).toUpperCase(Locale.ROOT);
        Log.e("", statusValue);
        paidDate = cursor.getString(7);
        // A non-empty lunas value in column 7 marks the debt as already paid.
        if (paidDate != null && !paidDate.equals("")){
            paidCheckBox.setChecked(true);
        }

        // "PIUTANG" selects radio_keluar, and both "HUTANG" and "UTANG" select radio_masuk; any
        // other value leaves both unchecked while statusValue keeps that value.
        switch (statusValue) {
            case "PIUTANG":
                radioOut.setChecked(true);
                break;
            case "HUTANG":
            case "UTANG":
                radioIn.setChecked(true);
                break;
        }
        // Attached after the setChecked calls above, so loading the row does not overwrite
        // statusValue. Choosing radio_masuk stores "UTANG", never "HUTANG".
        statusGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.radio_masuk:
                    statusValue = "UTANG";
                    break;
                case R.id.radio_keluar:
                    statusValue = "PIUTANG";
                    break;
            }
        });
        nameField.setText(cursor.getString(1));
        amountField.setText(cursor.getString(3));
        addressField.setText(cursor.getString(4));
        // Raw stored dates are kept so an unchanged date is written back exactly as it was; the
        // pickers replace them only when a date is chosen.
        dueDateValue = cursor.getString(5);
        dateValue = cursor.getString(6);

        try {
            // no_hp is stored as code/number, the form the save listener writes. The part after
            // the first "/" is the local number, so "+62/81234" shows "81234". With no "/",
            // indexOf gives -1 and the whole string is shown; a null column throws and is only
            // logged.
            phoneField.setText(cursor.getString(8).substring(cursor.getString(8).indexOf("/")+1));
        } catch (Exception e) {
            Log.e("LOG", e.getMessage());
        }
        dateField.setText(cursor.getString(9));
        dueDateField.setText(cursor.getString(10));
        dateField.setOnClickListener(v -> {
            datePickerDialog = new DatePickerDialog(EditHutang.this,(datePicker, year1, month1, dayOfMonth) -> {
                NumberFormat mFormat = new DecimalFormat("00");
                // month1 is zero-based, so it is incremented before padding; DecimalFormat("00")
                // turns month index 2 into "03" and day 5 into "05".
                dateValue = mFormat.format(year1) + "-" + mFormat.format(month1 + 1) + "-" + mFormat.format(dayOfMonth);
                String showdate = mFormat.format(dayOfMonth) + "/" + mFormat.format(month1 + 1) + "/" + mFormat.format(year1);
                dateField.setText(showdate);
            }, year, month, day);
            datePickerDialog.show();
        });
        CountryCodePicker ccp = findViewById(R.id.cpp);
        try {
            // Takes the part before "/" and drops "+", so "+62/81234" sets code 62. A value
            // without "/" makes substring(0, -1) throw, which is caught and logged, leaving the
            // picker's default country.
            ccp.setCountryForPhoneCode(Integer.parseInt(cursor.getString(8).substring(0,cursor.getString(8).indexOf("/")).replace("+","")));
        } catch (Exception e) {
            Log.e("LOG", e.getMessage());
        }
        dueDateField.setOnClickListener(v -> {
            datePickerDialog = new DatePickerDialog(EditHutang.this,(datePicker, year12, month12, dayOfMonth) -> {
                NumberFormat mFormat = new DecimalFormat("00");
                dueDateValue = mFormat.format(year12)+"-"+mFormat.format(month12+1)+"-"+mFormat.format(dayOfMonth);
                String showdate = mFormat.format(dayOfMonth)+"/"+mFormat.format(month12+1)+"/"+mFormat.format(year12);
                dueDateField.setText(showdate);
            },year,month,day);
            datePickerDialog.show();
        });
        saveButton.setOnClickListener(v -> {
            // Only status, amount and address are required; name and phone may be left blank.
            if (statusValue.equals("") || amountField.getText().toString().equals("") || addressField.getText().toString().equals("")){
                Toast.makeText(EditHutang.this, R.string.lengkapi, Toast.LENGTH_LONG).show();
            } else {
                // paidStatus stays "" unless the box is checked, so saving with the box cleared
                // writes an empty lunas and un-marks the debt.
                if (paidCheckBox.isChecked()){
                    paidStatus = "LUNAS";
                }
                SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
                // The amount is written from getNumericValue, the number without currency symbol
                // or grouping, and the phone is rebuilt in the code/number form parsed above.
                sqLiteDatabase.execSQL("UPDATE hutang SET nama=?,status=?, jumlah=?, alamat=?, tanggal=?, tgl_tempo=?,no_hp=?, lunas=? WHERE hutang_id=?",
                        new Object[]{nameField.getText().toString(), statusValue, String.valueOf(amountField.getNumericValue()), addressField.getText().toString(), dateValue, dueDateValue, ccp.getSelectedCountryCodeWithPlus()+"/"+phoneField.getText().toString(), paidStatus, Main3Activity.selectedId});
                Toast.makeText(EditHutang.this, R.string.suksesedit, Toast.LENGTH_LONG).show();
                finish();
            }
        });
        final ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle("Edit");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Closed only after every read, including the country code lookup; none of the listeners
        // use the cursor.
        cursor.close();
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
