/*
 * Runs the app against a LeadersServer on port 80 and checks what the app stores in its database,
 * shows in its views and sends back to the server. Each test calls serve before launching the app,
 * and stopServer shuts the server down after every test. The profile helper opens ProfileActivity
 * through profileIntent and settles it. The fetch helper builds on profile: it expects the update
 * dialog and presses its positive button.
 */
package com.brimeria.aap_leader_profile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.LeadersServer;

/** The app's calls to the CMS and registration servers, against the running stand-in. */
public class ServerTest extends AppHost {
	/**
	 * Resolved against the working directory, so the tests must run from the project root.
	 */
	private static final File DATA = new File("stubs/server/leaders.xml");
	private LeadersServer server;

	/**
	 * Binds port 80, the default HTTP port, so requests to plain http URLs reach it; the tests
	 * read the server's visits and registrations through this field.
	 */
	private void serve(File data) throws Exception {
		server = new LeadersServer(80, data);
		server.start();
	}

	@After
	public void stopServer() {
		// Frees port 80 so the next test's serve can bind it again.
		server.stop();
	}

	@Test
	public void dailyUpdateStoresNewLeadersAndShowsTheServersTitle() throws Exception {
		// A temporary copy of the data whose texts differ from the bundled ones. "Know Your"
		// becomes "Vote for" and "Meet the" becomes "Today's", so a matching title or story proves
		// it came from the server.
		File data = File.createTempFile("leaders", ".xml");
		data.deleteOnExit();
		Files.writeString(data.toPath(), Files.readString(DATA.toPath())
				.replace("Know Your", "Vote for").replace("Meet the", "Today's"));
		serve(data);
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		HomeActivity home = launch();
		assertEquals("Vote for Candidates",
				((TextView) home.findViewById(R.id.textView1)).getText().toString());
		assertTrue(texts(home.findViewById(R.id.storywebview)).get(0).contains("Today's DEMO"));
		// Leaders with ids above 5 can only have come from the update feed.
		assertEquals("Neha Verma,Gurpreet Gill",
				query("SELECT group_concat(leader_name) FROM leaderlist WHERE leader_id > 5"));
		assertTrue(query("SELECT timestamp FROM timetable").matches(today + ".*|"
				+ new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".*"));
		View window = profile("1", "Arvind Kumar"); // revised on the server since the bundle
		// Declines the update offer, so the revised texts checked below must already have been
		// stored by the daily update.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(texts(window).containsAll(asList(
				"<p>Social worker; now also chairs the city's flood relief board.</p>",
				"<p>Civil engineer, twenty years in public works.</p>")));
	}

	@Test
	public void fetchReplacesTheProfileFromTheServer() throws Exception {
		serve(DATA);
		launch();
		assertTrue(texts(fetch("1", "Arvind Kumar")).contains(
				"<p>Social worker; now also chairs the city's flood relief board.</p>"));
		// After a fetch, leader 1 is no longer flagged for updates and its image and video gallery
		// rows are stored.
		assertEquals("0", query("SELECT group_concat(updateFlag) FROM leaderlist WHERE leader_id = 1"));
		assertEquals("111", query("SELECT group_concat(imageid) FROM imagegallery WHERE id_leader = 1"));
		assertEquals("211", query("SELECT group_concat(videoid) FROM videogallery WHERE id_leader = 1"));
		// The dialog is still offered for leader 5, but Fetch finds nothing new.
		fetch("5", "Kavita Nair");
		assertEquals("There are no updates now", ShadowToast.getTextOfLatestToast());
		server.stop();
		// With the server stopped, the dialog still appears, since fetch asserts it, but Fetch
		// reports the network error.
		fetch("5", "Kavita Nair");
		assertEquals("Network Comunication Error. Please connect to a active internet conection.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileVisitsReachTheServerAndLeaveTheLog() throws Exception {
		serve(DATA);
		launch();
		profile("2", "Meera Singh");
		// Opening one profile posts exactly one visit, whose JSON names leader 2.
		assertEquals(1, server.visits.size());
		assertTrue(server.visits.get(0).contains("\"id_leader\":\"2\""));
		// Once the server has accepted the visit, lastviewed holds no rows.
		assertEquals("0", query("SELECT count(*) FROM lastviewed"));
	}

	@Test
	public void registrationIdReachesTheServer() throws Exception {
		serve(DATA);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.addCategory(app.getPackageName()).putExtra("registration_id", "reg-42"));
		settle();
		// Builds GCMIntentService from the intent the receiver started and passes it to
		// onStartCommand, which queues it on the service's worker looper.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// Idling the IntentService's own looper runs onHandleIntent, and with it the registration
		// call to the server, before the assertions.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		assertTrue(server.registrations.contains("reg-42"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	/** Opens a bundled leader's profile as the home does; returns its window. */
	private View profile(String id, String name) {
		// setup runs create, start and resume; settle then lets posted work finish before the
		// window is read.
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
				profileIntent(id, name)).setup().get();
		settle();
		return activity.getWindow().getDecorView();
	}

	/** Opens the profile and answers "Updates are available for this profile" with Fetch. */
	private View fetch(String id, String name) {
		View window = profile(id, name);
		// fetch requires the update dialog; a profile without one fails here instead of clicking.
		assertEquals("Updates are available for this profile",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		return window;
	}
}
