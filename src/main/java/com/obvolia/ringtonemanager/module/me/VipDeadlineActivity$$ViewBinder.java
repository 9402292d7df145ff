/*
 * Copies the three views of VipDeadlineActivity into its fields by id, and nulls them again on
 * unbind. Each lookup goes through findRequiredView, which fails with the quoted field description
 * when the id is absent from the source. So a layout missing toolbar, tvExpired or ivVipDeadline
 * stops binding.
 */
package com.obvolia.ringtonemanager.module.me;

import android.view.View;

import butterknife.ButterKnife;

import com.obvolia.ringtonemanager.R;

public class VipDeadlineActivity$$ViewBinder<T extends VipDeadlineActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tvExpired, "field 'tvExpired'");
    target.tvExpired = finder.castView(view, R.id.tvExpired, "field 'tvExpired'");
    view = finder.findRequiredView(source, R.id.ivVipDeadline, "field 'ivVipDeadline'");
    target.ivVipDeadline = finder.castView(view, R.id.ivVipDeadline, "field 'ivVipDeadline'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tvExpired = null;
    target.ivVipDeadline = null;
  }
}
