package ir.elrora.BaseModule.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.elrora.BaseModule.helper.FontHelper;

// A TextView in the app's Persian font (the BYekan.ttf asset).
public class PersianTextView extends TextView {

    public PersianTextView(Context context) {
        super(context);
        init();
    }

    public PersianTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersianTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout preview keeps the default font and skips loading the asset.
        if (isInEditMode())
            return;
        // Keeps a bold or italic textStyle from the layout.
        Typeface old = getTypeface();
        // The Typeface comes from FontHelper's cache, so every view shares one instance.
        setTypeface(FontHelper.get(getContext(), "BYekan.ttf"), old != null ? old.getStyle() : Typeface.NORMAL);
    }
}
