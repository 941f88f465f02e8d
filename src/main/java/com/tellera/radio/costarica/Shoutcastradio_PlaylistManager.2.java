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
 * Provides an interface for loading, expansion and saving of playlists. It
 * runs in the background as an IntentService and communicates its results
 * and status to clients by broadcasting local intents.
 */
public class Shoutcastradio_PlaylistManager extends IntentService {

    // Action prefix for PlaylistManager intents.
    private static final String ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536431_bc1718abe0.PlaylistManager.";

    // Prefix for the extras of PlaylistManager intents.
    private static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.";

    // Intent's action to load a playlist file. The file name is passed in
    // the extra field EXTRA_KEY_FILENAME. The intent's extra field
    // EXTRA_KEY_MAX_AGE_MILLISECS is used to determine if the playlist
    // should be loaded or if it has gone stale (see below).
    //
    // The method newLoadIntent() builds the intent.
    //
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    // Name of the shared preferences in which the status is stored.
    private static final String SETTINGS = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);

    // If the file is older than this many milliseconds, it is considered
    // stale and is not loaded. A value of 0 or less disables the check.
    // Note: used only by LOAD.
    private static final String EXTRA_KEY_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * Used when a LOAD intent has no max-age extra: 86400000 ms = 24 × 60 × 60 × 1000, one day.
     * newLoadIntent() always sets 0, so its intents skip the age check.
     */
    private static final long DEFAULT_MAX_AGE = 86400000L;

    // The Intent's action to expand the current playlist (using a
    // PlaylistExpander) with string arrays from the resources.
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    // Resource ID of the string array with the files to
    // load into the playlist.
    private static final String EXTRA_KEY_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    // Resource ID of the string array containing the titles for
    // each file that should be loaded into the playlist.
    private static final String EXTRA_KEY_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    // Resource ID of the string array containing the descriptions for
    // each file that should be loaded into the playlist.
    private static final String EXTRA_KEY_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    // Resource ID of the string array containing the track types for
    // each file that should be loaded into the playlist.
    private static final String EXTRA_KEY_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    // The Intent's action to cancel the running load or expansion.
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Broadcast intent's action sent by the service when it successfully
    // loaded a playlist.
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    // Broadcast intent's action sent by the service when it could not
    // load a playlist.
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    // Broadcast intent's action sent by the service when it successfully
    // expanded a playlist.
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    // Broadcast intent's action sent by the service when it successfully
    // saved a playlist.
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    // Broadcast intent's action sent by the service when 
    // there's an error loading, expanding, or saving a playlist.
    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // Filename accompanying the ACTION_PLAYLIST_LOADED action
    // and the filename to use in ACTION_SAVE
    private static final String EXTRA_KEY_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    /**
     * Extra carrying the playlist's id in LOADED, EXPANDED and ERROR broadcasts.
     */
    private static final String EXTRA_KEY_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /**
     * Extra carrying status.name() in NOT_LOADED and ERROR broadcasts, so receivers learn why it
     * failed.
     */
    private static final String EXTRA_KEY_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * SAVE writes currentPlaylist to the file named by EXTRA_KEY_FILENAME.
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /**
     * Only read by EXPAND, and ignored when the filename extra is "".
     */
    private static final String EXTRA_KEY_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Key in the SETTINGS preferences holding the last PlaylistStatus name.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static so it outlives each service instance and can be read through getCurrentPlaylist().
     */
    private static Playlist currentPlaylist;
    /**
     * These are written on the main thread by onStartCommand() and onDestroy() and read on the
     * worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Mirrors the stored status. Broadcasts read this field, so set it before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;

    public Shoutcastradio_PlaylistManager() {
        super("Shoutcastradio_1581536431_bc1718abe0_PlaylistManager");
        
        // Note: IntentService instantiates the background thread that 
        // it uses to run the intents.
    }

    /**
     * A max age of 0 disables the staleness check, so a file loaded through this intent is never
     * reported STALE.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_PlaylistManager.class);
        i.putExtra(EXTRA_KEY_FILENAME, filename);
        i.putExtra(EXTRA_KEY_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader stops early.
     * The status then says which. Storing the loader in the field lets a cancel reach it.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        try {
            boolean doLoad = false;
            // Age is measured from before open(). For example, maxAge 86400000 and a timestamp 25
            // h earlier give 90000000 > maxAge, so the file is STALE.
            long now = System.currentTimeMillis();
            loader.open(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long timeElapsed = now - loader.timestamp;
                // A timestamp in the future (negative elapsed time) also counts as stale, but only
                // when maxAge > 0.
                if (maxAge > 0 && (timeElapsed < 0L || timeElapsed > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    doLoad = true;
                }
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            if (doLoad) {
                playlist = loader.load(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the status stored by setStatus(), so other components can query it. Returns UNKNOWN if
     * nothing is stored. valueOf throws IllegalArgumentException for a stored name that isn't a
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = wrapper.getSharedPreferences(SETTINGS, 0);
        if (settings != null && settings.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving(), since an expansion replaces
     * the current playlist and may save it.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this, so it must exist before any intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    // This is run by the IntentService's worker thread. Multiple intents
    // are run on the same thread, sequentially, so load, expand, and
    // save never run at the same time.
    //
    // A cancel intent can come in at any time. It is handled in
    // onStartCommand(), which sets the cancelled flag checked here.

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent == null) {
            // Nothing to do without an intent
        } else if (ACTION_LOAD.equals(action = intent.getAction())) {
            // Set first so isLoading() is true while the filename is checked and the file is
            // loaded.
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
            long maxAge = intent.getLongExtra(EXTRA_KEY_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);

            // A null filename produces an ERROR broadcast without a filename extra.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                // Load the playlist unless it has gone stale.
                Playlist playlist = loadPlaylist(filename, maxAge);

                // Cancellation wins even if a playlist was loaded. The result is dropped and
                // currentPlaylist stays as it was.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    // The playlist could not be loaded
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_KEY_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_KEY_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                } else if (playlist != null) {
                    // The loaded playlist becomes the current one.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Set before broadcasting so receivers calling getCurrentPlaylist() see the
                    // new playlist.
                    currentPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);

                    // Include the file name and the playlist's ID in the intent
                    broadcastIntent.putExtra(EXTRA_KEY_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_KEY_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Expansion works on whatever LOAD or an earlier EXPAND left in currentPlaylist.
            Playlist playlist = currentPlaylist;
            String playlistId = "";

            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else {
                playlistId = playlist.id;
                // Missing resource extras default to 0, and getStringArray(0) throws
                // Resources.NotFoundException, so all four IDs are required.
                int filesResourceID = intent.getIntExtra(EXTRA_KEY_FILES_RES_ID, 0);
                int titlesResourceID = intent.getIntExtra(EXTRA_KEY_TITLES_RES_ID, 0);
                int descriptionsResourceID = intent.getIntExtra(EXTRA_KEY_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResourceID = intent.getIntExtra(EXTRA_KEY_TRACK_TYPES_RES_ID, 0);

                String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
                // A null filename passes this test. savePlaylist() then reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_KEY_SAVE_AFTER_EXPANDING, false));

                Playlist expanded = null;
                Resources resources;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist == null) {
                    // Nothing to do. The playlist hasn't been loaded yet.
                } else if ((resources = getResources()) == null) {
                    // Nothing to do. Can't find the resources.
                } else if ((expander = new Playlist.PlaylistExpander(playlist.id, playlist.name)) == null) {
                    // nothing to do
                } else {
                    String[] fileList;
                    String[] titleList;
                    String[] descriptionList;
                    String[] trackTypes;

                    fileList = resources.getStringArray(filesResourceID);
                    titleList = resources.getStringArray(titlesResourceID);
                    descriptionList = resources.getStringArray(descriptionsResourceID);
                    trackTypes = resources.getStringArray(trackTypesResourceID);

                    // Copy the playlist's properties to the expander.
                    expander.title = playlist.title;
                    expander.author = playlist.author;
                    expander.description = playlist.description;
                    expander.genre = playlist.genre;
                    expanded = expander.setSources(fileList, titleList, descriptionList, trackTypes).expand();
                }

                // Checked before the result, so a cancel during expand() is reported as
                // CANCELLED_EXPANDING even if expand() returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Notify the audio service with the expanded playlist.
                    AudioService.onPlaylistExpanded(expanded);

                    // Broadcast an intent that the playlist
                    // was expanded.
                    if (expanded != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The expanded playlist becomes the current one
                        currentPlaylist = expanded;

                        // Include the expanded playlist's ID in the intent
                        broadcastIntent.putExtra(EXTRA_KEY_PLAYLIST_ID, expanded.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }

                    // Saving overwrites the EXPANDED status with SAVING and then with SAVED or
                    // ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // savePlaylist() handles a null playlist or filename by reporting ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_KEY_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand().
        }
    }

    /**
     * Saves through a PlaylistLoader kept in the loader field. onDestroy() does not cancel it
     * while the status is SAVING. Broadcasts SAVED or ERROR with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (!(loader == null)) {
                try {
                    // Save the file
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast an intent that the playlist
                    // was saved.
                    broadcastPlaylistSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keeps the field and the stored copy in step. Call it before each broadcast so the status
     * extra is current.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Include the name of the file to which the playlist was saved
        broadcastIntent.putExtra(EXTRA_KEY_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * commit() writes synchronously, so readStatus() on another thread sees the new value once
     * setStatus() returns.
     */
    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(SETTINGS, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is whatever setStatus() last set. The filename and id extras are added only
     * when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_KEY_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_KEY_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_KEY_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not interrupted when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isRunning() || loader.isWaiting())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isWaiting())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as each intent arrives. A cancel therefore reaches a load
        // or expansion already running on the worker thread instead of waiting in the queue.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            // Stop the running loader and expander.
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // stopSelf() without a start ID stops the service even with intents still pending.
            stopSelf();
        }
        // The cancel intent is still queued, and onHandleIntent() does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
