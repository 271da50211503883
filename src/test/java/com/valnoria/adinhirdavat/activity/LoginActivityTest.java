/*
 * Drives LoginActivity under Robolectric against the SoapStandIn service. Each test fills the
 * three fields, clicks the button or uses the keyboard's done action, then polls the main looper
 * for the dialog or started activity the login produces. setUp points the data layer at the
 * service, installs the in-memory keystore and clears the customer and salesman on the static
 * Session.Current, which outlives each test. The service refuses every licence check, so tests
 * that must get past it open BehindLicenceCheck. Saved logins are checked through DatabaseHandler,
 * including that the stored password column differs from the typed one.
 */
package com.valnoria.adinhirdavat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valnoria.adinhirdavat.Local.DatabaseHandler;
import com.valnoria.adinhirdavat.Local.User;
import com.valnoria.adinhirdavat.StandInService;
import com.valnoria.adinhirdavat.helper.GlobalSettings;
import com.valnoria.adinhirdavat.model.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.AndroidKeyStoreStandIn;
import standin.SoapStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Begins behind the licence check, which the stand-in service always refuses. */
    public static class BehindLicenceCheck extends LoginActivity {
        /**
         * This override works because CheckLicence is package-private in LoginActivity and this
         * class is in the same package; a protected or public original would reject the weaker
         * access.
         */
        @Override
        boolean CheckLicence() {
            return true;
        }
    }

    /**
     * The service starts once per JVM, so its SESSIONS map, like Session.Current, carries over
     * between tests.
     */
    @Before
    public void setUp() throws Exception {
        StandInService.use();
        AndroidKeyStoreStandIn.install();
        // Without this, a customer from an earlier test would still be set when the salesman test
        // asserts that Customer is null.
        Session.Current.Customer = null;
        Session.Current.Salesman = null;
    }

    /**
     * setup() runs create, start and resume, so any saved login has filled the fields before the
     * test reads them.
     */
    private static <T extends LoginActivity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * All three fields are set, blanks included, so each call starts from exactly these values
     * whatever an earlier call left.
     */
    private static void login(LoginActivity activity, String customerCode, String userCode, String password) {
        activity.editTextCustomerCode.setText(customerCode);
        activity.editTextUserCode.setText(userCode);
        activity.editTextPassword.setText(password);
        activity.buttonLogin.performClick();
    }

    /** Runs the main thread until the message that the login shows, and returns its text. */
    private static String awaitMessage() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds: each round runs the main looper's queued
        // work, then sleeps so work on other threads can post more.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A ProgressDialog is passed over, so a progress indicator shown while the call runs
            // is not taken for the result.
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog))
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            Thread.sleep(50);
        }
        // fail throws an AssertionError, so the return after it is never reached; the method still
        // needs one.
        fail("no message shown");
        return null;
    }

    /**
     * Polls like awaitMessage, but for a started Intent; getNextStartedActivity removes the Intent
     * it gives, so each started activity is returned once.
     */
    private static Intent awaitStarted(LoginActivity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(50);
        }
        fail("nothing started");
        return null;
    }

    /**
     * Requires exactly one saved row, so a later login must replace the saved one rather than add
     * another.
     */
    private static void assertSaved(DatabaseHandler db, String customerCode, String userCode, String password, String loginType) {
        List<User> users = db.getAllUsers();
        assertEquals(1, users.size());
        assertEquals(customerCode, users.get(0).CustomerCode);
        assertEquals(userCode, users.get(0).UserCode);
        assertEquals(password, users.get(0).Password);
        assertEquals(loginType, users.get(0).LoginType);
    }

    @Test
    public void loginScreenOpens() {
        LoginActivity activity = open(LoginActivity.class);
        assertEquals("Müşteri kodu", activity.editTextCustomerCode.getHint().toString());
        assertEquals("Kullanıcı kodu", activity.editTextUserCode.getHint().toString());
        assertEquals("Şifre", activity.editTextPassword.getHint().toString());
        assertEquals("Giriş", activity.buttonLogin.getText().toString());
        assertEquals("Tarayıcıda aç", activity.checkBrowser.getText().toString());
        // Unchecked by default, and as the last two tests show, an unchecked box opens the session
        // in BrowserActivity.
        assertFalse(activity.checkBrowser.isChecked());
    }

    @Test
    public void savedLoginFillsTheFieldsAndOnlyTheFirstIsKept() {
        // Two rows are saved before the activity opens; the screen shows the first (C100), and
        // only that row remains afterwards.
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addUser(new User("C100", "ali", "1234", "0"));
        db.addUser(new User("", "S10", "5678", "1"));
        LoginActivity activity = open(LoginActivity.class);
        assertEquals("C100", activity.editTextCustomerCode.getText().toString());
        assertEquals("ali", activity.editTextUserCode.getText().toString());
        assertEquals("1234", activity.editTextPassword.getText().toString());
        assertSaved(db, "C100", "ali", "1234", "0");
    }

    @Test
    public void inputChecksFromTheButtonAndTheKeyboard() throws Exception {
        LoginActivity activity = open(LoginActivity.class);
        login(activity, "C100", "", "1234");
        assertEquals("Kullanıcı kodu boş bırakılamaz", awaitMessage());
        activity.editTextUserCode.setText("ali");
        activity.editTextPassword.setText("");
        // The keyboard's done action on the password field runs the same checks as the button.
        activity.editTextPassword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Şifre boş bırakılamaz", awaitMessage());
        // With no active network, CheckInternetConnection is false even though every field is now
        // filled, giving the connection message.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.editTextPassword.setText("1234");
        activity.editTextPassword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("İnternet bağlantı hatası", awaitMessage());
    }

    @Test
    public void customerLoginChecksCodesAndPassword() throws Exception {
        LoginActivity activity = open(LoginActivity.class);
        // 4321 matches no customer account, so the service answers null and the login failure is
        // shown.
        login(activity, "C100", "ali", "4321");
        assertEquals("Giriş yapılamadı", awaitMessage());
        login(activity, "C100", "ali", "1234");
        // The text is not checked; the call only waits for the login to finish before Session is
        // read.
        awaitMessage();
        assertEquals("Demir Yapı Ltd.", Session.Current.Customer.Name);
        // 21 is the user id returned for C100/ali, the same one the licence message reports.
        assertEquals(21, Session.Current.Customer.Users.Id);
    }

    @Test
    public void salesmanLoginWithoutCustomerCode() throws Exception {
        LoginActivity activity = open(LoginActivity.class);
        // An empty customer code makes this a salesman login, and Session records that type even
        // when the password is wrong.
        login(activity, "", "S10", "1234");
        assertEquals("Giriş yapılamadı", awaitMessage());
        assertEquals(Session.LoginType.Salesman, Session.Current.LoginType);
        login(activity, "", "S10", "5678");
        awaitMessage();
        assertEquals("Ayşe Kaya", Session.Current.Salesman.Name);
        // Customer was cleared in setUp, so null here shows the salesman login did not set one.
        assertNull(Session.Current.Customer);
    }

    @Test
    public void licenceCheckGetsTheUsersIdsAndShowsTheRefusal() throws Exception {
        LoginActivity activity = open(LoginActivity.class);
        // ANDROID_ID is set after the activity opened, yet it appears in the message, so it is
        // read at login time.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        login(activity, "C100", "ali", "1234");
        // The refusal echoes what the check sent: device type 1, user type 0 for a customer, user
        // 21 and customer 7 for C100/ali.
        assertEquals("Bu cihaz için lisans yok (cihaz dev-42, cihaz tipi 1, kullanıcı tipi 0, kullanıcı 21, müşteri 7)", awaitMessage());
        login(activity, "", "S10", "5678");
        // For a salesman the user type is 1, and both the user and customer fields carry the
        // salesman's id 3.
        assertEquals("Bu cihaz için lisans yok (cihaz dev-42, cihaz tipi 1, kullanıcı tipi 1, kullanıcı 3, müşteri 3)", awaitMessage());
        // A refused licence neither starts an activity nor saves the login.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, new DatabaseHandler(activity).getAllUsers().size());
    }

    @Test
    public void behindTheLicenceCheckTheSessionOpensInBrowserActivity() throws Exception {
        // Opened on an empty table, so the fields stay blank; the two rows added next must be
        // replaced by the one successful login.
        LoginActivity activity = open(BehindLicenceCheck.class);
        DatabaseHandler db = new DatabaseHandler(activity);
        db.addUser(new User("C200", "veli", "abcd", "0"));
        db.addUser(new User("", "S10", "5678", "1"));
        login(activity, "C100", "ali", "1234");
        // With the browser box unchecked, the session opens in BrowserActivity.
        Intent started = awaitStarted(activity);
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // The key is loginType:userId:usersId, so GetSession got type 0, the customer's id 7 as
        // userId and its user 21.
        assertEquals(GlobalSettings.B2bAddress + SoapStandIn.SESSIONS.get("0:7:21"), GlobalSettings.Session);
        assertSaved(db, "C100", "ali", "1234", "0");
        // Read straight from SQLite: the stored password must differ from the typed one, while
        // getAllUsers gives it back as typed.
        Cursor stored = db.getReadableDatabase().rawQuery("SELECT Password FROM User", null);
        stored.moveToFirst();
        assertNotEquals("1234", stored.getString(0));
        stored.close();
    }

    @Test
    public void behindTheLicenceCheckTheLoginIsSavedAndTheBrowserCanOpen() throws Exception {
        LoginActivity activity = open(BehindLicenceCheck.class);
        DatabaseHandler db = new DatabaseHandler(activity);
        // Ticking the box makes the login send the session address out as an ACTION_VIEW Intent
        // instead of opening BrowserActivity.
        activity.checkBrowser.setChecked(true);
        login(activity, "", "S10", "5678");
        Intent started = awaitStarted(activity);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Key 1:3:1 means salesman type 1, salesman id 3 as userId and usersId 1.
        assertEquals(GlobalSettings.B2bAddress + SoapStandIn.SESSIONS.get("1:3:1"), started.getDataString());
        assertSaved(db, "", "S10", "5678", "1");
        int id = db.getAllUsers().get(0).Id;
        activity.checkBrowser.setChecked(false);
        // This customer login must overwrite the saved salesman row and keep its Id, so the row is
        // updated, not deleted and added again.
        login(activity, "C100", "ali", "1234");
        awaitStarted(activity);
        assertSaved(db, "C100", "ali", "1234", "0");
        assertEquals(id, db.getAllUsers().get(0).Id);
    }
}
