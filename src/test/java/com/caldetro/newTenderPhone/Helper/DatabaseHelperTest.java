/*
 * Checks the database that DatabaseHelper sets up when the application starts: the first copy from
 * assets, and the upgrade of older schemas to version 4. The version is stored in the shared
 * preference SYSTEM/DATABASE_VERSION, which the tests set before building a new DatabaseHelper and
 * read back afterwards. startFrom closes the application's helper, writes an old schema into the
 * app's database file, and puts a fresh DatabaseHelper into the static TenderPhoneApplication.db.
 * The reference tables TenderCat, AuctionCat and Region are then compared row by row with the
 * asset JSON files, each side formatted as Id mapped to "Name OrderId".
 */
package com.caldetro.newTenderPhone.Helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Model.Database.UserPofile;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ir.elrora.BaseModule.helper.SharedPreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The database the application opens at start: the asset copied on first run, older copies migrated. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * This is the app's context and the path of its database; every test reads or replaces that
     * one file.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final File file = ctx.getDatabasePath(ConstHelper.APP_DATABASE_NAME);

    @Test
    public void firstStartCopiesTheAssetWithProfileReferenceRowsAndVersion4() {
        // The application has already built its helper on start, and that helper points at this
        // file.
        assertEquals(file.getPath(), TenderPhoneApplication.db.getDatabasePath());
        assertTrue(file.isFile());
        // The copied database holds the profile row with Id 1.
        assertEquals(1, new DatabaseWorker().getUserProfile().Id);
        assertEquals(4, storedVersion());
        // Each reference table must equal its asset JSON row for row.
        SQLiteDatabase d = TenderPhoneApplication.db.dataBase;
        for (String table : new String[]{"TenderCat", "AuctionCat", "Region"})
            assertEquals(table, fromAsset(table), fromTable(d, table));

        // A first start whose copy fails (no such asset) reports it, and leaves no file and no version behind.
        SharedPreferencesHelper.SetInt(ctx, "SYSTEM", "DATABASE_VERSION", 0);
        // Version 0 makes the constructor copy the asset, and the failure must surface as an
        // SQLException whose cause is the IOException from the copy.
        try {
            new DatabaseHelper(ctx, file.getParent() + "/", "absent.db");
            fail("the failed copy was not reported");
        } catch (SQLException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        // No partial file is left, and the stored version is still 0.
        assertFalse(ctx.getDatabasePath("absent.db").exists());
        assertEquals(0, storedVersion());
    }

    @Test
    public void version1GainsEveryNewColumnAndTheReferenceRowsAndKeepsItsData() {
        // The version 1 schema has no document or deadline flag columns in Tender, no UUID in
        // UserPofile, and no OrderId in the reference tables, with one row of its own in each of
        // Tender, UserPofile and TenderCat.
        SQLiteDatabase d = startFrom(1,
                "CREATE TABLE Tender (TndrId INTEGER PRIMARY KEY NOT NULL, TndrType INTEGER NOT NULL, TndrTitle TEXT NULL)",
                "INSERT INTO Tender VALUES (5, 1, 'kept')",
                "CREATE TABLE UserPofile (Id INTEGER PRIMARY KEY NOT NULL, ActivationCode TEXT NULL, ExpireDate TEXT NULL,"
                        + " FirstName TEXT NULL, LastName TEXT NULL, Email TEXT NULL, Telephone TEXT NULL, Mobile TEXT NULL,"
                        + " Company TEXT NULL, SyncId TEXT NULL, ServerUpdateDate TEXT NULL, ServerSyncDate TEXT NULL,"
                        + " NotificationAlert INTEGER NOT NULL DEFAULT 1, UpdatePeriod INTEGER NOT NULL DEFAULT 60,"
                        + " FontType INTEGER NOT NULL DEFAULT 2)",
                "INSERT INTO UserPofile (Id, FirstName) VALUES (1, 'Sara')",
                "CREATE TABLE TenderCat (Id INTEGER PRIMARY KEY NOT NULL, Name TEXT NOT NULL, ParentId TEXT NULL)",
                "INSERT INTO TenderCat VALUES (1, 'old name', NULL)",
                "CREATE TABLE AuctionCat (Id INTEGER PRIMARY KEY NOT NULL, Name TEXT NOT NULL, ParentId TEXT NULL)",
                "CREATE TABLE Region (Id INTEGER PRIMARY KEY NOT NULL, Name TEXT NOT NULL)");

        // The migration adds the missing columns without dropping the tables.
        assertTrue(columns(d, "Tender").containsAll(Arrays.asList("DocFlg", "DocUrl", "DeadlineUndFlg")));
        assertTrue(columns(d, "UserPofile").contains("UUID"));
        // Reference rows are replaced, so TenderCat 1 with its old name must now read as it does
        // in the asset.
        for (String table : new String[]{"TenderCat", "AuctionCat", "Region"})
            assertEquals(table, fromAsset(table), fromTable(d, table));
        // Tender 5 keeps its title and gets 0 in both new flag columns.
        Cursor c = d.rawQuery("SELECT TndrTitle, DocFlg, DeadlineUndFlg FROM Tender WHERE TndrId=5", null);
        assertTrue(c.moveToFirst());
        assertEquals("kept 0 0", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
        c.close();
        // The profile keeps its name, and the new UUID column is null.
        UserPofile user = new DatabaseWorker().getUserProfile();
        assertEquals("Sara", user.FirstName);
        assertNull(user.UUID);
        assertEquals(4, storedVersion());
    }

    @Test
    public void version3GainsOnlyTheRegionOrderAndRows() {
        // At version 3, TenderCat already has OrderId and Region does not.
        SQLiteDatabase d = startFrom(3,
                "CREATE TABLE TenderCat (Id INTEGER PRIMARY KEY NOT NULL, Name TEXT NOT NULL, ParentId TEXT NULL,"
                        + " OrderId REAL NOT NULL DEFAULT '0')",
                "INSERT INTO TenderCat VALUES (999, 'own', NULL, 7)",
                "CREATE TABLE Region (Id INTEGER PRIMARY KEY NOT NULL, Name TEXT NOT NULL)",
                "INSERT INTO Region VALUES (1, 'old name')");

        // Region is rebuilt from the asset, with OrderId included.
        assertEquals(fromAsset("Region"), fromTable(d, "Region"));
        // TenderCat is left alone, so only row 999 remains; its OrderId of 7 reads back as 7.0
        // because fromTable formats the REAL column with getDouble.
        Map<Integer, String> own = new TreeMap<>();
        own.put(999, "own 7.0");
        assertEquals(own, fromTable(d, "TenderCat"));
        assertEquals(4, storedVersion());
    }

    /** Puts an old database where the app keeps its own, stores its version, and opens it as the app does. */
    private SQLiteDatabase startFrom(int version, String... sql) {
        // Both the helper and its open SQLiteDatabase are closed before the file is deleted and
        // written again.
        TenderPhoneApplication.db.close();
        TenderPhoneApplication.db.dataBase.close();
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String s : sql)
            old.execSQL(s);
        // The SQLite user_version and the preference are both set to the old version before the
        // helper opens the file as the app does.
        old.setVersion(version);
        old.close();
        SharedPreferencesHelper.SetInt(ctx, "SYSTEM", "DATABASE_VERSION", version);
        // The new helper replaces the static one, so code that reads TenderPhoneApplication.db
        // sees the migrated database.
        TenderPhoneApplication.db = new DatabaseHelper(ctx, file.getParent() + "/", ConstHelper.APP_DATABASE_NAME);
        return TenderPhoneApplication.db.dataBase;
    }

    private int storedVersion() {
        // Returns 0 when no version has been stored.
        return SharedPreferencesHelper.GetInt(ctx, "SYSTEM", "DATABASE_VERSION", 0);
    }

    private static List<String> columns(SQLiteDatabase d, String table) {
        List<String> names = new ArrayList<>();
        Cursor c = d.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext())
            names.add(c.getString(c.getColumnIndex("name")));
        c.close();
        return names;
    }

    /** Id → "Name OrderId" of every row. */
    private static Map<Integer, String> fromTable(SQLiteDatabase d, String table) {
        // A TreeMap keyed by Id makes equality independent of the order the rows come back in.
        Map<Integer, String> rows = new TreeMap<>();
        Cursor c = d.rawQuery("SELECT Id, Name, OrderId FROM " + table, null);
        while (c.moveToNext())
            rows.put(c.getInt(0), c.getString(1) + " " + c.getDouble(2));
        c.close();
        return rows;
    }

    private Map<Integer, String> fromAsset(String table) {
        Map<Integer, String> rows = new TreeMap<>();
        JsonElement json;
        // Each TABLE.json asset holds a RECORDS array; OrderId is read as a string and parsed to a
        // double so it prints as fromTable's does.
        try (Reader r = new InputStreamReader(ctx.getAssets().open(table + ".json"), "UTF-8")) {
            json = JsonParser.parseReader(r);
        } catch (IOException e) {
            // A missing or unreadable asset fails the test instead of comparing against an empty
            // map.
            throw new AssertionError(e);
        }
        for (JsonElement e : json.getAsJsonObject().getAsJsonArray("RECORDS")) {
            rows.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject().get("Name").getAsString()
                    + " " + Double.parseDouble(e.getAsJsonObject().get("OrderId").getAsString()));
        }
        return rows;
    }
}
