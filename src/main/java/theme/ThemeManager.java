package theme;

import android.app.Activity;
import android.content.SharedPreferences;

import co.id.nordenor.utangpiutang.R;

/**
 * Keeps the colour theme chosen in the settings ("0".."3") and lays it over each screen's own
 * theme, so that the screen keeps the action bar its manifest theme gives.
 */
public class ThemeManager {
    private static final int[] STYLES = {R.style.Tema0, R.style.Tema1, R.style.Tema2, R.style.Tema3};

    public static void changeTheme(Activity activity, String theme) {
        activity.getSharedPreferences("tema", 0).edit().putString("tema", theme).apply();
    }

    public static void applyTheme(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("tema", 0);
        if (prefs.contains("tema")) {
            activity.getTheme().applyStyle(STYLES[Integer.parseInt(prefs.getString("tema", "0"))], true);
        }
    }
}
