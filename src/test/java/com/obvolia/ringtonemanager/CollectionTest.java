/*
 * Robolectric tests of the Collection tab. A song collected through the selection page's loveSong
 * is listed back to the tab's page by an addSong script call. Its album picture is served through
 * a content URI. Deleting it through the tab's jsinteractive object removes the ring file, unless
 * that ring is set as the phone ring. setUp must run first, since it starts the main layout and
 * picks up the selection page interface, the first CollectionLayout and that layout's bridge.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.Button;

import com.obvolia.ringtonemanager.js.CollectionRingJsInterface;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.CollectionLayout;
import com.obvolia.ringtonemanager.ui.base.SwitcherView;
import com.obvolia.sdk.ringtone.RingtoneFileManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Collection tab (love.html): lists the collected rings with their pictures, deletes one unless it is in use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CollectionTest extends LaterRun {
	private RingJsInterface mJs = null;
	private CollectionLayout mCollection = null;
	private CollectionRingJsInterface mCollectionJs = null;

	@Before
	public void setUp() throws Exception {
		start();
		mJs = AppRun.selectionPage(mMain);
		mCollection = AppRun.views(mMain, CollectionLayout.class).get(0);
		mCollectionJs = AppRun.jsinteractive(mCollection);
	}

	/** The page loads and calls init; returns the song the page is given by addSong. */
	private JSONObject initAndListedSong() throws Exception {
		AppRun.idle();
		// The test calls init in the page's place. The tab answers with an addSong call, and the
		// first song of that call is returned.
		mCollectionJs.init();
		return listedSong(AppRun.untilPageCall(mCollection, "addSong("));
	}

	/** The song of an addSong('...') call, its script string read as the page's script reads it. */
	private static JSONObject listedSong(String call) throws Exception {
		// Strips addSong( and the closing bracket. What remains is a quoted script string, which
		// JSONTokener unquotes into the JSON text.
		String json = (String) new JSONTokener(call.substring("addSong(".length(), call.length() - ")".length())).nextValue();
		return new JSONObject(json).getJSONArray("songs").getJSONObject(0);
	}

	/** What love.html passes back to jsinteractive for a listed song. */
	private static String pageSong(JSONObject s) throws Exception {
		// Listed keys are renamed to the keys the page sends back: source becomes url and
		// singerName becomes singer, while the rest keep their names.
		JSONObject song = new JSONObject().put("songId", s.getString("songId")).put("url", s.getString("source"))
				.put("singer", s.getString("singerName")).put("songName", s.getString("songName"))
				.put("price", s.getString("price")).put("albumPic", s.getString("albumPic"))
				.put("validDate", s.getString("validDate")).put("notCrbt", s.getString("notCrbt"));
		return new JSONObject().put("song", song).toString();
	}

	@Test
	public void listsCollectedRingWithPictureAndDeletesIt() throws Exception {
		mJs.loveSong(AppRun.pageSong(mServer, "600001"));
		AppRun.untilToast("收藏成功");
		// Collecting downloads the album picture into IMAGE_DIR, named by the song id.
		final File picture = new File(RingtoneFileManager.IMAGE_DIR, "600001.jpg");
		AppRun.until("picture downloaded", () -> picture.isFile());

		JSONObject song = initAndListedSong();
		assertEquals("600001", song.getString("songId"));
		assertEquals("月亮代表我的心", song.getString("songName"));
		// albumPic is a content URI made of the app's authority followed by the picture's file
		// path.
		assertEquals("content://com.obvolia.ringtonemanager" + picture.getPath(), song.getString("albumPic"));
		InputStream in = MyApplication.getInstance().getContentResolver().openInputStream(Uri.parse(song.getString("albumPic")));
		// Reading exactly the file's length and then getting -1 shows the provider serves neither
		// more nor fewer bytes than the file holds.
		byte[] served = new byte[(int) picture.length()];
		new java.io.DataInputStream(in).readFully(served);
		assertEquals(-1, in.read());
		// not closed: closing a ParcelFileDescriptor's stream needs java.io opened to Robolectric (Java 17)
		assertArrayEquals(Files.readAllBytes(picture.toPath()), served);

		// 0 means deleted. The page then gets delSong with the id in an array, and the ring file
		// is gone.
		assertEquals(0, mCollectionJs.deleteCollection(pageSong(song)));
		AppRun.untilPageCall(mCollection, "delSong('[\"600001\"]')");
		assertFalse(AppRun.ringFile(RingtoneFileManager.RING_DIR, mServer, "600001").exists());
	}

	@Test
	public void ringOfASixPartNameIsRenamedThenListedAndDeletedUnderItsNewName() throws Exception {
		mJs.loveSong(AppRun.pageSong(mServer, "600001"));
		AppRun.untilToast("收藏成功");
		File ring = AppRun.ringFile(RingtoneFileManager.RING_DIR, mServer, "600001");
		assertTrue(ring.renameTo(new File(ring.getPath().replace("_kr_0.mp3", ".mp3")))); // no not-CRBT part

		JSONObject song = initAndListedSong();
		// The listed source is the renamed path, and deleting removes that renamed file.
		assertEquals(ring.getPath(), song.getString("source"));
		assertEquals(0, mCollectionJs.deleteCollection(pageSong(song)));
		assertFalse(ring.exists());
	}

	@Test
	public void ringInUseIsNotDeleted() throws Exception {
		mJs.setSong(AppRun.pageSong(mServer, "600002"));
		AppRun.idle(100);
		AppRun.views(mMain.mSetSong2RingtoneLayout, SwitcherView.class).get(2).performClick(); // phone ring
		AppRun.views(mMain.mSetSong2RingtoneLayout, Button.class).get(0).performClick(); // confirm
		AppRun.untilToast("设置铃声成功");

		JSONObject song = initAndListedSong();
		// -1 means refused. The ring in use as phone ring keeps its file, and a toast gives the
		// reason.
		assertEquals(-1, mCollectionJs.deleteCollection(pageSong(song)));
		AppRun.untilToast("该铃声正在使用中，不能删除");
		assertTrue(AppRun.ringFile(RingtoneFileManager.RING_DIR, mServer, "600002").isFile());
	}

	@Test
	public void titleWithQuotesIsListedAsItIs() throws Exception {
		String title = "Don't Say \"Goodbye\"";
		JSONObject page = new JSONObject(AppRun.pageSong(mServer, "600003"));
		// A title holding an apostrophe and double quotes must come through unchanged, both in the
		// addSong call made on collecting and in a later listing.
		page.getJSONObject("song").put("songName", title);
		mJs.loveSong(page.toString());
		assertEquals(title, listedSong(AppRun.untilPageCall(mCollection, "addSong(")).getString("songName"));
		AppRun.untilToast("收藏成功");
		assertEquals(title, initAndListedSong().getString("songName"));
	}
}
