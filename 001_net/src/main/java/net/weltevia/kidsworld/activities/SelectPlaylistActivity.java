/*
 * Lets the user pick YouTube playlists and on-device videos, saves each choice as "1" or "0" in
 * the app's key-value storage, and opens VideoActivity when the user is done. onCreate builds two
 * lists. LocalFilesAdapter fills itself from MediaStore in a background task. PlaylistAdapter
 * fetches the user feed through the shared YouTubeService when a connection exists; without one,
 * an offline panel with a refresh button is shown. Each playlist row starts a ThumbnailTask that
 * finds a picture link, caches it in thumbnailsLinks and hands it to the shared image loader,
 * while the tasks map makes sure a recycled row shows only the picture of its newest task.
 */
package net.weltevia.kidsworld.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.media.mediarss.MediaThumbnail;
import com.google.gdata.data.youtube.PlaylistEntry;
import com.google.gdata.data.youtube.PlaylistFeed;
import com.google.gdata.data.youtube.PlaylistLinkEntry;
import com.google.gdata.data.youtube.PlaylistLinkFeed;
import com.galrilor.youtube.YouTubeId;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.weltevia.kidsworld.R;
import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.utils.Settings;
import net.weltevia.kidsworld.utils.ThumbnailId;
import net.weltevia.kidsworld.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class SelectPlaylistActivity extends Activity {
	
	/**
	 * Starts empty and is replaced as a whole by the feed's entries in
	 * GeneralQueryYouTubeTask.onPostExecute, so the playlist list shows nothing until that task
	 * finishes.
	 */
	List<PlaylistLinkEntry> playlistEntries = new ArrayList<PlaylistLinkEntry>();
	/**
	 * Playlist id to thumbnail link. It is read in ThumbnailTask.doInBackground on a worker thread
	 * and written in onPostExecute on the UI thread, which is why the map is synchronized.
	 */
	Map<String, String> thumbnailsLinks = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Image view hash to the hash of the last ThumbnailTask started for that view. A later getView
     * for the same recycled view overwrites the entry, and older tasks then skip displaying their
     * result.
     */
    private Map<Integer, Integer> tasks = new HashMap<Integer, Integer>(12);

	YouTubeService service; 
		
	Bitmap defaultBitmap;

	PlaylistAdapter internetAdapter;
	LocalFilesAdapter localAdapter;
	ProgressDialog progressDialog;

	LinearLayout loadingLayout; 
	
	public SelectPlaylistActivity() {
		// One service instance is shared by the user-feed query and every per-playlist thumbnail
		// query.
		service = new YouTubeService("KidsWorld", "YOUR_API_KEY");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.playlist_select);
		

		// StrictMode is loosened only on API levels that have it; the policy applies to the UI
		// thread this runs on.
		permitNetworkOnMainThread();
		
		setLocalFilesListView();
		// The local list is set up first, so its MediaStore scan starts before the online check.
		setInternetFilesListView();	

		setReadyButton();
	}
	
	private void setPlaylistListView() {
		// Clears the offline panel that setOfflineMode may have added, so a successful refresh
		// replaces it with the playlist list.
		LinearLayout mContent = (LinearLayout) findViewById(R.id.offline_mode);
		mContent.removeAllViews();

		ListView listInternetFiles = (ListView)findViewById(R.id.playListsList);
		// Creating the adapter starts the feed download, so each call issues a new query.
		internetAdapter = new PlaylistAdapter();
		listInternetFiles.setAdapter(internetAdapter);		
	}

	private void setLocalFilesListView() {
		ListView listLocalFiles = (ListView)findViewById(R.id.singleVideos);
		localAdapter = new LocalFilesAdapter();
		listLocalFiles.setAdapter(localAdapter);
	}

	private void setInternetFilesListView() {
		// Posted to the UI thread because the refresh button calls this from a new worker thread,
		// and the view lookups and adapter setup must run on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				loadingLayout = (LinearLayout) findViewById(R.id.loading_internet_layout);								
								
				if (Utils.hasInternetConnection(getBaseContext())) {										
					setPlaylistListView();					
				} else {
					setOfflineMode();	
				}	
			}
		});		
	}

	private void setOfflineMode() {
	    
		((ProgressBar)findViewById(R.id.internet_progress_bar)).setVisibility(View.GONE);	    

	    // The panel is inflated only if it isn't there yet, so repeated offline results don't
	    // stack copies or add more listeners to the refresh button.
	    LinearLayout mContent = (LinearLayout) findViewById(R.id.offline_mode);
	    
	    if (mContent.findViewById(R.id.offline_mode_layout) == null) {
	    	LayoutInflater inflater = Utils.getInflater(this);
	    	View cont = inflater.inflate(R.layout.offline_mode, null);
	    	mContent.addView(cont);	
	    	
	    	setRefreshButton();
	    }
	    		
	}	

	private void setRefreshButton() {
		// The button lives inside the inflated offline layout, so this must run after that layout
		// is added.
		ImageButton btnRefresh = (ImageButton)findViewById(R.id.refreshButton);
		btnRefresh.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
				        ((ProgressBar)findViewById(R.id.internet_progress_bar)).setVisibility(View.VISIBLE);	    
				        // The connection check runs via a new thread, but setInternetFilesListView
				        // posts its work back to the UI thread.
				        new Thread(new Runnable() { public void run() {setInternetFilesListView();} }).start();
				    }
				}
			);
	}		
	
	private void setReadyButton() {
		Button btnSubmit = (Button) findViewById(R.id.btnSubmitLists);
		btnSubmit.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(SelectPlaylistActivity.this, VideoActivity.class);
			      		startActivity(intent);
						
					}
				}				
			);
	}
	
	
	private void permitNetworkOnMainThread() {

		int sdkVersion = Build.VERSION.SDK_INT; 
		if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) { 
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy); 
		} 

	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override  
	protected void onStart() {
		super.onStart();		
        // Paired with activityStop in onStop so that visible time is reported for this screen.
        EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override  
	protected void onStop() {
		super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
	}
	
	class PlaylistAdapter extends BaseAdapter {

		public PlaylistAdapter() {	
            // The adapter reports zero rows until this task replaces playlistEntries and calls
            // notifyDataSetChanged.
            new GeneralQueryYouTubeTask().execute();
		}
		
		@Override
		public int getCount() {
			return playlistEntries.size();
		}

		@Override
		public PlaylistLinkEntry getItem(int position) {
			return playlistEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final PlaylistLinkEntry playlist = playlistEntries.get(position);
			// The storage value keyed by the playlist id is "1" when selected; a missing key reads
			// as "0", so unseen playlists start unchecked.
			final String value = Main.getKVStorage().read(playlist.getPlaylistId(), "0");
			
			CheckBox chkPlaylist;
			
			if (convertView == null) {
				LayoutInflater inflater = Utils.getInflater(SelectPlaylistActivity.this);
				convertView = inflater.inflate(R.layout.item_select_playlist, parent, false);
			}
			
			chkPlaylist = (CheckBox)convertView.findViewById(R.id.chk_playlist);
			chkPlaylist.setText(playlist.getTitle().getPlainText());
			chkPlaylist.setTag(playlist.getPlaylistId());
			// a recycled view still carries the listener of its previous playlist
			chkPlaylist.setOnCheckedChangeListener(null);
			// This runs with no listener attached, so restoring the saved state doesn't write
			// storage or log Flurry events.
			chkPlaylist.setChecked(value.equalsIgnoreCase("1"));
			
			chkPlaylist.setOnCheckedChangeListener(new OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String playlistId = (String)buttonView.getTag();
					if (isChecked) {
						// once playlist has been added we record count of videos in it
						Main.getKVStorage().write(playlistId, "1");
						// Stored under the id plus "_count", for example "PL1_count". The count
						// hint is a boxed value, so a feed without a hint would make toString fail
						// here.
						Main.getKVStorage().write(playlistId + "_count", playlist.getCountHint().toString());	
						Main.getKVStorage().write("KidsWorldPlaylists", addEnablePlaylists(playlistId));
						logFlurryPlaylistEvent("Playlist_Added", playlistId);
					} else {
						Main.getKVStorage().write(playlistId, "0");
						Main.getKVStorage().write("KidsWorldPlaylists", removeEnablePlaylists(playlistId));
						logFlurryPlaylistEvent("Playlist_Removed", playlistId);
					}
				} 
			});			
			
			ImageView img = (ImageView)convertView.findViewById(R.id.imgSelect);			
			// Clears the picture a recycled row may still show until the new thumbnail arrives.
			setWaitingState(img);

		    ThumbnailTask task = new ThumbnailTask();
		    // Registered before execute, so this task is the newest one for the view when its
		    // onPostExecute runs.
		    tasks.put(img.hashCode(), task.hashCode());		    
		    
			// Passes the row position, not the entry, so the task reads
			// playlistEntries.get(position) on its own thread.
			task.execute(new ThumbnailId(position, img));
			
			return convertView;
		}

		private void logFlurryPlaylistEvent(String event,
				final String playlistId) {
			Map<String, String> appParams = new HashMap<String, String>() {{
				put("Playlist", playlistId);
			}};
			FlurryAgent.logEvent(event, appParams);
		}		
	    
		/**
		 * Appends with no duplicate check. Starting from "a;", adding "b" gives "a;b;".
		 */
		private String addEnablePlaylists(String playlistId) {
			String currentEnabledPlaylistsRow = Main.getKVStorage().read("KidsWorldPlaylists", "");
			return currentEnabledPlaylistsRow + playlistId + ";";
		}

		private String removeEnablePlaylists(String playlistId){
			String currentEnabledPlaylistsRow = Main.getKVStorage().read("KidsWorldPlaylists", "");
			// Splitting drops the trailing empty entry, so "a;b;" gives [a, b]; remove() deletes
			// only the first match, and the rest is rejoined in the same form, "b;".
			List<String> playlists = new LinkedList<String>(Arrays.asList(currentEnabledPlaylistsRow.split(";")));
			playlists.remove(playlistId);
			return playlists.isEmpty() ? "" : StringUtils.join(playlists, ";") + ";";
		}

	}
	
	class LocalFilesAdapter extends BaseAdapter {
		/**
		 * Pairs of MediaStore id and title, filled by LocalTask on a worker thread and shown after
		 * its onPostExecute.
		 */
		List<Pair<Long, String>> videoIDs = new ArrayList<Pair<Long, String>>();

	    public LocalFilesAdapter() {
	 		LocalTask task = new LocalTask();
	 		task.execute(1);
	    }
	 
		public int getCount() {
	        return videoIDs.size();
	    }
	
		public String getItem(int i) {
	        return videoIDs.get(i).second;
	    }
	
		public long getItemId(int i) {
	        return videoIDs.get(i).first;
	    }

		public View getView(int position, View convertView, ViewGroup parent) {
			CheckBox chkPlaylist;
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)SelectPlaylistActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_select_playlist, parent, false);
								
				chkPlaylist = (CheckBox)convertView.findViewById(R.id.chk_playlist); 
				// Attached once per inflated view. It reads the id from the tag when it fires, so
				// a recycled row writes to its current video, not the one it was created for.
				chkPlaylist.setOnCheckedChangeListener(new OnCheckedChangeListener() {				
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							Main.getKVStorage().write((String)buttonView.getTag(), "1");
						} else {
							Main.getKVStorage().write((String)buttonView.getTag(), "0");
						}
					} 
				});
			} else {
				chkPlaylist = (CheckBox)convertView.findViewById(R.id.chk_playlist);
			}			

			chkPlaylist.setText(videoIDs.get(position).second);
			chkPlaylist.setTag(videoIDs.get(position).first.toString());
			
			String val = Main.getKVStorage().read(videoIDs.get(position).first.toString(), "0"); 
			// The tag is set before this call, so if setChecked fires the listener it writes back
			// the value just read for the same id.
			chkPlaylist.setChecked(val.equalsIgnoreCase("1"));
			
			ImageView imgSelect = (ImageView)convertView.findViewById(R.id.imgSelect);

			MemoryCacheAware<String, Bitmap> memoryCache = Utils.imageLoader.getMemoryCache();
			
			HashCodeFileNameGenerator nameGenerator = new HashCodeFileNameGenerator();
			// Local thumbnails share the image loader's memory cache, keyed by the name generated
			// from the video's MediaStore id, so two videos with the same title keep their own.
			String hashCode = nameGenerator.generate(videoIDs.get(position).first.toString());			
			Bitmap bmp = memoryCache.get(hashCode);
			if (bmp == null) {
				// Runs on the UI thread when the cache misses, for example after the cache dropped
				// the bitmap LocalTask had loaded.
				bmp = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoIDs.get(position).first, MediaStore.Video.Thumbnails.MINI_KIND, null);
				memoryCache.put(hashCode, bmp);
			}
			
			imgSelect.setImageBitmap(bmp);
			
			// Local thumbnails are set synchronously, so the row's spinner is hidden at once.
			convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
			
			return convertView;
		}
	    
		private class LocalTask extends AsyncTask<Integer, ProgressUpdateInfo, Integer> {

		    @Override
		    protected Integer doInBackground(Integer... pParams) {
		    	String[] projection = {
		    		    MediaStore.Video.Media._ID,
		    		    MediaStore.Video.Media.DATA,
		    		    MediaStore.Video.Media.TITLE
		    		};
		    	
		    	// Column indexes follow this projection: 0 is _ID and 2 is TITLE.
		    	Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,  null, null);
		    	
		    	while (c.moveToNext()) {
		    		// Loads each thumbnail only to test it. Videos for which MediaStore returns no
		    		// mini thumbnail are left out of the list.
		    		Bitmap bmp = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), c.getLong(0), MediaStore.Video.Thumbnails.MINI_KIND, null); 
		    		if (bmp != null) {
		    			videoIDs.add(new Pair<Long, String>(c.getLong(0), c.getString(2)));
		    		}
		    	}
		    	
		    	c.close();
		    	
		    	return 1;
		    }

		     @Override
		     protected void onPostExecute(Integer pResult) {
		            // The list was filled off the UI thread, so the adapter is told here, on the
		            // UI thread, before the list is shown.
		            localAdapter.notifyDataSetChanged();	            
		            
		            ((LinearLayout) findViewById(R.id.loading_local_layout)).setVisibility(View.GONE);
		            ((ListView)findViewById(R.id.singleVideos)).setVisibility(View.VISIBLE);
		     }
		}
	}
	
	private class GeneralQueryYouTubeTask extends AsyncTask<YouTubeId, ProgressUpdateInfo, PlaylistLinkFeed> {

        @Override
        protected PlaylistLinkFeed doInBackground(YouTubeId... pParams) {
            // Returns null on any failure, which onPostExecute treats as offline.
            return getUserFeed(service, Settings.YOUTUBE_FEED_URL);
        }

         @Override
         protected void onPostExecute(PlaylistLinkFeed pResult) {

                 // If the feed request failed, getUserFeed returns null and the offline panel with
                 // its refresh button is shown instead of an empty list.
                 if (pResult == null) { setOfflineMode(); return; }
                 // Replaces the list instead of adding to it, so a second query doesn't duplicate
                 // rows.
                 playlistEntries = pResult.getEntries();
                 internetAdapter.notifyDataSetChanged();
                 
         		// onPostExecute is already on the UI thread, so the runnable runs right away.
         		runOnUiThread(new Runnable() { 
        			public void run() {
        				loadingLayout.setVisibility(View.GONE);
        				        				
        				((ListView) findViewById(R.id.playListsList)).setVisibility(View.VISIBLE);        				
        			}
        		});

         }
         
 		private PlaylistLinkFeed getUserFeed(YouTubeService service, String link) {
 			PlaylistLinkFeed resultFeed = null;
 			try { 
 				resultFeed = service.getFeed(new URL(link), PlaylistLinkFeed.class);
 			} catch (Exception e) {
 				e.printStackTrace();
 			}

	 		return resultFeed;
 		}
	 }    
	
	private class ThumbnailTask extends AsyncTask<ThumbnailId, ProgressUpdateInfo, String> {
		
		protected int mId;
		protected ImageView mView;
				
        protected String doInBackground(ThumbnailId... pParams) {
            mId = pParams[0].getId();
            mView = pParams[0].getView();

            // mId is a row position. It indexes the current playlistEntries, which is replaced
            // only in onPostExecute on the UI thread.
            PlaylistLinkEntry entry = playlistEntries.get(mId);
            // cached thumbnail link of this playlist, if any
            String pictureUrl = thumbnailsLinks.get(entry.getPlaylistId());
            
            if (pictureUrl == null) {
            	try {
            		PlaylistFeed feed = getPlaylistFeed(entry);
                    // Takes the first video's second thumbnail. A null feed, an empty playlist or
                    // fewer than two thumbnails throws and lands in the catch.
                    PlaylistEntry videoEntry = feed.getEntries().get(0);
            		List<MediaThumbnail> thumbnails =  videoEntry.getMediaGroup().getThumbnails();
                	pictureUrl = thumbnails.get(1).getUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An empty link is cached like a real one, so a playlist that failed once
                    // isn't queried again while this activity lives.
                    pictureUrl = "";
                }
	    	}            
                        
            return pictureUrl;
        }

         @Override
         protected void onPostExecute(String pResult) {        	 
			// Both sides are unboxed to int. If a newer getView reused this view, the stored hash
			// differs and this stale result isn't shown.
			if (tasks.get(mView.hashCode()) == hashCode()) {
				Utils.imageLoader.displayImage(pResult, mView, getImageLoaderListener(mView));
			}

       		// remember the image link so later visits skip the GData query
     		thumbnailsLinks.put(playlistEntries.get(mId).getPlaylistId(), pResult);
         }
         
 		/**
 		 * Returns null when the request fails; the caller's catch handles the resulting exception.
 		 */
 		private PlaylistFeed getPlaylistFeed(PlaylistLinkEntry entry) {
 			String feed = entry.getFeedUrl();

 			PlaylistFeed resultFeed = null;
 			try { 
 				resultFeed = service.getFeed(new URL(feed), PlaylistFeed.class);
 			} catch (Exception e) {
 				e.printStackTrace();
 			}

	 		return resultFeed;
 		}
	 }

	private class ProgressUpdateInfo {
	 	/**
	 	 * The tasks declare this as their progress type and carry a message string in it.
	 	 */
	 	public String mMsg;

	 	public ProgressUpdateInfo(String pMsg) {
	 		mMsg = pMsg;
	 	}
	}
	
	/**
	 * The view is captured so the spinner next to that image can be found once loading ends.
	 */
	private ImageLoadingListener getImageLoaderListener(ImageView img) {
		final ImageView mImg = img;
		return new ImageLoadingListener() {
			
			public void onLoadingStarted(String imageUri, View view) {}
			
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
			
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The spinner is a sibling of the image, found through their shared parent. It is
                // hidden only on success, so after a failed or cancelled load it stays as set by
                // setWaitingState.
                View cont = (View)mImg.getParent();
                View busy = cont.findViewById(R.id.progressBar);
                busy.setVisibility(View.GONE);
				
			}
			
			public void onLoadingCancelled(String imageUri, View view) {}
		};
	}
	
	private void setWaitingState(ImageView img) {
		View cont = (View)img.getParent();        
        View busy = cont.findViewById(R.id.progressBar);
        busy.setVisibility(2);
        img.setImageBitmap(null);	
	}
	
	/**
	 * Decodes the resource on the first call and returns the same bitmap afterwards.
	 */
	private Bitmap defaultBitmap() {
		if (defaultBitmap == null)
			defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.refresh);
		
		return defaultBitmap;
	}
}
