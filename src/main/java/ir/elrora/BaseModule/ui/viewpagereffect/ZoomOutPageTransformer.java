package ir.elrora.BaseModule.ui.viewpagereffect;

import android.support.v4.view.ViewPager;
import android.view.View;

// Pages shrink and fade as they scroll away (the zoom-out effect of the Android training).
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // position is the page's offset in page widths: 0 is centred, -1 is one page left and 1 is
        // one page right.
        if (position < -1) {
            // Way off-screen to the left.
            view.setAlpha(0f);
        } else if (position <= 1) {
            // Shrinks the page, keeping it near the centre.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Example: position 0.1 gives scale 0.9 and alpha 0.5 + 0.05 / 0.15 × 0.5 ≈ 0.67. From
            // 0.15 on, scale stays 0.85 and alpha 0.5.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0)
                view.setTranslationX(horzMargin - vertMargin / 2);
            else
                view.setTranslationX(-horzMargin + vertMargin / 2);

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fades the page relative to its size.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else {
            // Way off-screen to the right.
            view.setAlpha(0f);
        }
    }
}
