/*
 * Connects TopListFragment to its layout through Butter Knife. bind finds the four chart image
 * views by id in source and stores each one in the matching field of target. It gives each view a
 * click listener that forwards the click to target.onClickTop. unbind clears those four fields
 * again.
 */
package com.obvolia.ringtonemanager.module.toplist;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvolia.ringtonemanager.R;

public class TopListFragment$$ViewBinder<T extends com.obvolia.ringtonemanager.module.toplist.TopListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error if the id is not in source; the last argument only names
    // the field and method in that error message.
    view = finder.findRequiredView(source, R.id.ivTophot, "field 'ivTophot' and method 'onClickTop'");
    target.ivTophot = finder.castView(view, R.id.ivTophot, "field 'ivTophot'");
    // DebouncingOnClickListener ignores further clicks until the main thread has reset it, so a
    // fast double tap reaches onClickTop only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTop(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivTopsinger, "field 'ivTopsinger' and method 'onClickTop'");
    target.ivTopsinger = finder.castView(view, R.id.ivTopsinger, "field 'ivTopsinger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTop(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivTopqq, "field 'ivTopqq' and method 'onClickTop'");
    target.ivTopqq = finder.castView(view, R.id.ivTopqq, "field 'ivTopqq'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTop(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivTopOriginal, "field 'ivTopOriginal' and method 'onClickTop'");
    target.ivTopOriginal = finder.castView(view, R.id.ivTopOriginal, "field 'ivTopOriginal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTop(p0);
      }
    });
  }

  /**
   * This clears only the field references. The listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.ivTophot = null;
    target.ivTopsinger = null;
    target.ivTopqq = null;
    target.ivTopOriginal = null;
  }
}
