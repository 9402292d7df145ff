/*
 * Looks up each view that ClipsActivity uses by its resource id in the given source, casts it to
 * the field's type and stores it in the activity's field; unbind sets those same fields back to
 * null.
 */
package com.obvolia.ringtonemanager.module.clips;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.widget.audioclips.ClipsFrameLayout;

public class ClipsActivity$$ViewBinder<T extends ClipsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The layout holding all six ids must already be set on the source, because every lookup goes
   * through findRequiredView. The quoted field description is passed along for the finder's error
   * reporting.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.clipsFrameLayout, "field 'clipsFrameLayout'");
    target.clipsFrameLayout = finder.castView(view, R.id.clipsFrameLayout, "field 'clipsFrameLayout'");
    view = finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
    target.tvDuration = finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
    view = finder.findRequiredView(source, R.id.ivSong, "field 'ivSong'");
    target.ivSong = finder.castView(view, R.id.ivSong, "field 'ivSong'");
    view = finder.findRequiredView(source, R.id.ivPlay, "field 'ivPlay'");
    target.ivPlay = finder.castView(view, R.id.ivPlay, "field 'ivPlay'");
  }

  /**
   * Clears exactly the six fields that bind assigned, so the activity keeps no view references
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tvName = null;
    target.clipsFrameLayout = null;
    target.tvDuration = null;
    target.ivSong = null;
    target.ivPlay = null;
  }
}
