/*
 * Holds process-wide statics that AssignGlobalVariables fills: three typefaces and a
 * ConnectionDetector. They stay null until that method runs, so it must be called before any
 * screen reads them; the other helpers keep no state.
 */
package sylevan.sayri.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The app's shared fonts and connection check, and small helpers that the screens share.
 */
public class Globals {
    public static Typeface AppsFont;
    public static Typeface AppsSemiBoldFont;
    public static Typeface AppsBoldFont;
    public static ConnectionDetector ConnectionDetector;

    public static void AssignGlobalVariables(Context context) {
        AppsFont = Typeface.DEFAULT;
        AppsSemiBoldFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        AppsBoldFont = Typeface.DEFAULT_BOLD;
        // The application context lets this long-lived static keep no Activity alive.
        ConnectionDetector = new ConnectionDetector(context.getApplicationContext());
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean emailValidator(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back cannot dismiss the dialog, so the caller must dismiss it once its work ends.
        dialog.setCancelable(false);
        return dialog;
    }
}
