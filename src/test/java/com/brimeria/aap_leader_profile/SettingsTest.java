/*
 * Checks the settings screen's state preference, which is stored in row 1 of checkdata and read
 * back on the next launch. The helpers openSettings, grid and back come from HomePageTest.
 */
package com.brimeria.aap_leader_profile;

import static com.brimeria.aap_leader_profile.HomePageTest.BALWANT;
import static com.brimeria.aap_leader_profile.HomePageTest.SIMRAN;
import static com.brimeria.aap_leader_profile.HomePageTest.grid;
import static com.brimeria.aap_leader_profile.HomePageTest.openSettings;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppHost {
	private static final String STORED = "SELECT statename FROM checkdata WHERE id = 1";

	@Test
	public void saveStoresTheChosenStateRefusesThePlaceholderAndIsPreselected() {
		HomeActivity home = launch();
		Spinner states = openSettings(home);
		settle();
		// The spinner starts on its "States" placeholder.
		assertEquals("States", states.getSelectedItem());
		home.findViewById(R.id.buttonSave).performClick();
		assertEquals("You need to select a state before saving the Preference.",
				ShadowToast.getTextOfLatestToast());
		// Refusing the placeholder leaves checkdata's row 1 in place with a null statename.
		assertEquals(asList((String) null), column(STORED));
		// Spinner position 21 holds PUNJAB.
		states.setSelection(21); // PUNJAB
		home.findViewById(R.id.buttonSave).performClick();
		assertEquals("Your have successfully saved the preference.", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("PUNJAB"), column(STORED));
		HomePageTest.back(home);
		// Reopening the settings preselects the stored state.
		assertEquals("PUNJAB", openSettings(home).getSelectedItem());
	}

	@Test
	public void nextLaunchReadsTheDatabaseAndShowsTheSavedStatesLeaders() {
		HomeActivity first = launch();
		openSettings(first).setSelection(21); // PUNJAB
		first.findViewById(R.id.buttonSave).performClick();
		settle();
		// reloading data.xml would drop the stored state and leave the grid empty
		assertEquals(asList(SIMRAN, BALWANT), grid(launch()));
	}
}
