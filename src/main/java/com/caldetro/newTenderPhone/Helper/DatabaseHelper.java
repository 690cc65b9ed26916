/*
 * Installs a prebuilt SQLite database from the app's assets and brings it up to date. The
 * constructor opens the file at path plus name if it can be opened, and otherwise copies the asset
 * of the same name there first. It then compares the version saved in shared preferences with
 * ConstHelper.DATA_BASE_VERSION and, for an older saved version, adds missing columns and reloads
 * category and region rows from JSON assets. The open connection is kept in dataBase and used by
 * openDataBase, isOpen and getDatabasePath, while the SQLiteOpenHelper callbacks stay empty, so
 * schema changes happen only in the constructor.
 */
package com.caldetro.newTenderPhone.Helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.caldetro.newTenderPhone.Model.UpdateDatabase.UpdateRegion;
import com.caldetro.newTenderPhone.Model.UpdateDatabase.UpdateRegionModel;
import com.caldetro.newTenderPhone.Model.UpdateDatabase.Update_Cat_Class;
import com.caldetro.newTenderPhone.Model.UpdateDatabase._Cat_UpdateModel;

import ir.elrora.BaseModule.helper.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper
{
    String DATABASE_NAME; // Data Base Name
    String DATABASE_PATH; // Source Path
    SQLiteDatabase dataBase; // SQLite Database Ref
    Context dbContext; // Application Context

    /**
     * Holds the most recently parsed category JSON; the TenderCat and AuctionCat steps both reuse
     * it.
     */
    Update_Cat_Class update_cat_class;

    /**
     * pathDatabase is joined directly to nameDatabase, so it must end with a separator. All file
     * copying and migration happen here, so constructing the helper blocks, and it throws
     * SQLException when the asset copy fails.
     */
    public DatabaseHelper(Context context, String pathDatabase, String nameDatabase )
    {
        // The version passed to the superclass is unused for migration because onUpgrade is empty;
        // upgrades are driven by the preferences value below.
        super(context, nameDatabase, null, ConstHelper.DATA_BASE_VERSION);
        dbContext = context;
        DATABASE_NAME = nameDatabase;
        DATABASE_PATH = pathDatabase;
        File dbFile = new File(pathDatabase + nameDatabase);

        // True only when the file can be opened read-only; a missing or unopenable file leads to a
        // fresh copy.
        if(checkDataBase())
        {
            openDataBase();
        }
        else
        {
            try
            {
                // Opening through the helper creates a database for the helper's name, and with it
                // the app's databases directory, so the output stream in copyDataBase has a folder
                // to write into; close() then drops that connection before the copied file is
                // reopened.
                this.getReadableDatabase();
                copyDataBase();
                this.close();
                openDataBase();
                // Saving the latest version right after a fresh copy makes the check below fail,
                // so a newly copied asset is never migrated.
                SharedPreferencesHelper.SetInt(context, "SYSTEM", "DATABASE_VERSION", ConstHelper.DATA_BASE_VERSION);
            }
            catch (IOException e)
            {
                // The half-made file is removed and no version is saved, so the next start copies
                // the asset again; the caller gets the failure.
                this.close();
                SQLiteDatabase.deleteDatabase(dbFile);
                throw new SQLException("Copying the database asset failed", e);
            }
        }

        // Reads 0 when no version has ever been saved.
        int current_database_version = SharedPreferencesHelper.GetInt(context, "SYSTEM", "DATABASE_VERSION",0);
        if(current_database_version < ConstHelper.DATA_BASE_VERSION)
        {
            // With a saved version of 0, no step runs and the latest version is simply stored. For
            // example, a saved 2 enters case 2, adds the columns and reloads both category tables,
            // then falls into case 3 for Region and stops at the break. A saved 3 runs only the
            // Region step.
            if(current_database_version > 0 && dbFile.exists()){
                Cursor mCursor;
                int column_index;
                // Older versions fall through so every later migration step is applied too
                switch (current_database_version)
                {
                    case 1:
                    case 2:
                        // At most one row is read, since only the result's column names matter;
                        // getColumnIndex gives -1 for a missing column, so each ALTER runs only
                        // when its column is absent, and repeating the step does not add a column
                        // twice.
                        mCursor = dataBase.rawQuery("SELECT * FROM Tender LIMIT 0,1", null);
                        column_index = mCursor.getColumnIndex("DocFlg");
                        if(column_index < 0){
                            dataBase.execSQL("ALTER TABLE Tender ADD COLUMN DocFlg INTEGER NOT NULL DEFAULT '0';");
                        }
                        column_index = mCursor.getColumnIndex("DocUrl");
                        if(column_index < 0){
                            dataBase.execSQL("ALTER TABLE Tender ADD COLUMN DocUrl TEXT NULL;");
                        }
                        column_index = mCursor.getColumnIndex("DeadlineUndFlg");
                        if(column_index < 0){
                            dataBase.execSQL("ALTER TABLE Tender ADD COLUMN DeadlineUndFlg INTEGER NOT NULL DEFAULT '0';");
                        }
                        mCursor.close();

                        mCursor = dataBase.rawQuery("SELECT * FROM UserPofile LIMIT 0,1", null);
                        column_index = mCursor.getColumnIndex("UUID");
                        if(column_index < 0){
                            dataBase.execSQL("ALTER TABLE UserPofile ADD COLUMN UUID TEXT NULL;");
                        }
                        mCursor.close();

                        mCursor = dataBase.rawQuery("SELECT * FROM TenderCat LIMIT 0,1", null);
                        column_index = mCursor.getColumnIndex("OrderId");
                        if(column_index < 0){
                            dataBase.execSQL("ALTER TABLE TenderCat ADD COLUMN OrderId REAL NOT NULL DEFAULT '0';");
                        }
                        mCursor.close();

                        mCursor = dataBase.rawQuery("SELECT * FROM AuctionCat LIMIT 0,1", null);
                        column_index = mCursor.getColumnIndex("OrderId");
                        if(column_index < 0){
                            dataBase.execSQL("ALTER TABLE AuctionCat ADD COLUMN OrderId REAL NOT NULL DEFAULT '0';");
                        }
                        mCursor.close();

                        Gson json = new Gson();
                        // loadJSONFromAsset gives null when the asset cannot be read, and Gson
                        // returns null for a null string, so the check below skips the table in
                        // that case.
                        update_cat_class = json.fromJson(loadJSONFromAsset("TenderCat.json"), Update_Cat_Class.class);

                        if (update_cat_class != null && update_cat_class.RECORDS!= null && update_cat_class.RECORDS.size() > 0)
                        {
                            // Each table's rows go in one transaction. An exception inside the
                            // loop skips setTransactionSuccessful, so endTransaction rolls back
                            // all of that table's rows while the migration carries on.
                            dataBase.beginTransaction();
                            try
                            {
                                for (int i = 0; i < update_cat_class.RECORDS.size(); i++)
                                {
                                    _Cat_UpdateModel cat_item = update_cat_class.RECORDS.get(i);
                                    // INSERT OR REPLACE overwrites any row that conflicts on a
                                    // unique constraint instead of adding a second one.
                                    String query = "Insert or Replace Into TenderCat (Id, Name, ParentId, OrderId) Values (? , ? , ? , ?)";
                                    // All four values are bound as strings, so the int Id is
                                    // converted first; SQLite column affinity then stores them by
                                    // the column types.
                                    dataBase.execSQL(query, new String[] { Integer.toString(cat_item.Id),
                                    cat_item.Name, cat_item.ParentId, cat_item.OrderId});
                                }
                                dataBase.setTransactionSuccessful();
                            } catch (Exception e) {}
                            finally
                            {
                                dataBase.endTransaction();
                            }
                        }

                        // Same reload as above for AuctionCat, reusing the field and the Gson
                        // instance.
                        update_cat_class = json.fromJson(loadJSONFromAsset("AuctionCat.json"), Update_Cat_Class.class);
                        if (update_cat_class != null && update_cat_class.RECORDS!= null && update_cat_class.RECORDS.size() > 0)
                        {
                            dataBase.beginTransaction();
                            try
                            {
                                for (int i = 0; i < update_cat_class.RECORDS.size(); i++)
                                {
                                    _Cat_UpdateModel cat_item = update_cat_class.RECORDS.get(i);
                                    String query = "Insert or Replace Into AuctionCat (Id, Name, ParentId, OrderId) Values (? , ? , ? , ?)";
                                    dataBase.execSQL(query, new String[] { Integer.toString(cat_item.Id),
                                    cat_item.Name, cat_item.ParentId, cat_item.OrderId});
                                }
                                dataBase.setTransactionSuccessful();
                            } catch (Exception e) {}
                            finally
                            {
                                dataBase.endTransaction();
                            }
                        }


                    // Entry point for a saved version of 3, and also reached by fall-through from
                    // cases 1 and 2.
                    case 3:
                        Cursor rCursor = dataBase.rawQuery("SELECT * FROM Region LIMIT 0,1", null);
                        int col_index = rCursor.getColumnIndex("OrderId");
                        if(col_index < 0){
                            dataBase.execSQL("ALTER TABLE Region ADD COLUMN OrderId REAL NOT NULL DEFAULT '0';");
                        }
                        rCursor.close();

                        Gson rjson = new Gson();
                        UpdateRegion update_region = rjson.fromJson(loadJSONFromAsset("Region.json"), UpdateRegion.class);
                        if (update_region != null && update_region.RECORDS!= null && update_region.RECORDS.size() > 0)
                        {
                            dataBase.beginTransaction();
                            try
                            {
                                for (int i = 0; i < update_region.RECORDS.size(); i++)
                                {
                                    UpdateRegionModel reg_item = update_region.RECORDS.get(i);
                                    String query = "Insert or Replace Into Region (Id, Name, OrderId) Values (? , ? , ?)";
                                    dataBase.execSQL(query, new String[] { Integer.toString(reg_item.Id),reg_item.Name,reg_item.OrderId});
                                }
                                dataBase.setTransactionSuccessful();
                            } catch (Exception e) {}
                            finally
                            {
                                dataBase.endTransaction();
                            }
                        }
                        break;
                }
            }
            // Stored whether or not the steps above committed, so a rolled-back step is not tried
            // again on a later start.
            SharedPreferencesHelper.SetInt(context, "SYSTEM", "DATABASE_VERSION", ConstHelper.DATA_BASE_VERSION);
        }
    }

    /**
     * The buffer is sized from available() and filled by a single read, then decoded as UTF-8; any
     * IOException gives null instead of throwing.
     */
    public String loadJSONFromAsset(String FileName) {
        String json = null;
        try {
            InputStream is = dbContext.getAssets().open(FileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            return null;
        }
        return json;
    }

    /**
     * Copies the asset in 1 KB chunks to path plus name, replacing whatever file is there.
     */
    private void copyDataBase() throws IOException
    {
        InputStream myInput = dbContext.getAssets().open(DATABASE_NAME);
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0)
        {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * An already open connection is closed first, so reopening after the copy does not leave the
     * earlier handle open. Opening read-write throws when the file cannot be opened.
     */
    public void openDataBase() throws SQLException
    {
        String myPath = DATABASE_PATH + DATABASE_NAME;

        if (dataBase != null && dataBase.isOpen()) {
            dataBase.close();
        }
        dataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Throws instead of returning false when no connection was ever opened.
     */
    public boolean isOpen() throws SQLException
    {
        if (dataBase == null) {
            throw new SQLException("database is null");
        } else {
            return dataBase.isOpen();
        }
    }

    /**
     * Follows the same rule as isOpen: throws when no connection exists, otherwise returns the
     * path of the open file.
     */
    public String getDatabasePath() throws SQLException
    {
        if (dataBase == null) {
            throw new SQLException("database is null");
        } else {
            return dataBase.getPath();
        }
    }

    /**
     * Any exception while opening, such as a missing file, is caught and leaves the result false.
     */
    private boolean checkDataBase()
    {
        SQLiteDatabase checkDB = null;
        boolean check = false;
        try
        {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
            if (checkDB != null) {
                check = true;
                checkDB.close();
            }
        } catch (Exception e) {
        }
        return check;
    }

    /**
     * Left empty, so a database created by getReadableDatabase gets no tables; copyDataBase
     * overwrites that file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

}
