/*
 * Shows a white panel where the user picks contacts to receive a chosen song as their
 * incoming-call ringtone, or marks contacts that have a custom ring to go back to the default. The
 * adapter builds its rows from ContactsManager's contact list when loading finishes: it adds a
 * grey letter header before the first contact of each new initial, and it passes the
 * letter-to-header map to the index strip on the right. Selection and pending-default state live
 * on each row's ContactsRingData. Confirm reads that state, applies reverts on the UI thread and
 * sets the song on a worker thread. Callbacks from RingtoneMgrWrapper then update the matching
 * rows. Selected contacts get a ringtone only after setSongData has supplied a song.
 */
package com.obvolia.ringtonemanager.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.base.SwitcherView;
import com.obvolia.sdk.contacts.Contacts;
import com.obvolia.sdk.contacts.ContactsManager;
import com.obvolia.sdk.ringtone.RingtoneFile;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.obvolia.sdk.ringtone.RingtoneMgrWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsRingSettingLayout extends FrameLayout {
	/**
	 * Song supplied by setSongData; null means no song is pending, so confirm can only apply
	 * reverts to default.
	 */
	private RingJsInterface.SongData mSongData = null;
	private ContactsRingListAdapter mAdapter = null;

	public ContactsRingSettingLayout(final Activity activity, final int viewWidth, final int viewHeight) {
		super(activity);

		setBackgroundColor(Color.WHITE);

		// Example: a 720x1000 panel gives 360-wide buttons 75 high at top 925, a 75-high title and
		// an 850-high list between them.
		final int btnWidth = viewWidth / 2;
		final int btnHeight = (int)(viewHeight * 0.075F);
		final int btnTop = viewHeight - btnHeight;
		final int titleHeight = (int)(viewHeight * 0.075F);
		final int listViewHeight = viewHeight - btnHeight - titleHeight;

		ImageView titleView = new ImageView(activity);
		titleView.setScaleType(ImageView.ScaleType.FIT_XY);
		titleView.setImageResource(R.drawable.set_contact_ring_title);
		LayoutParams layoutParams = new LayoutParams(viewWidth, titleHeight);
		addView(titleView, layoutParams);
		// Tapping the title closes the panel just as cancel does: selections and pending reverts
		// are undone and the song is dropped.
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdapter.cleanSelection();
				mSongData = null;
				setVisibility(View.INVISIBLE);
			}
		});

		final ListView listView = new ListView(activity);
		layoutParams = new LayoutParams(viewWidth, listViewHeight);
		layoutParams.topMargin = titleHeight;
		addView(listView, layoutParams);

		mAdapter = new ContactsRingListAdapter(activity, viewWidth, listViewHeight);

		listView.setAdapter(mAdapter);

		// The letter index covers the rightmost tenth of the list, over it, e.g. 72 px wide at
		// left margin 648 for a 720-wide panel.
		final int selectorViewWidth = viewWidth / 10;

		final ContactsRingCharSelectorView charSelectorView = new ContactsRingCharSelectorView(
				activity, selectorViewWidth, listViewHeight);
		layoutParams = new LayoutParams(selectorViewWidth, listViewHeight);
		layoutParams.topMargin = titleHeight;
		layoutParams.leftMargin = viewWidth - selectorViewWidth;
		addView(charSelectorView, layoutParams);

		// The index strip gets its letters from the adapter each time the contacts finish loading.
		mAdapter.setListener(charSelectorView);

		// selectItem ignores header rows and toggles contact rows.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapter.selectItem(position);
			}
		});

		// A letter tap scrolls the list so that letter's header row is shown at the top, using the
		// position recorded in onContactsLoadDone.
		CharSelectorView.CharClickedCallback charClickedCallback =
				new CharSelectorView.CharClickedCallback() {
			@Override
			public void onCharClicked(String c) {
				int position = mAdapter.getCharPosition(c);
				listView.setSelection(position);
			}
		};
		charSelectorView.setCallback(charClickedCallback);

		Button confirmButton = new Button(activity);
		confirmButton.setBackgroundResource(R.drawable.set_confirm_button_style);
		layoutParams = new LayoutParams(btnWidth, btnHeight);
		layoutParams.topMargin = btnTop;
		addView(confirmButton, layoutParams);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both id lists are snapshots taken on the UI thread before the worker starts, so
				// later row changes do not alter what gets applied.
				final List<Integer> revertIdList = mAdapter.getRevertToDefaultIds();
				final List<Integer> idList = mAdapter.getSelections();
				// With nothing selected and nothing marked for default, only a hint is shown and
				// the panel stays open.
				if (revertIdList.size() != 0 || idList.size() != 0) {
					// Reverts run here on the UI thread and do not depend on a song being set.
					for (Integer id : revertIdList) {
						RingtoneMgrWrapper.getInstance().setContactToDefaultRingtone(activity, id);
					}

					// Selected contacts receive a ringtone only when a song has been supplied
					// through setSongData.
					if (mSongData != null) {
						Utils.recordEvent(SystemConfiguration.OP_SET_CONTACTS_RING);
						// The last two arguments make the dialog indeterminate and not cancelable,
						// so it stays until the worker's posted runnable dismisses it.
						final ProgressDialog dialog = ProgressDialog.show(activity,
								Utils.getString(R.string.in_progress),
								Utils.getString(R.string.please_wait), true, false);
						// Turning the song into a ringtone file and writing the contacts happen
						// off the UI thread; every view change is posted back through
						// runOnUiThread.
						new Thread() {
							@Override
							public void run() {
								// A null file means the song could not be added as a ringtone;
								// then no contact is changed and the failure message is shown.
								final RingtoneFile ringtoneFile = Utils.addToRingtone(mSongData);
								if (ringtoneFile != null) {
									// Every selected id receives the same file path.
									for (Integer id : idList) {
										RingtoneMgrWrapper.getInstance().setContactRingtone(
												activity, id, ringtoneFile.getFilePath());
									}
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dialog.dismiss();
											// reset clears the selections and the song, so the
											// next time the panel opens it starts empty.
											reset();
											setVisibility(View.INVISIBLE);

											String msg = Utils.getString(R.string.set_contacts_in_coming_call_ring);
											msg += Utils.getString(R.string.succeed);
											Utils.showInfo(msg);
										}
									});
								} else {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dialog.dismiss();
											reset();
											setVisibility(View.INVISIBLE);

											String msg = Utils.getString(R.string.set_contacts_in_coming_call_ring);
											msg += Utils.getString(R.string.failed);
											Utils.showInfo(msg);
										}
									});
								}
							}
						}.start();
					}
				} else {
					Utils.showInfo(Utils.getString(R.string.choose_contacts_before_set));
				}
			}
		});
		// The cancel button takes the right half of the bottom row, beside confirm.
		Button cancelButton = new Button(activity);
		cancelButton.setBackgroundResource(R.drawable.set_cancel_button_style);
		layoutParams = new LayoutParams(btnWidth, btnHeight);
		layoutParams.leftMargin = btnWidth;
		layoutParams.topMargin = btnTop;
		addView(cancelButton, layoutParams);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cleanSelection also restores rows marked for default to their saved custom
				// title.
				mAdapter.cleanSelection();
				mSongData = null;
				setVisibility(View.INVISIBLE);
			}
		});
	}

	private ContactsRingSettingLayout(Context context) {
		super(context);
	}

	/**
	 * Unlike the button handlers, reset leaves visibility alone; the caller decides whether to
	 * hide the panel.
	 */
	public void reset() {
		mAdapter.cleanSelection();
		mSongData = null;
	}

	/**
	 * Any earlier selections and pending reverts are cleared whenever a new song arrives, so
	 * choices never carry over from one song to the next.
	 */
	public void setSongData(RingJsInterface.SongData songData) {
		mAdapter.cleanSelection();
		mSongData = songData;
	}

	/**
	 * The list's adapter listens to the app-wide managers while this panel is in a window, and
	 * stops when it leaves it (its activity gone), so they keep no old activity.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ContactsManager.getInstance().addListener(mAdapter);
		RingtoneMgrWrapper.getInstance().addListener(mAdapter);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Listeners are removed before super so the adapter stops getting manager callbacks once
		// the panel leaves the window.
		ContactsManager.getInstance().removeListener(mAdapter);
		RingtoneMgrWrapper.getInstance().removeListener(mAdapter);
		super.onDetachedFromWindow();
	}

	/**
	 * Letter index whose letters come from the adapter's char map.
	 */
	private static class ContactsRingCharSelectorView extends CharSelectorView
		implements ContactsRingListAdapter.ContactsRingListAdapterListener {

		public ContactsRingCharSelectorView(Activity activity, int viewWidth,
				int viewHeight) {
			super(activity, viewWidth, viewHeight);
		}

		@Override
		public void onAdapterLoadCharPositionDone(Map<String, Integer> map) {
			// Keys are copied in the map's insertion order, so the strip lists letters in the
			// order they first occur in the contact list.
			List<String> charList = new ArrayList<String>();
			for (String c : map.keySet()) {
				charList.add(c);
			}
			rebuildCharPos(charList);
		}
	}

	/**
	 * One list row: either a letter header (mIsContact false, only mFirstChar used) or a contact.
	 * Each of the adapter's transitions leaves mHasCustomizedRing and mIsGoingToSetDefault never
	 * both true.
	 */
	static class ContactsRingData {
		public String mName = "";
		public String mSong = "";
		public String mFirstChar = "";
		public boolean mIsContact = false;
		public boolean mIsSelected = false;
		public boolean mHasCustomizedRing = false;
		/**
		 * Contact id passed to RingtoneMgrWrapper; header rows keep 0.
		 */
		public int mId = 0;
		public boolean mIsGoingToSetDefault = false;
		/**
		 * Holds the custom song title while the row is marked for default, so revert or cancel can
		 * restore it; empty otherwise.
		 */
		public String mLastCustomizedSongName = "";

		private ContactsRingData() {
		}
	}

	static class ContactsRingListAdapter extends BaseAdapter
		implements ContactsManager.ContactsManagerListener,
		RingtoneMgrWrapper.RingtoneMgrWrapperListener {

		/**
		 * Receives the letter-to-position map after each contacts load.
		 */
		public interface ContactsRingListAdapterListener {
			public void onAdapterLoadCharPositionDone(Map<String, Integer> map);
		}

		private ContactsRingListAdapterListener mListener = null;
		private List<ContactsRingData> mContactsDataList =
				new ArrayList<ContactsRingData>();
		// Kept in the order the letters first appear in the list, which the letter index shows.
		private Map<String, Integer> mCharPositionMap =
				new LinkedHashMap<String, Integer>();
		private Activity mActivity = null;
		private int mViewWidth = 0;
		private int mViewHeight = 0;
		private int mCharViewHeight = 0;

		/**
		 * Row heights come from the screen height, not the viewHeight argument: a 1280 px screen
		 * gives contact rows of 128 px and header rows of 46 px.
		 */
		public ContactsRingListAdapter(Activity activity, int viewWidth,
				int viewHeight) {
			mActivity = activity;

			mViewWidth = viewWidth;
			int height = SystemConfiguration.getInstance().getHeight();
			mViewHeight = (int)(height * 0.1);
			mCharViewHeight = (int)(height * 0.036);

			ContactsManager.getInstance().addListener(this);
			RingtoneMgrWrapper.getInstance().addListener(this);
		}

		public void setListener(ContactsRingListAdapterListener listener) {
			mListener = listener;
		}

		/**
		 * Posts notifyDataSetChanged to the UI thread, so callers on other threads can use it; the
		 * refresh runs later, not before update returns.
		 */
		public void update() {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * The letter must be one of the keys handed to the index strip, since the map holds only
		 * initials of the loaded contacts.
		 */
		public int getCharPosition(String c) {
			return mCharPositionMap.get(c);
		}

		/**
		 * Header rows are ignored; a contact row flips its selection and the list is redrawn.
		 */
		public void selectItem(int position) {
			ContactsRingData data = mContactsDataList.get(position);
			if (data.mIsContact) {
				data.mIsSelected = !data.mIsSelected;
				update();
			}
		}

		/**
		 * Besides clearing selection, undoes every pending default mark by restoring the saved
		 * title, so the row shows its custom ring again.
		 */
		public void cleanSelection() {
			for (ContactsRingData data : mContactsDataList) {
				data.mIsSelected = false;
				if (data.mIsGoingToSetDefault) {
					data.mIsGoingToSetDefault = false;
					data.mHasCustomizedRing = true;
					data.mSong = data.mLastCustomizedSongName;
					data.mLastCustomizedSongName = "";
				}
			}
			update();
		}

		/**
		 * Ids come in list order; header rows are never selected, because only contact rows can be
		 * toggled.
		 */
		public List<Integer> getSelections() {
			List<Integer> list = new ArrayList<Integer>();
			for (ContactsRingData data : mContactsDataList) {
				if (data.mIsSelected) {
					list.add(data.mId);
				}
			}

			return list;
		}

		/**
		 * Ids of rows marked with the set-default button and not restored since.
		 */
		public List<Integer> getRevertToDefaultIds() {
			List<Integer> list = new ArrayList<Integer>();
			for (ContactsRingData data : mContactsDataList) {
				if (data.mIsGoingToSetDefault) {
					list.add(data.mId);
				}
			}
			return list;
		}

		/**
		 * Synchronized with onContactsLoadDone, which clears and rebuilds the list.
		 */
		@Override
		public synchronized int getCount() {
			return mContactsDataList.size();
		}

		@Override
		public synchronized Object getItem(int position) {
			return mContactsDataList.get(position);
		}

		/**
		 * Every item reports id 0; the adapter does not offer stable ids.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Every row reports disabled; interaction happens through the switcher and buttons inside
		 * each row.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public synchronized View getView(int position, View convertView,
				ViewGroup parent) {
			// New rows are built at contact height; the tag is the row view itself, so recycled
			// rows are cast back from it.
			if (convertView == null) {
				ContactsRingView view = new ContactsRingView(
						mActivity, mViewWidth, mViewHeight);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						mViewWidth, mViewHeight);
				view.setLayoutParams(layoutParams);
				convertView = view;
				convertView.setTag(view);
			}

			ContactsRingView view = (ContactsRingView)convertView.getTag();
			final ContactsRingData data = mContactsDataList.get(position);
			// A header row is grey, shows only the letter and shrinks to header height. Its
			// controls are hidden and its texts cleared so a recycled contact row shows nothing
			// stale.
			if (!data.mIsContact) {
				view.setBackgroundColor(Color.GRAY);
				view.mCharTextView.setText(data.mFirstChar);
				view.mCharTextView.setVisibility(View.VISIBLE);
				view.mNameTextView.setVisibility(View.INVISIBLE);
				view.mNameTextView.setText("");
				view.mSongTextView.setText("");
				view.mBtnSetDefault.setVisibility(View.INVISIBLE);
				view.mBtnRevert.setVisibility(View.INVISIBLE);
				view.mSwitcherView.setVisibility(View.INVISIBLE);

				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						mViewWidth, mCharViewHeight);
				view.setLayoutParams(layoutParams);
			} else {
				// Full height is set again because a recycled header row may have been shrunk.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						mViewWidth, mViewHeight);
				view.setLayoutParams(layoutParams);
				view.setBackgroundColor(Color.WHITE);

				view.mCharTextView.setVisibility(View.INVISIBLE);

				view.mNameTextView.setVisibility(View.VISIBLE);
				view.mNameTextView.setText(data.mName);
				view.mSongTextView.setText(data.mSong);

				view.mSwitcherView.setVisibility(View.VISIBLE);
				// The listener is bound again on each getView so it captures this position's data;
				// the new selection is the inverse of what the switcher currently shows.
				view.mSwitcherView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isOn = view.mSwitcherView.isTurnedOn();
						data.mIsSelected = !isOn;
						update();
					}
				});
				if (data.mIsSelected) {
					view.mSwitcherView.setTurnedOn(true);
				} else {
					view.mSwitcherView.setTurnedOn(false);
				}
				// Set-default appears only for rows with a custom ring. Pressing it saves the
				// title, shows the default name and marks the row; the real change happens at
				// confirm.
				if (!data.mHasCustomizedRing) {
					view.mBtnSetDefault.setVisibility(View.INVISIBLE);
				} else {
					// Revert is hidden here and may be shown again just below.
					view.mBtnRevert.setVisibility(View.INVISIBLE);
					view.mBtnSetDefault.setVisibility(View.VISIBLE);
					view.mBtnSetDefault.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							data.mHasCustomizedRing = false;
							data.mIsGoingToSetDefault = true;
							data.mLastCustomizedSongName = data.mSong;
							data.mSong = Utils.getString(R.string.default_ringtone);
							update();
						}
					});
				}

				// This check runs after the custom-ring branch and overrides it: a row marked for
				// default shows revert in place of set-default.
				if (data.mIsGoingToSetDefault) {
					view.mBtnSetDefault.setVisibility(View.INVISIBLE);
					view.mBtnRevert.setVisibility(View.VISIBLE);
					view.mBtnRevert.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							data.mHasCustomizedRing = true;
							data.mIsGoingToSetDefault = false;
							data.mSong = data.mLastCustomizedSongName;
							data.mLastCustomizedSongName = "";
							update();
						}
					});
				} else {
					view.mBtnRevert.setVisibility(View.INVISIBLE);
				}
			}

			convertView.setEnabled(false);
			return convertView;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public synchronized void onContactsLoadDone() {
			mCharPositionMap.clear();
			mContactsDataList.clear();
			List<Contacts> contactsList = ContactsManager.getInstance().getContactsList();
			Iterator<Contacts> iter = contactsList.iterator();
			while (iter.hasNext()) {
				Contacts contacts = iter.next();
				// Upper-casing makes lower- and upper-case initials share one header.
				String firstChar = Contacts.getFirstChar(contacts).toUpperCase();
				if (mCharPositionMap.get(firstChar) == null) {
					ContactsRingData data = new ContactsRingData();
					data.mFirstChar = firstChar;
					mContactsDataList.add(data);
					mCharPositionMap.put(firstChar, mContactsDataList.size() - 1);
				}

				ContactsRingData data = new ContactsRingData();
				data.mFirstChar = firstChar;
				data.mName = contacts.getName();
				data.mIsContact = true;
				data.mId = contacts.getId();
				// A contact with no ringtone URI, or one that does not resolve to a ringtone file,
				// shows the default name and gets no set-default button.
				String uri = contacts.getRingtone();
				if (uri == null) {
					data.mSong = Utils.getString(R.string.default_ringtone);
				} else {
					RingtoneFile ringtoneFile = RingtoneFileManager.getRingtoneFile(
							mActivity, Uri.parse(uri));
					if (ringtoneFile == null) {
						data.mSong = Utils.getString(R.string.default_ringtone);
					} else {
						data.mSong = ringtoneFile.getTitle();
						data.mHasCustomizedRing = true;
					}
				}

				mContactsDataList.add(data);
			}
			// The listener is called while the adapter lock is held and receives the live map.
			if (mListener != null) {
				mListener.onAdapterLoadCharPositionDone(mCharPositionMap);
			}
			update();
		}

		/**
		 * A ring set outside contacts needs no row change.
		 */
		@Override
		public void onRingSet(RingtoneFile ringtoneFile) {
		}

		/**
		 * Only the first row with the id is changed; any pending default mark is dropped because
		 * the contact now has the new ring.
		 */
		@Override
		public synchronized void onContactRingSet(int contactsId,
				RingtoneFile ringtoneFile) {
			for (ContactsRingData data : mContactsDataList) {
				if (data.mId != contactsId) {
					continue;
				}
				data.mSong = ringtoneFile.getTitle();
				data.mHasCustomizedRing = true;
				data.mIsGoingToSetDefault = false;
				data.mLastCustomizedSongName = "";
				break;
			}
			update();
		}

		/**
		 * Only the first row with the id is changed; the row returns to the default name with no
		 * custom ring and no pending mark.
		 */
		@Override
		public synchronized void onContactRingSetToDefault(int contactsId) {
			for (ContactsRingData data : mContactsDataList) {
				if (data.mId != contactsId) {
					continue;
				}
				data.mSong = Utils.getString(R.string.default_ringtone);
				data.mHasCustomizedRing = false;
				data.mIsGoingToSetDefault = false;
				data.mLastCustomizedSongName = "";
				break;
			}
			update();
		}
	}

	/**
	 * Row view: letter label, name, song title, selection switcher, and set-default and revert
	 * buttons that share one spot.
	 */
	private static class ContactsRingView extends FrameLayout {
		public TextView mCharTextView = null;
		public TextView mNameTextView = null;
		public TextView mSongTextView = null;
		public Button mBtnSetDefault = null;
		public Button mBtnRevert= null;
		public SwitcherView mSwitcherView = null;

		/**
		 * Only calls super; no children are created, so every field stays null.
		 */
		public ContactsRingView(Context context) {
			super(context);
		}

		public ContactsRingView(Context context, int viewWidth, int viewHeight) {
			super(context);

			setFocusable(false);

			// Sizes scale with screen height; at 1280 the name sits at left 29, top 25, 38 high,
			// and the song at top 25 + 38 + 12 = 75.
			final int height = SystemConfiguration.getInstance().getHeight();

			final int nameWidth = viewWidth / 3;
			final int nameHeight = (int)(height * 0.03);
			final int nameLeft = (int)(height * 0.023);
			final int nameTop = (int)(height * 0.02);

			final int songWidth = nameWidth;
			final int songHeight = (int)(height * 0.03);
			final int songLeft = nameLeft;
			final int songTop = nameTop + nameHeight + (int)(height * 0.01);

			final int charWidth = viewWidth / 3;
			final int charHeight = (int)(height * 0.031);
			final int charLeft = nameLeft;
			// Centers the letter within the header height; at 1280, (46 - 39) / 2 gives a top of
			// 3.
			final int charTop =
					((int)(height * 0.036) - charHeight) / 2;

			mCharTextView = new TextView(context);
			mCharTextView.setTextColor(Color.BLACK);
            mCharTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.contacts_ring_name_size));
			LayoutParams layoutParams = new LayoutParams(charWidth,
					charHeight);
			layoutParams.leftMargin = charLeft;
			layoutParams.topMargin = charTop;
			addView(mCharTextView, layoutParams);

			mNameTextView = new TextView(context);
			mNameTextView.setTextColor(Color.BLACK);
			mNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.contacts_ring_name_size));
			mNameTextView.setSingleLine();
			mNameTextView.setEllipsize(TextUtils.TruncateAt.END);
			layoutParams = new LayoutParams(nameWidth,
					nameHeight);
			layoutParams.leftMargin = nameLeft;
			layoutParams.topMargin = nameTop;
			addView(mNameTextView, layoutParams);

			mSongTextView = new TextView(context);
			mSongTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.contacts_ring_song_size));
			mSongTextView.setSingleLine();
			mSongTextView.setEllipsize(TextUtils.TruncateAt.END);
			layoutParams = new LayoutParams(songWidth,
					songHeight);
			layoutParams.leftMargin = songLeft;
			layoutParams.topMargin = songTop;
			addView(mSongTextView, layoutParams);

			// The square switcher is centered in the row; at 1280 it is 69 px at left 563 and top
			// (128 - 69) / 2 = 29.
			final int switcherHeight = (int)(height * 0.054);
			final int switcherWidth = switcherHeight;
			final int switcherLeft = (int)(height * 0.44);
			final int switcherTop = (viewHeight - switcherHeight) / 2;
			Bitmap bmpTurnedOn = BitmapFactory.decodeResource(getResources(),
					R.drawable.contact_selected);
			Bitmap bmpTurnedOff = BitmapFactory.decodeResource(getResources(),
					R.drawable.contact_unselected);
			mSwitcherView = new SwitcherView(context, switcherWidth, switcherHeight,
					bmpTurnedOn, bmpTurnedOff);
			layoutParams = new LayoutParams(switcherWidth, switcherHeight);
			layoutParams.leftMargin = switcherLeft;
			layoutParams.topMargin = switcherTop;
			addView(mSwitcherView, layoutParams);

			// Set-default and revert share one rectangle, so only visibility decides which shows;
			// at 1280 it is 221x61 at left 294 and top 33.
			final int btnSetDefaultWidth = (int)(height * 0.173);
			final int btnSetDefaultHeight = (int)(height * 0.048);
			final int btnSetDefaultLeft = (int)(height * 0.23);
			final int btnSetDefaultTop = (viewHeight - btnSetDefaultHeight) / 2;

			mBtnSetDefault = new Button(context);
			mBtnSetDefault.setBackgroundResource(R.drawable.set_default_contact_ring_button_style);
			mBtnSetDefault.setFocusable(false);
			layoutParams = new LayoutParams(btnSetDefaultWidth,
					btnSetDefaultHeight);
			layoutParams.leftMargin = btnSetDefaultLeft;
			layoutParams.topMargin = btnSetDefaultTop;
			addView(mBtnSetDefault, layoutParams);

			mBtnRevert = new Button(context);
			mBtnRevert.setBackgroundResource(R.drawable.revert_contact_ring_button_style);
			mBtnRevert.setFocusable(false);
			layoutParams = new LayoutParams(btnSetDefaultWidth,
					btnSetDefaultHeight);
			layoutParams.leftMargin = btnSetDefaultLeft;
			layoutParams.topMargin = btnSetDefaultTop;
			addView(mBtnRevert, layoutParams);
		}
	}
}
