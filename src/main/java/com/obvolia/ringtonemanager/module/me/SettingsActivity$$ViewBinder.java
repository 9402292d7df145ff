/*
 * Binds SettingsActivity's title, toolbar and phone field and attaches click handlers to the
 * clear-cache, feedback, about and help icons. bind looks up each view by id in the source and
 * fails if one is absent. Fields are cast to their declared types, while each icon gets a
 * DebouncingOnClickListener that forwards the clicked view to the matching method on the target.
 * unbind nulls the three fields but leaves the listeners in place.
 */
package com.obvolia.ringtonemanager.module.me;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvolia.ringtonemanager.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.etPhone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.etPhone, "field 'etPhone'");
    // The view is used only to attach the listener, so it isn't cast; the description names the
    // method for the error text.
    view = finder.findRequiredView(source, R.id.ivClear, "method 'onClearClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClearClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivFeedback, "method 'onFeedbackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onFeedbackClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivAbout, "method 'onAboutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAboutClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivHelp, "method 'onHelpClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onHelpClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.toolbar = null;
    target.etPhone = null;
  }
}
