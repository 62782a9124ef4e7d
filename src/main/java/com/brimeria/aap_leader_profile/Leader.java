/*
 * Carries one leader's fields between the XML feed parsers and the screens; the parsers write the
 * package-private fields directly and the getters read them.
 */
package com.brimeria.aap_leader_profile;

import java.util.ArrayList;

/**
 * One leader as read from the XML feeds: profile fields, galleries and, from the refresh feed,
 * the action and the names of the updated sections.
 */
public class Leader {
	String id, name, profile_image, menu, desc, state, constituency;
	String candidateprofile, candidateprofessionalprofile, candidatefamilyprofile;
	/**
	 * Both are set by the refresh feed. action is the leader's feed action. updateTag is a space
	 * followed by the comma-joined names of the sections in the leader's entry: one with
	 * imagegallery and profile gives " imagegallery,profile", and one with neither gives " ".
	 */
	String action, updateTag;
	/**
	 * profileList holds the names of the profile entries the refresh feed gave, e.g.
	 * candidate_profile.
	 */
	ArrayList<String> imagelink, videolink, videothumbnaillink, imageid, videoid,
			thumbimage, cache, profileList;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProfile_image() {
		return profile_image;
	}

	public String getMenu() {
		return menu;
	}

	public String getState() {
		return state;
	}

	public String getConstituency() {
		return constituency;
	}

	public String getCandidateprofile() {
		return candidateprofile;
	}

	public String getCandidateprofessionalprofile() {
		return candidateprofessionalprofile;
	}

	public String getCandidatefamilyprofile() {
		return candidatefamilyprofile;
	}

	public ArrayList<String> getImagelink() {
		return imagelink;
	}

	public ArrayList<String> getVideolink() {
		return videolink;
	}

	public ArrayList<String> getVideothumbnaillink() {
		return videothumbnaillink;
	}

	public ArrayList<String> getImageid() {
		return imageid;
	}

	public ArrayList<String> getVideoid() {
		return videoid;
	}

	public ArrayList<String> getThumbimage() {
		return thumbimage;
	}

	public ArrayList<String> getCache() {
		return cache;
	}

	public void setUpdateTag(String updateTag) {
		this.updateTag = updateTag;
	}
}
