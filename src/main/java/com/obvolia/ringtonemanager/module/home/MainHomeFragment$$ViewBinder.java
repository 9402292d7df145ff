/*
 * Fills the three view fields of MainHomeFragment from the views with matching ids in source,
 * checking each one's type through the finder, and fails there if a view is missing. unbind sets
 * the same three fields back to null, so the fragment keeps no views afterwards.
 */
package com.obvolia.ringtonemanager.module.home;

import android.view.View;

import butterknife.ButterKnife;

import com.obvolia.ringtonemanager.R;

public class MainHomeFragment$$ViewBinder<T extends com.obvolia.ringtonemanager.module.home.MainHomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.vEmpty, "field 'vEmpty'");
    target.vEmpty = finder.castView(view, R.id.vEmpty, "field 'vEmpty'");
  }

  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.listView = null;
    target.vEmpty = null;
  }
}
