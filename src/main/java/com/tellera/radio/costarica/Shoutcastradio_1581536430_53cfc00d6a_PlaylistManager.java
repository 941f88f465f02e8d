/*
 * Runs playlist work on an IntentService worker thread. Each load, expand or save request arrives
 * as an Intent, is handled in onHandleIntent one at a time, and ends with a local broadcast.
 * Progress is kept as a PlaylistStatus in a field and in private shared preferences, so other
 * components can query it through readStatus and the isX helpers. The latest loaded or expanded
 * playlist sits in a static field that EXPAND and SAVE read as input, so a load or
 * setCurrentPlaylist must come first. Cancel requests act at once in onStartCommand by flagging
 * the running loader or expander.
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

public class Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager extends IntentService {

	// =================
	// Constants
	// =================
	
	private static final String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536430_53cfc00d6a.PlaylistManager";
	/**
	 * Key under which the name of the current status is stored in the preferences file named by
	 * PREFS_NAME.
	 */
	private static final String STATUS_PREFS_NAME = "STATUS";
	
	private static final String ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536430_53cfc00d6a.PlaylistManager.";
		
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	/**
	 * Extra keys use a shorter prefix than actions and broadcasts, so receivers must use these
	 * constants rather than build keys from ACTION_PREFIX.
	 */
	private static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.";
	
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    
	/**
	 * Applies only when a LOAD intent carries no max-age extra: 24 * 60 * 60 * 1000 = 86,400,000
	 * ms.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;	// 24 hours
	
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	// =================
	// Variables
	// =================
	
    private LocalBroadcastManager broadcastManager;
    
	/**
	 * Mirrors the last value given to setStatus; volatile because the worker thread writes it
	 * while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    /**
     * Shared by every caller; set by setCurrentPlaylist and by the loaded and expanded broadcasts,
     * and read as the input for EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * Kept in fields so the main thread can cancel work that is in progress; each new load, save
     * or expand replaces them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Set by a cancel request on the main thread and read by the worker after loading and before
     * expanding.
     */
    private volatile boolean cancelled;
    
	// =================
	// Static methods
	// =================
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero turns off the staleness check, because loadPlaylist marks a file stale only when
        // maxAgeMillisecs > 0; without this extra the 24-hour default would apply.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
	}
	
	/**
	 * Reads the persisted status rather than the field, so it works from any component even when
	 * the service is not running; returns UNKNOWN if nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREFS_NAME)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFS_NAME, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager.currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// =================
    // Methods
	// =================
	
	public Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// LocalBroadcastManager delivers only to receivers registered in this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
	        final String action = intent.getAction();
			// Handled here on the main thread because onHandleIntent would see the cancel only
			// after the queued work ahead of it had finished.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					// The loader is cancelled by setting its state directly; the worker notices
					// through loader.isCancelled() after loadPlaylist returns.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		
		// The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public void onDestroy() {
		// A running save is left alone because savePlaylist puts the save job in the loader field;
		// loads and any expansion still pending or running are cancelled.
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
		
		if (intent == null) {
			return;
		}
		
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
        	setStatus(PlaylistStatus.LOADING);
        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
        	// A null or empty name fails at once with ERROR_LOADING; the error broadcast then
        	// carries no filename extra when the name was null.
        	if (filename == null || "".equals(filename)) {
            	setStatus(PlaylistStatus.ERROR_LOADING);
            	broadcastError(filename, null);
            	return;
        	}
        	// Returns a playlist only when the file loaded and was fresh enough; otherwise
        	// loadPlaylist has already recorded the reason, except on cancellation.
        	Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// Checked after loading because cancellation arrives from the main thread while the
			// load runs; a cancel replaces whatever status loadPlaylist set.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            	setStatus(PlaylistStatus.CANCELLED_LOADING);
            	broadcastError(filename, null);
				return;
			}
        	if (playlist != null) {
            	broadcastPlaylistLoaded(playlist, filename);
           	} else {
            	// The not-loaded broadcast carries the status recorded by loadPlaylist, such as
            	// STALE or NOT_FOUND, so receivers can tell why.
            	broadcastPlaylistNotLoaded(filename);
			}
        } else if (ACTION_EXPAND.equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);

        	// The playlist to expand comes from the static current playlist; the intent supplies
        	// only the resource ids and the save target.
        	Playlist playlistToExpand = getCurrentPlaylist();
        	
        	if (playlistToExpand == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
        	}

        	final String playlistId = playlistToExpand.id;

        	// Each id defaults to 0, and Resources.getStringArray throws
        	// Resources.NotFoundException for an id that does not exist.
        	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// Saves only when asked to and the filename is not empty; a null filename passes this
        	// test and is then rejected by savePlaylist with ERROR_SAVING.
        	final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        	Resources resources = cancelled ? null : getResources();
        	Playlist playlist;
        	if (cancelled) {
            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlistToExpand.id);
            	return;

        	} else if (playlistToExpand == null) {
            	playlist = null;

			} else if (resources == null) {
            	playlist = null;
			
            } else {
            	// The expander gets the id and name, and the description, image, author and
            	// category are copied from the source playlist before the four parallel arrays are
            	// expanded.
            	expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
            	if (expander != null) {
	            	final String[] files = resources.getStringArray(filesResId);
	            	final String[] titles = resources.getStringArray(titlesResId);
	            	final String[] descriptions = resources.getStringArray(descriptionsResId);
	            	final String[] trackTypes = resources.getStringArray(trackTypesResId);
	            	expander.description = playlistToExpand.description;
	            	expander.image = playlistToExpand.image;
	            	expander.author = playlistToExpand.author;
	            	expander.category = playlistToExpand.category;

	            	playlist = expander.expand(files, titles, descriptions, trackTypes).build();
            	} else {
            		playlist = null;
            	}
            }
        	
			// Checked after expand returns, since cancel() may have been called from the main
			// thread while expansion was running.
			if (expander != null && expander.isCancelled()) {
            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlistId);
				return;
			}
        	if (playlist != null) {
            	setStatus(PlaylistStatus.EXPANDED);
            	// AudioService is told first; broadcastPlaylistExpanded then makes the result the
            	// current playlist before it broadcasts.
            	AudioService.onPlaylistExpanded(playlist);
        		broadcastPlaylistExpanded(playlist);

            	// save expanded playlist
            	if (saveAfterExpanding) {
	        		savePlaylist(playlist, filename);
            	}
        	} else {
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, playlistId);
        	}
        } else if (ACTION_SAVE.equals(action)) {
        	// savePlaylist sets SAVING again and reports an error when there is no current
        	// playlist or no filename.
        	setStatus(PlaylistStatus.SAVING);
    		savePlaylist(getCurrentPlaylist(), intent.getStringExtra(Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager.EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
        }
	}
	
	/**
	 * Example: with maxAgeMillisecs 86,400,000 and a file timestamp 25 hours before now, age is
	 * 90,000,000 ms, so the status becomes STALE and null is returned. A timestamp later than now
	 * gives a negative age, which is also STALE. The value of now is taken before load runs.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
    	PlaylistStatus status;
    	loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
				final long now = System.currentTimeMillis();
            	loader.load(this, filename);
            	if (!loader.isCancelled() && !loader.hasFailed()) {
                	final long age = now - loader.timestamp;
            		if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                		setStatus(PlaylistStatus.STALE);
                	} else {
                		playlist = loader.getPlaylist(this);
                		status = PlaylistStatus.FRESH;
                    	setStatus(status);
                	}
            	} else if (loader.hasFailed()) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            	}
            } catch (FileNotFoundException fnfe) {
            	status = PlaylistStatus.NOT_FOUND;
            	setStatus(status);

            } catch (IOException ioe) {
            	ioe.printStackTrace();
            	status = PlaylistStatus.ERROR_LOADING;
            	setStatus(status);
            }
        }
        return playlist;
	}
	
	/**
	 * Makes the playlist current and hands it to AudioService before the broadcast goes out, so
	 * receivers can fetch it with getCurrentPlaylist.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
	    	Intent intent = new Intent();
	        intent.setAction(BROADCAST_PLAYLIST_LOADED);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager.currentPlaylist = playlist;
	        AudioService.onPlaylistLoaded(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
	    	Intent intent = new Intent();
	        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        Shoutcastradio_1581536430_53cfc00d6a_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
    	Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so it reports the reason that loadPlaylist set just before.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The playlist is saved through a PlaylistLoader that wraps it and is held in the loader
	 * field; with the status set to SAVING, onDestroy leaves it running.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
	    	broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			
		} catch(IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
	    	broadcastError(filename, null);
		}
	}
	
	/**
	 * Updates the in-memory field and the persisted copy together, so readStatus in other
	 * components agrees with what the broadcasts report.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_PREFS_NAME, status);
	}
	
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously, so the status is stored before the next broadcast
				// is sent.
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
    	Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra holds the enum name; filename and playlist id are added only when they
		// are not null.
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
