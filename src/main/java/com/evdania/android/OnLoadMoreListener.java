package com.evdania.android;

/**
 * Custom listener for the posts scroll manager
 * 
 *
 */
public interface OnLoadMoreListener {
    /**
     * Single callback, so any anonymous class or lambda can implement it.
     */
    void onLoadMore();
}
