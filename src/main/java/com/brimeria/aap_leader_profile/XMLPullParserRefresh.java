/*
 * Turns an XML feed read from a stream into a list of Leader objects using a pull parser. Each
 * TEXT event stores its text, and each END_TAG consumes it. A closing "timestamp" sets
 * MainActivity.timestamp, and a closing "id" starts a new Leader and resets the per-leader values.
 * The other tags fill those values, the lists and a comma-separated update tag, and a closing
 * "remark" copies everything into the Leader and appends it. The instance fields carry state
 * between loop iterations, so each record needs its "id" closed before its other fields and
 * "remark" last.
 */
package com.brimeria.aap_leader_profile;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLPullParserRefresh {

	/**
	 * Values for the record being read. Most are reset at each "id", but the three candidate
	 * profile fields are cleared to "" only after a "remark" copies them.
	 */
	private String name, id, desc, menu, updateTag, image, state, constituency,
			candidate_profile, candidate_familyprofile,
			candidate_professionalprofile, action;
	/**
	 * Latest text event. An end tag reads whatever came last, so an empty element picks up text
	 * from an earlier event, such as whitespace between tags.
	 */
	private String text;

	public ArrayList<Leader> parse(InputStream in) {
		ArrayList<Leader> leaderList = new ArrayList<Leader>();
		Log.i("Parse", "YES");
		// Replaced with fresh lists at each "id". These first instances are filled only by
		// elements that close before the first "id".
		ArrayList<String> imagegallery = new ArrayList<String>(),
				videogallery = new ArrayList<String>(),
				videothumbnail = new ArrayList<String>(),
				videoid = new ArrayList<String>(),
				imageid = new ArrayList<String>();
		ArrayList<String> profileList = new ArrayList<String>();

		// Stays null until the first "id" closes.
		Leader currentLeader = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local name without any prefix, which is what
			// the tag comparisons match.
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			// A null encoding lets the parser detect the encoding from the stream.
			parser.setInput(in, null);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// Null for TEXT events, which is harmless because tagname is only compared in the
				// tag branches.
				String tagname = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:

					// Start tags do no work; every value is taken when its element closes.
					if (tagname.equalsIgnoreCase("xml")) {
					}
					break;

				case XmlPullParser.TEXT:
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:
					if (tagname.equalsIgnoreCase("xml")) {
						break;
					} else if (tagname.equalsIgnoreCase("leaders")) {
						break;
					} else if (tagname.equalsIgnoreCase("leader")) {
						break;
					} else if (tagname.equalsIgnoreCase("timestamp")) {
						MainActivity.timestamp = text;
						break;
					} else if (tagname.equalsIgnoreCase("id")) {
						// a new leader starts: reset the collected values
						currentLeader = new Leader();
						// The single space marks "nothing appended" for the update tag, which the
						// "remark" branch checks before trimming.
						id = " ";
						name = " ";
						image = " ";
						menu = " ";
						desc = " ";
						state = " ";
						updateTag = " ";
						constituency = " ";
						action = " ";

						imagegallery = new ArrayList<String>();
						videogallery = new ArrayList<String>();
						videothumbnail = new ArrayList<String>();
						imageid = new ArrayList<String>();
						videoid = new ArrayList<String>();
						profileList = new ArrayList<String>();
						// Assigned after the reset so the new record keeps its own id.
						id = text;
						break;
					} else if (tagname.equalsIgnoreCase("action")) {
						action = text;
						break;
					} else if (tagname.equalsIgnoreCase("imagegallery")) {
						// Each section tag that closes adds its name and a comma to updateTag.
						updateTag += "imagegallery" + ",";
						break;
					} else if (tagname.equalsIgnoreCase("imageid")) {
						imageid.add(text);
						break;
					} else if (tagname.equalsIgnoreCase("imagelink")) {
						imagegallery.add(text);
						break;
					} else if (tagname.equalsIgnoreCase("videogallery")) {
						updateTag += "videogallery" + ",";
						break;
					} else if (tagname.equalsIgnoreCase("videoid")) {
						Log.v("Parser", text);
						videoid.add(text);
						break;
					} else if (tagname.equalsIgnoreCase("videothumbnail")) {
						videothumbnail.add(text);
						break;
					} else if (tagname.equalsIgnoreCase("videolink")) {
						videogallery.add(text);
						break;
					} else if (tagname.equalsIgnoreCase("image")) {
						image = text;
						break;
					} else if (tagname.equalsIgnoreCase("name")) {
						name = text;
						break;
					} else if (tagname.equalsIgnoreCase("state")) {
						state = text;
						break;
					} else if (tagname.equalsIgnoreCase("constituency")) {
						constituency = text;
						break;
					} else if (tagname.equalsIgnoreCase("profile")) {
						updateTag += "profile" + ",";
					} else if (tagname.equalsIgnoreCase("candidate_profile")) {
						candidate_profile = text;
						profileList.add("candidate_profile");
						break;
					} else if (tagname
							.equalsIgnoreCase("professional_profile")) {
						candidate_professionalprofile = text;
						profileList.add("professional_profile");
						break;
					} else if (tagname.equalsIgnoreCase("family_profile")) {
						candidate_familyprofile = text;
						Log.v("Parser", text);
						profileList.add("family_profile");
						break;
					} else if (tagname.equalsIgnoreCase("menu")) {
						menu = text;
						break;
					} else if (tagname.equalsIgnoreCase("remark")) {
						// Commit point: copies the values gathered since the last "id" into the
						// Leader; a "remark" that closes before any "id" leaves currentLeader null.
						currentLeader.action = action;
						currentLeader.id = id;
						currentLeader.name = name;
						currentLeader.profile_image = image;
						currentLeader.menu = menu;
						currentLeader.desc = desc;
						currentLeader.state = state;
						currentLeader.constituency = constituency;
						// Drops the trailing comma. For example, " imagegallery,profile," becomes
						// " imagegallery,profile", and the leading space stays.
						if (!updateTag.equals(" ")) {
							updateTag = updateTag.substring(0,
									updateTag.length() - 1); // remove last
																// character
																// from string
						}
						// The text is handed over and then cleared, so a following record that
						// lacks this element gets "" rather than this one's text.
						if (candidate_profile != null
								&& candidate_profile.length() > 0) {
							currentLeader.candidateprofile = candidate_profile;
							candidate_profile = "";
						} else
							currentLeader.candidateprofile = "";

						if (candidate_professionalprofile != null
								&& candidate_professionalprofile.length() > 0) {
							currentLeader.candidateprofessionalprofile = candidate_professionalprofile;
							candidate_professionalprofile = "";
						} else
							currentLeader.candidateprofessionalprofile = "";

						if (candidate_familyprofile != null
								&& candidate_familyprofile.length() > 0) {
							currentLeader.candidatefamilyprofile = candidate_familyprofile;
							candidate_familyprofile = "";
						} else
							currentLeader.candidatefamilyprofile = "";

						// profileList is created anew at each "id", so each Leader holds only the
						// profile names of its own record.
						currentLeader.profileList = profileList;
						// The lists are passed by reference, but the next "id" replaces them, so
						// no two leaders share a list.
						currentLeader.imagelink = imagegallery;
						currentLeader.videolink = videogallery;
						currentLeader.imageid = imageid;
						currentLeader.videoid = videoid;
						currentLeader.videothumbnaillink = videothumbnail;
						currentLeader.setUpdateTag(updateTag);

						// add the leader to the list
						leaderList.add(currentLeader);
					}
					break;

				} // switch
				// A parse or read error thrown here ends the loop through the catch blocks below.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On an error, this holds only the leaders completed before the failure, and may be empty.
		return leaderList;
	}

}
