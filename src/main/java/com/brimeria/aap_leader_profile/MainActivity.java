/*
 * Builds the home screen's leader grid from a local SQLite cache and supports search, sort and a
 * change of state. On first run, or after a reload, ProfileDesc parses the bundled data.xml asset
 * into the leaderlist, imagegallery and videogallery tables. LocalDB then queries leaderlist into
 * the static parallel arrays NAMES, STATES, CONSTITUENCY, MENU, ids and mThumbIds, which
 * EfficientAdapter renders. When the device is online and the stored timestamp is at least 24
 * hours old, checkForupdate fetches newer leaders over HTTP and keeps only the newest row per
 * leader_id. The search buttons, the sort spinner and the state dialog all feed LocalDB through a
 * two-string array holding an ORDER BY column and a WHERE condition or marker.
 */
package com.brimeria.aap_leader_profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/** Home page showing the leader grid with search and sort **/
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, Common {
	/**
	 * Checked before GCM registration, before the 24-hour update check and before the timeout path
	 * can matter; offline runs work from the cache only.
	 */
	ConnectionDetector cd;
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();

	/**
	 * pDialog belongs to LocalDB and dialogue to ProfileDesc. updatedialogue is shared by
	 * checkForupdate and stateInfoUpdate, so running both at once would leave one dialog without a
	 * reference.
	 */
	ProgressDialog pDialog, dialogue, updatedialogue;

	Context context;
	View rootView;
	/**
	 * Sized to the query result by LocalDB but filled from a list that nothing adds to, so after a
	 * load it holds zero entries.
	 */
	public static Bitmap[] bitmapArray;
	/**
	 * Starts as the "state" intent extra, but LocalDB overwrites it with the statename column of
	 * the last checkdata row on every load.
	 */
	String statefromlast;
	// Database Variable
	private SQLiteDatabase sampleDB;
	/**
	 * Parallel arrays indexed by grid position, shared statically with EfficientAdapter; all of
	 * them, together with ids and MENU, must have the same length or getView and the click
	 * handlers index past an end.
	 */
	static String[] NAMES, STATES, CONSTITUENCY;
	private static String[] MENU;

	private static final String SAMPLE_DB_NAME = "androidData.sqlite";
	private Button namesearchbtn, statesearchbtn, constituencysearchbtn;
	private Spinner spinner;
	/**
	 * Text of the last search button pressed, or "" for a plain sort; the value "Clear your text"
	 * acts as a one-shot flag that makes the spinner listener skip its next reload.
	 */
	private static String buttonFieldValue = "";
	/**
	 * Profile image links for the grid; EfficientAdapter takes its item count from this array's
	 * length.
	 */
	private static String[] mThumbIds;

	ArrayList<HashMap<Integer, String>> imageLinkItem = new ArrayList<HashMap<Integer, String>>();
	ArrayList<String> imageItem = new ArrayList<String>();
	WebView welcome;
	TextView mainText;
	WebView wv;

	Tracker easyTracker;

	Button changeStateButton, refresh, seeallBut;

	// state select radio button dialogue
	final CharSequence[] state_radio = { 
		       "ANDHRA PRADESH",    "ARUNACHAL PRADESH",    "ASSAM", 
		       "BIHAR",    "CHANDIGARH",   "CHHATTISGARH",    "DELHI", 
		       "GOA",    "GUJARAT",   "HARYANA",    "Himachal Pradesh", 
		       "JAMMU & KASHMIR",    "JHARKHAND",   "KARNATAKA",    "KERALA",
		       "MADHYA PRADESH",    "MAHARASHTRA",    "MEGHALAYA", 
		       "NAGALAND",   "ODISHA",   "PUNJAB",    "RAJASTHAN", 
		       "TAMIL NADU",   "UTTAR PRADESH",   "UTTARAKHAND", 
		       "WEST BENGAL"
		       };
	//original state name for selected state
	final CharSequence[] original_name = { 
			"ANDHRA+PRADESH",    "ARUNACHAL+PRADESH",    "ASSAM", 
		       "BIHAR",    "CHANDIGARH",   "CHHATTISGARH",    "DELHI", 
		       "GOA",    "GUJARAT",   "HARYANA",    "Himachal+Pradesh", 
		       "JAMMU+%26+KASHMIR",      "JHARKHAND",   "KARNATAKA",    "KERALA",
		       "MADHYA+PRADESH",    "MAHARASHTRA",    "MEGHALAYA", 
		       "NAGALAND",   "ODISHA",   "PUNJAB",    "RAJASTHAN", 
		       "TAMIL+NADU",   "UTTAR+PRADESH",   "UTTARAKHAND", 
		       "WEST+BENGAL"
		       };
	

	/**
	 * Per-leader scratch lists that ProfileDesc refills from each parsed Leader before writing
	 * gallery rows.
	 */
	ArrayList<String> videoid;
	ArrayList<String> videoItem;
	ArrayList<String> videothumbnail;
	ArrayList<String> imageid;
	ArrayList<String> thumbimage;
	ArrayList<String> cache;

	/**
	 * Number of columns in checkdata as counted by checkTable; the spinner listener only runs a
	 * cached sort when it equals 4, the column count of the schema in initDB.
	 */
	static int column_count = 0;
	static int column_count_notification = 0;
	/**
	 * Holds "", a display state name picked in the dialog, or the marker "change" set by LocalDB
	 * so that its onPostExecute clears the search once after a state switch.
	 */
	private static String statename;
	/**
	 * Written to the timetable, homedata and leaderlist rows by ProfileDesc and checkForupdate;
	 * this class only reads these values and never assigns them.
	 */
	public static String timestamp;
	public static String headdesc;
	public static String title;
	public static int data_value;
	private static String[] ids;
	/**
	 * 1 once a checkdata row with flag 1 exists, found by checkTable or written by ProfileDesc; 0
	 * makes the first spinner selection trigger a full reload instead of a cached query.
	 */
	private static int download_cached;
	private static String description[];

	// GCM
	AsyncTask<Void, Void, Void> mRegisterTask;

	// Constants for XML
	static final String KEY_ITEM = "leader";
	static final String KEY_ID = "id";
	static final String KEY_NAME = "name";
	static final String KEY_MENU = "menu";
	static final String KEY_IMAGEURL = "image";
	static final String KEY_STATE = "state";
	static final String KEY_CONSTITUENCY = "constituency";
	static final String KEY_VIDEOLINK = "videolink";
	static final String KEY_IMAGELINK = "imagelink";

	static final String CHIEF_KEY = "content";
	static final String CHIEF_Name = "name";
	static final String CHIEF_Description = "description";

	EditText et;
	private Tracker tracker;

	GridView mGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("ONMESSAGE", "1");
		// initDB must run before checkTable further down, because checkTable queries checkdata and
		// notifications without creating them.
		cd = new ConnectionDetector(getActivity());
		rootView = inflater.inflate(R.layout.activity_main, container, false);
		initDB();

		context = getActivity();
		Log.v("ONMESSAGE", "2");
		// For Key Hash
		try {
			// Logs a Base64 digest of each signing certificate of this package; a missing package
			// or digest algorithm is silently ignored.
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(
					"com.brimeria.aap_leader_profile", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.v("ONMESSAGE",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		statename = "";

		// Initialize View variables
		Log.v("ONMESSAGE", "3");
		seeallBut = (Button) rootView.findViewById(R.id.seeall);
		mainText = (TextView) rootView.findViewById(R.id.textView1);
		wv = (WebView) rootView.findViewById(R.id.storywebview);
		welcome = (WebView) rootView.findViewById(R.id.welcomepage);
		et = (EditText) rootView.findViewById(R.id.search);
		Log.v("ONMESSAGE", "4");
		mGridView = (GridView) rootView.findViewById(R.id.grid_view);
		mGridView.setTag("gridview");
		namesearchbtn = (Button) rootView.findViewById(R.id.nameSearch);
		statesearchbtn = (Button) rootView.findViewById(R.id.stateSearch);
		constituencysearchbtn = (Button) rootView
				.findViewById(R.id.constituencySearch);

		// Set OnClickListener
		seeallBut.setOnClickListener(this);
		namesearchbtn.setOnClickListener(this);
		statesearchbtn.setOnClickListener(this);
		constituencysearchbtn.setOnClickListener(this);

		// May be null when the launching intent carries no "state"; reloadData then writes null as
		// the statename in checkdata.
		statefromlast = getActivity().getIntent().getStringExtra("state");
		Log.v("ONMESSAGE", "5");

		// GCM setup happens only when online. When the device already has an id but the server has
		// not recorded it, the server registration runs off the UI thread.
		if (cd.isConnectingToInternet()) {
			// Initialize GCM
			GCMRegistrar.checkDevice(getActivity());
			GCMRegistrar.checkManifest(getActivity());

			getActivity().registerReceiver(mHandleMessageReceiver,
					new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(getActivity());
			// Check if regid already presents
			if (regId.equals("")) {
				// Registration is not present, register now with GCM
				GCMRegistrar.register(getActivity(), CommonUtilities.SENDER_ID);
			} else {
				// Device is already registered on GCM
				if (GCMRegistrar.isRegisteredOnServer(getActivity())) {
					// Skips registration.
				} else {
					// Try to register again, but not in the UI thread.
					// It's also necessary to cancel the thread onDestroy(),
					// hence the use of AsyncTask instead of a raw thread.
					final Context context = getActivity();
					// Kept in a field so onDestroy can cancel it; onPostExecute clears the field
					// once registration has finished.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Register on our server
							ServerUtilities.register(context, "1", regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}
		}
		Log.v("ONMESSAGE", "6");
		// Spinner for Sort
		spinner = (Spinner) rootView.findViewById(R.id.spinner1);
		// Set onClickListener
		changeStateButton = (Button) rootView.findViewById(R.id.button1);
		// Asks the host activity to show dialog 1; the state list it picks from is built by
		// onCreateDialog below.
		changeStateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().showDialog(1);
			}
		});
		// spinner onItemSelected for sort
		int d = checkTable();
		// checkTable returns the flag of the last checkdata row, so only a stored flag of exactly
		// 1 counts as cached.
		if (d != 1) {
			download_cached = 0;
		} else {
			download_cached = 1;
		}
		// A spinner reports its initial selection once laid out, so this listener also performs
		// the first load: a full reload when nothing is cached, otherwise a cached query repeating
		// the current search text mode.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (download_cached == 0) {
					reloadData(statefromlast);

				} else {
					// With buttonFieldValue "" this becomes a plain sort, e.g. the default "Sort
					// By" yields {"id","1"}, which LocalDB turns into the leaders of the stored
					// state.
					if (column_count == 4) {
						if (!buttonFieldValue.equals("Clear your text")) {
							Log.v("searchsort", buttonFieldValue + " 1");
							sortSearchOperation(buttonFieldValue);
						} else {
							// Consumes the skip flag set by resetSort so that only this one
							// selection event is ignored.
							buttonFieldValue = "";
						}
					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reports a screen view to Analytics each time the fragment returns to the foreground.
		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, "MainActivity");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a still-pending server registration so it does not outlive the fragment.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			// The receiver is registered only when the device was online in onCreateView;
			// unregistering a receiver that was never registered throws, which the catch absorbs.
			getActivity().unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(getActivity());
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ones neither case handles, so no other handler
		// sees them.
		Intent i;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.share:
			Intent in = new Intent(getActivity(), InviteFriends.class);
			startActivity(in);
			break;

		case R.id.updates:
			getFragmentManager().beginTransaction().replace(android.R.id.content, new StoryListPage()).addToBackStack(null).commit();
			break;
		}
		return true;
	}

	// on change state
	public Dialog onCreateDialog(int id) {
		final AlertDialog alertdialog;
		// The list starts with nothing checked (-1); picking an entry loads that state's cached
		// leaders rather than downloading anything.
		AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity())
		.setTitle("Choose the State")
		.setSingleChoiceItems(state_radio, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(
						getActivity(),
						"The selected state is "+state_radio[which]+ ". Please wait while data loads.",
						Toast.LENGTH_LONG).show();
            dialog.dismiss();
			// The display name is used directly as the LIKE pattern; without wildcards, SQLite
			// LIKE matches ASCII case-insensitively, so "Himachal Pradesh" still matches an
			// upper-case stored state.
			statename = state_radio[which].toString();
			String state_name = original_name[which].toString();
			String[] arr = { "statename", statename };
			// The "statename" marker sends LocalDB down its state branch, which also sets
			// statename to "change" so the search box and sort get reset afterwards.
			new LocalDB().execute(arr);	

						
			}
		});
         alertdialog = builder2.create();
		return alertdialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		// Unchecks every row each time the dialog is shown, so a previous choice is never shown as
		// still selected.
		AlertDialog prepare_radio_dialog = (AlertDialog) dialog;
		ListView list_radio = prepare_radio_dialog.getListView();
		for (int i = 0; i < list_radio.getCount(); i++) {
			list_radio.setItemChecked(i, false);
		}
	}

	// reload data when state not present
	public void reloadData(String states) {
		// Wipes the cached data, recreates the tables and repopulates them from the bundled XML,
		// guarded by a two-minute watchdog.
		sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
				SQLiteDatabase.OPEN_READWRITE, null);
		// All six statements share one try, so the first failure (for example a missing table)
		// skips the rest; initDB then recreates only the tables that are absent.
		try {
			sampleDB.execSQL("DROP table checkdata");
			sampleDB.execSQL("DROP table imagegallery");
			sampleDB.execSQL("DROP table leaderlist");
			sampleDB.execSQL("DELETE FROM homedata");
			sampleDB.execSQL("DELETE FROM videogallery");
			sampleDB.execSQL("DELETE FROM timetable");
		} catch (Exception e) {
			Log.v("ExceptionDelete", e.toString());
		}
		sampleDB.close();
		// initialize database table
		initDB();
		// reset arrays
		ids = new String[0];
		// Empty arrays keep EfficientAdapter and the click handlers consistent while ProfileDesc
		// runs.
		mThumbIds = new String[0];
		NAMES = new String[0];
		STATES = new String[0];
		CONSTITUENCY = new String[0];
		MENU = new String[0];
		// buttonFieldValue
		buttonFieldValue = "";
		// Resets the sort to its first entry so the load after ProfileDesc uses the default order.
		spinner.setSelection(0);
		final ProfileDesc pdsc = new ProfileDesc();
		pdsc.execute();
		// give up on the download after two minutes
		Thread th_pdsc = new Thread() {
			// Runs on its own thread because get() blocks; any exception from get, including
			// timeout, cancellation or an error inside the task, cancels the download and shows
			// the timeout toast on the UI thread.
			public void run() {
				try {

					// 120000 ms is the two-minute limit named in the comment above.
					pdsc.get(120000, TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					pdsc.cancel(true);
					dialogue.dismiss();
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									context,
									"Download Time out. Please Try again later.",
									Toast.LENGTH_LONG).show();

						}
					});
				}
			}
		};
		th_pdsc.start();
	}

	// checking whether table is present or not
	public int checkTable() {
		// Returns 0 when checkdata has no rows, otherwise the flag column (index 1) of the last
		// row read. As side effects it records the column counts and upgrades an old notifications
		// table.
		int return_var = 0;
		List<String> ar = null;
		List<String> ar1 = null;

		sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
				SQLiteDatabase.OPEN_READWRITE, null);

		Cursor cc = sampleDB.rawQuery("SELECT * FROM checkdata", null);

		if (cc != null) {
			ar = new ArrayList<String>(Arrays.asList(cc.getColumnNames()));
			// Iterates over every row, so only the last row's flag survives.
			if (cc.moveToFirst()) {
				do {
					return_var = cc.getInt(1);
				} while (cc.moveToNext());
			}
		}

		// Counted from the cursor's column names, which are present even when the table has no
		// rows.
		column_count = ar.size();

		Cursor cc_one = sampleDB.rawQuery("SELECT * FROM notifications", null);
		if (cc_one != null) {
			ar1 = new ArrayList<String>(Arrays.asList(cc_one.getColumnNames()));
		}

		column_count_notification = ar1.size();
		cc.close();
		cc_one.close();

		// The current notifications schema has 6 columns; a table with 5 predates notificationid,
		// so the column is added with default 0.
		if (column_count_notification == 5) {
			sampleDB.execSQL("ALTER TABLE notifications ADD COLUMN notificationid INTEGER DEFAULT 0");
		}

		sampleDB.close();
		return return_var;
	}

	// Initialize the Database
	public void initDB() {
		// Every statement uses IF NOT EXISTS, so repeated calls leave existing tables and rows
		// untouched; only reloadData's DROPs make them start over.
		sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
				SQLiteDatabase.OPEN_READWRITE, null);
		// One row per leader and update. The autoincrement id orders versions, and the later
		// dedupe keeps the max(id) row per leader_id.
		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS leaderlist "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "leader_id INTEGER, leader_name TEXT,leader_menu TEXT,"
				+ "leader_state TEXT,leader_constituency TEXT,"
				+ "image_link TEXT,image_data BLOB," + "candidate_profile TEXT,"
				+ "professional_profile TEXT," + "family_profile TEXT,"
				+ "lastUpdate TEXT," + "updateFlag INTEGER);");

		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS lastviewed "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT," + "id_leader INTEGER,"
				+ "informserver TEXT," + "timestamp TEXT);");

		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS homedata "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,description TEXT);");

		// The flag column (index 1) marks that a download completed, and statename (index 3) holds
		// the state LocalDB filters on.
		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS checkdata "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT," + "flag INTEGER,"
				+ "table_name TEXT," + "statename TEXT);");

		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS imagegallery "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_leader INTEGER," + "imagelink TEXT,"
				+ "image_data BLOB," + "imageid INTEGER,"
				+ "imagethumb TEXT," + "cache INTEGER);");

		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS videogallery "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_leader INTEGER," + "videolink TEXT,"
				+ "videothumbnaillink TEXT," + "videoid INTEGER);");

		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS timetable "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "timestamp TEXT);");

		// Other code may still hold the older five-column form of this table; checkTable adds
		// notificationid to it.
		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS notifications "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id_leader INTEGER," 
				+ "timestamp TEXT," 
				+ "title TEXT,"
				+ "notification TEXT,"
				+ "notificationid INTEGER);");

		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS devicetoken "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "devicetoken TEXT,"
				+ "timestamp TEXT,"
				+ "title TEXT,"
				+ "notification TEXT);");

		sampleDB.close();
	}

	/*
	 * ListView Click
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the parallel arrays from the last LocalDB load; MENU is a
		// comma-separated string that is split into the menulist extra.
		Intent intent = new Intent(getActivity(), ProfileActivity.class);
		intent.putExtra("name", NAMES[position]);
		intent.putExtra("id_leader", ids[position]);
		String[] arr = MENU[position].split(",");
		intent.putExtra("menulist", arr);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		// Hides the keyboard before searching; getCurrentFocus returns null when no view has
		// focus, so this needs a focused view.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Every button routed here is treated as a search button, and its label selects the search
		// mode.
		Button b = (Button) v;
			buttonFieldValue = b.getText().toString();
			sortSearchOperation(buttonFieldValue);
	}

	// Back to "Sort By": when that fires a selection event, the sort listener skips its reload
	// once, as after "Clear your text"
	private void resetSort() {
		buttonFieldValue = spinner.getSelectedItemPosition() == 0 ? "" : "Clear your text";
		spinner.setSelection(0);
	}

	// Search operation
	public void sortSearchOperation(String buttonText) {
		// Builds {orderColumn, condition} for LocalDB. arr[1] is "1" for a plain sort or an SQL
		// LIKE clause for a search, e.g. spinner "Name", button "State", text "Goa" gives
		// {"leader_name", "leader_state LIKE '%Goa%' "}.
		String spinner_value = "";
		String search_value = "";
		String sortby_value = spinner.getSelectedItem().toString();
		// Each label maps to a leaderlist column; a label not listed leaves spinner_value "",
		// giving an empty ORDER BY.
		if (sortby_value.equals("Sort By")) {
			spinner_value = "id";
		}
		if (sortby_value.equals("Name")) {
			spinner_value = "leader_name";
		}
		if (sortby_value.equals("State")) {
			spinner_value = "leader_state";
		}
		if (sortby_value.equals("Constituency")) {
			spinner_value = "leader_constituency";
		}
		String[] arr = new String[2];
		// With no button text and spinner "Name", arr is {"leader_name","1"}, so LocalDB's general
		// branch runs "WHERE 1" and lists leaders of every state sorted by name.
		if (buttonText.equals("")) {
			arr[0] = spinner_value;
			arr[1] = "1";
		} else {
			String search_field = "";
			search_value = et.getText().toString();
			if (search_value != null || search_value.length() > 0) {
				if (buttonText.equals("Name")) {
					search_field = "leader_name";
				} else if (buttonText.equals("State")) {
					search_field = "leader_state";
				} else if (buttonText.equals("Constituency")) {
					search_field = "leader_constituency";
				}
				arr[0] = spinner_value;
				// Clearing forces arr[0] to "id" so LocalDB takes its state-filter branch, and
				// resetSort arranges for the spinner reset not to trigger a second query.
				if (buttonText.equals("Clear your text")) {
					et.setText("");
					arr[1] = "1";
					resetSort();
					arr[0] = "id";
				} else {
					// escape quotes so the text stays inside the LIKE literal
					String cond = search_field + " LIKE " + "'%" + search_value.replace("'", "''")
							+ "%' ";
					// An empty search text with the State button gives "leader_state LIKE '%%' ",
					// which LocalDB replaces with a match on the stored state.
					arr[1] = cond;
				}
			}
		}
		// The query runs in the background; the grid changes only in LocalDB.onPostExecute.
		new LocalDB().execute(arr);
	}

	/*
	 * Insert the image and video links of a leader
	 */
	public void insert(String tagname, ArrayList<String> imageid,
			ArrayList<String> imageItem, String id,
			ArrayList<String> videoid, ArrayList<String> videoItem,
			ArrayList<String> videoThumb) {
		// Writes gallery rows through sampleDB, which the caller must already have open. imageid
		// must be parallel to imageItem, and videoid and videoThumb parallel to videoItem; a
		// non-numeric id throws NumberFormatException.
		if (tagname.trim().equals("imagegallery") && imageItem.size() > 0) {
			for (int j = 0; j < imageItem.size(); j++) {
				ContentValues values = new ContentValues();
				values.put("id_leader", Integer.parseInt(id));
				values.put("imagelink", imageItem.get(j));
				values.put("imageid", Integer.parseInt(imageid.get(j)));
				sampleDB.insert("imagegallery", null, values);
			}
			// Clears the lists that were passed in, so the caller's lists are empty afterwards.
			imageItem.clear();
		}
		if (tagname.trim().equals("videogallery") && videoItem.size() > 0) {
			for (int j = 0; j < videoItem.size(); j++) {
				ContentValues values_video = new ContentValues();
				values_video.put("id_leader", Integer.parseInt(id));
				values_video.put("videolink", videoItem.get(j));
				values_video.put("videothumbnaillink", videoThumb.get(j));
				values_video.put("videoid", Integer.parseInt(videoid.get(j)));
				sampleDB.insert("videogallery", null, values_video);

			}
			videoThumb.clear();
			videoItem.clear();
			videoid.clear();

		}

	}

	/* Adapter for Grid View */
	private static class EfficientAdapter extends BaseAdapter {
		/**
		 * Used only to get a layout inflater for new cells; all row data comes from the outer
		 * class's static arrays.
		 */
		Context context;

		public EfficientAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count comes from mThumbIds alone, so NAMES, STATES and CONSTITUENCY must be at
			// least as long.
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.v("Description", "Description is " + position);
			ViewHolder mVHolder;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.customgrid, null);
				mVHolder = new ViewHolder();
				mVHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.imgview);
				mVHolder.mTextView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				mVHolder.mTextView2 = (TextView) convertView
						.findViewById(R.id.textView2);
				mVHolder.mTextView3 = (TextView) convertView
						.findViewById(R.id.textView3);
				convertView.setTag(mVHolder);
			} else {
				// recycle existing view
				mVHolder = (ViewHolder) convertView.getTag();
			}

			// imageLoader, options and animationListener are not declared in this class and come
			// from the Common interface it implements.
			imageLoader.displayImage(mThumbIds[position], mVHolder.mImageView,
					options, animationListener);
			Log.v("Names", NAMES[position] + STATES[position]
					+ CONSTITUENCY[position]);
			mVHolder.mTextView1.setText(NAMES[position]);
			mVHolder.mTextView2.setText(STATES[position]);
			mVHolder.mTextView3.setText(CONSTITUENCY[position]);
			return convertView;
		}

	}

	/*
	 * Load the leader list from the local database
	 */
	private class LocalDB extends AsyncTask<String, Void, Void> {
		String desc;
		String name;

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the user cannot interact until onPostExecute dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setTitle("Processing");
			pDialog.setMessage("Loading Cached Infos");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);

			// The error text appears only when the homedata name and description are both missing
			// and the query returned no leaders.
			if (name == null && desc == null && ids.length<=0 ) {

             mainText.setText("Download Error");
             wv.loadData("There are no leaders for this state", "text/html; charset=UTF-8", null);
				
			} else {
				mainText.setText(name);
				wv.loadData(desc, "text/html; charset=UTF-8", null);
				// A new adapter is set on each load, since the static arrays are replaced with new
				// arrays rather than changed in place.
				mGridView.setAdapter(new EfficientAdapter(getActivity()));

				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								ProfileActivity.class);
						intent.putExtra("name", NAMES[position]);
						intent.putExtra("id_leader", ids[position]);
						String[] arr = MENU[position].split(",");
						intent.putExtra("menulist", arr);
						startActivity(intent);
					}
				});
			}
			// reset search after a state change
			if(statename.equals("change"))
			{
				// Runs once after a dialog-driven state switch, then statename returns to "" so
				// later loads keep the search.
				et.setText("");
				resetSort();
				statename = "";
			}
			pDialog.dismiss();
			// for time check
			if (cd.isConnectingToInternet()) {
				// Reads the timestamp of the last timetable row; with no rows it stays "", parsing
				// fails below, and no update check runs.
				String timeattable = "";
				sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
						SQLiteDatabase.OPEN_READWRITE, null);
				Cursor cc = sampleDB.rawQuery("SELECT * FROM timetable", null);
				if (cc != null) {
					if (cc.moveToFirst()) {
						do {
							timeattable = cc.getString(1);
						} while (cc.moveToNext());
					}
				}
				cc.close();
				sampleDB.close();

				SimpleDateFormat format = new SimpleDateFormat(
						"dd-MM-yyyy HH:mm:ss");
				Date date = new Date();
				String currentDate = format.format(date);

				// The current time is formatted and parsed back so both dates pass through the
				// same pattern at whole-second precision.
				try {
					Date d1 = format.parse(currentDate);
					Date d2 = format.parse(timeattable);
					long diffHours = (d1.getTime() - d2.getTime())
							/ (60 * 60 * 1000);
					Log.v("ONMESSAGE", "TimeDiff in " + diffHours);
					// Integer division truncates, so a gap of 23 hours 59 minutes gives 23 and no
					// check, while 30 hours gives 30 and starts checkForupdate.
					if (diffHours >= 24) {
						new checkForupdate().execute();
					}
				} catch (Exception exx) {
					exx.printStackTrace();
				}
			}

			try {
				SQLiteDatabase localdb = getActivity().openOrCreateDatabase(
						SAMPLE_DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
				// Keeps only the newest row (highest id) for each leader_id, which is how an
				// updated leader replaces its older copy.
				localdb.execSQL("delete from leaderlist where id not in (select max(id) from leaderlist group by leader_id)");
				localdb.close();
			} catch (Exception exe) {
				Log.v("Exception", exe.toString());
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Also reloads statefromlast from checkdata before building the query, so state
				// filters follow the last downloaded state rather than the intent extra.
				sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
						SQLiteDatabase.OPEN_READWRITE, null);
				Cursor cc = sampleDB.rawQuery("SELECT * FROM homedata", null);
				if (cc != null) {
					if (cc.moveToFirst()) {
						do {
							name = cc.getString(1);
							desc = cc.getString(2);
						} while (cc.moveToNext());
					}
				}

				Cursor cc_check = sampleDB.rawQuery(
						"SELECT * FROM checkdata", null);
				if (cc_check != null) {
					if (cc_check.moveToFirst()) {
						do {
							// Column index 3 is statename in the checkdata schema; with several
							// rows, the last one wins.
							statefromlast = cc_check.getString(3);
						} while (cc_check.moveToNext());
					}
				}
				Cursor cc_one;
				String query;
				// {"id","1"} is the default load: leaders of the stored state, one row per
				// leader_id, with no ORDER BY.
				if (params[0].equals("id") && params[1].equals("1")) {
					query = "SELECT * FROM leaderlist WHERE leader_state LIKE '"
							+ statefromlast + "' " + " GROUP BY leader_id";
				} else if (params[0].equals("statename")) {
					if (params[1].equals("") || params[1].equals(" ")) {
						params[1] = statefromlast;
					}
					query = "SELECT * FROM leaderlist WHERE leader_state LIKE '"
							+ params[1] + "' " + " GROUP BY leader_id";
					statename = "change";
				} else {
					// Matches exactly the condition sortSearchOperation builds for an empty State
					// search, so an empty search narrows to the stored state rather than to every
					// state.
					if (params[1].equals("leader_state LIKE '%%' ")) {
						params[1] = "leader_state LIKE '%" + statefromlast + "%'";
					}
					// Any other pair is spliced into the SQL as written, e.g. {"leader_name",
					// "leader_state LIKE '%Goa%' "} becomes "SELECT * FROM leaderlist WHERE
					// leader_state LIKE '%Goa%'   GROUP BY leader_id  ORDER BY leader_name ASC".
					query = "SELECT * FROM leaderlist WHERE " + params[1]
							+ " " + " GROUP BY leader_id" + "  ORDER BY "
							+ params[0] + " ASC";

				}
				cc_one = sampleDB.rawQuery(query, null);

				if (cc_one != null) {
					int number_of_rec = 0;
					number_of_rec = cc_one.getCount();
					ArrayList<String> ids_list = new ArrayList<String>();
					ids = new String[number_of_rec];
					ArrayList<Bitmap> bmaparr = new ArrayList<Bitmap>();
					mThumbIds = new String[number_of_rec];
					ArrayList<String> nameslist = new ArrayList<String>();
					ArrayList<String> statelist = new ArrayList<String>();
					ArrayList<String> constituencylist = new ArrayList<String>();
					ArrayList<String> menulist = new ArrayList<String>();
					ArrayList<String> linklist = new ArrayList<String>();
					NAMES = new String[number_of_rec];
					STATES = new String[number_of_rec];
					CONSTITUENCY = new String[number_of_rec];
					MENU = new String[number_of_rec];
					bitmapArray = new Bitmap[number_of_rec];
					if (cc_one.moveToFirst()) {
						do {
							ids_list.add(Integer.valueOf(cc_one.getInt(1))
									.toString());

							nameslist.add(cc_one.getString(2));
							menulist.add(cc_one.getString(3));
							statelist.add(cc_one.getString(4));
							constituencylist.add(cc_one.getString(5));
							linklist.add(cc_one.getString(6));
							Log.v("DBVAlues",
									cc_one.getInt(1) + cc_one.getString(2)
											+ cc_one.getString(3)
											+ cc_one.getString(4)
											+ cc_one.getString(5)
											+ cc_one.getString(6));
						} while (cc_one.moveToNext());
					}
					ids = ids_list.toArray(new String[0]);
					NAMES = nameslist.toArray(new String[0]);
					MENU = menulist.toArray(new String[0]);
					STATES = statelist.toArray(new String[0]);
					CONSTITUENCY = constituencylist.toArray(new String[0]);
					bitmapArray = bmaparr.toArray(new Bitmap[0]);
					mThumbIds = linklist.toArray(new String[0]);

				}
				cc.close();
				cc_check.close();
				cc_one.close();
				sampleDB.close();
			} catch (Exception e) {
				// Any failure is only logged, so the arrays keep whatever they held before or were
				// last assigned, and onPostExecute still runs.
				Log.v("Exception in LocalDB", e.toString());
			}
			return null;
		}

	}

	/* Load the leader details from the bundled data.xml into the database */
	private class ProfileDesc extends AsyncTask<Void, Void, Void> {
		ArrayList<String> candidate_profile;
		ArrayList<String> candidate_professionaprofile;
		ArrayList<String> candidate_familyprofile;

		@Override
		protected void onPreExecute() {
			// Creates the dialog that reloadData's watchdog dismisses on timeout.
			dialogue = new ProgressDialog(getActivity());
			dialogue.setTitle("Processing");
			dialogue.setMessage("Getting Profile Information");
			dialogue.setIndeterminate(true);
			dialogue.setCancelable(false);
			dialogue.show();

		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);

			// Once the cache is filled, the grid shows via the default state query.
			String[] arr = { "id", "1" };

			new LocalDB().execute(arr);
			dialogue.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				InputStream in_s;
				try {
					// The bundled asset is the only source for a full load; network data arrives
					// only through checkForupdate and stateInfoUpdate.
					in_s = getActivity().getAssets().open("data.xml");

					XMLPullParserHandler parserHandler = new XMLPullParserHandler();
					ArrayList<Leader> leaders = new ArrayList<Leader>();
					leaders = parserHandler.parse(in_s);
					Log.v("LeaderSize", " " + leaders.size());
					// Each array is resized to the parsed leader count so index i lines up with
					// leaders.get(i) throughout both loops below.
					data_value = leaders.size();
					ids = new String[leaders.size()];
					mThumbIds = new String[leaders.size()];
					NAMES = new String[leaders.size()];
					STATES = new String[leaders.size()];
					CONSTITUENCY = new String[leaders.size()];
					MENU = new String[leaders.size()];
					videoItem = new ArrayList<String>();
					videothumbnail = new ArrayList<String>();
					imageid = new ArrayList<String>();
					videoid = new ArrayList<String>();
					thumbimage = new ArrayList<String>();
					cache = new ArrayList<String>();
					candidate_profile = new ArrayList<String>();
					candidate_professionaprofile = new ArrayList<String>();
					candidate_familyprofile = new ArrayList<String>();
					sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
							SQLiteDatabase.OPEN_READWRITE, null);
					ContentValues values_time = new ContentValues();
					values_time.put("timestamp", timestamp);

					ContentValues values_homedata = new ContentValues();
					values_homedata.put("name", title);
					values_homedata.put("description", headdesc);

					// Adds one timetable row and one homedata row per full load. checkForupdate
					// later updates only the rows with id 1, while LocalDB reads the last row.
					try {
						sampleDB.beginTransaction();
						sampleDB.insert("timetable", null, values_time);
						sampleDB.insert("homedata", null, values_homedata);
						sampleDB.setTransactionSuccessful();
					} catch (Exception ex) {
						Log.d("Exception", "Inserting Image data"
								+ ex.toString());
					} finally {
						sampleDB.endTransaction();

					}

					// First pass: fills the arrays and writes each leader's image and video rows,
					// each insert in its own transaction, so one bad row is logged and skipped
					// without undoing the others.
					for (int i = 0; i <= leaders.size() - 1; i++) {
						final Leader nl = leaders.get(i);
						ids[i] = Integer.valueOf(nl.getId()).toString();
						mThumbIds[i] = nl.getProfile_image();
						NAMES[i] = nl.getName();
						STATES[i] = nl.getState();
						CONSTITUENCY[i] = nl.getConstituency().trim();
						imageItem = nl.getImagelink();
						MENU[i] = nl.getMenu();
						videoItem = nl.getVideolink();
						videothumbnail = nl.getVideothumbnaillink();
						imageid = nl.getImageid();
						videoid = nl.getVideoid();
						thumbimage = nl.getThumbimage();
						cache = nl.getCache();
						candidate_profile.add(nl.getCandidateprofile());
						candidate_professionaprofile
								.add(nl.getCandidateprofessionalprofile());
						candidate_familyprofile.add(nl
								.getCandidatefamilyprofile());
						// caching part
						for (int j = 0; j < imageItem.size(); j++) {
							// imageid and cache are trimmed before parsing; a non-numeric value
							// throws before the insert's try and aborts the whole parse, falling
							// to the outer catch.
							ContentValues imagevalues = new ContentValues();
							imagevalues.put("id_leader",
									Integer.parseInt(ids[i]));
							imagevalues.put("imagelink", imageItem.get(j));
							imagevalues.put("imageid",
									Integer.parseInt(imageid.get(j).trim()));
							imagevalues.put("imagethumb", thumbimage.get(j));
							imagevalues
									.put("cache", Integer.parseInt(cache.get(
											j).trim()));
							try {
								sampleDB.beginTransaction();
								sampleDB.insert("imagegallery", null,
										imagevalues);
								sampleDB.setTransactionSuccessful();
							} catch (Exception ex) {
								Log.d("Exception",
										"Inserting Image data" + ex.toString());
							} finally {
								sampleDB.endTransaction();

							}
						}
						imageItem.clear();
						for (int p = 0; p < videoItem.size(); p++) {
							Log.v("ID AND VIDEO NO ARE", ids[i] + " "
									+ videoItem.get(p));
							ContentValues values = new ContentValues();
							values.put("id_leader", Integer.parseInt(ids[i]));
							values.put("videolink", videoItem.get(p).trim());
							values.put("videothumbnaillink", videothumbnail
									.get(p).trim());

							values.put("videoid",
									Integer.parseInt(videoid.get(p).trim()));
							try {
								sampleDB.beginTransaction();
								sampleDB.insert("videogallery", null, values);
								sampleDB.setTransactionSuccessful();
							} catch (Exception ex) {
								Log.d("Exception",
										"Inserting video data" + ex.toString());
							} finally {
								sampleDB.endTransaction();

							}

						}
						videothumbnail.clear();
						videoItem.clear();
						imageid.clear();
						videoid.clear();
					}
					// Second pass writes one leaderlist row per leader with updateFlag 1, using
					// the profile lists gathered in the same order in the first pass.
					for (int i = 0; i <= leaders.size() - 1; i++) {
						ContentValues values = new ContentValues();
						values.put("leader_id", ids[i]);
						values.put("leader_menu", MENU[i]);
						values.put("leader_name", NAMES[i]);
						values.put("leader_state", STATES[i]);
						values.put("leader_constituency", CONSTITUENCY[i]);
						values.put("image_link", mThumbIds[i]);

						values.put("candidate_profile",
								candidate_profile.get(i));
						values.put("professional_profile",
								candidate_professionaprofile.get(i));
						values.put("family_profile", candidate_familyprofile
								.get(i));

						values.put("lastUpdate", timestamp);
						values.put("updateFlag", 1);

						try {
							sampleDB.beginTransaction();
							sampleDB.insert("leaderlist", null, values);
							sampleDB.setTransactionSuccessful();
						} catch (Exception ex) {
							Log.d("Exception",
									"Inserting main data" + ex.toString());
						} finally {
							sampleDB.endTransaction();

						}
					}
					// The checkdata row is written only when at least one leader was parsed, so an
					// empty or failed parse leaves the app uncached and the next spinner selection
					// reloads again.
					if (leaders.size() > 0) {
						ContentValues value_update = new ContentValues();
						value_update.put("flag", 1);
						value_update.put("statename", statefromlast);
						sampleDB.insert("checkdata", null, value_update);
						download_cached = 1;
					}

				} catch (Exception exx) {
					StringWriter errors = new StringWriter();
					exx.printStackTrace(new PrintWriter(errors));
					Log.v("Exception", "Total try" + errors.toString());
				}

			} catch (Throwable t) {

			}
			// Closed outside both try blocks, so it runs after any caught failure as well.
			sampleDB.close();

			return null;

		}

	}

	/* For Getting New Notification */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The message text is read but not used; the receiver only wakes the device briefly.
			intent.getExtras().getString("message");
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getActivity());
			WakeLocker.release();
		}
	};

	/**
	 * Caches a grid cell's child views on the cell's tag so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		TextView mTextView1;
		TextView mTextView2;
		TextView mTextView3;
		ImageView mImageView;

	}

	/*
	 * Check for update after 24 hours
	 */
	private class checkForupdate extends AsyncTask<Void, Void, Void> {
		ArrayList<Leader> leaders;

		@Override
		protected void onPreExecute() {
			// Started by LocalDB when the stored timestamp is at least 24 hours old and the device
			// is online.
			updatedialogue = new ProgressDialog(getActivity());
			updatedialogue.setTitle("Checking New Update");
			updatedialogue.setMessage("Loading...");
			updatedialogue.setIndeterminate(true);
			updatedialogue.setCancelable(false);
			updatedialogue.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// HTTP request to check for update
			try {
				String timestamp = "";

				// The local timestamp shadows the static field. It holds the last stored timetable
				// value and is sent to the server, while MainActivity.timestamp is what gets
				// written back.
				sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
						SQLiteDatabase.OPEN_READWRITE, null);
				Cursor cc_one = sampleDB.rawQuery("SELECT * FROM timetable",
						null);
				if (cc_one != null) {
					if (cc_one.moveToFirst()) {
						do {
							timestamp = cc_one.getString(1);
						} while (cc_one.moveToNext());
					}
				}

				String lastid = "";
				// The highest cached leader id is sent along so the server can return only newer
				// entries.
				Cursor cc_two = sampleDB.rawQuery(
						"SELECT MAX(leader_id) FROM leaderlist", null);
				if (cc_two != null) {
					if (cc_two.moveToFirst()) {
						do {

							lastid = Integer.valueOf(cc_two.getInt(0))
									.toString();

						} while (cc_two.moveToNext());
					}
				}

				// Spaces become underscores so the "dd-MM-yyyy HH:mm:ss" value fits into one path
				// segment of the request URL.
				timestamp = timestamp.replace(" ", "_");

				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				String qu = "http://leaders.example/cms/xmlandroidupdate1/ce/0/timestamp/"
						+ timestamp + "/lastid/" + lastid;
				Log.v("ONMESSAGE", qu);
				HttpGet request = new HttpGet(qu);
				HttpResponse response = httpclient.execute(request);
				String _response = EntityUtils.toString(response.getEntity());
				InputStream is = new ByteArrayInputStream(_response.getBytes());

				XMLPullParserHandler parserHandler = new XMLPullParserHandler();
				leaders = new ArrayList<Leader>();
				leaders = parserHandler.parse(is);

				// New rows are appended with updateFlag 1 but no lastUpdate; the dedupe at the end
				// drops older copies of the same leader_id.
				if (leaders.size() > 0) {
					Log.v("ONMESSAGE", "Received" + leaders.size() + "leaders");
					
					for (int i = 0; i < leaders.size(); i++) {
						ContentValues values = new ContentValues();
						values.put("leader_id",
								Integer.parseInt(leaders.get(i).id));
						values.put("leader_menu", leaders.get(i).menu);
						values.put("leader_name", leaders.get(i).name);
						values.put("leader_state", leaders.get(i).state);
						values.put("leader_constituency",
								leaders.get(i).constituency);
						values.put("image_link", leaders.get(i).profile_image);
						values.put("candidate_profile",
								leaders.get(i).candidateprofile);
						values.put("professional_profile",
								leaders.get(i).candidateprofessionalprofile);
						values.put("family_profile",
								leaders.get(i).candidatefamilyprofile);
						values.put("updateFlag", 1);
						sampleDB.insert("leaderlist", null,
								values);
					}

				}
				

				ContentValues values_homedata = new ContentValues();
				values_homedata.put("name", title);
				values_homedata.put("description", headdesc);

				// Updates only the rows with id 1; the read side takes the last row, so both must
				// refer to the same row for the new time to count.
				ContentValues cv = new ContentValues();
				cv.put("timestamp", MainActivity.timestamp);
				sampleDB.update("timetable", cv, "id = 1", null);
				sampleDB.update("homedata", values_homedata, "id = 1", null);

			} catch (Exception exx) {
				// Any network or parse failure returns early, skipping the dedupe; the next
				// 24-hour check tries again with the old timestamp.
				Log.v("Exception", "Total try" + exx.toString());
				sampleDB.close();
				return null;
			}
			
			// Same newest-row-per-leader_id cleanup as in LocalDB, here applied right after the
			// insert.
			sampleDB.execSQL("delete from leaderlist where id not in (select max(id) from leaderlist group by leader_id)");
			sampleDB.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The header is replaced when either value is non-null, so a null title with a
			// description sets empty text.
			if (title != null || headdesc != null) {
				mainText.setText(title);
				wv.loadData(headdesc, "text/html; charset=UTF-8", null);
			}

			updatedialogue.dismiss();

		}

	}

	// reload the leaders of the stored state from the server
	private class stateInfoUpdate extends AsyncTask<Void, Void, Void> {
		ArrayList<Leader> leaders;

		@Override
		protected void onPreExecute() {
			// Refreshes all leaders of the stored state from the server, replacing their
			// leaderlist and gallery rows.
			updatedialogue = new ProgressDialog(getActivity());
			updatedialogue.setTitle("Loading Data for Preffered State");
			updatedialogue.setMessage("Loading...");
			updatedialogue.setIndeterminate(true);
			updatedialogue.setCancelable(false);
			updatedialogue.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
						SQLiteDatabase.OPEN_READWRITE, null);

				// Shadows the static statename; taken from the last checkdata row and placed
				// unencoded into the request path.
				String statename = "";
				Cursor cc = sampleDB.rawQuery("SELECT * FROM checkdata", null);
				if (cc != null) {
					if (cc.moveToFirst()) {
						do {
							statename = cc.getString(3);
						} while (cc.moveToNext());
					}
				}

				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				HttpGet request = new HttpGet(
						"http://leaders.example/cms/xmlres/ce/0/state/"
								+ statename);
				HttpResponse response = httpclient.execute(request);
				String _response = EntityUtils.toString(response.getEntity());
				InputStream is = new ByteArrayInputStream(_response.getBytes());

				XMLPullParserHandler parserHandler = new XMLPullParserHandler();
				leaders = new ArrayList<Leader>();
				leaders = parserHandler.parse(is);

				// The timestamp is written before the parse result is checked, so an empty
				// response still resets the 24-hour timer.
				ContentValues cv = new ContentValues();
				cv.put("timestamp", timestamp);
				sampleDB.update("timetable", cv, "id = 1", null);

				if (leaders.size() > 0) {
					// Removes the state's old leader rows only when the server returned at least
					// one leader, so an empty reply keeps the cache.
					sampleDB.execSQL("DELETE from leaderlist WHERE leader_state LIKE  '"
							+ statename + "'");
					for (int i = 0; i < leaders.size(); i++) {
						sampleDB.execSQL("DELETE from imagegallery WHERE id_leader ="
								+ Integer.parseInt(leaders.get(i).id));
						sampleDB.execSQL("DELETE from videogallery WHERE id_leader ="
								+ Integer.parseInt(leaders.get(i).id));
						// Passing empty lists for the other gallery type makes each insert call
						// write just one table.
						insert("imagegallery", leaders.get(i).imageid,
								leaders.get(i).imagelink, leaders.get(i).id,
								new ArrayList<String>(),
								new ArrayList<String>(),
								new ArrayList<String>());

						insert("videogallery", new ArrayList<String>(),
								new ArrayList<String>(), leaders.get(i).id,
								leaders.get(i).videoid, leaders.get(i).videolink,
								leaders.get(i).videothumbnaillink);

						ContentValues values = new ContentValues();
						values.put("leader_id", Integer.parseInt(leaders.get(i).id));
						values.put("leader_menu", leaders.get(i).menu);
						values.put("leader_name", leaders.get(i).name);
						values.put("leader_state", leaders.get(i).state);
						values.put("leader_constituency",
								leaders.get(i).constituency);
						values.put("image_link", leaders.get(i).profile_image);
						values.put("candidate_profile",
								leaders.get(i).candidateprofile);
						values.put("professional_profile",
								leaders.get(i).candidateprofessionalprofile);
						values.put("family_profile",
								leaders.get(i).candidatefamilyprofile);

						values.put("lastUpdate", timestamp);
						// Unlike the other loaders this writes updateFlag 0, marking rows that
						// came from a state refresh.
						values.put("updateFlag", 0);
						sampleDB.insert("leaderlist", null,
								values);
					}
				}
			

			} catch (Exception exx) {
				Log.v("Exception", "Total try when statepreference"
						+ exx.toString());
			}
			sampleDB.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updatedialogue.dismiss();

		}

	}

}
