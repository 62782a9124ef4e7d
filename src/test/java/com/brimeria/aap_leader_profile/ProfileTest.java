/*
 * Checks a leader's screen against the bundled data: tabs and pager staying in step, the Profile
 * page with its stored details, visit record and donate link, the updates and offline prompts, the
 * image, video and audio galleries, and the three web pages. Profile screens are built straight
 * from the intent the home grid would send, and idle runs only the main looper.
 */
package com.brimeria.aap_leader_profile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class ProfileTest extends AppHost {
	@Test
	public void gridTapOpensTabsKeptInStepWithThePages() {
		HomeActivity home = launch();
		home.findViewById(R.id.button1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6); // DELHI
		settle();
		GridView grid = (GridView) home.findViewById(R.id.grid_view);
		String name = ((TextView) grid.getChildAt(0).findViewById(R.id.textView1)).getText()
				.toString();
		// The tap starts ProfileActivity, which Robolectric only records, so the screen is built
		// from that recorded intent.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		idle();
		ActionBar bar = p.getActionBar();
		assertEquals(name, bar.getTitle());
		assertEquals(MENU.length, bar.getTabCount());
		for (int i = 0; i < MENU.length; i++) {
			assertEquals(MENU[i], bar.getTabAt(i).getText());
		}
		// Moving the pager selects the matching tab, and selecting a tab moves the pager.
		p.viewPager.setCurrentItem(3);
		assertEquals(3, bar.getSelectedNavigationIndex());
		bar.getTabAt(1).select();
		assertEquals(1, p.viewPager.getCurrentItem());
	}

	@Test
	public void profileTabShowsStoredDetailsRecordsTheVisitAndDonates() {
		launch();
		ProfileActivity p = profile("1");
		// Leader 1 also opens with a dialog, and its negative button leads on to the stored
		// details.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		idle();
		View v = page(p, 0).getView();
		assertTrue(texts(v).containsAll(asList("Arvind Kumar", "DELHI", "New Delhi",
				"Candidate Profile",
				"<p>Social worker who has run the ward's water committee since 2012.</p>",
				"<p>Civil engineer, twenty years in public works.</p>",
				"<p>Married, two daughters.</p>")));
		Cursor c = p.openOrCreateDatabase("androidData.sqlite", 0, null)
				.rawQuery("SELECT id_leader, informserver FROM lastviewed", null);
		// There is one lastviewed row for leader 1, and its informserver is still NO.
		assertTrue(c.moveToFirst() && c.getCount() == 1);
		assertEquals(1, c.getInt(0));
		assertEquals("NO", c.getString(1));
		v.findViewById(R.id.donateButton).performClick();
		Intent donate = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		// Donate opens the site's mobiledonate page for the leader's id.
		assertEquals("http://leaders.example/user/mobiledonate/id_user/1", donate.getDataString());

		p = profile("4");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		idle();
		List<String> texts = texts(page(p, 0).getView());
		assertTrue(texts.contains("Balwant Rai"));
		// Leader 4 has no profile text, so the Candidate Profile heading is left out.
		assertFalse(texts.contains("Candidate Profile"));
		// An id with no stored leader shows a toast instead of details.
		profile("99");
		assertTrue(ShadowToast.showedToast("There are no data to show with this leader information."));
	}

	@Test
	public void flaggedLeaderOffersUpdatesOrOfflineShowsStoredDetails() {
		launch();
		ProfileActivity p = profile("2");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Updates are available for this profile", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(texts(page(p, 0).getView()).contains("Chandni Chowk"));
		// With no active network, ConnectionDetector reports false. Opening the flagged leader
		// again then shows the connection error, and the stored details still show.
		shadowOf((ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		p = profile("2");
		assertEquals("Internet Connection Error",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(texts(page(p, 0).getView()).contains("Chandni Chowk"));
	}

	@Test
	public void imageGalleryStepsThroughImagesAndStopsAtTheEnds() {
		launch();
		ImageGallery g = (ImageGallery) page(profile("1"), 1);
		View v = g.getView();
		View image = v.findViewById(R.id.imageView1);
		// A click on forward advances one image and a click on back goes back one, as the steps
		// below show.
		View forward = v.findViewById(R.id.previousButton), back = v.findViewById(R.id.nextButton);
		String img = "http://leaders.example/images/10";
		assertEquals(img + "1.png", shown(image));
		forward.performClick();
		forward.performClick();
		assertEquals(img + "3.png", shown(image));
		// On the last of leader 1's three images the right arrow is hidden, and a leftward swipe
		// stays put.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.relaright).getVisibility());
		swipe(image, -300);
		assertEquals(img + "3.png", shown(image));
		back.performClick();
		assertEquals(img + "2.png", shown(image));
		swipe(image, 300);
		assertEquals(img + "1.png", shown(image));
		// Likewise, on the first image the left arrow is hidden and a rightward swipe keeps
		// position 0.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.relaleft).getVisibility());
		swipe(image, 300);
		assertEquals(0, g.clicked_position);
		swipe(image, -300);
		assertEquals(img + "2.png", shown(image));
		GridView grid = (GridView) v.findViewById(R.id.imageGallery);
		// Tapping a thumbnail shows the image at that position.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(img + "3.png", shown(image));
		// Leader 4 has no images, so the gallery shows a toast instead.
		page(profile("4"), 1);
		assertTrue(ShadowToast.showedToast("There are no images to show"));
	}

	@Test
	public void videoGalleryTapShowsThatVideosPage() {
		launch();
		VideoGallery g = (VideoGallery) page(profile("1"), 2);
		GridView grid = (GridView) g.getView().findViewById(R.id.imageGallery);
		// Leader 1 has two videos, each shown by its thumbnail.
		assertEquals(2, grid.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertEquals("http://leaders.example/images/20" + (i + 1) + "_thumb.png",
					shown(grid.getChildAt(i).findViewById(R.id.imgview)));
		}
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		idle();
		// The tap attaches the gallery's WebView and loads the second video's page.
		assertTrue(g.wv.isAttachedToWindow());
		assertEquals("http://leaders.example/videos/202", shadowOf(g.wv).getLastLoadedUrl());
	}

	@Test
	public void audioGalleryPlaysPausesSeeksAndChangesTracks() {
		String[] tracks = { "http://sample-audio.example/music/audio/everyday.mp3",
				"http://demo-media.example/media/audio.mp3" };
		for (String t : tracks) {
			// Robolectric's player needs each source registered first; each track here lasts 10000
			// ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t),
					new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		launch();
		ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class,
				profileIntent("1", "Leader 1")).setup();
		idle();
		AudiGallery a = (AudiGallery) page(c.get(), 3);
		View v = a.getView();
		final List<String> said = new ArrayList<String>();
		((TextView) v.findViewById(R.id.textview5)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				said.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		SeekBar seek = (SeekBar) v.findViewById(R.id.seek1);
		v.findViewById(R.id.playPauseButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The bar shows the percent of the track played: 2000 of 10000 ms gives 20.
		assertEquals(20, seek.getProgress());
		seek.setProgress(50);
		long t = SystemClock.uptimeMillis();
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A touch on the bar seeks to its progress, so 50 of 100 becomes 5000 of 10000 ms.
		assertEquals(5000, player(a).getCurrentPosition());
		v.findViewById(R.id.PauseButton).performClick();
		v.findViewById(R.id.playPauseButton).performClick();
		// Resumed at 5000 ms, the 6000 ms run plays past the end, which gives Completed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		v.findViewById(R.id.playPauseButton).performClick();
		// Next and previous swap the player's source between the two tracks.
		v.findViewById(R.id.nextButton).performClick();
		assertEquals(DataSource.toDataSource(tracks[1]), shadowOf(player(a)).getDataSource());
		v.findViewById(R.id.previousButton).performClick();
		assertEquals(DataSource.toDataSource(tracks[0]), shadowOf(player(a)).getDataSource());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
		assertEquals(asList("Waiting for buffering..", "Pause", "Waiting for buffering..",
				"Completed", "Waiting for buffering..", "Track Changed", "Waiting for buffering..",
				"Track Changed", "Waiting for buffering..", "Completed"), said);
		GridView grid = (GridView) v.findViewById(R.id.audioGallery);
		// Tapping a track in the grid chooses it, and play then starts it.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		v.findViewById(R.id.playPauseButton).performClick();
		assertEquals(DataSource.toDataSource(tracks[1]), shadowOf(player(a)).getDataSource());
		assertTrue(player(a).isPlaying());
		// Destroying the screen releases the player.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(a)).getState());
	}

	@Test
	public void subjectPagesShowTheLeadersPages() {
		launch();
		ProfileActivity p = profile("3");
		String[] subjects = { "leadership", "issuelist", "politicalteam" };
		for (int i = 0; i < 3; i++) {
			View v = page(p, 4 + i).getView();
			// The support library may wrap a fragment's view in a frame layout, so the WebView is
			// either the view itself or its first child.
			WebView wv = (WebView) (v instanceof WebView ? v : ((ViewGroup) v).getChildAt(0));
			// Pages 4 to 6 load the leadership, issue list and political team pages for leader 3.
			assertEquals("http://leaders.example/user/mobile" + subjects[i] + "/id_user/3",
					shadowOf(wv).getLastLoadedUrl());
		}
	}

	/** Opens a leader's screen with the extras the home's grid gives. */
	ProfileActivity profile(String id) {
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
				profileIntent(id, "Leader " + id)).setup().get();
		idle();
		return p;
	}

	/** Moves the pager to a page and returns that page's fragment. */
	static Fragment page(ProfileActivity p, int i) {
		p.viewPager.setCurrentItem(i);
		idle();
		// The pager adapter tags each page as android:switcher:, then the pager id, a colon and
		// the page index.
		return p.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	/** Runs the main looper only: the profile's visit report stays queued. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The link ImageLoader was last asked to show in a view. */
	static String shown(View view) {
		String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) view);
		// ImageLoader's key for a view adds an underscore and a size after the link. Cutting at
		// the last underscore gives the link back, even for links such as thumbnails that contain
		// an underscore of their own.
		return key.substring(0, key.lastIndexOf('_'));
	}

	static MediaPlayer player(AudiGallery a) {
		// Reads the gallery's private mediaPlayer field by reflection.
		return ReflectionHelpers.getField(a, "mediaPlayer");
	}

	static void swipe(View view, int dx) {
		long t = SystemClock.uptimeMillis();
		// Down at (400, 300), a move halfway, then up at 400 + dx over 100 ms. A dx of 300 is far
		// past the listener's 100 px and 100 px/s limits and counts as a rightward swipe.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		view.dispatchTouchEvent(
				MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
		view.dispatchTouchEvent(
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
	}
}
