package com.brimeria.aap_leader_profile;

/**
 * Shows the leader's political team page.
 */
public class PoliticalTeam extends Leadership {
	public PoliticalTeam() {
		subject = "politicalteam";
	}
}
