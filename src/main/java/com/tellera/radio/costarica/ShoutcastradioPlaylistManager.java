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

/**
 * An <code>IntentService</code> subclass for handling asynchronous loading,
 * expanding and saving of Playlist objects.
 */
public class ShoutcastradioPlaylistManager extends IntentService {
    private static final String action_PLAYLIST_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String action_PLAYLIST_NOT_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String action_PLAYLIST_EXPANDED = "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String action_PLAYLIST_SAVED = "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String action_LOAD = "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager.action.LOAD";
    private static final String action_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager.action.CANCEL";
    private static final String action_EXPAND = "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager.action.EXPAND";
    private static final String action_SAVE = "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager.action.SAVE";
    private static final String action_ERROR = "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys use this prefix, not getActionPrefix(); senders and receivers must build keys
     * from it.
     */
    private static final String intentPrefix = "com.tellera.radio.costarica.PlaylistManager.extra.";
    private static final String prefsKey = "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager";
    private static final String prefsStatusKey = "STATUS";
    /**
     * Static, so the playlist outlives this service instance and is shared with
     * getCurrentPlaylist() callers.
     */
    private static Playlist currentPlaylist = null;
    private volatile Playlist.PlaylistLoader fileHandler = null;
    private volatile Playlist.PlaylistExpander expander = null;
    private volatile boolean cancelled = false;
    /**
     * Written on the worker thread and read in onDestroy() on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    
    public ShoutcastradioPlaylistManager() {
        super("Shoutcastradio_1581536425_8d56e6fc67_PlaylistManager");
    }
    
    static Intent createLoadIntent (Context context, String filename) {
        // Use the action to create the intent (which currently includes the package name).
        Intent intent = new Intent(action_LOAD, null, context, ShoutcastradioPlaylistManager.class);
        intent.putExtra(intentPrefix + "FILENAME", filename);
        // A max age of 0 disables the staleness check.
        intent.putExtra(intentPrefix + "MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Static method to return the status of a playlist loading operation.
     */
    static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        
        // Reads the file saveStatus() writes, so the result is the last status committed, even one
        // from an earlier run.
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(prefsStatusKey))
        {
            stat = PlaylistStatus.valueOf(sharedPrefs.getString(prefsStatusKey,
                    PlaylistStatus.UNKNOWN.name()));
        }
        
        return stat;
    }
    
    /**
     * Static method to return the action prefix String to use for intents, etc.
     * 
     * @return actionPrefix.
     */
    public static String getActionPrefix() {
        return "com.tellera.radio.costarica.Shoutcastradio_1581536425_8d56e6fc67.PlaylistManager.";
    }

    /**
     * Static method to set the current Playlist.
     * 
     * @param currentPlaylist the currentPlaylist to set
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        ShoutcastradioPlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Called from onStartCommand() to cancel any loading or expanding in progress.
     */
    private void cancel(Intent intent) {
        // The flag is set first so onHandleIntent() sees it even when no loader or expander exists
        // yet. It is only cleared when a new service instance is created.
        cancelled = true;
        
        // Cancel the current operation, if exists
        if (fileHandler != null) {
            fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
            expander.cancel();
        }

        // Finally, stop self service
        stopSelf();
    }
    
    /**
     * Called from onHandleIntent() to load a playlist from a file.
     * 
     * @param filename of playlist to load.
     * @param maxAgeMillisecs max age of playlist in milliseconds
     * @return the loaded playlist, or null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

       fileHandler = new Playlist.PlaylistLoader();
        if (fileHandler != null) {
            try {
                // The time is taken before reading, so the time spent reading does not add to the
                // playlist's age.
                long currentTime = System.currentTimeMillis();
                fileHandler.load(this, filename);
                if (fileHandler.isCancelled() || fileHandler.hasFailed()) {
                    if (fileHandler.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                    return null; // if we're cancelled...
                }
                // If the cached playlist's date is invalid or
                // more than max age, it is stale.
                long age = currentTime - fileHandler.timestamp;
               
                // Stale when the cached timestamp lies in the future or is older than the max age.
                // Example: max age 86400000 (24 h) and a file written 25 h ago gives age 90000000,
                // so it is STALE and playlist stays null.
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
                {
                    // NOTE We only set the status here.
                    setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    playlist = fileHandler.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
			catch (FileNotFoundException fnfe) {
                // Could not find the local playlist file
                setStatus(PlaylistStatus.NOT_FOUND);
            }
			catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves the status as a preference under the given key.
     * 
     * @param status to save.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
        	// Save the status as a preference
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // We use commit() to ensure synchronous write.
                editor.commit();
            }
        }
    }
    
    /**
     * Static method to determine if the playlist is currently expanding.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Static method to determine if the playlist is currently loading or
     * expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Static method to determine if the playlist is currently saving or
     * expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtain a local broadcast manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Force loaders to terminate on destroy.
        // If our status is SAVING, then saving is left to complete.
        if ((status != PlaylistStatus.SAVING) && 
            (fileHandler != null) &&
        	(fileHandler.isRunning() || fileHandler.isPending())) {
			fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
        // If expanding, then stop asap!
        if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                
                String filename = intent.getStringExtra(intentPrefix + "FILENAME");
                // With no extra, a max age of 86400000 ms (24 h) applies; 0 skips the staleness
                // check.
                long maxAgeMillisecs = intent.getLongExtra(intentPrefix + "MAX_AGE_MILLISECS",
                        86400000L);
                Playlist playlist = null;
                
                // A missing or empty filename fails at once, without touching the file system.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loading and wins even when a playlist was
                    // returned. The status then becomes CANCELLED_LOADING instead of FRESH.
                    if (cancelled || (fileHandler != null && fileHandler.isCancelled()) ||
                    	(expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Broadcast that we've loaded the Playlist
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(action_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Save the playlist so it can be expanded during onHandleIntent()
                        setCurrentPlaylist(playlist);
                        // Set the current Playlist for the service via AudioService.
                        AudioService.onPlaylistLoaded(playlist);
                        loadedIntent.putExtra(intentPrefix + "FILENAME", filename);
                        // Only the id is broadcast; receivers fetch the object itself through
                        // getCurrentPlaylist().
                        loadedIntent.putExtra(intentPrefix + "PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    } else {
                        // Notify that we failed to load the Playlist
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(action_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This can be NOT_FOUND, STALE or ERROR_LOADING.
                        notLoadedIntent.putExtra(intentPrefix + "STATUS", status.name());
                        notLoadedIntent.putExtra(intentPrefix + "FILENAME", filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            } else if (action_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand the currently loaded Playlist.
                final Playlist loadedPlaylist = currentPlaylist;
                // currentPlaylist is only set by a successful load, a successful expand or
                // setCurrentPlaylist().
                if (loadedPlaylist == null) {
                    // Nothing has been loaded, so there is nothing to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist playlist = null;
                String playlistId = null;
                int filesStringArrayResId = 0, titlesStringArrayResId = 0, descStringArrayResId = 0, trackTypesStringArrayResId = 0;
                boolean savePlaylist = false;
                String filename = null;

                playlistId = loadedPlaylist.id;
                filesStringArrayResId = intent.getIntExtra(intentPrefix + "FILES_RES_ID", 0);
                titlesStringArrayResId = intent.getIntExtra(intentPrefix + "TITLES_RES_ID", 0);
                descStringArrayResId = intent.getIntExtra(intentPrefix + "DESCRIPTIONS_RES_ID", 0);
                trackTypesStringArrayResId = intent.getIntExtra(intentPrefix + "TRACK_TYPES_RES_ID", 0);
                filename = intent.getStringExtra(intentPrefix + "FILENAME");
                // A missing filename is null, which is not "", so the save flag is still read.
                // savePlaylist() then rejects the null name with ERROR_SAVING.
                if ( ! "".equals(filename)) {
                	savePlaylist = intent.getBooleanExtra(intentPrefix + "SAVE_AFTER_EXPANDING", false); 
                }
                // A cancel received before this point skips expansion entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylist.id);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
                        if (expander != null) {
                            // Get the arrays for the string resource id's
                            final String[] defFiles = resources.getStringArray(filesStringArrayResId);
                            final String[] defTitles = resources.getStringArray(titlesStringArrayResId);
                            final String[] defDescs = resources.getStringArray(descStringArrayResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesStringArrayResId);
                            
                            // Now copy over the file, title, desc and type info. from
                            // the currently loaded Playlist.
                            expander.files = loadedPlaylist.files;
                            expander.descriptions = loadedPlaylist.descriptions;
                            expander.titles = loadedPlaylist.titles;
                            expander.trackTypes = loadedPlaylist.trackTypes;
                            
                            // Now expand the playlist.
                            playlist = expander.expand(defFiles, defTitles, defDescs, trackTypes).build();
                        }
                    }
                }
                if (expander != null && expander.isCancelled()) {
                    // Task is cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        // Notify that we've expanded the Playlist.
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(action_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Save the expanded playlist objects
                        setCurrentPlaylist(playlist);
                        expandedIntent.putExtra(intentPrefix + "PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                    if (savePlaylist) {
                    	savePlaylist(playlist, filename);
                	}
                } else {
                    // Notify that we failed to expand the Playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (action_SAVE.equals(action)) {
                // SAVING is set here as well, so a null playlist or filename still passes through
                // SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Save the currently loaded Playlist.
                savePlaylist(currentPlaylist, intent.getStringExtra(intentPrefix + "FILENAME"));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (action_CANCEL.equals(action)) {
                cancel(intent);
            }
        }

        // Every intent, CANCEL included, is still queued for onHandleIntent(). CANCEL matches no
        // branch there and is ignored; its work was already done here on the calling thread.
        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(Playlist playlist, String filename) {
    	boolean error = true;
    	
        // Null playlist, null filename and empty filename all count as errors.
        if (playlist != null && filename != null && ! "".equals(filename)) {
        	setStatus(PlaylistStatus.SAVING);
        	
        	// Reuses the fileHandler field, so onDestroy() sees this writer and leaves it running
        	// while the status is SAVING.
        	fileHandler = new Playlist.PlaylistLoader(playlist);
            if (fileHandler != null) {
	            try
	            {
	                fileHandler.save(this, filename);
	                setStatus(PlaylistStatus.SAVED);
	                // Cleared only after save() returns; any IOException leaves error true
	                // and reports ERROR_SAVING.
	                error = false;
	                broadcastPlaylistSaved(filename);
	            }
				catch (IOException ioe)
				{
	                ioe.printStackTrace();
	            }
            }
        }
        
        if (error) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
       	    broadcastError(filename, null);
        }
    }

    /**
     * STATUS is always sent and reflects the status set just before the call. FILENAME and
     * PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast the current Status
        Intent savedIntent = new Intent();
        savedIntent.setAction(action_ERROR);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        savedIntent.putExtra(intentPrefix + "STATUS", status.name());
        if (filename != null) {
        	savedIntent.putExtra(intentPrefix + "FILENAME", filename);
        }
        if (playlistId != null) {
        	savedIntent.putExtra(intentPrefix + "PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(savedIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        // Notify that have saved the Playlist
        Intent savedIntent = new Intent();
        savedIntent.setAction(action_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(intentPrefix + "FILENAME", filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

	/**
	 * Keeps the in-memory field and the stored preference in step; the preference is what
	 * loadStatus() reads.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(prefsStatusKey, status);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

}
