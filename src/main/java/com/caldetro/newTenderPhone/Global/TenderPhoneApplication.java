/*
 * Keeps process-wide state in static fields and wraps each stored setting in a getter and setter
 * over SharedPreferencesHelper, each naming a group, a key and the getter's default. onCreate runs
 * once per process: it opens the database into the static db, then registers two broadcast
 * receivers. getRequestQueue builds one Volley queue on the application instance and hands the
 * same queue back on later calls. The six sync flags are set one by one and read together by
 * checkSyncRequired.
 */
package com.caldetro.newTenderPhone.Global;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Parcelable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.caldetro.newTenderPhone.BuildConfig;
import com.caldetro.newTenderPhone.GlobalBroadCastReceiver;
import com.caldetro.newTenderPhone.Helper.ConstHelper;
import com.caldetro.newTenderPhone.Helper.DatabaseHelper;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.NetworkChangeReceiver;
import com.caldetro.newTenderPhone.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import ir.elrora.BaseModule.helper.SharedPreferencesHelper;

/**
 * The app's shared state: the open database, the last HTTP result, the filter under edit, the
 * list positions, and the preference-backed settings and flags. Static so services, tasks and
 * screens reach the same values.
 */
public class TenderPhoneApplication extends Application {

    //region database and http state

    public static DatabaseHelper db;

    /**
     * 0 is not a valid HTTP status, so it marks that no status code has been stored yet.
     */
    public static int HttpResultStatusCode = 0;
    public static String HttpGetResponseEntity = "";
    /**
     * The arguments are the initial timeout in ms, the retry count and the backoff multiplier;
     * with the default multiplier of 1 each retry doubles the timeout, e.g. 5000 then 10000 ms.
     */
    public static RetryPolicy retryPolicy = new DefaultRetryPolicy(ConstHelper.SOCKET_TIMEOUT,
            ConstHelper.SOCKET_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * Null until the first getRequestQueue call stores the queue here.
     */
    private RequestQueue requestQueue;

    public static boolean IsUpdating = false;
    public static boolean Signal_UpdateFromStart = false;

    //endregion

    //region lists, filter under edit and category screen

    public static int[] tenderResultList;

    /**
     * Static, so every screen reads the same value; they return to these initial values only when
     * the process restarts.
     */
    public static boolean FilterModified = false;
    public static boolean isChangeCheckedType = false;
    /**
     * Start at 1; MainActivity counts a Filter type as on when its value is above 0.
     */
    public static int OnTender = 1;
    public static int OnAuction = 1;
    public static int OnInquiry = 1;
    public static ArrayList<String> Bundle_regionList;
    public static ArrayList<String> Bundle_tCatList;
    public static ArrayList<String> Bundle_aCatList;

    // 1 = tender (inquiries included), 2 = auction
    public static ArrayList<Integer> fromCategory_Ids = new ArrayList<>();
    /**
     * The default 0 matches neither type listed above until a value is assigned.
     */
    public static int fromCategory_Type;
    public static String fromCategory_Name;

    // 0 = Setaredar, 1 = Mohlatdar, 2 = Rooz
    public static int LastMainTab = 2;
    /**
     * Both start at 2, the Rooz tab; MainActivity passes LastMainTab to setCurrentItem and saves
     * each selected page back into it.
     */
    public static int LastTACategoryTab = 2;

    /**
     * MainActivity.nullState clears these three when the search or sort changes, so the home lists
     * reload from the top; being static, they outlive the activity.
     */
    public static Parcelable Rooz_state;
    public static Parcelable Mohlatdar_state;
    public static Parcelable Setaredar_state;
    public static Parcelable Rooz_stateTACategory;
    public static Parcelable Mohlatdar_stateTACategory;
    public static Parcelable Setaredar_stateTACategory;
    public static Parcelable tenderCategoryManagement;
    public static Parcelable auctionCategoryManagement;

    //endregion

    @Override
    public void onCreate() {
        super.onCreate();
        // The parent of getDatabasePath plus "/" is the database directory, e.g. ".../databases/"
        // for ".../databases/name", and the name is passed separately. Application.onCreate runs
        // before any activity or service, so they find db already set.
        db = new DatabaseHelper(this, getDatabasePath(ConstHelper.APP_DATABASE_NAME).getParent() + "/", ConstHelper.APP_DATABASE_NAME);
        // Registered here, not by the manifest: from Android 7 (connectivity) and 8 (any implicit
        // action) on, manifest receivers no longer get these broadcasts.
        registerReceiver(new GlobalBroadCastReceiver(), new IntentFilter("GLOBAL_NetworkIsOffline"));
        // Neither receiver is unregistered here, so both stay active for the life of the process;
        // the system sends CONNECTIVITY_ACTION on network changes.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The one Volley queue of the app; a queue per request would start dispatcher threads that never stop. */
    public static RequestQueue getRequestQueue(Context context) {
        // The cast needs this class to be the app's application; any activity's or service's
        // context works, since its application context is this object.
        TenderPhoneApplication app = (TenderPhoneApplication) context.getApplicationContext();
        // The first call creates and starts the queue; later calls get the same queue back.
        if (app.requestQueue == null) app.requestQueue = Volley.newRequestQueue(app);
        return app.requestQueue;
    }

    //region theme

    /** Stores the style's entry name, so the choice survives a rebuild that renumbers ids. */
    public static void setThemeX(Context context, int styleRes) {
        // getResourceEntryName throws Resources.NotFoundException when styleRes is not a resource
        // id.
        SharedPreferencesHelper.SetString(context, "Theme", "name",
                context.getResources().getResourceEntryName(styleRes));
    }

    public static int getThemeX(Context context) {
        String name = SharedPreferencesHelper.GetString(context, "Theme", "name", "");
        // An empty name skips the lookup, and getIdentifier returns 0 when the name matches no
        // style, e.g. after a rename; both cases fall back to the default theme below.
        int id = name.length() > 0
                ? context.getResources().getIdentifier(name, "style", context.getPackageName()) : 0;
        return id != 0 ? id : R.style.Theme_Deafult;
    }

    //endregion

    //region activation and server headers

    public static boolean get_isActive(Context context) {
        // Defaults to false, so until it is set to true MainActivity leaves out the buyer filters
        // and hides the holder sort.
        return SharedPreferencesHelper.GetBoolean(context, "IsActive", "active", false);
    }

    public static void set_isActive(Context context, boolean value) {
        SharedPreferencesHelper.SetBoolean(context, "IsActive", "active", value);
    }

    /** A new map on each call: callers add their own Accept and Content-type entries. */
    public static HashMap<String, String> getGeneralHeader(Context context) {
        // Read from the database on every call, not cached.
        HashMap<String, String> headers = new HashMap<String, String>();
        String uuid = new DatabaseWorker().getUserProfile().UUID;
        // A null UUID becomes an empty string, so the UUID header is always present.
        headers.put("UUID", uuid != null ? uuid : "");
        headers.put("Version", BuildConfig.VERSION_NAME);
        headers.put("Platform", "Android");
        return headers;
    }

    //endregion

    //region sync flags: set on a local change, cleared after a sync

    public static boolean getUserTenderCats(Context context) {
        // Each sync flag has its own key in the "Sync" group and defaults to false.
        return SharedPreferencesHelper.GetBoolean(context, "Sync", "UserTenderCats", false);
    }

    public static void setUserTenderCats(Context context, boolean value) {
        SharedPreferencesHelper.SetBoolean(context, "Sync", "UserTenderCats", value);
    }

    public static boolean getUserAuctionCats(Context context) {
        return SharedPreferencesHelper.GetBoolean(context, "Sync", "UserAuctionCats", false);
    }

    public static void setUserAuctionCats(Context context, boolean value) {
        SharedPreferencesHelper.SetBoolean(context, "Sync", "UserAuctionCats", value);
    }

    public static boolean getUserSetting(Context context) {
        return SharedPreferencesHelper.GetBoolean(context, "Sync", "UserSetting", false);
    }

    public static void setUserSetting(Context context, boolean value) {
        SharedPreferencesHelper.SetBoolean(context, "Sync", "UserSetting", value);
    }

    public static boolean getUserFilter(Context context) {
        return SharedPreferencesHelper.GetBoolean(context, "Sync", "UserFilter", false);
    }

    public static void setUserFilter(Context context, boolean value) {
        SharedPreferencesHelper.SetBoolean(context, "Sync", "UserFilter", value);
    }

    public static boolean getUserFavorited(Context context) {
        return SharedPreferencesHelper.GetBoolean(context, "Sync", "UserFavorited", false);
    }

    public static void setUserFavorited(Context context, boolean value) {
        SharedPreferencesHelper.SetBoolean(context, "Sync", "UserFavorited", value);
    }

    public static boolean getUserSeen(Context context) {
        return SharedPreferencesHelper.GetBoolean(context, "Sync", "UserSeen", false);
    }

    public static void setUserSeen(Context context, boolean value) {
        SharedPreferencesHelper.SetBoolean(context, "Sync", "UserSeen", value);
    }

    /**
     * || stops at the first true flag: with only UserTenderCats set one read is made, with only
     * UserSeen set all six are; any one flag set makes a sync required.
     */
    public static boolean checkSyncRequired(Context context) {
        return getUserTenderCats(context) || getUserAuctionCats(context) || getUserSetting(context)
                || getUserFilter(context) || getUserFavorited(context) || getUserSeen(context);
    }

    //endregion

    //region service, notifications and badge

    /** NotificationService reads "ServiceTime"/"time". */
    public static void setServiceTime(Context context, int minutes) {
        SharedPreferencesHelper.SetInt(context, "ServiceTime", "time", minutes);
    }

    public static boolean getFirstNotification(Context context) {
        return SharedPreferencesHelper.GetBoolean(context, "FirstNotification", "done", false);
    }

    public static void setFirstNotification(Context context, boolean value) {
        SharedPreferencesHelper.SetBoolean(context, "FirstNotification", "done", value);
    }

    public static void setBadgeNumber(Context context, int number) {
        SharedPreferencesHelper.SetInt(context, "BadgeNumber", "number", number);
    }

    public static int getBadgeNumber(Context context) {
        return SharedPreferencesHelper.GetInt(context, "BadgeNumber", "number", 0);
    }

    // Stable ids: a newer notification replaces the older one of its kind.
    public static int Notification_TendersID(Context context) {
        // The same constant on every call, so all tenders notifications share one id.
        return ConstHelper.Notification_Tenders_Start_ID;
    }

    public static int get_Notification_MessageID(Context context) {
        return ConstHelper.Notification_Message_Start_ID;
    }

    //endregion

    //region category screen search and sort (each in its own file, cleared with ClearParent)

    public static String getTACategorySearchKey(Context context) {
        return SharedPreferencesHelper.GetString(context, "TACategorySearchKey", "key", "");
    }

    public static void setTACategorySearchKey(Context context, String value) {
        SharedPreferencesHelper.SetString(context, "TACategorySearchKey", "key", value);
    }

    public static String getTACategorySortType(Context context) {
        return SharedPreferencesHelper.GetString(context, "TACategorySortType", "type", "DESC");
    }

    public static void setTACategorySortType(Context context, String value) {
        SharedPreferencesHelper.SetString(context, "TACategorySortType", "type", value);
    }

    public static int getTACategorySortDialogIndex(Context context) {
        // -1 when nothing has been picked, which lies outside the indexes 0 to 3 that the home
        // sort dialog stores.
        return SharedPreferencesHelper.GetInt(context, "TACategorySortDialogIndex", "index", -1);
    }

    public static void setTACategorySortDialogIndex(Context context, int value) {
        SharedPreferencesHelper.SetInt(context, "TACategorySortDialogIndex", "index", value);
    }

    //endregion

    //region home screen search and sort

    public static String getSearchKey(Context context) {
        // MainActivity reads the empty default as no search: "" picks the plain search icon, and
        // the key goes into every tab count.
        return SharedPreferencesHelper.GetString(context, "SearchKey", "key", "");
    }

    public static void setSearchKey(Context context, String value) {
        SharedPreferencesHelper.SetString(context, "SearchKey", "key", value);
    }

    public static String getSortType(Context context) {
        return SharedPreferencesHelper.GetString(context, "SortType", "type", "DESC");
    }

    public static void setSortType(Context context, String value) {
        SharedPreferencesHelper.SetString(context, "SortType", "type", value);
    }

    public static int getSortDialogIndex(Context context) {
        // -1 until a choice is saved; MainActivity then shows SortValue entry 0 and ticks publish
        // date in the dialog.
        return SharedPreferencesHelper.GetInt(context, "SortDialogIndex", "index", -1);
    }

    public static void setSortDialogIndex(Context context, int value) {
        SharedPreferencesHelper.SetInt(context, "SortDialogIndex", "index", value);
    }

    //endregion

    //region search history and one-time flags

    public static ArrayList<String> get_OldSearchKey(Context context) {
        // Stored as one JSON array of strings; an empty value means there is no history yet.
        String json = SharedPreferencesHelper.GetString(context, "OldSearchKey", "keys", "");
        ArrayList<String> keys = null;
        if (json.length() > 0) {
            try {
                // TypeToken keeps the element type at runtime, so Gson builds a list of strings;
                // e.g. ["a","b"] gives two entries, and malformed JSON lands in the catch.
                keys = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
            } catch (Exception e) {
                keys = null;
            }
        }
        // Gson gives null for the text null, so every failing path ends in a new empty list that
        // callers can add to.
        return keys != null ? keys : new ArrayList<String>();
    }

    public static void set_OldSearchKey(Context context, ArrayList<String> keys) {
        // A null list is saved as [], which the getter parses to an empty list; duplicates and
        // order are kept.
        SharedPreferencesHelper.SetString(context, "OldSearchKey", "keys",
                new Gson().toJson(keys != null ? keys : new ArrayList<String>()));
    }

    public static boolean getFirstHelpShow(Context context) {
        return SharedPreferencesHelper.GetBoolean(context, "FirstHelpShow", "shown", false);
    }

    public static void setFirstHelpShow(Context context, boolean value) {
        SharedPreferencesHelper.SetBoolean(context, "FirstHelpShow", "shown", value);
    }

    public static boolean getFirstOpen(Context context) {
        // The only getter here that defaults to true: a first launch reads true until
        // setFirstOpen(false) is stored.
        return SharedPreferencesHelper.GetBoolean(context, "FirstOpen", "first", true);
    }

    public static void setFirstOpen(Context context, boolean value) {
        SharedPreferencesHelper.SetBoolean(context, "FirstOpen", "first", value);
    }

    //endregion
}
