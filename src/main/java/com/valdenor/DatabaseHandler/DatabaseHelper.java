/*
 * Keeps a local SQLite store of devices, registered devices and per-key time records, and offers
 * insert, update and lookup helpers over it. Callers get the one shared helper through
 * getInstance, and SQLiteOpenHelper runs onCreate to build the three tables the first time a
 * database is opened. Write helpers put ContentValues into a single table. Lookup helpers run a
 * parameterised query on one column and either read the first row or collect every row into model
 * objects. The authentication key string links a Register_Device row to its Add_Time row, so
 * lookups by that key on either table find related records. Most writers and all the list readers
 * close the shared database when done, and the next get*Database call reopens it.
 */
package com.valdenor.DatabaseHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valdenor.model.AddTime;
import com.valdenor.model.DeviceData;
import com.valdenor.model.RegisterDevice;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "DeviceDatabase";

    // Table Names
    private static final String TABLE_DEVICE = "Device";
    private static final String TABLE_REGISTER_DEVICE= "Register_Device";
    private static final String TABLE_ADDTIME = "Add_Time";

    // Column Names
    private static final String KEY_ID = "id";
    /**
     * These column names are shared across tables: EmailId is in all three, DeviceId and
     * DeviceName are in Device and Register_Device, and AuthenticationKey and Products are in
     * Register_Device and Add_Time. Each constant is reused in every CREATE statement and query
     * that touches that column.
     */
    private static final String KEY_DEVICE_ID = "DeviceId";
    private static final String KEY_EMAIL = "EmailId";
    private static final String KEY_DEVICE_NAME = "DeviceName";
    private static final String KEY_AUTHENTICATION_KEY = "AuthenticationKey";
    private static final String KEY_PRODUCTS= "Products";
    private static final String KEY_STATUS= "Status";
    private static final String KEY_TIME= "Time";

    //Creating Singleton instance
    private static DatabaseHelper sInstance;

    /**
     * Creates the single helper lazily; synchronized so that two threads calling at once can't
     * both see null and build two helpers over the same database file.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    private DatabaseHelper(Context context) {
        // A null CursorFactory selects the default cursor; the version number decides whether
        // onUpgrade runs against an existing file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(true);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Device rows are unique by DeviceId and also by DeviceName, so an insert repeating either
        // value fails; addOrUpdateUser relies on the DeviceId uniqueness to see at most one
        // updated row.
        String CREATE_DEVICE_TABLE = "CREATE TABLE " + TABLE_DEVICE +
                "(" +
                KEY_ID + " INTEGER PRIMARY KEY," + // Define a primary key
                KEY_DEVICE_ID + " TEXT unique," +
                KEY_EMAIL + " TEXT," +
                KEY_DEVICE_NAME + " TEXT unique" +

                ")";
        // Only DeviceId is unique here, so several devices may share an authentication key or a
        // name, as addRegisterDevice3 and addRegisterDevice4 share one key.
        String CREATE_REGISTER_DEVICE_TABLE = "CREATE TABLE " + TABLE_REGISTER_DEVICE +
                "(" +
                KEY_ID + " INTEGER PRIMARY KEY," + // Define a primary key
                KEY_DEVICE_ID + " TEXT unique," +
                KEY_EMAIL + " TEXT," +
                KEY_DEVICE_NAME + " TEXT," +
                KEY_AUTHENTICATION_KEY + " TEXT," +
                KEY_PRODUCTS + " TEXT," +
                KEY_STATUS + " TEXT" +
                ")";
        // Add_Time is keyed by the authentication key, so each key has at most one time record and
        // a second insert with the same key is rejected.
        String CREATE_ADDTIME_TABLE = "CREATE TABLE " + TABLE_ADDTIME +
                "(" +
                KEY_AUTHENTICATION_KEY + " TEXT PRIMARY KEY," + // Define a primary key
                KEY_TIME + " TEXT," +
                KEY_PRODUCTS + " TEXT," +
                KEY_EMAIL + " TEXT" +
                ")";
        // SQLiteOpenHelper wraps onCreate in a transaction, so if any of these statements throws,
        // none of the tables is kept.
        db.execSQL(CREATE_DEVICE_TABLE);
        db.execSQL(CREATE_REGISTER_DEVICE_TABLE);
        db.execSQL(CREATE_ADDTIME_TABLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the stored version differs from DATABASE_VERSION; it drops only the
        // Device table before reusing onCreate.
        if (oldVersion != newVersion) {
            // Drop the device table and recreate the tables
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
            onCreate(db);
        }
    }
    /**
     * Upserts one Device row keyed by DeviceId and returns its primary key, or -1 when nothing was
     * committed. The update, the id read-back and the insert all share one transaction, which is
     * kept only once setTransactionSuccessful is reached.
     */
    public long addOrUpdateUser(DeviceData user) {
        SQLiteDatabase db = getWritableDatabase();
        long userId = -1;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Every column is written on both paths, so an update also replaces the stored email
            // and device name.
            values.put(KEY_DEVICE_ID, user.getDeviceId());
            values.put(KEY_EMAIL, user.getEmailid());
            values.put(KEY_DEVICE_NAME, user.getDeviceName());

            // First try to update the device in case it already exists in the database
            // This assumes device ids are unique
            int rows = db.update(TABLE_DEVICE, values, KEY_DEVICE_ID+  "= ?", new String[]{user.getDeviceId()});
            // Check if update succeeded
            if (rows == 1) {
                // Get the primary key of the row we just updated
                String usersSelectQuery = String.format("SELECT %s FROM %s WHERE %s = ?",
                        KEY_ID, TABLE_DEVICE, KEY_DEVICE_ID);
                // DeviceId is unique, so the update touches 0 or 1 rows; on 1 this reads back that
                // row's id, e.g. device "A" stored with id 5 gives 5.
                Cursor cursor = db.rawQuery(usersSelectQuery, new String[]{String.valueOf(user.getDeviceId())});
                try {
                    // If the row can't be read back, success is never marked, endTransaction rolls
                    // the update back, and userId stays -1.
                    if (cursor.moveToFirst()) {
                        userId = cursor.getInt(0);
                        db.setTransactionSuccessful();
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // device with this id did not already exist, so insert it
                userId = db.insertOrThrow(TABLE_DEVICE, null, values);
                // Reached when no row matched. insertOrThrow returns the new row id; a clash on
                // the unique DeviceName throws before this line, so success is not marked and the
                // insert is rolled back.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // An exception thrown before success is marked is only logged; the caller receives -1
            // and the transaction is rolled back below.
            Log.d("Error", "Error while trying to add or update user");
        } finally {
            // endTransaction commits only if success was marked and rolls back otherwise; it sits
            // in finally so the transaction is ended on every path.
            db.endTransaction();
        }
        return userId;
    }
    /**
     * Inserts one Register_Device row from the model. insert returns -1 instead of throwing on a
     * constraint clash, so a repeated DeviceId leaves the existing row as it was.
     */
    public void addRegisterDevice(RegisterDevice registerDevice) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DEVICE_ID, registerDevice.getDeviceId());
        values.put(KEY_EMAIL, registerDevice.getEmailid());
        values.put(KEY_DEVICE_NAME, registerDevice.getDeviceName());
        values.put(KEY_AUTHENTICATION_KEY, registerDevice.getAuthenticationKey());
        values.put(KEY_PRODUCTS, registerDevice.getProducts());
        values.put(KEY_STATUS, registerDevice.getStatus());

        db.insert(TABLE_REGISTER_DEVICE, null, values);
        // Closing the shared helper's database here means the next getWritableDatabase or
        // getReadableDatabase call opens it again.
        db.close();
    }
    /**
     * Seeds a fixed sample registered device whose key matches the Add_Time row written by
     * addTime1. A second call hits the unique DeviceId and inserts nothing.
     */
    public void addRegisterDevice1() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DEVICE_ID, "Demo123");
        values.put(KEY_DEVICE_NAME, "samsung");
        values.put(KEY_AUTHENTICATION_KEY, "0123456789");
        values.put(KEY_EMAIL, "demo@example.com");
        values.put(KEY_PRODUCTS, " Pro Cleaner");
        values.put(KEY_STATUS, "Good");

        db.insert(TABLE_REGISTER_DEVICE, null, values);
        db.close();
    }
    /**
     * Sample device whose key matches addTime2's row; addRegisterDevice3 uses the same device
     * name, which Register_Device allows because only DeviceId is unique there.
     */
    public void addRegisterDevice2() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DEVICE_ID, "1234Dfcdgfgbg");
        values.put(KEY_DEVICE_NAME, "officepc");
        values.put(KEY_AUTHENTICATION_KEY, "1234567890");
        values.put(KEY_EMAIL, "demo@example.com");
        values.put(KEY_PRODUCTS, " Professional");
        values.put(KEY_STATUS, "Critical");

        db.insert(TABLE_REGISTER_DEVICE, null, values);
        db.close();
    }
    /**
     * Sample device that shares its key with addRegisterDevice4, so get_Device_list for that key
     * returns both, and both map to the single addTime3 row.
     */
    public void addRegisterDevice3() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DEVICE_ID, "1234Dfcdg");
        values.put(KEY_DEVICE_NAME, "officepc");
        values.put(KEY_AUTHENTICATION_KEY, "1234512345");
        values.put(KEY_EMAIL, "demo@example.com");
        values.put(KEY_PRODUCTS, " Business");
        values.put(KEY_STATUS, "Poor");

        db.insert(TABLE_REGISTER_DEVICE, null, values);
        db.close();
    }
    /**
     * Fourth sample device: it has the same key as addRegisterDevice3 but a distinct DeviceId and
     * a different status.
     */
    public void addRegisterDevice4() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DEVICE_ID, "1234Df");
        values.put(KEY_DEVICE_NAME, "Laptop");
        values.put(KEY_AUTHENTICATION_KEY, "1234512345");
        values.put(KEY_EMAIL, "demo@example.com");
        values.put(KEY_PRODUCTS, " Business");
        values.put(KEY_STATUS, "Good");

        db.insert(TABLE_REGISTER_DEVICE, null, values);
        db.close();
    }

    /**
     * Seeds one Add_Time row for a fixed key. Because the key is the primary key, repeated calls
     * fail quietly inside insert and the first row stays as it was.
     */
    public void addTime1() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_AUTHENTICATION_KEY, "0123456789");
        values.put(KEY_TIME, "20 Days Left");
        values.put(KEY_PRODUCTS, " Pro Cleaner");
        values.put(KEY_EMAIL, "demo@example.com");

        db.insert(TABLE_ADDTIME, null, values);
        db.close();
    }
    /**
     * Time is stored as display text, not as a number, so later lookups match it only by exact
     * string.
     */
    public void addTime2() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_AUTHENTICATION_KEY, "1234567890");
        values.put(KEY_TIME, "15 Days Left");
        values.put(KEY_PRODUCTS, " Professional");
        values.put(KEY_EMAIL, "demo@example.com");


        db.insert(TABLE_ADDTIME, null, values);
        db.close();
    }
    /**
     * This key is shared by two sample registered devices, so one time record serves both of them.
     */
    public void addTime3() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_AUTHENTICATION_KEY, "1234512345");
        values.put(KEY_TIME, "10 Days Left");
        values.put(KEY_PRODUCTS, " Business");
        values.put(KEY_EMAIL, "demo@example.com");


        db.insert(TABLE_ADDTIME, null, values);
        db.close();
    }
    /**
     * Its key matches none of the sample registered devices, and it stores an empty product string
     * rather than null.
     */
    public void addTime4() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_AUTHENTICATION_KEY, "1010110101");
        values.put(KEY_TIME, "20 Days Left");
        values.put(KEY_PRODUCTS, "");
        values.put(KEY_EMAIL, "abc@example.com");

        db.insert(TABLE_ADDTIME, null, values);
        db.close();
    }
    /**
     * Only the email comes from the caller and the key is fixed. After the first successful call,
     * every later call is rejected by the primary key, so the first email stays.
     */
    public void addTime5(String email) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_AUTHENTICATION_KEY, "1111111111");
        values.put(KEY_TIME, "20 Days Left");
        values.put(KEY_PRODUCTS, " Pro Cleaner");
        values.put(KEY_EMAIL, email);

        db.insert(TABLE_ADDTIME, null, values);
        db.close();
    }

    /**
     * Sets Time on the Add_Time row for key. A key with no row updates 0 rows and nothing changes;
     * the row count from update is not returned.
     */
    public void updateTime(String key, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TIME, time);
        db.update(TABLE_ADDTIME, values, KEY_AUTHENTICATION_KEY + "=?",new String[] {key} );
        db.close();
    }

    /**
     * Returns 1 when a Device row has this DeviceId and -1 otherwise, so the result is a presence
     * flag rather than the row id. It closes the cursor but leaves the database open.
     */
    public int getIdForString(String value){
        int res = -1;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_DEVICE, new String[]{"id"},KEY_DEVICE_ID +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            res = 1;
        }
        if(cursor!=null){
            cursor.close();
        }
        return res;
    }
    /**
     * Runs the same presence test against Register_Device, e.g. 1 for a seeded sample DeviceId and
     * -1 for an unknown one.
     */
    public int checkDeviceId(String value){
        int res = -1;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_REGISTER_DEVICE, new String[]{"id"},KEY_DEVICE_ID +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            res = 1;
        }
        if(cursor!=null){
            cursor.close();
        }
        return res;
    }
    /**
     * Returns the authentication key stored for a registered DeviceId, or null when no row matches
     * or the column is null; DeviceId uniqueness means at most one row is read.
     */
    public String getActivationKey(String value){
        String itemname = null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_REGISTER_DEVICE, new String[]{"id", KEY_DEVICE_ID, KEY_AUTHENTICATION_KEY},KEY_DEVICE_ID +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null&& cursor.getCount()>0){
            cursor.moveToFirst();
            itemname=cursor.getString(cursor.getColumnIndex(KEY_AUTHENTICATION_KEY));
        }
        if(cursor!=null){
            cursor.close();
        }
        return itemname;
    }
    /**
     * Looks the key up in Add_Time and returns the same string when a record exists, so a non-null
     * result means the key has a time record.
     */
    public String CheckActivationKey(String value) {
        String itemname = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_ADDTIME, new String[]{KEY_AUTHENTICATION_KEY}, KEY_AUTHENTICATION_KEY + "=?", new String[]{value}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            itemname = cursor.getString(cursor.getColumnIndex(KEY_AUTHENTICATION_KEY));
        }
        if (cursor != null) {
            cursor.close();
        }
        return itemname;
    }
    /**
     * Returns a key whose Add_Time row has this email. Email is not unique, so when several rows
     * match, only the first row the query yields is returned; no ORDER BY fixes which one that is.
     */
    public String check_email(String value) {
        String itemname = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_ADDTIME, new String[]{KEY_AUTHENTICATION_KEY}, KEY_EMAIL + "=?", new String[]{value}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            itemname = cursor.getString(cursor.getColumnIndex(KEY_AUTHENTICATION_KEY));
        }
        if (cursor != null) {
            cursor.close();
        }
        return itemname;
    }

    /**
     * Reports whether any Add_Time row has this email; it runs the same query as check_email
     * without reading a value.
     */
    public Boolean CheckEmailid(String value){
        Boolean check = false;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_ADDTIME, new String[]{KEY_AUTHENTICATION_KEY},KEY_EMAIL +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            check = true;
        }
        if(cursor!=null){
            cursor.close();
        }
        return check;
    }
    /**
     * Reads the email from the Device table, not Register_Device, so a device stored only through
     * addRegisterDevice gives null here. getEmail runs the same query.
     */
    public String getEmailid(String value){
        String itemname = null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_DEVICE, new String[]{"id", KEY_DEVICE_ID, KEY_EMAIL},KEY_DEVICE_ID +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            itemname=cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
        }
        if(cursor!=null){
            cursor.close();
        }
        return itemname;
    }
    /**
     * Returns the Products text exactly as stored, including any leading space, e.g. " Pro
     * Cleaner" for the addTime1 key.
     */
    public String getProductName(String value){
        String itemname = null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_ADDTIME, new String[]{KEY_PRODUCTS},KEY_AUTHENTICATION_KEY +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            itemname=cursor.getString(cursor.getColumnIndex(KEY_PRODUCTS));
        }
        if(cursor!=null){
            cursor.close();
        }
        return itemname;
    }
    /**
     * Same query and result as check_email: the first matching key for the email.
     */
    public String getAuthenticationKey(String value){
        String itemname = null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_ADDTIME, new String[]{KEY_AUTHENTICATION_KEY},KEY_EMAIL +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            itemname=cursor.getString(cursor.getColumnIndex(KEY_AUTHENTICATION_KEY));
        }
        if(cursor!=null){
            cursor.close();
        }
        return itemname;
    }
    /**
     * Finds a key by exact Time text. "20 Days Left" is stored by addTime1, addTime4 and addTime5,
     * so which key comes back depends on row order.
     */
    public String getAKontime(String value){
        String itemname = null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_ADDTIME, new String[]{KEY_AUTHENTICATION_KEY},KEY_TIME +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null&& cursor.getCount()>0){
            cursor.moveToFirst();
            itemname=cursor.getString(cursor.getColumnIndex(KEY_AUTHENTICATION_KEY));
        }
        if(cursor!=null){
            cursor.close();
        }
        return itemname;
    }
    /**
     * Returns the time string for the key, or null if the key has no Add_Time row.
     */
    public String getTime(String value){
        String itemname = null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_ADDTIME, new String[]{KEY_TIME},KEY_AUTHENTICATION_KEY +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null&& cursor.getCount()>0){
            cursor.moveToFirst();
            itemname=cursor.getString(cursor.getColumnIndex(KEY_TIME));
        }
        if(cursor!=null){
            cursor.close();
        }
        return itemname;
    }
    /**
     * Only the first row is read; because DeviceId is unique in Device, at most one row can match.
     */
    public String getEmail(String value){
        String itemname = null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_DEVICE, new String[]{"id", KEY_DEVICE_ID, KEY_EMAIL},KEY_DEVICE_ID +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            itemname=cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
        }
        if(cursor!=null){
            cursor.close();
        }
        return itemname;
    }
    /**
     * Returns a registered device's status by key. Several devices can share a key, as the two
     * samples with "Poor" and "Good" do, and only the first row read is returned.
     */
    public String getStatus(String value){
        String itemname = null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_REGISTER_DEVICE, new String[]{"Status"},KEY_AUTHENTICATION_KEY +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null&& cursor.getCount()>0){
            cursor.moveToFirst();
            itemname=cursor.getString(cursor.getColumnIndex("Status"));
        }
        if(cursor!=null){
            cursor.close();
        }
        return itemname;
    }
    /**
     * Works the reverse of getAuthenticationKey: it returns the email on the Add_Time row for a
     * key, or null if there is none.
     */
    public String getEmailofKey(String value){
        String itemname = null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_ADDTIME, new String[]{KEY_EMAIL},KEY_AUTHENTICATION_KEY +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null&& cursor.getCount()>0){
            cursor.moveToFirst();
            itemname=cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
        }
        if(cursor!=null){
            cursor.close();
        }
        return itemname;
    }
    /**
     * Reads the email from Register_Device by DeviceId, unlike getEmailid, which reads the Device
     * table.
     */
    public String getEmailfromregister(String value){
        String itemname = null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.query(TABLE_REGISTER_DEVICE, new String[]{KEY_EMAIL},KEY_DEVICE_ID +"=?",new String[]{value},null,null,null,null);
        if(cursor!=null&& cursor.getCount()>0){
            cursor.moveToFirst();
            itemname=cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
        }
        if(cursor!=null){
            cursor.close();
        }
        return itemname;
    }

    /**
     * Collects every Add_Time row into AddTime objects, with no filter or ordering, in the order
     * SQLite returns them. The database is closed afterwards.
     */
    public List<AddTime> getLowesttime(){
        List<AddTime> addTimes = new ArrayList<>();
        // Select All Query
        String query= "SELECT * FROM "+ TABLE_ADDTIME ;

        SQLiteDatabase db = this.getReadableDatabase();

        try{
            Cursor cursor = db.rawQuery(query, null);
            try{
                if(cursor.moveToFirst()){
                    do{
                        String AuthenticationKey=cursor.getString(cursor.getColumnIndex(KEY_AUTHENTICATION_KEY));
                        String Time=cursor.getString(cursor.getColumnIndex(KEY_TIME));
                        String Emailid =cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
                        String Productname =cursor.getString(cursor.getColumnIndex(KEY_PRODUCTS));
                        // Product is passed before email, the same AddTime argument order used in
                        // get_Product_Time_Records.
                        addTimes.add(new AddTime(AuthenticationKey,Time,Productname,Emailid));

                    }while(cursor.moveToNext());


                }

            }
            finally{
                // The cursor is closed in its own finally with errors swallowed, so a failure to
                // close it can't skip closing the database below.
                try{
                    cursor.close();
                }catch(Exception e){
                }
            }
        } finally {
            try {
                // Closing the shared database ends this read; later calls reopen it through
                // getReadableDatabase.
                db.close();
            } catch (Exception e) {
            }
        }
        return addTimes;
    }


    /**
     * The argument is matched against DeviceId, so the list holds zero or one record because
     * DeviceId is unique in Register_Device.
     */
    public List<RegisterDevice> get_Register_Device_Records(String mail) {
        List<RegisterDevice> registerDevices = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.query(TABLE_REGISTER_DEVICE, new String[]{"id", KEY_DEVICE_ID, KEY_EMAIL, KEY_DEVICE_NAME, KEY_AUTHENTICATION_KEY, KEY_PRODUCTS, KEY_STATUS}, KEY_DEVICE_ID + "=?", new String[]{mail}, null, null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        String Deviceid = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_ID));
                        String Emailid = cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
                        String Devicename = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_NAME));
                        String AuthenticationKey = cursor.getString(cursor.getColumnIndex(KEY_AUTHENTICATION_KEY));
                        String Products = cursor.getString(cursor.getColumnIndex(KEY_PRODUCTS));
                        String Status = cursor.getString(cursor.getColumnIndex(KEY_STATUS));

                        // Arguments are passed as id, name, email, key, products, status. This
                        // order must match the RegisterDevice constructor.
                        registerDevices.add(new RegisterDevice(Deviceid, Devicename, Emailid, AuthenticationKey, Products, Status));

                    } while (cursor.moveToNext());


                }

            }
            finally{
                try{
                    cursor.close();
                }catch(Exception e){
                }
            }
        } finally {
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return registerDevices;
    }



    /**
     * Returns every Add_Time row whose email equals the argument; an email with no rows gives an
     * empty list, not null.
     */
    public List<AddTime> get_Product_Time_Records(String mail) {
        List<AddTime> addTimes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.query(TABLE_ADDTIME, new String[]{KEY_AUTHENTICATION_KEY, KEY_TIME, KEY_EMAIL, KEY_PRODUCTS}, KEY_EMAIL + "=?", new String[]{mail}, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    do {

                        String AuthenticationKey = cursor.getString(cursor.getColumnIndex(KEY_AUTHENTICATION_KEY));
                        String Time = cursor.getString(cursor.getColumnIndex(KEY_TIME));
                        String Emailid = cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
                        String Productname = cursor.getString(cursor.getColumnIndex(KEY_PRODUCTS));
                        addTimes.add(new AddTime(AuthenticationKey, Time, Productname, Emailid));

                    } while (cursor.moveToNext());


                }

            }
            finally{
                try{
                    cursor.close();
                }catch(Exception e){
                }
            }
        } finally {
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return addTimes;
    }


    /**
     * Returns the Device rows for one DeviceId, so there is at most one element; an empty list
     * means no Device row exists for that id.
     */
    public List<DeviceData> get_Device_Data(String key){
        List<DeviceData> devices=new ArrayList<DeviceData>();
        SQLiteDatabase db=getReadableDatabase();
        try{
            Cursor cursor=db.query(TABLE_DEVICE, new String[]{"id", KEY_DEVICE_ID, KEY_EMAIL, KEY_DEVICE_NAME}, KEY_DEVICE_ID + "=?", new String[]{key}, null, null, null, null);
            try{
                if(cursor.moveToFirst()){
                    do{
                        String Deviceid=cursor.getString(cursor.getColumnIndex(KEY_DEVICE_ID));
                        String Emailid=cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
                        String Devicename=cursor.getString(cursor.getColumnIndex(KEY_DEVICE_NAME));

                        // The argument order is id, name, email; swapping two of these String
                        // arguments would still compile but would put the values into the wrong
                        // fields.
                        devices.add(new DeviceData(Deviceid,Devicename,Emailid));
                    }while(cursor.moveToNext());

                }

            }
            finally{
                try{
                    cursor.close();
                }catch(Exception e){
                }
            }
        } finally {
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return devices;
    }

    /**
     * Returns every registered device that shares one authentication key; e.g. the key used by
     * addRegisterDevice3 and addRegisterDevice4 yields two entries.
     */
    public List<RegisterDevice> get_Device_list(String key){
        List<RegisterDevice> registerDevices = new ArrayList<>();
        SQLiteDatabase db=getReadableDatabase();
        try{
            // "Status" is the same column as KEY_STATUS, which the loop reads by index;
            // getColumnIndex would return -1 for any column left out of this projection.
            Cursor cursor=db.query(TABLE_REGISTER_DEVICE, new String[]{"id", KEY_DEVICE_ID, KEY_EMAIL, "Status", KEY_DEVICE_NAME, KEY_PRODUCTS, KEY_AUTHENTICATION_KEY},KEY_AUTHENTICATION_KEY + "=?", new String[]{key}, null, null, null, null);


            try{
                if(cursor.moveToFirst()){
                    do{

                        String Deviceid=cursor.getString(cursor.getColumnIndex(KEY_DEVICE_ID));
                        String Emailid=cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
                        String Devicename=cursor.getString(cursor.getColumnIndex(KEY_DEVICE_NAME));
                        String AuthenticationKey = cursor.getString(cursor.getColumnIndex(KEY_AUTHENTICATION_KEY));
                        String Products = cursor.getString(cursor.getColumnIndex(KEY_PRODUCTS));
                        String Status = cursor.getString(cursor.getColumnIndex(KEY_STATUS));

                        // The device name is passed second and the email third, as the
                        // RegisterDevice constructor takes them.
                        registerDevices.add(new RegisterDevice(Deviceid, Devicename, Emailid, AuthenticationKey, Products, Status));
                    }while(cursor.moveToNext());

                }

            }
            finally{
                try{
                    cursor.close();
                }catch(Exception e){
                }
            }
        } finally {
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return registerDevices;
    }
}
