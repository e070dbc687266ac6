package com.calmetor.mee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows a prompt pointing to the publisher's other apps in the market. It uses the same timing and
 * persistence rules as AppRater.
 */
public class AppRecommends {
	/**
	 * AppRater uses these same key names in the same preferences file, so the two classes read and
	 * write one shared set of values.
	 */
	private final static String APPIRATER_FIRST_USE_DATE =				"APPIRATER_FIRST_USE_DATE";
	private final static String APPIRATER_REMINDER_REQUEST_DATE =		"APPIRATER_REMINDER_REQUEST_DATE";
	private final static String APPIRATER_USE_COUNT =					"APPIRATER_USE_COUNT";
	private final static String APPIRATER_CURRENT_VERSION =				"APPIRATER_CURRENT_VERSION";
	private final static String APPIRATER_RATED_CURRENT_VERSION =		"APPIRATER_RATED_CURRENT_VERSION";
	private final static String APPIRATER_DECLINED_TO_RATE =			"APPIRATER_DECLINED_TO_RATE";
	
	private final static int DAYS_UNTIL_PROMPT = 2;
	private final static int USES_UNTIL_PROMPT = 3;
	/**
	 * Three days: after "Later...", the prompt may return three days after that request.
	 */
	private final static int TIME_BEFORE_REMINDING = DAYS_UNTIL_PROMPT + 1;
	
	private final static boolean DEBUG = false;
	
	private static Context mContext;
	private static int mCurrentVersion;
	private static Date mFirstUseDate;
	private static Date mReminderRequestDate;
	private static int mUseCount;
	private static boolean mDeclinedToRate;
	private static boolean mRatedCurrentVersion;
		

	static SharedPreferences prefs;
	static SharedPreferences.Editor editor;
	
	/**
	 * Call this from the main activity to initialise the app recommendation prompt
	 */
	@SuppressWarnings("deprecation")
	public static void appLaunched(Context mContext) {		
		// Kept statically because loadSettings, saveSettings and the dialog callbacks all reach
		// preferences through it.
		AppRecommends.mContext = mContext;
		loadSettings();
		
		// Must run before ratingConditionsHaveBeenMet, which dereferences mFirstUseDate. Both
		// branches of incrementUseCount leave it non-null.
		incrementUseCount();
		// The conditions are checked first so the network request is only made when the prompt is
		// due. The request runs off the UI thread, where Android refuses network access, and the
		// prompt is shown back on it unless the activity has finished meanwhile.
		if (AppRecommends.ratingConditionsHaveBeenMet()) {
			new AsyncTask<Void, Void, Boolean>() {
				protected Boolean doInBackground(Void... params) { return connectedToNetwork(); }
				protected void onPostExecute(Boolean connected) {
					if (connected && !((Activity) AppRecommends.mContext).isFinishing())
						AppRecommends.showRatingAlert(AppRecommends.mContext, editor);
				}
			}.execute();
		}	
	}
	/**
	 * Counts this launch, starting a fresh history when the app version has changed
	 */
	private static void incrementUseCount() {
		// Get the application version.
		int version = -1;
		// If the lookup fails, version stays -1 and is compared like any other code.
		try { version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode; } 
		catch (PackageManager.NameNotFoundException e) { /* */ }
		
		// Initialize the mCurrentVersion if this is the first use of the program
		if (mCurrentVersion == -1) mCurrentVersion = version;
		
		// Same version as the last run: keep the history and count this use
		if (mCurrentVersion == version) {
			// Null on the very first run, because loadSettings loads nothing until the first-use
			// key exists.
			if (mFirstUseDate == null) mFirstUseDate = new Date();
			mUseCount++;
		}
		else {
				// New version History (All options set for the new version)
				mCurrentVersion = version;
				// A new version restarts the day and use counts and forgets earlier answers, so
				// the prompt can appear again.
				mFirstUseDate = new Date();
				mUseCount = 1;
				mRatedCurrentVersion = false;
				mDeclinedToRate = false;
				mReminderRequestDate = null;
			}
		
		// Save our settings.
		saveSettings();
		}
	
	/**
	 * Checks network access by requesting a known page
	 */
	private static boolean connectedToNetwork() {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet req = new HttpGet("http://www.google.com/");

			HttpResponse response = httpclient.execute(req);
			int status = response.getStatusLine().getStatusCode();
			httpclient.getConnectionManager().shutdown();
			// Any status below 400, including redirects, counts as connected.
			if (status < 400) return true;
			} 
		catch (Exception e) { /* */ }
		// Any failure, such as no network or an unknown host, means no prompt on this launch.
		return false;
		}

	/**
	 * Checks how many times the app was opened and how long ago it was first launched, and whether
	 * the user has declined, accepted, or asked to be reminded later, to decide if the pop-up should appear
	 */
	private static boolean ratingConditionsHaveBeenMet() {
		// Initialize the date and time values
		Date now = new Date();
		long timeSinceFirstLaunch = now.getTime() - mFirstUseDate.getTime();
		// 2 days = 172,800,000 ms. The product uses int arithmetic, which stays in range only up
		// to 24 days.
		long timeUntilRate = 1000 * 60 * 60 * 24 * DAYS_UNTIL_PROMPT;
		
		// Determine if our date and time mark has surpassed the threshold, also checks if the user has used the app
		// more times than required and that the user hasn't declined or already accepted for the current version
		if (timeSinceFirstLaunch < timeUntilRate) return false;
		else if (mUseCount < USES_UNTIL_PROMPT) return false;
		else if (mDeclinedToRate) return false;
		else if (mRatedCurrentVersion) return false;
		
		// If the user asked to be reminded later, wait TIME_BEFORE_REMINDING days from that request
		else if (mReminderRequestDate != null) {
			long timeSinceReminderRequest = now.getTime() - mReminderRequestDate.getTime();
			// 3 days = 259,200,000 ms.
			long timeUntilReminder = 1000 * 60 * 60 * 24 * TIME_BEFORE_REMINDING;
			if (timeSinceReminderRequest < timeUntilReminder) return false;
			}
		return true;
		}
	/**
	 * To display the pop up recommending the publisher's other apps
	 */
	@SuppressWarnings("deprecation")
	public static void showRatingAlert(Context mContext, SharedPreferences.Editor editor) {
		final AlertDialog popup = new AlertDialog.Builder(mContext).create();
		popup.setTitle("Do you want more memes ?");
	    popup.setMessage("Do you know our other apps??\n\nTake a look!!");
	    popup.setIcon(R.drawable.icon);
	    // The deprecated setButton, setButton2 and setButton3 fill the positive, negative and
	    // neutral slots respectively.
	    popup.setButton2("Ok!", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Opens the publisher's apps in Android Market
	            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
	            		"market://search?q=pub:%22Sample Publisher%22")));
	            // Here the rated flag means the user opened the listing. Once set, this prompt
	            // stops until the version code changes.
	            mRatedCurrentVersion = true;
	            saveSettings();
	            popup.dismiss();
	        	}
	    	});
	    popup.setButton("No.", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	mDeclinedToRate = true;
	        	saveSettings();
	            popup.dismiss();
	        	}
	    	});
	    popup.setButton3("Later...", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// The request time, not the first-use date, starts the reminder wait.
	        	mReminderRequestDate = new Date();
	        	saveSettings();
	            popup.dismiss();
	        	}
	    	});
            
	    popup.show();
		}
	private static void loadSettings() {
		// When the first-use key is missing, nothing is loaded and the fields keep their Java
		// defaults: zero, null and false.
		SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		if (settings.contains(APPIRATER_FIRST_USE_DATE)) {
			// Check if first use date has already been set before and if
			// it has, we can now load saved settings
			long timeMark = settings.getLong(APPIRATER_FIRST_USE_DATE, -1);
			// -1 is the marker saveSettings writes for a missing date.
			if (-1 != timeMark) mFirstUseDate = new Date(timeMark);
			
			// Load reminder request date
			timeMark = settings.getLong(APPIRATER_REMINDER_REQUEST_DATE, -1);
			if (-1 != timeMark) mReminderRequestDate = new Date(timeMark);
			
			// Load other values
			mUseCount = settings.getInt(APPIRATER_USE_COUNT, 0);
			mCurrentVersion = settings.getInt(APPIRATER_CURRENT_VERSION, 0);
			mRatedCurrentVersion = settings.getBoolean(APPIRATER_RATED_CURRENT_VERSION, false);
			mDeclinedToRate = settings.getBoolean(APPIRATER_DECLINED_TO_RATE, false);
			}
		}
	private static void saveSettings() {
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        // Save first use date
        long timeMark = -1;
        if (mFirstUseDate != null) timeMark = mFirstUseDate.getTime();
        // Always written, even as -1, so the key's presence tells loadSettings that saved settings
        // exist.
        editor.putLong(APPIRATER_FIRST_USE_DATE, timeMark);
        
        // Save reminder request date
        timeMark = -1;
        if (mReminderRequestDate != null) timeMark = mReminderRequestDate.getTime();
        editor.putLong(APPIRATER_REMINDER_REQUEST_DATE, timeMark);
        
        // Save other values
        editor.putInt(APPIRATER_USE_COUNT, mUseCount);
        editor.putInt(APPIRATER_CURRENT_VERSION, mCurrentVersion);
        editor.putBoolean(APPIRATER_RATED_CURRENT_VERSION, mRatedCurrentVersion);
        editor.putBoolean(APPIRATER_DECLINED_TO_RATE, mDeclinedToRate);
        
        // Apply changes
        editor.commit();
		}
	}
