/*
 * A GCM intent service. onMessage reads a fixed set of string extras and, for each one present,
 * inserts, updates or deletes rows in the app's SQLite database or posts a notification.
 * Registration and unregistration forward the id to ServerUtilities and broadcast a status through
 * CommonUtilities.displayMessage; errors are logged and broadcast the same way.
 * generateNotification both stores a notifications row and posts a system notification that opens
 * RecentStoryPage. Each database step opens androidData.sqlite, writes to it and closes it,
 * reusing one static handle.
 */
package com.brimeria.aap_leader_profile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    private static final String SAMPLE_DB_NAME = "androidData.sqlite";
	/**
	 * Reassigned on each open and shared by onMessage and generateNotification.
	 */
	private static SQLiteDatabase sampleDB;
	
    public GCMIntentService() {
        // Passes the sender id to GCMBaseIntentService for registration.
        super(CommonUtilities.SENDER_ID);
    }

   
    @Override
    protected void onRegistered(Context context, String registrationId) {
        CommonUtilities.displayMessage(context, "Your device registred with GCM");
        ServerUtilities.register(context, "1", registrationId);
	
    }
    

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        CommonUtilities.displayMessage(context, "Unregistered");
        ServerUtilities.unregister(context, registrationId);
    }

    /**
     * Method called on receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.v("ONMESSAGE", "Message came");
        // All extras are read first; a missing extra comes back as null and its branch is skipped.
        // One message can trigger several of the independent branches below, which run in order.
        String deleteuser = intent.getExtras().getString("deleteleader");
        String deleteuserid = intent.getExtras().getString("deleteleaderid");
       
        String updatedLeaderId = intent.getExtras().getString("id_leader");
        String versionUpdate = intent.getExtras().getString("versionupdate");
        String deleteNotification = intent.getExtras().getString("deletenotification");
        String updateText = intent.getExtras().getString("updates");
        String notificationid = intent.getExtras().getString("notifications");
        String title = intent.getExtras().getString("title");
        String leader_id = intent.getExtras().getString("leader_id");
        String add_leader = intent.getExtras().getString("addleader");
        String leader_menu = intent.getExtras().getString("menu");
        String leader_name = intent.getExtras().getString("name");
        String leader_state = intent.getExtras().getString("state");
        String leader_constituency = intent.getExtras().getString("constituency");
        String imagelink = intent.getExtras().getString("imagelink");
        // Adds a leader row flagged for update; a non-numeric addleader value is logged and
        // nothing is inserted.
        if(add_leader != null) {
        	try {
        	ContentValues values = new ContentValues();
			// The parse runs before the database opens, so a bad id throws before anything is
			// opened.
			values.put("leader_id", Integer.parseInt(add_leader));
			values.put("leader_menu", leader_menu);
			values.put("leader_name",leader_name);
			values.put("leader_state", leader_state);
			values.put("leader_constituency",leader_constituency);
			values.put("image_link", imagelink);
			values.put("updateFlag", 1);
			sampleDB = context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);	
			sampleDB.insert("leaderlist", null, values);
			sampleDB.close();
        	}catch (Exception e) {
        		Log.v("Exception", e.toString());
			}
		}
        // Sets updateFlag to 1 on the existing row for this leader; any failure is ignored.
        if(updatedLeaderId != null) {
        	try {
	        	sampleDB = context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);	
	        	ContentValues cvv = new ContentValues();
	 			cvv.put("updateFlag", 1);
	 			sampleDB.update("leaderlist", cvv, "leader_id = "
	 					+ Integer.parseInt(updatedLeaderId), null);
	 			sampleDB.close();
	 
	 						
        	} catch (Exception e) {
			}
		}
        if (updateText != null) {
        	 Log.v("ONMESSAGE", "UPDATE");
        	
        	// notificationid is parsed outside any try, so a missing or non-numeric value throws
        	// out of onMessage and the later branches do not run.
        	generateNotification(context, updateText, title, leader_id,Integer.parseInt(notificationid));
        	
    	}
        
        if (versionUpdate != null) {
        	// "-1" is passed as the leader id, so the stored row gets id_leader -1 and the intent
        	// extra is "-1".
        	generateNotification(context, versionUpdate, "New version of DEMO PARTY CANDIDATE is available",  "-1",Integer.parseInt(notificationid));
    	}//end version update
        
        if(deleteNotification != null) {
        	try {
        		sampleDB = context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
				sampleDB.execSQL("DELETE FROM notifications WHERE notificationid = "
						+ Integer.parseInt(notificationid));
				sampleDB.close();

        	} catch (Exception e) {
			}
        	
        }
        // Deletion is keyed only by deleteleaderid across three tables; deleteleader is only
        // logged. Each execSQL applies on its own, so a failure partway leaves the earlier deletes
        // in place.
        if(deleteuser != null) {
        	Log.v("ONMESSAGE", deleteuser + " " + deleteuserid);
        	try {
        		sampleDB = context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
				sampleDB.execSQL("DELETE FROM leaderlist WHERE leader_id = "
						+ Integer.parseInt(deleteuserid));
				sampleDB.execSQL("DELETE FROM imagegallery WHERE id_leader = "
						+ Integer.parseInt(deleteuserid));
				sampleDB.execSQL("DELETE FROM videogallery WHERE id_leader = "
						+ Integer.parseInt(deleteuserid));
				sampleDB.close();

			} catch (Exception e) {
			}
        }
    }
 
    
    
    
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    
    @Override
    public void onError(Context context, String errorId) { 
        Log.i(TAG, "Received error: " + errorId);
        CommonUtilities.displayMessage(context, "error" + errorId);
    }

    
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        CommonUtilities.displayMessage(context, "Received recoverable error: "
                + errorId);
        // The base class makes the retry decision.
        return super.onRecoverableError(context, errorId);
    }

    private static void generateNotification(Context context, String message, String title, String id_leader, int notificationid) {
		
		try {
			// The timestamp is stored as text in day-month-year, 24-hour form.
			SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date now = new Date();
			String strDate = sdfDate.format(now);
			sampleDB = context.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);	
			ContentValues cvv = new ContentValues();
			// A null leader id is stored as 0 and sent as the string "0" in the intent.
			if(id_leader!= null)
				cvv.put("id_leader", Integer.parseInt(id_leader));
			else
				cvv.put("id_leader", 0);
			cvv.put("title", title);
			cvv.put("notificationid", notificationid);
			cvv.put("timestamp", strDate);
			cvv.put("notification", message);
			// Database errors are swallowed, so the system notification below still posts.
			sampleDB.insert("notifications", null, cvv);
			sampleDB.close();
			
		} catch (Exception e) {
		}

		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.when = when;
		notification.icon = icon;
		Intent notificationIntent = new Intent(context,RecentStoryPage.class);
		if(id_leader!= null)
			notificationIntent.putExtra("id_leader", id_leader);
		else
			notificationIntent.putExtra("id_leader", "0");
		notificationIntent.putExtra("title", title);
		notificationIntent.putExtra("message", message);
		
		// If RecentStoryPage is already on top, this reuses it instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// notificationid serves as the request code, so each id gets its own PendingIntent; a
		// repeated id has its extras replaced because of FLAG_UPDATE_CURRENT.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationid,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


		// Only the title is shown; the content text is empty.
		notification.setLatestEventInfo(context, title, "", contentIntent);

		// Tapping dismisses the notification; posting with a repeated id replaces the notification
		// already shown.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(notificationid, notification);

	}
    
 
}
