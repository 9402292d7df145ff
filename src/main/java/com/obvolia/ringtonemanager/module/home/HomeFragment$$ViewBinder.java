/*
 * Binds the fragment's three view fields by resource ID and clears them again. The finder looks
 * each view up in the source, casts it to the field's type and assigns it.
 */
package com.obvolia.ringtonemanager.module.home;

import android.view.View;

import butterknife.ButterKnife;

import com.obvolia.ringtonemanager.R;

public class HomeFragment$$ViewBinder<T extends com.obvolia.ringtonemanager.module.home.HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without one of these IDs fails at bind time instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.vEmpty, "field 'vEmpty'");
    target.vEmpty = finder.castView(view, R.id.vEmpty, "field 'vEmpty'");
  }

  /**
   * Nulling the fields drops the fragment's references to the views, so they are not used once
   * unbind has run.
   */
  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.gridView = null;
    target.vEmpty = null;
  }
}
