/*
 * Lets the user pick a state from the R.array.state list and store it as a preference in the local
 * SQLite file. onCreateView opens the database, reads the saved name from the checkdata table,
 * preselects it in the spinner and wires the save button. The database handle stays open for that
 * button and is closed in onDestroy. onResume reports the screen to Google Analytics.
 */
package com.brimeria.aap_leader_profile;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Arrays;

public class Settings extends Fragment {
	Spinner sp;
	Button b;
	View rootView;
	private static final String SAMPLE_DB_NAME = "androidData.sqlite";
	SQLiteDatabase sampleDB;
	String statename;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.setting, container, false);
		String[] arr = getResources().getStringArray(R.array.state);
		sp = (Spinner) rootView.findViewById(R.id.spinnersetting);
		try {
			// Kept in a field because the save listener below writes through this same connection
			// after onCreateView has returned.
			sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
					Context.MODE_PRIVATE, null);
			// If the query throws, statename stays null and the spinner falls back to position -1
			// below.
			Cursor cc = sampleDB.rawQuery("SELECT * FROM checkdata", null);
			// The stored state name is in the fourth column; the last row wins
			if (cc != null) {
				if (cc.moveToFirst()) {
					do {
						statename = cc.getString(3);
					} while (cc.moveToNext());
				}
			}
			cc.close();

		} catch (Exception e) {
			Log.v("ONMESSAGE", e.toString());
		}

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.state, R.layout.spinnerdropdown);
		sp.setAdapter(adapter);

		// indexOf compares with equals, so the stored name must match an array entry exactly; a
		// null or unknown name gives -1.
		int pos = Arrays.asList(arr).indexOf(statename);
		sp.setSelection(pos);

		b = (Button) rootView.findViewById(R.id.buttonSave);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The entry "States" is treated as the unselected placeholder, so saving it is
				// refused with a toast.
				if (!sp.getSelectedItem().toString().equals("States")) {
					ContentValues cv = new ContentValues();
					cv.put("statename", sp.getSelectedItem().toString());

					// Only the row with id 1 is rewritten; update returns the number of rows
					// changed, so the success toast appears only when that row exists, and nothing
					// is shown otherwise.
					int result = sampleDB.update("checkdata", cv, "id = 1",
							null);
					if (result == 1) {
						Toast.makeText(getActivity(),
								"Your have successfully saved the preference.",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(),
							"You need to select a state before saving the Preference.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, "Profile");
		easyTracker.send(MapBuilder.createAppView().build());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreateView; after this the save listener can no longer
		// write through it.
		sampleDB.close();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

}
