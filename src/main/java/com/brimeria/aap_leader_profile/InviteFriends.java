/*
 * Has no screen of its own: it hands a plain-text invitation, with the app's name as subject, to
 * the share chooser and finishes at once, so back returns to the screen that started it.
 */
package com.brimeria.aap_leader_profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Offers an invitation to the app through the system's share chooser.
 */
public class InviteFriends extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, "Meet the candidates with the "
				+ getString(R.string.app_name) + " app for Android.");
		startActivity(Intent.createChooser(share, "Invite friends"));
		finish();
	}
}
