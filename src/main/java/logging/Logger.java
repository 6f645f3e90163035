/*
 * Sends error messages to logcat under one fixed tag; a null message logs as "null".
 */
package logging;

import android.util.Log;

public class Logger {
    private static final String TAG = "utangpiutang";

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
