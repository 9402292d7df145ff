package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvolia.ringtonemanager.ui.GuideLayout;
import com.obvolia.ringtonemanager.ui.base.ScreenSizeCalculator;

import example.tonebox.ToneBoxServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as on a first run: the screen is measured, the guide
 * shows, is swiped to its second page while frames are drawn and is left by its exit button, and
 * the main layout with its five tabs shows. A PNG of the screen is written to target/start.png.
 * Run it alone with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartExample {
	private ToneBoxServer mServer = null;

	@Before
	public void setUp() throws Exception {
		AppRun.resetSingletons();
		mServer = AppRun.server();
		AppRun.contacts().addContact("张三", "ZHANG SAN", "+86 138-0013-8000");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void firstRunMeasuresShowsGuideThenMainLayout() throws Exception {
		MainActivity activity = AppRun.launch(new Intent(Intent.ACTION_MAIN)).get();
		View view = AppRun.content(activity);
		if (view instanceof ScreenSizeCalculator) {
			view.requestLayout();
			AppRun.idle(100);
		}
		assertTrue(SystemConfiguration.getInstance().getWidth() > 0);
		assertTrue(SystemConfiguration.getInstance().getHeight() >= SystemConfiguration.getInstance().getWidth());

		GuideLayout guide = (GuideLayout) AppRun.content(activity);
		long now = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		Button exit = AppRun.views(guide, Button.class).get(0);
		assertEquals(View.INVISIBLE, exit.getVisibility());
		// Page two slides in as frames are drawn; the exit button shows when it is in.
		AppRun.frames(activity, 1000);
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		AppRun.frames(activity, 100);
		assertFalse(SystemConfiguration.getInstance().getIsFirstTime());

		AppRun.untilMainLayout(activity);
		assertSame(activity.mMainLayout, AppRun.content(activity));
		assertEquals(10, ((ViewGroup) activity.mMainLayout.mMainTabGroup).getChildCount());
		screenshot(activity, new File("target/start.png"));
	}

	static void screenshot(MainActivity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
