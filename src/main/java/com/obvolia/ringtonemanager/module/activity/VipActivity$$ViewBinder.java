/*
 * Connects VipActivity's ivSendVip field to the view with id ivSendVip, failing when that view is
 * missing, and sets the field back to null on unbind.
 */
package com.obvolia.ringtonemanager.module.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.obvolia.ringtonemanager.R;

public class VipActivity$$ViewBinder<T extends com.obvolia.ringtonemanager.module.activity.VipActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivSendVip, "field 'ivSendVip'");
    target.ivSendVip = finder.castView(view, R.id.ivSendVip, "field 'ivSendVip'");
  }

  @Override public void unbind(T target) {
    target.ivSendVip = null;
  }
}
