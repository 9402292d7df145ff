/*
 * Stand-in for ShareSDK's Platform (the SDK is not served here). share() records what was shared in
 * SHARED and reports to the listener: onComplete, or onError when there is nothing to share or the
 * local image to share is missing. No post leaves the machine.
 */
package cn.sharesdk.framework;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_MUSIC = 5;
	public static final int ACTION_SHARE = 9;

	/** Every share that reached a platform, oldest first: the platform's name and its params. */
	public static final List<Object[]> SHARED = new ArrayList<Object[]>();

	public static class ShareParams extends HashMap<String, Object> {
		private static final long serialVersionUID = 1L;

		public void setText(String text) { put("text", text); }
		public void setTitle(String title) { put("title", title); }
		public void setTitleUrl(String titleUrl) { put("titleUrl", titleUrl); }
		public void setUrl(String url) { put("url", url); }
		public void setMusicUrl(String musicUrl) { put("musicUrl", musicUrl); }
		public void setImageUrl(String imageUrl) { put("imageUrl", imageUrl); }
		public void setImagePath(String imagePath) { put("imagePath", imagePath); }
		public void setShareType(int shareType) { put("shareType", shareType); }
	}

	private final String mName;
	private PlatformActionListener mListener = null;

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams sp) {
		String text = (String) sp.get("text");
		String imagePath = (String) sp.get("imagePath");
		Throwable error = null;
		if (text == null || text.equals("")) {
			error = new IllegalArgumentException("nothing to share");
		} else if (imagePath != null && !new File(imagePath).isFile()) {
			error = new IllegalArgumentException("image not found: " + imagePath);
		}
		if (error == null) {
			synchronized (SHARED) {
				SHARED.add(new Object[] {mName, sp});
			}
		}
		if (mListener == null) {
			return;
		}
		if (error == null) {
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		} else {
			mListener.onError(this, ACTION_SHARE, error);
		}
	}
}
