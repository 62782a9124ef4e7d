/*
 * Shows one leader's profile from a local SQLite database and keeps it in step with a server.
 * Opening the view logs a row in lastviewed; when online, every queued row is posted in the
 * background by InformData, which empties the table once the server agrees. The leaderlist row
 * then decides the path: if its update flag is 1 and a connection exists, the user may fetch fresh
 * data through RefreshDesc, which rewrites the leader's rows via insertLeader before
 * getProfileDetails renders; otherwise getProfileDetails renders the cached row at once. The
 * sampleDB field is shared and is reopened and closed by each method that uses it.
 */
package com.brimeria.aap_leader_profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that draws the profile screen and sends analytics events; it needs an arguments bundle
 * with "id_leader" (a numeric string) and "name".
 */
public class Profile extends Fragment implements Common {

	private Tracker easyTracker;
	/**
	 * Name, state and constituency start empty and stay empty unless getProfileDetails finds a
	 * leaderlist row, so their length checks decide what is shown.
	 */
	String id_leader, leader_name, imageLink, name, state, constituency;
	String candidate_profile, candidate_professionalprofile,
			candidate_familyprofile;

	private static final String SAMPLE_DB_NAME = "androidData.sqlite";
	SQLiteDatabase sampleDB;
	/**
	 * Read and then blanked by insertLeader, so it must hold the new last-update text before each
	 * insertLeader call.
	 */
	public static String timestamp;

	WebView candidate_profile_webview, candidate_professionalprofile_webview,
			candidate_familyprofile_webview;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Stays empty if the GCM lookup in onCreateView throws, and InformData then posts an empty
	 * deviceid.
	 */
	private static String regId = "";
	ConnectionDetector cd;
	ProgressDialog dialogue;
	Button donateButton;
	ImageView profileImage;
	View rootView;
	Context context;
	TextView textName, textState, textconstituency, nameText, stateText,
			constituencyText, textCandidateProf, textProfessionalProf, textFamilyProf;
	RelativeLayout briefDesc;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.profile, container, false);

		Log.v("ONMESSAGE", "Profile1");

		profileImage = (ImageView) rootView.findViewById(R.id.imageView1);
		cd = new ConnectionDetector(getActivity());
		// Integer.parseInt is later applied to this value in every query, so a missing or
		// non-numeric id throws there.
		id_leader = this.getArguments().getString("id_leader");
		leader_name = this.getArguments().getString("name");
		textCandidateProf = (TextView) rootView.findViewById(R.id.textCandidateProf);
		textProfessionalProf = (TextView) rootView.findViewById(R.id.textProfessionalProf);
		textFamilyProf = (TextView) rootView.findViewById(R.id.textFamilyProf);

		name = "";
		state = "";
		constituency = "";

		donateButton = (Button) rootView.findViewById(R.id.donateButton);
		donateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://leaders.example/user/mobiledonate/id_user/"
						+ id_leader;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		easyTracker = EasyTracker.getInstance(getActivity());
		
		nameText = (TextView) rootView.findViewById(R.id.nameText);
		stateText = (TextView) rootView.findViewById(R.id.stateText);
		constituencyText = (TextView) rootView
				.findViewById(R.id.constituencyText);

		// Hidden until getProfileDetails finds non-empty text for each one.
		nameText.setVisibility(View.INVISIBLE);
		stateText.setVisibility(View.INVISIBLE);
		constituencyText.setVisibility(View.INVISIBLE);

		briefDesc = (RelativeLayout) rootView.findViewById(R.id.descrela);

		candidate_profile_webview = (WebView) rootView
				.findViewById(R.id.candidateProfile);
		candidate_professionalprofile_webview = (WebView) rootView
				.findViewById(R.id.professionalProfile);
		candidate_familyprofile_webview = (WebView) rootView
				.findViewById(R.id.familyProfile);
		sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
				Context.MODE_PRIVATE, null);

		Log.v("ONMESSAGE", "Profile4");

		// Records this visit with informserver "NO", using the same dd-MM-yyyy HH:mm:ss form that
		// is later sent as hit_time; a failed insert is only logged and the screen still loads.
		try {
			SimpleDateFormat sdfDate = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm:ss");
			Date now = new Date();
			String strDate = sdfDate.format(now);
			Log.v("timestamp", strDate);
			ContentValues cv = new ContentValues();
			cv.put("id_leader", id_leader);
			cv.put("informserver", "NO");
			Log.v("ONMESSAGE", "Profile4.3");
			cv.put("timestamp", strDate);
			sampleDB.insert("lastviewed", null, cv);
		} catch (Exception e) {
			Log.v("Exception", e.toString());
		}
		
		

		if (cd.isConnectingToInternet()) {
			
			// These locals hide the id_leader field and the static timestamp inside this block, so
			// the later leaderlist query still uses the field.
			ArrayList<String> id_leader = new ArrayList<String>();
			ArrayList<String> informserver = new ArrayList<String>();
			ArrayList<String> timestamp = new ArrayList<String>();
			
			
			Cursor cc = sampleDB.rawQuery("SELECT * FROM lastviewed", null);
			if (cc != null) {
				if (cc.moveToFirst()) {
					do {
						
						// Columns are read by position: 1 is the leader id, 2 the inform flag and
						// 3 the time, matching the columns filled by the insert above.
						id_leader.add(Integer.toString(cc.getInt(1)));
						informserver.add(cc.getString(2));
						timestamp.add(cc.getString(3));
						
						
					} while (cc.moveToNext());
				}
			}
			cc.close();

			
			try {
				GCMRegistrar.checkDevice(getActivity());
				GCMRegistrar.checkManifest(getActivity());
				regId = GCMRegistrar.getRegistrationId(getActivity());
			} catch (Exception e1) {
				Log.v("Exception", e1.toString());
			}
			
			// Builds {"data":[{"id_leader","hit_time","inform_flag"},...]} with one entry per
			// queued row; when nothing is queued the array is empty but is still sent.
			JSONObject json = new JSONObject();
			JSONArray dataField = new JSONArray();
			
			for (int i=0;i<id_leader.size();i++) {
				
			   JSONObject json_perField = new JSONObject();
			   try {
				   Log.v("ONMESSAGE", id_leader.get(i)+" "+timestamp.get(i)+" "+informserver.get(i));
				   json_perField.put("id_leader", id_leader.get(i));
			       json_perField.put("hit_time", timestamp.get(i));
			       json_perField.put("inform_flag", informserver.get(i));
			   } catch (JSONException e1) {
				   e1.printStackTrace();
			   }

			   dataField.put(json_perField);
			}
		 
			try {
				json.put("data", dataField);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			

			
			// Runs off the UI thread; the rest of onCreateView does not wait for it.
			InformData informData = new InformData();
			informData.execute(json);
		}

		String lastupdate = "default";
		int updateFlag = 0;

		// Column 11 holds the last update text and column 12 the update flag; if several rows
		// match, the last one wins.
		Cursor cc = sampleDB.rawQuery(
				"SELECT * FROM leaderlist WHERE leader_id = "
						+ Integer.parseInt(id_leader), null);
		if (cc != null && cc.moveToFirst()) {
			if (cc.getCount() > 0) {
				do {

					if (cc.getString(11) != null)
						lastupdate = cc.getString(11);
					updateFlag = cc.getInt(12);
				} while (cc.moveToNext());
			}
		}
		cc.close();
		 // Closed here because getProfileDetails and RefreshDesc each open their own handle.
		 sampleDB.close();
		
		// Spaces become underscores so the value fits in one URL path segment, e.g. "dd-MM-yyyy
		// HH:mm:ss" becomes "dd-MM-yyyy_HH:mm:ss"; with no stored value a fixed fallback in the
		// same form is used.
		if (!lastupdate.equals("default"))
			lastupdate = lastupdate.trim().replace(" ", "_");
		else {
			Log.v("ONMESSAGE", "else");
			lastupdate = "10-03-2014_08:22:20";
		}
		
		final String up = lastupdate;

		// Flag 1 asks the user; offline the alert is shown and the cached data is drawn anyway.
		if (updateFlag == 1) { /* Check for updates */

			if (!cd.isConnectingToInternet()) {

				alert.showAlertDialog(getActivity(),
						"Internet Connection Error",
						"There is no active internet connection while trying to check for updates",
						false);
				getProfileDetails();

			} else {
				// Fetch starts RefreshDesc with the timestamp; No draws the cached row.
				// setCancelable(false) acts on the dialog returned by show(), so back cannot close
				// it without a choice.
				new AlertDialog.Builder(getActivity())
						.setTitle("Update")
						.setMessage("Updates are available for this profile")
						.setPositiveButton("Fetch",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										new RefreshDesc()
												.execute(new String[] { up });

									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										getProfileDetails();

									}
								}).setIcon(R.drawable.ic_launcher).show()
						.setCancelable(false);

			}

		} else
			getProfileDetails();

		return rootView;
	}

	/**
	 * Sends a screen view named "Profile" and then an event whose label is the leader name taken
	 * from the arguments.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Tracker easyTracker;

		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, "Profile");
		easyTracker.send(MapBuilder.createAppView().build());
		Map<String, String> map = new HashMap<String, String>();
		map.put(Fields.HIT_TYPE, "event");
		map.put(Fields.EVENT_CATEGORY, "Profile");
		map.put(Fields.EVENT_ACTION, "Show Leader Name");
		map.put(Fields.EVENT_LABEL, leader_name);

		easyTracker.send(map);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Decodes the image_data blob of each matching row into the ImageView; any error, such as a
	 * null blob, is logged and the image is left as it was.
	 */
	public void getProfileImage() {
		/* Extract the image from the database */
		byte[] imgLoad;

		try {
			sampleDB = getActivity()
					.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			Cursor cc = sampleDB.rawQuery(
					"SELECT image_data FROM leaderlist WHERE leader_id = "
							+ Integer.parseInt(id_leader), null);
			if (cc != null) {
				if (cc.moveToFirst()) {
					do {
						imgLoad = cc.getBlob(cc
								.getColumnIndex("image_data"));

						Bitmap b1 = BitmapFactory.decodeByteArray(imgLoad, 0,
								imgLoad.length);
						profileImage.setImageBitmap(b1);

					} while (cc.moveToNext());
				}
			}
		} catch (Exception e) {
			Log.v("Exception", e.toString());
		}
		sampleDB.close();

	}

	/**
	 * Reads the leader's row, loads each non-blank HTML section into its WebView, collapses empty
	 * sections, and fills the name, state and constituency labels. "default" marks a section with
	 * no content.
	 */
	public void getProfileDetails() {
		String dataPresent = "No";

		candidate_profile = candidate_professionalprofile = candidate_familyprofile = "default";

		try {
			sampleDB = getActivity()
					.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			Cursor cc = sampleDB.rawQuery(
					"SELECT * FROM leaderlist WHERE leader_id = "
							+ Integer.parseInt(id_leader), null);
			if (cc != null && cc.moveToFirst()) {
				do {
					dataPresent = "Yes";
					try {
						// A section is kept only when its column is non-null and holds more than
						// whitespace; an exception while reading resets all three to "default".
						if (cc.getString(8) != null
								&& cc.getString(8).trim().length() > 0
								&& !cc.getString(8).isEmpty())
							candidate_profile = cc.getString(8);

						if (cc.getString(9) != null
								&& cc.getString(9).trim().length() > 0
								&& !cc.getString(9).isEmpty())
							candidate_professionalprofile = cc.getString(9);

						if (cc.getString(10) != null
								&& cc.getString(10).trim().length() > 0
								&& !cc.getString(10).isEmpty())
							candidate_familyprofile = cc.getString(10);

					} catch (Exception e) {
						candidate_profile = candidate_professionalprofile = candidate_familyprofile = "default";
					}
					// Column 6 is the image link, 2 the name, 4 the state and 5 the constituency.
					imageLink = cc.getString(6);
					name = cc.getString(2);
					state = cc.getString(4);
					constituency = cc.getString(5);

					Log.v("ONMESSAGE", "Details" + name + " " + state + " "
							+ constituency);
				} while (cc.moveToNext());

			}
			cc.close();
		} catch (Exception e) {
			Log.v("Exception", e.toString());
		}
		sampleDB.close();

		// dataPresent turns "Yes" only when at least one row matched the leader id.
		if (dataPresent.equals("Yes")) {
			Log.v("ONMESSAGE", "one.5");

			if (!(candidate_profile.equals("default"))
					&& (candidate_profile.length() > 0))
				candidate_profile_webview.loadData(candidate_profile,
						"text/html; charset=UTF-8", null);
			else {
				// INVISIBLE alone still keeps the view's space in the layout, so the height is
				// also set to 0 to close the gap.
				textCandidateProf.setVisibility(View.INVISIBLE);
				candidate_profile_webview.setVisibility(View.INVISIBLE);
				ViewGroup.LayoutParams param = candidate_profile_webview
						.getLayoutParams();
				param.height = 0;
				candidate_profile_webview.setLayoutParams(param);
				ViewGroup.LayoutParams param1 = textCandidateProf.getLayoutParams();
				param1.height = 0;
				textCandidateProf.setLayoutParams(param1);

			}
			Log.v("ONMESSAGE", "two"
					+ candidate_professionalprofile.length() + " "
					+ candidate_profile.length() + candidate_familyprofile.length());
			if (!(candidate_professionalprofile.equals("default"))
					&& (candidate_professionalprofile.length() > 0))
				candidate_professionalprofile_webview.loadData(
						candidate_professionalprofile,
						"text/html; charset=UTF-8", null);
			else {
				textProfessionalProf.setVisibility(View.INVISIBLE);
				candidate_professionalprofile_webview
						.setVisibility(View.INVISIBLE);
				ViewGroup.LayoutParams param = candidate_professionalprofile_webview
						.getLayoutParams();
				param.height = 0;
				candidate_professionalprofile_webview.setLayoutParams(param);
				ViewGroup.LayoutParams param1 = textProfessionalProf.getLayoutParams();
				param1.height = 0;
				textProfessionalProf.setLayoutParams(param1);

			}

			if (!(candidate_familyprofile.equals("default"))
					&& (candidate_familyprofile.length() > 0))
				candidate_familyprofile_webview.loadData(
						candidate_familyprofile, "text/html; charset=UTF-8",
						null);
			else {
				textFamilyProf.setVisibility(View.INVISIBLE);
				candidate_familyprofile_webview.setVisibility(View.INVISIBLE);
				ViewGroup.LayoutParams param = candidate_familyprofile_webview
						.getLayoutParams();
				param.height = 0;
				candidate_familyprofile_webview.setLayoutParams(param);
				ViewGroup.LayoutParams param1 = textFamilyProf.getLayoutParams();
				param1.height = 0;
				textFamilyProf.setLayoutParams(param1);

			}
			// The description block is hidden only when all three section headings were hidden
			// above.
			if (textCandidateProf.getVisibility() == View.INVISIBLE && textProfessionalProf.getVisibility() == View.INVISIBLE && textFamilyProf.getVisibility() == View.INVISIBLE) {
				briefDesc.setVisibility(View.INVISIBLE);
			}

			Log.v("Text in consti", constituency.length() + "");
			try {

				// Loads the remote image through the shared imageLoader; any failure is ignored
				// and the previous image stays.
				imageLoader.displayImage(imageLink, profileImage, options,
						animationListener);

			} catch (Exception e) {
			}
			Log.v("ONMESSAGE", "8.65");
			
			if (name.length() > 0) {
				nameText.setVisibility(View.VISIBLE);
				nameText.setText(name);
			}
			
			if (state.length() > 0){ 
				stateText.setVisibility(View.VISIBLE);
				stateText.setText(state);
			}
			if (constituency.length() > 0) {
				constituencyText.setVisibility(View.VISIBLE);
				constituencyText.setText(constituency);
			}
		} else {
			// With no row, every profile view, the donate button and the image are hidden and only
			// the toast remains.
			Toast.makeText(getActivity(),
					"There are no data to show with this leader information.",
					Toast.LENGTH_LONG).show();

			/* Making the views invisible */
			textCandidateProf.setVisibility(View.INVISIBLE);
			candidate_profile_webview.setVisibility(View.INVISIBLE);
			textProfessionalProf.setVisibility(View.INVISIBLE);
			candidate_professionalprofile_webview.setVisibility(View.INVISIBLE);
			textFamilyProf.setVisibility(View.INVISIBLE);
			candidate_familyprofile_webview.setVisibility(View.INVISIBLE);
			donateButton.setVisibility(View.INVISIBLE);
			profileImage.setVisibility(View.INVISIBLE);
			briefDesc.setVisibility(View.INVISIBLE);
		}

		// Sent on both paths; when no row was found the event action is the empty name.
		Map<String, String> map = new HashMap<String, String>();
		map.put(Fields.HIT_TYPE, "event");
		map.put(Fields.EVENT_CATEGORY, "Profile");
		map.put(Fields.EVENT_ACTION, name);
		easyTracker.send(map);

	}

	/**
	 * True when the string has at least one ASCII letter, e.g. "abc1" gives true and "123" gives
	 * false.
	 */
	public boolean matchCase(String ex) {
		Pattern pattern = Pattern.compile("[a-zA-Z]");
		Matcher matcher = pattern.matcher(ex);

		boolean found = false;

		if (matcher.find()) {
			found = true;
		} else
			found = false;

		return found;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Posts the queued view records with the device id and clears lastviewed on success; failures
	 * leave the rows so they are sent again on the next visit.
	 */
	private class InformData extends AsyncTask<JSONObject, Void, Void> {

		ArrayList<String> candidate_profile, candidate_professionaprofile,
				candidate_familyprofile;
		ArrayList<Leader> leaders = new ArrayList<Leader>();

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
		}

		@Override
		protected Void doInBackground(JSONObject... params) {

			Log.v("GCM ID", "GCM ID inside the profile page is " + regId);

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://leaders.example/pushnotification/profileHit");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The JSON goes as a form field "informdata" next to "deviceid", encoded as UTF-8.
			nvps.add(new BasicNameValuePair("informdata", params[0].toString()));
			nvps.add(new BasicNameValuePair("deviceid", regId));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httppost);

				HttpEntity entity = response.getEntity();

				String responseText = EntityUtils.toString(entity);

				Log.v("RESPONSE", responseText);
				// Only a reply ending in "1" clears the queue, e.g. "ok1" deletes every row while
				// "0" keeps them.
				if (responseText.endsWith("1")) {
					SQLiteDatabase sampleDB = getActivity()
							.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE,
									null);
					sampleDB.execSQL("DELETE FROM lastviewed");
					sampleDB.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.v("Exception", e + " ");
			}

			return null;
		}

	}

	/**
	 * Shows a blocking progress dialog, downloads the leader's update XML for the stored
	 * timestamp, replaces the local rows when the parser returns any leader, and then redraws
	 * through getProfileDetails.
	 */
	private class RefreshDesc extends AsyncTask<String, Void, Void> {

		ArrayList<String> candidate_profile, candidate_professionaprofile,
				candidate_familyprofile;
		/**
		 * Set to 0 when the download or parse throws, so onPostExecute can show the network
		 * message instead of "no updates".
		 */
		int result = 1;

		ArrayList<Leader> leaders = new ArrayList<Leader>();

		@Override
		protected void onPreExecute() {
			dialogue = new ProgressDialog(getActivity());
			dialogue.setTitle("Processing");
			dialogue.setMessage("Checking Update Information");
			dialogue.setIndeterminate(true);
			dialogue.setCancelable(false);
			dialogue.show();
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			dialogue.dismiss();
			// getProfileDetails runs in every case, so the screen is drawn from whatever the
			// database holds after the attempt.
			String onlyNetworkError = "Network Comunication Error. Please connect to a active internet conection.";

			if (result == 0) {
				Toast.makeText(getActivity(), onlyNetworkError,
						Toast.LENGTH_LONG).show();
			} else if (leaders.size() == 0) {
				Toast.makeText(getActivity(), "There are no updates now",
						Toast.LENGTH_LONG).show();
			}

			getProfileDetails();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
						HttpVersion.HTTP_1_1);

				// The timestamp is the underscored last-update value handed in from onCreateView.
				String urlString = "http://leaders.example/cms/xmlandroidupdate1/leaderid/"
						+ id_leader + "/timestamp/" + params[0] + "/ce/0";
				Log.v("URLSTRING", urlString);
				HttpGet request = new HttpGet(urlString);
				HttpResponse response = httpclient.execute(request);

				HttpEntity resEntity = response.getEntity();

				String _response = EntityUtils.toString(resEntity);
				InputStream is = new ByteArrayInputStream(_response.getBytes());
				XMLPullParserHandler parserHandler = new XMLPullParserHandler();
				leaders = parserHandler.parse(is);
			} catch (Exception e) {
				result = 0;
				return null;
			}
			// The leader's old rows in all three tables are deleted first so the inserts do not
			// add duplicates; only the first parsed leader is stored.
			if (leaders.size() > 0) {
				sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
						Context.MODE_PRIVATE, null);
				sampleDB.execSQL("DELETE FROM leaderlist WHERE leader_id = "
						+ Integer.parseInt(id_leader));
				sampleDB.execSQL("DELETE FROM imagegallery WHERE id_leader = "
						+ Integer.parseInt(id_leader));
				sampleDB.execSQL("DELETE FROM videogallery WHERE id_leader = "
						+ Integer.parseInt(id_leader));
				insertLeader(leaders.get(0));
				sampleDB.close();
			}
			return null;
		}

	}

	/**
	 * Writes one leader's gallery images, videos and main row into the open sampleDB; the caller
	 * opens and closes it. Each insert has its own transaction, so one failed row is logged and
	 * skipped while the rest are still written.
	 */
	public void insertLeader(Leader newleader) {

		ContentValues imagevalues;

		/* Add the image details */
		for (int j = 0; j < newleader.getImagelink().size(); j++) {
			imagevalues = new ContentValues();
			// Ids are parsed before the try, so a non-numeric id throws out of insertLeader rather
			// than being logged.
			imagevalues.put("id_leader", Integer.parseInt(newleader.getId()));
			imagevalues.put("imagelink", newleader.getImagelink().get(j));
			imagevalues.put("imageid", Integer.parseInt(newleader.getImageid()
					.get(j).trim()));
			imagevalues.put("imagethumb", newleader.getThumbimage().get(j)
					.trim());
			imagevalues.put("cache", Integer.parseInt(newleader.cache.get(j)
					.trim()));
			try {
				sampleDB.beginTransaction();
				sampleDB.insert("imagegallery", null, imagevalues);
				sampleDB.setTransactionSuccessful();
			} catch (Exception ex) {
				Log.d("Exception", "Inserting Image data" + ex.toString());
			} finally {
				sampleDB.endTransaction();
			}
		}

		// The video link and thumbnail lists are read at the same index p, so they need as many
		// entries as the video id list.
		for (int p = 0; p < newleader.getVideoid().size(); p++) {
			ContentValues values = new ContentValues();

			values.put("id_leader", Integer.parseInt(newleader.getId()));
			values.put("videolink", newleader.getVideolink().get(p).trim());
			values.put("videothumbnaillink", newleader.getVideothumbnaillink()
					.get(p).trim());
			values.put("videoid",
					Integer.parseInt(newleader.getVideoid().get(p).trim()));

			try {
				sampleDB.beginTransaction();
				sampleDB.insert("videogallery", null, values);
				sampleDB.setTransactionSuccessful();
			} catch (Exception ex) {
				Log.d("Exception", "Inserting video data" + ex.toString());
			} finally {
				sampleDB.endTransaction();
			}

		}

		/* Add the main data to the table */
		Log.v("ONMESSAGE", "JUSTBEFORE");
		ContentValues values = new ContentValues();
		values.put("leader_id", newleader.getId());
		values.put("leader_menu", newleader.getMenu().trim());
		values.put("leader_name", newleader.getName().trim());
		values.put("leader_state", newleader.getState());
		values.put("leader_constituency", newleader.getConstituency().trim());
		values.put("image_link", newleader.getProfile_image().trim());
		values.put("candidate_profile", newleader.getCandidateprofile().trim());
		values.put("professional_profile",
				newleader.candidateprofessionalprofile.trim());
		values.put("family_profile", newleader.candidatefamilyprofile.trim());
		// The stored last update comes from the static timestamp, and updateFlag 0 stops the
		// update prompt on the next visit until the flag is set to 1 again.
		values.put("lastUpdate", timestamp.trim());
		values.put("updateFlag", 0);
		Log.v("ONMESSAGE", "JUSTAFTER");

		try {
			sampleDB.beginTransaction();
			sampleDB.insert("leaderlist", null, values);
			sampleDB.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.d("Exception", "Inserting main data" + ex.toString());
		} finally {
			sampleDB.endTransaction();
		}

		// Blanked after use, so a second call without a new value stores an empty last update.
		timestamp = "";

	}

	/**
	 * Sends a POST to the given url and returns the raw response; a form entity is attached only
	 * when the map is non-null and non-empty, otherwise the body is empty. Network errors
	 * propagate to the caller.
	 */
	public HttpResponse doPost(String url, Map<String, String> kvPairs)
			throws ClientProtocolException, IOException {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		if (kvPairs != null && kvPairs.isEmpty() == false) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					kvPairs.size());
			String k, v;
			Iterator<String> itKeys = kvPairs.keySet().iterator();
			while (itKeys.hasNext()) {
				k = itKeys.next();
				v = kvPairs.get(k);
				nameValuePairs.add(new BasicNameValuePair(k, v));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		}
		response = httpclient.execute(httppost);
		return response;
	}

}
