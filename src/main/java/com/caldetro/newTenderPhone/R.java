package com.caldetro.newTenderPhone;

public final class R {
    private R() {}

    public static final class integer {
        public static int react_native_dev_server_port = 0x7f090005;
        private integer() {}
    }

    public static final class drawable {
        public static int ic_notification = 0x7f070074;
        public static int background_splash = 0x7f070050;
        private drawable() {}
    }

    public static final class string {
        public static int project_id = 0x7f0e0060;
        public static int gcm_defaultSenderId = 0x7f0e0053;
        public static int google_storage_bucket = 0x7f0e0057;
        public static int app_name = 0x7f0e001d;
        public static int google_app_id = 0x7f0e0055;
        public static int google_api_key = 0x7f0e0054;
        public static int google_crash_reporting_api_key = 0x7f0e0056;
        private string() {}
    }

    public static final class layout {
        public static int launch_screen = 0x7f0b0023;
        private layout() {}
    }

    public static final class color {
        public static int app_bg = 0x7f05001f;
        public static int white = 0x7f0500f0;
        public static int gold = 0x7f050071;
        public static int splashscreen_bg = 0x7f0500de;
        private color() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f0f0007;
        public static int SplashScreenTheme = 0x7f0f00c6;
        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
        public static int splash_icon = 0x7f0c0003;
        private mipmap() {}
    }

}
