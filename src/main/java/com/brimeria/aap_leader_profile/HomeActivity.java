/*
 * Starts the app: it initialises the shared ImageLoader once, puts the home fragment into the
 * content view, opens Settings from the menu and forwards managed dialogs to the home fragment.
 */
package com.brimeria.aap_leader_profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The launcher: shows the home page (the MainActivity fragment), offers the options menu and
 * hands the home's dialogs to it.
 */
public class HomeActivity extends Activity {
	MainActivity home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is initialised once per process with default settings, before any fragment
		// asks it to display images, so a recreated Activity skips this.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		// After a recreation the FragmentManager has already restored the tagged fragment, so
		// adding a new one would stack a second home page.
		home = (MainActivity) getFragmentManager().findFragmentByTag("home");
		if (home == null) {
			home = new MainActivity();
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, home, "home").commit();
		}
		home.setHasOptionsMenu(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.settings) {
			// Settings goes on the back stack so that back pops it and shows the home page again.
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new Settings())
					.addToBackStack(null).commit();
			return true;
		}
		// The default result is false, which lets the item go on to the home fragment's own menu
		// handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return home.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		home.onPrepareDialog(id, dialog);
	}
}
