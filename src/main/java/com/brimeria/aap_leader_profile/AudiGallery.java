/*
 * A fragment that streams a list of audio URLs through one shared MediaPlayer. It shows a grid of
 * track tiles, play and pause buttons, previous and next buttons, a seek bar and a status label.
 * onCreateView wires the views and player listeners and fills mAudioLinks with two default links.
 * getDataFromDB can replace that list with rows from the local SQLite table for the leader id
 * passed in the arguments. Every load path uses clicked_position as the index into mAudioLinks.
 * While playing, a Handler reposts a runnable each second to move the seek bar, and the buffering
 * and info callbacks update the secondary progress and the label.
 */
package com.brimeria.aap_leader_profile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class AudiGallery extends Fragment implements AdapterView.OnItemClickListener,
	View.OnClickListener, View.OnTouchListener,
	MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

	private static final String SAMPLE_DB_NAME = "androidData.sqlite";
	private SQLiteDatabase sampleDB;
	private ImageButton btn_play, btn_pause;
	ImageButton next, previous;
	GridView mGridView;
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	/**
	 * Track duration in milliseconds, read after each prepare; onTouch and updateSeekProgress use
	 * it to convert between the 0–100 seek bar scale and player milliseconds.
	 */
	private int lengthOfAudio;
	/**
	 * Index of the selected track in mAudioLinks; the previous and next handlers keep it within 0
	 * to length - 1.
	 */
	int clicked_position;
	/**
	 * Static so the static EfficientAdapter can read its length as the grid count; onDestroy sets
	 * it to null.
	 */
	private static String[] mAudioLinks;
	/**
	 * Static and shared by every instance of the fragment; getDataFromDB appends column 3 of each
	 * row to it without clearing it first.
	 */
	static ArrayList<String> videothumbnail = new ArrayList<String>();
	
	String id_leader;
	TextView statusText;
	private boolean playPause;
	private boolean initialStage = true;
	WebView wv;
	private Context ctx = null;
	Context context;
	
	ArrayList<String> audioList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		 context = container.getContext();
	     
		 View rootView = inflater.inflate(R.layout.audiogallery, container, false);
		 ctx = getActivity();
		 // Kept as a string here; getDataFromDB parses it as an int for its query.
		 id_leader =getArguments().getString("id_leader");
			
		    mGridView = (GridView) rootView.findViewById(R.id.audioGallery);
		    btn_play = (ImageButton) rootView.findViewById(R.id.playPauseButton);
			statusText= (TextView)  rootView.findViewById(R.id.textview5);
			previous = (ImageButton) rootView.findViewById(R.id.previousButton);
			previous.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v("AudioGallery", "previous");
					// Steps back only when not on the first track and only while playing, so a
					// press while paused or stopped does nothing.
					if(clicked_position >0) {
						if(mediaPlayer.isPlaying()) {
							Log.v("AudioGallery", "mediaplaying");
						    mediaPlayer.stop();
						    statusText.setText("Track Changed");
							statusText.requestLayout();
							// The index drops before the reset and load, so moving from track 1
							// loads mAudioLinks[0].
							clicked_position--;
							Log.v("AudioGallery", "clicked" +clicked_position);
							seekBar.setProgress(0);
						    seekBar.setSecondaryProgress(0);
							// A stopped MediaPlayer cannot take a new data source without a reset;
							// the reset player keeps the listeners set in onCreateView.
							mediaPlayer.reset();	
							 try {
							      if(mAudioLinks.length >0)
							    		mediaPlayer.setDataSource(mAudioLinks[clicked_position]);
						    	  mediaPlayer.prepare();
						    	  // prepare() is synchronous and blocks until the stream is ready,
						    	  // so the duration is valid at this point.
						    	  lengthOfAudio = mediaPlayer.getDuration();
						    	  playAudio();
						      	} catch (Exception e) {
						      		Log.e("Error from Demo Party", e.toString());
						      	}
						}
					}

				}
			});
			next = (ImageButton) rootView.findViewById(R.id.nextButton);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v("AudioGallery", "nextButton");
					// Upper bound: with the two default links, next only works from position 0.
					if(clicked_position < mAudioLinks.length -1) {
						if(mediaPlayer.isPlaying()) {
						    mediaPlayer.stop();
						    statusText.setText("Track Changed");
							statusText.requestLayout();
							seekBar.setProgress(0);
						    seekBar.setSecondaryProgress(0);
							mediaPlayer.reset();	
							 try {
								 // The index moves inside the try, so if setDataSource or prepare
								 // fails, the index has still advanced.
								 clicked_position++;
							      if(mAudioLinks.length >0)
							    		mediaPlayer.setDataSource(mAudioLinks[clicked_position]);
						    	  mediaPlayer.prepare();
						    	  Log.v("AudioGallery", "Aftersetup");
						    	  lengthOfAudio = mediaPlayer.getDuration();
						    	  playAudio();
						      	} catch (Exception e) {
						      		Log.e("Error from Demo Party", e.getMessage());
						      	}
						}
					}
				}
			});
			// The label stays hidden until playAudio shows it.
			statusText.setVisibility(TextView.INVISIBLE);
			btn_play.setOnClickListener(this);
			
			btn_pause = (ImageButton) rootView
					.findViewById(R.id.PauseButton);
			btn_pause.setOnClickListener(this);
			// Starts disabled; playAudio, pauseAudio and onCompletion keep play and pause in
			// opposite enabled states.
			btn_pause.setEnabled(false);
			seekBar = (SeekBar) rootView.findViewById(R.id.seek1);
			// Seeking is driven by raw touch events; onTouch reads the bar's progress at each
			// event.
			seekBar.setOnTouchListener(this);
			mediaPlayer = new MediaPlayer();
		    mediaPlayer.setOnBufferingUpdateListener(this);
		    mediaPlayer.setOnCompletionListener(this);
			audioList = new ArrayList<String>();
			
			mAudioLinks = new String[2];	
			mAudioLinks[0] = "http://sample-audio.example/music/audio/everyday.mp3"; 
			mAudioLinks[1] = "http://demo-media.example/media/audio.mp3"; 
			 // The adapter's tile count comes from the static mAudioLinks, so this grid shows two
			 // tiles until the list is replaced.
			 mGridView.setAdapter(new EfficientAdapter(context)); // Adding data
		    clicked_position = 0;
		    // Adding onClickListener
		    mGridView.setOnItemClickListener(this);
			
			mediaPlayer.setOnInfoListener(this);
		
	    return rootView;
	}
	/**
	 * Loads this leader's audiogallery rows: column 2 goes into audioList and column 3 into
	 * videothumbnail, then the grid is rebuilt. It needs onCreateView to have run first, because
	 * it uses mGridView and audioList.
	 */
	public void getDataFromDB() {
		try {
				

			sampleDB = getActivity().openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
			// The int parse means a non-numeric id throws NumberFormatException, which the catch
			// below logs, and the query is not run.
			Cursor cc = sampleDB.rawQuery(
					"SELECT * FROM audiogallery WHERE id_leader = " + Integer.parseInt(id_leader),
					null);
			// Replaced after the loop by the contents of audioList, so this sized array only
			// matters if the query throws.
			mAudioLinks= new String[cc.getCount()];
		
			if (cc != null) {
				if (cc.moveToFirst()) {
					 do {
					
						audioList.add(cc.getString(2));
						
						videothumbnail.add(cc.getString(3));
				
					} while (cc.moveToNext());
				}
			}
			cc.close();
		} catch (Exception e) {
			Log.v("Exception", e.toString());
		}
		sampleDB.close();
		// Rows add to audioList without clearing it, so a second call appends duplicates.
		mAudioLinks = audioList.toArray(new String[0]);
		
	      if(mAudioLinks.length >0) {
		   
				 mGridView.setAdapter(new EfficientAdapter(context)); // Adding data
			    // A rebuilt list always starts with the first track selected.
			    clicked_position = 0;
			    // Adding onClickListener
			    mGridView.setOnItemClickListener(this);
		  }
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent runs from 0 to 100, the same scale updateSeekProgress uses for the primary
		// progress.
		seekBar.setSecondaryProgress(percent);
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Returns the controls to the idle state: play enabled, pause disabled, and both progress
		// bars at zero.
		btn_play.setEnabled(true);
		btn_pause.setEnabled(false);
		statusText.setText("Completed");
		statusText.requestLayout();
		seekBar.setProgress(0);
	    seekBar.setSecondaryProgress(0);

		
	}
	public boolean onTouch(View v, MotionEvent event) {
		if (mediaPlayer.isPlaying()) {
			SeekBar sbChanging = (SeekBar) v;
			// The percentage is converted back to milliseconds, e.g. lengthOfAudio 245000 and
			// progress 40 give (245000 / 100) * 40 = 98000 ms. The integer division drops any
			// remainder under one percent.
			mediaPlayer.seekTo((lengthOfAudio / 100) * sbChanging.getProgress());
		}
		// Returning false leaves the touch unconsumed, so the SeekBar still handles it and moves
		// its thumb.
		return false;
	}
	@Override
	public void onClick(View v) {
		// Runs for both buttons; on an already prepared player setDataSource throws and the catch
		// hides it, so only the first press after a pick loads a track.
		try {
			  if(mAudioLinks.length >0)
			    	mediaPlayer.setDataSource(mAudioLinks[clicked_position]);
		  		mediaPlayer.prepare();
		  		lengthOfAudio = mediaPlayer.getDuration();
		  		
	  } catch (Exception e) {
	  
	  
	  }
	switch (v.getId()) {
		case R.id.playPauseButton:
			
			Log.v("AudioGallery", "playButton");

			playAudio();
			break;
		case R.id.PauseButton:
			Log.v("AudioGallery", "pause");
			pauseAudio();
			break;
		}
		// Starts the once-a-second refresh; after a pause the player is not playing, so nothing is
		// scheduled.
		updateSeekProgress();

	}
	
	/**
	 * Loads the selected track the same way onClick does, ignoring any failure.
	 */
	public void prepareMedia() {
	
		Log.v("AudioGallery", "Preparemedia");
			try {
			  if(mAudioLinks.length >0)
			    	mediaPlayer.setDataSource(mAudioLinks[clicked_position]);
		  		mediaPlayer.prepare();
		  		lengthOfAudio = mediaPlayer.getDuration();
		  		
			} catch (Exception e) {
		  
		  
			}
	}
	/**
	 * Bound to the looper of the thread that constructs the fragment; r runs on that thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable r = new Runnable() {
		public void run() {
			updateSeekProgress();
		}
	};

	private void updateSeekProgress() {
		if (mediaPlayer.isPlaying()) {
			// The float division keeps the fraction, e.g. position 30000 of 120000 ms gives 0.25 *
			// 100 = 25. Integer division would give 0.
			seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / lengthOfAudio) * 100));
			// Reschedules only while playing, so the loop ends on its own after a pause or
			// completion.
			handler.postDelayed(r, 1000);
		}
	}

	private void pauseAudio() {
		mediaPlayer.pause();
		btn_play.setEnabled(true);
		btn_pause.setEnabled(false);
		statusText.setText("Pause");
		statusText.requestLayout();
	}

	private void playAudio() {
		statusText.setVisibility(TextView.VISIBLE);
		statusText.setText("Waiting for buffering..");
		Log.v("AudioGallery", "playAudio");
	
			mediaPlayer.start();
		
		btn_play.setEnabled(false);
		btn_pause.setEnabled(true);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Selects the track; another track stops the loaded one and playback starts on the next
		// play press.
		if (position != clicked_position) {
			// Returns the player to the idle state so the next onClick can set a new data source;
			// tapping the tile already selected leaves the player as it is.
			mediaPlayer.reset();
			btn_play.setEnabled(true);
			btn_pause.setEnabled(false);
		}
		clicked_position=position;
		
	}

	/**
	 * Static nested class with no reference to the fragment; it depends only on the static
	 * mAudioLinks.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mLayoutInflater = LayoutInflater.from(context);
			this.context = context;
		}

		
		public int getCount() {
			// Read at call time, so the count follows whatever array mAudioLinks holds at that
			// moment.
			return mAudioLinks.length;
		}

		
		public Object getItem(int position) {
			// Return the position as object
			return position;
		}

		
		public long getItemId(int position) {
			// Return the position as id
			return position;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mVHolder;

			// The usual holder pattern: recycled rows reuse the tagged holder instead of calling
			// findViewById again. No image is assigned here, so each tile shows what the layout
			// defines.
			if (null == convertView) {
				convertView = mLayoutInflater.inflate(R.layout.customaudiogrid,
						parent, false);
				mVHolder = new ViewHolder();
				mVHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.imgview);
				mVHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				convertView.setTag(mVHolder);
			} else {
				mVHolder = (ViewHolder) convertView.getTag();
			}
			
			return convertView;

		}
	}

	static class ViewHolder {
		ImageView mImageView;
	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Pending refresh callbacks are removed so r cannot call isPlaying on the player after
		// release.
		handler.removeCallbacks(r);
		mediaPlayer.release();
		mAudioLinks = null;
		 
	}
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
       
        // Buffering start and end switch the label between "Buffering.." and "Playing.....", and
        // the return value of false reports the event as not handled.
        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){

            statusText.setText("Buffering..");
            Log.v("OnInfoListener","coming");
            
          
            statusText.requestLayout();
    }
        else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Log.v("OnInfoListener","coming");
            statusText.setText("Playing.....");
            statusText.requestLayout();
          
              
        }else if (what == MediaPlayer.MEDIA_ERROR_IO ) {
                statusText.setText("Streaming Error Happened.");

        }
        return false;
    }

	

}
