/*
 * Drives MeeViewerActivity under Robolectric to check its two launch prompts, the rate prompt and
 * the recommend prompt, against the Appirater preferences. Each test builds a saved history with
 * history(). launch() commits it, dismisses the previous launch's prompts, starts the activity,
 * runs the paused network checks and idles the main looper, then returns the titles of the dialogs
 * still showing. press() then clicks one of those prompts by its button label. setUp starts
 * GoogleServer so the online check succeeds and routes AsyncTasks into networkChecks, so each test
 * decides when the checks run.
 */
package com.calmetor.mee;

import static com.calmetor.mee.MeeViewerActivityTest.assertViewStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import network.GoogleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppPromptsTest {

	/**
	 * Prompt titles, matched against the shown dialogs' titles by launch() and press().
	 */
	private static final String RATE = "Do you like it?";
	private static final String RECOMMEND = "Do you want more memes ?";
	/**
	 * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000; the 24L makes the whole product a
	 * long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private SharedPreferences prefs;
	private int version;
	private MeeViewerActivity activity;
	/**
	 * Dialogs still showing after the latest launch(), kept so press() can search them and the
	 * next launch can dismiss them.
	 */
	private final List<AlertDialog> prompts = new ArrayList<>();
	/**
	 * Holds queued AsyncTask work, the network checks, until runAll(), so a test can look at the
	 * activity before the check answers.
	 */
	private final PausedExecutorService networkChecks = new PausedExecutorService();

	@Before
	public void setUp() throws Exception {
		// The same preference file the tests later read the stored answers from, so history()
		// writes what the activity reads.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.calmetor.mee", Context.MODE_PRIVATE);
		// The installed version code, stored by history() as the current version so a launch is
		// not treated as a new version (compare aNewVersionStartsTheCountsAnew).
		version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.calmetor.mee", 0).versionCode;
		GoogleServer.start();
		// From here on, AsyncTasks wait in networkChecks instead of running.
		ShadowPausedAsyncTask.overrideExecutor(networkChecks);
	}

	@After
	public void tearDown() {
		// Releases port 80, which the next setUp binds again.
		GoogleServer.stop();
	}

	private static long daysAgo(double days) {
		// Fractional days are allowed: daysAgo(2.5) is now minus 216,000,000 ms.
		return System.currentTimeMillis() - (long) (days * DAY);
	}

	/**
	 * The preferences that earlier launches of this version leave: first used some days ago, used
	 * some times, no answer given. The reminder is an old "Later..." long past: a saved -1 would
	 * leave the prompts' in-memory date as an earlier test set it.
	 */
	private SharedPreferences.Editor history(double days, int uses) {
		// clear() drops what the previous launch wrote; the editor is returned uncommitted so a
		// test can chain puts that override these values.
		return prefs.edit().clear()
				.putLong("APPIRATER_FIRST_USE_DATE", daysAgo(days))
				.putLong("APPIRATER_REMINDER_REQUEST_DATE", daysAgo(30))
				.putInt("APPIRATER_USE_COUNT", uses)
				.putInt("APPIRATER_CURRENT_VERSION", version)
				.putBoolean("APPIRATER_RATED_CURRENT_VERSION", false)
				.putBoolean("APPIRATER_DECLINED_TO_RATE", false);
	}

	private static boolean promptShowing() {
		// Looks only at the latest dialog, enough where no prompt may be up at all.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	/** Launches the app and returns the titles of the prompts it shows. */
	private List<String> launch(SharedPreferences.Editor history) {
		history.commit();
		// getShownDialogs keeps every dialog shown during the test, so earlier prompts are
		// dismissed here to keep them out of this launch's titles.
		for (AlertDialog prompt : prompts) prompt.dismiss();
		prompts.clear();
		activity = Robolectric.setupActivity(MeeViewerActivity.class);
		// The launch leaves the network check to a background task and shows no prompt before it
		// answers.
		assertFalse(promptShowing());
		networkChecks.runAll();
		// After the checks run, idling the main looper lets their results reach the UI thread and
		// show the prompts.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> titles = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				prompts.add((AlertDialog) dialog);
				titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
			}
		}
		return titles;
	}

	private void press(String title, String button) {
		for (AlertDialog prompt : prompts) {
			if (!title.equals(shadowOf(prompt).getTitle().toString())) continue;
			// All three button slots are tried, so only the label decides which button is pressed.
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
					AlertDialog.BUTTON_NEUTRAL }) {
				Button b = prompt.getButton(which);
				if (button.equals(b.getText().toString())) {
					b.performClick();
					// Idles so the click's effects (stored answer, started activity) are in place
					// before the test asserts.
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		// Also reached when the titled prompt did not show at all.
		throw new AssertionError("no button " + button + " in " + title);
	}

	@Test
	public void ratePromptAppearsAndStoresTheAnswer() {
		// Four days and ten uses pass the rate prompt's thresholds.
		assertTrue(launch(history(4, 10)).contains(RATE));
		press(RATE, "Ok!");
		assertViewStarted(activity, "market://details?id=com.calmetor.mee");
		assertTrue(prefs.getBoolean("APPIRATER_RATED_CURRENT_VERSION", false));

		// Each launch rewrites the history, so the previous answer does not keep the prompt away.
		launch(history(4, 10));
		press(RATE, "No.");
		assertTrue(prefs.getBoolean("APPIRATER_DECLINED_TO_RATE", false));

		launch(history(4, 10));
		press(RATE, "Later...");
		// Later... stores the click time, which must be newer than 0.01 day (864 s) ago.
		assertTrue(prefs.getLong("APPIRATER_REMINDER_REQUEST_DATE", -1) > daysAgo(0.01));
	}

	@Test
	public void recommendPromptAppearsAndOpensThePublisher() {
		assertTrue(launch(history(4, 10)).contains(RECOMMEND));
		press(RECOMMEND, "Ok!");
		assertViewStarted(activity, "market://search?q=pub:%22Sample Publisher%22");
		// Ok! in the recommend prompt sets the same rated flag as the rate prompt.
		assertTrue(prefs.getBoolean("APPIRATER_RATED_CURRENT_VERSION", false));
	}

	@Test
	public void promptsWaitForTheirDaysAndUses() {
		List<String> none = Collections.emptyList();
		assertEquals(none, launch(history(1, 10)));
		// One day is too early for both prompts; 2.5 days is enough for the recommender but not
		// the rater.
		assertEquals(Arrays.asList(RECOMMEND), launch(history(2.5, 10)));
		// Both prompts count each launch in the shared count: the rater sees 4 uses, then the
		// recommender 5.
		assertEquals(Arrays.asList(RECOMMEND), launch(history(4, 3)));
		// With no earlier uses, the counts reach only 1 and 2, below both thresholds.
		assertEquals(none, launch(history(4, 0)));
	}

	@Test
	public void answeredPromptsStayAway() {
		// Either stored answer keeps both prompts away, not only the rate prompt.
		assertEquals(0, launch(history(4, 10).putBoolean("APPIRATER_DECLINED_TO_RATE", true)).size());
		assertEquals(0, launch(history(4, 10).putBoolean("APPIRATER_RATED_CURRENT_VERSION", true)).size());
	}

	@Test
	public void laterWaitsItsOwnTime() {
		String reminder = "APPIRATER_REMINDER_REQUEST_DATE";
		// Days and uses are met, so only the reminder holds the prompts back: 1 day shows none,
		// 2.5 days only the rater, 4 days both.
		assertEquals(0, launch(history(10, 10).putLong(reminder, daysAgo(1))).size());
		assertEquals(Arrays.asList(RATE), launch(history(10, 10).putLong(reminder, daysAgo(2.5))));
		assertEquals(Arrays.asList(RATE, RECOMMEND), launch(history(10, 10).putLong(reminder, daysAgo(4))));
	}

	@Test
	public void offlineShowsNoPrompt() throws Exception {
		GoogleServer.stop();
		try {
			assertEquals(0, launch(history(4, 10)).size());
		} finally {
			// Restarted so tearDown stops a running server, as in every other test.
			GoogleServer.start();
		}
	}

	@Test
	public void leavingBeforeTheCheckAnswersShowsNoPrompt() {
		// Commits directly instead of through launch(), because the activity must finish while the
		// checks are still queued.
		history(4, 10).commit();
		Robolectric.setupActivity(MeeViewerActivity.class).finish();
		networkChecks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(promptShowing());
	}

	@Test
	public void aNewVersionStartsTheCountsAnew() {
		// An older stored version restarts the history despite 10 days, 50 uses and a decline: no
		// prompt shows, the decline is cleared and the first-use date becomes now.
		assertEquals(0, launch(history(10, 50).putInt("APPIRATER_CURRENT_VERSION", version - 1)
				.putBoolean("APPIRATER_DECLINED_TO_RATE", true)).size());
		// 2 after one launch, as both prompts count the launch.
		assertEquals(2, prefs.getInt("APPIRATER_USE_COUNT", 0));
		assertFalse(prefs.getBoolean("APPIRATER_DECLINED_TO_RATE", true));
		assertTrue(prefs.getLong("APPIRATER_FIRST_USE_DATE", 0) > daysAgo(0.01));
	}
}
