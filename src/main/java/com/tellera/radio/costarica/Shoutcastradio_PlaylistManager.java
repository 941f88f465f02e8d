/*
 * Runs playlist load, expand and save jobs one at a time on a worker thread and reports each
 * outcome as a local broadcast. onHandleIntent dispatches on the intent action to loadPlaylist, a
 * Playlist.PlaylistExpander or savePlaylist. Each status change goes through setStatus into a
 * volatile field and into private preferences, which readStatus and the isExpanding-style helpers
 * read from anywhere in the app. EXPAND and SAVE operate on the static lastPlaylist, so a
 * successful LOAD or setLastPlaylist must come first. CANCEL is caught in onStartCommand and flags
 * the running loader or expander, which the worker checks after each step.
 */
package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_PlaylistManager extends IntentService {
	/**
	 * onHandleIntent dispatches on these action strings, and onStartCommand also catches CANCEL
	 * before it is queued.
	 */
	private static final String ACTION_LOAD = "com.radiodev.radio.costarica.Shoutcastradio_1581536430_8918e44a0e.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.radiodev.radio.costarica.Shoutcastradio_1581536430_8918e44a0e.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.radiodev.radio.costarica.Shoutcastradio_1581536430_8918e44a0e.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.radiodev.radio.costarica.Shoutcastradio_1581536430_8918e44a0e.PlaylistManager.action.CANCEL";
	/**
	 * These local broadcast actions report each outcome, and every one is sent with
	 * CATEGORY_DEFAULT.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.radiodev.radio.costarica.Shoutcastradio_1581536430_8918e44a0e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.radiodev.radio.costarica.Shoutcastradio_1581536430_8918e44a0e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.radiodev.radio.costarica.Shoutcastradio_1581536430_8918e44a0e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.radiodev.radio.costarica.Shoutcastradio_1581536430_8918e44a0e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.radiodev.radio.costarica.Shoutcastradio_1581536430_8918e44a0e.PlaylistManager.broadcast.ERROR";
	/**
	 * This private preferences file holds the persisted status under KEY_STATUS.
	 */
	private static final String PREFS_NAME = "com.radiodev.radio.costarica.Shoutcastradio_1581536430_8918e44a0e.PlaylistManager";

	/**
	 * All extra keys share this prefix, which getExtraPrefix exposes so callers can build the same
	 * keys.
	 */
	private static final String EXTRA_PREFIX = "com.radiodev.radio.costarica.PlaylistManager.";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX
			+ "extra.FILENAME";
	/**
	 * A value of zero or less turns off the age check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX
			+ "extra.STATUS";
	/**
	 * These are resource IDs of string arrays handed to the expander, and each defaults to 0 when
	 * absent from the intent.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "extra.SAVE_AFTER_EXPANDING";
	
	private static final String KEY_STATUS = "STATUS";

	private LocalBroadcastManager broadcastManager;
	/**
	 * This field mirrors the persisted status and is volatile because the worker writes it while
	 * onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Being static, it outlives each service instance, so a later EXPAND or SAVE intent still
	 * finds the playlist from an earlier LOAD.
	 */
	private static Playlist lastPlaylist;
	
	/**
	 * Each operation replaces these objects, and they are volatile so onStartCommand and onDestroy
	 * on the main thread can flag them cancelled while the worker runs.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	public static String getExtraPrefix() {
		return EXTRA_PREFIX;
	}
	
	/**
	 * Max age 0 makes loadPlaylist skip the age check, so the file loads regardless of its
	 * timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

	public Shoutcastradio_PlaylistManager() {
		super("Shoutcastradio_1581536430_8918e44a0e_PlaylistManager");
	}

	/**
	 * Load the playlist from a file if possible. If the playlist is older than
	 * <code>maxAgeMillis</code> milliseconds, it is not loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (loader != null) {
	    	try {
	    		// if playlist file is not too old then load it
	    		long now = System.currentTimeMillis();
	    	    
	    	    // Besides throwing I/O errors, load can end cancelled or failed, which is checked
	    	    // through the loader's state below.
	    	    loader.load(this, filename);
	    	    
	    	    if (!loader.isCancelled() && !loader.hasFailed()) {
	    		    // Example: a file stamped two days ago with maxAgeMillis of one day gives
	    		    // ageMillis near 172,800,000, above 86,400,000, so the status becomes STALE
	    		    // and null is returned. A negative age, meaning a timestamp in the future,
	    		    // counts as stale too.
	    		    long ageMillis = now - loader.timestamp;
	    		    
	    		    if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
	    		        setStatus(PlaylistStatus.STALE);
	    		        
	    		        return playlist;
	    		    }
	    		    
	    		    playlist = loader.getPlaylist(this);
	    		    setStatus(PlaylistStatus.FRESH);
	    		}
	    		else if (loader.hasFailed()) {
	    		    setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
	        }
	        catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

        return playlist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// It reads the same file saveStatus writes, so the worker's progress can be seen from any
		// context in the app. It returns UNKNOWN when no status was ever saved.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		if ((prefs != null) && (prefs.contains(KEY_STATUS))) {
			String statusName = prefs.getString(KEY_STATUS,
					PlaylistStatus.UNKNOWN.name());

			// valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
	}

	static void setLastPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}
	
	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
    	// Success sets SAVED and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
    	// filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
    	if (playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
    		
    		// A loader wrapping the existing playlist does the writing. Because status is SAVING,
    		// onDestroy leaves this loader running.
    		loader = new Playlist.PlaylistLoader(playlist);
    		
    		if (loader == null) {
    			return;
    		}
    		
    		try {
    			loader.save(this, filename);
    			setStatus(PlaylistStatus.SAVED);
    			broadcastPlaylistSaved(filename);
    			
    			return;
    		}
    		catch (IOException e) {
    			e.printStackTrace();
    		}
    	}

    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		// These helpers read the persisted status, so any component can query progress without a
		// reference to the service instance.
		PlaylistStatus status = readStatus(contextWrapper);

		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}
	
	private void setStatus(PlaylistStatus status) {
		// Every transition goes through here, which keeps the field and the preferences file in
		// step.
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override public void onDestroy() {
		// This flags an unfinished load or expand as cancelled before the service goes away,
		// except a loader that is saving.
		if ((status != PlaylistStatus.SAVING) && (loader != null) &&
				(loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((expander != null) && (expander.isPending() ||
				expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService queues intents, so onHandleIntent would only see CANCEL after the current
		// job finished. Handling it here on the main thread lets the worker notice it mid-job.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}
		
		// Passing the intent on also queues CANCEL, which then reaches the empty branch in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Only CANCEL sets this flag and nothing resets it, so it affects every later LOAD and EXPAND
	 * handled by this instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Playlist playlist;
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The age defaults to one day when the caller did not set one.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
			
				// A missing or empty filename fails before any loader is created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
			
				playlist = loadPlaylist(filename, maxAgeMillis);
				
				// This is checked after loading because a cancel can arrive from the main thread
				// at any point during the load.
				if (cancelled ||
						((loader != null) && (loader.isCancelled())) ||
						((expander != null) && (expander.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
		
				if (playlist != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The playlist is stored before AudioService and receivers are notified, so a
					// following EXPAND or SAVE finds it.
					lastPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(loadedIntent);
				}
				else {
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND works on the playlist from the last LOAD or setLastPlaylist, and without
				// one it fails at once.
				playlist = getLastPlaylist();
				
				if ((playlist == null)) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				final String playlistId = playlist.id;
				Playlist expandedPlaylist = null;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving after expansion needs the flag and a filename that is not empty. A null
				// filename passes this test but is then rejected by savePlaylist with
				// ERROR_SAVING.
				final boolean saveAfterExpanding = (! "".equals(filename)) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else {
					if (playlist != null) {
						Resources res = getResources();
						
						if (res != null) {
							// The expander starts from the source playlist's id and title and
							// copies its description, image URL, author and language. It then
							// builds a new playlist from the four parallel resource arrays.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								expander.author = playlist.author;
								expander.language = playlist.language;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					else {
						expandedPlaylist = null;
					}
				}
				
				// A cancelled expansion is caught here, so its result is discarded rather than
				// published.
				if ((expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
		
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					Intent expandedIntent = new Intent();
					expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces lastPlaylist, so a later SAVE writes the
					// expanded version.
					lastPlaylist = expandedPlaylist;
					expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(expandedIntent);
					
					if (saveAfterExpanding) {
						// The save runs in the same worker call after the EXPANDED broadcast, so
						// the status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
						savePlaylist(expandedPlaylist, filename);			
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}			
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again when its inputs are valid.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(getLastPlaylist(),
						intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Save <code>status</code> under <code>key</code> in the <code>SharedPreferences</code>.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
	
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread before setStatus returns.
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		// This is sent only after a successful write and carries the saved filename.
		Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
    }
	
	private void broadcastError(String filename, String playlistId) {
		// The broadcast carries the current status name so receivers can tell which step failed or
		// was cancelled. The filename and playlist id are added only when they are non-null.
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
}
