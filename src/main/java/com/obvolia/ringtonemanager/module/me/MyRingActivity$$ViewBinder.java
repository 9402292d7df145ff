/*
 * Binds MyRingActivity's title and toolbar fields and hooks the three change buttons to the
 * activity's handlers. Each listener is a DebouncingOnClickListener, so a quick repeat click is
 * dropped, and the handler receives the clicked view.
 */
package com.obvolia.ringtonemanager.module.me;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvolia.ringtonemanager.R;

public class MyRingActivity$$ViewBinder<T extends MyRingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // The description string names the handler, so a missing view fails with a message pointing at
    // onCrbtChangeClick.
    view = finder.findRequiredView(source, R.id.tvCrbtChange, "method 'onCrbtChangeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCrbtChangeClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvRingChange, "method 'onRingChangeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRingChangeClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvSmsChange, "method 'onSmsChangeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSmsChangeClick(p0);
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.toolbar = null;
  }
}
