/*
 * Callback contract for receiving scroll position changes from EndlessHorizontalScrollView.
 */
package com.dortero.gearwrench.utils;

public interface EndlessHorizontalScrollListener {

    void onScrollChanged(EndlessHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);

}
