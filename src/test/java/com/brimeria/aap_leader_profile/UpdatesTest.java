/*
 * Exercises the updates list, push messages and GCM registration without a push service, by
 * broadcasting the push service's intents to the app. deliver carries each intent through the
 * app's receiver to GCMIntentService and runs that service's worker looper, so the database and
 * notifications have changed by the time it returns. messages collects the displayMessage
 * broadcasts, and the registration test clears the broadcast log between phases so that each check
 * sees only new ones.
 */
package com.brimeria.aap_leader_profile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class UpdatesTest extends AppHost {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	@Test
	public void updatesListShowsOpensAndDeletesNotifications() {
		HomeActivity home = launch();
		ListView list = openUpdates(home);
		// An empty notifications table shows one placeholder row that can neither be opened nor
		// deleted.
		assertEquals(asList("NO Data"), texts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("Default data can not be seen", ShadowToast.getTextOfLatestToast());
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals("This row can not be deleted.", ShadowToast.getTextOfLatestToast());

		// Rows go straight into the database; a fresh launch rebuilds the list from it.
		String insert = "INSERT INTO notifications (id_leader, timestamp, title, notification) VALUES (2, ?, ?, ?)";
		db().execSQL(insert, new Object[] {"05-03-2014 14:30:00", "Rally", "At noon"});
		db().execSQL(insert, new Object[] {"06-03-2014 09:05:00", "Vote", "Polls open"});
		home = launch();
		list = openUpdates(home);
		// Newest first, each row shows its title and then its time. For example, "06-03-2014
		// 09:05:00" shows as "06-March 09:05 am" and 14:30 shows as "02:30 pm".
		assertEquals(asList("Vote", "06-March 09:05 am", "Rally", "05-March 02:30 pm"), texts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent story = shadowOf(home).getNextStartedActivity();
		assertEquals(RecentStoryPage.class.getName(), story.getComponent().getClassName());
		assertEquals(asList("Vote", "Polls open"), texts(Robolectric.buildActivity(RecentStoryPage.class, story)
				.setup().get().findViewById(android.R.id.content)));
		// Deleting the first row removes Vote from the table and the list, leaving Rally.
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals("Row Deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
		assertEquals("Rally", query("SELECT group_concat(title) FROM notifications"));
	}

	@Test
	public void pushMessagesChangeTheStoredDataAndNotify() {
		launch();
		push("updates", "Polls open", "title", "Vote", "leader_id", "2", "notifications", "7");
		// A version update is stored with id_leader -1 and a fixed title.
		push("versionupdate", "Get it", "notifications", "8");
		assertEquals("2 Vote Polls open 7,-1 New version of DEMO PARTY CANDIDATE is available Get it 8",
				query("SELECT group_concat(id_leader || ' ' || title || ' ' || notification || ' ' || notificationid)"
						+ " FROM notifications"));
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(manager).getAllNotifications().size());
		Intent open = shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent();
		assertEquals(RecentStoryPage.class.getName(), open.getComponent().getClassName());
		assertEquals("Vote: Polls open", open.getStringExtra("title") + ": " + open.getStringExtra("message"));

		// Removes the notification row whose notificationid is 7, leaving only 8.
		push("deletenotification", "1", "notifications", "7");
		assertEquals("8", query("SELECT group_concat(notificationid) FROM notifications"));

		// Clearing every flag first means only leaders touched by the next two pushes are flagged:
		// the added leader 9 and leader 2.
		db().execSQL("UPDATE leaderlist SET updateFlag = 0");
		push("addleader", "9", "menu", "Profile", "name", "Asha Rao", "state", "DELHI", "constituency", "Okhla",
				"imagelink", "");
		push("id_leader", "2");
		assertEquals("2,9", query("SELECT group_concat(leader_id) FROM leaderlist WHERE updateFlag = 1"));
		assertEquals("Asha Rao DELHI Okhla", query("SELECT leader_name || ' ' || leader_state || ' '"
				+ " || leader_constituency FROM leaderlist WHERE leader_id = 9"));

		String leader1 = "SELECT (SELECT count(*) FROM leaderlist WHERE leader_id = 1) || (SELECT count(*)"
				+ " FROM imagegallery WHERE id_leader = 1) || (SELECT count(*) FROM videogallery WHERE id_leader = 1)";
		// The digits concatenate three counts for leader 1: one leader row, three images and two
		// videos. deleteleader drops all of them.
		assertEquals("132", query(leader1));
		push("deleteleader", "1", "deleteleaderid", "1");
		assertEquals("000", query(leader1));
	}

	@Test
	public void registrationReachesTheCallbacksAndTheServerCall() {
		Application app = app();
		launch();
		// The first launch has no stored id, so it asks the push service to register.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));
		// The device registers, but no server runs in this test, so the server call fails.
		assertEquals(asList("Your device registred with GCM", "Could not register the device on the server."),
				messages());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock was taken at least once and released by the end.
		assertTrue(shadowOf(lock).getTimesHeld() > 0);
		assertFalse(lock.isHeld());

		shadowOf(app).clearBroadcastIntents();
		launch();
		// With an id stored, the next launch sends no REGISTER but retries the server call.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(asList("Could not register the device on the server."), messages());

		shadowOf(app).clearBroadcastIntents();
		deliver(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
		// Unregistering clears the stored id to the empty string.
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		// ACCOUNT_MISSING reaches onError and SERVICE_NOT_AVAILABLE reaches onRecoverableError,
		// which give the last two messages.
		deliver(new Intent(REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals(asList("Unregistered", "Could not unregister the device from the server.",
				"errorACCOUNT_MISSING", "Received recoverable error: SERVICE_NOT_AVAILABLE"), messages());
	}

	private ListView openUpdates(HomeActivity home) {
		shadowOf(home).clickMenuItem(R.id.updates);
		settle();
		assertTrue(home.getFragmentManager().findFragmentById(android.R.id.content) instanceof StoryListPage);
		return (ListView) home.findViewById(R.id.apnslist);
	}

	/** A push message as the push service sends it: extras given as name, value pairs. */
	private void push(String... extras) {
		// Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
		// at the last name.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		deliver(intent);
	}

	/** Broadcasts a push service intent to the app and runs the service that the receiver starts. */
	private void deliver(Intent intent) {
		Application app = app();
		// Clears the started services so that getNextStartedService returns the service this
		// broadcast starts.
		shadowOf(app).clearStartedServices();
		// The category and package restrict delivery to this app's receiver.
		app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Idling that looper runs onHandleIntent.
		shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
		// Destroying the service quits its looper, and the final main-looper idle delivers the
		// broadcasts and toasts the handling posted.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the displayMessage broadcasts sent so far. */
	private List<String> messages() {
		List<String> messages = new ArrayList<String>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(intent.getAction())) {
				messages.add(intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
			}
		}
		return messages;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
