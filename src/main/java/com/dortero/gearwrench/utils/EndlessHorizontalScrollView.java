/*
 * Horizontal scroll view that forwards each scroll position change to one optional listener.
 */
package com.dortero.gearwrench.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class EndlessHorizontalScrollView extends HorizontalScrollView {
    /**
     * Stays null until setScrollViewListener is called; a later call replaces the listener, and
     * passing null stops the callbacks.
     */
    private EndlessHorizontalScrollListener endlessScrollListener = null;

    public EndlessHorizontalScrollView(Context context) {
        super(context);
    }

    public EndlessHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndlessHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(EndlessHorizontalScrollListener scrollViewListener) {
        this.endlessScrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class handles the scroll first; the listener then receives the new and old
        // offsets, with this view as the source.
        super.onScrollChanged(x, y, oldx, oldy);
        if (endlessScrollListener!= null) {
            endlessScrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
