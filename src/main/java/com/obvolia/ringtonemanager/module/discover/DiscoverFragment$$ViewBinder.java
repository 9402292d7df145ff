/*
 * Binds DiscoverFragment's swipeRefreshLayout and gridView fields to the views with matching ids
 * found in the given source, and clears both fields on unbind. Each lookup is a required one, and
 * the quoted field name is passed along to describe the failure when a view is absent.
 */
package com.obvolia.ringtonemanager.module.discover;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.widget.GridViewWithHeaderAndFooter;

public class DiscoverFragment$$ViewBinder<T extends com.obvolia.ringtonemanager.module.discover.DiscoverFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
  }

  /**
   * Setting both fields to null drops the fragment's references to the bound views once they are
   * unbound.
   */
  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.gridView = null;
  }
}
