/*
 * Tests the custom SQLite React Native module, found the way the app registers it through its
 * ReactNativeHost packages. Answer is a Promise that keeps the outcome of one call, and call maps
 * a verb onto the module's methods. The test checks rejections before any database is open, then
 * creates a small database in the app's data folder. It opens, lists, queries and closes that
 * database, and in the end deletes the files and any folders it had to make.
 */
package com.caldetro.newTenderPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The React Native module, reached as the app registers it, on a database file in the app's data folder. */
@RunWith(RobolectricTestRunner.class)
public class NativeModuleTest {

    /** Records the one answer a call gives: "resolve" with its value, or the reject code. */
    static class Answer implements Promise {
        /**
         * Stays null until the module answers; reject keeps only the code and drops the message.
         */
        String outcome;
        Object value;

        @Override
        public void resolve(Object v) {
            outcome = "resolve";
            value = v;
        }

        @Override
        public void reject(String code, String message) {
            outcome = code;
        }
    }

    @Test
    public void customSqliteModuleOpensQueriesAndRejects() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        CustomSQLiteModule module = null;
        // The last module from CustomSQLitePackage is kept. If none is registered, module stays
        // null and getName below throws.
        for (ReactPackage p : app.getReactNativeHost().getPackages())
            if (p instanceof CustomSQLitePackage)
                for (NativeModule m : p.createNativeModules(new ReactApplicationContext(app)))
                    module = (CustomSQLiteModule) m;
        assertEquals("CustomSQLiteModule", module.getName());

        assertEquals("DB_NOT_OPEN", call(module, "query", "SELECT 1").outcome);
        assertEquals("DB_NOT_OPEN", call(module, "tables", null).outcome);
        // A missing name is rejected rather than created.
        assertEquals("DB_NOT_FOUND", call(module, "open", "module-test-absent.db").outcome);

        File dir = new File("/data/data/com.caldetro.newTenderPhone");
        List<File> made = new ArrayList<>();
        // Collects the folder and each missing parent from deepest upward, so deleting in this
        // order removes children before parents.
        for (File f = dir; !f.exists(); f = f.getParentFile())
            made.add(f);
        File file = new File(dir, "module-test.db");
        try {
            assertTrue(dir.isDirectory() || dir.mkdirs());
            SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(file, null);
            d.execSQL("CREATE TABLE Item (Id INTEGER, Name TEXT)");
            d.execSQL("INSERT INTO Item VALUES (7, 'seven')");
            d.close();

            // Only the file name is passed; the module finds it in the data folder where it was
            // just created.
            assertEquals("resolve", call(module, "open", "module-test.db").outcome);
            WritableNativeArray tables = (WritableNativeArray) call(module, "tables", null).value;
            List<String> names = new ArrayList<>();
            for (int i = 0; i < tables.size(); i++)
                names.add(tables.getString(i));
            assertTrue(names.contains("Item"));
            WritableNativeArray rows = (WritableNativeArray) call(module, "query", "SELECT Id, Name FROM Item").value;
            assertEquals(1, rows.size());
            // The integer column comes back as a string.
            assertEquals("7", rows.getMap(0).getString("Id"));
            assertEquals("seven", rows.getMap(0).getString("Name"));
            assertEquals("QUERY_ERROR", call(module, "query", "SELECT Missing FROM Item").outcome);
            assertEquals("resolve", call(module, "close", null).outcome);
            assertEquals("DB_NOT_OPEN", call(module, "query", "SELECT 1").outcome);
        } finally {
            // Closes again in case an assertion failed while the database was open. The prefix
            // match also removes files SQLite may add beside the database, such as a journal.
            module.closeDatabase(new Answer());
            for (File f : dir.listFiles((x, name) -> name.startsWith("module-test.db")))
                f.delete();
            for (File f : made)
                f.delete();
        }
    }

    /**
     * Any verb other than open, query or tables goes to closeDatabase. The caller reads the
     * outcome at once, so it relies on each method answering before it returns.
     */
    private static Answer call(CustomSQLiteModule module, String what, String arg) {
        Answer a = new Answer();
        if (what.equals("open"))
            module.openDatabase(arg, a);
        else if (what.equals("query"))
            module.executeQuery(arg, a);
        else if (what.equals("tables"))
            module.getTables(a);
        else
            module.closeDatabase(a);
        return a;
    }
}
