/*
 * Checks the first launch: the bundled title and the Change State button show, and the grid stays
 * empty until a state is chosen.
 */
package com.brimeria.aap_leader_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

public class HomeTest extends AppHost {
	@Test
	public void launcherShowsTheBundledTitleOnFirstLaunch() {
		HomeActivity home = launch();
		assertEquals("Know Your Candidates",
				((TextView) home.findViewById(R.id.textView1)).getText().toString());
		assertTrue(texts(home.getWindow().getDecorView()).contains("Change State"));
		assertEquals(0, ((GridView) home.findViewById(R.id.grid_view)).getCount());
	}
}
