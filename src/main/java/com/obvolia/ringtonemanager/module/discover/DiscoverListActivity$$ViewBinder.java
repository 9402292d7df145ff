/*
 * Attaches the list activity's toolbar, backdrop image and list fields to their views when
 * ButterKnife binds the target, and clears them again on unbind. Each lookup is required, so a
 * layout that lacks any of the three ids fails inside bind instead of leaving a null field.
 */
package com.obvolia.ringtonemanager.module.discover;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obvolia.ringtonemanager.R;

public class DiscoverListActivity$$ViewBinder<T extends com.obvolia.ringtonemanager.module.discover.DiscoverListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.ivBackdrop, "field 'ivBackdrop'");
    target.ivBackdrop = finder.castView(view, R.id.ivBackdrop, "field 'ivBackdrop'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  /**
   * Drops all three view references so the target keeps none of them after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.ivBackdrop = null;
    target.recyclerView = null;
  }
}
