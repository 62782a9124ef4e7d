/*
 * Shows the rows of the notifications table as a list and opens a detail screen for a tapped row.
 * onCreateView styles the action bar and starts LoadNotifications, an AsyncTask whose three steps
 * share the fragment's list field. onPreExecute shows a blocking progress dialog, doInBackground
 * fills list from the database on a worker thread, and onPostExecute, back on the UI thread,
 * dismisses the dialog and binds list to the ListView. AsyncTask runs these steps in order, so the
 * worker and UI thread do not touch list at the same time.
 */
package com.brimeria.aap_leader_profile;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collections;

public class StoryListPage extends Fragment {
	View rootView;
	IndexCustomAdapter adapter;
	private ListView listView1;
	private static final String SAMPLE_DB_NAME = "androidData.sqlite";
	private Tracker tracker;
	private SQLiteDatabase sampleDB;
	ProgressDialog pDialog;
	ArrayList<IndexData> list;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.storylistpage, container, false);
		list = new ArrayList<IndexData>();

		tracker = EasyTracker.getInstance(this.getActivity()); 
		// GoogleAnalytics tracker.
		

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
	
		
		actionBar.setTitle("Update Texts");
		// Color.parseColor turns the hex string into an ARGB int, which is used as a solid action
		// bar background.
		String actionBarColor = "#61A220";
		int value = Color.parseColor(actionBarColor);
		actionBar.setBackgroundDrawable(new ColorDrawable(value));
		new LoadNotifications().execute();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, "StoryActivity");
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

	private class LoadNotifications extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			pDialog = new ProgressDialog(getActivity());
			// Set progress dialog title
			pDialog.setTitle("Processing");
			// Set progress dialog message
			pDialog.setMessage("Loading Notification List");
			pDialog.setIndeterminate(true);
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			// Show progress dialog
			pDialog.show();

		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			pDialog.dismiss();
			Log.d("Story List Page", "List Size is " + list.size());
			if (list.size() == 0) {
				// An empty table yields one placeholder row titled "No Data", so the list is never
				// blank; the click handler below recognises that row by its title.
				list.add(new IndexData(0, 0, "No Data", "NO Data", "nodata"));
			}
			// Show the newest notifications first
			Collections.reverse(list);
			if (adapter != null) {
				adapter.clear();
			}
			adapter = new IndexCustomAdapter(getActivity(),
					R.layout.listview_row, list);
			listView1 = (ListView) rootView.findViewById(R.id.apnslist);
			listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Case-insensitive match on the placeholder title; a real notification whose
					// title is "No Data" in any letter case is refused as well.
					if (!list.get(position).title.equalsIgnoreCase("No Data")) {
						Intent notificationIntent = new Intent(getActivity(),
								RecentStoryPage.class);
						// id_leader is passed as a String, so the receiving screen must read it
						// with getStringExtra.
						notificationIntent.putExtra("id_leader", Integer.valueOf(
								list.get(position).id_leader).toString());
						notificationIntent.putExtra("title",
								list.get(position).title);
						notificationIntent.putExtra("message",
								list.get(position).message);

						startActivity(notificationIntent);
					} else {
						Toast.makeText(getActivity(),
								"Default data can not be seen",
								Toast.LENGTH_LONG).show();
					}
				}
			});
			listView1.setAdapter(adapter);

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clears results from any earlier run before reading, since the list field is reused.
			list.clear();
			sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
					Context.MODE_PRIVATE, null);

			Cursor cc_one = sampleDB.rawQuery(
					"SELECT * FROM notifications", null);
			if (cc_one != null) {
				if (cc_one.moveToFirst()) {
					do {
						// Columns are read by position (two ints, then three strings), so this
						// depends on the column order of the notifications table.
						list.add(new IndexData(cc_one.getInt(0), cc_one
								.getInt(1), cc_one.getString(2), cc_one
								.getString(3), cc_one.getString(4)));

					} while (cc_one.moveToNext());
				}
			}
			cc_one.close();
			// The connection is opened and closed within this one background call.
			sampleDB.close();
			Log.d("Story List Page", "Doing");
			return null;
		}

	}

}
