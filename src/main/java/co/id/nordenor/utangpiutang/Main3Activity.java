/*
 * Lists the hutang records kept in SQLite, shows how many there are and the unpaid totals, and
 * offers search, import and export of .xls sheets, clearing, account actions and ads. onCreate
 * checks the account and login state, wires the views and stores the ad start times in the "date"
 * preferences. onResume builds listQuery and summaryQuery, filtered by name when isSearchMode is
 * set, and then calls loadHutangList. loadHutangList fills hutangRows, binds the adapter and ends
 * with updateSummary, which clears isSearchMode again. Tapping a row stores its id, status and raw
 * amount in public static fields and then opens an action dialog. exportToExcel writes nine
 * columns in a fixed order, and the import callback reads rows back by that same column order.
 */
package co.id.nordenor.utangpiutang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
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
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import theme.ThemeManager;

public class Main3Activity extends AppCompatActivity  {
    /**
     * Field initializers run before onCreate, so year1, month1 and day below read today's date
     * from c. onCreate then moves c seven days ahead and month thirty days ahead for the ad
     * schedule.
     */
    final Calendar c = Calendar.getInstance();
    final Calendar month = Calendar.getInstance();

    /**
     * These hold the creation date. After this point c is moved, but these values stay as they
     * are.
     */
    final int year1 = c.get(Calendar.YEAR);
    final int month1 = c.get(Calendar.MONTH);
    final int day = c.get(Calendar.DATE);
    /**
     * Calendar months start at 0, so mb turns month1 into 1 to 12. For example, a month1 of 2
     * gives an mb of 3. exportToExcel uses mb in the file name.
     */
    final  int mb = month1 +1;
    /**
     * These are static, so one selection is shared by every instance of this screen.
     * onHutangItemClick sets selectedId, selectedStatus and selectedAmount. selectedExtra is only
     * ever reset here. deleteSelectedHutang reads selectedId.
     */
    public static String selectedId;
    public static String selectedStatus;
    public static String selectedExtra;
    public static String selectedAmount;
    SwipeRefreshLayout swipeRefreshLayout;

    // Variables
    Cursor cursor;
    TextView masukView, keluarView;
    TextView hutangCountView, piutangCountView, timerView;
    EditText searchField;
    /**
     * onSearchClicked sets this before it calls onResume. updateSummary clears it after one load,
     * so a search filters a single reload. Any later onResume shows the full list again.
     */
    public static boolean isSearchMode;
    private InterstitialAd interstitialAd;

    // Components

    ListView hutangList;
    Button searchButton;
    /**
     * Both queries must be set before loadHutangList runs. onResume and reloadData are the methods
     * that set them.
     */
    String listQuery, summaryQuery;
    /**
     * This backs the list adapter. Each load clears it and fills it again, and the adapter's
     * getView reads the status label from it by position.
     */
    final ArrayList<HashMap<String, String>> hutangRows = new ArrayList<>();
    DatabaseHelper database;

    // ===================================== Lifecycle Methods =====================================

    @Override
    public void onBackPressed(){
        // Sends the task to the background and then ends the process, so the next launch starts
        // this app from scratch.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
        super.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new DatabaseHelper(this);
        // The "isLoggedIn" flag in the "name" preferences decides whether the login redirect below
        // happens.
        final SharedPreferences preferencesName = getApplicationContext().getSharedPreferences("name", 0);
        final boolean mLogid = preferencesName.getBoolean("isLoggedIn",false);
        final SharedPreferences prefsBahasa = getSharedPreferences("bahasa", Context.MODE_PRIVATE);
        // The saved language is applied before setContentView, so it is in place before any layout
        // is inflated.
        if (prefsBahasa.contains("bahasaku")) {
            pengaturan.applySavedLanguage(this);
        }
        // The login screen is shown only when an account exists and nobody is logged in. The early
        // return happens before setContentView, so every view field stays unset, and this screen
        // finishes so that onResume does not open the login screen a second time.
        if (database.getAccountCount() > 0) {
            if (!mLogid) {
                Intent i = new Intent(this, login.class);
                startActivity(i);
                finish();
                return;
            }
        }


        // The theme is applied before setContentView, so it is set before the layout is inflated.
        ThemeManager.applyTheme(this);
        setContentView(R.layout.activity_main3);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.title_activity_main3);

        // Initialize variables
        selectedId = "";
        selectedStatus = "";
        selectedExtra = "";
        isSearchMode = false;


        // Hook up components
        timerView = findViewById(R.id.timer);
        searchField = findViewById(R.id.text_cari);
        searchButton = findViewById(R.id.text_btncari);
        hutangList = findViewById(R.id.list_hutang);
        masukView = findViewById( R.id.text_masuk);
        keluarView = findViewById(R.id.text_keluar);
        hutangCountView = findViewById(R.id.jumlah);
        piutangCountView = findViewById(R.id.jumlah1);
        // The income view is pink and the outgoing view is green. getView uses the same colours:
        // green for piutang rows and pink for all others.
        masukView.setTextColor(getResources().getColor(R.color.pink));
        keluarView.setTextColor(getResources().getColor(R.color.green));
        swipeRefreshLayout = findViewById(R.id.swipe_rifresh);

        // Display number of hutang and piutang transactions done
        hutangCountView.setText(" (" + countHutang() + ")");
        piutangCountView.setText(" (" + countPiutang() + ")");

        // Refresh record list
        swipeRefreshLayout.setOnRefreshListener(this::reloadData);
        // On search button clicked
        searchButton.setOnClickListener(
                this::onSearchClicked
        );


        // ms is read before c is moved, so it is the current time. c becomes now plus 7 days and
        // month becomes now plus 30 days.
        final long ms = c.getTime().getTime();
        c.add(Calendar.DATE, 7);
        month.add(Calendar.DATE, 30);
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("date", 0);
        // The two start times are stored only on the first launch and are never overwritten here.
        // A first run on day 0 stores day 7 as pref_date and day 30 as pref_month.
        if (!(prefs.contains("pref_date"))) {
            final SharedPreferences.Editor edp = prefs.edit();
            edp.putLong("pref_date", c.getTime().getTime());
            edp.putLong("pref_month", month.getTime().getTime());
            edp.apply();
        }
        // The banner stays hidden until the current time reaches pref_date. With the numbers
        // above, a start on day 3 shows no banner and a start on day 7 shows it.
        final long setDate = prefs.getLong("pref_date", c.getTime().getTime());
        final FloatingActionButton mFab = findViewById(R.id.fab);
        mFab.setOnClickListener(
                this::openAddHutang);

        // The callback is onAdsInitialized, which does nothing.
        MobileAds.initialize(this, status -> onAdsInitialized(status));

        final AdView mAdView = findViewById(R.id.adView);

        final AdRequest adRequest = new AdRequest.Builder().build();

        // The banner is hidden by default and only shown once the ad start time has passed.
        mAdView.setVisibility(View.GONE);
        if ( ms >= setDate ) {
            final BaseAdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
        // One interstitial is loaded per onCreate. On failure the field stays null, and the menu
        // handlers then only log a message instead of showing an ad.
        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Main3Activity.this.interstitialAd = null;
            }
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Main3Activity.this.interstitialAd = interstitialAd;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_utang, menu);
        return true;
    }
    @SuppressLint({"LogNotTimber", "SuspiciousIndentation"})
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // setDate2 is the interstitial start time taken from pref_month. If nothing is stored, the
        // fallback is month, which is now plus 30 days.
        final long ms = Calendar.getInstance().getTimeInMillis();
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("date", 0);
        final long setDate2 = prefs.getLong("pref_month", month.getTime().getTime());
        // Handle action bar item clicks here.
        final int id = item.getItemId();
        ThemeManager.applyTheme(this);
        // Calls onResume directly so that the unfiltered queries are rebuilt and the list and
        // totals reload.
        if (id == R.id.action_refresh) {
            isSearchMode = false;
            onResume();
            return true;
        }

        // This only starts the picker. Reading the sheet happens in importLauncher.
        if (id == R.id.importDB) {
            // Below Android R, without the permission, this tap only sends the request and the
            // picker does not open. Request code 132 is shared with export. From R the sheet is
            // read through the content resolver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 132);
                } else {
                    openFilePicker();
                }
            } else {
                openFilePicker();
            }
            return true;
        }
        // There is no return in this branch or the next two. Control falls through the remaining
        // checks, none of which match, and ends in super.onOptionsItemSelected. The interstitial
        // is shown only after pref_month has passed and only if it has loaded. The next screen is
        // started right after it.
        if (id == R.id.pengaturan) {
            if ( ms >= setDate2 ) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }
            }
            startActivity(new Intent(this, pengaturan.class));

        }
        if (id == R.id.info) {
            if ( ms >= setDate2 ) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }
            }
            Intent intent = new Intent(Main3Activity.this, InfoActivity.class);
            startActivity(intent);
        }
        // The rows are deleted only if the user accepts the dialog, in clearAllHutang.
        if (id == R.id.action_clearutang ) {
            if ( ms >= setDate2 ) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }
            }
            showClearConfirmation();
        }
        // This branch checks whether an account exists, not whether someone is logged in. If an
        // account exists, it is deleted, the login preferences are cleared, this screen finishes
        // and a fresh copy of it is started. Otherwise the Register screen opens.
        if (id == R.id.set_password) {
            Intent intent;
            if ( ms >= setDate2 ) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }
            }
            // A new helper is created here. The database field keeps this new helper afterwards.
            database = new DatabaseHelper(this);
            if (database.getAccountCount()>0) {
                database.deleteAccount();
                SharedPreferences preferences = getSharedPreferences("name", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();
                finish();
                intent = new Intent(Main3Activity.this, Main3Activity.class);

            }else {
                intent = new Intent(Main3Activity.this, Register.class);
            }

            startActivity(intent);
            return true;
        }
        // Clearing the "name" preferences removes isLoggedIn along with everything else stored
        // there. This screen finishes before the login screen opens.
        if (id == R.id.logout ) {
            SharedPreferences preferences = getSharedPreferences("name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
            finish();
            Intent intent = new Intent(Main3Activity.this, login.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_downloadutang ) {
            if ( ms >= setDate2 ) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }
            }
            // From Android R the export writes through MediaStore and needs no storage permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 132);
                } else {
                    exportToExcel();
                }
            } else {
                exportToExcel();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This menu is rebuilt from the login flag. When logged in, the account item gets the
        // HapusAkun title. When logged out, it gets AturAkun and the logout item is hidden.
        final SharedPreferences preferencesName = getApplicationContext().getSharedPreferences("name", 0);
        final boolean mLogid = preferencesName.getBoolean("isLoggedIn",false);
        final SharedPreferences prefsBahasa = getSharedPreferences("bahasa", Context.MODE_PRIVATE);
        if (prefsBahasa.contains("bahasaku")) {
            pengaturan.applySavedLanguage(this);
        }
        ThemeManager.applyTheme(this);
        final MenuItem accountItem = menu.findItem(R.id.set_password);
        final MenuItem logoutItem = menu.findItem(R.id.logout);
        if (mLogid) {
            accountItem.setTitle(R.string.HapusAkun);
        } else {
            accountItem.setTitle(R.string.AturAkun);
            logoutItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        database = new DatabaseHelper(this);

        final SharedPreferences preferencesName = getApplicationContext().getSharedPreferences("name", 0);
        final boolean mLogid = preferencesName.getBoolean("isLoggedIn",false);
        // Unlike the same check in onCreate, this one does not finish the screen. It stays on the
        // back stack under the login screen, and the list is not loaded.
        if (database.getAccountCount()>0) {
            if (!mLogid) {
                Intent i = new Intent(this, login.class);
                startActivity(i);
                return;
            }
        }
        final SharedPreferences prefsBahasa = getSharedPreferences("bahasa", Context.MODE_PRIVATE);
        if (prefsBahasa.contains("bahasaku")) {
            pengaturan.applySavedLanguage(this);
        }
        ThemeManager.applyTheme(this);
        // The counts are recomputed on every resume, so rows added or edited on other screens show
        // up here.
        hutangCountView.setText(" (" + countHutang() + ")");
        piutangCountView.setText(" (" + countPiutang() + ")");

        // Set queries

        listQuery = "SELECT *, strftime('%d/%m/%Y', tanggal) AS tgl, strftime('%d/%m/%Y', tgl_tempo) AS tempo FROM hutang ORDER BY tanggal DESC";
        summaryQuery = "SELECT SUM(jumlah) AS total, (SELECT SUM(jumlah) FROM hutang WHERE status IN ('HUTANG','UTANG') AND lunas ='') AS masuk,(SELECT SUM(jumlah) FROM hutang WHERE status ='PIUTANG' AND lunas ='') AS keluar FROM hutang";
        // A search filters by name with LIKE '%keyword%' and sorts by hutang_id instead of
        // tanggal. Its summary subqueries have no aliases, but they are still read at positions 1
        // and 2. For example, the keyword O'Neil is sent as O''Neil.
        if (isSearchMode) {
            // Escape quotes so the keyword stays inside the SQL string literal
            final String keyword = searchField.getText().toString().replace("'", "''");

            listQuery = "SELECT *, strftime('%d/%m/%Y', tanggal) AS tgl, strftime('%d/%m/%Y', tgl_tempo) AS tempo FROM hutang WHERE nama LIKE '%" + keyword + "%' ORDER BY hutang_id DESC";
            summaryQuery = "SELECT SUM(jumlah) AS total, (SELECT SUM(jumlah) FROM hutang WHERE nama LIKE '%" +keyword +"%' AND status IN ('HUTANG','UTANG') AND lunas =''),(SELECT SUM(jumlah) FROM hutang WHERE nama LIKE '%" +keyword +"%' AND status ='PIUTANG' AND  lunas ='') FROM hutang WHERE nama LIKE '%" + keyword + "%'";
        }

        // Reinitialize DB Helper
        database = new DatabaseHelper(this);
        loadHutangList();

    }

    /* IMPORT DATA FROM  XLS */
    private void openFilePicker() {
        // The picker is limited to the .xls MIME type. Its result is delivered to importLauncher.
        Intent pilihFile = new Intent(Intent.ACTION_GET_CONTENT);
        pilihFile.setType("application/vnd.ms-excel");
        importLauncher.launch(pilihFile);
    }

    /**
     * The launcher is registered as a field initializer, so registration happens before the
     * activity starts. registerForActivityResult requires that order.
     */
    final ActivityResultLauncher<Intent> importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @SuppressWarnings("TryFinallyCanBeTryWithResources")
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled pick returns any code other than RESULT_OK, and nothing happens.
            if (result.getResultCode() == Activity.RESULT_OK) {
                final Intent data = result.getData();
                final Uri u = data.getData();
                // exportDir is built the same way as in exportToExcel. Below Android R the
                // workbook is opened from this directory by file name, so the picked file is
                // expected to be in the folder the export writes to.
                final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                final File folderdd = Environment.getExternalStoragePublicDirectory("DataBackup/");
                final File exportDir = new File(folder, folderdd.getAbsolutePath());
                Workbook iwb = null;
                if (!exportDir.isDirectory()) {
                    exportDir.mkdirs();
                }
                try {

                    final String language = String.valueOf(getResources().getConfiguration().locale);//Bahasa
                    // This is the fallback name: the last path segment of the picked Uri.
                    final String path = data.getData().getPath(); //Uri to String
                    String fileName = path.substring(path.lastIndexOf("/")+ 1);//Trim Letak Folder
                    // A picked document's path can end in its id, so its name is asked of the
                    // provider where it has one.
                    try (Cursor named = getContentResolver().query(u, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                        if (named != null && named.moveToFirst()) {
                            fileName = named.getString(0);
                        }
                    }
                    final File file = new File(exportDir, fileName);//Buat file excel
                    final WorkbookSettings ws = new WorkbookSettings();//Inisialisasi Format Excel pada Plugin
                    final Locale locale = new Locale(language);//Membuat Bahasa
                    ws.setLocale(locale);//Set Bahasa
                    // From Android R the picked content is read through the content resolver, so
                    // where the file lives does not matter there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        final InputStream in = getContentResolver().openInputStream(u);
                        iwb = Workbook.getWorkbook(in);
                        in.close();
                    } else {
                        iwb = Workbook.getWorkbook(file);
                    }
                    final Sheet sheet = iwb.getSheet(0);//Ambil sheet pertama
                    try {
                            // The file name must contain the localized screen title. exportToExcel
                            // builds its file name from that same string, so a sheet exported
                            // under another app language is rejected.
                            if (fileName.contains(getResources().getString( R.string.title_activity_main3))) {
                                // Row 0 holds the headers and is skipped. Every later row becomes
                                // one insert.
                                for (int i = 0; i < sheet.getRows(); i++) {
                                    if (i != 0) {
                                        final Map<String, String> map = new HashMap<>();//Buat Map
                                        final List<String> key = new ArrayList<>();//Buat List
                                        // The map is keyed by header text from row 0, and key
                                        // keeps those headers in column order. If two headers are
                                        // the same, the map keeps only the later value, which then
                                        // serves both positions. A row with fewer cells than nine
                                        // leaves key too short, so key.get fails and the inner
                                        // catch shows the error toast.
                                        for (int j = 0; j < sheet.getRow(i).length; j++) {
                                            if (j == 2) {
                                                // Column 2 holds a localized label. The hutang label
                                                // is stored as the code UTANG, and any other text is
                                                // stored as PIUTANG.
                                                if (sheet.getCell(j, i).getContents().equals(getResources().getString(R.string.hutang)))
                                                    map.put(sheet.getCell(j, 0).getContents(), "UTANG");
                                                else map.put(sheet.getCell(j, 0).getContents(), "PIUTANG");
                                            } else
                                                map.put(sheet.getCell(j, 0).getContents(), sheet.getCell(j, i).getContents());
                                            key.add(sheet.getCell(j, 0).getContents());//List

                                        }
                                        // Values are taken by column position 1 to 8, never by
                                        // header text, so the sheet needs at least nine columns.
                                        // Column 0 (No) is never imported. Rows are inserted one
                                        // by one with no transaction, so rows written before a
                                        // failure stay in the table. Column 5 holds the due date and 6 the date,
                                        // as exportToExcel writes them.
                                        database.getWritableDatabase().execSQL(
                                                "INSERT INTO hutang (nama, status, jumlah, alamat, tanggal, tgl_tempo,lunas,no_hp) " +
                                                        "VALUES(?,?,?,?,?,?,?,?)",
                                                new Object[]{map.get(key.get(1)), map.get(key.get(2)), map.get(key.get(3)),
                                                        map.get(key.get(4)), map.get(key.get(6)),
                                                        map.get(key.get(5)), map.get(key.get(7)), map.get(key.get(8))});


                                    }
                                }
                            } else {
                                // Thrown so that a rejected file name reaches the same toast as a
                                // failed row.
                                throw new IllegalArgumentException("salahImport");
                            }
                    } catch (Exception ignore) {
                        // This catches every failure inside the row loop. Rows inserted before the
                        // failure stay in the table.
                        Toast.makeText(Main3Activity.this, R.string.salahImport, Toast.LENGTH_LONG).show();
                    }

                } catch (IOException | BiffException e) {
                    // Failures to open or parse the workbook show the same toast. The finally
                    // block closes the workbook whichever way the import ends.
                    e.printStackTrace();
                    Toast.makeText(Main3Activity.this, R.string.salahImport, Toast.LENGTH_LONG).show();
                } finally {
                    if (iwb != null) {
                        iwb.close();
                    }
                }
            }
        }
    });

    private void  exportToExcel() {
        final Resources res = getResources();
        //excel part
        String outFileName;
        WritableWorkbook wb;
        OutputStream out = null;

        // Select data from database
        final Cursor cursor = database.getReadableDatabase().rawQuery("SELECT * FROM hutang", null);
        // The date parts are not zero-padded. A month of 3 and a day of 5 give "-3-5" in the name.
        final String dteStr2 =  year1 +"-"+ mb +"-"+ day;

        // Write database to excel file
        final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        final File folderdd = Environment.getExternalStoragePublicDirectory("DataBackup/");
        // Any whitespace character followed by a colon in the title becomes a dot. The date and
        // the .xls extension are then appended.
        outFileName = res.getString(R.string.title_activity_main3).replaceAll("\\s:",".") + "-" + dteStr2 + ".xls";

        final File exportDir = new File(folder, folderdd.getAbsolutePath());
        if (!exportDir.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            exportDir.mkdirs();
        }
        try {
            // From Android R a MediaStore entry is created under Documents and the workbook is
            // streamed to it. The display name drops ".xls" because the MIME type is set. Older
            // versions write a File in exportDir.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, outFileName.replaceAll("\\.xls", ""));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.ms-excel");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + folderdd.getAbsolutePath());
                final Uri uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                out = getContentResolver().openOutputStream(uri);
                wb = Workbook.createWorkbook(out);
            } else {
                wb = Workbook.createWorkbook(new File(exportDir, outFileName));
            }

            // The header order defines the sheet layout that import depends on. Column 5 is the
            // due date and column 6 is the date.
            final WritableSheet sheet = wb.createSheet("dataUtang", 0);

            sheet.addCell(new Label(0, 0, res.getString(R.string.No))); // No
            sheet.addCell(new Label(1, 0, res.getString(R.string.Nama))); // Nama
            sheet.addCell(new Label(2, 0, res.getString(R.string.Status))); // Status
            sheet.addCell(new Label(3, 0, res.getString(R.string.Nominal))); // Nominal
            sheet.addCell(new Label(4, 0, res.getString(R.string.Keterangan))); // Keterangan
            sheet.addCell(new Label(5, 0, res.getString(R.string.tempo))); // Tempo
            sheet.addCell(new Label(6, 0, res.getString(R.string.Tanggal))); // Tanggal
            sheet.addCell(new Label(7, 0, res.getString(R.string.lunas)));
            sheet.addCell(new Label(8, 0, res.getString(R.string.noHp)));
            // Write records to excel file
            if (cursor.moveToFirst()) {
                // i numbers the rows from 1 for the No column. rowNum is the cursor position plus
                // 1, which leaves row 0 for the headers.
                int i= 0;
                do {
                    i++;
                    final String No = String.valueOf(i);
                    final String nama = cursor.getString(cursor.getColumnIndex("nama"));
                    final String status = cursor.getString(cursor.getColumnIndex("status"));
                    final String jumlah = cursor.getString(cursor.getColumnIndex("jumlah"));
                    final String alamat = cursor.getString(cursor.getColumnIndex("alamat"));
                    final String tgl_tempo = cursor.getString(cursor.getColumnIndex("tgl_tempo"));
                    final String tanggal = cursor.getString(cursor.getColumnIndex("tanggal"));
                    final String lunas = cursor.getString(cursor.getColumnIndex("lunas"));
                    // Slashes are removed from the phone number, the same way loadHutangList does
                    // it.
                    final String no_hp = cursor.getString(cursor.getColumnIndex("no_hp")).replace("/","");

                    final int rowNum = cursor.getPosition() + 1;
                    sheet.addCell(new Label(0, rowNum, No)); // No
                    sheet.addCell(new Label(1, rowNum, nama)); // Nama
                    // Status is stored as a code; write its localized label
                    if (status.toUpperCase(Locale.ROOT).equals("HUTANG")) {
                        sheet.addCell(new Label(2, rowNum, getResources().getString(R.string.hutang)));
                    } else if (status.toUpperCase(Locale.ROOT).equals("UTANG")) {
                        sheet.addCell(new Label(2, rowNum, getResources().getString(R.string.hutang)));
                    }else {

                        sheet.addCell(new Label(2, rowNum, getResources().getString(R.string.piutang)));
                    }
                    sheet.addCell(new Label(3, rowNum, jumlah));
                    sheet.addCell(new Label(4, rowNum, alamat));
                    sheet.addCell(new Label(5, rowNum, tgl_tempo));
                    sheet.addCell(new Label(6, rowNum, tanggal));
                    sheet.addCell(new Label(7, rowNum, lunas));
                    sheet.addCell(new Label(8, rowNum, no_hp));

                } while(cursor.moveToNext());
            }
            // The workbook is written and closed before the MediaStore stream is closed. The
            // success toast appears only if all of that works. On a write failure there is only a
            // stack trace, and the cursor is closed in every case.
            wb.write();
            wb.close();
            if (out != null) {
                out.close();
            }
            Toast.makeText(getApplication(), res.getString(R.string.KetExport), Toast.LENGTH_LONG).show();
        } catch (WriteException | IOException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }


    }

    private void loadHutangList(){
        // Stops the swipe spinner, empties the rows and detaches the old adapter before the list
        // is rebuilt.
        swipeRefreshLayout.setRefreshing(false);
        hutangRows.clear();
        hutangList.setAdapter(null);

        // Columns are read by position: 0 id, 1 nama, 2 status, 3 jumlah, 4 alamat, 7 lunas, 8
        // no_hp, 9 tgl and 10 tempo.
        cursor = database.getReadableDatabase().rawQuery(listQuery, null);
        cursor.moveToFirst();
        final NumberFormat format = NumberFormat.getNumberInstance(getResources().getConfiguration().locale);

        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);
            final HashMap<String, String> temp = new HashMap<>();
            temp.put("hutang_id", cursor.getString(0));
            // jumlah2 keeps the raw stored amount. The jumlah key below gets the locale-formatted
            // number, so 1500000 shows as 1,500,000 in an English locale.
            temp.put("jumlah2", cursor.getString(3));
            temp.put("nama", cursor.getString(1));

            // Status codes are compared in upper case and shown as localized labels. An unknown
            // status is shown as it is stored, and getView then colours it pink.
            if (cursor.getString(2).toUpperCase(Locale.ROOT).equals("UTANG") ||cursor.getString(2).toUpperCase(Locale.ROOT).equals("HUTANG") ){
                temp.put("status", getString(R.string.hutang));

            } else  if (cursor.getString(2).toUpperCase(Locale.ROOT).equals("PIUTANG")) {
                temp.put("status", getString(R.string.piutang));

            } else {
                temp.put("status", cursor.getString(2));

            }
            temp.put("jumlah", format.format(cursor.getDouble(3)));
            temp.put("alamat", cursor.getString(4));
            temp.put("tgl", cursor.getString(9));
            temp.put("tempo", cursor.getString(10));
            temp.put("no_hp", cursor.getString(8).replace("/",""));
            // An empty or null lunas stays blank. Any other value is shown as the lunas label.
            if (cursor.getString(7) == null || cursor.getString(7).equals("")) {
                temp.put("lunas", cursor.getString(7));

            } else {
                temp.put("lunas", getString(R.string.lunas));
            }

            hutangRows.add(temp);
        }
        cursor.close();
        // Each key in the array feeds the view id at the same position in the id array.
        final SimpleAdapter adapter = new SimpleAdapter(this, hutangRows, R.layout.list_hutang, new String[] { "hutang_id", "jumlah2", "nama", "status", "jumlah", "alamat", "tempo", "tgl", "no_hp","lunas" }, new int[]{ R.id.text_hutang_id, R.id.jumlah, R.id.text_nama, R.id.text_status, R.id.text_jumlah, R.id.text_alamat, R.id.text_tempo, R.id.text_tanggal, R.id.text_no_hp,R.id.text_lunas }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                final View view = super.getView(position, convertView, parent);
                final TextView colorText = view.findViewById(R.id.text_status);
                final Resources res = Main3Activity.this.getResources();

                // The colour is chosen by comparing the localized label, because the raw code is
                // not kept in the row map.
                String myString = hutangRows.get(position).get("status");

                if (myString.equals(res.getString(R.string.piutang))) {
                    colorText.setTextColor( getResources().getColor(R.color.green));
                }
                else {
                    colorText.setTextColor( getResources().getColor(R.color.pink));
                }

                return view;
            }
        };

        hutangList.setAdapter(adapter);
        hutangList.setOnItemClickListener(
                this::onHutangItemClick);

        // This runs after the list, so the list and the totals use the same queries before
        // updateSummary clears search mode.
        updateSummary();

    }
    private void updateSummary() {

        final NumberFormat format = NumberFormat.getNumberInstance(getResources().getConfiguration().locale);


        // Summary
        cursor = database.getReadableDatabase().rawQuery(summaryQuery, null);
        // The summary query returns a single row, and columns 1 and 2 are read by position. It
        // reuses the shared cursor field.
        cursor.moveToFirst();


        masukView.setText(format.format(cursor.getDouble(1)));
        keluarView.setText(format.format(cursor.getDouble(2)));
        cursor.close();
        // Clearing the flag here means any later onResume, such as returning from another screen,
        // shows the unfiltered list.
        isSearchMode = false;
    }

    private void onSearchClicked(View v) {
        // Empty text only shows a toast and leaves the current list as it is.
        if(!searchField.getText().toString().equals("")){
            isSearchMode = true;
            onResume();
        }else{
            Toast.makeText(this, R.string.kosong, Toast.LENGTH_LONG).show();


        }
    }

    public int countHutang(){
        int count = 0;
        // Rows with HUTANG or UTANG are counted, paid or not. The match is case-sensitive, unlike
        // loadHutangList, which compares in upper case.
        final Cursor cursor = database.getReadableDatabase().rawQuery(" SELECT Count(*) FROM "+ " hutang WHERE status IN ('HUTANG','UTANG')  "  , null);

        if(cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }
    public int countPiutang(){
        int count = 0;
        // Only rows with exactly PIUTANG are counted. Rows whose status matches neither query
        // appear in neither count.
        final Cursor cursor = database.getReadableDatabase().rawQuery(" SELECT Count(*) FROM "+ " hutang WHERE status = 'PIUTANG'  "  , null);

        if(cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }

    private void openAddHutang(View v){
        Intent intent = new Intent(Main3Activity.this, AddHutang.class);
        startActivity(intent);
    }

    // Nothing to do once the ads SDK has finished initializing
    private static void onAdsInitialized(InitializationStatus status) {
    }

    private void showClearConfirmation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmation);
        builder.setMessage(R.string.clear_data);

        // Yes calls clearAllHutang. No calls ignoreClear, which does nothing, and the dialog
        // closes after either button.
        builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            clearAllHutang(dialogInterface, i);
        });
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> {
            ignoreClear(dialogInterface, i);
        });

        builder.show();
    }

    private void clearAllHutang(DialogInterface dialog, int which) {
        final SQLiteDatabase db = database.getWritableDatabase();
        // This empties the hutang table and then reloads the list.
        db.execSQL("DELETE FROM hutang");

        Toast.makeText(this, R.string.hasil_hapus, Toast.LENGTH_LONG).show();

        loadHutangList();
        // A fresh copy of this screen is started on top of this one, and this one is not finished.
        Intent intent = new Intent(Main3Activity.this, Main3Activity.class);
        startActivity(intent);
    }

    private static void ignoreClear(DialogInterface dialog, int which) {
    }

    // ===================================== Custom Methods =====================================

    private void onHutangItemClick(AdapterView<?> parent, View view, int position, long id) {
        // These values come from the views bound by the adapter. R.id.jumlah is bound to jumlah2,
        // so selectedAmount is the raw unformatted amount. selectedStatus is the localized label.
        selectedId = ((TextView) view.findViewById(R.id.text_hutang_id)).getText().toString();
        selectedStatus = ((TextView) view.findViewById(R.id.text_status)).getText().toString();
        selectedAmount = ((TextView) view.findViewById(R.id.jumlah)).getText().toString();
        showActionDialog(((TextView) view.findViewById(R.id.text_status)).getText().toString());
    }

    private void showActionDialog(String status) {
        final Dialog actionDialog = new Dialog(this);
        actionDialog.setContentView(R.layout.list_menu_angsuran);
        // The window layout can only be set after setContentView, because that is when the
        // dialog's window exists.
        actionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        actionDialog.setTitle(R.string.pilih_aksi);
        actionDialog.show();



        TextView angsur = actionDialog.findViewById(R.id.text_angsur);
        TextView edit = actionDialog.findViewById(R.id.text_edit);
        TextView hapus = actionDialog.findViewById(R.id.text_hapus);
        TextView hutang = actionDialog.findViewById(R.id.text_hutang);

        // Piutang rows hide the hutang option and all other rows hide the angsur option, so each
        // row offers one of the two.
        if(status.equals(getString(R.string.piutang))){
            hutang.setVisibility(View.GONE);
        }else{

            angsur.setVisibility(View.GONE);
        }

        hutang.setOnClickListener(v -> {
            openHutangScreen(actionDialog, v);
        });
        angsur.setOnClickListener(v -> {
            openAngsurScreen(actionDialog, v);
        });
        edit.setOnClickListener(v -> {
            openEditHutang(actionDialog, v);
        });
        hapus.setOnClickListener(v -> {
            onDeleteClicked(actionDialog, v);
        });
    }

    private void reloadData(){
        // This resets the list and summary to the unfiltered queries but leaves isSearchMode
        // alone. The hutang and piutang counts are not recomputed here.
        listQuery = "SELECT *, strftime('%d/%m/%Y', tanggal) AS tgl, strftime('%d/%m/%Y', tgl_tempo) AS tempo FROM hutang ORDER BY tanggal DESC";
        summaryQuery = "SELECT SUM(jumlah) AS total, (SELECT SUM(jumlah) FROM hutang WHERE status IN ('HUTANG','UTANG') AND lunas ='') AS masuk,(SELECT SUM(jumlah) FROM hutang WHERE status ='PIUTANG' AND lunas ='') AS keluar FROM hutang";
        loadHutangList();
    }

    private void openHutangScreen(Dialog actionDialog, View v) {
        // Both this option and the angsur option dismiss the dialog and open AngsurHutang. No
        // extras are passed, so the selected row is known only through the static fields.
        actionDialog.dismiss();
        Intent intent = new Intent(Main3Activity.this,AngsurHutang.class);
        startActivity(intent);
    }

    private void openAngsurScreen(Dialog actionDialog, View v) {
        actionDialog.dismiss();
        Intent intent = new Intent(Main3Activity.this,AngsurHutang.class);
        startActivity(intent);
    }

    private void openEditHutang(Dialog actionDialog, View v) {
        actionDialog.dismiss();
        Intent intent = new Intent(Main3Activity.this, EditHutang.class);
        startActivity(intent);
    }

    private void onDeleteClicked(Dialog actionDialog, View v) {
        // The action dialog is dismissed before the confirmation dialog appears.
        actionDialog.dismiss();
        showDeleteConfirmation();
    }

    private void showDeleteConfirmation(){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.confirmation);
        alertDialogBuilder.setMessage(R.string.confirm_hapus);
        alertDialogBuilder.setPositiveButton(R.string.yes, (dialogInterface, i) -> deleteSelectedHutang(dialogInterface, i));
        alertDialogBuilder.setNegativeButton(R.string.no, (dialogInterface, i) -> ignoreDialog(dialogInterface, i));

        alertDialogBuilder.show();
    }

    private void deleteSelectedHutang(DialogInterface dialog, int which) {
        final SQLiteDatabase db = database.getWritableDatabase();
        // Deletes the hutang row with the selected id and then the detail_hutang rows that share
        // that hutang_id. After that it reloads the list and starts a fresh copy of this screen.
        db.execSQL("DELETE FROM hutang WHERE hutang_id='" + selectedId + "'");
        db.execSQL("DELETE FROM detail_hutang WHERE hutang_id='" + selectedId + "'");

        Toast.makeText(this, R.string.hasil_hapus, Toast.LENGTH_LONG).show();

        loadHutangList();
        Intent intent = new Intent(Main3Activity.this, Main3Activity.class);
        startActivity(intent);
    }

    /**
     * Does nothing. The dialog closes by itself when its button is pressed.
     */
    private static void ignoreDialog(DialogInterface dialog, int which) {
    }


}
