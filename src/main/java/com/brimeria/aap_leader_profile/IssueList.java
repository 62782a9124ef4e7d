package com.brimeria.aap_leader_profile;

/**
 * Shows the leader's issue list page.
 */
public class IssueList extends Leadership {
	public IssueList() {
		subject = "issuelist";
	}
}
