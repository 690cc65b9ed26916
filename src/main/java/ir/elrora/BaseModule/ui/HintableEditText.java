/*
 * Displays the hint as grey text when the field is empty and unfocused, and clears it when the
 * field gains focus. All three constructors call init. init puts the hint in place if the initial
 * text is blank and installs the focus listener that switches between hint text and user text.
 */
package ir.elrora.BaseModule.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class HintableEditText extends EditText {

    public HintableEditText(Context context) {
        super(context);
        init();
    }

    public HintableEditText(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HintableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        if (getText().toString().trim().compareTo("") == 0) {
            // The grey colour must come after setText, because the overridden setText resets the
            // colour to black.
            setText(getHint());
            setTextColor(Color.parseColor("#8e8e8e"));
        }

        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with blank text shows the grey hint; gaining focus while the text
                // equals the hint clears it; losing focus with real text keeps it black. A user
                // who types exactly the hint text also sees it cleared on the next focus.
                if ((!hasFocus) && getText().toString().trim().compareTo("") == 0) {
                    setText(getHint());
                    setTextColor(Color.parseColor("#8e8e8e"));
                } else if (hasFocus && TextUtils.equals(getText().toString(), getHint())) {
                    setText("");
                    setTextColor(Color.BLACK);
                } else if ((!hasFocus) && getText().toString().trim().compareTo("") != 0) {
                    setTextColor(Color.BLACK);
                }
            }
        });
    }

    /**
     * Every text change made through setText ends in black text, so code that shows the hint must
     * set grey afterwards.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        setTextColor(Color.BLACK);
    }
}
