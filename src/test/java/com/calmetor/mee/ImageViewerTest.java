/*
 * Checks ImageViewer, the full-size picture screen: stepping through pictures by horizontal drags,
 * and the wallpaper, save, share, more-apps and cancel actions, reached both from the options menu
 * and from the context menu a long press opens. open() sets the static MeeViewerActivity.posicion
 * before starting the viewer, so every test calls it first. drag() and longPress() feed synthetic
 * touch events to the picture view, and clickContextItem() picks an entry of the dialog
 * longPress() returns. Pictures are compared by assertShows from MeeViewerActivityTest.
 */
package com.calmetor.mee;

import static com.calmetor.mee.MeeViewerActivityTest.assertShows;
import static com.calmetor.mee.MeeViewerActivityTest.assertViewStarted;
import static com.calmetor.mee.MeeViewerActivityTest.clickOption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	private ImageViewer viewer;
	private ImageView imagen;

	/** Opens the viewer on grid position pos, as a tap on the grid does. */
	private void open(int pos) {
		// The viewer takes its picture from this static field, so it must be set before
		// setupActivity creates the viewer.
		MeeViewerActivity.posicion = pos;
		viewer = Robolectric.setupActivity(ImageViewer.class);
		imagen = viewer.findViewById(R.id.imagen);
	}

	private void drag(float fromX, float toX) {
		// All events share down time t and are 10 ms apart, far below the long-press timeout, so
		// they read as a drag; y stays 100 and only x moves.
		long t = SystemClock.uptimeMillis();
		imagen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		imagen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		imagen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** Holds a finger on the picture until the context menu opens, and returns that menu. */
	private AlertDialog longPress() {
		long t = SystemClock.uptimeMillis();
		imagen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Advances the looper clock 100 ms past the long-press timeout with no UP event, so the
		// pending long press fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void clickContextItem(AlertDialog menu, int index) {
		ListView items = menu.getListView();
		// performItemClick needs a row view, built here by the adapter; index serves as both
		// position and id.
		items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
		// Idles so the item's action has run before the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragsLongerThan120PixelsStepAndWrap() {
		// Position 199 is bigmeme200, the last picture: a 150 px left drag wraps to 001, right
		// drags go back to 200 and then 199, and a 100 px drag, under 120, leaves 199.
		open(199);
		drag(400, 250);
		assertShows(R.drawable.bigmeme001, imagen.getDrawable());
		drag(250, 400);
		assertShows(R.drawable.bigmeme200, imagen.getDrawable());
		drag(250, 400);
		assertShows(R.drawable.bigmeme199, imagen.getDrawable());
		drag(400, 300);
		assertShows(R.drawable.bigmeme199, imagen.getDrawable());
	}

	@Test
	public void setsTheWallpaperFromBothMenus() {
		open(5);
		// Position 5 shows bigmeme006, as the drawable names count from 1.
		clickOption(viewer, R.string.fondo2);
		WallpaperManager wallpapers = WallpaperManager.getInstance(viewer);
		assertTrue(wallpapers.hasResourceWallpaper(R.drawable.bigmeme006));
		assertEquals(viewer.getString(R.string.fondo), ShadowToast.getTextOfLatestToast());
		// The left drag moves to bigmeme007, so the context menu acts on the current picture, not
		// the one opened; item 0 is the wallpaper entry.
		drag(400, 250);
		clickContextItem(longPress(), 0);
		assertTrue(wallpapers.hasResourceWallpaper(R.drawable.bigmeme007));
	}

	@Test
	public void savesThePictureAsJpegOnTheSdCard() throws IOException {
		open(5);
		clickOption(viewer, R.string.savesd);
		// The file name uses the 0-based position: position 5 gives meme viewer5.jpg.
		File dir = new File(Environment.getExternalStorageDirectory(), "MeMe Viewer");
		try (FileInputStream in = new FileInputStream(new File(dir, "meme viewer5.jpg"))) {
			// 0xFF 0xD8 is the JPEG start-of-image marker.
			assertEquals(0xff, in.read());
			assertEquals(0xd8, in.read());
		}
		assertEquals(viewer.getString(R.string.savesd2), ShadowToast.getTextOfLatestToast());
		// The right drag steps back to position 4, which context item 1 saves as meme viewer4.jpg.
		drag(250, 400);
		clickContextItem(longPress(), 1);
		assertTrue(new File(dir, "meme viewer4.jpg").isFile());
	}

	@Test
	public void aFailedSaveOnlyLogs() throws IOException {
		// A plain file with the folder's name blocks the folder, so the save cannot write.
		File blocker = new File(Environment.getExternalStorageDirectory(), "MeMe Viewer");
		assertTrue(blocker.createNewFile());
		open(5);
		clickOption(viewer, R.string.savesd);
		// The failure shows no toast and leaves only log lines under the tag EVENTO.
		assertNull(ShadowToast.getLatestToast());
		assertFalse(ShadowLog.getLogsForTag("EVENTO").isEmpty());
	}

	@Test
	public void sharesThePictureByItsResourceUri() {
		open(5);
		clickOption(viewer, R.string.compartir);
		// The share sends the picture by its android.resource URI built from the resource id.
		Uri picture = Uri.parse("android.resource://com.calmetor.mee/" + R.drawable.bigmeme006);
		Intent sent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/png", sent.getType());
		assertEquals(picture, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// Context item 2 shares the same picture as the menu option.
		clickContextItem(longPress(), 2);
		assertEquals(picture, shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void longPressOpensTheContextMenu() {
		open(0);
		AlertDialog menu = longPress();
		assertEquals("Meme Viewer", shadowOf(menu).getTitle().toString());
		assertShows(R.drawable.icon, ((ImageView) menu.findViewById(android.R.id.icon)).getDrawable());
		ListView items = menu.getListView();
		// Four entries in this order; the last, cancelar, starts no activity.
		assertEquals(4, items.getCount());
		int[] titles = { R.string.fondo2, R.string.savesd, R.string.compartir, R.string.cancelar };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(viewer.getString(titles[i]), items.getItemAtPosition(i).toString());
		}
		clickContextItem(menu, 3);
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}

	@Test
	public void menuLinksToMoreAppsAndCancels() {
		open(0);
		clickOption(viewer, R.string.moreknu);
		assertViewStarted(viewer, "market://search?q=pub:%22Example Studio%22");
		clickOption(viewer, R.string.cancelar);
		// The more-apps intent was already taken by assertViewStarted, so null means cancel
		// started nothing.
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}
}
