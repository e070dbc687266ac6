/*
 * Checks the grid screen, MeeViewerActivity, and holds helpers that AppPromptsTest and
 * ImageViewerTest import statically: assertShows compares pictures, clickOption picks an
 * options-menu item by title, and assertViewStarted checks the next started VIEW intent. The tests
 * inspect the grid and its adapter, follow a tapped cell into ImageViewer and walk the menu's
 * links.
 */
package com.calmetor.mee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeeViewerActivityTest {

	/** Fails unless the drawable shows the colour of the placeholder resource resId. */
	static void assertShows(int resId, Drawable shown) {
		// Only pixel (0,0) is compared, as hex strings so a failure prints readable colours; shown
		// must be a BitmapDrawable or the cast below fails.
		int expected = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				resId).getPixel(0, 0);
		assertEquals(Integer.toHexString(expected),
				Integer.toHexString(((BitmapDrawable) shown).getBitmap().getPixel(0, 0)));
	}

	/** Picks the options-menu item titled titleRes, as a user does from the action bar. */
	static void clickOption(Activity activity, int titleRes) {
		// Items are matched by displayed title, not id, so a title change in the strings breaks
		// the lookup.
		Menu menu = shadowOf(activity).getOptionsMenu();
		String title = activity.getString(titleRes);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				// Fails the test when the menu reports the item's action as not performed.
				assertTrue(menu.performIdentifierAction(item.getItemId(), 0));
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	static void assertViewStarted(Activity activity, String uri) {
		// Takes and removes the oldest started intent not yet read, so consecutive calls check
		// consecutive launches in order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	@Test
	public void launchShowsTheGridOfThumbnailsOnTheBackground() {
		MeeViewerActivity activity = Robolectric.setupActivity(MeeViewerActivity.class);
		GridView grid = activity.findViewById(R.id.gridview);
		// 200 cells; cell 199 is built straight from the adapter, as it may lie outside the
		// laid-out children.
		assertEquals(200, grid.getAdapter().getCount());
		assertShows(R.drawable.backgroundroot, activity.findViewById(R.id.rootlayout).getBackground());
		assertShows(R.drawable.smallmeme001, ((ImageView) grid.getChildAt(0)).getDrawable());
		assertShows(R.drawable.smallmeme200,
				((ImageView) grid.getAdapter().getView(199, null, grid)).getDrawable());
	}

	@Test
	public void tappingACellOpensThatPicture() {
		MeeViewerActivity activity = Robolectric.setupActivity(MeeViewerActivity.class);
		GridView grid = activity.findViewById(R.id.gridview);
		// Position 7 should open bigmeme008, one-based, in the viewer built from the intent this
		// tap started.
		grid.performItemClick(grid.getChildAt(7), 7, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, opened).setup().get();
		assertShows(R.drawable.bigmeme008, ((ImageView) viewer.findViewById(R.id.imagen)).getDrawable());
	}

	@Test
	public void menuOpensTheLinks() {
		MeeViewerActivity activity = Robolectric.setupActivity(MeeViewerActivity.class);
		// Each clickOption is followed by assertViewStarted, which takes that click's intent, so
		// each link is checked against its own item.
		clickOption(activity, R.string.moreknumain);
		assertViewStarted(activity, "market://search?q=pub:%22Example Studio%22");
		clickOption(activity, R.string.followface);
		assertViewStarted(activity, "http://facebook.com/examplestudio");
		clickOption(activity, R.string.followtwitter);
		assertViewStarted(activity, "http://twitter.com/ExampleStudio");
		clickOption(activity, R.string.followplus);
		assertViewStarted(activity, "https://plus.google.com/u/0/100000000000000000000");
		clickOption(activity, R.string.mee2);
		assertViewStarted(activity, "market://details?id=com.calmetor.mee");
	}
}
