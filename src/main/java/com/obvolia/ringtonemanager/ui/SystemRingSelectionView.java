/*
 * Shows the device's system ringtones of one type in a scrolling list and lets the user preview a
 * ringtone, mark one as chosen and apply it. Each row shows a position number (or a stop icon
 * while that ringtone plays), the title and a status image that marks the chosen row. Tapping a
 * row starts or stops preview playback through SimplePlayer, and the player's start and stop
 * callbacks update the rows' playing flags. Tapping a status image only moves the chosen mark
 * inside the list; the Confirm button then applies the marked ringtone through RingtoneMgrWrapper.
 * The list stays empty until setRingType fills it, and every change to the row list goes through
 * the adapter's lock with redraws posted to a Handler.
 */
package com.obvolia.ringtonemanager.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.sdk.SimplePlayer;
import com.obvolia.sdk.ringtone.RingtoneFile;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.obvolia.sdk.ringtone.RingtoneMgrWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A white panel with the list on top and a bottom strip holding two half-width buttons, Confirm on
 * the left and Cancel on the right; the strip's height is 7.5% of the screen height.
 */
public class SystemRingSelectionView extends FrameLayout  {

    private SystemRingSelectionView(Context context) {
        super(context);
    }

    /**
     * One list row built from four children placed by absolute margins, with sizes taken as
     * fractions of the screen size from SystemConfiguration rather than from measuring. For
     * example, on a 1080x1920 screen with a row height of 199, the index box is 110x69 at left 96
     * and top 65.
     */
    private static class SystemRingItemView extends FrameLayout {
        public TextView mIndexTextView = null;
        public TextView mNameTextView = null;
        public ImageView mStatusImageView = null;
        public ImageView mStopImage = null;

        public SystemRingItemView(Context context, int width, int height) {
            super(context);

            int systemWidth = SystemConfiguration.getInstance().getWidth();
            int systemHeight = SystemConfiguration.getInstance().getHeight();
            int width1 = (int) ((float)systemWidth * 0.102);
            int height1 = (int) ((float)systemHeight * 0.036);
            int marginLeft = (int) ((float)systemWidth * 0.089);
            // Centres the index text vertically: (199 - 69) / 2 = 65 for the example row.
            int marginTop = (height - height1) / 2;


            mIndexTextView = new TextView(context);
            mIndexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.system_ring_text_size));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width1, height1);
            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = marginTop;
            addView(mIndexTextView, layoutParams);

            width1 =  (int)((float)systemWidth * 0.0944);
            height1 = width1;
            marginLeft = (int) ((float)systemWidth * 0.046);
            int marginRight = marginLeft;
            marginTop = marginLeft;
            mStatusImageView = new ImageView(context);
            mStatusImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutParams = new FrameLayout.LayoutParams(width1, height1);
            // Pins the square status image to the right edge: with width 1080, size 101 and margin
            // 49, its left margin is 1080 - 101 - 49 = 930. It sits at the top margin (49) rather
            // than being centred.
            layoutParams.leftMargin = width - width1 - marginRight;
            layoutParams.topMargin = marginTop;
            addView(mStatusImageView, layoutParams);            

            // the name sits right of the index text and left of the status image
            int left = (int) ((float)systemWidth * 0.089);
            int indexWidth = mIndexTextView.getLayoutParams().width;
            // The name fills the space between them: 1080 - 96 - 110 - 101 - 49 = 724 pixels wide,
            // starting at 96 + 110 = 206, so a long title is cut with an ellipsis instead of
            // running under the status image.
            width1 = width - left - indexWidth - width1 - marginRight;
            height1 = (int) ((float)systemHeight * 0.036);
            int top  = (height - height1) / 2;
            mNameTextView = new TextView(context);
            mNameTextView.setTextColor(Color.BLACK);
            mNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.system_ring_text_size));
            mNameTextView.setSingleLine();
            mNameTextView.setEllipsize(TextUtils.TruncateAt.END);
            layoutParams = new FrameLayout.LayoutParams(width1, height1);
            layoutParams.leftMargin = left + indexWidth;
            layoutParams.topMargin = top;
            addView(mNameTextView, layoutParams);

            // The stop icon goes near the left, over the index text's area (112x112 at left 49,
            // top (199 - 112) / 2 = 43 in the example). It starts hidden, and getView swaps it
            // with the index text while the row is playing.
            int stopImgWidth = (int) ((float)systemWidth * 0.104);
            int stopImgHeight = stopImgWidth;
            int stopImgLeftMargin = (int) ((float)systemWidth * 0.046);
            int stopImgTopMargin = (height - stopImgHeight) / 2;
            mStopImage = new ImageView(context);
            mStopImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mStopImage.setImageResource(R.drawable.stop_playing);
            layoutParams = new FrameLayout.LayoutParams(stopImgWidth, stopImgHeight);
            layoutParams.leftMargin = stopImgLeftMargin; 
            layoutParams.topMargin = stopImgTopMargin;
            addView(mStopImage, layoutParams);
            mStopImage.setVisibility(INVISIBLE);
        }
    }

    /**
     * Per-row state: mIsPlaying mirrors the player callbacks, and mIsSetDefault marks the row the
     * user chose or the one currently set on the device.
     */
    static class SystemRingItemData {
        private SystemRingItemData() {
        }

        public boolean mIsPlaying = false;
        public boolean mIsSetDefault = false;
        public RingtoneFile mRingtoneFile = null;
    }

    /**
     * Owns the row list and is registered with the player, the ringtone file manager and the
     * ringtone wrapper so their callbacks can change row flags. Methods that read or rebuild
     * mSysRingItemList are synchronized on the adapter so callbacks and UI calls do not
     * interleave.
     */
    static class SystemRingListAdapter extends BaseAdapter implements SimplePlayer.SimplePlayerListener,
                                                                      RingtoneFileManager.RingtoneFileManagerListener,
                                                                      RingtoneMgrWrapper.RingtoneMgrWrapperListener {

        public SystemRingListAdapter(Activity activity, int width, int height) {
            SimplePlayer.getInstance().addListener(this);
            RingtoneFileManager.getInstance().addListener(this);
            RingtoneMgrWrapper.getInstance().addListener(this);
            mActivity = activity;
            mWidth = width;
            // Row height is 10.4% of the screen height; the height argument is not used for it.
            mItemHeight = (int) ((float)SystemConfiguration.getInstance().getHeight() * 0.104);
        }

        /**
         * Rebuilds the rows right away, so a caller can read getCount as soon as this returns.
         */
        public void setType(int type) {
            mRingType = type;
            reset();
        }

        private Activity mActivity = null;
        private int mWidth = 0;
        private int mItemHeight = 0;
        private int mRingType = -1;

        List<SystemRingItemData> mSysRingItemList = new ArrayList<SystemRingItemData>();

        /**
         * Rebuilds the rows for mRingType. With the unset type -1, no filter branch matches and
         * every system ringtone is listed, while TYPE_RING is still used to look up the current
         * ringtone for the chosen mark.
         */
        private synchronized void reset() {
            mSysRingItemList.clear();

            List<RingtoneFile> files = RingtoneFileManager.getInstance().getSysRingtones();
            Map<Integer, RingtoneFile> currentMap = RingtoneMgrWrapper.getCurrentRingtones(mActivity);

            int type = mRingType;
            if (mRingType == -1) {
                type = RingtoneMgrWrapper.TYPE_RING;
            }
            RingtoneFile currentRingtoneFile = currentMap.get(type);
            for (RingtoneFile f : files) {
                if (mRingType == RingtoneMgrWrapper.TYPE_RING) {
                    if (!f.isPhoneRing()) {
                        continue;
                    }
                } else if (mRingType == RingtoneMgrWrapper.TYPE_NOTIFICATION) {
                    if (!f.isNotificationRing()) {
                        continue;
                    }
                } else if (mRingType == RingtoneMgrWrapper.TYPE_ALARM) {
                    if (!f.isAlarmRing()) {
                        continue;
                    }
                }

                SystemRingItemData data = new SystemRingItemData();
                data.mRingtoneFile = f;
                Uri uri = data.mRingtoneFile.getRingtoneUri();
                // A row is marked as chosen when its URI equals the URI of the ringtone currently
                // set for this type. A row with a null URI, or a type with no current ringtone,
                // stays unmarked.
                if(uri != null && currentRingtoneFile != null && uri.equals(currentRingtoneFile.getRingtoneUri())){
                    data.mIsSetDefault = true;
                }
                mSysRingItemList.add(data);
            }
            update();
        }

        /**
         * Posts the redraw to mHandler, the Handler made on the thread that built the adapter, so
         * callbacks from other threads can call this. The redraw runs after the current call
         * returns, not inside it.
         */
        final void update() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Only asks the player to stop or play; the row's flags change later in
         * onSimplePlayerStart and onSimplePlayerStop. A position outside the list throws from get.
         */
        public synchronized void selectItem(int which) {
            SystemRingItemData data = mSysRingItemList.get(which);
            if (data.mIsPlaying) {
                SimplePlayer.getInstance().stop();
            } else {
                SimplePlayer.getInstance().play(data.mRingtoneFile.getFilePath());
            }
        }

        /**
         * Returns the first marked row, or null when no row is marked. The Confirm button uses
         * null to prompt the user to pick one.
         */
        public SystemRingItemData getDefaultData() {
            SystemRingItemData data = null;
            for (SystemRingItemData item : mSysRingItemList) {
                if (item.mIsSetDefault) {                    
                    data =  item;
                    break;
                }
            }
            return data;
        }

        @Override
        public synchronized int getCount() {
            return mSysRingItemList.size();
        }

        @Override
        public synchronized Object getItem(int position) {
            return mSysRingItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handling depends on the position only.
            return 0;
        }

        private Handler mHandler = new Handler();

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their SystemRingItemView as their own tag, so only new rows are
            // built, sized to the list width and the fixed row height.
            if (convertView == null) {
                SystemRingItemView itemView = new SystemRingItemView(mActivity, mWidth, mItemHeight);
                itemView.setBackgroundColor(Color.WHITE);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mWidth, mItemHeight);
                itemView.setLayoutParams(layoutParams);
                convertView = itemView;
                convertView.setTag(itemView);
            }

            SystemRingItemView itemView = (SystemRingItemView) convertView.getTag();

            final SystemRingItemData data = mSysRingItemList.get(position);

            // The stop icon and the index number share the left slot, and only one is visible at a
            // time.
            if (data.mIsPlaying) {
                itemView.mIndexTextView.setVisibility(View.INVISIBLE);
                itemView.mStopImage.setVisibility(View.VISIBLE);
            } else {
                itemView.mIndexTextView.setVisibility(View.VISIBLE);
                itemView.mStopImage.setVisibility(View.INVISIBLE);
            }

            itemView.mIndexTextView.setText(Integer.toString(position + 1));
            itemView.mNameTextView.setText(data.mRingtoneFile.getTitle());       

            if (data.mIsSetDefault) {
                itemView.mStatusImageView.setImageResource(R.drawable.contact_selected);
            } else {
                itemView.mStatusImageView.setImageResource(R.drawable.contact_unselected);
            }
         
            // A new listener is attached on every bind so that it captures this position's data
            // even when the row view is recycled. It clears every other mark and marks this row
            // only in memory; nothing is applied until Confirm. Tapping an already marked row does
            // nothing.
            itemView.mStatusImageView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if(!data.mIsSetDefault)
                        {
                            for (SystemRingItemData item : mSysRingItemList) {
                                item.mIsSetDefault = false;
                            }
                            data.mIsSetDefault = true;
                            update();
                        }
                    }
                });
            return convertView;
        }

        @Override
        public void onSimplePlayerPlayingProgress(String filePath, int curPos,
                int duration) {
        }

        @Override
        public synchronized void onSimplePlayerStart(String filePath, Object obj) {
            // Marks each row whose file path equals the started path; other rows keep their flags
            // until a stop callback arrives.
            for (SystemRingItemData data : mSysRingItemList) {
                if (data.mRingtoneFile != null && data.mRingtoneFile.getFilePath().equals(filePath)) {
                    data.mIsPlaying = true;
                }
            }
            update();
        }

        @Override
        public synchronized void onSimplePlayerStop(String filePath) {
            // Clears the playing flag on every row whatever path stopped, so every row falls back
            // to showing its number.
            for (SystemRingItemData data : mSysRingItemList) {
                data.mIsPlaying = false;
            }
            update();
        }

        @Override
        public void onRingtoneFileAdded(RingtoneFile ringtoneFile) {
        }

        @Override
        public void onRingtoneFileDeleted(RingtoneFile ringtoneFile) {
        }

        @Override
        public void onReloadRingtoneFiles(List<RingtoneFile> list) {
        }

        @Override
        public synchronized void onRingSet(RingtoneFile data) {
            // After a ringtone is set, the mark moves to each row whose file path equals the new
            // ringtone's path, and all other rows are unmarked.
            for (SystemRingItemData item : mSysRingItemList) {
                if (item.mRingtoneFile.getFilePath().equals(data.getFilePath())) {
                    item.mIsSetDefault = true;
                } else {
                    item.mIsSetDefault = false;
                }
            }
            update();
        }

        @Override
        public void onContactRingSet(int contactsId, RingtoneFile ringtoneFile) {
        }

        @Override
        public synchronized void onContactRingSetToDefault(int contactsId) {
        }
    }

    private SystemRingListAdapter mAdapter = null;
    private ListView mListView = null;
 
    /**
     * Splits the given height between the list and the buttons. For example, with height 1600 on a
     * 1920-tall screen, the strip is 144 tall at top 1456 and the list is 1456 tall.
     */
    public SystemRingSelectionView(final MainLayout mainLayout, int width, int height) {
        super(mainLayout.getActivity());
        setBackgroundColor(Color.WHITE);
        final Activity activity = mainLayout.getActivity();

        int systemHeight = SystemConfiguration.getInstance().getHeight();
        int width1 = width / 2;
        int height1 = (int) ((float)systemHeight * 0.075);
        int top = height - height1;

        Button confirmBtn = new Button(activity);
        confirmBtn.setBackgroundResource(R.drawable.set_confirm_button_style);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width1, height1);
        layoutParams.topMargin = top;
        addView(confirmBtn, layoutParams);

        Button cancelBtn = new Button(activity);
        cancelBtn.setBackgroundResource(R.drawable.set_cancel_button_style);

        layoutParams = new FrameLayout.LayoutParams(width1, height1);
        layoutParams.leftMargin = width1;
        layoutParams.topMargin = top;
        addView(cancelBtn, layoutParams);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mainLayout.mPhoneRingManagementLayout.setVisibility(View.INVISIBLE);
            }
       });

        mListView = new ListView(activity);
        layoutParams = new FrameLayout.LayoutParams(width, height - height1);
        addView(mListView, layoutParams);

        // The adapter gets the full width, so rows span the list.
        mAdapter = new SystemRingListAdapter(activity, width, height - height1);
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A row tap only toggles preview playback for that ringtone; choosing is done with
                // the status image.
                mAdapter.selectItem(position);
            }
        });

        confirmBtn.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(View view) {
                SystemRingItemData data = mAdapter.getDefaultData(); 
                if(data == null) {
                        String str = Utils.getString(R.string.select_system_ring_to_set);
                        Utils.showInfo(str);
                } else {
                    // Only TYPE_NOTIFICATION is passed through; any other mType, including the
                    // unset -1, sets TYPE_RING.
                    int type = RingtoneMgrWrapper.TYPE_RING;
                    if (mType == RingtoneMgrWrapper.TYPE_NOTIFICATION) {
                        type = RingtoneMgrWrapper.TYPE_NOTIFICATION;
                    }

                    // A return of 0 counts as success and closes the management layout; any other
                    // value leaves it open. Both cases show the set_ring text followed by the
                    // result word.
                    int ret = RingtoneMgrWrapper.getInstance().setRing(activity, new int[]{type}, data.mRingtoneFile.getFilePath());

                    String str = Utils.getString(R.string.set_ring);
                    String strStatus = null;
                        if (ret == 0) {
                        strStatus = Utils.getString(R.string.succeed);
                        mainLayout.mPhoneRingManagementLayout.setVisibility(View.INVISIBLE);
                    } else {
                        strStatus = Utils.getString(R.string.failed);
                    }
                    str += strStatus;
                    Utils.showInfo(str);
                }
            }
        });
    }

    /**
     * The adapter listens to the app-wide managers while this view is in a window, and stops when
     * it leaves it (its activity gone), so they keep no old activity.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SimplePlayer.getInstance().addListener(mAdapter);
        RingtoneFileManager.getInstance().addListener(mAdapter);
        RingtoneMgrWrapper.getInstance().addListener(mAdapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        SimplePlayer.getInstance().removeListener(mAdapter);
        RingtoneFileManager.getInstance().removeListener(mAdapter);
        RingtoneMgrWrapper.getInstance().removeListener(mAdapter);
        super.onDetachedFromWindow();
    }

    private int mType = -1;
    /**
     * Reloads the rows for the new type and scrolls the list back to the first row when it has
     * any. mType is stored last, so Confirm applies the type given here.
     */
    public void setRingType(int type) {
        mAdapter.setType(type);
        if (mAdapter.getCount() > 0) {
            mListView.setSelection(0);
        }
        mType = type;
    }
 }
