/*
 * Turns an XML stream into a list of Leader objects in a single XmlPullParser pass. Element text
 * is captured on each TEXT event into the text field and consumed when the matching end tag
 * arrives, so every value is read at END_TAG. A closing id starts a new Leader and resets all
 * collected values. Child elements then fill scalar fields or per-leader lists, and a closing
 * description copies everything into that Leader and appends it. Document-level timestamp, title
 * and headdesc are written to static fields of MainActivity and Profile as a side effect.
 */
package com.brimeria.aap_leader_profile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLPullParserHandler {
	/**
	 * Per-leader scratch values; as instance fields they keep their last values between parse
	 * calls on the same handler.
	 */
	private String text, name, id, image, menu, desc, state, constituency,
			candidate_profile, candidate_professionalprofile,
			candidate_familyprofile;

	public ArrayList<Leader> parse(InputStream is) {
		ArrayList<Leader> mLeaderList = new ArrayList<Leader>();
		Leader nl = null;
		XmlPullParserFactory factory = null;
		XmlPullParser parser;
		// Fresh lists are created for each leader at its id, so no two Leader objects share a
		// list.
		ArrayList<String> imageGallery = new ArrayList<String>(), videoGallery = new ArrayList<String>();
		ArrayList<String> videothumbnail = new ArrayList<String>(), videoid = new ArrayList<String>();
		ArrayList<String> imageid = new ArrayList<String>();
		ArrayList<String> thumbimage = new ArrayList<String>();
		ArrayList<String> cache = new ArrayList<String>();
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName gives a tag name for START_TAG and END_TAG events, which are the only
				// cases below that use tagname.
				String tagname = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagname.equalsIgnoreCase("xml")) {
					}
					break;

				case XmlPullParser.TEXT:
					// Holds the most recent text, so an end tag reads the text that came just
					// before it.
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:
					if (tagname.equalsIgnoreCase("xml")) {
					} else if (tagname.equalsIgnoreCase("timestamp")) {
						// Storing the timestamp value for the date in here.
						MainActivity.timestamp = text;
						Profile.timestamp = text;
					} else if (tagname.equalsIgnoreCase("content")) {
					} else if (tagname.equalsIgnoreCase("title")) {
						MainActivity.title = text;
					} else if (tagname.equalsIgnoreCase("headdesc")) {
						MainActivity.headdesc = text;
					} else if (tagname.equalsIgnoreCase("leaders")) {
					} else if (tagname.equalsIgnoreCase("leader")) {
					} else if (tagname.equalsIgnoreCase("id")) {
						// An id starts a new leader: reset all collected values
						nl = new Leader();
						id = "";
						name = "";
						image = "";
						menu = "";
						desc = "";
						state = "";
						constituency = "";
						candidate_profile = "";
						candidate_professionalprofile="";
						candidate_familyprofile="";
						imageGallery = new ArrayList<String>();
						videoGallery = new ArrayList<String>();
						videothumbnail = new ArrayList<String>();
						imageid = new ArrayList<String>();
						videoid = new ArrayList<String>();
						thumbimage = new ArrayList<String>();
						cache = new ArrayList<String>();
						// Store id to string id.
						id = text;
					} else if (tagname.equalsIgnoreCase("imageid")) {
						// The image, video and cache lists grow by one entry per matching element,
						// so their indices line up only if the XML lists each item's parts in the
						// same order.
						imageid.add(text);
					} else if (tagname.equalsIgnoreCase("imagelink")) {
						imageGallery.add(text);
					} else if (tagname.equalsIgnoreCase("imagethumb")) {
						thumbimage.add(text);
					}
					else if(tagname.equalsIgnoreCase("cache")){
						cache.add(text);
					} else if (tagname.equalsIgnoreCase("videoid")) {
						videoid.add(text);
					} else if (tagname.equalsIgnoreCase("videothumbnail")) {
						videothumbnail.add(text);
					} else if (tagname.equalsIgnoreCase("videolink")) {
						videoGallery.add(text);
					} else if (tagname.equalsIgnoreCase("image")) {
						// Store image into string 'image'.
						image = text;
					} else if (tagname.equalsIgnoreCase("name")) {
						// Store name into string 'name'.
						name = text;
					} else if (tagname.equalsIgnoreCase("state")) {
						// Store state into string 'state'.
						state = text;
					} else if (tagname.equalsIgnoreCase("constituency")) {
						// Store constituency into string 'constituency'.
						constituency = text;
					} else if (tagname.equalsIgnoreCase("candidate_profile")) {
						candidate_profile = text;
					} else if (tagname.equalsIgnoreCase("professional_profile")) {
						candidate_professionalprofile = text;
					} else if (tagname.equalsIgnoreCase("family_profile")) {
						candidate_familyprofile = text;
					} else if (tagname.equalsIgnoreCase("menu")) {
						menu = text;
					} else if (tagname.equalsIgnoreCase("description")) {
						// Description closes the leader: copy the collected values and add it.
						desc = text;

						// Expects the leader's id to have closed earlier. Each description closes
						// one leader; for example, id 7, name X and description D yield one Leader
						// with those values.
						nl.id = id;
						nl.name = name;
						nl.profile_image = image;
						nl.menu = menu;
						nl.desc = desc;
						nl.state = state;
						nl.constituency = constituency;
						nl.candidateprofile = candidate_profile;
						nl.candidateprofessionalprofile = candidate_professionalprofile;
						nl.candidatefamilyprofile= candidate_familyprofile;
						nl.imagelink = imageGallery;

						nl.videolink = videoGallery;
						nl.videothumbnaillink = videothumbnail;
						nl.imageid=imageid;
						nl.videoid=videoid;
						nl.thumbimage=thumbimage;
						nl.cache=cache;
						mLeaderList.add(nl);
					}

					break;
				}

				eventType = parser.next();

			}
		} catch (XmlPullParserException e) {
			// Parse or stream errors are printed, and the method still returns the leaders
			// completed before the error.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mLeaderList;
	}
}
