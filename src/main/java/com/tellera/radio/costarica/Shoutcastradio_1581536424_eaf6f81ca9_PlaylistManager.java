/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * keeps the result in a static current playlist, and reports each outcome as a local broadcast.
 * Every step records a PlaylistStatus both in a field and in shared preferences, so static helpers
 * such as readStatus can check progress without a service instance. A load sets the current
 * playlist; an expand reads it, replaces it, and can save the result; a save writes it to a file.
 * Cancel requests are handled in onStartCommand on the main thread, so they reach the running
 * loader or expander without waiting in the queue.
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

public class Shoutcastradio_1581536424_eaf6f81ca9_PlaylistManager extends IntentService 
{
    private static final String ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536424_eaf6f81ca9.PlaylistManager.";

    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /**
     * Extras use their own prefix, which differs from ACTION_PREFIX used by request and broadcast
     * actions.
     */
    public static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * A value of zero or less turns off the age check; if the extra is absent, onHandleIntent uses
     * one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    
    /**
     * The status is stored in this preferences file under the key "STATUS".
     */
    public static final String statePreferencesFile = "com.tellera.radio.costarica.Shoutcastradio_1581536424_eaf6f81ca9.PlaylistManager";

    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy cancel it from the main thread while the
     * worker thread runs it.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Set only by ACTION_CANCEL and never cleared here, so a load or expand handled later by the
     * same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so it outlives each service instance and is shared with getCurrentPlaylist,
     * setCurrentPlaylist and every ACTION_EXPAND and ACTION_SAVE.
     */
    private static Playlist currentPlaylist;
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }

    /**
     * Reads the value that setStatus persisted, possibly from an earlier service instance, and
     * returns UNKNOWN if none has been saved yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(statePreferencesFile, 0);
        if (settings != null) {
            if (settings.contains("STATUS")) {
                result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
    	return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 turns off the staleness check, so any saved playlist that can be read loads
     * as FRESH.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536424_eaf6f81ca9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }        

    public Shoutcastradio_1581536424_eaf6f81ca9_PlaylistManager() {
        super("Shoutcastradio_1581536424_eaf6f81ca9_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }     
    
    @Override
    public void onDestroy() {
        // While saving, the loader holds the playlist being written, so it is not marked
        // cancelled; a pending or running expander is always cancelled.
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
       if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, this gives 24*3600*1000 = 86,400,000 ms, so playlists
                // older than one day are STALE.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*3600*1000);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked after loading because a cancel can arrive mid-load; an expander
                    // cancelled earlier also makes this load count as cancelled.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                    	if (playlist != null) {
                            Intent overIntent = new Intent();
                            overIntent.setAction(PLAYLIST_LOADED);
                            overIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before AudioService and the receivers are told, so their
                            // calls to getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            overIntent.putExtra(EXTRA_FILENAME, filename);
                            overIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(overIntent);
                        }
                    } else {
                        Intent overIntent = new Intent();
                        overIntent.setAction(PLAYLIST_NOT_LOADED);
                        overIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing loaded.
                        overIntent.putExtra(EXTRA_STATUS, status.name());
                        overIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(overIntent);
                    }
                } else {
                	// Reached for a null or empty filename, without trying to load.
                	setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
                // Needs a previous load or setCurrentPlaylist; without one, the request ends as
                // ERROR_EXPANDING with no playlist id.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                	// IDs of string-array resources, passed to expand in the order files, titles,
                	// descriptions, track types.
                	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // For example, a filename of "" gives false. A missing filename (null) passes
                    // this test, but savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean save2 = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist2 = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                    	Resources resources = getResources();
                    	if (resources != null) {
                    		// Kept in the field so that onStartCommand and onDestroy can cancel it
                    		// while expand runs.
                    		expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    		if (expander != null) {
	               	    	    String[] files = resources.getStringArray(filesResId);
	               	    	    String[] titles = resources.getStringArray(titlesResId);
	    	            	    String[] descriptions = resources.getStringArray(descriptionsResId);
	    	            	    String[] trackTypes = resources.getStringArray(trackTypesResId);

	    	            	    // Copies these from the current playlist so the expanded playlist
	    	            	    // keeps the same header, source, format and options.
	    	            	    expander.header = playlist.header;
	    	            	    expander.source = playlist.source;
	    	            	    expander.format = playlist.format;
	    	            	    expander.options = playlist.options;

	    	            	    playlist2 = expander.expand(files, titles, descriptions, trackTypes).build();
	    	                } 
                    	}
                    }
                    // A cancel during expand ends here, even if expand returned a result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist2 != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist2);
                        if (playlist2 != null) {
                            Intent overIntent = new Intent();
                            overIntent.setAction(PLAYLIST_EXPANDED);
                            overIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the current playlist, so a later ACTION_SAVE writes the
                            // expanded one.
                            currentPlaylist = playlist2;
                            overIntent.putExtra(EXTRA_PLAYLIST_ID, playlist2.id);
                            broadcastManager.sendBroadcast(overIntent);
                        }
                        // Runs after the expanded broadcast; the status then moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (save2) {
                            savePlaylist(playlist2, filename);
                        }
                    } else {
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist itself reports ERROR_SAVING when no playlist is loaded or the
                // filename is null or empty.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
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
        return super.onStartCommand(intent, flags, startId);
    }
	
	/**
	 * Returns a playlist only when it is loaded and fresh, with the status set to FRESH; in every
	 * other case it returns null and leaves a status that explains why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
        // Stored in the field before loading, so a cancel arriving during load can mark it
        // CANCELLED.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so time spent loading does not add to the age. For example, a
                // max age of 86,400,000 with a timestamp 90,000,000 ms before now gives STALE.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A loader that is cancelled leaves the status at LOADING and returns null; one
                // that failed without throwing sets ERROR_LOADING and returns null.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // A positive max age rejects playlists older than it or dated in the future
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    	setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
            	// A missing file gets its own status rather than ERROR_LOADING.
            	setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING with an
     * error broadcast; only a successful write broadcasts PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so onDestroy, seeing SAVING, leaves this write running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Persists the status so that readStatus, called from outside the service, sees the same
        // value.
        saveStatus("STATUS", newStatus);
    }

    private void saveStatus(final String statusKey, final PlaylistStatus newStatus) {
        SharedPreferences settings = getSharedPreferences(statePreferencesFile, 0);
        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                settingsEditor.putString(statusKey, newStatus.name());
                // commit writes synchronously, so a readStatus call right after this returns the
                // new value.
                settingsEditor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent overIntent = new Intent();
        overIntent.setAction(PLAYLIST_SAVED);
        overIntent.addCategory(Intent.CATEGORY_DEFAULT);
        overIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(overIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent overIntent = new Intent();
        overIntent.setAction(ERROR);
        overIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status lets receivers tell a cancel (CANCELLED_*) from a failure (ERROR_*,
        // NOT_FOUND).
        overIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	overIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	overIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(overIntent);
    }
}
