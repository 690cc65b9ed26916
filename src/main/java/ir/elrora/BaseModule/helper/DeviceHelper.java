package ir.elrora.BaseModule.helper;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class DeviceHelper {

    // The screen size in pixels, as a Rect from (0,0).
    public static Rect GetScreenSize(Context context) {
        // The values are in pixels, not dp; divide by metrics.density for dp.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }
}
