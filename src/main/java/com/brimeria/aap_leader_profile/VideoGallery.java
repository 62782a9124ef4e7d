/*
 * Shows a grid of video thumbnails for one leader and plays a tapped video in a WebView.
 * onCreateView reads id_leader and name from the fragment arguments and calls getDataFromDB. That
 * method fills videoList and the static videothumbnail list from the videogallery table and, when
 * any rows exist, attaches EfficientAdapter. The adapter is a static class, so it reads the static
 * mVideoLinks and videothumbnail rather than instance fields; getDataFromDB sets both before the
 * adapter is attached. onResume sends a screen view plus an event labelled with the leader name.
 */
package com.brimeria.aap_leader_profile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoGallery extends Fragment implements AdapterView.OnItemClickListener,
		Common {
	int clicked_position;
	private static String[] mVideoLinks;
	static ArrayList<String> videothumbnail;
	ArrayList<String> videoList;
	private Tracker tracker;// Google Analytics
	GridView mGridView;
	private Context ctx = null;
	ImageButton ib1, ib2, ib3, ib4;
	String leader_name;
	Context context;
	private static final String SAMPLE_DB_NAME = "androidData.sqlite";
	private SQLiteDatabase sampleDB;
	String id_leader;
	WebView wv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = container.getContext();
		
		View rootView = inflater.inflate(R.layout.videogallery, container,
				false);
		ctx = getActivity();

		// id_leader must be a decimal integer string, because getDataFromDB parses it with
		// Integer.parseInt before building the query.
		id_leader = getArguments().getString("id_leader");
		leader_name = getArguments().getString("name");
		mGridView = (GridView) rootView.findViewById(R.id.imageGallery);

		tracker = EasyTracker.getInstance(this.getActivity()); // GoogleAnalytics
																// tracker.

		videoList = new ArrayList<String>();
		videothumbnail = new ArrayList<String>();

		getDataFromDB();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, "VideoGallery");
		easyTracker.send(MapBuilder.createAppView().build());
		// Event hit carrying the leader's name as label
		Map<String, String> map = new HashMap<String, String>();
		map.put(Fields.HIT_TYPE, "event");
		map.put(Fields.EVENT_ACTION, "Show Leader Name");
		map.put(Fields.EVENT_LABEL, leader_name);
		easyTracker.send(map);
	}

	public void getDataFromDB() {
		try {

			sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
					Context.MODE_PRIVATE, null);
			// The id is parsed to an int and concatenated into the query. A non-numeric id throws
			// NumberFormatException, which the catch below logs; the lists then stay empty and no
			// adapter is attached.
			Cursor cc = sampleDB.rawQuery(
					"SELECT * FROM videogallery WHERE id_leader = "
							+ Integer.parseInt(id_leader), null);
			// This array is only sized here; it is replaced by the videoList contents after the
			// loop.
			mVideoLinks = new String[cc.getCount()];
			if (cc != null) {
				if (cc.moveToFirst()) {
					do {
						// Column 2 holds the video URL and column 3 the thumbnail URL. They are
						// added in pairs, so the same index refers to one video in both lists.
						videoList.add(cc.getString(2));
						videothumbnail.add(cc.getString(3));
					} while (cc.moveToNext());
				}
			}
			cc.close();
		} catch (Exception e) {
			Log.v("Exception", e.toString());
		}
		sampleDB.close();
		// Sets the grid size, since getCount returns this array's length.
		mVideoLinks = videoList.toArray(new String[0]);
		if (mVideoLinks.length > 0) {
			mGridView.setAdapter(new EfficientAdapter(context));

			clicked_position = 0;
			mGridView.setOnItemClickListener(this);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The WebView is created on the first tap only and inserted as the first child of the
		// grid's parent; later taps reuse it.
		if (wv == null) ((ViewGroup) mGridView.getParent()).addView(wv = new WebView(getActivity()), 0);

		// Position indexes videoList, which is in the same order as the thumbnails shown.
		wv.loadUrl(videoList.get(position));
	}

	public void getHTML(String videoId) {
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static link array that the adapter shares.
		mVideoLinks = null;
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		Context context;

		public EfficientAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return mVideoLinks.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mVHolder;
			// A new cell is inflated only when no recycled view is given, and its ImageView lookup
			// is cached in the view's tag for reuse.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.customvideogrid,
						parent, false);
				mVHolder = new ViewHolder();
				mVHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.imgview);
				convertView.setTag(mVHolder);
			} else {
				mVHolder = (ViewHolder) convertView.getTag();
			}

			imageLoader.displayImage(videothumbnail.get(position),
					mVHolder.mImageView, options, animationListener);
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView mImageView;
	}

}
