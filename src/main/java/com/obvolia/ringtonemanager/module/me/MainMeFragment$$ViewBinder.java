/*
 * Connects five icons in MainMeFragment's layout to its click handler methods; no fields are
 * bound. Each click passes through ButterKnife's DebouncingOnClickListener, which drops a click
 * that arrives right after another, and then calls the matching method on the fragment. If an id
 * is missing from the layout, findRequiredView fails with the quoted method name.
 */
package com.obvolia.ringtonemanager.module.me;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvolia.ringtonemanager.R;

public class MainMeFragment$$ViewBinder<T extends MainMeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivClips, "method 'onClipsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClipsClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.ivRing, "method 'onRingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onRingClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.ivCollect, "method 'onCollectClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCollectClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.ivSet, "method 'onSetClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSetClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.ivDate, "method 'onDateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onDateClick(view);
      }
    });
  }

  /**
   * There is nothing to clear, because bind stores no references in the fragment's fields.
   */
  @Override public void unbind(T target) {
  }
}
