/*
 * Builds a leader's screen from its Intent. The pager's pages receive the Intent's extras as
 * arguments, the title is the name extra, and one tab is added per menulist entry. Tabs and pages
 * are matched by position and kept in step both ways.
 */
package com.brimeria.aap_leader_profile;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * A leader's screen: the seven pages of TabsPagerAdapter under action-bar tabs named by the
 * leader's menu; each page gets this Activity's extras (id_leader, name) as its arguments.
 */
public class ProfileActivity extends FragmentActivity implements ActionBar.TabListener {
	ViewPager viewPager;
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int index) {
				Fragment fragment = super.getItem(index);
				// Each page reads its id_leader from these arguments, and arguments can only be
				// set before the fragment is added.
				fragment.setArguments(getIntent().getExtras());
				return fragment;
			}
		});
		actionBar = getActionBar();
		actionBar.setTitle(getIntent().getStringExtra("name"));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tab positions map to page indices in order, so menulist must list the tabs in the
		// adapter's page order. Names are trimmed before use.
		for (String tab : getIntent().getStringArrayExtra("menulist")) {
			actionBar.addTab(actionBar.newTab().setText(tab.trim()).setTabListener(this));
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selecting the tab calls onTabSelected, which sets the pager to the page it
				// already shows.
				actionBar.setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
