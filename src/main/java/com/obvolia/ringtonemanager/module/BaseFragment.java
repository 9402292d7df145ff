/*
 * Subclasses supply the layout and title. onCreate registers with the default EventBus only if a
 * public method carries @Subscribe, onCreateView inflates and binds contentView, and onDestroyView
 * and onDestroy undo each step.
 */
package com.obvolia.ringtonemanager.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;

/**
 * Base of the fragments: inflates getLayout() as contentView, binds its views, and
 * registers a fragment that subscribes to events on the event bus.
 */
public abstract class BaseFragment extends Fragment {
	protected View contentView;

	protected abstract String getTitle();

	protected abstract int getLayout();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus register throws for a subscriber with no @Subscribe methods, hence the check.
		if (subscribes()) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		contentView = inflater.inflate(getLayout(), container, false);
		ButterKnife.bind(this, contentView);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This runs whether or not onCreate registered this fragment.
		EventBus.getDefault().unregister(this);
	}

	private boolean subscribes() {
		// getMethods lists public methods, inherited ones included, so a @Subscribe method on a
		// superclass counts; non-public ones are not seen.
		for (Method m : getClass().getMethods()) {
			if (m.isAnnotationPresent(Subscribe.class)) {
				return true;
			}
		}
		return false;
	}
}
