/*
 * Shows the title and message extras of the Intent that started it in two text views; a missing
 * extra leaves its view empty.
 */
package com.brimeria.aap_leader_profile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows one notification's title and message.
 */
public class RecentStoryPage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recentstorypage);
		((TextView) findViewById(R.id.storyTitle)).setText(getIntent()
				.getStringExtra("title"));
		((TextView) findViewById(R.id.storyMessage)).setText(getIntent()
				.getStringExtra("message"));
	}
}
