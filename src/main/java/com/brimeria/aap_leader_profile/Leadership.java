/*
 * Shows one page of the leader's web site in a new WebView, chosen by subject; subclasses replace
 * the subject in their constructors.
 */
package com.brimeria.aap_leader_profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the leader's page on its subject from the leaders' web site.
 */
public class Leadership extends Fragment {
	String subject = "leadership";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView wv = new WebView(getActivity());
		// Needs an id_leader argument. The subject follows "mobile" with no separator, so
		// issuelist gives the segment mobileissuelist.
		wv.loadUrl("http://leaders.example/user/mobile" + subject + "/id_user/"
				+ getArguments().getString("id_leader"));
		return wv;
	}
}
