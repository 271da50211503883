/*
 * Keeps saved login credentials (customer code, user code, password, login type) in a one-table
 * SQLite database on the device, with the password column encrypted. Every write path (addUser,
 * updateUser) passes the password through encryptPassword, and getAllUsers reverses it with
 * decryptPassword. Both use one AES-GCM key held in the Android Keystore under a fixed alias, so
 * stored passwords can only be read back on the device that holds that key. Rows are identified by
 * the autoincrement Id, which update and delete match on. A schema version change drops and
 * recreates the table, so all saved rows are lost.
 */
package com.valnoria.adinhirdavat.Local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.valnoria.adinhirdavat.helper.GlobalSettings;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = GlobalSettings.DatabaseUpgradeVersion;

    // Database Name
    private static final String DATABASE_NAME = GlobalSettings.FirmName;

    // User table name
    private static final String TABLE_USERNAME = "User";

    // User Table Columns names
    private static final String KEY_ID = "Id";
    /**
     * Column order in onCreate (Id, CustomerCode, UserCode, Password, Type) must match the indexes
     * 0 to 4 that getAllUsers reads from SELECT *.
     */
    private static final String KEY_CUSTOMERCODE = "CustomerCode";
    private static final String KEY_USERCODE = "UserCode";
    private static final String KEY_PASSWORD = "Password";
    /**
     * LoginActivity writes "1" here for a salesman login (empty customer code) and "0" for a
     * customer login.
     */
    private static final String KEY_LOGINTYPE = "Type";

    // Alias of the Android Keystore key that encrypts the stored passwords
    private static final String PASSWORD_KEY_ALIAS = "UserPassword";

    public DatabaseHandler(Context context) {
        // The database is opened lazily on the first getWritableDatabase or getReadableDatabase
        // call, which is when onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids start at 1, so a User whose Id is still the default 0 matches no row
        // in updateUser or deleteUser.
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USERNAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CUSTOMERCODE + " TEXT, "
                + KEY_USERCODE + " TEXT, " + KEY_PASSWORD + " TEXT, "
                + KEY_LOGINTYPE + " TEXT);";
        db.execSQL(CREATE_USER_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERNAME);
        // Create tables again
        onCreate(db);
    }

    // Adding new user
    public void addUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CUSTOMERCODE, user.CustomerCode);
        values.put(KEY_USERCODE, user.UserCode);
        // If encryption fails, the column gets null rather than the plain password.
        values.put(KEY_PASSWORD, encryptPassword(user.Password));
        values.put(KEY_LOGINTYPE, user.LoginType);

        db.insert(TABLE_USERNAME, null, values);
        db.close(); // Closing database connection
    }

    // Getting All Users
    public List<User> getAllUsers() {
        List<User> userList = new ArrayList<User>();
        String selectQuery = "SELECT  * FROM " + TABLE_USERNAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                // The INTEGER Id comes back as its text form, for example "3", which parseInt
                // turns back into 3.
                user.Id = Integer.parseInt(cursor.getString(0));
                user.CustomerCode = cursor.getString(1);
                user.UserCode = cursor.getString(2);
                // A row whose cipher text can't be decrypted still yields a User, with a null
                // Password instead of an exception.
                user.Password = decryptPassword(cursor.getString(3));
                user.LoginType = cursor.getString(4);
                userList.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return userList;
    }

    // Updating single user
    public int updateUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CUSTOMERCODE, user.CustomerCode);
        values.put(KEY_USERCODE, user.UserCode);
        values.put(KEY_PASSWORD, encryptPassword(user.Password));
        values.put(KEY_LOGINTYPE, user.LoginType);

        // Returns the number of rows changed: 1 when a row with this Id exists, 0 otherwise. All
        // four columns are rewritten, and the password is re-encrypted with a fresh IV.
        return db.update(TABLE_USERNAME, values, KEY_ID + " = ?", new String[]{String.valueOf(user.Id)});
    }

    // Deleting single user
    public void deleteUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USERNAME, KEY_ID + " = ?", new String[]{String.valueOf(user.Id)});
        db.close();
    }


    // Getting users Count
    public int getUserCount() {
        // Counts by fetching every row and asking the cursor for its size, so the result is the
        // number of rows in the table.
        String countQuery = "SELECT  * FROM " + TABLE_USERNAME;
        Cursor cursor = this.getReadableDatabase().rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // The key that encrypts the stored passwords, made in the Android Keystore on first use
    private static SecretKey getPasswordKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance has to be loaded before use, and it takes no input stream.
        keyStore.load(null);
        // Reusing the existing key keeps earlier rows decryptable; a new key would make every
        // stored password unreadable.
        if (keyStore.containsAlias(PASSWORD_KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(PASSWORD_KEY_ALIAS, null);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is limited to GCM with no padding, matching the "AES/GCM/NoPadding"
        // transformation used below; any other mode would be refused.
        keyGenerator.init(new KeyGenParameterSpec.Builder(PASSWORD_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return keyGenerator.generateKey();
    }

    // Stored as "IV:cipher text" in Base64, AES-GCM; null (no password kept) when it can't be encrypted
    private static String encryptPassword(String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is given, so the keystore picks a random one, which getIV then returns for
            // storage.
            cipher.init(Cipher.ENCRYPT_MODE, getPasswordKey());
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // For example, "abc" (3 bytes) encrypts to 19 bytes because GCM appends a 16-byte tag,
            // which is 28 Base64 characters. The 12-byte IV becomes 16 characters. Base64 never
            // contains ':', so the separator is unambiguous.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    // null when the stored value can't be decrypted, e.g. its key is not on this device
    private static String decryptPassword(String stored) {
        try {
            // A null column value throws here and is caught, so it yields null. parts[0] is the IV
            // and parts[1] is the cipher text with its tag.
            String[] parts = stored.split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag length matches the tag written during encryption. doFinal checks the
            // tag and throws on any altered value, which also ends in null.
            cipher.init(Cipher.DECRYPT_MODE, getPasswordKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
