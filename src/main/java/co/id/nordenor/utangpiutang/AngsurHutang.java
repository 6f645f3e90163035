/*
 * Shows the payment rows stored in detail_hutang for the record picked in Main3Activity, read
 * through its static selectedId, selectedAmount and selectedStatus, and lets the user delete one
 * row or all rows, import or export the rows as an .xls sheet with jxl, dial the stored phone
 * number or share a text summary. onResume must run first: it builds the query q and a fresh
 * DatabaseHelper before data() fills the list, and every later handler reuses db and q. Export
 * writes a header row and then six columns per row, and import reads that same layout back,
 * storing columns 2 to 5 under the current record. Banner and interstitial ads are shown only once
 * the saved times in the "date" preferences have passed.
 */
package co.id.nordenor.utangpiutang;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import database.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import theme.ThemeManager;

/**
 * Handlers share the fields below, so a value set in one path, such as id_detail from a list tap
 * or q from onResume, is what the next path reads.
 */
public class AngsurHutang extends AppCompatActivity {

    /**
     * Static, so it keeps the last value onCreate copied from Main3Activity.selectedId; import
     * inserts rows under it, and export, clear, share and onResume all read it.
     */
    public static String idHutang;
    /**
     * Starts as Main3Activity.selectedAmount and is overwritten by sendWa with column 3 of the
     * hutang row.
     */
    public static String nominalHutang;

    /**
     * Null until the first onResume, which replaces it with a new helper on every resume.
     */
    DatabaseHelper db;
    /**
     * One cursor field is reused by data(), the import callback, callPhone and sendWa; each query
     * replaces the previous reference.
     */
    Cursor cur;

    /**
     * q holds the SQL that data() runs, id_detail the row id of the last tapped list item that
     * hapus deletes, and nama the column 1 value of the hutang row.
     */
    String filter_status, order, date, bulan, keyword, phoneNumber, q, id_detail, nama;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView lv;
    TextView angsur, status, jmlke, jumlah, sisa, tgl;
    ImageView phone, whatsapp;

    /**
     * Field initializers run before onCreate, so tahun, bulan2 and tgl2 hold today's date;
     * onCreate later moves c forward 7 days and c2 forward 30 days, and these three fields do not
     * change.
     */
    final Calendar c = Calendar.getInstance();
    final Calendar c2 = Calendar.getInstance();
    final int tahun = c.get(Calendar.YEAR);
    /**
     * Calendar.MONTH is zero-based (January is 0), so exportExcel adds 1 before writing it.
     */
    final int bulan2 = c.get(Calendar.MONTH);
    final int tgl2 = c.get(Calendar.DAY_OF_MONTH);

    /**
     * Backing list for the SimpleAdapter; data() clears and refills it on every reload.
     */
    final ArrayList<HashMap<String, String>> dataList = new ArrayList<>();

    /**
     * Set by the load callback in onCreate, and cleared again if loading fails.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Registered as a field initializer, which meets the rule that the launcher exists before the
     * activity starts; openFilePicker launches it, and the callback imports the picked sheet into
     * detail_hutang.
     */
    final ActivityResultLauncher<Intent> intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        @SuppressLint("LogNotTimber")
        public void onActivityResult(ActivityResult result) {
            File createdDir, file;
            String resultPath, fileName;
            Workbook wb = null;
            Sheet s;
            // A cancelled pick returns another result code, so nothing is read or inserted.
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                Uri selectedFile = data.getData();
                File destDoc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                File root = Environment.getExternalStoragePublicDirectory("DataBackup/");
                // The absolute path of the public DataBackup folder is appended under Documents,
                // so the folder nests that whole path; exportExcel builds the same folder.
                createdDir = new File(destDoc, root.getAbsolutePath());
                if (!createdDir.isDirectory()) {
                    createdDir.mkdirs();
                }
                try {
                    resultPath = data.getData().getPath();
                    // Only the last segment of the picked URI's path is kept, or the picked
                    // document's name where its provider has one. Below Android R it is used as a
                    // file name inside the backup folder.
                    fileName = resultPath.substring(resultPath.lastIndexOf("/") + 1);
                    // try-with-resources closes this cursor; if the provider returns null or no
                    // row, the path segment above is kept.
                    try (Cursor named = getContentResolver().query(selectedFile, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                        if (named != null && named.moveToFirst()) {
                            fileName = named.getString(0);
                        }
                    }
                    // From R the sheet is read through the content resolver stream. Below R it is
                    // opened from the backup folder by name, so a picked file is only found there
                    // if it sits in that folder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        InputStream is = getContentResolver().openInputStream(selectedFile);
                        wb = Workbook.getWorkbook(is);
                        is.close();
                    } else {
                        file = new File(createdDir, fileName);
                        wb = Workbook.getWorkbook(file);
                    }
                    // Only the first sheet is read.
                    s = wb.getSheet(0);
                    // row 0 holds the column headers
                    for (int line = 0; line < s.getRows(); line++) {
                        if (line != 0) {
                            Map<String, String> recordObj = new HashMap<>();
                            final List<String> listkey = new ArrayList<>();
                            // The name of the selected record is reloaded from column 1 of its
                            // hutang row for every data row.
                            SQLiteDatabase database = db.getReadableDatabase();
                            cur = database.rawQuery("SELECT * FROM hutang WHERE hutang_id='" + Main3Activity.selectedId + "'", null);
                            cur.moveToFirst();
                            nama = cur.getString(1);
                            Log.e("", nama + s.getCell(1, 1).getContents());
                            // Compared with column 1 of the first data row, which exportExcel
                            // fills with this name. The whole sheet is accepted or rejected on
                            // that one cell, and a mismatch shows one toast per data row, so three
                            // data rows give three toasts.
                            if (nama.equals(s.getCell(1, 1).getContents())) {
                                // Values are keyed by header text while listkey keeps the headers
                                // in column order. The insert below picks positions 2 to 5, so a
                                // row needs at least six cells in export order; if two headers are
                                // equal, the later column's value is used for both.
                                for (int col = 0; col < s.getRow(line).length; col++) {
                                    recordObj.put(s.getCell(col, 0).getContents(), s.getCell(col, line).getContents());
                                    listkey.add(s.getCell(col, 0).getContents());
                                }
                                SQLiteDatabase dbdetail = db.getWritableDatabase();
                                // Columns 0 and 1 of the sheet are not stored. Every row goes
                                // under idHutang, and its other four values are kept as the
                                // sheet's text.
                                dbdetail.execSQL("INSERT INTO detail_hutang(hutang_id,bayarke,nominal,sisa,tgl_bayar) VALUES(?,?,?,?,?)",
                                        new Object[]{idHutang,
                                                recordObj.get(listkey.get(2)),
                                                recordObj.get(listkey.get(3)),
                                                recordObj.get(listkey.get(4)),
                                                recordObj.get(listkey.get(5))});
                            } else {
                                Toast.makeText(AngsurHutang.this, R.string.salahImport, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (IOException | BiffException e) {
                    e.printStackTrace();
                    Toast.makeText(AngsurHutang.this, R.string.salahImport, Toast.LENGTH_LONG).show();
                } finally {
                    // The workbook is closed in every case; the stream read from R onward is
                    // closed right after parsing.
                    if (wb != null) {
                        wb.close();
                    }
                }
            }
        }
    });

    /**
     * Request code 22 is shared with the export path in onOptionsItemSelected. From Android Q write
     * access is asked for as well, as the export check needs both.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 22);

        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 22);
        }
    }


    /**
     * Runs q, copies each row into dataList, binds a new adapter and tap handler, and then fills
     * the header with the record's name and the piutang or utang label.
     */
    private void data() {
        // Amounts are grouped by the current locale, so 1500000 shows as 1,500,000 in English (US)
        // and as 1.500.000 in Indonesian.
        NumberFormat nf = NumberFormat.getNumberInstance(getResources().getConfiguration().locale);
        swipeRefreshLayout.setRefreshing(false);
        dataList.clear();
        // The old adapter reads the same dataList, so it is detached while the list is refilled,
        // and a new adapter is bound afterwards.
        lv.setAdapter(null);

        SQLiteDatabase database = db.getReadableDatabase();
        cur = database.rawQuery(q, null);
        cur.moveToFirst();
        // With zero rows the loop does not run and the list stays empty.
        for (int i = 0; i < cur.getCount(); i++) {
            cur.moveToPosition(i);

            HashMap<String, String> map = new HashMap<>();
            // SELECT * returns the six detail_hutang columns at indexes 0 to 5, in the same order
            // as the import insert, so the strftime alias tgl is at index 6.
            map.put("detail_hutang_id", cur.getString(0));
            map.put("hutang_id", cur.getString(1));
            map.put("bayarke", cur.getString(2));
            // getDouble turns the stored value into a number before formatting, so the row shows
            // grouped digits and not the raw text.
            map.put("nominal", nf.format(cur.getDouble(3)));
            map.put("sisa", nf.format(cur.getDouble(4)));
            // Index 6 is the date reformatted as day/month/year by the query.
            map.put("tgl", cur.getString(6));
            dataList.add(map);
        }
        cur.close();

        // Each key in the from-array is bound to the view id at the same position in the to-array.
        SimpleAdapter adapter = new SimpleAdapter(
                this, dataList, R.layout.list_angsur_hutang,
                new String[]{"detail_hutang_id", "hutang_id", "bayarke", "nominal", "sisa", "tgl"},
                new int[]{R.id.detail_hutang_id, R.id.hutang_id,
                        R.id.text_jmlke, R.id.text_jumlah, R.id.text_jmlsisa, R.id.text_tanggalBayar}
        );
        lv.setAdapter(adapter);

        // The id is read from the row's detail_hutang_id view rather than from the list position,
        // then kept in id_detail for hapus.
        lv.setOnItemClickListener((parent, view, position, rowId) -> {
            TextView id = view.findViewById(R.id.detail_hutang_id);
            id_detail = id.getText().toString();
            showMenu();
        });

        // Needs a hutang row for the selected id; on an empty cursor the getString call fails.
        cur = database.rawQuery("SELECT * FROM hutang WHERE hutang_id='" + Main3Activity.selectedId + "'", null);
        cur.moveToFirst();
        nama = cur.getString(1);//nama hutang
        cur.close();
        angsur.setText(nama);

        // The header label depends on whether the selected status equals the piutang string.
        if (Main3Activity.selectedStatus.equals(getString(R.string.piutang))) {
            status.setText(R.string.title_activity_angsur_piutang);
        } else {
            status.setText(R.string.title_activity_angsur_utang);
        }
    }

    /**
     * Swipe handler; it builds the same query as onResume, keyed by Main3Activity.selectedId,
     * which onCreate also copied into idHutang.
     */
    private void refresh() {
        q = "SELECT *, strftime('%d/%m/%Y', tgl_bayar) AS tgl FROM detail_hutang WHERE hutang_id=" + Main3Activity.selectedId
                + " ORDER BY tgl_bayar DESC";
        data();
    }

    /**
     * Deletes only the row whose id the last list tap stored, then reruns q so the list and header
     * redraw.
     */
    private void hapus(DialogInterface dialog, int id) {

        SQLiteDatabase dbhutang = db.getWritableDatabase();
        dbhutang.execSQL("DELETE FROM detail_hutang WHERE detail_hutang_id='" + id_detail + "'");
        Toast.makeText(AngsurHutang.this, R.string.hasil_hapus, Toast.LENGTH_LONG).show();
        data();
    }

    /**
     * Empty, so No only closes the dialog.
     */
    private static void batalHapus(DialogInterface dialog, int id) {
    }

    /**
     * Removes every detail_hutang row of the record; the hutang row itself is left in place.
     */
    private void clearHutangConfirmed(final DialogInterface dialog, final int id, String hapusId) {
        SQLiteDatabase dbhutang = db.getWritableDatabase();
        dbhutang.execSQL("DELETE FROM detail_hutang WHERE hutang_id='" + hapusId + "'");
        Toast.makeText(AngsurHutang.this, R.string.hasil_hapus, Toast.LENGTH_LONG).show();
        data();
    }

    private static void clearHutangCancelled(final DialogInterface dialog, final int id) {
    }

    /**
     * Nothing is deleted until Yes is pressed in this confirmation.
     */
    private void clearHutang(String hapusId) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.confirmation);
        builder1.setMessage(R.string.clear_data);
        builder1.setPositiveButton(R.string.yes, (d, id) -> clearHutangConfirmed(d, id, hapusId));
        builder1.setNegativeButton(R.string.no, (d, i) -> clearHutangCancelled(d, i));
        builder1.show();
    }

    /**
     * Second step after the row menu; Yes leads to hapus with the id_detail stored by the list
     * tap.
     */
    private void konfirmasi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmation);
        builder.setMessage(R.string.confirm_hapus);
        builder.setPositiveButton("Yes", (dialog, id) -> hapus(dialog, id));

        builder.setNegativeButton("No", (dialog, id) -> batalHapus(dialog, id));
        builder.show();
    }

    /**
     * Row menu dialog; only its delete item gets a handler, and it closes the menu before the
     * confirmation opens, so only one dialog is open at a time.
     */
    private void showMenu() {
        final Dialog dialog = new Dialog(this);
        //Inflate the dialog with custom view
        dialog.setContentView(R.layout.list_menu_angsur);
        //Grab the window of the dialog, and change the width
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //Display the dialog
        dialog.setTitle(R.string.pilih_aksi);
        dialog.show();
        TextView hapus = dialog.findViewById(R.id.text_hapus);
        hapus.setOnClickListener(v -> {
            dialog.dismiss();
            konfirmasi();
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and returns to the previous one.
        finish();
        return true;
    }

    @SuppressLint("LogNotTimber")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved language, then the theme, are applied before setContentView so the inflated
        // views use both.
        SharedPreferences settings = getSharedPreferences("bahasa", 0);
        if (settings.contains("bahasaku")) {
            pengaturan.applySavedLanguage(this);
        }
        ThemeManager.applyTheme(this);
        setContentView(R.layout.activity_angsur_hutang);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        order = "";
        date = "";
        bulan = "";
        filter_status = "";
        keyword = "";
        id_detail = "";
        // Copies the selection from Main3Activity; the handlers below rely on these values and on
        // its statics.
        idHutang = Main3Activity.selectedId;
        nominalHutang = Main3Activity.selectedAmount;
        nama = "";
        phoneNumber = "";

        angsur = findViewById(R.id.text_angsur);
        status = findViewById(R.id.text_status);
        lv = findViewById(R.id.list_angsur_hutang);
        jmlke = findViewById(R.id.text_jmlke);
        jumlah = findViewById(R.id.text_jumlah);
        sisa = findViewById(R.id.text_jmlsisa);
        phone = findViewById(R.id.telp);
        whatsapp = findViewById(R.id.wa);
        tgl = findViewById(R.id.text_tanggalBayar);

        swipeRefreshLayout = findViewById(R.id.swipe_rifresh);
        // Pull-to-refresh reloads through refresh().
        swipeRefreshLayout.setOnRefreshListener(this::refresh);

        FloatingActionButton fab = findViewById(R.id.fab);
        // New rows added in AddAngsur show up through onResume when the user returns.
        fab.setOnClickListener(v -> {

            Intent intent = new Intent(AngsurHutang.this, AddAngsur.class);
            startActivity(intent);
        });

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Log.e("", Main3Activity.selectedStatus);
        if (Main3Activity.selectedStatus.equals(getString(R.string.piutang))) {
            getSupportActionBar().setTitle(R.string.title_activity_angsur_piutang);
        } else {
            getSupportActionBar().setTitle(R.string.title_activity_angsur_utang);
        }
        // This local date holds the current time in milliseconds, taken before c is moved forward
        // on the next line.
        long date = c.getTime().getTime();
        c.add(Calendar.DATE, 7);
        c2.add(Calendar.DATE, 30);
        SharedPreferences sharedPref = getApplicationContext().
                getSharedPreferences("date", Context.MODE_PRIVATE);
        // With no saved values the defaults are now plus 7 and plus 30 days. For example, with now
        // as T, T >= T+7d is false, so on first use neither ad is shown.
        long saveDateInMsec = sharedPref.getLong("pref_date", c.getTime().getTime());
        long saveMonthInMsec = sharedPref.getLong("pref_month", c2.getTime().getTime());
        MobileAds.initialize(this,
                AngsurHutang::onAdsInitialized
        );

        // Load a banner ad.
        AdView adView = findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest0 = new AdRequest.Builder().build();
        // The banner stays hidden unless the saved pref_date has passed.
        adView.setVisibility(View.GONE);

        if (date >= saveDateInMsec) {
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            // Start loading the ad.
            adView.loadAd(adRequest0);
            adView.setVisibility(View.VISIBLE);
        }

        // Loading is asynchronous, so the check below shows the interstitial only if onAdLoaded
        // has already run; otherwise onAdLoaded shows it once it is due.
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest0,
                new InterstitialAdLoadCallback() {
                    // Clearing the field keeps the check below from showing an ad that failed to
                    // load.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        // Shown only once the saved pref_month time has passed.
                        if (date >= saveMonthInMsec) {
                            interstitialAd.show(AngsurHutang.this);
                        }
                    }
                });

        if (date >= saveMonthInMsec) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(AngsurHutang.this);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        }

        // Both buttons read the hutang row again on each click rather than using cached values.
        phone.setOnClickListener(this::callPhone);
        whatsapp.setOnClickListener(this::sendWa);

    }

    /**
     * Empty callback, required by MobileAds.initialize.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_angsur, menu);
        return true;
    }

    /**
     * Writes a header row and then one row per detail_hutang record of the selected id: through a
     * MediaStore entry from R, or as a file in the nested backup folder below R.
     */
    private void exportExcel() {
        WritableWorkbook w = null;
        OutputStream out = null;
        WritableSheet s;
        WritableCell c;
        final File file;
        Resources res = getResources();
        // The whole locale string, such as en_US, is passed below as the language of the workbook
        // settings.
        String language = String.valueOf(getResources().getConfiguration().locale);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM detail_hutang WHERE hutang_id = '" + Main3Activity.selectedId + "'", null);
        // Gives year-month-day with a one-based month and no zero padding.
        String dateText = tahun + "-" + (bulan2 + 1) + "-" + tgl2;
        File destDoc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File root = Environment.getExternalStoragePublicDirectory("DataBackup/");
        final String namaHutang = db.getNamaHutang(idHutang);
        // Each whitespace followed by a colon in the title becomes a dot, so a title "Title :"
        // gives "Title.", then the date and .xls are appended; the record name goes in front.
        String fileSuffix = res.getString(R.string.title_activity_angsur_piutang).replaceAll("\\s:", ".") + "-" + dateText + ".xls";
        File createdDir = new File(destDoc, root.getAbsolutePath());
        if (!createdDir.isDirectory()) {
            createdDir.mkdirs();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentValues values = new ContentValues();
                // ".xls" is removed from the display name, and the MIME type is set on the next
                // line.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, (namaHutang+fileSuffix).replaceAll("\\.xls",""));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.ms-excel");
                // The relative path repeats the absolute DataBackup path under Documents, like the
                // folder built for older versions.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + root.getAbsolutePath());
                Uri uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                out = getContentResolver().openOutputStream(uri);
                w = Workbook.createWorkbook(out);
            } else {
                file = new File(createdDir, namaHutang + fileSuffix);
                WorkbookSettings ws0 = new WorkbookSettings();
                ws0.setLocale(new Locale(language));
                w = Workbook.createWorkbook(file, ws0);
            }
            // Header cells on row 0, columns 0 to 5, in the order the import reads them back.
            s = w.createSheet("dataUtang", 0);
            c = new Label(0, 0, res.getString(R.string.No));
            s.addCell(c);
            c = new Label(1, 0, res.getString(R.string.Nama));
            s.addCell(c);
            c = new Label(2, 0, res.getString(R.string.angsuranke));
            s.addCell(c);
            c = new Label(3, 0, res.getString(R.string.Nominal));
            s.addCell(c);
            c = new Label(4, 0, res.getString(R.string.sisa));
            s.addCell(c);
            c = new Label(5, 0, res.getString(R.string.Tanggal));
            s.addCell(c);

            // Each record goes on cursor position plus 1, so the first lands on row 1; column 0
            // counts from 1, and every value is written as a text label.
            if (cursor.moveToFirst()) {
                int r = 0;
                do {
                    String no = String.valueOf(++r);
                    String id_hutang_x = cursor.getString(cursor.getColumnIndex("hutang_id"));
                    String bayarke_x = cursor.getString(cursor.getColumnIndex("bayarke"));
                    String nominal_x = cursor.getString(cursor.getColumnIndex("nominal"));
                    String sisa_x = cursor.getString(cursor.getColumnIndex("sisa"));
                    String tglx = cursor.getString(cursor.getColumnIndex("tgl_bayar"));

                    WritableCell Cno, CidH, CBayarke, CNominal, CSisa, Ctgl;
                    Cno = new Label(0, cursor.getPosition() + 1, no);
                    s.addCell(Cno);

                    // The name is looked up per row from hutang_id, and the import checks this
                    // column of the first data row.
                    CidH = new Label(1, cursor.getPosition() + 1, db.getNamaHutang(id_hutang_x));
                    s.addCell(CidH);

                    CBayarke = new Label(2, cursor.getPosition() + 1, bayarke_x);
                    s.addCell(CBayarke);

                    CNominal = new Label(3, cursor.getPosition() + 1, nominal_x);
                    s.addCell(CNominal);

                    CSisa = new Label(4, cursor.getPosition() + 1, sisa_x);
                    s.addCell(CSisa);

                    Ctgl = new Label(5, cursor.getPosition() + 1, tglx);
                    s.addCell(Ctgl);

                } while (cursor.moveToNext());
            }
            // The workbook is written and closed before the MediaStore stream is closed; on an
            // error the stack trace is printed and no toast is shown.
            w.write();
            w.close();
            if (out != null) {
                out.close();
            }
            Toast.makeText(getApplication(), res.getString(R.string.KetExport), Toast.LENGTH_LONG).show();
        } catch (IOException | WriteException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on success and on error.
            cursor.close();
        }
    }


    /**
     * The picked document's URI goes to the launcher callback, which parses it as an .xls
     * workbook.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/vnd.ms-excel");
        intentActivityResultLauncher.launch(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu branch is tested on its own, and the item is also passed to the superclass.
        int id = item.getItemId();


        if (id == R.id.action_clearutang) {
            // Asks for confirmation before removing all rows of the record.
            clearHutang(idHutang);
        }

        // Below Android R, import checks only the write permission, under request code 132,
        // before opening the picker. From R the sheet is read through the content resolver.
        if (id == R.id.importDB) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        132);
            } else {
                openFilePicker();
            }
        }
        // Below Android R, export needs both read and write permission. If either is missing, it
        // asks again and does not export on this tap. From R it writes through MediaStore.
        if (id == R.id.action_downloadutang) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                    (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                requestStoragePermission();

            } else {
                exportExcel();
            }
        }
        // Lets the superclass handle items not matched above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database helper and query are rebuilt on every resume, so installments added in
        // AddAngsur show on return; the previous helper is closed. Nothing may use db before the
        // first onResume.
        q = "SELECT *, strftime('%d/%m/%Y', tgl_bayar) AS tgl FROM detail_hutang WHERE hutang_id=" + idHutang
                + " ORDER BY tgl_bayar DESC";
        if (db != null) {
            db.close();
        }
        db = new DatabaseHelper(this);
        data();
    }

    /**
     * Column 8 of the hutang row holds the number; slashes are removed, and ACTION_DIAL only opens
     * the dialer with the number filled in.
     */
    private void callPhone(View v) {
        SQLiteDatabase db = this.db.getReadableDatabase();
        cur = db.rawQuery("SELECT * FROM hutang WHERE hutang_id='" + Main3Activity.selectedId + "'", null);
        cur.moveToFirst();
        phoneNumber = cur.getString(8).replace("/", "");
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", phoneNumber, null));
        startActivity(intent);
    }

    /**
     * Builds a text/plain summary of the amount and the remaining balance and offers it through a
     * chooser, so any app that accepts text can receive it.
     */
    private void sendWa(View view) {
        SQLiteDatabase db = this.db.getReadableDatabase();
        cur = db.rawQuery("SELECT * FROM hutang WHERE hutang_id='" + Main3Activity.selectedId + "'", null);
        cur.moveToFirst();
        nominalHutang = cur.getString(3);
        // The latest installment's number is passed to getSisa, so the share shows its remaining.
        long jumlahAngsuran = this.db.getJumlahAngsuran(idHutang);
        // The remaining balance comes from DatabaseHelper, using the installment count, the id and
        // the amount taken from column 3.
        long sisah = this.db.getSisa(idHutang, Long.toString(jumlahAngsuran), nominalHutang);
        Intent waShare = new Intent(Intent.ACTION_SEND);
        waShare.setType("text/plain");
        // The amount and the remaining balance each go on their own line, followed by the closing
        // string.
        String shareBody = getResources().getString(R.string.hutang1) + "           :" + nominalHutang + "\n" +
                getResources().getString(R.string.sisa1) + "  :" + sisah + "\n" +
                getResources().getString(R.string.lunasi);

        waShare.putExtra(Intent.EXTRA_TEXT, shareBody);

        try {
            // If no app can take the text, ActivityNotFoundException is caught and nothing is
            // shown.
            startActivity(Intent.createChooser(waShare, "Share ?"));

        } catch (ActivityNotFoundException e) {

        }
    }
}
