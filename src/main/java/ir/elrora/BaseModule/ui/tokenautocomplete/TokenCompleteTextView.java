package ir.elrora.BaseModule.ui.tokenautocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field of tokens: each chosen object shows as the view getViewForObject builds for it,
 * after an optional fixed prefix. The text typed after the last token filters the adapter;
 * choosing a suggestion (or addObject) turns the object into a token. Deleting a token's text,
 * or tapping it as the click style allows, removes it. The listener hears both.
 *
 * In the text, a token is "name," under a TokenImageSpan, followed by a plain space.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

    public interface TokenListener {
        void onTokenAdded(Object token);

        void onTokenRemoved(Object token);
    }

    // What a tap on a token does: nothing but place the cursor, delete it, select it (a second
    // tap deletes it), or toggle its selection.
    public enum TokenClickStyle {
        None, Delete, Select, SelectDeselect
    }

    private static final char SPLIT_CHAR = ',';

    private ArrayList<Object> objects;
    private TokenListener listener;
    private TokenClickStyle tokenClickStyle;
    private String prefix;
    private boolean allowDuplicates;
    private Object selectedObject;
    private Tokenizer tokenizer;
    private TokenSpanWatcher spanWatcher;
    private boolean initialized;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // The view that shows the object as a token.
    abstract protected View getViewForObject(Object object);

    // The object for typed text that matches no suggestion, or null for none.
    abstract protected Object defaultObject(String completionText);

    private void init() {
        // Fields are set here, not in initialisers: the super constructor already calls
        // overridden methods, which check `initialized`.
        objects = new ArrayList<Object>();
        tokenClickStyle = TokenClickStyle.None;
        prefix = "";
        allowDuplicates = true;

        tokenizer = new TokenTokenizer();
        setTokenizer(tokenizer);
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        setHorizontallyScrolling(false);
        // This replaces any filters set before, such as a length limit from the layout.
        setFilters(new InputFilter[]{new TokenInputFilter()});

        spanWatcher = new TokenSpanWatcher();
        Editable text = getText();
        // INCLUSIVE_INCLUSIVE lets the watcher grow with text added at either end.
        // afterTextChanged stretches it back if it no longer covers the whole text.
        text.setSpan(spanWatcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        addTextChangedListener(new TokenTextWatcher());
        initialized = true;
    }

    // ---- public API ----

    // Fixed text shown before the tokens; it can't be edited.
    public void setPrefix(String p) {
        if (p == null)
            p = "";
        Editable text = getText();
        String old = prefix;
        prefix = ""; // lets the edit through the filter
        // Only the old prefix's characters are replaced, and never more than the text holds.
        text.replace(0, Math.min(old.length(), text.length()), p);
        prefix = p;
        if (getSelectionStart() < prefix.length())
            setSelection(Math.min(prefix.length(), text.length()));
    }

    public void allowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    public void setTokenListener(TokenListener l) {
        listener = l;
    }

    public void setTokenClickStyle(TokenClickStyle cStyle) {
        tokenClickStyle = cStyle == null ? TokenClickStyle.None : cStyle;
    }

    // Adds the object as a token after the existing ones.
    public void addObject(Object object) {
        if (object == null)
            return;
        if (!allowDuplicates && objects.contains(object))
            return;
        Editable text = getText();
        // The new token goes after the last token, not at the cursor, and ahead of any text typed
        // after the tokens.
        int offset = tokensEnd(text);
        insertToken(object, object.toString(), offset, offset);
        if (isFocused())
            setSelection(text.length());
    }

    // The tokens' objects, in the order they were added.
    public List<Object> getObjects() {
        return new ArrayList<Object>(objects);
    }

    // ---- completion ----

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Keeps the chosen object for replaceText, which the completion calls right after this
        // with the returned text.
        selectedObject = selectedItem;
        return selectedItem == null ? "" : selectedItem.toString();
    }

    // Replaces the typed text before the cursor with the token of the chosen object.
    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        Object object = selectedObject;
        // Cleared, so a replaceText without a new choice inserts nothing.
        selectedObject = null;
        if (object == null || object.toString().length() == 0)
            return;

        Editable editable = getText();
        int end = getSelectionEnd();
        if (end < 0)
            end = editable.length();
        int start = tokenizer.findTokenStart(editable, end);
        // A duplicate only removes the typed text.
        if (!allowDuplicates && objects.contains(object)) {
            editable.delete(start, end);
            return;
        }
        insertToken(object, text, start, end);
    }

    // Without a chosen suggestion (Done, or a typed comma) the first suggestion or the
    // defaultObject of the typed text becomes the token.
    @Override
    public void performCompletion() {
        // This runs when no row is highlighted (or there is no adapter) and enough text is typed.
        // Otherwise the highlighted row completes as usual.
        if ((getAdapter() == null || getListSelection() == ListView.INVALID_POSITION) && enoughToFilter()) {
            Object bestGuess;
            if (getAdapter() != null && getAdapter().getCount() > 0)
                bestGuess = getAdapter().getItem(0);
            else
                bestGuess = defaultObject(currentCompletionText());
            // A null from defaultObject leaves selectedObject null, so replaceText adds no token.
            replaceText(convertSelectionToString(bestGuess));
        } else {
            super.performCompletion();
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Done first completes the typed text, then gets the usual handling.
        if (actionCode == EditorInfo.IME_ACTION_DONE)
            performCompletion();
        super.onEditorAction(actionCode);
    }

    private String currentCompletionText() {
        Editable text = getText();
        int end = getSelectionEnd();
        if (end < 0)
            end = text.length();
        int start = tokenizer.findTokenStart(text, end);
        return text.subSequence(start, end).toString();
    }

    // ---- tokens in the text ----

    private void insertToken(Object object, CharSequence tokenText, int start, int end) {
        // For "Ali" the text is "Ali, ". The span covers "Ali," (4 characters) and the space stays
        // plain text.
        String t = tokenText.toString() + SPLIT_CHAR;
        SpannableStringBuilder ssb = new SpannableStringBuilder(t + " ");
        ssb.setSpan(new TokenImageSpan(getViewForObject(object), object), 0, t.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span watcher reports the new token.
        getText().replace(start, end, ssb);
    }

    // The position after the prefix and the last token (with its space).
    private int tokensEnd(Spanned text) {
        int end = Math.min(prefix.length(), text.length());
        for (TokenImageSpan span : text.getSpans(0, text.length(), TokenImageSpan.class))
            end = Math.max(end, text.getSpanEnd(span));
        // With tokens present, the space after the last one is skipped too. With none, the
        // position stays right after the prefix.
        if (end > prefix.length() && end < text.length() && text.charAt(end) == ' ')
            end++;
        return end;
    }

    // Deletes the token's text; the span goes with it and the watcher reports the removal.
    private void removeToken(TokenImageSpan span) {
        Editable text = getText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        // A negative start means the span is no longer in the text.
        if (start < 0)
            return;
        // The span goes first, so its removal is reported once. The delete below then finds no
        // token span for the text watcher to remove again.
        text.removeSpan(span);
        if (end < text.length() && text.charAt(end) == ' ')
            end++;
        text.delete(start, end);
    }

    private boolean isSelectable() {
        return tokenClickStyle == TokenClickStyle.Select || tokenClickStyle == TokenClickStyle.SelectDeselect;
    }

    private void clearSelections() {
        Editable text = getText();
        if (text == null)
            return;
        for (TokenImageSpan span : text.getSpans(0, text.length(), TokenImageSpan.class))
            span.view.setSelected(false);
        invalidate();
    }

    // Deletes the selected token, if the click style selects tokens and one is selected.
    private boolean deleteSelectedToken() {
        if (!isSelectable())
            return false;
        Editable text = getText();
        for (TokenImageSpan span : text.getSpans(0, text.length(), TokenImageSpan.class)) {
            if (span.view.isSelected()) {
                removeToken(span);
                return true;
            }
        }
        return false;
    }

    // ---- input ----

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (initialized && keyCode == KeyEvent.KEYCODE_DEL && deleteSelectedToken())
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (ic == null)
            return null;
        // Soft keyboards delete through the connection, not by key events.
        return new InputConnectionWrapper(ic, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // A selected token is deleted instead of the characters the keyboard asked to
                // delete.
                return deleteSelectedToken() || super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Editable text = getText();
        if (initialized && isFocused() && text != null && getLayout() != null
                && event.getActionMasked() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            if (offset != -1) {
                // Only the first span found at that offset gets the tap.
                TokenImageSpan[] spans = text.getSpans(offset, offset, TokenImageSpan.class);
                if (spans.length > 0) {
                    if (tokenClickStyle == TokenClickStyle.None) {
                        // With None the text view handles the tap as usual, then onClick puts the
                        // cursor after the token.
                        super.onTouchEvent(event);
                    } else {
                        // The tap belongs to the token: the text view only sees it cancelled.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    spans[0].onClick();
                    return true;
                }
                // A tap beside the tokens drops any selection.
                clearSelections();
            }
        }
        return super.onTouchEvent(event);
    }

    // Keeps the cursor out of the prefix and out of the middle of a token.
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (!initialized) {
            super.onSelectionChanged(selStart, selEnd);
            return;
        }
        Editable text = getText();
        int plen = Math.min(prefix.length(), text.length());
        if (selStart < plen || selEnd < plen) {
            // setSelection calls back here, and that second call passes because it is at the
            // prefix end.
            setSelection(plen);
            return;
        }
        for (TokenImageSpan span : text.getSpans(selStart, selStart, TokenImageSpan.class)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            // Strict bounds: a cursor at either edge of a token stays put. A cursor inside a token
            // moves past it and its space.
            if (spanStart < selStart && selStart < spanEnd) {
                setSelection(spanEnd < text.length() && text.charAt(spanEnd) == ' ' ? spanEnd + 1 : spanEnd);
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    // The tokens can't be kept in a saved state, so the owner rebuilds them (it adds the
    // saved objects again); the text is not restored on its own.
    @Override
    public boolean getFreezesText() {
        return false;
    }

    // ---- helpers ----

    // Splits at the end of a token span, at a comma, or after the prefix.
    private class TokenTokenizer implements Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Example: prefix "To: ", text "To: Ali, bo", cursor at 11. The token ends at 8 and
            // the scan stops there. The space at 8 is skipped, so "bo" (from 9) is the current
            // text.
            int limit = Math.min(prefix.length(), text.length());
            if (text instanceof Spanned) {
                Spanned sp = (Spanned) text;
                for (TokenImageSpan span : sp.getSpans(0, cursor, TokenImageSpan.class)) {
                    int spanEnd = sp.getSpanEnd(span);
                    if (spanEnd <= cursor && spanEnd > limit)
                        limit = spanEnd;
                }
            }
            // A cursor at or before the prefix end or the last token end means the current text is
            // empty.
            if (limit >= cursor)
                return cursor;
            int i = cursor;
            while (i > limit && text.charAt(i - 1) != SPLIT_CHAR)
                i--;
            while (i < cursor && text.charAt(i) == ' ')
                i++;
            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int limit = text.length();
            if (text instanceof Spanned) {
                Spanned sp = (Spanned) text;
                for (TokenImageSpan span : sp.getSpans(cursor, limit, TokenImageSpan.class)) {
                    int spanStart = sp.getSpanStart(span);
                    // The current text ends before the next token or at the next comma.
                    if (spanStart >= cursor && spanStart < limit)
                        limit = spanStart;
                }
            }
            int i = cursor;
            while (i < limit && text.charAt(i) != SPLIT_CHAR)
                i++;
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text + String.valueOf(SPLIT_CHAR) + " ";
        }
    }

    // Keeps the prefix unchanged; a typed comma or new line completes the current text instead.
    private class TokenInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int plen = prefix == null ? 0 : prefix.length();
            // An edit starting inside the prefix is replaced by the prefix characters it covered.
            // The prefix stays, and any text inserted there is dropped.
            if (plen > 0 && dstart < plen)
                return prefix.substring(dstart, Math.min(dend, plen));
            // This applies only to a single typed character. Pasted text with commas or new lines
            // goes in as is.
            if (end - start == 1 && (source.charAt(start) == SPLIT_CHAR || source.charAt(start) == '\n')) {
                // Posted, so the completion edits the text after this edit is done, not while the
                // filter runs.
                post(new Runnable() {
                    @Override
                    public void run() {
                        performCompletion();
                    }
                });
                return "";
            }
            return null;
        }
    }

    // Reports tokens as their spans come and go.
    private class TokenSpanWatcher implements SpanWatcher {
        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan) {
                Object token = ((TokenImageSpan) what).token;
                // objects follows the spans: each token span added to the text adds its object
                // once, in that order.
                objects.add(token);
                if (listener != null)
                    listener.onTokenAdded(token);
            }
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan) {
                Object token = ((TokenImageSpan) what).token;
                // remove drops the first equal object, so with duplicates the count stays right.
                objects.remove(token);
                if (listener != null)
                    listener.onTokenRemoved(token);
            }
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        }
    }

    // Deleting any part of a token (or the space after it) deletes the whole token.
    private class TokenTextWatcher implements TextWatcher {
        /**
         * Spans are only collected before the change. They are removed after it, when the text can
         * be edited.
         */
        private final ArrayList<TokenImageSpan> spansToRemove = new ArrayList<TokenImageSpan>();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            spansToRemove.clear();
            if (count <= 0 || !(s instanceof Spanned))
                return;
            Spanned text = (Spanned) s;
            int end = start + count;
            // A change starting at a space also looks at the character before it. Deleting the
            // space of "Ali, " (at 4) widens the range to start 3, which overlaps the token.
            if (start > 0 && text.charAt(start) == ' ')
                start -= 1;
            for (TokenImageSpan span : text.getSpans(start, end, TokenImageSpan.class)) {
                // Overlap uses strict bounds: a change that only touches a token's edge doesn't
                // remove it.
                if (text.getSpanStart(span) < end && start < text.getSpanEnd(span))
                    spansToRemove.add(span);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Copied and cleared first, because removeToken's delete runs this watcher again,
            // which refills spansToRemove.
            ArrayList<TokenImageSpan> spans = new ArrayList<TokenImageSpan>(spansToRemove);
            spansToRemove.clear();
            for (TokenImageSpan span : spans)
                removeToken(span);
            // The watcher keeps covering the whole text.
            if (text.getSpanStart(spanWatcher) != 0 || text.getSpanEnd(spanWatcher) != text.length())
                text.setSpan(spanWatcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    // Draws the token's view in place of its text.
    private class TokenImageSpan extends ReplacementSpan {
        final View view;
        final Object token;

        TokenImageSpan(View view, Object token) {
            this.view = view;
            this.token = token;
        }

        private void prepView() {
            // The view is limited to the text width. Before layout that width is 0, and the view
            // gets unlimited width.
            int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int widthSpec = maxWidth > 0
                    ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            prepView();
            if (fm != null) {
                // Makes the line tall enough for the view.
                int need = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                if (need > 0) {
                    int ascent = need / 2;
                    fm.descent += need - ascent;
                    fm.ascent -= ascent;
                    fm.bottom += need - ascent;
                    fm.top -= ascent;
                }
            }
            return view.getRight();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            prepView();
            canvas.save();
            // Centred in the line.
            int padding = (bottom - top - view.getBottom()) / 2;
            canvas.translate(x, bottom - view.getBottom() - padding);
            view.draw(canvas);
            canvas.restore();
        }

        void onClick() {
            Editable text = getText();
            switch (tokenClickStyle) {
                case Select:
                case SelectDeselect:
                    if (!view.isSelected()) {
                        clearSelections();
                        view.setSelected(true);
                        invalidate();
                        break;
                    }
                    if (tokenClickStyle == TokenClickStyle.SelectDeselect) {
                        view.setSelected(false);
                        invalidate();
                        break;
                    }
                    // A second tap on a selected token deletes it.
                case Delete:
                    removeToken(this);
                    break;
                case None:
                default:
                    // None (and any other style) only puts the cursor one past the token's end,
                    // after its space.
                    int spanEnd = text.getSpanEnd(this);
                    if (spanEnd >= 0)
                        setSelection(Math.min(spanEnd + 1, text.length()));
                    break;
            }
        }
    }
}
