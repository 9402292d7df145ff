package com.obvolia.ringtonemanager.widget.slideexpandable;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * ListAdapter wrapper whose rows open their expandable part on a tap of their toggle button, one at a time.
 */
public abstract class AbstractSlideExpandableListAdapter implements WrapperListAdapter {
	private ListAdapter wrapped;
	private int lastOpenPosition = -1;
	private View lastOpen;
	private OnItemExpandCollapseListener expandCollapseListener;
	private OnItemtClickListener itemClickListener;

	public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * The view in the row that opens and closes the expandable part when tapped.
	 */
	public abstract View getExpandToggleButton(View parent);

	/**
	 * The part of the row that opens and closes.
	 */
	public abstract View getExpandableView(View parent);

	public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
		this.expandCollapseListener = listener;
	}

	public void setOnItemtClickListener(OnItemtClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Closes the open row, if any. Returns whether a row was open.
	 */
	public boolean collapseLastOpen() {
		if (lastOpenPosition == -1) {
			return false;
		}
		int position = lastOpenPosition;
		View target = lastOpen;
		lastOpenPosition = -1;
		lastOpen = null;
		if (target != null) {
			target.setVisibility(View.GONE);
			if (expandCollapseListener != null) {
				expandCollapseListener.onCollapse(target, position);
			}
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = wrapped.getView(position, convertView, parent);
		enableFor(view, position);
		return view;
	}

	private void enableFor(final View itemView, int position) {
		final View button = getExpandToggleButton(itemView);
		final View target = getExpandableView(itemView);
		if (button == null || target == null) {
			return;
		}
		if (position == lastOpenPosition) {
			lastOpen = target;
			target.setVisibility(View.VISIBLE);
		} else {
			if (target == lastOpen) {
				lastOpen = null;
			}
			target.setVisibility(View.GONE);
		}
		// Set once per row view, so a rebind does not make clickable again a button the caller has
		// disabled; the row's current position travels in the tag.
		boolean bound = button.getTag(button.getId()) != null;
		button.setTag(button.getId(), position);
		if (bound) {
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag(v.getId());
				if (target.getVisibility() == View.VISIBLE) {
					collapseLastOpen();
				} else {
					collapseLastOpen();
					target.setVisibility(View.VISIBLE);
					lastOpenPosition = pos;
					lastOpen = target;
					if (expandCollapseListener != null) {
						expandCollapseListener.onExpand(target, pos);
					}
				}
				if (itemClickListener != null) {
					itemClickListener.onItemClick(itemView, v, pos);
				}
			}
		});
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}

	/**
	 * itemView is the row's expandable part; position is the wrapped adapter's position.
	 */
	public interface OnItemExpandCollapseListener {
		void onExpand(View itemView, int position);

		void onCollapse(View itemView, int position);
	}

	/**
	 * Called after a tap on a row's toggle button has opened or closed it.
	 */
	public interface OnItemtClickListener {
		void onItemClick(View itemView, View clickedView, int position);
	}
}
