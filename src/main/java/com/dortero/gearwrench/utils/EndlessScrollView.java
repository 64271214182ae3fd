/*
 * Scroll changes go first to ScrollView's own handling, then to the single listener set by
 * setScrollViewListener; a later call replaces that listener, and null stops the forwarding.
 */
package com.dortero.gearwrench.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports scroll offsets to one external listener; the vertical twin of
 * EndlessHorizontalScrollView.
 */
public class EndlessScrollView extends ScrollView {
    /**
     * Stays null until a listener is set, so until then scrolling notifies no one.
     */
    private EndlessScrollListener endlessScrollListener = null;

    public EndlessScrollView(Context context) {
        super(context);
    }

    public EndlessScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndlessScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(EndlessScrollListener scrollViewListener) {
        this.endlessScrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (endlessScrollListener != null) {
            // Passes this view, so one listener can serve several scroll views; x and y are the
            // new offsets, oldx and oldy the previous ones.
            endlessScrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
