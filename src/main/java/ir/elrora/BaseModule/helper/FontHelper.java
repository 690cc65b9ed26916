/*
 * Caches typefaces by asset name, so each font file is read from the assets once per process. The
 * lock makes concurrent first calls for one name create a single entry.
 */
package ir.elrora.BaseModule.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontHelper {

    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    // A typeface from the assets, loaded once per asset name.
    public static Typeface get(Context context, String asset) {
        synchronized (cache) {
            Typeface tf = cache.get(asset);
            if (tf == null) {
                tf = Typeface.createFromAsset(context.getAssets(), asset);
                cache.put(asset, tf);
            }
            return tf;
        }
    }
}
