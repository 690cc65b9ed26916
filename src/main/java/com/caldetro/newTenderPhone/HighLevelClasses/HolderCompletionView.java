/*
 * Supplies the two TokenCompleteTextView overrides: getViewForObject draws a token for a Person,
 * and defaultObject turns typed text into one. The constructors only pass their arguments through.
 */
package com.caldetro.newTenderPhone.HighLevelClasses;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.caldetro.newTenderPhone.Model.Person;

import ir.elrora.BaseModule.ui.PersianTextView;
import ir.elrora.BaseModule.ui.tokenautocomplete.TokenCompleteTextView;

/**
 * The filter's buyer field: each chosen buyer (a Person) shows as a small token with its name.
 */
public class HolderCompletionView extends TokenCompleteTextView {

    public HolderCompletionView(Context context) {
        super(context);
    }

    public HolderCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getViewForObject(Object object) {
        // Every object in this field must be a Person, or the cast throws ClassCastException.
        Person person = (Person) object;
        // 4 dp in pixels, e.g. 8 px at density 2, which gives 16 px side padding and 8 px top and
        // bottom padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        PersianTextView token = new PersianTextView(getContext());
        token.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        token.setText(person.getName());
        token.setTextColor(Color.BLACK);
        token.setBackgroundColor(Color.LTGRAY);
        token.setPadding(pad * 2, pad, pad * 2, pad);
        return token;
    }

    @Override
    public Object defaultObject(String completionText) {
        // Null or blank text yields null instead of a token.
        if (completionText == null || completionText.trim().length() == 0)
            return null;
        // Typed text becomes a Person with id -1 and that text as its name.
        return new Person(-1, completionText);
    }
}
