/*
 * Keeps a row of tab titles in step with a ViewPager. setViewPager registers an inner listener and
 * builds one TextView per adapter page. From then on, the pager's scroll callbacks update
 * currentPosition and currentPositionOffset, which onDraw uses to slide the indicator, and the
 * strip scrolls to keep the active tab in sight. Page selection updates selectedPosition, which
 * alone decides the bold, dark text. setViewPager must run before the strip shows any tabs, and
 * notifyDataSetChanged must be called again whenever the adapter's pages change.
 */
package ir.elrora.BaseModule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Tabs for a ViewPager: one title per page from the adapter's getPageTitle. A tap selects the
// page; the selected tab is bold and darker, and an indicator line follows the page scroll.
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * ARGB colours; the underline is black at alpha 0x1A, about 10% opacity.
     */
    private static final int TEXT_COLOR = 0xFF888888;
    private static final int SELECTED_TEXT_COLOR = 0xFF222222;
    private static final int INDICATOR_COLOR = 0xFF666666;
    private static final int UNDERLINE_COLOR = 0x1A000000;

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private final Paint rectPaint = new Paint();

    private ViewPager pager;
    private Typeface typeface;
    /**
     * Kept in sp and applied through TypedValue.COMPLEX_UNIT_SP so tab text follows the user's
     * font scale.
     */
    private int textSize = 14; // sp

    /**
     * currentPosition and currentPositionOffset follow the finger during a swipe. selectedPosition
     * changes only when a page is selected, so text style and indicator can differ mid-swipe.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int selectedPosition = 0;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;
    private final int scrollOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab container to the strip width when the tabs are narrower, so the
        // weighted tabs can share the spare space.
        setFillViewport(true);
        // Without this, the view skips onDraw and the indicator and underline are never painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        float density = getResources().getDisplayMetrics().density;
        // dp to pixels: at density 2 the indicator is 6px, padding 24px and scrollOffset 104px.
        // The underline never drops below 1px, even at density 0.75.
        indicatorHeight = (int) (3 * density);
        underlineHeight = Math.max(1, (int) density);
        tabPadding = (int) (12 * density);
        scrollOffset = (int) (52 * density);

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    // Binds the strip to the pager and writes the tab titles in the given typeface.
    public void setViewPager(ViewPager pager, Typeface typeface) {
        // Rebinding detaches the listener from the previous pager so it stops driving this strip.
        if (this.pager != null)
            this.pager.removeOnPageChangeListener(pageListener);
        this.pager = pager;
        this.typeface = typeface;
        if (pager.getAdapter() == null)
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        // Added, not set: the screens set their own listener on the pager afterwards.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    // Tab text size in sp.
    public void setTextSize(int textSizeSp) {
        this.textSize = textSizeSp;
        updateTabStyles();
    }

    // Rebuilds the tabs from the adapter's titles and marks the pager's current page.
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null)
            return;
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++)
            addTab(i, adapter.getPageTitle(i));

        // Both positions start at the pager's current page, so a pager opened on page 2 shows tab
        // 2 selected with the indicator under it.
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
        // Posted so the scroll runs after the rebuilt tabs are laid out, when getLeft holds their
        // real positions.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null)
                    pager.setCurrentItem(position);
            }
        });
        // Tabs share the width when they fit, else the strip scrolls.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            // Only TextView children are styled; anything else in the container is skipped.
            if (!(v instanceof TextView))
                continue;
            TextView tab = (TextView) v;
            boolean selected = i == selectedPosition;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setTypeface(typeface, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(selected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            tab.setSelected(selected);
        }
    }

    private void scrollToChild(int position, int offset) {
        View child = tabsContainer.getChildAt(position);
        if (child == null)
            return;
        // Scrolls so the target tab sits scrollOffset from the left edge, leaving part of the
        // previous tab visible. With left 300, offset 0 and scrollOffset 104 the strip scrolls to
        // 196. The first tab at offset 0 aligns exactly to 0.
        int newScrollX = child.getLeft() + offset;
        if (position > 0 || offset > 0)
            newScrollX -= scrollOffset;
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        // Nothing is drawn in the layout editor or before tabs exist.
        if (isInEditMode() || tabCount == 0)
            return;
        int height = getHeight();

        // Indicator under the current tab, sliding towards the next one while the page scrolls.
        View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabCount - 1));
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend between the two tabs. With offset 0.25, current left 0 and next left
            // 200, lineLeft is 50.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(INDICATOR_COLOR);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // Thin line along the whole strip.
        rectPaint.setColor(UNDERLINE_COLOR);
        // The underline spans the container's full width, including tabs scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the screen and positionOffset the fraction, 0 to
            // 1, towards the next page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null)
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            // When the swipe settles, the strip snaps to the pager's current page with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null)
                scrollToChild(pager.getCurrentItem(), 0);
        }

        @Override
        public void onPageSelected(int position) {
            // Only selectedPosition changes here during a swipe; the indicator keeps following
            // onPageScrolled.
            selectedPosition = position;
            // A jump without scrolling (setCurrentItem before layout) moves the indicator at once.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = position;
                currentPositionOffset = 0f;
            }
            updateTabStyles();
            invalidate();
        }
    }
}
