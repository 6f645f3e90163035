/*
 * Exercises the installment screens end to end. Each test adds a Sari record of 150000 with chosen
 * detail_hutang rows and opens AngsurHutang from the main list's row dialog. It then adds,
 * deletes, exports, imports or shares installments and checks both detail_hutang and what the list
 * shows. open stores the record id in a field that later assertions use to filter by hutang_id.
 */
package co.id.nordenor.utangpiutang;

import static co.id.nordenor.utangpiutang.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallmentsTest {

    private long record;

    /** Adds a record with the given installments (amount, remaining, date) and opens its installments screen from the main list. */
    private AngsurHutang open(String status, Object[]... installments) throws Exception {
        // It is the only record, so row 0 of the main list is this one.
        record = addRecord("Sari", status, 150000, "2025-03-05", "2025-04-05", "");
        for (Object[] i : installments) {
            // Each array is {bayarke, nominal, sisa, tgl_bayar}, bound as parameters.
            db().getWritableDatabase().execSQL("INSERT INTO detail_hutang (hutang_id, bayarke, nominal, sisa, tgl_bayar) VALUES (?,?,?,?,?)",
                    new Object[]{record, i[0], i[1], i[2], i[3]});
        }
        Main3Activity main = start(Main3Activity.class);
        tapRow(main, R.id.list_hutang, 0);
        // The row dialog hides text_hutang for a PIUTANG record, so text_angsur opens the screen
        // there; for UTANG, text_hutang is shown and used.
        boolean piutang = status.equals("PIUTANG");
        assertEquals(piutang ? View.GONE : View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.text_hutang).getVisibility());
        tapInDialog(piutang ? R.id.text_angsur : R.id.text_hutang);
        return (AngsurHutang) follow(main);
    }

    private static int rows(Activity a) {
        return ((ListView) a.findViewById(R.id.list_angsur_hutang)).getAdapter().getCount();
    }

    @Test
    public void opensFromTheRowDialogWithNameTitleAndInstallments() throws Exception {
        AngsurHutang angsur = open("PIUTANG", new Object[]{1, 50000, 100000, "2025-03-10"}, new Object[]{2, 30000, 70000, "2025-03-20"});
        assertEquals("Sari", text(angsur, R.id.text_angsur));
        assertEquals(angsur.getString(R.string.title_activity_angsur_piutang), text(angsur, R.id.text_status));
        // Row 0 shows installment 2, so the list puts the newest first; amounts get comma
        // grouping, and the stored date 2025-03-20 shows as 20/03/2025.
        assertEquals(2, rows(angsur));
        View latest = row(angsur, R.id.list_angsur_hutang, 0);
        assertEquals("2|30,000|70,000|20/03/2025", String.join("|", text(latest, R.id.text_jmlke), text(latest, R.id.text_jumlah),
                text(latest, R.id.text_jmlsisa), text(latest, R.id.text_tanggalBayar)));
    }

    private static void addInstallment(AngsurHutang angsur, String amount) throws Exception {
        angsur.findViewById(R.id.fab).performClick();
        // The floating button opens AddAngsur for the record that open selected.
        AddAngsur add = (AddAngsur) follow(angsur);
        ((EditText) add.findViewById(R.id.edit_jumlah)).setText(amount);
        // Month 2 is March, so every added installment is dated 2025-03-10.
        pickDate(add, R.id.edit_tanggal, 2025, 2, 10);
        add.findViewById(R.id.btn_simpan).performClick();
    }

    @Test
    public void addedInstallmentsAreNumberedFromOneAndKeepTheRemaining() throws Exception {
        AngsurHutang angsur = open("UTANG");
        assertEquals(angsur.getString(R.string.title_activity_angsur_utang), text(angsur, R.id.text_status));
        addInstallment(angsur, "50000");
        addInstallment(angsur, "30000");
        // An empty amount is refused with the lengkapi toast, so only two rows exist.
        addInstallment(angsur, "");
        assertEquals(angsur.getString(R.string.lengkapi), ShadowToast.getTextOfLatestToast());
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT bayarke, nominal, sisa, tgl_bayar FROM detail_hutang ORDER BY bayarke", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // 150000 - 50000 leaves 100000 as number 1; 100000 - 30000 leaves 70000 as number 2.
            assertEquals("1|50000|100000|2025-03-10", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
            c.moveToNext();
            assertEquals("2|30000|70000", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        // Finishing AddAngsur does not advance this activity's lifecycle here, so onResume is
        // called directly before the list rows are counted.
        angsur.onResume();
        assertEquals(2, rows(angsur));
    }

    @Test
    public void deleteOneThenClearAllInstallmentsKeepsTheRecord() throws Exception {
        AngsurHutang angsur = open("UTANG", new Object[]{1, 50000, 100000, "2025-03-10"}, new Object[]{2, 30000, 70000, "2025-03-20"});
        // Tapping a row, then text_hapus, then the confirm button deletes one installment.
        tapRow(angsur, R.id.list_angsur_hutang, 0);
        tapInDialog(R.id.text_hapus);
        confirm();
        assertEquals(1, count("detail_hutang"));
        assertEquals(1, rows(angsur));
        // Clearing all installments empties detail_hutang after confirmation but leaves the hutang
        // row in place.
        shadowOf(angsur).clickMenuItem(R.id.action_clearutang);
        confirm();
        assertEquals(0, count("detail_hutang"));
        assertEquals(1, count("hutang"));
    }

    @Test
    public void exportedInstallmentsImportBackOnlyForTheRecordNamedInTheSheet() throws Exception {
        AngsurHutang angsur = open("UTANG", new Object[]{1, 50000, 100000, "2025-03-10"}, new Object[]{2, 30000, 70000, "2025-03-20"});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The export is expected to write through the MediaStore files URI with id 1, so its bytes
        // land in out.
        shadowOf(angsur.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1), out);
        shadowOf(angsur).clickMenuItem(R.id.action_downloadutang);
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);
        // Row 0 comes before the data, so three rows hold two installments; row 1 is installment
        // 1, with columns 1 to 5 giving name, number, amount, remaining and date.
        assertEquals(3, sheet.getRows());
        assertEquals("Sari|1|50000|100000|2025-03-10", String.join("|", sheet.getCell(1, 1).getContents(), sheet.getCell(2, 1).getContents(),
                sheet.getCell(3, 1).getContents(), sheet.getCell(4, 1).getContents(), sheet.getCell(5, 1).getContents()));

        db().getWritableDatabase().execSQL("DELETE FROM detail_hutang");
        // After detail_hutang is emptied, importing the sheet must restore both rows under this
        // record's id.
        importSheet(angsur, out.toByteArray());
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(db().getReadableDatabase(), "detail_hutang",
                "hutang_id=? AND sisa IN (100000, 70000)", new String[]{String.valueOf(record)}));

        // Renaming the record makes the sheet's name column mismatch, so the import is refused
        // with salahImport and the two rows stay.
        db().getWritableDatabase().execSQL("UPDATE hutang SET nama = 'Lain'");
        importSheet(angsur, out.toByteArray());
        assertEquals(angsur.getString(R.string.salahImport), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("detail_hutang"));
    }

    private static void importSheet(Activity angsur, byte[] sheet) {
        shadowOf(angsur).clickMenuItem(R.id.importDB);
        // The import menu starts a picker for result; answering it with RESULT_OK and a content
        // URI hands over the registered stream.
        Intent picker = shadowOf(angsur).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://documents/document/angsuran.xls");
        // Each call registers a new stream, since a ByteArrayInputStream is used up after one
        // read.
        shadowOf(angsur.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(sheet));
        shadowOf(angsur).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void callDialsTheStoredPhoneAndShareSendsTheLatestRemaining() throws Exception {
        AngsurHutang angsur = open("UTANG", new Object[]{1, 50000, 100000, "2025-03-10"}, new Object[]{2, 30000, 70000, "2025-03-20"});
        angsur.findViewById(R.id.telp).performClick();
        Intent dial = shadowOf(angsur).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The stored "+62/812345" must be dialled as "+62812345".
        assertEquals("+62812345", dial.getData().getSchemeSpecificPart());
        angsur.findViewById(R.id.wa).performClick();
        Intent share = shadowOf(angsur).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text must hold the full amount 150000 and the latest remaining 70000, each
        // right after a colon and ending a line.
        assertTrue(text, text.contains(":150000\n") && text.contains(":70000\n"));
    }
}
