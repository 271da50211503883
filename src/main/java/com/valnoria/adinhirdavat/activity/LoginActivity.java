/*
 * Login screen that fills its fields from the saved credential row, then logs in on a background
 * thread when the button is pressed or the keyboard's Done action fires. The customer-code field
 * picks the path: when it is empty, Salesman.Login is used; otherwise Customer.Login. The result
 * goes into the shared Session.Current. After a successful login and a licence check for this
 * device's ANDROID_ID, it fetches a session string and saves the entered credentials as the single
 * stored row. It then opens GlobalSettings.B2bAddress plus that session, either in an external
 * browser (after which it ends the process) or in BrowserActivity.
 */
package com.valnoria.adinhirdavat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valnoria.adinhirdavat.Local.DatabaseHandler;
import com.valnoria.adinhirdavat.Local.User;
import com.valnoria.adinhirdavat.R;
import com.valnoria.adinhirdavat.helper.BaseActionBarActivity;
import com.valnoria.adinhirdavat.helper.GlobalSettings;
import com.valnoria.adinhirdavat.helper.HelperFunctions;
import com.valnoria.adinhirdavat.model.Customer;
import com.valnoria.adinhirdavat.model.Licence;
import com.valnoria.adinhirdavat.model.Salesman;
import com.valnoria.adinhirdavat.model.Session;

import java.util.List;

public class LoginActivity extends BaseActionBarActivity {
    EditText editTextCustomerCode;
    EditText editTextUserCode;
    EditText editTextPassword;
    Button buttonLogin;
    CheckBox checkBrowser;
    /**
     * Refers to the activity itself, so the anonymous listeners and runnables can use it where
     * this would mean the inner class.
     */
    Context context = this;
    /**
     * A new dialog is made for each login attempt, and the background thread dismisses it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login3);

        editTextCustomerCode = findViewById(R.id.edittext_customerCode);
        editTextUserCode = findViewById(R.id.edittext_userCode);
        editTextPassword = findViewById(R.id.edittext_password);
        buttonLogin = findViewById(R.id.button_login);
        checkBrowser = findViewById(R.id.check_browser);

        // Restore the saved login, keeping only the first stored user
        User user = null;
        DatabaseHandler db = new DatabaseHandler(this);
        // The count is checked first so that get(0) is never called on an empty list.
        int userCount = db.getUserCount();
        if (userCount == 1) {
            user = db.getAllUsers().get(0);
        } else if (userCount > 1) {
            List<User> userList = db.getAllUsers();
            user = userList.get(0);
            // Rows after index 0 are deleted, so this screen leaves at most one saved row. For
            // example, with 3 rows, 2 are deleted and the first is shown.
            for (int i = 1; i < userList.size(); i++) {
                db.deleteUser(userList.get(i));
            }
        }
        if (user != null) {
            editTextCustomerCode.setText(user.CustomerCode);
            editTextUserCode.setText(user.UserCode);
            // This is the decrypted plain text; when decryption failed it is null, and the field
            // shows empty.
            editTextPassword.setText(user.Password);
        }

        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action logs in. Returning false leaves the event unconsumed, so
                // the default Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
                return false;
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    void login() {
        HideSoftKeyboard();

        // When offline, only the connection error is shown, and no field is checked.
        if (CheckInternetConnection()) {
            // Only user code and password are required; an empty customer code is allowed and
            // selects the salesman login.
            if (HelperFunctions.isStringEmpty(editTextUserCode.getText().toString())) {
                ShowErrorMessage(context, "Kullanıcı kodu boş bırakılamaz");
            } else if (HelperFunctions.isStringEmpty(editTextPassword.getText().toString())) {
                ShowErrorMessage(context, "Şifre boş bırakılamaz");
            } else {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.logging_in));
                // Not cancelable, so Back can't dismiss it while the login thread is still
                // running.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The login requests run off the main thread, and the field texts are read from
                // this thread.
                new Thread() {
                    public void run() {
                        // An empty customer code means a salesman login
                        Session.Current.LoginType = HelperFunctions.isStringEmpty(editTextCustomerCode.getText().toString()) ? Session.LoginType.Salesman : Session.LoginType.Customer;

                        // Exactly one of these two branches runs, because LoginType was just set
                        // to one of these two values.
                        if (Session.Current.LoginType == Session.LoginType.Customer)
                            Session.Current.Customer = Customer.Login(editTextCustomerCode.getText().toString(), editTextUserCode.getText().toString(), editTextPassword.getText().toString());
                        if (Session.Current.LoginType == Session.LoginType.Salesman)
                            Session.Current.Salesman = Salesman.Login(editTextUserCode.getText().toString(), editTextPassword.getText().toString());

                        // Dismissed before the result is checked, so it closes on failure and on
                        // success alike.
                        progressDialog.dismiss();
                        // A null result from Login means the login failed. The message is posted
                        // with runOnUiThread because this code runs on the background thread.
                        if (Session.Current.LoginType == Session.LoginType.Salesman && Session.Current.Salesman == null) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ShowErrorMessage(context, "Giriş yapılamadı");
                                }
                            });
                        } else if (Session.Current.LoginType == Session.LoginType.Customer && Session.Current.Customer == null) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ShowErrorMessage(context, "Giriş yapılamadı");
                                }
                            });
                        } else {
                            // CheckLicence posts its own error message, so a failed check just
                            // ends the thread here.
                            boolean licStat = CheckLicence();

                            if (licStat) {
                                String session = "";

                                if (Session.Current.LoginType == Session.LoginType.Customer) {
                                    // Both calls pass 1 as the third argument; a customer login
                                    // passes its Users.Id as the last one where a salesman login
                                    // passes 1.
                                    session = Salesman.GetSession(Session.Current.Customer.Id, Session.LoginType.Customer.getNumericType(), 1, Session.Current.Customer.Users.Id);
                                }
                                if (Session.Current.LoginType == Session.LoginType.Salesman) {
                                    session = Salesman.GetSession(Session.Current.Salesman.Id, Session.LoginType.Salesman.getNumericType(), 1, 1);
                                }
                                DatabaseHandler db = new DatabaseHandler(context);
                                int userCount = db.getUserCount();
                                // Credentials are saved only after the login and the licence check
                                // succeed, so a failed attempt never overwrites the saved row.
                                // With 0 rows a row is inserted; with 1 row it is updated; with
                                // more, the extras are removed and the first is updated.
                                if (userCount == 0) {
                                    // "1" when the customer code is empty (salesman), "0"
                                    // otherwise, the same rule used to set
                                    // Session.Current.LoginType.
                                    db.addUser(new User(editTextCustomerCode.getText().toString(), editTextUserCode.getText().toString(), editTextPassword.getText().toString(), HelperFunctions.isStringEmpty(editTextCustomerCode.getText().toString()) ? "1" : "0"));
                                } else if (userCount == 1) {
                                    User user = db.getAllUsers().get(0);
                                    user.CustomerCode = editTextCustomerCode.getText().toString();
                                    user.UserCode = editTextUserCode.getText().toString();
                                    user.Password = editTextPassword.getText().toString();
                                    user.LoginType = HelperFunctions.isStringEmpty(editTextCustomerCode.getText().toString()) ? "1" : "0";
                                    // Matches on the Id read back from the table and re-encrypts
                                    // the password with a new IV.
                                    db.updateUser(user);
                                } else if (userCount > 1) {
                                    List<User> userList = db.getAllUsers();
                                    User user = userList.get(0);
                                    // Same trimming as in onCreate, so the table ends with exactly
                                    // one row.
                                    for (int i = 1; i < userList.size(); i++) {
                                        db.deleteUser(userList.get(i));
                                    }

                                    user.CustomerCode = editTextCustomerCode.getText().toString();
                                    user.UserCode = editTextUserCode.getText().toString();
                                    user.Password = editTextPassword.getText().toString();
                                    user.LoginType = HelperFunctions.isStringEmpty(editTextCustomerCode.getText().toString()) ? "1" : "0";
                                    db.updateUser(user);
                                }

                                // The full URL is built from the fixed address plus the session
                                // string; the external-browser branch below opens it.
                                GlobalSettings.Session = GlobalSettings.B2bAddress + session;
                                if (checkBrowser.isChecked()) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(GlobalSettings.Session));
                                    startActivity(i);
                                    // Ends this app's process right after handing the URL to the
                                    // external browser, which runs in its own process.
                                    Process.killProcess(Process.myPid());
                                } else {
                                    Intent intent = new Intent(context, BrowserActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen, so Back from
                                    // BrowserActivity does not return to it.
                                    finish();
                                }
                            }
                        }
                    }
                }.start();
            }
        } else {
            ShowErrorMessage(context, "İnternet bağlantı hatası");
        }
    }

    /**
     * Looks up the licence for this device's ANDROID_ID and returns its Status. On failure it
     * shows the returned Message, posted to the UI thread because login calls this from its
     * background thread.
     */
    boolean CheckLicence() {
        String identifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        final Licence lic = Licence.Check(identifier);
        if (!lic.Status) {
            runOnUiThread(new Runnable() {
                public void run() {
                    ShowErrorMessage(context, lic.Message);
                }
            });
        }

        return lic.Status;
    }
}
