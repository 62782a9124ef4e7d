/*
 * Binds notification rows to list items, each showing a title, a reformatted time and a delete
 * button. Deleting removes the row by id from the notifications table in the local SQLite file and
 * from the backing list, then refreshes the list; rows whose id is 0 are refused. Text is enlarged
 * on large and extra-large screens.
 */
package com.brimeria.aap_leader_profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class IndexCustomAdapter extends ArrayAdapter<IndexData> {

	ArrayList<IndexData> data = new ArrayList<IndexData>();// list of items
	int layoutResourceId;
	Context context;// context of activity
	private static final String SAMPLE_DB_NAME = "androidData.sqlite";
	private static final String SAMPLE_TABLE_NAME = "notifications";

	SQLiteDatabase sb;

	// constructor
	public IndexCustomAdapter(Context context, int layoutResourceId,
			ArrayList<IndexData> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;

		this.data = data;

	}

	
	/**
	 * Swaps the list that getView reads from and redraws; the delete handler passes in the same
	 * list after removing an item.
	 */
	public void refresh(ArrayList<IndexData> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;
		NotificationHolder holder = null;// efficient way of finding views in list
									// items

		if (row == null) {
			// Creating object of LayoutInflater for row
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Runs on every call because row starts as null, so holder is always new here.
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new NotificationHolder();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			int deviceWidth = 0, deviceHeight = 0;
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);

			deviceHeight = displaymetrics.heightPixels;
			deviceWidth = displaymetrics.widthPixels;
			
			holder.title = (TextView) row.findViewById(R.id.txtViewTitle);
			holder.time = (TextView) row.findViewById(R.id.txtViewDescription);
			holder.delete = (ImageButton) row.findViewById(R.id.delete);
			// Only large and xlarge screens get bigger text, 16 and 12 scaled pixels; other sizes
			// keep the layout's sizes.
			if (getSizeName(context).equals("large")
					|| getSizeName(context).equals("xlarge")) {
				holder.title.setTextSize(16);
				holder.time.setTextSize(12);
			}
			row.setTag(holder);

		}
		IndexData notification = data.get(position);
		// The notification id is stored on the button as a string, and the click handler parses it
		// back to find the row.
		holder.delete.setTag(Integer.valueOf(notification.id).toString());

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int newId = Integer.parseInt((String) v.getTag());
				// Linear scan for the item with the tagged id; myPos stays 0 when no item matches.
				int myPos = 0;
				for (IndexData id : data) {
					if (id.id == newId) {
						myPos = data.indexOf(id);
					}
				}
				// An id of 0 marks a row that cannot be deleted.
				if (data.get(myPos).id != 0) {
					sb = context.openOrCreateDatabase(SAMPLE_DB_NAME,
							SQLiteDatabase.OPEN_READWRITE, null);
					sb.execSQL("DELETE FROM " + SAMPLE_TABLE_NAME + " WHERE id="
							+ newId);
					Toast.makeText(context, "Row Deleted", Toast.LENGTH_LONG)
							.show();
					// The table row is deleted first, then the list item is removed.
					data.remove(myPos);
					refresh(data);
					sb.close();
				} else {
					Toast.makeText(context, "This row can not be deleted.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		holder.title.setText(notification.title);

		String newText = "";
		try {
			// Input must be day-month-year with 24-hour time; the output shows the day, full month
			// name and 12-hour time. If parsing fails, newText stays empty and the time view is
			// blank.
			DateFormat formatChange = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
			Date dateNew = formatChange.parse(notification.time);
			// This formatter uses the default locale, so month names and markers follow the
			// device; the replace below only lowercases AM and PM.
			Format formatter = new SimpleDateFormat("dd-MMMM hh:mm a");
			newText = formatter.format(dateNew);
			newText = newText.replace("AM", "am").replace("PM", "pm");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		holder.time.setText(newText);

		return row;

	}

	

	/** Holder for the views of a list row */
	static class NotificationHolder {
		TextView title;
		TextView time;
		ImageButton delete;
		Switch switchState;
	}

	/**
	 * Maps the screen size bits of the configuration to a name.
	 */
	private static String getSizeName(Context context) {
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		// Keeps only the size bits, so other screenLayout flags do not affect the switch; an
		// unmatched size returns undefined.
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return "normal";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		}
		return "undefined";
	}

}
