/*
 * Exercises the debt-and-receivable screens end to end under Robolectric: records go in through
 * the Fixtures helpers or the add screen, then each test checks the main list, the totals, the
 * SQLite tables, the scheduled alarms and their notifications, or the exported and re-imported
 * spreadsheet. Tests share no state of their own; each starts from the database the runner gives
 * it and opens its own Main3Activity. Importing needs a content provider that only answers the
 * picked file's display name, which Documents supplies and importSheet wires up before handing the
 * picker result back.
 */
package co.id.nordenor.utangpiutang;

import static co.id.nordenor.utangpiutang.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hbb20.CountryCodePicker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Budi and Adi are UTANG and Sari is PIUTANG; Adi alone is marked LUNAS, so he should show as
     * paid and stay out of the sums.
     */
    private void addThree() {
        addRecord("Budi", "UTANG", 150000, "2025-03-05", "2025-04-05", "");
        addRecord("Sari", "PIUTANG", 200000, "2025-03-06", "2025-04-06", "");
        addRecord("Adi", "UTANG", 50000, "2025-03-01", "2025-03-20", "LUNAS");
    }

    private int rows(Activity main) {
        return ((ListView) main.findViewById(R.id.list_hutang)).getAdapter().getCount();
    }

    @Test
    public void mainListShowsEachRecordAndTheUnpaidTotals() {
        addThree();
        Main3Activity main = start(Main3Activity.class);
        assertEquals(3, rows(main));
        // The expected order is Sari, Budi, Adi, which is not insertion order; here it matches
        // transaction dates from latest to earliest.
        View sari = row(main, R.id.list_hutang, 0), budi = row(main, R.id.list_hutang, 1), adi = row(main, R.id.list_hutang, 2);
        assertEquals("Budi", text(budi, R.id.text_nama));
        // UTANG shows as "Debt" in pink and PIUTANG as "Receivable" in green; the amount is
        // grouped with commas.
        assertEquals("Debt", text(budi, R.id.text_status));
        assertEquals(main.getColor(R.color.pink), ((TextView) budi.findViewById(R.id.text_status)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.green), ((TextView) sari.findViewById(R.id.text_status)).getCurrentTextColor());
        assertEquals("Receivable", text(sari, R.id.text_status));
        assertEquals("150,000", text(budi, R.id.text_jumlah));
        assertEquals("catatan Budi", text(budi, R.id.text_alamat));
        assertEquals("05/03/2025", text(budi, R.id.text_tanggal));
        assertEquals("05/04/2025", text(budi, R.id.text_tempo));
        assertEquals("+62812345", text(budi, R.id.text_no_hp));
        assertEquals("", text(budi, R.id.text_lunas));
        assertEquals("Paid", text(adi, R.id.text_lunas));
        // Sums leave out paid rows: 150,000 is Budi alone, since Adi's 50,000 is LUNAS, and
        // 200,000 is Sari.
        assertEquals("150,000", text(main, R.id.text_masuk));
        assertEquals("200,000", text(main, R.id.text_keluar));
        // Both counts are checked with their leading space and parentheses.
        assertEquals(" (2)", text(main, R.id.jumlah));
        assertEquals(" (1)", text(main, R.id.jumlah1));
    }

    @Test
    public void searchFiltersByNameAndRefreshOrSwipeBringsBackAll() throws Exception {
        addThree();
        Main3Activity main = start(Main3Activity.class);
        EditText keyword = main.findViewById(R.id.text_cari);
        // An empty keyword only shows the kosong toast and leaves all three rows.
        main.findViewById(R.id.text_btncari).performClick();
        assertEquals(main.getString(R.string.kosong), ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(main));

        // "ud" matches Budi alone, and the totals follow the filtered list, so the receivable sum
        // drops to "0".
        keyword.setText("ud");
        main.findViewById(R.id.text_btncari).performClick();
        assertEquals(1, rows(main));
        assertEquals("150,000", text(main, R.id.text_masuk));
        assertEquals("0", text(main, R.id.text_keluar));
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        assertEquals(3, rows(main));

        keyword.setText("Sari");
        main.findViewById(R.id.text_btncari).performClick();
        assertEquals(1, rows(main));
        // No swipe gesture is simulated, so the layout's private listener field is read by
        // reflection and onRefresh is called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_rifresh))).onRefresh();
        assertEquals(3, rows(main));
    }

    /** Fills the add screen, opened from the main screen's button, with the given name, amount and due date, and saves. */
    private AddHutang fillAddScreen(String name, String amount, int dueMonth, int dueDay) throws Exception {
        // Each call opens a fresh main screen and reaches the add screen through its button, so
        // two calls give two separate saves.
        Main3Activity main = start(Main3Activity.class);
        main.findViewById(R.id.fab).performClick();
        AddHutang add = (AddHutang) follow(main);
        // This choice is stored as status UTANG, as the next test asserts.
        add.findViewById(R.id.radio_masuk).performClick();
        ((EditText) add.findViewById(R.id.edit_jumlah)).setText(amount);
        ((EditText) add.findViewById(R.id.edit_nama)).setText(name);
        ((CountryCodePicker) add.findViewById(R.id.cpp)).setCountryForPhoneCode(62);
        ((EditText) add.findViewById(R.id.etnoHp)).setText("812345");
        ((EditText) add.findViewById(R.id.edit_alamat)).setText("pinjam");
        // The month is zero-based, so month 2 is stored as "2025-03-05".
        pickDate(add, R.id.edit_tanggal, 2025, 2, 5);
        pickDate(add, R.id.edit_tempo, 2025, dueMonth, dueDay);
        add.findViewById(R.id.btn_simpan).performClick();
        return add;
    }

    /**
     * clear() zeroes seconds and milliseconds, so the value can equal an alarm's trigger time
     * exactly; month 3 with day 5 gives 08:00 on the fifth of April in the default time zone.
     */
    private static long eightOn(int month, int day) {
        Calendar due = Calendar.getInstance();
        due.clear();
        due.set(2025, month, day, 8, 0);
        return due.getTimeInMillis();
    }

    @Test
    public void addStoresEachRecordWithItsOwnReminderAtEightOnItsDueDate() throws Exception {
        AddHutang add = fillAddScreen("Budi", "150000", 3, 5);
        // The test expects the alarms of both saves on the one AlarmManager it reads through the
        // first add screen.
        fillAddScreen("Sari", "90000", 5, 30);
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT nama, status, jumlah, alamat, tanggal, tgl_tempo, lunas, no_hp FROM hutang ORDER BY hutang_id", null)) {
            assertTrue(c.moveToFirst());
            // The phone is stored as country code, slash and number ("+62/812345"), and lunas
            // stays empty for an unpaid record.
            assertEquals("Budi|UTANG|150000|pinjam|2025-03-05|2025-04-05||+62/812345",
                    String.join("|", c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7)));
            assertTrue(c.moveToNext());
            assertEquals("Sari|90000|2025-06-30", c.getString(0) + "|" + c.getString(2) + "|" + c.getString(5));
        }
        java.util.List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) add.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        NotificationManager notifications = (NotificationManager) add.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keying by trigger time lets the alarms come back in any order; removing each match makes
        // a second alarm with the same time fail.
        java.util.Map<Long, String> expected = new java.util.HashMap<>();
        expected.put(eightOn(3, 5), "Budi : (2025-04-05)|05-04-2025 08:00 AM");
        expected.put(eightOn(5, 30), "Sari : (2025-06-30)|30-06-2025 08:00 AM");
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals("co.id.nordenor.utangpiutang.helper.AlarmBrodcast", shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // Snapshotting before sending isolates the one notification this alarm posts from
            // those of earlier loops.
            java.util.List<Notification> before = new java.util.ArrayList<>(shadowOf(notifications).getAllNotifications());
            alarm.operation.send();
            // The broadcast runs on the main looper, so it must be drained before the
            // notifications are read.
            idle();
            java.util.List<Notification> shown = new java.util.ArrayList<>(shadowOf(notifications).getAllNotifications());
            shown.removeAll(before);
            assertEquals(1, shown.size());
            String title = shown.get(0).extras.getString(Notification.EXTRA_TITLE);
            // The title is the peringatan string, a space, then "name : (due date)"; the text
            // gives the due date as dd-MM-yyyy at 08:00 AM.
            assertEquals(expected.remove(alarm.getTriggerAtMs()), title.replace(add.getString(R.string.peringatan) + " ", "") + "|" + shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void addWithAMissingNameOrAmountStoresNothing() throws Exception {
        fillAddScreen("", "150000", 3, 5);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lengkapi), ShadowToast.getTextOfLatestToast());
        // Clearing toasts keeps the second check from passing on the first save's toast.
        ShadowToast.reset();
        fillAddScreen("Budi", "", 3, 5);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lengkapi), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("hutang"));
    }

    @Test
    public void editLoadsTheRecordAndMarkingItPaidTakesItOutOfTheTotals() throws Exception {
        addRecord("Budi", "UTANG", 150000, "2025-03-05", "2025-04-05", "");
        Main3Activity main = start(Main3Activity.class);
        // Tapping a row opens an options dialog; text_edit in it starts the edit screen.
        tapRow(main, R.id.list_hutang, 0);
        tapInDialog(R.id.text_edit);
        EditHutang edit = (EditHutang) follow(main);
        assertEquals("Budi", text(edit, R.id.edit_nama));
        // The stored "+62/812345" is split back into the picker's code and the bare number.
        assertEquals("62", ((CountryCodePicker) edit.findViewById(R.id.cpp)).getSelectedCountryCode());
        assertEquals("812345", text(edit, R.id.etnoHp));
        // Dates stored as yyyy-MM-dd are shown as dd/MM/yyyy.
        assertEquals("05/03/2025", text(edit, R.id.edit_tanggal));
        assertEquals("05/04/2025", text(edit, R.id.edit_tempo));
        ((EditText) edit.findViewById(R.id.edit_nama)).setText("Budi S");
        edit.findViewById(R.id.cek_lunas).performClick();
        edit.findViewById(R.id.btn_simpan).performClick();
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT nama, jumlah, tanggal, tgl_tempo, lunas, no_hp FROM hutang", null)) {
            c.moveToFirst();
            assertEquals("Budi S|150000|2025-03-05|2025-04-05|LUNAS|+62/812345",
                    String.join("|", c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
        }
        // onResume is called directly so the main screen reloads its totals after the edit; the
        // paid record then counts for nothing.
        main.onResume();
        assertEquals("0", text(main, R.id.text_masuk));
    }

    @Test
    public void deleteRemovesTheRecordWithItsInstallmentsAndClearRemovesAll() {
        // The returned id is used as the installment row's hutang_id.
        long budi = addRecord("Budi", "UTANG", 150000, "2025-03-05", "2025-04-05", "");
        addRecord("Sari", "PIUTANG", 200000, "2025-03-01", "2025-04-06", "");
        db().getWritableDatabase().execSQL("INSERT INTO detail_hutang (hutang_id, bayarke, nominal, sisa, tgl_bayar) VALUES (?, 1, 50000, 100000, '2025-03-10')", new Object[]{budi});
        Main3Activity main = start(Main3Activity.class);
        // Budi's transaction date is later than Sari's, so he is row 0 even though Sari's due date
        // is later.
        tapRow(main, R.id.list_hutang, 0);
        tapInDialog(R.id.text_hapus);
        confirm();
        assertEquals(1, count("hutang"));
        // Deleting the record also removed its installment row, so both counts are checked.
        assertEquals(0, count("detail_hutang"));

        shadowOf(main).clickMenuItem(R.id.action_clearutang);
        confirm();
        assertEquals(0, count("hutang"));
    }

    @Test
    public void exportedSheetImportsBackAndAFileWithoutTheTitleIsRefused() throws Exception {
        addRecord("Budi", "UTANG", 150000, "2025-03-05", "2025-04-05", "");
        addRecord("Sari", "PIUTANG", 200000, "2025-03-06", "2025-04-06", "LUNAS");
        Main3Activity main = start(Main3Activity.class);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The export is expected to write to the external files entry with id 1, so that URI is
        // bound to an in-memory stream.
        shadowOf(main.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1), out);
        shadowOf(main).clickMenuItem(R.id.action_downloadutang);
        assertEquals(main.getString(R.string.KetExport), ShadowToast.getTextOfLatestToast());
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);
        // Three rows: one header row and one per record, paid ones included.
        assertEquals(3, sheet.getRows());
        assertEquals("Name", sheet.getCell(1, 0).getContents());
        // Column 5 holds the due date before column 6's transaction date, and the phone appears
        // without the slash.
        assertEquals("Budi|Debt|150000|2025-04-05|2025-03-05|+62812345", String.join("|", sheet.getCell(1, 1).getContents(),
                sheet.getCell(2, 1).getContents(), sheet.getCell(3, 1).getContents(), sheet.getCell(5, 1).getContents(),
                sheet.getCell(6, 1).getContents(), sheet.getCell(8, 1).getContents()));

        db().getWritableDatabase().execSQL("DELETE FROM hutang");
        // A file name carrying the export's "Debt Notes" title is accepted; "Debt" maps back to
        // UTANG and the paid flag survives.
        importSheet(main, "Debt Notes-2026-12-17.xls", out.toByteArray());
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT nama, status, jumlah, tanggal, tgl_tempo, lunas FROM hutang ORDER BY nama", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Budi|UTANG|150000|2025-03-05|2025-04-05|", String.join("|", c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
            c.moveToNext();
            assertEquals("Sari|PIUTANG|LUNAS", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(5));
        }

        // A name without that title gives the salahImport toast and adds nothing, so the count
        // stays at 2.
        importSheet(main, "backup.xls", out.toByteArray());
        assertEquals(main.getString(R.string.salahImport), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("hutang"));
    }

    /** A documents provider whose picked sheet's path ends in its id; only its name tells it. */
    public static class Documents extends ContentProvider {
        /**
         * Static because the runner creates the provider itself; importSheet sets it before the
         * result is delivered.
         */
        static String name;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or projection, answers one row holding the display
            // name.
            MatrixCursor named = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            named.addRow(new Object[]{name});
            return named;
        }

        @Override
        public String getType(Uri uri) {
            return "application/vnd.ms-excel";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void importSheet(Activity main, String fileName, byte[] sheet) {
        // The import menu starts a picker for result; that intent is needed to match the faked
        // reply.
        shadowOf(main).clickMenuItem(R.id.importDB);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // Registers Documents under the "documents" authority so the picked URI's name query
        // reaches it.
        Robolectric.setupContentProvider(Documents.class, "documents");
        Documents.name = fileName;
        Uri picked = Uri.parse("content://documents/document/document%3A12");
        // The picked URI's content is the given bytes, read when the screen opens it.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(sheet));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
