/*
 * Decides when to show a rating dialog from use counts, significant-event counts and elapsed days,
 * all held in static fields and copied to shared preferences. init must run first: it stores the
 * thresholds, takes the activity from AngelicaActivity.mThis, builds the default store address and
 * loads the saved counters. appLaunched, appEnteredForeground and logEvent each add to a counter,
 * save, and may call checkPrompt. checkPrompt tests the conditions, probes the network on a
 * background thread and posts the dialog to the UI thread. Each dialog button records the choice,
 * saves it and starts a thread for an empty hook.
 */
package com.selvelin.fswd.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.dordenix.angelica.AngelicaActivity;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppRater {
	// Displayed text and buttons in Rating Dialog
	private static String rateTitle;
	private static String rateMsg;
	private static String rateButtonLabel;
	private static String remindButtonLabel;
	private static String refuseButtonLabel;
	/**
	 * init fills this with the store page for the package. A setRateUrl call made after init
	 * overrides it, but calling init again puts the store page back.
	 */
	private static String rateUrl;
	/**
	 * Used for preferences, package lookups, the dialog and the store launch, so every path
	 * through these methods needs init to have set it.
	 */
	static Activity mActivity;

    // Library's private constant.  Keys used for Shared Preferences.
    private static final String APPIRATER_FIRST_USE_DATE           = "aaa";
    /**
     * These short key strings are what the saved values are stored under. Renaming any key leaves
     * the value saved under the old name unread.
     */
    private static final String APPIRATER_REMINDER_REQUEST_DATE    = "bbb";
    private static final String APPIRATER_USE_COUNT                = "ccc";
    private static final String APPIRATER_SIG_EVENT_COUNT          = "ddd";
    private static final String APPIRATER_CURRENT_VERSION          = "eee";
    private static final String APPIRATER_RATED_CURRENT_VERSION    = "fff";
    private static final String APPIRATER_DECLINED_TO_RATE         = "ggg";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
	 */
	private static final long MILLIS_PER_DAY = 24L*60L*60L*1000L;


	// Library's private static variables.
	private static final String PREF_NAME = "AppRater";
	/**
	 * Null until a use is counted; saveSettings stores a null date as -1.
	 */
	private static Date mFirstUseDate;
	private static Date mReminderRequestDate;
	private static int mUseCount;
	private static int mSignificantEventCount;
	/**
	 * The versionCode the counters belong to. When it differs from the installed versionCode, the
	 * next increment resets every counter and flag.
	 */
	private static int mCurrentVersion;
	private static boolean mRatedCurrentVersion;
	private static boolean mDeclinedToRate;
    
    // Conditions to test before a rating prompt can appear.
    // Days before prompt
	private static float daysUntilPrompt = 1.0f;
    // Times to launch before prompt
	private static int usesUntilPrompt = 3;
    // # of significant events before prompt
	private static int eventsUntilPrompt = -1;
    // Days before reminding
	private static float daysUntilRemind = 1.0f;
    // Set to YES if you'd like the rating dialog to appear whenever the user launches the app
	private static boolean promptAtLaunch = true;

    // Must be set to YES to enable preview mode
	private static boolean previewMode = false;
	/**
	 * When empty, connectedToNetwork skips the probe and reports true.
	 */
	private static String testNetworkUrl = "";
	
	static public void init(final int usesUntilPrompt_, 
			final int eventsUntilPrompt_, 
			final float daysUntilPrompt_, 
			final float daysUntilRemind_, 
			final boolean promptAtLaunch_) {
		usesUntilPrompt = usesUntilPrompt_;
		eventsUntilPrompt = eventsUntilPrompt_;
		daysUntilPrompt = daysUntilPrompt_;
		daysUntilRemind = daysUntilRemind_;
		promptAtLaunch = promptAtLaunch_;
		
		// AngelicaActivity.mThis must already be set, because its package name is read on the next
		// line.
		mActivity = AngelicaActivity.mThis;
		rateUrl = String.format("market://details?id=%s", mActivity.getPackageName());
	    // Runs after mActivity is set, because preferences are read through it.
	    loadSettings();
	}

	/**
	 * Makes ratingConditionsHaveBeenMet return true whatever the counts, and makes the increment
	 * methods print their tracking values.
	 */
	static public void enablePreviewMode() {
		previewMode = true;
	}

	static public void setRateTitle(final String rateTitle_) {
		rateTitle = rateTitle_;
	}
	
	static public void setRateMsg(final String rateMsg_) {
		rateMsg = rateMsg_;
	}
	
	static public void setButtonLabel(final String rateLabel, final String remindLabel, final String refuseLabel) {
		rateButtonLabel = rateLabel;
		remindButtonLabel = remindLabel;
		refuseButtonLabel = refuseLabel;
	}
	
	static public void setRateUrl(final String rateUrl_) {
		rateUrl = rateUrl_;
	}
	
	static public void setTestNetworkUrl(final String testNetworkUrl_) {
		testNetworkUrl = testNetworkUrl_;
	}
    /**
     * Counts one use; the prompt check follows only when promptAtLaunch is true.
     */
    static public void appLaunched(){
    	incrementUseAndRate(promptAtLaunch);
    }
	
    static public void appEnteredForeground() {
    	incrementUseAndRate(promptAtLaunch);
	}
    
	/**
	 * Passing true counts the event without checking; passing false may show the dialog.
	 */
	static public void logEvent(final boolean deferPrompt) {
    	incrementEventAndRate(!deferPrompt);
	}
    
    /**
     * The conditions are read on the caller's thread. The network probe runs on a new thread
     * because it may block, and the dialog is posted back to the UI thread because views must be
     * shown there.
     */
    public static void checkPrompt() {
        if (ratingConditionsHaveBeenMet()) {
        	new Thread(new Runnable() {
				@Override
				public void run() {
					if (connectedToNetwork()) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showRatingAlert();
							}
						});	
					} else {
						connectNetworkFailed();
					}
				}
			}).start();
        }
    }

    static void connectNetworkFailed() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				onConnectNetworkFailed();
			}
		}).start();
    }
    private static void attemptToRate() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				onAttemptToRate();
			}
		}).start();
    }
    private static void remindToRate() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				onRemindToRate();
			}
		}).start();
    }
    private static void declineToRate() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				onDeclineToRate();
			}
		}).start();
    }
    
    /**
     * Empty hooks, each run on a new thread by the matching method above.
     */
    private static void onConnectNetworkFailed() {}
    private static void onAttemptToRate() {}
    private static void onRemindToRate() {}
    private static void onDeclineToRate() {}

	private static void incrementUseAndRate(final boolean canPromptForRating) {
		incrementUseCount();
		if (canPromptForRating) {
			checkPrompt();
		}
	}
	
	private static void incrementEventAndRate(final boolean canPromptForRating){
		incrementEventCount();
		if (canPromptForRating) {
			checkPrompt();
		}
	}

	/**
	 * Returns true without a request when testNetworkUrl is empty. Otherwise it sends a GET: a
	 * status below 400, such as 200 or 302, returns true, while a 404, any other status of 400 or
	 * more, or any exception returns false. The connection manager is shut down in every path.
	 */
	static boolean connectedToNetwork() {
		if (!testNetworkUrl.isEmpty()) {
			try {
		        HttpClient httpclient = new DefaultHttpClient();
		        try {
			        HttpGet request = new HttpGet(testNetworkUrl);
			        HttpResponse result = httpclient.execute(request); 
			        if (result.getStatusLine().getStatusCode() < 400) {
						return true;
					}
		        } finally {
		        	httpclient.getConnectionManager().shutdown();
		        }
			} catch (Exception e) {
				return false;
			}
			return false;
		}
		return true;
	}

    /**
     * The rated flag is saved before the store is opened, so the dialog stops for this version
     * whatever happens in the store.
     */
    private static void rateButtonClick(final DialogInterface rateDialog) {
        mRatedCurrentVersion = true;
        saveSettings();
        rateDialog.dismiss();
        attemptToRate();
	    Uri  marketUri = Uri.parse(rateUrl);
	    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri); 
	    try {
	    	mActivity.startActivity(marketIntent);
	    } catch (ActivityNotFoundException e) {
	    	// No app opens the rate address; the rated flag is kept all the same.
	    }
   }
    
    
    /**
     * Stores the current time as the reminder date. ratingConditionsHaveBeenMet then waits
     * daysUntilRemind days from it, and the counts are left as they are.
     */
    private static void remindButtonClick(final DialogInterface rateDialog) {
        mReminderRequestDate = new Date();
        saveSettings();
        rateDialog.dismiss();
        remindToRate();
   }
    
    /**
     * The declined flag blocks the prompt until a version change clears it in incrementUseCount or
     * incrementEventCount.
     */
    private static void refuseButtonClick(final DialogInterface rateDialog) {
    	mDeclinedToRate = true;
        saveSettings();
        rateDialog.dismiss();
        declineToRate();
    }

	/**
	 * Must run on the UI thread; checkPrompt posts it there.
	 */
	static void showRatingAlert() {
    	AlertDialog.Builder rateDialog = new AlertDialog.Builder(mActivity);
    	rateDialog.setTitle(rateTitle);
    	rateDialog.setMessage(rateMsg);

    	rateDialog.setNeutralButton(remindButtonLabel, new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(final DialogInterface dialog, final int which) {
				remindButtonClick(dialog);
			}
		});
    	
        // Below ICE_CREAM_SANDWICH, rate is the positive button and refuse the negative. From that
        // level on the two are swapped, so the rate label sits in the negative slot. Remind stays
        // neutral in both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rateDialog.setPositiveButton(rateButtonLabel, new DialogInterface.OnClickListener() {
                @Override
				public void onClick(final DialogInterface dialog, final int which) {
                	rateButtonClick(dialog);
                }
            });
            rateDialog.setNegativeButton(refuseButtonLabel, new DialogInterface.OnClickListener() {
                @Override
				public void onClick(final DialogInterface dialog, final int which) {
                	refuseButtonClick(dialog);
                }
            });
        } else {
        	rateDialog.setPositiveButton(refuseButtonLabel, new DialogInterface.OnClickListener() {
                @Override
				public void onClick(final DialogInterface dialog, final int which) {
                	refuseButtonClick(dialog);
                }
            });
            rateDialog.setNegativeButton(rateButtonLabel, new DialogInterface.OnClickListener() {
                @Override
				public void onClick(final DialogInterface dialog, final int which) {
                	rateButtonClick(dialog);
                }
            });
        }

    	rateDialog.show();
    }
    
    /**
     * The checks run in order: preview mode wins outright; a decline or a rating for this version
     * blocks; then come the two count thresholds, the days since first use, and the days since a
     * reminder request.
     */
    private static boolean ratingConditionsHaveBeenMet() {
		if (previewMode) {
			return true;
		}
		
		if (mDeclinedToRate) {
			return false;
		}

		if (mRatedCurrentVersion) {
			return false;
		}
		
        // Check if the app has been used enough.
        if (mUseCount < usesUntilPrompt
		|| mSignificantEventCount < eventsUntilPrompt) {						
			// Returns false while either threshold is unmet. With eventsUntilPrompt at its
			// default -1, the event count is never below it, so the use count decides.
			return false;
		}

        // No recorded first use yet (e.g. only events logged since a version change).
        if (mFirstUseDate == null) {
			return false;
		}

        // Check if enough time has passed since first use.
        Date now = new Date();
        long timeSinceFirstLaunch = now.getTime() - mFirstUseDate.getTime();
        // Example: with daysUntilPrompt at 1.0 the wait is 86,400,000 ms, so a first use 20 hours
        // ago (72,000,000 ms) still returns false.
        long timeUntilRate = (long) (MILLIS_PER_DAY * daysUntilPrompt);
        if (timeSinceFirstLaunch < timeUntilRate) {
			return false;
		}
        
        // Check if user has chosen to be reminded later.
        if (mReminderRequestDate != null) {
			long timeSinceReminderRequest = now.getTime() - mReminderRequestDate.getTime();
	        // Example: with daysUntilRemind at 1.0, a reminder chosen 30 hours ago (108,000,000
	        // ms) is past the 86,400,000 ms wait, so this check passes.
	        long timeUntilReminder = (long) (MILLIS_PER_DAY * daysUntilRemind);
	        if (timeSinceReminderRequest < timeUntilReminder) {
				return false;
			}
        }
             
        return true;
	}

	/**
	 * Starts from -1 and keeps that value if the package lookup fails.
	 */
	private static void incrementUseCount() {
		int version = -1;
		
	    try {

	        PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
	        version = pi.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {}

	    // A tracked version of -1 takes the installed version, so that case goes to the
	    // same-version branch.
	    if (mCurrentVersion == -1) {
	    	mCurrentVersion = version;
	    }
	    
		if (previewMode) {
			System.out.println(String.format("APPIRATER Tracking version: %d", mCurrentVersion));
		}

		// With the same version, first use is set if it was missing and one more launch is
		// counted. Example of the other branch: a fresh install reads the default 0 against an
		// installed 5, resets everything, records this launch as use 1 and sets first use to now.
		if (mCurrentVersion == version) {
      
	        if (mFirstUseDate == null) {
	        	mFirstUseDate = new Date();
	        }
	        mUseCount++;
	        
    		if (previewMode) {
    			System.out.println(String.format("APPIRATER Use count: %d", mUseCount));
    		}
		} else {
			mCurrentVersion = version;
    		
    		// Reset the variables for tracking the new version.
	        mFirstUseDate = new Date();
	        mUseCount = 1;
	        mSignificantEventCount = 0;
	        mRatedCurrentVersion = false;
	        mDeclinedToRate = false;
	        mReminderRequestDate = null;
		}
		
		// All fields are saved on each call, so the counts survive the process being killed.
		saveSettings();
	}
	
	/**
	 * Works like incrementUseCount, except that a version change leaves mFirstUseDate null and
	 * mUseCount at 0. No prompt can then show until a use is counted, and that use sets the date.
	 */
	private static void incrementEventCount() {
		int version = -1;
	    try {
	        PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
	        version = pi.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {}
	    
		if (mCurrentVersion == -1) {
			mCurrentVersion = version;
		}
		if (previewMode) {
			System.out.println(String.format("APPIRATER Tracking version: %d", mCurrentVersion));
		}
		if (mCurrentVersion == version) {
			if (mFirstUseDate == null) {
				mFirstUseDate = new Date();
	        }
			mSignificantEventCount++;
	        if (previewMode) {
                System.out.println(String.format("APPIRATER Significant event count: %d",mSignificantEventCount));
			}
		} else {
			mCurrentVersion = version;
			// Reset the variables for tracking the new version.
			mFirstUseDate = null;
			mUseCount = 0;
			mSignificantEventCount = 1;
			mRatedCurrentVersion = false;
			mDeclinedToRate = false;
			mReminderRequestDate = null;
		}
	    saveSettings();
	}
	
    /**
     * Reads only when the first-use key exists, which saveSettings always writes, so its presence
     * marks an earlier save. A stored -1 leaves the matching date field unchanged. Missing
     * counters default to 0 and missing flags to false.
     */
    private static void loadSettings() {
        SharedPreferences settings = mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

	    if (settings.contains(APPIRATER_FIRST_USE_DATE)) {
	        long timeMillis = settings.getLong(APPIRATER_FIRST_USE_DATE, -1);
	        if (-1 != timeMillis) {
	        	mFirstUseDate = new Date(timeMillis); 
	        }
			timeMillis = settings.getLong(APPIRATER_REMINDER_REQUEST_DATE, -1);
	        if (-1 != timeMillis) {
	        	mReminderRequestDate = new Date(timeMillis); 
	        }
			mUseCount = settings.getInt(APPIRATER_USE_COUNT, 0);
			mSignificantEventCount = settings.getInt(APPIRATER_SIG_EVENT_COUNT, 0);
			// A missing version defaults to 0. The next increment treats that as a version change
			// unless the installed versionCode is also 0.
			mCurrentVersion = settings.getInt(APPIRATER_CURRENT_VERSION, 0);
			mRatedCurrentVersion = settings.getBoolean(APPIRATER_RATED_CURRENT_VERSION, false);
			mDeclinedToRate = settings.getBoolean(APPIRATER_DECLINED_TO_RATE, false);
	    }
	}
    
    /**
     * Writes every field in one edit, with null dates stored as -1. commit writes synchronously on
     * the calling thread, which includes the UI thread when a dialog button is clicked.
     */
    private static void saveSettings() {
        SharedPreferences prefs = mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long timeMillis = -1;
        if (mFirstUseDate != null) {
        	timeMillis = mFirstUseDate.getTime();
        }
        editor.putLong(APPIRATER_FIRST_USE_DATE, timeMillis);

        timeMillis = -1;
        if (mReminderRequestDate != null) {
        	timeMillis = mReminderRequestDate.getTime();
        }
        editor.putLong(APPIRATER_REMINDER_REQUEST_DATE, timeMillis);

        editor.putInt(APPIRATER_USE_COUNT, mUseCount);

        editor.putInt(APPIRATER_SIG_EVENT_COUNT, mSignificantEventCount);
        editor.putInt(APPIRATER_CURRENT_VERSION, mCurrentVersion);
        editor.putBoolean(APPIRATER_RATED_CURRENT_VERSION, mRatedCurrentVersion);
        editor.putBoolean(APPIRATER_DECLINED_TO_RATE, mDeclinedToRate);
        editor.commit();
	}
}
