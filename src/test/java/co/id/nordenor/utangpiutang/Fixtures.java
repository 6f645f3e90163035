/*
 * Gives the screen tests shared steps for setting up data and acting as a user. Rows go straight
 * into the app's database, and activities are built through their full start-up. Date picks and
 * dialog confirms end by running queued main-thread work, so the screen has reacted before the
 * test asserts.
 */
package co.id.nordenor.utangpiutang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the screen tests. */
final class Fixtures {
    private Fixtures() {
    }

    /**
     * Each call makes a new helper on the same database file, so writes through one are seen by
     * the others.
     */
    static DatabaseHelper db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills every hutang column and returns the new row id, which callers use as hutang_id; alamat
     * becomes "catatan " plus the name, and no_hp is always "+62/812345".
     */
    static long addRecord(String nama, String status, long jumlah, String tanggal, String tempo, String lunas) {
        ContentValues v = new ContentValues();
        v.put("nama", nama);
        v.put("status", status);
        v.put("jumlah", jumlah);
        v.put("alamat", "catatan " + nama);
        v.put("tgl_tempo", tempo);
        v.put("tanggal", tanggal);
        v.put("lunas", lunas);
        v.put("no_hp", "+62/812345");
        return db().getWritableDatabase().insert("hutang", null, v);
    }

    static long count(String table) {
        return android.database.DatabaseUtils.queryNumEntries(db().getReadableDatabase(), table);
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup runs create, start and resume, so the screen is in its first visible state.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity that {@code from} started last, as the system would. */
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Passing the intent on keeps its extras and data for the new activity.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // Builds a fresh row view at that position without tapping it.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a list row, as a user does, and returns the row's view. */
    static View tapRow(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        // The row id passed equals the position.
        list.performItemClick(row, position, position);
        return row;
    }

    /** Taps an item of the latest (custom) dialog. */
    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static void pickDate(Activity a, int fieldId, int year, int month, int day) {
        a.findViewById(fieldId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based, as in DatePicker; pressing the positive button fires the screen's
        // date listener.
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
