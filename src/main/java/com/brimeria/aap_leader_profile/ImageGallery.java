/*
 * Shows one leader's images in a fragment. It reads image URIs for the leader id from the local
 * SQLite table imagegallery and shows them as a thumbnail grid plus one large viewer the user can
 * step through. The shared static array mThumbIds holds the URIs, and the grid adapter, arrow
 * buttons, swipes and grid taps all index into it. clicked_position records which image the viewer
 * shows. leftLayout and rightLayout are shown or hidden so the back control disappears on the
 * first image and the forward control on the last. Analytics hits are sent on resume, and the
 * tracker is stopped on destroy.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageGallery extends Fragment implements
		AdapterView.OnItemClickListener, Common {
	/**
	 * Static so the static nested EfficientAdapter can read it; filled by getDataFromDB and set to
	 * null in onDestroy.
	 */
	private static String[] mThumbIds = null;
	GridView mGridView;
	DisplayImageOptions options_imagegallery;
	Context context;
	ImageView iv;
	String id_leader, leader_name;
	ArrayList<String> imageList;
	private static final String SAMPLE_DB_NAME = "androidData.sqlite";
	private SQLiteDatabase sampleDB;
	/**
	 * Index into mThumbIds of the image shown in iv; the navigation handlers keep it within 0 to
	 * length-1.
	 */
	int clicked_position;
	private static String[] mOrigImage = null; 
	RelativeLayout leftLayout,rightLayout;
	ArrayList<String> origImageList;
	ImageButton forwardButton,backButton;
	private Tracker tracker;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = container.getContext();
		options_imagegallery = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.errorimage)
				.showImageOnFail(R.drawable.errorimage).cacheOnDisc()
				.cacheInMemory().build();
		tracker = EasyTracker.getInstance(getActivity());
		View rootView = inflater
				.inflate(R.layout.imagegallery, container, false);
		// Both arguments must be supplied when the fragment is created; if id_leader does not
		// parse as an integer, the query in getDataFromDB throws, is caught, and the gallery shows
		// as empty.
		id_leader = getArguments().getString("id_leader");
		leader_name = getArguments().getString("name");

		mGridView = (GridView) rootView.findViewById(R.id.imageGallery);
		leftLayout = (RelativeLayout) rootView.findViewById(R.id.relaleft);
		rightLayout = (RelativeLayout) rootView.findViewById(R.id.relaright);
		
		forwardButton = (ImageButton) rootView.findViewById(R.id.previousButton);
		backButton = (ImageButton) rootView.findViewById(R.id.nextButton);
		
		// forwardButton has the previousButton id; its handler matches onSwipeLeft.
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clicked_position is never negative here, so stepping forward always shows the
				// back control first.
				if (clicked_position >= 0)
				{
					leftLayout.setVisibility(View.VISIBLE);
				}

				Log.v("Button", " next position" + clicked_position + "1");
				// Stops at the last index: with 3 images and clicked_position 1, it becomes 2,
				// image 2 loads, and since 2 == 3-1 the forward control is hidden.
				if (mThumbIds.length > 0 && clicked_position < mThumbIds.length-1) {
					clicked_position++;

					DisplayImageOptions options_imagegallery = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.errorimage)
							.showImageOnFail(R.drawable.errorimage)
							.cacheOnDisc().cacheInMemory().build();
					imageLoader.displayImage(mThumbIds[clicked_position], iv,
							options_imagegallery, animationListener);
					if (clicked_position == mThumbIds.length - 1) {
						rightLayout.setVisibility(View.INVISIBLE);
						leftLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// backButton has the nextButton id; its handler matches onSwipeRight.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This holds for any valid index, so stepping back always shows the forward
				// control first.
				if (clicked_position <= mThumbIds.length - 1) {
					rightLayout.setVisibility(View.VISIBLE);
				}
				Log.v("Button", "previous position " + clicked_position);
				// Stops at 0: from position 1 it moves to 0, loads the first image and hides the
				// back control; at 0 nothing loads.
				if (mThumbIds.length > 0 && clicked_position > 0) {
					clicked_position--;

					DisplayImageOptions options_imagegallery = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.errorimage)
							.showImageOnFail(R.drawable.errorimage)
							.cacheOnDisc().cacheInMemory().build();
					imageLoader.displayImage(mThumbIds[clicked_position], iv,
							options_imagegallery, animationListener);
					if (clicked_position == 0) {
						leftLayout.setVisibility(View.INVISIBLE);
						rightLayout.setVisibility(View.VISIBLE);
						
					}
				}
			}
		});
		
		iv = (ImageView) rootView.findViewById(R.id.imageView1);
		// Swipes on the large image repeat the button steps: a left swipe goes forward and a right
		// swipe goes back.
		iv.setOnTouchListener(new OnSwipeTouchListener(context) {
	        // Same forward step as forwardButton.
	        public void onSwipeLeft() {
	        	if (clicked_position >= 0)
				{
					leftLayout.setVisibility(View.VISIBLE);
				}

				Log.v("Button", " next position" + clicked_position + "1");
				if (mThumbIds.length > 0 && clicked_position < mThumbIds.length-1) {
					clicked_position++;

					DisplayImageOptions options_imagegallery = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.errorimage)
							.showImageOnFail(R.drawable.errorimage)
							.cacheOnDisc().cacheInMemory().build();
					imageLoader.displayImage(mThumbIds[clicked_position], iv,
							options_imagegallery, animationListener);
					if (clicked_position == mThumbIds.length - 1) {
						rightLayout.setVisibility(View.INVISIBLE);
						leftLayout.setVisibility(View.VISIBLE);
					}
				}	            
	        }
	        // Same backward step as backButton.
	        public void onSwipeRight() {
	        	if (clicked_position <= mThumbIds.length - 1) {
					rightLayout.setVisibility(View.VISIBLE);
				}
				Log.v("Button", "previous position " + clicked_position);
				if (mThumbIds.length > 0 && clicked_position > 0) {
					clicked_position--;

					DisplayImageOptions options_imagegallery = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.errorimage)
							.showImageOnFail(R.drawable.errorimage)
							.cacheOnDisc().cacheInMemory().build();
					imageLoader.displayImage(mThumbIds[clicked_position], iv,
							options_imagegallery, animationListener);
					if (clicked_position == 0) {
						leftLayout.setVisibility(View.INVISIBLE);
						rightLayout.setVisibility(View.VISIBLE);
						
					}
				}
	        }

	    });
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageList = new ArrayList<String>();
		origImageList =new ArrayList<String>();
		// Must run after all views are found, because it sets their visibility, the grid adapter
		// and the first image.
		getDataFromDB();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		// Records a screen view, then an event whose label is the leader name taken from the
		// arguments.
		easyTracker.set(Fields.SCREEN_NAME, "ImageGallery");
		easyTracker.send(MapBuilder.createAppView().build());
		Map<String, String> postEvent = new HashMap<String, String>();
		postEvent.put(Fields.HIT_TYPE, "event"); // Event hit
		postEvent.put(Fields.EVENT_CATEGORY, "ImageGallery");
		postEvent.put(Fields.EVENT_ACTION, "Show Leader Name");
		postEvent.put(Fields.EVENT_LABEL, leader_name);
		easyTracker.send(postEvent);
	}

	
	/**
	 * Collects the third column of each imagegallery row for id_leader into imageList, then copies
	 * the list into mThumbIds.
	 */
	public void getDataFromDB() {
		try {
			sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME,
					SQLiteDatabase.OPEN_READWRITE, null);
			Cursor cc = sampleDB
					.rawQuery(
							"SELECT * FROM imagegallery WHERE id_leader = "
									+ Integer.parseInt(id_leader), null);
			mThumbIds = new String[cc.getCount()];
			
			if (cc != null) {
				if (cc.moveToFirst()) {

					do {
						imageList.add(cc.getString(2));
					

						
					} while (cc.moveToNext());
				}
			
				
				
			}
			cc.close();
		} catch (Exception e) {
			Log.v("Exception", e.toString());
		}
		sampleDB.close();
		// Built from imageList after the try block, so rows read before an exception are kept; if
		// nothing was read, the array is empty.
		mThumbIds = imageList.toArray(new String[0]);
		
		// With images, the first one is shown and the position reset to 0, and the back control
		// always starts hidden; with exactly one image, the forward control is hidden too.
		if (mThumbIds.length > 0) {
			if(mThumbIds.length == 1)
			{
				leftLayout.setVisibility(View.INVISIBLE);
				rightLayout.setVisibility(View.INVISIBLE);
			}
			// The adapter takes its count from mThumbIds.length, so it is set only after the array
			// is filled.
			mGridView.setAdapter(new EfficientAdapter(context));
			imageLoader.displayImage(mThumbIds[0], iv, options_imagegallery,
					animationListener);
			clicked_position = 0;
			leftLayout.setVisibility(View.INVISIBLE);
			mGridView.setOnItemClickListener(this);
		} else {
			
			// With no rows, the viewer and every navigation view are hidden, and a toast explains
			// that the gallery is empty.
			iv.setVisibility(View.INVISIBLE);
			forwardButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			leftLayout.setVisibility(View.INVISIBLE);
			rightLayout.setVisibility(View.INVISIBLE);
			Toast.makeText(getActivity(),
							"There are no images to show", Toast.LENGTH_LONG)
					.show();
		}
	}

	

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// A grid tap jumps straight to that position, then each arrow is shown unless it would
		// step past an end; for example, tapping the last of 4 hides the forward control and shows
		// the back one.
		imageLoader.displayImage(mThumbIds[position], iv, options,
				animationListener);
		clicked_position = position;
		if (clicked_position == mThumbIds.length - 1) {
			rightLayout.setVisibility(View.INVISIBLE);
		} else {
			rightLayout.setVisibility(View.VISIBLE);
		}
		if (clicked_position == 0) {
			leftLayout.setVisibility(View.INVISIBLE);
		} else {
			leftLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static array so it no longer holds this leader's URIs after the
		// fragment is gone.
		mThumbIds = null;
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Grid adapter over the static mThumbIds; each item and its id are simply the position.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		 private LayoutInflater mLayoutInflater;
		 Context context;
		 
		public EfficientAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			this.context = context;
		}
		public int getCount() {
			return mThumbIds.length;
		}
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mVHolder;
		
			// A cell is inflated only when there is no view to recycle; the ViewHolder kept in the
			// tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.customimagegrid, parent, false);
				mVHolder = new ViewHolder();
				
				mVHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.imgview);
				convertView.setTag(mVHolder);
			} else {
				mVHolder = (ViewHolder) convertView.getTag();
			}

			DisplayImageOptions options_imagegallery = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.errorimage)
					.showImageOnFail(R.drawable.errorimage).cacheOnDisc()
					.cacheInMemory().build();
			// Each bind loads the thumbnail for its position, so a recycled cell shows the right
			// image.
			imageLoader.displayImage(mThumbIds[position], mVHolder.mImageView,
					options_imagegallery, animationListener);

			return convertView;
		}
		
	}
	
	
	static class ViewHolder {
		ImageView mImageView;
	}
	

}
