/*
 * White info card with four single-line text rows (song name, singer, price, expiry), each
 * starting with its label, plus a smaller fixed hint line below them. The constructor fixes the
 * row geometry from the given size and the system size. setInfo only replaces the row text,
 * appending each value to its stored label.
 */
package com.obvolia.ringtonemanager.ui.crbt;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;

public class CRBTInfoLayout extends FrameLayout {
	private TextView mNameText = null;
	private TextView mSingerText = null;
	private TextView mPriceText = null;
	private TextView mExpiredDateText = null;
	/**
	 * Labels are kept so setInfo can rebuild each row as label plus value instead of appending to
	 * the old text.
	 */
	private String mSongNameLabel = "";
	private String mSingerNameLabel = "";
	private String mPriceLabel = "";
	private String mExpiredDateLabel = "";

	private CRBTInfoLayout(Context context) {
		super(context);
	}

	public CRBTInfoLayout(Context context, int width, int height) {
		super(context);

		this.setBackgroundColor(Color.WHITE);

		int systemWidth = SystemConfiguration.getInstance().getWidth();
		int systemHeight = SystemConfiguration.getInstance().getHeight();

		// The height is split into seven cells; the four rows and the hint use five of them,
		// separated by blankHeight gaps.
		int cellHeight = height / 7;
		int blankHeight = (int) (systemHeight * 0.0156);
		int offsetX = (int) (systemWidth * 0.048);
		// Rows are inset by offsetX on each side; a system width of 720 gives offsetX 34 and, for
		// a 720-wide card, textWidth 652.
		int textWidth = width - offsetX * 2;

		mSongNameLabel = Utils.getString(R.string.song_name) + ": ";
		mSingerNameLabel = Utils.getString(R.string.singer_name) + ": ";
		mPriceLabel = Utils.getString(R.string.price_of_crbt) + ": ";
		mExpiredDateLabel = Utils.getString(R.string.expired_date_of_crbt) + ": ";

		// name
		mNameText = new TextView(context);
		mNameText.setTextColor(Color.BLACK);
		mNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crbt_info_normal_text_size));
		mNameText.setText(mSongNameLabel);
		// Long values are cut with an ellipsis at the end rather than wrapping.
		mNameText.setSingleLine();
		mNameText.setEllipsize(TextUtils.TruncateAt.END);

		FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(textWidth, cellHeight);
		nameParams.leftMargin = offsetX;
		// Row k, counting from 0, sits at blankHeight*(k+1) + cellHeight*k. For example, height
		// 700 and system height 1280 give cellHeight 100 and blankHeight 19, so the rows start at
		// 19, 138, 257 and 376.
		nameParams.topMargin = blankHeight;
		this.addView(mNameText, nameParams);

		// singer
		mSingerText = new TextView(context);
		mSingerText.setTextColor(Color.BLACK);
		mSingerText.setText(mSingerNameLabel);
		mSingerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crbt_info_normal_text_size));
		mSingerText.setSingleLine();
		mSingerText.setEllipsize(TextUtils.TruncateAt.END);

		FrameLayout.LayoutParams singerParams = new FrameLayout.LayoutParams(textWidth, cellHeight);
		singerParams.leftMargin = offsetX;
		singerParams.topMargin = blankHeight * 2 + cellHeight;
		this.addView(mSingerText, singerParams);

		// price
		mPriceText = new TextView(context);
		mPriceText.setTextColor(Color.BLACK);
		mPriceText.setText(mPriceLabel);
		mPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crbt_info_normal_text_size));
		mPriceText.setSingleLine();
		mPriceText.setEllipsize(TextUtils.TruncateAt.END);

		FrameLayout.LayoutParams priceParams = new FrameLayout.LayoutParams(textWidth, cellHeight);
		priceParams.leftMargin = offsetX;
		priceParams.topMargin = blankHeight * 3 + cellHeight * 2;
		this.addView(mPriceText, priceParams);

		// expired date
		mExpiredDateText = new TextView(context);
		mExpiredDateText.setTextColor(Color.BLACK);
		mExpiredDateText.setText(mExpiredDateLabel);
		mExpiredDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crbt_info_normal_text_size));
		mExpiredDateText.setSingleLine();
		mExpiredDateText.setEllipsize(TextUtils.TruncateAt.END);

		FrameLayout.LayoutParams expiredParams = new FrameLayout.LayoutParams(textWidth, cellHeight);
		expiredParams.leftMargin = offsetX;
		expiredParams.topMargin = blankHeight * 4 + cellHeight * 3;
		this.addView(mExpiredDateText, expiredParams);

		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.crbt_info_hint_text_size));
		tv.setText("彩铃资费由中国移动收取");

		FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(textWidth, cellHeight);
		hintParams.leftMargin = offsetX;
		// After the last row the hint uses half a gap instead of a full one, which puts it at 485
		// in the example above.
		hintParams.topMargin = blankHeight * 4 + cellHeight * 4 + blankHeight / 2;
		this.addView(tv, hintParams);
	}

	public void setInfo(String songName, String singerName, String price, String expiredDate) {
		mNameText.setText(mSongNameLabel + songName);
		mSingerText.setText(mSingerNameLabel + singerName);

		String priceString = price;
		try {
			// The price arrives as hundredths, so "250" becomes 2.5 followed by the monetary_unit
			// string. A null price also throws here and is shown as the raw value.
			float priceValue = Float.parseFloat(price) / 100.0f;
			priceString = String.valueOf(priceValue) + Utils.getString(R.string.monetary_unit);
		} catch (Exception e) {
			// keep the raw price text when it is not a number
		}
		mPriceText.setText(mPriceLabel + priceString);
		mExpiredDateText.setText(mExpiredDateLabel + expiredDate);
	}
}
