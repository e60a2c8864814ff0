/*
 * Keeps two SQLite tables in one helper: complaints saved on the phone, each with a sync flag, and
 * a catalogue of offences keyed by offence id. Complaints are written by addDataValueOffline,
 * listed per sync value, read one at a time by id and removed by deleteComplaint. The offence
 * catalogue is filled in bulk, later given local image paths, and used to turn comma-joined id
 * lists into name lists and back. The writing methods close their connection, while the read
 * methods close only their cursors.
 */
package com.velvadex.trafficsentinel.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velvadex.trafficsentinel.Utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Both tables are built in onCreate and rebuilt from empty when the version changes.
 */
public class Database extends SQLiteOpenHelper {
    // Logcat tag
    private static final String TAG = Database.class.getSimpleName();

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "TrafficMitra";

    // Table Names
    public static final String TABLE_NAME = "TrafficMitraTable";
    /**
     * Holds the offence catalogue. Its rows are filled only by saveOffenceList and emptied by
     * deleteOffenceTable.
     */
    public static final String OFFENCE_TABLE_NAME = "OffenceTable";

    // Common column names
    public static final String ID = "id";
    //table_1
    public static final String COMMENT = "comment";
    public static final String IMAGE_URI = "imageUri";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ADDRESS = "address";
    /**
     * Queries always refer to this column through the constant, so the stored column name must not
     * be changed by itself.
     */
    public static final String RCNUMBER = "rcNumner";
    public static final String MANUAL_ADDRESS = "manualAddress";
    /**
     * Holds the survey time that the caller passes in, while TIMESTAMP holds the time the row was
     * saved.
     */
    public static final String CREATED_AT = "createdAt";
    public static final String TIMESTAMP = "timestamp";
    public static final String VIDEO_URI = "videoUri";
    public static final String OFFENCE_NAME = "offenceName";
    /**
     * Zero marks a complaint saved on the phone. getDataList and getDetailList select rows by this
     * value.
     */
    public static final String SYNC = "sync";

    //table_2
    public static final String OFFENCE_ID = "offenceId";
    public static final String SERVER_IMAGE_PATH = "serverImagePath";
    /**
     * Stays null after saveOffenceList until updateOffenceData fills it.
     */
    public static final String LOCAL_IMAGE_PATH = "localImagePath";
    public static final String REWARD_POINT = "rewardPoint";


    Context context;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context =context;
    }
    // Table Create Statements

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Coordinates are nullable DOUBLE values and sync defaults to 0. Every other complaint
        // field is stored as text.
        String CREATE_TABLE1 = "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                RCNUMBER + " TEXT, " +
                OFFENCE_NAME + " TEXT, " +
                COMMENT + " TEXT, " +
                IMAGE_URI + " TEXT, " +
                VIDEO_URI + " TEXT, " +
                LATITUDE + " DOUBLE DEFAULT NULL, " +
                LONGITUDE + " DOUBLE DEFAULT NULL, " +
                ADDRESS + " TEXT, " +
                MANUAL_ADDRESS + " TEXT, " +
                CREATED_AT + " TEXT, " +
                TIMESTAMP + " TEXT, " +
                SYNC + " INTEGER DEFAULT 0 );";
        Log.e("MAIN QUERY", CREATE_TABLE1);
        sqLiteDatabase.execSQL(CREATE_TABLE1);
        Log.e(TAG, "onCreate: Main table created successfully");

        // Nothing makes offenceId unique, so saving the list twice without deleteOffenceTable
        // stores every offence twice.
        String CREATE_TABLE2 = "CREATE TABLE " + OFFENCE_TABLE_NAME + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                OFFENCE_ID + " TEXT," +
                OFFENCE_NAME + " TEXT," +
                REWARD_POINT + " TEXT," +
                SERVER_IMAGE_PATH + " TEXT," +
                LOCAL_IMAGE_PATH + " TEXT" +
                ");";

        Log.e("OFFENCE TABLE QUERY", CREATE_TABLE2);
        sqLiteDatabase.execSQL(CREATE_TABLE2);
        Log.e(TAG, "onCreate: Offence table created successfully");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Upgrading discards every locally stored complaint and the offence catalogue.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + OFFENCE_TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    //  addDataValueOffline save complaint data in database
    public boolean addDataValueOffline( String rcNumber,String offenceName,String comment,String imageUri,String videoUri,String address,String manualAddress,double latitude, double longitude,int sync,String createdAt) {

        // createdAt holds the survey time, while TIMESTAMP holds the time of saving. Returns true
        // whenever nothing throws; the row id from insert, which is -1 when the insert fails, is
        // only logged.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(RCNUMBER, rcNumber);
            values.put(OFFENCE_NAME, offenceName);
            values.put(COMMENT, comment);
            // Coordinates go in as doubles, but the read methods fetch them with getString, so
            // callers receive them as text.
            values.put(LATITUDE, latitude);
            values.put(LONGITUDE, longitude);
            values.put(IMAGE_URI, imageUri);
            values.put(VIDEO_URI, videoUri);
            values.put(ADDRESS, address);
            values.put(MANUAL_ADDRESS, manualAddress);
            values.put(SYNC, sync);
            values.put(CREATED_AT, createdAt);
            values.put(TIMESTAMP, Util.getDateTime());
            Log.e(TAG, "addDataValueOffline: " +  values.toString());
            long rowid = db.insert(TABLE_NAME, null, values);
            Log.e("AddValueDatabase: ", String.valueOf(rowid));
            db.close(); // Closing database connection
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }


    //  saveOffenceList data in database
    public void saveOffenceList(ArrayList<HashMap<String, String>> offenceList){

        // No transaction is used. If one entry fails, the rows inserted before it stay and the
        // loop stops at the catch.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values;
            for (int j =0; j<offenceList.size();j++){
                values = new ContentValues();
                HashMap<String,String> hashMap = offenceList.get(j);
                // Each map needs offenceName, offenceId and serverImagePath. A missing key makes
                // toString throw, which ends the loop.
                values.put(OFFENCE_NAME, hashMap.get("offenceName").toString());
                values.put(OFFENCE_ID, hashMap.get("offenceId").toString());
                values.put(SERVER_IMAGE_PATH, hashMap.get("serverImagePath").toString());
                db.insert(OFFENCE_TABLE_NAME, null, values);
            }
            db.close(); // Closing database connection

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    //  getOffenceList return offenceList arraylist data from OFFENCE_TABLE_NAME
    public ArrayList<HashMap<String,String>> getOffenceList(){
        ArrayList<HashMap<String,String>> offencesList = new ArrayList<>();
        // The column order fixes the cursor indexes below. The key "imagePath" carries the local
        // image path, and an empty table gives an empty list.
        String selectQuery = "SELECT "+ OFFENCE_NAME+","+OFFENCE_ID+","+LOCAL_IMAGE_PATH+","+SERVER_IMAGE_PATH+" FROM "+ OFFENCE_TABLE_NAME ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("offenceName",cursor.getString(0));
                hashMap.put("offenceId",cursor.getString(1));
                hashMap.put("imagePath",cursor.getString(2));
                hashMap.put("serverImagePath",cursor.getString(3));
                offencesList.add(hashMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return offencesList;
    }

    //  updateOffenceData update value of table if row if found
    public void updateOffenceData(String imagePath,String offenceId ){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(LOCAL_IMAGE_PATH,imagePath);
            // Every row with this offence id is updated. An unknown id changes nothing and raises
            // no error.
            db.update(OFFENCE_TABLE_NAME,values,OFFENCE_ID + " = ?", new String[]{offenceId});
            db.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // get offencename form offenceId value
    public String getOffenceName(String[] offenceIds){
        // Names are joined in input order and ids without a row are skipped. For example, ids
        // ["3","9"] with only 3 stored as "A" build "A,", then the trailing comma is cut, giving
        // "A". An empty array gives "".
        String offenceNames = "";
        SQLiteDatabase db = this.getReadableDatabase();

        for (int i = 0; i < offenceIds.length; i++) {
            String selectQuery = "SELECT " + OFFENCE_NAME + " FROM " + OFFENCE_TABLE_NAME+" WHERE "+OFFENCE_ID +"=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(offenceIds[i])});

            // Only the first matching row is read, so duplicate catalogue entries add one name per
            // id.
            if (cursor.moveToFirst()) {
                offenceNames += cursor.getString(0)+",";
            }
            cursor.close();
        }

        if (!offenceNames.isEmpty()&&offenceNames.charAt(offenceNames.length()-1)==',') {
            offenceNames = offenceNames.substring(0, offenceNames.length()-1);
        }
        return offenceNames;
    }

    //  getOffenceId based on value of offences
    public String getOffenceId(String[] offences){
        // Mirrors getOffenceName. Each name is looked up, unknown names are dropped and the
        // matching ids are joined with commas, with no trailing comma.
        String offenceId = "";
        SQLiteDatabase db = this.getReadableDatabase();
        for (int i = 0; i < offences.length; i++) {
            String selectQuery = "SELECT " + OFFENCE_ID + " FROM " + OFFENCE_TABLE_NAME+" WHERE "+OFFENCE_NAME +"=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(offences[i])});

            if (cursor.moveToFirst()) {
                offenceId += cursor.getString(0) +",";
            }
            cursor.close();
        }

        if (!offenceId.isEmpty()&&offenceId.charAt(offenceId.length()-1)==',') {
            offenceId = offenceId.substring(0, offenceId.length()-1);
        }

        return offenceId;
    }

    //  getOffenceMap   return Offence map data
    public LinkedHashMap<String,String> getOffenceMap(){
        // Insertion order follows the cursor. A repeated id keeps its first position but takes the
        // last name read.
        LinkedHashMap<String,String> offenceMap = new LinkedHashMap<>();
        String selectQuery = "SELECT "+ OFFENCE_ID +","+ OFFENCE_NAME+" FROM "+ OFFENCE_TABLE_NAME ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                offenceMap.put(cursor.getString(0),cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return offenceMap;
    }

    // delete all data from offence table
    public void deleteOffenceTable(){
            // Removes every catalogue row, typically before saveOffenceList stores a fresh list.
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(OFFENCE_TABLE_NAME, null, null);
            db.close();
    }

    /**
     * Counts every complaint row by stepping through the cursor, whatever its sync value. An empty
     * table gives 0.
     */
    public int getDataCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count=0;
        if (cursor.moveToFirst()) {
            do {
                count++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    // Single complaint details
    public HashMap<String, String> getDetails(String id) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // "timestamp" in the map below is the time of saving, while "createdAt" is the survey
            // time.
            String selectQuery = "SELECT " + OFFENCE_NAME + "," + TIMESTAMP + "," + COMMENT + "," + IMAGE_URI + "," + VIDEO_URI + "," + LATITUDE + "," + LONGITUDE + "," + ADDRESS + "," + RCNUMBER+ "," + MANUAL_ADDRESS+ "," + CREATED_AT + " FROM " + TABLE_NAME + " WHERE " + ID + " = ?";
            Log.e("DetailQuery", selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
            // An unknown id gives an empty cursor, and the method returns null. Any exception also
            // ends in null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                HashMap<String, String> map = new HashMap<>();
                map.put("offence", cursor.getString(0));
                map.put("timestamp", cursor.getString(1));
                map.put("comment", cursor.getString(2));
                map.put("imageUri", cursor.getString(3));
                map.put("videoUri", cursor.getString(4));
                map.put("latitude", cursor.getString(5));
                map.put("longitude", cursor.getString(6));
                map.put("address", cursor.getString(7));
                map.put("rcNumber", cursor.getString(8));
                map.put("manualAddress", cursor.getString(9));
                map.put("createdAt", cursor.getString(10));
                cursor.close();
                return map;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // create getDataList arraylist from database for creating complaint list screen activity
    public ArrayList<HashMap<String, String>> getDataList(int number) {
        ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
        // The newest survey time comes first. The order compares text, which follows time order
        // for fixed-width values such as yyyy-MM-dd HH:mm:ss.
        String selectQuery = "SELECT "+RCNUMBER+" ,"+CREATED_AT + " ,"+TIMESTAMP+" ,"+ID+" FROM " + TABLE_NAME + " WHERE "+ SYNC +" =" + number + " ORDER BY " + CREATED_AT + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("rcNumber",cursor.getString(0));
                hashMap.put("createdAt",cursor.getString(1));
                // This list uses the key "timeStamp", spelled differently from the "timestamp" key
                // used by getDetails and getDetailList.
                hashMap.put("timeStamp",cursor.getString(2));
                hashMap.put("id",cursor.getString(3));
                dataList.add(hashMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataList;
    }

    // create getDetailList arraylist from database for complaint details screen activity
    public ArrayList<HashMap<String, String>> getDetailList(int number) {
        ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
        // Rows come in no fixed order. The twelfth column repeats the manual address and is never
        // read.
        String selectQuery = "SELECT "+ID+","+OFFENCE_NAME + ","+ CREATED_AT+","+COMMENT+","+IMAGE_URI+","+VIDEO_URI+","+LATITUDE+","+LONGITUDE+","+ADDRESS+","+RCNUMBER+","+MANUAL_ADDRESS+","+MANUAL_ADDRESS+" FROM " + TABLE_NAME + " WHERE "+ SYNC +" =" + number;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("id",cursor.getString(0));
                hashMap.put("offenceName",cursor.getString(1));
                // Here "timestamp" holds the createdAt survey time, not the save time that
                // getDetails reports under the same key.
                hashMap.put("timestamp",cursor.getString(2));
                hashMap.put("comment",cursor.getString(3));
                hashMap.put("imageUri",cursor.getString(4));
                hashMap.put("videoUri",cursor.getString(5));
                hashMap.put("latitude",cursor.getString(6));
                hashMap.put("longitude",cursor.getString(7));
                hashMap.put("address",cursor.getString(8));
                hashMap.put("rcNumber",cursor.getString(9));
                hashMap.put("manualAddress",cursor.getString(10));
                dataList.add(hashMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataList;
    }

    // delete complaint based on the id
    public boolean deleteComplaint(String id) {
        // Returns true only when a row with this id was removed. An unknown id gives false.
        return getWritableDatabase().delete(TABLE_NAME, ID + "=?",  new String[] {id}) > 0;
    }
}
