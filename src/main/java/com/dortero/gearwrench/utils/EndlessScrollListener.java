/*
 * Callback contract for receiving scroll position changes from EndlessScrollView.
 */
package com.dortero.gearwrench.utils;

public interface EndlessScrollListener {

    void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy);

}
