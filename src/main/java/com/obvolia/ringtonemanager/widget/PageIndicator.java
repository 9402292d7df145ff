/*
 * Describes a page indicator for a ViewPager. It is itself a page-change listener, binds to a
 * pager (optionally at a starting page), and accepts a separate listener through
 * setOnPageChangeListener.
 */
package com.obvolia.ringtonemanager.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void notifyDataSetChanged();

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
