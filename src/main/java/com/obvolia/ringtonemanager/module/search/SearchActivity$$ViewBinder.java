/*
 * Connects SearchActivity to its layout: bind looks up six views into the activity's fields and
 * attaches click handlers to four more views, each calling the matching activity method, and
 * unbind clears the six fields again. bind has to run after the activity's layout is set, because
 * every lookup is required.
 */
package com.obvolia.ringtonemanager.module.search;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvolia.ringtonemanager.R;

public class SearchActivity$$ViewBinder<T extends com.obvolia.ringtonemanager.module.search.SearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails, naming the field or method in its message, if the id is
   * absent from source. A layout that lacks any of these ten ids therefore cannot bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etSearch, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.etSearch, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.flDiscern, "field 'flDiscern'");
    target.flDiscern = finder.castView(view, R.id.flDiscern, "field 'flDiscern'");
    view = finder.findRequiredView(source, R.id.flSongContent, "field 'flSongContent'");
    target.flSongContent = finder.castView(view, R.id.flSongContent, "field 'flSongContent'");
    view = finder.findRequiredView(source, R.id.llSearch, "field 'llSearch'");
    target.llSearch = finder.castView(view, R.id.llSearch, "field 'llSearch'");
    view = finder.findRequiredView(source, R.id.ivDiscern, "field 'ivDiscern'");
    target.ivDiscern = finder.castView(view, R.id.ivDiscern, "field 'ivDiscern'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
    // Click bindings store no field. The debouncing listener ignores further clicks on any of
    // these views until a step it posts to the main thread has run, so taps that land together
    // trigger a single handler call.
    view = finder.findRequiredView(source, R.id.ivClear, "method 'onClearClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClearClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tvSearch, "method 'onSearchClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSearchClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.ivCloseDiscern, "method 'onCloseDiscernClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCloseDiscernClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.ivBack, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBackClick(view);
      }
    });
  }

  /**
   * Only the six view fields are nulled; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.etSearch = null;
    target.flDiscern = null;
    target.flSongContent = null;
    target.llSearch = null;
    target.ivDiscern = null;
    target.tvTime = null;
  }
}
