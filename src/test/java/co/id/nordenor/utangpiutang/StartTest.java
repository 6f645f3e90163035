/*
 * Checks where the splash screen leads: to the main screen with an empty list and zero totals on a
 * fresh database, or to the login screen once an account is stored.
 */
package co.id.nordenor.utangpiutang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenWithEmptyListAndZeroTotals() {
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // The splash is expected to start its next screen during setup, so the intent is read
        // right away.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main3Activity.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the splash's own intent, as the app would launch it.
        Main3Activity main = Robolectric.buildActivity(Main3Activity.class, next).setup().get();
        assertEquals(0, ((ListView) main.findViewById(R.id.list_hutang)).getAdapter().getCount());
        assertEquals("0", ((TextView) main.findViewById(R.id.text_masuk)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.text_keluar)).getText().toString());
    }

    @Test
    public void splashOpensLoginWhenAnAccountExistsAndNobodyIsLoggedIn() {
        // An account is stored and no login is recorded beforehand, which should send the splash
        // to the login screen.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addUser("a@b.c", "0812", "rahasia");
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        assertEquals(login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
