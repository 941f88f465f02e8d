/*
 * Runs playlist requests as an IntentService: LOAD reads a playlist file and checks its age,
 * EXPAND rebuilds the current playlist from resource string arrays, SAVE writes the current
 * playlist to a file and CANCEL stops work in progress. Requests run one at a time in
 * onHandleIntent on a worker thread, while CANCEL is also acted on at once in onStartCommand
 * through the volatile cancelled, loader and builder fields. The static currentPlaylist carries
 * results between requests. Every status change is stored in shared preferences for the static
 * status helpers, and outcomes go out as local broadcasts.
 */
package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ShoutcastradioPlaylistManager extends IntentService {
    /**
     * Preferences file holding only the last status under STATUS_PREF_KEY, so any context can read
     * it through getStatus without a service instance.
     */
    private final static String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536428_dc97c1eb24.PlaylistManager";
    private final static String STATUS_PREF_KEY = "STATUS";
    /**
     * Actions are built on this prefix and BROADCAST_PREFIX extends it, so getActionPrefix also
     * matches every broadcast action; the extras use the different EXTRA_PREFIX.
     */
    private final static String PACKAGE_PREFIX =
            "com.tellera.radio.costarica.Shoutcastradio_1581536428_dc97c1eb24.PlaylistManager.";
    private final static String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    private final static String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    private final static String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    private final static String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
    private final static String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.extra.";
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private final static String EXTRA_MAX_AGE_MS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private final static String EXTRA_FILES_RESID = EXTRA_PREFIX + "FILES_RES_ID";
    private final static String EXTRA_TITLES_RESID = EXTRA_PREFIX + "TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RESID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RESID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private final static String BROADCAST_PREFIX =
            "com.tellera.radio.costarica.Shoutcastradio_1581536428_dc97c1eb24.PlaylistManager.broadcast.";
    private final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private final static String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Set in onStartCommand on the main thread and read in onHandleIntent on the worker thread,
     * hence volatile; nothing in this class clears it, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of whichever load or save ran last, so onStartCommand and onDestroy can
     * mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by EXPAND and kept in a field so a CANCEL arriving on the main thread can stop a
     * build in progress; LOAD also checks it for cancellation.
     */
    private volatile Playlist.PlaylistExpander builder;
    // Playlist shared between requests
    private static Playlist currentPlaylist;
    // Field for status of this manager
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Broadcast manager to send events.
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * The string is the name IntentService gives its worker thread.
     */
    public ShoutcastradioPlaylistManager() {
        super("Shoutcastradio_1581536428_dc97c1eb24_PlaylistManager");
    }

    // onCreate() is called on the main thread before onHandleIntent()
    @Override
    public void onCreate() {
        super.onCreate();
        // Get the local broadcast manager to be used throughout this object's lifetime.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * The loader is not cancelled while status is SAVING, because savePlaylist keeps its saving
     * loader in the same field.
     */
    @Override
    public void onDestroy() {
        // Stop loading if necessary
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isStarted() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        // Stop expanding if necessary
        if (builder != null && (builder.isStarted() || builder.isRunning()))
            builder.cancel();
        // Superclass method should be called last.
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread one intent at a time, so queued LOAD, EXPAND and
     * SAVE requests never overlap; each error broadcast carries the status that setStatus recorded
     * just before it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day
            long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);
            Playlist playlist = null;
            // An empty or missing filename fails at once with ERROR_LOADING, and the error
            // broadcast has no filename extra when it is null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            } else {
                playlist = loadPlaylist(filename, maxAgeMs);
                // Cancellation is checked after loading ends, through the flag, the loader or a
                // builder left from an earlier EXPAND; any one of them turns the result into
                // CANCELLED_LOADING even if the file loaded.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            }
            // The not-loaded broadcast carries the status loadPlaylist set, such as NOT_FOUND,
            // STALE or ERROR_LOADING, so receivers can tell why.
            if (playlist == null) {
                // Broadcast that the playlist was not loaded
                Intent notLoadedBroadcastIntent = new Intent();
                notLoadedBroadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notLoadedBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
                // Send the broadcast
                broadcastManager.sendBroadcast(notLoadedBroadcastIntent);
            } else {
                // Broadcast that the playlist was loaded
                Intent loadedBroadcastIntent = new Intent();
                loadedBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Keep the loaded playlist as the current one
                if (playlist != null) {
                    // Updated before the broadcast goes out, so a receiver reacting to it already
                    // finds this playlist through getCurrentPlaylist; status stays FRESH from
                    // loadPlaylist.
                    currentPlaylist = playlist;
                    // Pass the loaded playlist to the audio service
                    AudioService.onPlaylistLoaded(playlist);
                    loadedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                }
                // Send the broadcast
                broadcastManager.sendBroadcast(loadedBroadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND works on the playlist left by the last LOAD, EXPAND or setCurrentPlaylist;
            // with none it ends with ERROR_EXPANDING and an error broadcast carrying neither
            // filename nor id.
            final Playlist originalPlaylist = currentPlaylist;
            if (originalPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String originalPlaylistId = originalPlaylist.id;
            // The four extras name string-array resources that are handed to addTracks together; 0
            // is the value used when an extra is absent.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RESID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESID, 0);
            final String internalPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs both the flag and a filename other than the empty string; a missing
            // filename passes this test, and savePlaylist then ends with ERROR_SAVING.
            final boolean save = !"".equals(internalPlaylistFilename)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist internalPlaylist = null;
            // check for cancellation
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, originalPlaylist.id);
                return;
            } else {
                Resources res = getResources();
                if (res != null) {
                    // Create playlist builder
                    builder = new Playlist.PlaylistExpander(originalPlaylist.id,
                            originalPlaylist.name);
                    if (builder != null) {
                        // Populate resource string arrays
                        final String files[] = res.getStringArray(filesResId);
                        final String titles[] = res.getStringArray(titlesResId);
                        final String descriptions[] = res.getStringArray(descriptionsResId);
                        final String trackTypes[] = res.getStringArray(trackTypesResId);
                        // Copy the current playlist's details to the builder
                        builder.description = originalPlaylist.description;
                        builder.author = originalPlaylist.author;
                        builder.image = originalPlaylist.image;
                        builder.genre = originalPlaylist.genre;
                        internalPlaylist = builder
                                .addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // check for cancellation
            if (builder != null && builder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, originalPlaylistId);
                return;
            }
            if (internalPlaylist != null) {
                // Status becomes EXPANDED, the audio service gets the new playlist,
                // currentPlaylist is replaced and the broadcast is sent, and only then is it
                // saved, so on a successful save the saved broadcast comes after the expanded one.
                setStatus(PlaylistStatus.EXPANDED);
                // Pass the expanded playlist to the audio service
                AudioService.onPlaylistExpanded(internalPlaylist);
                if (internalPlaylist != null) {
                    // Broadcast that the playlist was expanded
                    Intent expandedBroadcastIntent = new Intent();
                    expandedBroadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    expandedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist becomes the current one
                    if (internalPlaylist != null) {
                        // Replacing currentPlaylist means a later SAVE writes the expanded
                        // playlist, not the loaded one.
                        currentPlaylist = internalPlaylist;
                        expandedBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, internalPlaylist.id);
                    }
                    // Send the broadcast
                    broadcastManager.sendBroadcast(expandedBroadcastIntent);
                }
                if (save) savePlaylist(internalPlaylist, internalPlaylistFilename);
            } else {
                // With no Resources or no built playlist the request ends with ERROR_EXPANDING and
                // an error broadcast carrying the original id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, originalPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // SAVE writes whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING when
            // that is null or the filename is missing or empty.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand()
            ;
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so CANCEL acts at once
     * on whatever the worker thread is doing; onHandleIntent later receives the same CANCEL and
     * does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Try to cancel
            cancelled = true;
            // If loading a playlist, then it needs to be cancelled too.
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            // Stop expanding if necessary
            if (builder != null) builder.cancel();
            // Stop this service
            stopSelf();
        }
        // Every intent, CANCEL included, goes to IntentService so it is queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Used by both EXPAND and SAVE: status goes SAVING then SAVED with a saved broadcast, or
     * ERROR_SAVING with an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Create a loader for the playlist to save it
            loader = new Playlist.PlaylistLoader(playlist);
            // Check the loader was created ok
            if (loader == null) return;
            // Try to save the playlist
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Returns the playlist only when the file loaded and is recent enough. Otherwise it returns
     * null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Declare the playlist
        Playlist playlist = null;
        // Create the loader
        loader = new Playlist.PlaylistLoader();
        // Check creation was ok
        if (loader == null) return playlist;
        try {
            // Record the current time
            final long now = System.currentTimeMillis();
            // Try to load the playlist
            loader.load(this, filename);
            // Check whether cancelled
            if (loader.isCancelled() || loader.hasFailed()) {
                // A cancelled load returns null with status still LOADING; onHandleIntent then
                // sees loader.isCancelled() and reports CANCELLED_LOADING.
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
            // Check the playlist is not older than the maximum age
            final long elapsedMs = now - loader.lastModified;
            // A max age of zero or less accepts any age, as createLoadIntent asks; otherwise the
            // file must be between 0 and maxAgeMillis old. Example: maxAgeMillis 86400000 and a
            // file written 7200000 ms ago gives FRESH, while 90000000 ms ago, or a lastModified
            // later than now, gives STALE.
            if (maxAgeMillis <= 0 || (elapsedMs >= 0 && elapsedMs <= maxAgeMillis)) {
                // Build the playlist
                playlist = loader.getPlaylist(this);
                // Set the playlist loading status
                setStatus(PlaylistStatus.FRESH);
            } else {
                // Set the playlist loading status
                setStatus(PlaylistStatus.STALE);
            }
        } catch (FileNotFoundException e) {
            // A missing file gets its own NOT_FOUND status, apart from other read errors, and is
            // not printed.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // Return the loaded playlist
        return playlist;
    }

    private void broadcastPlaylistSaved(String filename) {
        // Create the playlist saved broadcast
        Intent savedBroadcastIntent = new Intent();
        savedBroadcastIntent.setAction(
                BROADCAST_PLAYLIST_SAVED);
        savedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
        // Send the broadcast
        broadcastManager.sendBroadcast(savedBroadcastIntent);
    }

    /**
     * The status extra is always added and holds the value set just before the call; filename and
     * playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorBroadcastIntent = new Intent();
        errorBroadcastIntent.setAction(BROADCAST_ERROR);
        errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Put the status in the extras
        errorBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) errorBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) errorBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        // Send the broadcast
        broadcastManager.sendBroadcast(errorBroadcastIntent);
    }

    /**
     * Updates the field and the preferences together, so this instance's status and the one
     * getStatus reads match.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_PREF_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences playlistServicePrefs = getSharedPreferences(PREFS_NAME, 0);
        if (playlistServicePrefs == null) return;
        SharedPreferences.Editor editor = playlistServicePrefs.edit();
        if (editor == null) return;
        editor.putString(key, status.name());
        // commit writes synchronously, so a getStatus call right after returns the new value; mode
        // 0 is Context.MODE_PRIVATE.
        editor.commit();
    }



    /**
     * Reads the last status stored by any instance and returns UNKNOWN when none was stored; a
     * stored name matching no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper appContext) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences playlistServicePrefs =
                appContext.getSharedPreferences(PREFS_NAME, 0);
        if (playlistServicePrefs != null && playlistServicePrefs.contains(STATUS_PREF_KEY)) {
            String name = playlistServicePrefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name());
            defaultStatus = PlaylistStatus.valueOf(name);
        }
        return defaultStatus;
    }


    /**
     * EXPANDING counts as loading here and also as busy in isBusySaving, as an EXPAND may end with
     * a save.
     */
    static boolean isLoading(ContextWrapper c) {
        PlaylistStatus s = getStatus(c);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper c) {
        return getStatus(c) == PlaylistStatus.EXPANDING;
    }

    static boolean isBusySaving(ContextWrapper c) {
        PlaylistStatus s = getStatus(c);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file however old it is.
     */
    static Intent createLoadIntent(Context c, String internalPlaylistFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, c,
                ShoutcastradioPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, internalPlaylistFilename);
        intent.putExtra(
                EXTRA_MAX_AGE_MS, 0L);
        return intent;
    }



    public static String getActionPrefix() {
        return PACKAGE_PREFIX;
    }

    /**
     * Static, so one value is shared by every instance and links LOAD, EXPAND and SAVE;
     * setCurrentPlaylist lets other code seed it before an EXPAND or SAVE.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

}
