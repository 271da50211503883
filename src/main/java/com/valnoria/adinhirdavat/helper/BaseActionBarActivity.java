/*
 * Gives activities three helpers with no shared state: hiding the soft keyboard, checking for a
 * connected network and showing a one-button alert. Any of them can be called in any order.
 */
package com.valnoria.adinhirdavat.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BaseActionBarActivity extends Activity {

    protected void HideSoftKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected boolean CheckInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null active network, as when none is up, counts as offline, and so does a network that
        // exists but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The dialog is built on the context passed in, not on this activity; the OK button has no
     * listener, so it only closes the dialog.
     */
    protected void ShowErrorMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

}
