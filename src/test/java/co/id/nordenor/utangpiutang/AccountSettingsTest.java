/*
 * Drives account, login, language, theme, info and ad-timing behaviour through the real screens
 * under Robolectric. Each test starts at Main3Activity or Splashscreen and follows each started
 * intent with the Fixtures helpers. Assertions read the database through DatabaseHelper, the
 * "name" and "date" shared preferences, the latest toast, the latest dialog and the queue of
 * started activities. Each test relies on a fresh Robolectric application, so tables and
 * preferences start empty.
 */
package co.id.nordenor.utangpiutang;

import static co.id.nordenor.utangpiutang.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the started
     * activities in order; once none are left it returns null and this throws.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void registerStoresTheAccountThenOpensLoginAndSharesItWithoutThePassword() throws Exception {
        Main3Activity main = start(Main3Activity.class);
        // With no account, the set_password item opens Register.
        shadowOf(main).clickMenuItem(R.id.set_password);
        Register register = (Register) follow(main);
        type(register, R.id.etEmail, "a@b.c");
        type(register, R.id.etnoHp, "0812");
        register.findViewById(R.id.btnRegister).performClick();
        // Register asks for confirmation in an AlertDialog, and confirm presses its positive
        // button.
        confirm();
        assertEquals(register.getString(R.string.lengkapi), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("akun"));
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.etPassword, "rahasia");
        register.findViewById(R.id.btnRegister).performClick();
        confirm();
        assertEquals(register.getString(R.string.suksesDaftar), ShadowToast.getTextOfLatestToast());
        assertTrue(db().checkUser("a@b.c", "rahasia"));
        // The first intent started is a chooser wrapping the share intent; its text carries the
        // email and phone but not the password.
        Intent share = shadowOf(register).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Email:a@b.c \nNomor Handphone:0812", share.getStringExtra(Intent.EXTRA_TEXT));
        // Login starts after the chooser, so it is the next intent in the queue.
        assertEquals(login.class.getName(), next(register));
    }

    @Test
    public void loginChecksTheAccountAndKeepsTheUserLoggedIn() throws Exception {
        db().addUser("a@b.c", "0812", "rahasia");
        Main3Activity main = start(Main3Activity.class);
        // With an account stored but no login flag, Main3Activity forwards to login.
        login screen = (login) follow(main);
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(screen.getString(R.string.lengkapi), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etEmail, "a@b.c");
        type(screen, R.id.etPassword, "salah");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(screen.getString(R.string.gagalLogin), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etPassword, "rahasia");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(Main3Activity.class.getName(), next(screen));
        // A fresh Splashscreen goes straight to Main3Activity, so the login state outlived the
        // login screen.
        assertEquals(Main3Activity.class.getName(), next(start(Splashscreen.class)));
    }

    private static Menu menu(Main3Activity main) {
        // Runs queued main-thread work first so the toolbar menu reflects the state the activity
        // just set.
        idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void accountItemAndLogoutFollowTheLoginState() {
        db().addUser("a@b.c", "0812", "rahasia");
        SharedPreferences name = RuntimeEnvironment.getApplication().getSharedPreferences("name", 0);
        name.edit().putBoolean("isLoggedIn", true).apply();
        Main3Activity main = start(Main3Activity.class);
        // When logged in, the account item takes the HapusAkun title and logout is visible.
        assertEquals(main.getString(R.string.HapusAkun), menu(main).findItem(R.id.set_password).getTitle().toString());
        assertTrue(menu(main).findItem(R.id.logout).isVisible());
        shadowOf(main).clickMenuItem(R.id.logout);
        assertEquals(login.class.getName(), next(main));
        assertFalse(name.getBoolean("isLoggedIn", false));

        name.edit().putBoolean("isLoggedIn", true).apply();
        main = start(Main3Activity.class);
        // With an account, the same item deletes it without a confirming tap and also clears the
        // login flag.
        shadowOf(main).clickMenuItem(R.id.set_password);
        assertEquals(0, count("akun"));
        assertFalse(name.getBoolean("isLoggedIn", false));
        main = start(Main3Activity.class);
        // After deletion, the item reads AturAkun again and logout is hidden.
        assertEquals(main.getString(R.string.AturAkun), menu(main).findItem(R.id.set_password).getTitle().toString());
        assertFalse(menu(main).findItem(R.id.logout).isVisible());
    }

    /** Picks a language in the settings' dialog and starts the app again, as its restart does. */
    private static Main3Activity pickLanguage(String language) throws Exception {
        Main3Activity main = start(Main3Activity.class);
        shadowOf(main).clickMenuItem(R.id.pengaturan);
        pengaturan settings = (pengaturan) follow(main);
        settings.findViewById(R.id.bahasa).performClick();
        // The language dialog is an appcompat AlertDialog, and its names must already be in
        // alphabetical order.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i).toString());
        }
        List<String> sorted = new ArrayList<>(shown);
        Collections.sort(sorted);
        assertEquals(sorted, shown);
        // A language missing from the list gives index -1, and getView fails.
        list.performItemClick(list.getAdapter().getView(shown.indexOf(language), null, list), shown.indexOf(language), 0);
        // Choosing a language restarts at Splashscreen; following that restart gives a
        // Main3Activity running in the chosen locale.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(Splashscreen.class.getName(), restart.getComponent().getClassName());
        return (Main3Activity) follow(start(Splashscreen.class));
    }

    @Test
    public void chosenLanguageShowsItsStringsAndNumberGrouping() throws Exception {
        // The 150000 record's amount appears in text_masuk grouped by locale: "150.000" in
        // Indonesian and "150,000" in English.
        addRecord("Budi", "UTANG", 150000, "2025-03-05", "2025-04-05", "");
        Main3Activity main = pickLanguage("Indonesia");
        assertEquals("Catatan Utang", main.getSupportActionBar().getTitle().toString());
        assertEquals("150.000", text(main, R.id.text_masuk));
        main = pickLanguage("English");
        assertEquals("Debt Notes", main.getSupportActionBar().getTitle().toString());
        assertEquals("150,000", text(main, R.id.text_masuk));
        // Pakistan and Sweden must switch the configuration locale to the language codes "ur" and
        // "sv".
        assertEquals("ur", pickLanguage("Pakistan").getResources().getConfiguration().locale.getLanguage());
        assertEquals("sv", pickLanguage("Sweden").getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void eachThemeButtonColoursTheScreensOpenedAfterIt() throws Exception {
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        // The two arrays pair by index, so the first button must give the blue colour, and so on.
        int[] colours = {R.color.tema_biru, R.color.tema_merah, R.color.tema_hijau, R.color.tema_ungu};
        for (int i = 0; i < 4; i++) {
            pengaturan settings = start(pengaturan.class);
            settings.findViewById(buttons[i]).performClick();
            // Restarting through Splashscreen shows whether the stored theme reaches screens
            // created afterwards.
            Main3Activity main = (Main3Activity) follow(start(Splashscreen.class));
            assertEquals(main.getColor(colours[i]), ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        }
        pengaturan settings = start(pengaturan.class);
        // Up in the settings starts Main3Activity rather than only finishing.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(Main3Activity.class.getName(), next(settings));
    }

    @Test
    public void infoMenuOpensTheInfoScreen() throws Exception {
        Main3Activity main = start(Main3Activity.class);
        shadowOf(main).clickMenuItem(R.id.info);
        InfoActivity info = (InfoActivity) follow(main);
        // The info screen must show the info_text string in its text_alamat view.
        assertEquals(info.getString(R.string.info_text), text(info, R.id.text_alamat));
    }

    @Test
    public void bannerShowsAfterAWeekAndTheInterstitialIsAskedForAfterAMonth() {
        long before = System.currentTimeMillis();
        Main3Activity main = start(Main3Activity.class);
        SharedPreferences dates = main.getSharedPreferences("date", 0);
        long day = 24L * 60 * 60 * 1000;
        // The first start must store pref_date about 7 days ahead (604,800,000 ms) and pref_month
        // about 30 days ahead, each within one minute of the time read before starting.
        assertTrue(Math.abs(dates.getLong("pref_date", 0) - before - 7 * day) < 60000);
        assertTrue(Math.abs(dates.getLong("pref_month", 0) - before - 30 * day) < 60000);
        // Before pref_date passes, the banner view stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        // A past pref_date with a future pref_month makes the banner show, while the info item
        // logs nothing under "TAG".
        dates.edit().putLong("pref_date", before - day).putLong("pref_month", before + day).apply();
        main = start(Main3Activity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        shadowOf(main).clickMenuItem(R.id.info);
        assertTrue(ShadowLog.getLogsForTag("TAG").isEmpty());
        // Once pref_month is also past, the info item logs exactly one "TAG" entry and still opens
        // InfoActivity.
        dates.edit().putLong("pref_month", before - day).apply();
        shadowOf(main).clickMenuItem(R.id.info);
        assertEquals(1, ShadowLog.getLogsForTag("TAG").size());
        assertEquals(InfoActivity.class.getName(), next(main));
    }
}
