/*
 * Callback that receives a ScrollViewExt with its new scroll position x, y and its previous
 * position oldx, oldy.
 */
package ir.elrora.BaseModule.helper;

import ir.elrora.BaseModule.ui.ScrollViewExt;

public interface ScrollViewListener {

    void onScrollChanged(ScrollViewExt scrollView,
                         int x, int y, int oldx, int oldy);
}
