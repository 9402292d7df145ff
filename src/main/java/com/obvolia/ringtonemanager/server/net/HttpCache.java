package com.obvolia.ringtonemanager.server.net;

import com.obvolia.ringtonemanager.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The last good reply body of each request, kept as a file named by the request's tag, so a
 * request whose network fails can still be answered.
 */
public class HttpCache {

	private File file(String tag) {
		File dir = new File(App.context.getCacheDir(), "http");
		dir.mkdirs();
		return new File(dir, tag);
	}

	public void put(String tag, String body) {
		try {
			OutputStream out = new FileOutputStream(file(tag));
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null when nothing is kept under the tag.
	 */
	public String get(String tag) {
		File f = file(tag);
		if (!f.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
