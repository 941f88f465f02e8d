/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a saved
 * playlist file and rejects it when it is older than a maximum age. EXPAND builds a fuller
 * playlist from four string-array resources and can save it afterwards. SAVE writes the held
 * playlist to a file. CANCEL is acted on at once in onStartCommand on the main thread, where it
 * flags the running loader or expander. Every step goes through setStatus, which keeps the status
 * in a field and commits it to private SharedPreferences, so the static is... helpers can read it
 * from other components. The current playlist lives in a static field shared across intents, and
 * results go out as local broadcasts, with AudioService told of each loaded or expanded playlist.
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

public class Shoutcastradio_1581536429_7c2f077a55_PlaylistManager extends IntentService {
	
	/**
	 * Holds the last value given to setStatus. It is volatile because onDestroy reads it on the
	 * main thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus	status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the main thread by a CANCEL intent and read by the worker after a load and before an
	 * expand. Nothing shown here sets it back to false.
	 */
	private volatile boolean 		cancelled;
	
	/**
	 * Loader for the current load or save. It is kept in a field so that onStartCommand and
	 * onDestroy can mark it CANCELLED from the main thread.
	 */
	private volatile Playlist.PlaylistLoader 	loader;
	
	/**
	 * Expander for the current EXPAND. It is kept here so that cancel() can be called from the
	 * main thread while expand runs on the worker.
	 */
	private volatile Playlist.PlaylistExpander 	expander;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so a playlist loaded by one intent stays available to later EXPAND and SAVE intents,
	 * even after this service instance is destroyed, as long as the process lives.
	 */
	private static Playlist loadedPlaylist;
	
	public Shoutcastradio_1581536429_7c2f077a55_PlaylistManager() {
		// The name given to super names the worker thread that runs onHandleIntent.
		super("Shoutcastradio_1581536429_7c2f077a55_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Local broadcasts reach only receivers registered in this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			// CANCEL has to be handled here, because onHandleIntent takes intents one after
			// another, so a queued CANCEL would only be seen after the work it is meant to stop.
			// The intent is still passed on to super and reaches onHandleIntent, which has no
			// branch for it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service also leads to onDestroy, which cancels whatever loader or
				// expander is still pending or running.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING, the loader is writing a file, so onDestroy leaves it to
		// finish and only cancels a loader that is loading.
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
	protected void onHandleIntent(Intent intent) {
		final String action;
		
		if (intent == null) {
			return;
		} else {
			action = intent.getAction();
		}
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// When the extra is missing, the limit defaults to 24 hours. newLoadIntent passes 0,
			// which loadPlaylist treats as no limit.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}
			
            final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
            
            // Any cancel overrides the result, so even a playlist that loaded successfully is
            // reported as CANCELLED_LOADING. A cancelled loader leaves the status at LOADING, and
            // this check is what replaces it.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
            } 

            if (playlist != null) {
            	
            	if (playlist != null) {
    				final Intent broadcastIntent = new Intent();
    				
    				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    				
    				// The playlist is stored before the broadcast is sent, so a receiver that
    				// calls getLoadedPlaylist gets this playlist.
    				loadedPlaylist = playlist;
    				AudioService.onPlaylistLoaded(playlist);
    				
					broadcastIntent.putExtra(Shoutcastradio_1581536429_7c2f077a55_PlaylistManager.EXTRA_FILENAME, fileName);
					broadcastIntent.putExtra(Shoutcastradio_1581536429_7c2f077a55_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
    				
    				broadcastManager.sendBroadcast(broadcastIntent);
            	}
            	
				return;
            }
            
			// The status sent is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
			final Intent broadcastIntent = new Intent();
			
			broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_STATUS,  status.name());
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
			
			broadcastManager.sendBroadcast(broadcastIntent);

			return;
			
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// EXPAND works only on a playlist already held from a LOAD or from setLoadedPlaylist.
			// Without one, it fails with ERROR_EXPANDING and sends no id.
			final Playlist playlist = loadedPlaylist;

            if (playlist == null) {
            	final String playlistId = null;		
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, playlistId);
            	return;
            }
            
			final String playlistId = playlist.id;			

            // Each extra names a string-array resource, and a missing extra gives id 0. expand
            // receives the four arrays side by side.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			
            // The save needs both the flag and a file name that is not empty. A null name passes
            // this test, and savePlaylist then refuses it with ERROR_SAVING.
            final boolean doSave = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            
            Playlist expandedPlaylist = null;
            
            if (cancelled) {
            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlistId);
            	return;
            } else if (playlist != null) {
	        	final Resources resources = getResources();
	
	            if (resources != null) {
	            	expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
	            	
	            	if (expander != null) {
	            		final String[] files = resources.getStringArray(filesResId);
	            		final String[] titles = resources.getStringArray(titlesResId);
	            		final String[] descriptions = resources.getStringArray(descriptionsResId);
	            		final String[] trackTypes = resources.getStringArray(trackTypesResId);
	
	            		// The expander is built with only the id and title, so the remaining
	            		// metadata is copied over from the loaded playlist.
	            		expander.description = playlist.description;
	            		expander.genre = playlist.genre;
	            		expander.imagePath = playlist.imagePath;
	            		expander.website = playlist.website;
	            		expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
	            	}
	            }
            }
            
            // Checked after expand returns, so a cancel that arrives during expansion turns any
            // result into CANCELLED_EXPANDING.
            if (expander != null && expander.isCancelled()) {
            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlistId);
            	return;
            }
            
            if (expandedPlaylist != null) {
            	setStatus(PlaylistStatus.EXPANDED);

            	AudioService.onPlaylistExpanded(expandedPlaylist);
            	
            	if (expandedPlaylist != null) {
    				final Intent broadcastIntent = new Intent();
    				
    				broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    				
    				// The expanded playlist replaces the loaded one, so a later SAVE without a new
    				// LOAD writes the expanded form.
    				loadedPlaylist = expandedPlaylist;
    				
					broadcastIntent.putExtra(Shoutcastradio_1581536429_7c2f077a55_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
    				
    				broadcastManager.sendBroadcast(broadcastIntent);
            	}
            	
            	// The save runs after the EXPANDED broadcast, so receivers hear of the expansion
            	// before the file is written.
            	if (doSave) {
	            	savePlaylist(expandedPlaylist, fileName);
            	}
            } else {
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, playlistId);
            }
            return;

		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			// SAVE writes whatever playlist is held statically at this moment. If none is held,
			// savePlaylist reports ERROR_SAVING.
			final Playlist playlist = loadedPlaylist;
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			
			savePlaylist(playlist, fileName);
		}
	}

	/**
	 * Writes the playlist through a PlaylistLoader that wraps it. The loader is stored in the
	 * field, and because the status is SAVING at that point, onDestroy lets it finish. Success
	 * sends PLAYLIST_SAVED with the file name. An IOException is printed and reported as
	 * ERROR_SAVING.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
        
		setStatus(PlaylistStatus.SAVING);

		// This replaces any loader left over from an earlier LOAD, so a later CANCEL acts on this
		// save.
		loader = new Playlist.PlaylistLoader(playlist);
		
		if (loader == null) {
			return;
		}

		try {
			loader.save(Shoutcastradio_1581536429_7c2f077a55_PlaylistManager.this, fileName);
			
			setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
			
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * Returns the playlist only when the file loads and is young enough, and the status is then
	 * FRESH. Otherwise it returns null and leaves the status at STALE, NOT_FOUND or ERROR_LOADING.
	 * A cancelled loader returns null without changing the status.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
		
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (loader != null) {
			try {
				// Taken before load, so time spent loading does not count toward the age.
				final long now = System.currentTimeMillis();
				
				loader.load(this, fileName);
				
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}
				
				// Example: with a maximum age of 86,400,000 and a file stamped 90,000,000 ms
				// before now, the age exceeds the limit and the result is STALE. A stamp later
				// than now gives a negative age and is also STALE. A maximum age of 0 or below
				// turns the check off.
				long playlistAge = now - loader.timestamp;
				
				if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
					// too old
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				
				// The playlist is built only after the age check passes, so a stale file is never
				// turned into a Playlist.
				playlist = loader.getPlaylist(this);
				
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * The status is persisted with commit, which writes synchronously on this worker thread. Other
	 * components reading through loadStatus therefore see each status before the next step begins.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;

		writeStatus(STATUS_KEY, status);
	}
	
	private void writeStatus(String key, PlaylistStatus status) {
		
		SharedPreferences prefs = getSharedPreferences(MANAGER_PREF_KEY, Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status that setStatus persisted, and returns UNKNOWN when nothing has been written
	 * yet.
	 */
	static PlaylistStatus loadStatus(final ContextWrapper wrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = wrapper.getSharedPreferences(MANAGER_PREF_KEY, Context.MODE_PRIVATE);
		
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	private void broadcastPlaylistSaved(final String fileName) {
		final Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(Shoutcastradio_1581536429_7c2f077a55_PlaylistManager.EXTRA_FILENAME, fileName);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The status name comes from the field, so callers must call setStatus before this method for
	 * the broadcast to carry the right reason.
	 */
	private void broadcastError(String fileName, String playlistId) {
		final Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS,  status.name());
		
		if (fileName != null) {
			broadcastIntent.putExtra(Shoutcastradio_1581536429_7c2f077a55_PlaylistManager.EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(Shoutcastradio_1581536429_7c2f077a55_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The persisted status is read fresh on each call, so the answer reflects the last step any
	 * instance of this service reached.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
		
		PlaylistStatus status = loadStatus(wrapper);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
		
		PlaylistStatus status = loadStatus(wrapper);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper wrapper) {
		
		PlaylistStatus status = loadStatus(wrapper);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		Shoutcastradio_1581536429_7c2f077a55_PlaylistManager.loadedPlaylist = playlist;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/* package */ static Intent newLoadIntent(final Context context, final String fileName) {
		// Creates a LOAD intent with a maximum age of 0, so the file is accepted whatever its
		// timestamp.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536429_7c2f077a55_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

    // Constants:
	
    // Intent actions
    //
    public final static String ACTION_LOAD = "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager.action.LOAD"; 
    public final static String ACTION_SAVE = "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager.action.SAVE"; 
    public final static String ACTION_EXPAND = "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager.action.EXPAND";
    public final static String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager.action.CANCEL";
    public static String getKeyPrefix() {
    	return "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager.";
    }
    
    // Broadcast for Intent actions
    //
    public final static String BROADCAST_ERROR = "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager.broadcast.ERROR";
    public final static String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";   
    
    // Extra keys for Broadcast intents
    //
    public final static String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
    public final static String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
    
    // Extra keys for expand intent
    //
    public final static String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; 
    
    // Extra keys for load intent
    //
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Key under which the status name is stored in the preferences file named by MANAGER_PREF_KEY.
     */
    public final static String STATUS_KEY = "STATUS";
    
    public final static String MANAGER_PREF_KEY = "com.tellera.radio.costarica.Shoutcastradio_1581536429_7c2f077a55.PlaylistManager";
    
    // 24 hours
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
}
