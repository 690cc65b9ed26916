/*
 * Exposes read-only SQLite access to React Native JavaScript, with every method settling its
 * promise by resolving or rejecting. One shared database field links the calls: openDatabase sets
 * it, executeQuery and getTables read from it, and closeDatabase clears it. So openDatabase must
 * succeed before either query method can return data.
 */
package com.caldetro.newTenderPhone

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import java.io.File

class CustomSQLiteModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Null means nothing is open, and executeQuery and getTables then reject with DB_NOT_OPEN.
     */
    private var database: SQLiteDatabase? = null

    override fun getName(): String {
        return "CustomSQLiteModule"
    }

    @ReactMethod
    fun openDatabase(dbName: String, promise: Promise) {
        try {
             // dbName is appended as given, so "app.db" resolves to
             // /data/data/com.caldetro.newTenderPhone/app.db.
             val dbPath = "/data/data/com.caldetro.newTenderPhone/$dbName"

            // بررسی وجود فایل پایگاه داده
            if (!File(dbPath).exists()) {
                promise.reject("DB_NOT_FOUND", "Database file does not exist at path: $dbPath")
                return
            }

            // باز کردن پایگاه داده
            // A database opened earlier is closed once the new one is open.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY).also { database?.close() }
            promise.resolve("Database opened successfully at: $dbPath")
        } catch (e: Exception) {
            promise.reject("OPEN_ERROR", "Failed to open database: ${e.message}")
        }
    }

    @ReactMethod
    fun executeQuery(query: String, promise: Promise) {
        // The local copy lets Kotlin smart-cast to non-null, which the mutable field cannot be.
        val database = this.database
        if (database == null) {
            promise.reject("DB_NOT_OPEN", "Database is not open")
            return
        }

        try {
            val cursor: Cursor = database.rawQuery(query, null)
            val result = WritableNativeArray()
            // use closes the cursor also when a row read throws.
            cursor.use {
                while (cursor.moveToNext()) {
                    val row = WritableNativeMap()
                    // Each column is read with getString, so a row with id 3 and name "a" becomes
                    // {"id":"3","name":"a"}; SQL NULL becomes null, and duplicate column names
                    // keep only the last value.
                    for (i in 0 until cursor.columnCount) {
                        row.putString(cursor.getColumnName(i), cursor.getString(i))
                    }
                    result.pushMap(row)            }
            }
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject("QUERY_ERROR", "Failed to execute query: ${e.message}")
        }
    }


    @ReactMethod
    fun getTables(promise: Promise) {
        val database = this.database
        if (database == null) {
            promise.reject("DB_NOT_OPEN", "Database is not open")
            return
        }

        try {
            // Only rows of type 'table' are listed, so views, indexes and triggers are left out.
            val cursor: Cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)
            val result = WritableNativeArray()
            while (cursor.moveToNext()) {
                result.pushString(cursor.getString(0))
            }
            cursor.close()
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject("QUERY_ERROR", "Failed to get tables: ${e.message}")
        }
    }

    @ReactMethod
    fun closeDatabase(promise: Promise) {
        try {
            // The safe call makes this a no-op when nothing is open, so a second close still
            // resolves.
            database?.close()
            database = null
            promise.resolve("Database closed successfully")
        } catch (e: Exception) {
            promise.reject("CLOSE_ERROR", "Failed to close database: ${e.message}")
        }
    }
}
