package com.basic.appbasiclibs.mylistener;

/**
 * Called when a list is scrolled to its end and should load its next page.
 */
public interface OnLoadMoreListener
{
    void onLoadMore();
}
