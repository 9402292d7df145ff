/*
 * Binds ChangeMyRingActivity's title text, toolbar, view pager and ivRingLove image to their
 * layout ids. If a view is missing or has the wrong type, ButterKnife fails with the quoted field
 * name. unbind clears the same four fields so that the activity stops referencing its views.
 */
package com.obvolia.ringtonemanager.module.me;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvolia.ringtonemanager.R;

public class ChangeMyRingActivity$$ViewBinder<T extends ChangeMyRingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.ivRingLove, "field 'ivRingLove'");
    target.ivRingLove = finder.castView(view, R.id.ivRingLove, "field 'ivRingLove'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.toolbar = null;
    target.viewPager = null;
    target.ivRingLove = null;
  }
}
