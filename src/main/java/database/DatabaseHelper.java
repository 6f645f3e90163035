/*
 * Opens one SQLite file holding three tables: hutang for debt records, detail_hutang for their
 * installments linked by hutang_id, and akun for login accounts. The helper's first read or write
 * on a fresh install runs onCreate. Every query method binds its arguments as parameters, and most
 * answer with a count, a single value or an insert's row id.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. The screens read hutang and detail_hutang rows by column position,
 * so the column order below must not change.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "utangpiutang.db";
    /**
     * At version 1, onUpgrade is never called; raising this number would run it, and it changes
     * nothing.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE hutang (hutang_id INTEGER PRIMARY KEY AUTOINCREMENT, nama TEXT, status TEXT, "
                + "jumlah INTEGER, alamat TEXT, tgl_tempo TEXT, tanggal TEXT, lunas TEXT, no_hp TEXT)");
        // bayarke is the installment number and sisa the remaining after it; AddAngsur numbers
        // each new row count+1.
        db.execSQL("CREATE TABLE detail_hutang (detail_hutang_id INTEGER PRIMARY KEY AUTOINCREMENT, hutang_id INTEGER, "
                + "bayarke INTEGER, nominal INTEGER, sisa INTEGER, tgl_bayar TEXT)");
        db.execSQL("CREATE TABLE akun (akun_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, no_hp TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long getAccountCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "akun");
    }

    public void deleteAccount() {
        // A null where clause removes every account row.
        getWritableDatabase().delete("akun", null, null);
    }

    public boolean checkUser(String email, String password) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "akun", "email=? AND password=?",
                new String[]{email, password}) > 0;
    }

    /** Returns the new row id, or -1 when the insert fails. */
    public long addUser(String email, String phone, String password) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("no_hp", phone);
        values.put("password", password);
        return getWritableDatabase().insert("akun", null, values);
    }

    /**
     * stringForQuery throws SQLiteDoneException when no hutang row has this id.
     */
    public String getNamaHutang(String idHutang) {
        return DatabaseUtils.stringForQuery(getReadableDatabase(),
                "SELECT nama FROM hutang WHERE hutang_id=?", new String[]{idHutang});
    }

    /** How many installments the record has. */
    public long getJumlahAngsuran(String idHutang) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "detail_hutang", "hutang_id=?",
                new String[]{idHutang});
    }

    /** The remaining amount stored with installment number bayarke, or the full nominal when there is none. */
    public long getSisa(String idHutang, String bayarke, String nominal) {
        // try-with-resources closes the cursor on both return paths.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT sisa FROM detail_hutang WHERE hutang_id=? AND bayarke=?", new String[]{idHutang, bayarke})) {
            // With no match, nominal must parse as a long or NumberFormatException escapes; for
            // nominal "150000" and no installments, the result is 150000.
            return cursor.moveToFirst() ? cursor.getLong(0) : Long.parseLong(nominal);
        }
    }
}
