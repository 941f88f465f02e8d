/*
 * A background intent service loads a playlist from a file, expands the current playlist with
 * string-array resources, and saves it back, handling one request at a time on a worker thread.
 * onHandleIntent picks the branch from the intent action and reports each outcome as a local
 * broadcast. The most recent playlist lives in a static field, so an expand or save request needs
 * an earlier load or a setCurrentPlaylist call. Every status change is written to
 * SharedPreferences, which lets the static isLoading, isSaving and isExpanding checks work from
 * any component. Cancel requests are caught in onStartCommand, which runs on the main thread and
 * can interrupt work in progress.
 */
package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581536426_dc4b35f0f3_PlaylistManager extends IntentService {
	// Actions.
	private static final String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager.action.CANCEL";
	private static final String ACTION_LOAD   = "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE   = "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager.action.SAVE";
	
	// Broadcasts.
	private static final String BROADCAST_PLAYLIST_LOADED     = "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED   = "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED      = "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR               = "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager.broadcast.ERROR";
	
	// Extras.
	private static final String EXTRA_DESCRIPTIONS_RES_ID       = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILENAME                  = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID              = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS         = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID               = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING      = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS                    = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
	private static final String EXTRA_TITLES_RES_ID             = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID        = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	// Shared prefs keys.
	private static final String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Static, so a later service instance can still reach a playlist loaded by an earlier one. A
	 * load sets it, an expand reads it and then replaces it with the expanded result, and a save
	 * writes it out.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent works on the IntentService worker thread.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * In-memory copy of the last status passed to setStatus; broadcasts read it to report why
	 * something failed.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * A maximum age of 0 turns off the staleness check in loadPlaylist, so any readable file is
	 * accepted.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536426_dc4b35f0f3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet. Stored values are always written with
	 * name(), so valueOf turns them back into the same enum constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			s = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return s;
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as loading here, and isSaving counts it as saving too, because an
	 * expand request may end with a save.
	 */
	static boolean isLoading(final ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(final ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		Shoutcastradio_1581536426_dc4b35f0f3_PlaylistManager.currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public static String getPrefix() {
		return "com.tellera.radio.costarica.Shoutcastradio_1581536426_dc4b35f0f3.PlaylistManager.";
	}
	
	public Shoutcastradio_1581536426_dc4b35f0f3_PlaylistManager() {
		super("Shoutcastradio_1581536426_dc4b35f0f3_PlaylistManager");
	}
	
	/**
	 * Sends the current status name so a receiver can tell why the request failed. Filename and
	 * playlist id are added only when known.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns the playlist only when the load succeeded and the file is fresh; otherwise it
	 * returns null and the reason is left in status.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				// Taken before load, so the time spent loading is not added to the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp; 
					
					// Example: with maxAge 86,400,000 (24 h) and a file timestamp 25 h before now,
					// age is 90,000,000, which is above maxAge, so the result is STALE and null is
					// returned. A negative age means the timestamp lies in the future, and it is
					// also treated as stale.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During a save the loader field holds the save job (see savePlaylist), so it is not
		// cancelled and the write can finish.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
    @Override
	protected void onHandleIntent(final Intent intent) {
    	if (intent != null) {
    		String action = intent.getAction();
    		
    		if (ACTION_LOAD.equals(action)) {
    			setStatus(PlaylistStatus.LOADING);
    			String filename = intent.getStringExtra(EXTRA_FILENAME);
    			Playlist playlist = null;
    			Intent i = null;
    			// The 24-hour default applies only when the extra is missing; createLoadIntent
    			// always sends 0.
    			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
    			
    			if (filename != null && !"".equals(filename)) {
    				playlist = loadPlaylist(filename, maxAge);
    				
    				// This check comes before the null check because a cancelled load also returns
    				// null and must be reported as cancelled, not as not loaded.
    				if (cancelled ||
    					(loader != null && loader.isCancelled()) ||
    					(expander != null && expander.isCancelled())) {
    					setStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(filename, null);
    				} else if (playlist != null) {
    					// Inform any listeners that we have loaded the playlist.
						if (playlist != null) {
    						i = new Intent();
    						i.setAction(BROADCAST_PLAYLIST_LOADED);
    						i.addCategory(Intent.CATEGORY_DEFAULT);
    						// The static playlist and AudioService are updated before the
    						// broadcast, so receivers that call getCurrentPlaylist see the new
    						// playlist.
    						currentPlaylist = playlist;
    						AudioService.onPlaylistLoaded(playlist);
    						i.putExtra(EXTRA_FILENAME, filename);
    						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    						broadcastManager.sendBroadcast(i);
    					}
					} else {
						i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(i);
					}
    			} else {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    			}
    		} else if (ACTION_EXPAND.equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
    			// Takes a local copy so the whole expansion works on one playlist, even if
    			// setCurrentPlaylist changes the static field meanwhile.
    			Playlist channelPlaylist = currentPlaylist;
    			
    			if (channelPlaylist != null) {
	    			String channelPlaylistId = channelPlaylist.id;
	    			Playlist expandedPlaylist = null;
	    			String[] files;
	    			String[] descriptions;
	    			int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	    			int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	    			String filename;
	    			String[] titles;
					String[] types;
	    			int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	    			int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	    			
	    			filename = intent.getStringExtra(EXTRA_FILENAME);
	    			// Saves only when the caller asked for it and the filename is not empty. A
	    			// missing filename still passes this check, and savePlaylist then reports
	    			// ERROR_SAVING.
	    			boolean save = !"".equals(filename) &&
	    						   intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	    			
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, channelPlaylist.id);
						return;
					} else if (channelPlaylist != null) {
						Resources res = getResources();
						
						if (res != null) {
							expander = new Playlist.PlaylistExpander(channelPlaylist.id, channelPlaylist.title);
							
							if (expander != null) {
								files = res.getStringArray(filesId);
								titles = res.getStringArray(titlesId);
								descriptions = res.getStringArray(descriptionsId);
								types = res.getStringArray(trackTypesId);
								expander.creator = channelPlaylist.creator;
								expander.info = channelPlaylist.info;
								expander.annotation = channelPlaylist.annotation;
								expander.image = channelPlaylist.image;
								// The four resource arrays go to the expander together, and the
								// cover fields are copied from the channel playlist so the
								// expanded playlist keeps them.
								expandedPlaylist = expander.expand(files, titles, descriptions, types).build();
							}
						}
					} 
					
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, channelPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						// Inform any listeners that we have expanded the playlist.
						if (expandedPlaylist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the loaded one, so a later
							// ACTION_SAVE without expansion writes the expanded version.
							currentPlaylist = expandedPlaylist;
							i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(i);
						}
						
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, channelPlaylistId);
					}
    			} else {
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError(null, null);
    			}
    		} else if (ACTION_SAVE.equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
    			// Saves whatever currentPlaylist holds now; if it is null, savePlaylist reports
    			// ERROR_SAVING.
    			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    		} else if (ACTION_CANCEL.equals(action)) {
    			// Cancelling is handled in onStartCommand.
    		}
    	}
	}
    
    @Override
	public int onStartCommand(final Intent intent, final int flags, final int startid) {
    	if (intent != null) {
    		String action = intent.getAction();
    		
    		// Runs on the main thread before the intent is queued, so it can stop a load or expand
    		// that is already running on the worker thread.
    		if (ACTION_CANCEL.equals(action)) {
    			cancelled = true;
    			
    			if (loader != null) {
    				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
    			
    			if (expander != null) {
    				expander.cancel();
    			}
    			
    			stopSelf();
    		}
    	}
    	
		// The cancel intent is still queued, and it reaches onHandleIntent, where it has no
		// effect.
		return super.onStartCommand(intent, flags, startid);
    }
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Reuses the loader field for the save job, which is what the SAVING check in
			// onDestroy protects.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader == null) {
				return;
			}
			
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
    
    /**
     * Every status change goes through here, so the in-memory field and the stored value stay the
     * same.
     */
    private void setStatus(final PlaylistStatus newStatus) {
    	status = newStatus;
    	saveStatus(PREF_STATUS, newStatus);
    }
    
    private void saveStatus(final String key, final PlaylistStatus value) {
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
    	if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows is sent.
				editor.commit();
			}
		}
    }
}
