/*
 * Supplies the fragment for each of seven pager tabs, creating a new instance on every getItem
 * call.
 */
package com.brimeria.aap_leader_profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = null;
		// Positions 0 to 6 map to a fragment; any other index falls through and returns null.
		switch (index) {
		case 0:
			// Profile fragment starts
			fragment=new Profile();
			break;
		case 1:
			// Image Gallery
			fragment=new ImageGallery();
			break;
		case 2:
			// Video Gallery
			fragment=new VideoGallery();
			break;
		case 3:
			// Audio Gallery
			fragment=new AudiGallery();
			break;
		case 4:
			// Leadership
			fragment=new Leadership();
			break;
		case 5:
			// Issue List
			fragment=new IssueList();
			break;
		case 6:
			// Political Team
			fragment=new PoliticalTeam();
			break;
				
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Must equal the number of cases in getItem's switch, or the pager would request an index
		// with no fragment.
		return 7;
	}
}
