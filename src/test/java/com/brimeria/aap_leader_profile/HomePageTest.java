/*
 * Drives the launcher as a user would, with background tasks drained by settle, and checks the
 * home grid against the bundled data. It covers first-launch storage, choosing a state, the three
 * searches and See all, the sort spinner, the menu, and the two feed parsers. Grid rows are
 * compared as name|state|constituency strings.
 */
package com.brimeria.aap_leader_profile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomePageTest extends AppHost {
	/**
	 * Rows in the form grid() joins them; ARVIND, MEERA and KAVITA are in DELHI, while SIMRAN and
	 * BALWANT are in PUNJAB.
	 */
	static final String ARVIND = "Arvind Kumar|DELHI|New Delhi", MEERA = "Meera Singh|DELHI|Chandni Chowk",
			SIMRAN = "Simran D'Costa|PUNJAB|Amritsar", BALWANT = "Balwant Rai|PUNJAB|Ludhiana",
			KAVITA = "Kavita Nair|DELHI|East Delhi";

	@Test
	public void firstLaunchStoresTheBundledDataBehindTheProgressDialog() {
		HomeActivity home = launch();
		// This stays false unless a progress dialog with that message was shown, so the assertion
		// needs the dialog both shown and dismissed.
		boolean dismissed = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && "Getting Profile Information"
					.equals(shadowOf((ProgressDialog) dialog).getMessage().toString())) {
				dismissed = !dialog.isShowing();
			}
		}
		assertTrue(dismissed);
		// Five leaders, six images, three videos and one timestamp row are stored on the first
		// launch alone, before any state is chosen.
		assertEquals(asList("Arvind Kumar", "Meera Singh", "Simran D'Costa", "Balwant Rai", "Kavita Nair"),
				column("SELECT leader_name FROM leaderlist ORDER BY leader_id"));
		assertEquals(asList("6", "3"), column(
				"SELECT COUNT(*) FROM imagegallery UNION ALL SELECT COUNT(*) FROM videogallery"));
		assertEquals(asList("01-08-2026 09:00:00"), column("SELECT timestamp FROM timetable"));
		assertTrue(texts(home.findViewById(R.id.storywebview)).get(0).contains("choose a state"));
	}

	@Test
	public void changeStateShowsThatStatesLeadersAndResetsSearchAndSort() {
		// The search text and sort entry are set first so that the end of the test can see both
		// reset.
		HomeActivity home = launch();
		((EditText) home.findViewById(R.id.search)).setText("Kumar");
		((Spinner) home.findViewById(R.id.spinner1)).setSelection(1);
		settle();
		home.findViewById(R.id.button1).performClick();
		AlertDialog states = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose the State", shadowOf(states).getTitle().toString());
		shadowOf(states).clickOnItem(20); // PUNJAB
		assertEquals("The selected state is PUNJAB. Please wait while data loads.",
				ShadowToast.getTextOfLatestToast());
		// The toast shows at once, but the grid only fills after the load that the choice starts
		// has run.
		settle();
		assertEquals(asList(SIMRAN, BALWANT), grid(home));
		assertEquals("", ((EditText) home.findViewById(R.id.search)).getText().toString());
		assertEquals(0, ((Spinner) home.findViewById(R.id.spinner1)).getSelectedItemPosition());
	}

	@Test
	public void searchButtonsShowTheMatchesAndClearReturnsToTheStatesList() {
		// DELHI is stored through Settings, so the home list, like what See all and an empty state
		// search return, is DELHI's three leaders.
		HomeActivity home = launchWithDelhiStored();
		// A name search finds a PUNJAB leader though DELHI is stored, so searches cover every
		// stored leader. The apostrophe in the text is matched as a plain character.
		assertEquals(asList(SIMRAN), search(home, "D'Costa", R.id.nameSearch));
		// The state search ignores case, so punjab matches PUNJAB.
		assertEquals(asList(SIMRAN, BALWANT), search(home, "punjab", R.id.stateSearch));
		// The constituency search matches part of the name: Delhi finds New Delhi and East Delhi
		// but not Chandni Chowk, though all three are in DELHI.
		assertEquals(asList(ARVIND, KAVITA), search(home, "Delhi", R.id.constituencySearch));
		assertEquals(asList(), search(home, "Nobody", R.id.nameSearch));
		assertEquals(asList(ARVIND, MEERA, KAVITA), search(home, "", R.id.stateSearch));
		// See all ignores the box's text and empties the box.
		assertEquals(asList(ARVIND, MEERA, KAVITA), search(home, "Nobody", R.id.seeall));
		assertEquals("", ((EditText) home.findViewById(R.id.search)).getText().toString());
	}

	@Test
	public void sortSpinnerOrdersByEachEntry() {
		HomeActivity home = launchWithDelhiStored();
		// Entries 1 to 3 list all five leaders by name, by state (with ties kept in id order) and
		// by constituency. Entry 0 goes back to the stored state's list.
		assertEquals(asList(ARVIND, BALWANT, KAVITA, MEERA, SIMRAN), sort(home, 1));
		assertEquals(asList(ARVIND, MEERA, KAVITA, SIMRAN, BALWANT), sort(home, 2));
		assertEquals(asList(SIMRAN, MEERA, KAVITA, BALWANT, ARVIND), sort(home, 3));
		assertEquals(asList(ARVIND, MEERA, KAVITA), sort(home, 0));
		search(home, "", R.id.seeall);
		assertEquals(asList(ARVIND, BALWANT, KAVITA, MEERA, SIMRAN), sort(home, 1));
		// After a search, sorting orders only its matches, so East Delhi comes before New Delhi.
		assertEquals(asList(ARVIND, KAVITA), search(home, "Delhi", R.id.constituencySearch));
		assertEquals(asList(KAVITA, ARVIND), sort(home, 3));
	}

	@Test
	public void menuInvitesThroughTheShareChooserAndShowsTheUpdates() {
		HomeActivity home = launch();
		shadowOf(home).clickMenuItem(R.id.share);
		Intent invite = shadowOf(home).getNextStartedActivity();
		assertEquals(InviteFriends.class.getName(), invite.getComponent().getClassName());
		// Robolectric only records started activities, so InviteFriends is built by hand from the
		// intent the menu produced.
		Intent chooser = shadowOf(Robolectric.buildActivity(InviteFriends.class, invite).setup().get())
				.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(home).clickMenuItem(R.id.updates);
		settle();
		assertTrue(home.getFragmentManager().findFragmentById(android.R.id.content) instanceof StoryListPage);
	}

	@Test
	public void feedParsersGiveEachLeaderItsOwnActionTagsProfilesAndDescription() {
		// Leader 8 has an image gallery and a profile with one entry; leader 9 has neither, which
		// shows the empty defaults.
		String feed = "<content><leaders><leader><id>8</id><action>add</action><name>A</name>"
				+ "<imagegallery><imageid>1</imageid></imagegallery><profile><candidate_profile>Teacher"
				+ "</candidate_profile></profile><remark/></leader>"
				+ "<leader><id>9</id><action>update</action><name>B</name><remark/></leader></leaders></content>";
		List<Leader> leaders = new XMLPullParserRefresh().parse(new ByteArrayInputStream(feed.getBytes()));
		assertEquals(2, leaders.size());
		// A missing profile leaves candidateprofile empty rather than null.
		assertEquals(asList("8", "add", " imagegallery,profile", "Teacher"), asList(leaders.get(0).id,
				leaders.get(0).action, leaders.get(0).updateTag, leaders.get(0).candidateprofile));
		assertEquals(asList("9", "update", " ", ""), asList(leaders.get(1).id,
				leaders.get(1).action, leaders.get(1).updateTag, leaders.get(1).candidateprofile));
		assertEquals(asList("candidate_profile"), leaders.get(0).profileList);
		assertEquals(asList(), leaders.get(1).profileList);
		assertEquals("Teacher", new XMLPullParserHandler().parse(new ByteArrayInputStream(
				"<leader><id>8</id><description>Teacher</description></leader>".getBytes())).get(0).desc);
	}

	private HomeActivity launchWithDelhiStored() {
		HomeActivity home = launch();
		openSettings(home).setSelection(7); // DELHI
		home.findViewById(R.id.buttonSave).performClick();
		// Back pops Settings, so the home page's views can be found again.
		back(home);
		settle();
		return home;
	}

	private List<String> search(HomeActivity home, String text, int button) {
		EditText box = (EditText) home.findViewById(R.id.search);
		shadowOf(home).setCurrentFocus(box); // as after typing in it
		box.setText(text);
		home.findViewById(button).performClick();
		settle();
		return grid(home);
	}

	private List<String> sort(HomeActivity home, int entry) {
		((Spinner) home.findViewById(R.id.spinner1)).setSelection(entry);
		settle();
		return grid(home);
	}

	/** The back key as the real Activity.onBackPressed takes it (Robolectric's only finishes). */
	static void back(HomeActivity home) {
		home.getFragmentManager().popBackStackImmediate();
	}

	/** Opens Settings from the launcher's menu and gives its state spinner. */
	static Spinner openSettings(HomeActivity home) {
		shadowOf(home).clickMenuItem(R.id.settings);
		// commit only schedules the transaction; running it now puts the Settings view in place
		// for findViewById.
		home.getFragmentManager().executePendingTransactions();
		return (Spinner) home.findViewById(R.id.spinnersetting);
	}

	/** Each grid cell's texts: name|state|constituency. */
	static List<String> grid(HomeActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.grid_view);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			// The adapter builds each cell afresh, so rows that the grid has not laid out are
			// counted too.
			cells.add(String.join("|", texts(grid.getAdapter().getView(i, null, grid))));
		}
		return cells;
	}
}
