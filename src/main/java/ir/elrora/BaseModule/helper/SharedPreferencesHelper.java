/*
 * Wraps SharedPreferences in static get and set calls, each opening the named private preferences
 * file from the given Context on every call. Setters write one key and commit synchronously, so
 * the value is on disk when they return. Getters return the given default when the key is absent.
 */
package ir.elrora.BaseModule.helper;

import android.content.Context;
import android.content.SharedPreferences;

// Small static access to preferences: "parent" is the name of the preferences file.
public class SharedPreferencesHelper {

    private static SharedPreferences prefs(Context context, String parent) {
        return context.getSharedPreferences(parent, Context.MODE_PRIVATE);
    }

    public static void SetInt(Context context, String parent, String key, int value) {
        prefs(context, parent).edit().putInt(key, value).commit();
    }

    /**
     * Reading a key that was stored by a different setter, such as SetString, makes the platform
     * throw ClassCastException.
     */
    public static int GetInt(Context context, String parent, String key, int defValue) {
        return prefs(context, parent).getInt(key, defValue);
    }

    public static void SetString(Context context, String parent, String key, String value) {
        prefs(context, parent).edit().putString(key, value).commit();
    }

    public static String GetString(Context context, String parent, String key, String defValue) {
        return prefs(context, parent).getString(key, defValue);
    }

    public static void SetBoolean(Context context, String parent, String key, boolean value) {
        prefs(context, parent).edit().putBoolean(key, value).commit();
    }

    public static boolean GetBoolean(Context context, String parent, String key, boolean defValue) {
        return prefs(context, parent).getBoolean(key, defValue);
    }

    // Removes every key of the file.
    public static void ClearParent(Context context, String parent) {
        // Only the file named by parent is emptied; other preference files keep their keys.
        prefs(context, parent).edit().clear().commit();
    }
}
