/*
 * Binds the five @Bind fields of SongListActivity to their views by id. The views are looked up as
 * required, and the field name goes into the failure message. ivBack gets a debouncing click
 * listener that calls onBackClick. unbind sets every bound field back to null.
 */
package com.obvolia.ringtonemanager.module.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvolia.ringtonemanager.R;

public class SongListActivity$$ViewBinder<T extends SongListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.ivTitle, "field 'ivTitle'");
        target.ivTitle = finder.castView(view, R.id.ivTitle, "field 'ivTitle'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.flContent, "field 'flContent'");
        target.flContent = finder.castView(view, R.id.flContent, "field 'flContent'");
        // One lookup serves both the ivBack field and the click binding, so the message names
        // both.
        view = finder.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onBackClick'");
        target.ivBack = finder.castView(view, R.id.ivBack, "field 'ivBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tvTitle = null;
        target.ivTitle = null;
        target.toolbar = null;
        target.flContent = null;
        target.ivBack = null;
    }
}
