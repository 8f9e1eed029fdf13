/*
 * Serves queries against a prebuilt SQLite drug database that ships in the app's assets.
 * createDatabase copies the asset into the app's databases directory when no file is there.
 * openDatabase then opens that file directly and replaces it with a fresh copy when its stored
 * version is below requiredVersion. Every query reads through the database field, which stays null
 * until openDatabase runs, so createDatabase and openDatabase must be called before any search or
 * lookup. The schema comes from the copied file, so the helper's own create and upgrade callbacks
 * have nothing to do.
 */
package com.torvinor.mohammad.sql_trial;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.torvinor.mohammad.sql_trial.model.ScientificInfo;
import com.torvinor.mohammad.sql_trial.model.ScientificInfo.ScientificInfoColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper{

    int version;
    private static String logTag = "DataBaseHelper";

    /**
     * Lowest user_version the opened file may carry; openDatabase compares against this, not
     * against the version 1 passed to the superclass.
     */
    private static int requiredVersion = 5;
    /**
     * Static, so each new helper resets the directory for all instances; the trailing slash lets
     * the file name be appended directly.
     */
    private static String databasePath;
    private static String databaseName = "drugs.db3";
    private SQLiteDatabase database;
    private final Context context;
    com.torvinor.mohammad.sql_trial.model.ScientificInfo.ScientificInfoColumns drugColumns;

    public DatabaseHelper(Context context)
    {

        super(context, databaseName, null, 1);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            //this is the preferred directory from API 17 on
            databasePath = context.getApplicationInfo().dataDir + "/databases/";
        }
        else

            databasePath = "/data/data/"+context.getPackageName()+"/databases/";

        this.context = context;
        drugColumns = new ScientificInfoColumns();

    }

    private boolean databaseExists() {

      return new File(databasePath + databaseName).exists();

    }

    /**
     * Overwrites any file at the target with the same-named asset, in 1024-byte chunks; read
     * returns -1 at the end of the asset, which ends the loop.
     */
    private void copyDatabase() throws IOException {

        InputStream inputStream = this.context.getAssets().open(databaseName);
        String outputFilename = databasePath + databaseName;
        OutputStream outputStream = new FileOutputStream(outputFilename);
        byte buffer[] = new byte[1024];
        int length = 0;

        while ((length = inputStream.read(buffer)) > 0){
            outputStream.write(buffer, 0, length);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();

    }

    /**
     * Trade names must start with the query, while scientific names may contain it anywhere: "abc"
     * finds trade name "abcd" and scientific name "xabcx". SQLite's LIKE ignores ASCII case, and
     * distinct rows come back sorted by trade name.
     */
    public Cursor searchDrugs(String searchQuery) {

        com.torvinor.mohammad.sql_trial.model.TradeInfo.TradeInfoColumns tradeTable = new com.torvinor.mohammad.sql_trial.model.TradeInfo.TradeInfoColumns();

        String whereClause = tradeTable.tradeNameColumn + " like ? OR " + tradeTable.scientificNameColumn + " LIKE ?";
        String[] whereArgs = new String[]{searchQuery + "%", "%" + searchQuery + "%"};

        Cursor cursor = database.query(true, tradeTable.tableName, tradeTable.allColumns, whereClause, whereArgs, null, null, tradeTable.tradeNameColumn, null);

        if (cursor != null) {

            // The cursor is left on its first row, so a caller that starts with moveToNext begins
            // at the second row.
            cursor.moveToFirst();

        }

        return cursor;

    }


    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    public SQLiteDatabase getDatabase(){

        return this.database;

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * With no wildcard in the argument, LIKE is a case-insensitive whole-value match. Every
     * matching row is read and the note of the last one is kept; a null note or no match gives an
     * empty string.
     */
    public String lookupValue(String drugName){

        final String whereClause = drugColumns.scientificNameColumn + " like ?";

         final Cursor cursor = this.database.query(true, drugColumns.tableName, drugColumns.allColumns, whereClause, new String[]{drugName}, null, null, null, null);
        String stringExtraValue = "";

        while (cursor.moveToNext())
        {

            try {

                stringExtraValue = cursor.getString(cursor.getColumnIndexOrThrow(drugColumns.noteColumn));
                if(stringExtraValue == null){ stringExtraValue = "";}

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        cursor.close();

        return stringExtraValue;
    }

    public void createDatabase()
    {

        boolean dbExist = this.databaseExists();

        if(dbExist == false)
        {

            //Creates the empty default database first, which the copied asset then replaces
            this.getReadableDatabase();
            // Releases the empty database before copyDatabase overwrites its file.
            this.close();

            try
            {

                this.copyDatabase();
                Log.e(logTag, "createDatabase database created");

            }

            catch (IOException ioException)
            {
                throw new Error("ErrorCopyingDataBase");
            }

        }

    }

    public boolean openDatabase()
    {

        String databasePathName = databasePath + databaseName;
        this.database = SQLiteDatabase.openDatabase(databasePathName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        // The version is the user_version header stored in the file itself. A file with version 4
        // is below 5, so it is deleted, copied again and reopened, and the reopened version is not
        // checked a second time.
        this.version = this.database.getVersion();

        if(this.version < requiredVersion) {

            this.deleteDatabase();

            this.createDatabase();

            // reopen database
            this.database = SQLiteDatabase.openDatabase(databasePathName, null, SQLiteDatabase.CREATE_IF_NECESSARY);

        }
        // SQLiteDatabase.openDatabase throws instead of returning null when it cannot open, so a
        // normal return gives true.
        return this.database != null;

    }

    public boolean hasMatchingValue(String scientificName){

        boolean doseForExists = false;
        final String whereClause = drugColumns.scientificNameColumn + " =?";

        final Cursor cursor = this.database.query(true, drugColumns.tableName, drugColumns.allColumns, whereClause, new String[]{scientificName}, null, null, null, null);
        String stringExtraValue;

        // the first row that can be read decides the result
        while (cursor.moveToNext())
        {

            try {

                stringExtraValue = cursor.getString(cursor.getColumnIndexOrThrow(drugColumns.trialColumn));
                // True only when the stored text equals the string held in
                // drugColumns.trialColumn; an exact-name search with no rows gives false.
                if(stringExtraValue.equals(drugColumns.trialColumn))
                {
                    doseForExists = true;
                } else
                {
                    doseForExists = false;
                }

            }
            catch (Exception e) {

                e.printStackTrace();
                // A null value throws on equals, so that row is skipped and the next one decides.
                continue;
            }

            return doseForExists;
        }

        return false;

    }

    /**
     * The superclass only closes what it opened through getReadableDatabase, so the directly
     * opened database is closed here too.
     */
    @Override
    public synchronized void close() {

        if(database != null)
        {
            database.close();
        }

        super.close();

    }

    public void deleteDatabase() {

        // Context.deleteDatabase looks the name up in the app's databases directory and also
        // removes its journal files.
        context.deleteDatabase(databaseName);
    }

    /**
     * All rows, not distinct, sorted by scientific name ascending; a failing query is printed and
     * null is returned.
     */
    public Cursor getDrugList() {

        Cursor cursor = null;
        ScientificInfo scientificInfoTable = new ScientificInfo();
        ScientificInfoColumns drugTable = new ScientificInfoColumns();

         try
         {
             cursor = this.database.query(false, scientificInfoTable.tableName, drugTable.allColumns,
                     null, null, null, null, drugTable.scientificNameColumn + " ASC", null);
         }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        return cursor;

    }


}
