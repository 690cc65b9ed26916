/*
 * Holds constants shared across the app: the database file name and paths, notification channel
 * and id bases, socket timeout and retry count, byte-size multipliers, page size, and the schema
 * version that DatabaseHelper compares with the version saved in preferences.
 */
package com.caldetro.newTenderPhone.Helper;

public class ConstHelper {

    public static final String APP_DATABASE_NAME = "tenderphone_app.db";
    public static final String APPLICATION_DIRECTORY = "/TenderPhone/";
    public static final String CACHE_PATH = APPLICATION_DIRECTORY +"Cache/";
    /**
     * Full path to the database file, already including the file name.
     */
    public static final String DATABASES_PATH = "/data/data/com.caldetro.newTenderPhone/" +APP_DATABASE_NAME;

    public static final String TENDERPHONE = "";
    public static final String IRAN_APPS = "";
    public static final String CANDO = "";
    public static final String PLAY_STORE_ID = "";
    public static final String CAFE_BAZAAR = "";

    public  static final String NotificationChannelId = "Hezareh_App_Channel";
    public static int Notification_Message_Start_ID = 11100;
    public static int Notification_Tenders_Start_ID = 22200;
    public static int TabRefreshTime = 200;

    public static final int SOCKET_TIMEOUT = 40000;
    public static final int SOCKET_MAX_RETRIES = 0;

    public static final int KBtoByte = 1024;
    public static final int MBtoByte = KBtoByte * KBtoByte;
    /**
     * 1024 cubed is 1,073,741,824, which still fits below the int maximum of 2,147,483,647.
     */
    public static final int GBtoByte = MBtoByte * KBtoByte;

    public static final int pageCount = 10;
    /**
     * Raising this makes DatabaseHelper run its migration steps on the next start, for any device
     * whose saved version is lower.
     */
    public static final int DATA_BASE_VERSION = 4;


}
