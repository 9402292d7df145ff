package com.obvolia.ringtonemanager.module;

/**
 * A tab's fragment, with its tab icon and the icon of the selected tab.
 */
public abstract class IconFragment extends BaseFragment {

	public abstract int getIcon();

	public abstract int getSelectIcon();
}
