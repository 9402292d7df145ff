/*
 * Lists the device's contacts that have a default CRBT song, and lets the user tap a row to play
 * that song and expand the row into four action buttons. When ContactsManager reports a finished
 * load, the adapter turns each contact's 11-character phone numbers into rows. It queries every
 * number on one background thread, and once all answers are in it keeps only the rows with a song
 * URL, or a single placeholder row if none have one. Row changes and list refreshes are posted
 * through the Handler created with the layout, so notifyDataSetChanged runs on that handler's
 * thread. Playback goes through the shared SimplePlayer: a tap starts it with a token holding the
 * row, and the player's start and stop callbacks decide which row shows as playing.
 */
package com.obvolia.ringtonemanager.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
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
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.sdk.SimplePlayer;
import com.obvolia.sdk.contacts.Contacts;
import com.obvolia.sdk.contacts.ContactsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The only usable constructor takes a MainLayout and a size, so this view is built in code and
 * cannot be inflated from XML; the annotation silences the lint warning about that.
 */
@SuppressLint("ViewConstructor") 
public class ContactsCRBTLayout extends FrameLayout {
	private int mWidth = 0;
	private int mHeight = 0;
	private Context mContext = null;
	private ListView mListView = null;
    /**
     * Created with no Looper, so it binds to the thread that constructs the layout; the adapter
     * receives this same handler and posts all list refreshes and dialog work through it.
     */
    private Handler mHandler = new Handler();

	public ContactsCRBTLayout(MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity());
		
		setBackgroundColor(Color.WHITE);
		
		mContext = mainLayout.getActivity();
		mWidth = width;
		mHeight = height;
		mListView = new ListView(mContext);
		LayoutParams lp = new LayoutParams(mWidth, mHeight);
		addView(mListView, lp);
		
		// The adapter gets the list's full width and height so that placeholder rows can fill the
		// whole list area.
		final ContactsCRBTListAdapter adapter = new ContactsCRBTListAdapter(mainLayout, mHandler, mWidth, mHeight);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows that isEnabled accepts reach this listener, so selectItem sees contact
				// rows that already have song data.
				adapter.selectItem(position);		
			}
		});
		// A plain white selector matches the row background, so tapping a row shows no press
		// highlight.
		mListView.setSelector(new ColorDrawable(Color.WHITE));
	}
	
	/**
	 * The list's adapter listens to the app-wide managers while this layout is in a window, and
	 * stops when it leaves it (its activity gone), so they keep no old activity.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ContactsCRBTListAdapter adapter = (ContactsCRBTListAdapter) mListView.getAdapter();
		ContactsManager.getInstance().addListener(adapter);
		SimplePlayer.getInstance().addListener(adapter);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Removal mirrors the registration made on attach, and it happens before super so no
		// callback arrives for a detached list.
		ContactsCRBTListAdapter adapter = (ContactsCRBTListAdapter) mListView.getAdapter();
		ContactsManager.getInstance().removeListener(adapter);
		SimplePlayer.getInstance().removeListener(adapter);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Turns the contacts into rows, queries their songs, and reacts to player start and stop. Most
	 * methods synchronize on the adapter because query results and player callbacks can arrive
	 * from other threads while the UI thread reads the rows.
	 */
	public static class ContactsCRBTListAdapter extends BaseAdapter implements 
	ContactsManager.ContactsManagerListener, SimplePlayer.SimplePlayerListener {
		/**
		 * The latest list from ContactsManager, replaced on each finished load.
		 */
		private List<Contacts> mContactsList = null;
		/**
		 * The row list is replaced as a whole, not edited in place, both on reload and on
		 * filtering, so a thread that holds an older list cannot change the rows now shown.
		 */
		List<ContactsCRBTListItemData> mContactsDataList = new ArrayList<ContactsCRBTListItemData>();		
		Context mContext = null;
		Handler mHandler = null;
		MainLayout mMainLayout = null;
		private int mWidth = 0;
		private int mHeight = 0;
		private int mItemHeight = 0;
		private int mCharViewHeight = 0;
		
		public ContactsCRBTListAdapter(MainLayout mainLayout, Handler handler, int width, int height) {
			mContext = mainLayout.getActivity();
			mHandler = handler;
			mMainLayout = mainLayout;
			mWidth = width;
			mHeight = height;
			// Row heights are fractions of the screen height: at 1920 px, a full row is (int)(1920
			// * 0.202) = 387 and a letter header is (int)(1920 * 0.036) = 69.
			mItemHeight = (int)(SystemConfiguration.getInstance().getHeight() * 0.202);
			mCharViewHeight = (int)(SystemConfiguration.getInstance().getHeight() * 0.036);
			
			ContactsManager.getInstance().addListener(this);
			SimplePlayer.getInstance().addListener(this);
		}	
		
		@Override
		public synchronized int getCount() {
			return ((mContactsDataList == null) ? 0 : mContactsDataList.size());
		}

		@Override
		public synchronized Object getItem(int position) {
			return ((mContactsDataList == null) ? null : mContactsDataList.get(position));
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// A row is clickable only if it is a contact with song data, so placeholders, headers
			// and rows still waiting for their query ignore taps. Unlike the other readers this
			// method is not synchronized.
			boolean enabled = false;
			
			if (position < mContactsDataList.size()) {
				ContactsCRBTListItemData data = mContactsDataList.get(position);
				if (data.mIsContact && (data.mSongData != null)) {
					enabled = true;
				}
			}
			
			return enabled;
		}

		@Override
		public synchronized View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			
			if (position == 0) {
				ContactsCRBTListItemData data = mContactsDataList.get(0);
				
				// Placeholder rows: -1 when no contacts are available, -2 when no CRBT user was found
				if (data.mId == -1) {
					view = new View(mContext);
					view.setBackgroundResource(R.drawable.not_allowed_to_read_contacts);
				} else if (data.mId == -2) {
					view = new View(mContext);
					view.setBackgroundResource(R.drawable.no_crbt_user_found);
				}
				
				// A placeholder fills the whole list and carries no tag. When the list later hands
				// it back as convertView, the tag check below builds a fresh item view instead of
				// casting it.
				if (view != null) {
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mWidth, mHeight);
					view.setLayoutParams(lp);
					return view;
				}
			}

			ContactsCRBTListItemView itemView = null;
			
			if (convertView == null || convertView.getTag() == null) {	
				itemView = new ContactsCRBTListItemView(mContext, mWidth, mItemHeight);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mWidth, mItemHeight);
				itemView.setLayoutParams(lp);
				
				convertView = view = itemView;
				// The view is its own tag; a null tag marks a recycled view that is not an item
				// view.
				view.setTag(itemView);
			} else {
				itemView = (ContactsCRBTListItemView)convertView.getTag();
			}
	
			final ContactsCRBTListItemData data = mContactsDataList.get(position);
			
			// Non-contact rows are drawn as a short gray strip that shows only the first letter.
			if (!data.mIsContact) {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mWidth, mCharViewHeight);
				itemView.setLayoutParams(lp);				
				itemView.setBackgroundColor(Color.GRAY);
				
				itemView.setCRBT(false);
				itemView.mCharView.setText(data.mFirstChar);
				itemView.mCharView.setVisibility(View.VISIBLE);
				itemView.mNameView.setVisibility(View.INVISIBLE);
				itemView.mPlayingNameView.setVisibility(View.INVISIBLE);
				itemView.mPhoneView.setVisibility(View.INVISIBLE);
				itemView.mSongNameView.setVisibility(View.INVISIBLE);
				itemView.mStopImage.setVisibility(View.INVISIBLE);
			} else {			
				itemView.mCharView.setVisibility(View.INVISIBLE);
				itemView.mPhoneView.setVisibility(View.VISIBLE);
				
				// While playing, the stop image takes the left edge, so the name moves to
				// mPlayingNameView, which is placed further right.
				if (data.mIsPlaying) {
					itemView.mStopImage.setVisibility(View.VISIBLE);
					itemView.mPlayingNameView.setVisibility(View.VISIBLE);
					itemView.mNameView.setVisibility(View.INVISIBLE);
				} else {
					itemView.mStopImage.setVisibility(View.INVISIBLE);
					itemView.mPlayingNameView.setVisibility(View.INVISIBLE);
					itemView.mNameView.setVisibility(View.VISIBLE);
					itemView.mSongNameView.setVisibility(View.VISIBLE);
				}
				
				itemView.setName(data.mName);
				itemView.setPhone(data.mPhone);
				itemView.setBackgroundColor(Color.WHITE);
				// Rows still waiting for their query, or with no result, show the unknown label in
				// the plain gray color.
				itemView.setCRBT(data.mSongData != null);
				itemView.setSongName((data.mSongData == null) ? Utils.getString(R.string.unknown) : data.mSongData.name);

				// A row that is not selected is half height (387 / 2 = 193 at a 1920 px screen),
				// which cuts off the button strip in its lower half, and the buttons are hidden as
				// well.
				if (!data.mIsSelected) {
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mWidth, (mItemHeight / 2));
					itemView.setLayoutParams(lp);
					itemView.showButton(false);
				} else {
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mWidth, mItemHeight);
					itemView.setLayoutParams(lp);
					itemView.showButton(true);
					
					// Click listeners are set again on every bind because a recycled item view
					// would otherwise keep the row captured in an earlier bind.
					itemView.mBtnCRBT.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (data.mSongData != null) {
								mMainLayout.mCRBTSettingsLayout.setSongData(data.mSongData);
								mMainLayout.mCRBTSettingsLayout.show(true);
							}
						}
					});
					
					itemView.mBtnSetRing.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (data.mSongData != null) {
								mMainLayout.mSetSong2RingtoneLayout.setSongData(data.mSongData);
								mMainLayout.mSetSong2RingtoneLayout.show(true);
							}
						}
					});
					
					itemView.mBtnCollection.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (data.mSongData != null) {
								// The dialog is indeterminate and not cancelable, so it stays up
								// until the worker posts back.
								final ProgressDialog progressDlg = ProgressDialog.show(
										mContext, Utils.getString(R.string.in_progress), Utils.getString(R.string.please_wait), true, false
										);
								
								Thread thread = new Thread() {
									@Override
									public void run() {
										String info = Utils.getString(R.string.collect);
										// A null result from addToRingtone counts as failure; the
										// message is the collect label followed by the failed or
										// succeed label.
										if (Utils.addToRingtone(data.mSongData) == null) {
											info += Utils.getString(R.string.failed);
										} else {
											info += Utils.getString(R.string.succeed);
										}
										
										final String text = info;
										// The dialog is dismissed and the message shown on the
										// handler's thread, not on this worker thread.
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												progressDlg.dismiss();
												Utils.showInfo(text);
											}
										});
									}
								};
								
								thread.start();
							}
						}
					});
					
					itemView.mBtnShare.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (data.mSongData != null) {
								mMainLayout.mShareLayout.setSongData(data.mSongData);
								mMainLayout.mShareLayout.show(true);
							}
						}
					});
				}
			}	
			
			return convertView;
		}
		
		/**
		 * Posting lets callers on any thread, such as the query thread or player callbacks,
		 * request a refresh; notifyDataSetChanged itself runs on the handler's thread.
		 */
		private void update() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		
		/**
		 * Taps on rows without a non-empty song URL do nothing. Otherwise every other playable row
		 * is deselected. The tapped row toggles: if it is selected and playing, playback stops but
		 * the row stays expanded; in every other case it is selected and, if not playing, playback
		 * starts.
		 */
		public synchronized void selectItem(int position) {
			ContactsCRBTListItemData itemData = mContactsDataList.get(position);
			if (!itemData.mIsContact || itemData.mSongData == null || itemData.mSongData.url == null || itemData.mSongData.url.equals("")) {
				return;
			}
			
			for (int pos = 0; pos < mContactsDataList.size(); ++pos) {
				ContactsCRBTListItemData data = mContactsDataList.get(pos);
				
				if (!data.mIsContact || data.mSongData == null || data.mSongData.url == null || data.mSongData.url.equals("")) {
					continue;
				}
				
				if (pos != position) {
					data.mIsSelected = false;
				} else if (data.mIsSelected && data.mIsPlaying) {
					// Clearing mIsPlaying here updates the row at once, without waiting for the
					// player's stop callback.
					SimplePlayer.getInstance().stop();
					data.mIsPlaying = false;
				} else {
					data.mIsSelected = true;					
					if (!data.mIsPlaying) {
						// The token carries the row itself so onSimplePlayerStart can mark the
						// right row, even after the list is filtered or rebuilt. mIsPlaying is set
						// only by that callback, not here.
						SelectedItemToken token = new SelectedItemToken();
						token.mData = data;
						SimplePlayer.getInstance().setToken(token);
						SimplePlayer.getInstance().play(data.mSongData.url);
						Utils.recordEvent(SystemConfiguration.OP_PLAY_CONTACT_CRBT);
					}
				}
			}
			
			update();
		}
		
		/**
		 * Called from the query thread with a position in the list it was built from. That list is
		 * never filtered in place, so the position still points at the same row.
		 */
		public synchronized void setIsCRBTUser(List<ContactsCRBTListItemData> dataList, int position, int id, String phone, RingJsInterface.SongData songData) {
			ContactsCRBTListItemData data = dataList.get(position);
			// The id and phone check keeps a result to the entry it was queried for; a later
			// contacts load builds a list of its own, which this one's results do not touch.
			if (data.mId == id && data.mPhone.equals(phone)) {
				data.mSongData = songData;
				update();
			}
		}
		
		/**
		 * One list row: a contact phone with an optional song, a letter header, or a placeholder
		 * whose mId is -1 or -2.
		 */
		static class ContactsCRBTListItemData {
			public String mFirstChar = "";
			public boolean mIsContact = false;
			public boolean mIsSelected = false;
			public boolean mIsPlaying = false;
			public String mName = "";
			public String mPhone = "";
			public int mId = 0;
			public RingJsInterface.SongData mSongData = null;
		}
		
		/**
		 * Passed to SimplePlayer so that onSimplePlayerStart can tell this adapter's playback from
		 * any other.
		 */
		private static class SelectedItemToken {
			public ContactsCRBTListItemData mData = null;
		}

		@Override
		public synchronized void onContactsLoadDone() {
			// Runs as a ContactsManager callback and rebuilds the rows from the new contact list
			// before it posts a refresh.
			mContactsList = ContactsManager.getInstance().getContactsList();
			resetData();
			update();
		}
		
		@SuppressLint("DefaultLocale") 
		private synchronized void resetData()  {
			// A new list, so a query thread of an earlier load keeps to the list it queried.
			mContactsDataList = new ArrayList<ContactsCRBTListItemData>();
			if (mContactsList.size() == 0) {
				ContactsCRBTListItemData data = new ContactsCRBTListItemData();
				data.mId = -1;
				mContactsDataList.add(data);
			} else {
				Iterator<Contacts> iter = mContactsList.iterator();
				while (iter.hasNext()) {
					Contacts contacts = iter.next();
					// toUpperCase uses the default locale; the annotation above silences the lint
					// warning about that.
					String firstChar = Contacts.getFirstChar(contacts).toUpperCase();
					List<String> phoneList = contacts.getPhoneList();
					for (String phone : phoneList) {
						// Only numbers with exactly 11 characters get a row, and only those are
						// queried. A contact with two such numbers gives two rows with the same
						// mId.
						if (phone.length() != 11) {
							continue;
						}
						ContactsCRBTListItemData data = new ContactsCRBTListItemData();
						data.mFirstChar = firstChar;
						data.mName = contacts.getName();
						data.mPhone = phone;
						data.mIsContact = true;
						data.mId = contacts.getId();
						mContactsDataList.add(data);
					}
				}
				
				// Queries start only when there are contacts; the -1 placeholder is never queried
				// or filtered.
				startToRetrieveCRBTStatus();
			}
		}

		private void startToRetrieveCRBTStatus() {
			final List<QueryCRBTTask> taskList = new ArrayList<QueryCRBTTask>();
			// The thread keeps this reference, so its results and its final filter apply to this
			// load's list, not to whatever list is current later.
			final List<ContactsCRBTListItemData> dataList = mContactsDataList;
			for (int position = 0; position < mContactsDataList.size(); ++position) {
				ContactsCRBTListItemData data = mContactsDataList.get(position);
				if (data != null && data.mIsContact && data.mPhone.length() == 11) {
					QueryCRBTTask task = new QueryCRBTTask();
					task.mPosition = position;
					task.mId = data.mId;
					task.mPhone = data.mPhone;
					taskList.add(task);
				}
			}
			
			// Numbers are queried one after another on a single thread, and each answer is stored
			// and refreshed as soon as it arrives.
			Thread thread = new Thread() {
				@Override
				public void run() {
					Iterator<QueryCRBTTask> iter = taskList.iterator();
					while (iter.hasNext()) {
						QueryCRBTTask task = iter.next();
						RingJsInterface.SongData songData = task.doTask();
						setIsCRBTUser(dataList, task.mPosition, task.mId, task.mPhone, songData);
					}	
					
					// Runs only after every query has returned, so the filter sees the final song
					// data of each row.
					keepCRBTUserOnly(dataList);
				}
			};
			
			thread.start();
		}
		
		/**
		 * The filter runs on the handler's thread while holding the adapter lock, so it cannot
		 * interleave with getView or the synchronized methods.
		 */
		final void keepCRBTUserOnly(final List<ContactsCRBTListItemData> dataList) {
			mHandler.post(new Runnable() {	
				@Override
				public void run() {
					synchronized(ContactsCRBTListAdapter.this) {
						// A later load has its own list, which its own thread filters.
						if (dataList != mContactsDataList) {
							return;
						}
						List<ContactsCRBTListItemData> tmpList = new ArrayList<ContactsCRBTListItemData>();	
						Iterator<ContactsCRBTListItemData> iter = mContactsDataList.iterator();
						while(iter.hasNext()) {
							ContactsCRBTListItemData data =iter.next();
							// A row stays only with a non-empty song URL, the same test selectItem
							// uses for playable rows; rows whose query returned null are dropped.
							if (data.mSongData != null && data.mSongData.url != null && !data.mSongData.url.equals("")) {
								tmpList.add(data);
							}
						}
						
						mContactsDataList = tmpList;
						// With no rows left, a single -2 row makes getView show the no-user image.
						if (mContactsDataList.size() == 0) {
							ContactsCRBTListItemData data = new ContactsCRBTListItemData();
							data.mId = -2;
							mContactsDataList.add(data);
						}
						
						notifyDataSetChanged();
					}
				}
			});
		}

		/**
		 * Holds one query: the row's position, contact id and phone, which setIsCRBTUser checks
		 * against the row before it stores the result.
		 */
		static class QueryCRBTTask {
			public int mId = 0;
			public String mPhone = "";
			public int mPosition = 0;

			private QueryCRBTTask() {
			}

			public RingJsInterface.SongData doTask() {
				// Runs on the query thread; a null result leaves the row without song data, and
				// the filter later drops it.
				return Utils.getDefaultCRBT(mPhone);
			}
		}
	
		@Override
		public synchronized void onSimplePlayerStart(String filePath, Object token) {
			// Playback started elsewhere with another kind of token, or none, leaves the rows
			// alone.
			if (token == null || !(token instanceof SelectedItemToken)) {
				return;
			}

			SelectedItemToken itemToken = (SelectedItemToken)token;
			
			Iterator<ContactsCRBTListItemData> iter = mContactsDataList.iterator();
			while(iter.hasNext()) {
				ContactsCRBTListItemData data =iter.next();
				if (data.mSongData != null) {
					// Only rows with song data are cleared, and only they can be playing, so one
					// row at most is marked.
					data.mIsPlaying = false;
				}
			}
			
			ContactsCRBTListItemData data = itemToken.mData;
			if (data != null) {
				data.mIsPlaying = true;
			}
			
			update();
		}

		@Override
		public synchronized void onSimplePlayerStop(String filePath) {
			// Any stop clears the playing mark on every row, whoever started the playback.
			Iterator<ContactsCRBTListItemData> iter = mContactsDataList.iterator();
			while(iter.hasNext()) {
				ContactsCRBTListItemData data =iter.next();
				data.mIsPlaying = false;
			}
			
			update();
		}

		/**
		 * Progress is ignored; rows only track whether playback has started or stopped.
		 */
		@Override
		public void onSimplePlayerPlayingProgress(String filePath, int curPos, int duration) {
			
		}
	}
	
	/**
	 * One row view that carries every child a row may need; getView switches them between letter
	 * header, contact row and expanded row by visibility and height alone.
	 */
	private static class ContactsCRBTListItemView extends FrameLayout {
		private Context mContext = null;
		private int mWidth = 0;
		private int mHeight = 0;
		public TextView mCharView = null;
		public TextView mNameView = null;
		public TextView mPlayingNameView = null;
		public TextView mPhoneView = null;
		public TextView mSongNameView = null;
		public ImageView mIconImageView = null;
		public Button mBtnCRBT = null;
		public Button mBtnSetRing = null;
		public Button mBtnCollection = null;
		public Button mBtnShare = null;
		public ImageView mStopImage = null;
		
		@SuppressWarnings("unused")
		private ContactsCRBTListItemView(Context context) {
			super(context);
		}
		
		/**
		 * Sizes and margins are fractions of the screen height, not of the row. At a 1920 px
		 * screen: touchPadding 19, bigFontSize 59, middleFontSize 57, smallFontSize 44.
		 */
		public ContactsCRBTListItemView(Context context, int width, int height) {
			super(context);
			mContext = context;
			mWidth = width;
			mHeight = height;
			
			int touchPadding = (int)(SystemConfiguration.getInstance().getHeight() * 0.01);
			int bigFontSize = (int)(SystemConfiguration.getInstance().getHeight() * 0.031);
			int middleFontSize = (int)(SystemConfiguration.getInstance().getHeight() * 0.03);
			int smallFontSize = (int)(SystemConfiguration.getInstance().getHeight() * 0.023);
			int itemWidth = mWidth / 3;
			
			mCharView = new TextView(mContext);
			mCharView.setTextColor(Color.BLACK);
			mCharView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.contacts_crbt_char_text_size));
			int charTextLeftMargin = smallFontSize;
			// Centers the letter vertically in the header strip: at 1920 px, ((int)69.12 - 59) / 2
			// = (69 - 59) / 2 = 5.
			int charTextTopMargin = ((int)(SystemConfiguration.getInstance().getHeight() * 0.036) - bigFontSize) / 2;
			LayoutParams lp = new LayoutParams(itemWidth, bigFontSize);
			lp.leftMargin = charTextLeftMargin;
			lp.topMargin = charTextTopMargin;
			addView(mCharView, lp);
			
			mStopImage = new ImageView(mContext);
			mStopImage.setScaleType(ImageView.ScaleType.FIT_XY);
			mStopImage.setBackgroundResource(R.drawable.stop_playing);
			// At 1920 px the stop image is 111 px square at left 19, so it ends at 130 px; the
			// playing name starts at 0.086 * 1920 = 165, clear of it.
			int size = (int)(SystemConfiguration.getInstance().getHeight() * 0.058);
			int leftMargin = (int)(SystemConfiguration.getInstance().getHeight() * 0.01);
			int topMargin = (int)(SystemConfiguration.getInstance().getHeight() * 0.021);
			lp = new LayoutParams(size, size);
			lp.leftMargin = leftMargin;
			lp.topMargin = topMargin;
			addView(mStopImage, lp);
			
			mNameView = new TextView(mContext);
			mNameView.setTextColor(Color.BLACK);
			mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.contacts_crbt_name_text_size));
			mNameView.setSingleLine();
			mNameView.setEllipsize(TextUtils.TruncateAt.END);
			width = (int)(SystemConfiguration.getInstance().getHeight() * 0.148);
			height = middleFontSize;
			leftMargin = charTextLeftMargin;
			topMargin = (int)(SystemConfiguration.getInstance().getHeight() * 0.02);
			lp = new LayoutParams(width, height);
			lp.leftMargin = leftMargin;
			lp.topMargin = topMargin;
			addView(mNameView, lp);
			
			mPlayingNameView = new TextView(mContext);
			mPlayingNameView.setTextColor(Color.BLACK);
			mPlayingNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.contacts_crbt_name_text_size));
			mPlayingNameView.setSingleLine();
			mPlayingNameView.setEllipsize(TextUtils.TruncateAt.END);
			leftMargin = (int)(SystemConfiguration.getInstance().getHeight() * 0.086);
			lp = new LayoutParams(width, height);
			lp.leftMargin = leftMargin;
			lp.topMargin = topMargin;
			addView(mPlayingNameView, lp);
			mPlayingNameView.setVisibility(View.INVISIBLE);
			
			mIconImageView = new ImageView(mContext);
			mIconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mIconImageView.setImageResource(R.drawable.musical_note);
			width = (int)(SystemConfiguration.getInstance().getHeight() * 0.016);
			height = (int)(SystemConfiguration.getInstance().getHeight() * 0.023);
			leftMargin = (int)(SystemConfiguration.getInstance().getHeight() * 0.234);
			// The note icon sits one text line plus the padding below the name: 38 + 57 + 19 = 114
			// at 1920 px.
			topMargin = topMargin + middleFontSize + touchPadding;
			lp = new LayoutParams(width, height);
			lp.leftMargin = leftMargin;
			lp.topMargin = topMargin;
			addView(mIconImageView, lp);

			mSongNameView = new TextView(mContext);
			mSongNameView.setTextColor(Color.DKGRAY);
			mSongNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.contacts_crbt_title_text_size));
			mSongNameView.setSingleLine();
			mSongNameView.setEllipsize(TextUtils.TruncateAt.END);
			width = (int)(SystemConfiguration.getInstance().getHeight() * 0.148);
			height = middleFontSize;
			// The song name starts right after the note icon, whose width is the same 0.016
			// fraction.
			leftMargin = leftMargin + (int)(SystemConfiguration.getInstance().getHeight() * 0.016);
			lp = new LayoutParams(width, height);
			lp.leftMargin = leftMargin;
			lp.topMargin = topMargin;
			addView(mSongNameView, lp);
			
			mPhoneView = new TextView(mContext);
			mPhoneView.setTextColor(Color.BLACK);
			mPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.contacts_crbt_phone_text_size));
			mPhoneView.setSingleLine();
			mPhoneView.setEllipsize(TextUtils.TruncateAt.END);
			width = mWidth / 3;
			height = middleFontSize;
			leftMargin = (int)(SystemConfiguration.getInstance().getHeight() * 0.234);
			topMargin = (int)(SystemConfiguration.getInstance().getHeight() * 0.02);
			lp = new LayoutParams(width, height);
			lp.leftMargin = leftMargin;
			lp.topMargin = topMargin;
			addView(mPhoneView, lp);	

			// The four buttons split the row width into quarters and fill the lower half of a full
			// row; mHeight here is the full row height the adapter passed in.
			width = mWidth / 4;
			height = mHeight / 2;
			topMargin = height;
			mBtnCRBT = new Button(mContext);
			lp = new LayoutParams(width, height);
			lp.topMargin = topMargin;
			addView(mBtnCRBT, lp);
			mBtnCRBT.setBackgroundResource(R.drawable.contact_crbt_set_crbt_button_style);
			// A focusable button inside a row would keep the ListView from delivering item clicks,
			// so the buttons are made not focusable.
			mBtnCRBT.setFocusable(false);
			
			mBtnSetRing = new Button(mContext);
			lp = new LayoutParams(width, height);
			lp.leftMargin = width;
			lp.topMargin = topMargin;
			addView(mBtnSetRing, lp);
			mBtnSetRing.setBackgroundResource(R.drawable.contact_crbt_ring_crbt_button_style);
			mBtnSetRing.setFocusable(false);
			
			mBtnCollection = new Button(mContext);
			lp = new LayoutParams(width, height);
			lp.leftMargin = width * 2;
			lp.topMargin = topMargin;
			addView(mBtnCollection, lp);
			mBtnCollection.setBackgroundResource(R.drawable.contact_crbt_collect_crbt_button_style);
			mBtnCollection.setFocusable(false);
			
			mBtnShare = new Button(mContext);
			lp = new LayoutParams(width, height);
			lp.leftMargin = width * 3;
			lp.topMargin = topMargin;
			addView(mBtnShare, lp);
			mBtnShare.setBackgroundResource(R.drawable.contact_crbt_share_crbt_button_style);
			mBtnShare.setFocusable(false);
		}
		
		public void showButton(boolean show) {
			// GONE, not INVISIBLE, so hidden buttons take no space and receive no touches.
			mBtnCRBT.setVisibility((show) ? View.VISIBLE : View.GONE);
			mBtnSetRing.setVisibility((show) ? View.VISIBLE : View.GONE);
			mBtnCollection.setVisibility((show) ? View.VISIBLE : View.GONE);
			mBtnShare.setVisibility((show) ? View.VISIBLE : View.GONE);
		}
		
		public void setName(String name) {
			// Both name views hold the same text, so switching between playing and not playing
			// only changes which one is visible.
			mNameView.setText(name);
			mPlayingNameView.setText(name);
		}
		
		public void setPhone(String phone) {
			mPhoneView.setText(phone);
		}
		
		public void setSongName(String songName) {
			mSongNameView.setText(songName);
		}
		
		public void setCRBT(boolean isCRBT) {
			// Rows with song data show the song name in a fixed rgb color; the rest use dark gray.
			int color = (isCRBT) ? Color.rgb(0x57, 0xB2, 0xC4) : Color.DKGRAY;
			mSongNameView.setTextColor(color);
		}
	}
}
