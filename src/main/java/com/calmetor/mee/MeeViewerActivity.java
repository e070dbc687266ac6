/*
 * Shows the image grid, stores the tapped position in the static posicion field and starts
 * ImageViewer, which reads that field to choose its first image. The options menu opens a store
 * search, the app's store page and three social pages through ACTION_VIEW intents. Each onCreate
 * also reports the launch to AppRater and AppRecommends.
 */
package com.calmetor.mee;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

public class MeeViewerActivity extends Activity {

	/**
	 * Menu item ids matched in onOptionsItemSelected; they are separate from ImageViewer's ids
	 * because each activity builds and handles its own menu.
	 */
	private static final int MORE = 0;
	private static final int FACE = 1;
	private static final int TWITTER = 2;
	private static final int GPLUS = 3;
	private static final int RATEUS = 4;
	/**
	 * Static and package-visible so ImageViewer can read the last tapped grid position; it holds
	 * only the latest tap and is not saved in instance state.
	 */
	static int posicion;

	private LinearLayout rootlayout;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Notify the rater and recommender of this launch
		AppRater.appLaunched(this);
		AppRecommends.appLaunched(this);
		
		// Root View
		rootlayout = findViewById(R.id.rootlayout);
		rootlayout.setBackgroundResource(R.drawable.backgroundroot);

		GridView gridview = findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));
		

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Written before startActivity, so ImageViewer's onCreate sees this position.
				posicion = position;
				Intent myIntent = new Intent(MeeViewerActivity.this,
						ImageViewer.class);
				MeeViewerActivity.this.startActivity(myIntent);

			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void populateMenu(Menu menu) {
		// Use alphabetic shortcut keys for the menu items
		menu.setQwertyMode(true);
		// Group and order Menu.FIRST + 1 put the store item first. The four items after it share
		// Menu.FIRST + 3 and keep the order they are added in.
		menu.add(Menu.FIRST + 1, MORE, Menu.FIRST + 1, R.string.moreknumain).setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(Menu.FIRST + 3, FACE, Menu.FIRST + 3, R.string.followface)
				.setIcon(R.drawable.logosocialfacebook);
		menu.add(Menu.FIRST + 3, TWITTER, Menu.FIRST + 3,
				R.string.followtwitter).setIcon(R.drawable.logosocialtwitter);
		menu.add(Menu.FIRST + 3, GPLUS, Menu.FIRST + 3, R.string.followplus)
				.setIcon(R.drawable.logosocialplus);
		menu.add(Menu.FIRST + 3, RATEUS, Menu.FIRST + 3, R.string.mee2).setIcon(
				android.R.drawable.ic_menu_edit);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean catched = true;
		switch (item.getItemId()) {
		case FACE:
			abrirweb("http://facebook.com/examplestudio");
			break;
		case TWITTER:
			abrirweb("http://twitter.com/ExampleStudio");
			break;
		case GPLUS:
			abrirweb("https://plus.google.com/u/0/100000000000000000000");
			break;
		case MORE:
			Intent IGP = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:%22Example Studio%22"));
			startActivity(IGP);
			break;
		case RATEUS:
			Intent RateUs = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.calmetor.mee"));
			startActivity(RateUs);
			break;
		default:
			catched = super.onOptionsItemSelected(item);
		}
		return catched;
	}

	/**
	 * Opens the given address in whichever app handles ACTION_VIEW for it; if none does,
	 * startActivity throws.
	 */
	private void abrirweb(String iraweb) {
		Intent i = new Intent(Intent.ACTION_VIEW);

		i.setData(Uri.parse(iraweb));

		startActivity(i);

	}

}
