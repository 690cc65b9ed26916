/*
 * Keeps a PopupWindow inside the screen. Before showing, it measures the content at natural size
 * and caps the popup width at half the screen width. It then shifts x and y back so the right and
 * bottom edges stay within the screen.
 */
package ir.elrora.BaseModule.ui;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import ir.elrora.BaseModule.helper.DeviceHelper;

public class InsidablePopupwindow extends PopupWindow {

    public InsidablePopupwindow(Context ctx) {
        super(ctx);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        // The content view must already be set; measuring with UNSPECIFIED specs gives its natural
        // size.
        getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        float width = getContentView().getMeasuredWidth();

        // On a screen 1080 px wide, content 700 px wide is capped to 540.
        if (getContentView().getMeasuredWidth() > DeviceHelper.GetScreenSize(getContentView().getContext()).width() / 2) {
            setWidth(DeviceHelper.GetScreenSize(getContentView().getContext()).width() / 2);
            width = DeviceHelper.GetScreenSize(getContentView().getContext()).width() / 2;
        }

        // With x = 800 and width 540, 1340 exceeds 1080, so x becomes 800 - 260 = 540; y is
        // shifted the same way using the uncapped measured height.
        super.showAtLocation(parent, gravity, x + width > DeviceHelper.GetScreenSize(getContentView().getContext()).width() ? (int) (x - ((x + width) - DeviceHelper.GetScreenSize(getContentView().getContext()).width())) : x
                , getContentView().getMeasuredHeight() + y > DeviceHelper.GetScreenSize(getContentView().getContext()).height() ?
                        y - (getContentView().getMeasuredHeight() + y - DeviceHelper.GetScreenSize(getContentView().getContext()).height()) : y);
    }
}
