/*
 * Exercises the BaseModule UI classes and helpers through their public calls inside a plain
 * Robolectric activity made for each test. Panels are built in code from attributes made by
 * panelAttributes, and their animations are driven to the end by finish instead of by a looper.
 * Popup, scroll and dialog checks read the results back from Robolectric's window manager,
 * listener callbacks and dialog shadow. The toast test installs the StyledTextToast shadow so
 * assertFontOfLatestToast can read the spans that the default shadow drops.
 */
package ir.elrora.BaseModule.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetro.newTenderPhone.R;

import ir.elrora.BaseModule.helper.DeviceHelper;
import ir.elrora.BaseModule.helper.FontHelper;
import ir.elrora.BaseModule.helper.ScrollViewListener;
import ir.elrora.BaseModule.helper.SnackBarHelper;
import ir.elrora.BaseModule.helper.ToastHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The library's own parts, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * A field initializer, so JUnit's new instance for each test gives each test a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Collapsed height 20px and duration 100 are the same for every panel; content is optional so
     * the missing-attribute case can be built.
     */
    private AttributeSet panelAttributes(String content) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.epCollapsedHeight, "20px")
                .addAttribute(R.attr.epAnimationDuration, "100");
        if (content != null) {
            b.addAttribute(R.attr.epContent, content);
        }
        return b.build();
    }

    /**
     * The call at time 0 sets the animation's start, and the call at 1000, well past the duration
     * of 100, applies its end state at once.
     */
    private static void finish(Animation a) {
        Transformation t = new Transformation();
        a.getTransformation(0, t);
        a.getTransformation(1000, t);
    }

    @Test
    public void expandablePanelCollapsesToItsHeightAndExpandsBack() {
        // The content attribute names R.id.title, and the child added below takes that id so
        // onFinishInflate can find it.
        ExpandablePanel_2 panel = new ExpandablePanel_2(activity, panelAttributes("@id/title"));
        TextView content = new TextView(activity);
        content.setId(R.id.title);
        content.setText("line\nline\nline\nline");
        panel.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Called by hand because the panel is built in code, not inflated.
        panel.onFinishInflate();
        // Width exactly 300 and height unconstrained, so the content measures its full four-line
        // height.
        panel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int full = content.getMeasuredHeight();
        assertTrue(full > 20);
        final List<String> told = new ArrayList<>();
        panel.setOnExpandListener(new ExpandablePanel_2.OnExpandListener() {
            @Override
            public void onCollapse(View v) {
                told.add("collapse");
            }

            @Override
            public void onExpand(View v) {
                told.add("expand");
            }
        });

        // toggle(false) shrinks to the 20px from the attributes and toggle(true) returns to the
        // measured full height; the listener hears each change once, in that order.
        panel.toggle(false);
        finish(content.getAnimation());
        assertEquals(20, content.getLayoutParams().height);
        panel.toggle(true);
        finish(content.getAnimation());
        assertEquals(full, content.getLayoutParams().height);
        assertEquals(Arrays.asList("collapse", "expand"), told);
    }

    @Test
    public void expandablePanelRefusesMissingOrUnknownContent() {
        try {
            // No epContent attribute, so the constructor rejects it.
            new ExpandablePanel_2(activity, panelAttributes(null));
            fail("no content attribute");
        } catch (IllegalArgumentException expected) {
        }
        ExpandablePanel_2 panel = new ExpandablePanel_2(activity, panelAttributes("@id/title"));
        try {
            // epContent names R.id.title but no child has that id, so onFinishInflate rejects it.
            panel.onFinishInflate();
            fail("content names no child");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void popupNearTheEdgesIsMovedInsideAndKeptWithinHalfTheScreen() {
        int screenW = DeviceHelper.GetScreenSize(activity).width();
        int screenH = DeviceHelper.GetScreenSize(activity).height();
        InsidablePopupwindow popup = new InsidablePopupwindow(activity);
        View wide = new View(activity);
        wide.setMinimumWidth(screenW);
        wide.setMinimumHeight(60);
        popup.setContentView(wide);
        // Content as wide as the screen, shown 10px from its bottom-right corner.
        popup.showAtLocation(activity.getWindow().getDecorView(), 0, screenW - 10, screenH - 10);

        // Width is capped at half the screen, and the window is moved left and up to fit: x =
        // screenW - screenW/2 and y = screenH minus the content height, e.g. a 480-wide screen
        // gives width 240 and x 240.
        assertEquals(screenW / 2, popup.getWidth());
        List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                activity.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        // The last view added to the window manager is the popup's window, and its layout params
        // hold the final position.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams();
        assertEquals(screenW - screenW / 2, lp.x);
        assertEquals(screenH - wide.getMeasuredHeight(), lp.y);
    }

    @Test
    public void hintableEditTextShowsGreyHintUntilFocused() {
        HintableEditText edit = new HintableEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.hint, "نام").build());
        // With a hint and no text, the hint is shown as the text itself in grey #8e8e8e.
        assertEquals("نام", edit.getText().toString());
        assertEquals(Color.parseColor("#8e8e8e"), edit.getCurrentTextColor());

        // Gaining focus clears the hint text and switches to black.
        edit.getOnFocusChangeListener().onFocusChange(edit, true);
        assertEquals("", edit.getText().toString());
        assertEquals(Color.BLACK, edit.getCurrentTextColor());

        edit.setText("علی");
        // Losing focus with real text keeps that text, still black.
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        assertEquals("علی", edit.getText().toString());
        assertEquals(Color.BLACK, edit.getCurrentTextColor());

        // Without a hint, focus leaves the text as it is.
        HintableEditText plain = new HintableEditText(activity);
        plain.setText("علی");
        plain.getOnFocusChangeListener().onFocusChange(plain, true);
        assertEquals("علی", plain.getText().toString());
    }

    @Test
    public void waitingDialogShowsAndHides() {
        WaitingDialog.show_preloading_Dialog(activity, "لطفا صبر کنید");
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        // A second show before hide replaces the first, which then closes with the second.
        WaitingDialog.show_preloading_Dialog(activity, "لطفا صبر کنید");
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        WaitingDialog.hide_Dialog();
        // Runs pending main-looper work before checking that both dialogs are closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertFalse(first.isShowing());
    }

    @Test
    public void scrollViewExtTellsNewAndOldPositions() {
        ScrollViewExt scroll = new ScrollViewExt(activity);
        TextView tall = new TextView(activity);
        tall.setHeight(5000);
        scroll.addView(tall);
        activity.setContentView(scroll);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 300, 400);
        // Holds x, y, oldx and oldy from the latest callback.
        final int[] seen = new int[4];
        scroll.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt s, int x, int y, int oldx, int oldy) {
                seen[0] = x;
                seen[1] = y;
                seen[2] = oldx;
                seen[3] = oldy;
            }
        });
        // Two scrolls: the last callback reports 300 as new and 120 as old, so old is the previous
        // scroll position, not zero.
        scroll.scrollTo(0, 120);
        scroll.scrollTo(0, 300);
        assertEquals(Arrays.toString(new int[]{0, 300, 0, 120}), Arrays.toString(seen));
    }

    @Test
    @Config(shadows = StyledTextToast.class)
    public void toastAndSnackBarShowTheTextInTheAppFont() {
        // Both helpers must wrap the text in one CustomTypefaceSpan holding this same Typeface
        // object; assertSame compares by identity.
        Typeface yekan = FontHelper.get(activity, "BYekan.ttf");
        ToastHelper.Show("ذخیره شد", activity);
        assertEquals("ذخیره شد", ShadowToast.getTextOfLatestToast());
        assertFontOfLatestToast(yekan);

        // SnackBarHelper is checked through the latest toast too, since its text shows up there.
        SnackBarHelper.Show(activity, "ارسال شد");
        assertEquals("ارسال شد", ShadowToast.getTextOfLatestToast());
        assertFontOfLatestToast(yekan);
    }

    /** Robolectric's toast keeps only the plain text; this one also keeps the styled text it was given. */
    @Implements(Toast.class)
    public static class StyledTextToast extends ShadowToast {
        /**
         * Static, so it keeps the text of the latest makeText call; each check reads it right
         * after its Show call.
         */
        static CharSequence lastText;

        @Implementation
        protected static Toast makeText(android.content.Context context, CharSequence text, int duration) {
            lastText = text;
            return ShadowToast.makeText(context, text, duration);
        }
    }

    private static void assertFontOfLatestToast(Typeface expected) {
        // The cast fails if the helper passed plain text instead of a Spanned.
        Spanned text = (Spanned) StyledTextToast.lastText;
        CustomTypefaceSpan[] spans = text.getSpans(0, text.length(), CustomTypefaceSpan.class);
        assertEquals(1, spans.length);
        android.text.TextPaint paint = new android.text.TextPaint();
        // Applies the span to a fresh paint to read out which Typeface it sets.
        spans[0].updateDrawState(paint);
        assertSame(expected, paint.getTypeface());
    }
}
