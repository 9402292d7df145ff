/*
 * Wires MainSearchFragment's views by id: flContent and ivDiscern go into fields. Clicks on
 * ivDiscern, tvSearch and ivBack call onDiscernClick, onSearchClick and onBackClick through
 * debouncing listeners that ignore repeat clicks until the previous click's posted re-enable has
 * run. Each id is required, so binding fails with the quoted description if one is absent.
 */
package com.obvolia.ringtonemanager.module.search;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvolia.ringtonemanager.R;

public class MainSearchFragment$$ViewBinder<T extends MainSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.flContent, "field 'flContent'");
    target.flContent = finder.castView(view, R.id.flContent, "field 'flContent'");
    view = finder.findRequiredView(source, R.id.ivDiscern, "field 'ivDiscern' and method 'onDiscernClick'");
    target.ivDiscern = finder.castView(view, R.id.ivDiscern, "field 'ivDiscern'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDiscernClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvSearch, "method 'onSearchClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivBack, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  /**
   * Only the two fields are nulled; the click listeners stay set on their views.
   */
  @Override public void unbind(T target) {
    target.flContent = null;
    target.ivDiscern = null;
  }
}
