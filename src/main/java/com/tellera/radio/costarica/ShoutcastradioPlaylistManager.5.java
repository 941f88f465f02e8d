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
 * Service that loads, expands and saves {@link Playlist}s in the background, and reports the results
 * through local broadcasts.
 * <p>
 * Loading is done by a {@link Playlist.PlaylistLoader}; expanding the {@link AudioItem}s of the last
 * loaded {@link Playlist} is done by a {@link Playlist.PlaylistExpander}.
 */
public class ShoutcastradioPlaylistManager extends IntentService {
    // Actions.
    /**
     * Action for loading a playlist; the intent should have:
     * <ul>
     * <li>an extra with the key {@link #EXTRA_FILENAME} and a string value;</li>
     * <li>an optional extra with the key {@link #EXTRA_MAX_AGE_MILLISECS} and the maximum age, in
     * milliseconds, of the playlist file on local storage; the default value is 24 hours; if the file is
     * older than this value, the playlist won't be loaded; use 0 to always load the playlist.</li>
     * </ul>
     * If the playlist was loaded, it is sent to listeners using a broadcast with the action
     * {@link #BROADCAST_PLAYLIST_LOADED}; if it was not loaded, a broadcast with the action
     * {@link #BROADCAST_PLAYLIST_NOT_LOADED} and the {@link #EXTRA_STATUS} is sent instead. If the filename
     * is missing or loading was cancelled, a broadcast with the action {@link #BROADCAST_ERROR} is sent.
     */
    public final static String ACTION_LOAD = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2e0267221f.PlaylistManager.action.LOAD";
    /**
     * Action for expanding the last loaded {@link Playlist}, and optionally saving the expanded playlist;
     * the intent should have:
     * <ul>
     * <li>an extra with the key {@link #EXTRA_FILES_RES_ID}, the ID of the resource array used when
     * loading directories in the {@link Playlist} (to expand the folders in the playlist);</li>
     * <li>an extra with the key {@link #EXTRA_TITLES_RES_ID}, the ID of the resource array with human
     * readable titles, to be used with {@link #EXTRA_FILES_RES_ID};</li>
     * <li>an extra with the key {@link #EXTRA_DESCRIPTIONS_RES_ID}, the ID of the resource array with
     * human readable descriptions (might be empty), to be used with {@link #EXTRA_FILES_RES_ID};</li>
     * <li>an extra with the key {@link #EXTRA_TRACK_TYPES_RES_ID}, the ID of the resource array with
     * track types, to be used with {@link #EXTRA_FILES_RES_ID};</li>
     * <li>an extra with the key {@link #EXTRA_SAVE_AFTER_EXPANDING} and a boolean value indicating whether
     * or not to save the expanded playlist;</li>
     * <li>if the playlist is saved, an extra with the key {@link #EXTRA_FILENAME} and a string value
     * (containing the filename used to save it).</li>
     * </ul>
     * If the playlist was expanded, it becomes the last loaded playlist and its ID is sent to listeners
     * using a broadcast with the action {@link #BROADCAST_PLAYLIST_EXPANDED}; if saving was requested, it is
     * then saved as with {@link #ACTION_SAVE}.
     * <p>
     * If there is an error when expanding the playlist, or expanding is cancelled, a broadcast with the
     * action {@link #BROADCAST_ERROR} is sent, with {@link #EXTRA_STATUS} holding the
     * {@link PlaylistStatus} and, if known, {@link #EXTRA_PLAYLIST_ID} holding the ID of the last loaded
     * playlist.
     */
    public final static String ACTION_EXPAND = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2e0267221f.PlaylistManager.action.EXPAND";
    /**
     * Action for saving the last loaded playlist; the intent should have:
     * <ul>
     * <li>an extra with the key {@link #EXTRA_FILENAME} and a string value (containing the filename
     * used to save it).</li>
     * </ul>
     * If the playlist was saved, a broadcast with the action {@link #BROADCAST_PLAYLIST_SAVED} is sent;
     * otherwise a broadcast with the action {@link #BROADCAST_ERROR} is sent.
     */
    public final static String ACTION_SAVE = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2e0267221f.PlaylistManager.action.SAVE";
    /**
     * Action for cancelling the action being performed.
     */
    public final static String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2e0267221f.PlaylistManager.action.CANCEL";

    // Broadcast-related values.
    // Broadcast actions
    public final static String BROADCAST_CATEGORY = Intent.CATEGORY_DEFAULT;
    /**
     * Every broadcast below is sent with BROADCAST_CATEGORY added. A receiver's IntentFilter must
     * include Intent.CATEGORY_DEFAULT or it will not match.
     */
    public final static String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2e0267221f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2e0267221f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2e0267221f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2e0267221f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_ERROR = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2e0267221f.PlaylistManager.broadcast.ERROR";

    // Extras.
    public final static String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Used both in request intents and in the broadcasts sent back, so receivers can tell which
     * file a result belongs to.
     */
    public final static String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Holds PlaylistStatus.name(); read it back with PlaylistStatus.valueOf().
     */
    public final static String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
    public final static String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera"
            + ".radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Default maximum age of a local playlist file (24 hours).
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    // Preferences
    private static final String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2e0267221f.PlaylistManager";
    /**
     * Stores PlaylistStatus.name(), and loadStatus() parses it with valueOf(). Renaming or
     * removing an enum constant makes a previously stored value throw IllegalArgumentException.
     */
    public static final String PREF_STATUS = "STATUS";

    /**
     * Assigned in onCreate, which runs before any onStartCommand or onHandleIntent call that sends
     * a broadcast.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The playlist loader used to load or save a playlist.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * The playlist expander used to expand the last loaded playlist.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set when a cancel request has been received.
     */
    private volatile boolean cancelled;
    /**
     * broadcastError() and the not-loaded broadcast copy this field into EXTRA_STATUS, so
     * setStatus() must be called before sending. It is volatile because onDestroy reads it on the
     * main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Last loaded or expanded playlist.
     */
    private static Playlist lastPlaylist;

    /**
     * Creates an <code>Intent</code> for loading a playlist. The intent is NOT sent by this method but by
     * the caller.
     * @param context The application's context.
     * @param filename Value for {@link #EXTRA_FILENAME} that specifies the path to the
     *                 playlist on local storage.
     * @return The Intent object that should be sent using
     * {@link Context#startService(Intent)}.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Max age 0 disables the age check, so this intent always loads. The 24-hour default
        // applies only to intents that omit the extra.
        return new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class)
                .putExtra(EXTRA_FILENAME, filename)
                .putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    }

    /**
     * Tries to load a playlist and converts it to a {@link Playlist} object, all this synchronously.
     * @param filename The filename associated to the playlist.
     * @param maxAgeMillis If set to a value greater than 0, a playlist will be loaded from local storage
     *                     only if it is not older than maxAgeMillis milliseconds.
     * @return The loaded playlist, or null if there was an error, or if the local file is older than
     * maxAgeMillis.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before load() runs. Example: a timestamp 1,000 ms before now
                // gives an age of 1,000 and loads with the 86,400,000 default. A timestamp after
                // now gives a negative age, which counts as STALE.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // If the loader is cancelled or reports failure without throwing, null is returned;
                // a failure is reported as ERROR_LOADING.
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long age = now - loader.timestamp;

                    // If maxAgeMillis is not 0 and the local file is too old, don't load it.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // A stale file still returns null, so the caller sends
                        // BROADCAST_PLAYLIST_NOT_LOADED with status STALE.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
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

    /**
     * Reads the status persisted by saveStatus(), so other components can query it without an
     * instance of this service. Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The returned name ends with '.', so it is not the preferences file that loadStatus() and
     * saveStatus() use.
     */
    public static String getPrefsName() {
        return PREFS_NAME + ".";
    }

    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * Saves a playlist to local storage and reports the result via broadcast.
     * @param playlist The playlist to save.
     * @param filename The filename that will be used to save the playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename, or no playlist, is reported as ERROR_SAVING. A null filename
        // leaves EXTRA_FILENAME out of the broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            boolean success = true;
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    // SAVED is stored before the broadcast, so a receiver that calls loadStatus()
                    // sees the final state.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }

            if (!success) {
                // The status must be set first because broadcastError() copies the current status
                // into the intent.
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    static boolean isExpanding(ContextWrapper context) {
        return loadStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading (and as saving in isSaving), because an expansion can be
     * followed by a save within the same request.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * Updates the status and saves it in preferences.
     * @param status The new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Saves the status in a preference, synchronously.
     * @param prefKey The preference key.
     * @param status The status to save.
     */
    private void saveStatus(String prefKey, PlaylistStatus status) {
        // commit() writes synchronously, so a loadStatus() call right after setStatus() returns
        // the new value. This runs on the IntentService worker thread.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(prefKey, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast with the action {@link #BROADCAST_PLAYLIST_SAVED} to listeners in this app.
     * @param filename The filename used to save the playlist.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(BROADCAST_CATEGORY);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast with the action {@link #BROADCAST_ERROR} to listeners in this app.
     * @param filename The filename used for loading or saving a playlist.
     * @param playlistId The ID of the playlist with the error.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(BROADCAST_CATEGORY);
        // Sends whatever status was last set; callers set the error status before calling this.
        intent.putExtra(EXTRA_STATUS, status.name());
        // Null arguments are left out. Receivers then get null from getStringExtra().
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    public ShoutcastradioPlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Shoutcastradio_1581536429_2e0267221f_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop the loader or expander if running. Don't bother stopping a saver.
        if (status != PlaylistStatus.SAVING
                && loader != null && (loader.isStarted() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads or expands a playlist, or saves a playlist to local storage; then it sends the playlist or the
     * result of the operation via broadcast.
     * @param intent Intent with the playlist and action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Each block below is for a different possible action passed to the service in the
            // intent.
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before validation, so isLoading() reports true for the whole
                // request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than 24 hours (86,400,000 ms) are not loaded.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Intent loadIntent;

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked before the result, so a cancelled request reports
                    // CANCELLED_LOADING even if a playlist was produced.
                    if (cancelled ||
                            ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            loadIntent = new Intent();
                            loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadIntent.addCategory(BROADCAST_CATEGORY);
                            // lastPlaylist changes only on a successful load; a failed load keeps
                            // the previous one.
                            lastPlaylist = playlist;
                            // Hand the loaded playlist to AudioService.
                            AudioService.playlistLoaded(playlist);
                            loadIntent.putExtra(EXTRA_FILENAME, filename);
                            loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(loadIntent);
                        }
                    } else {
                        loadIntent = new Intent();
                        loadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loadIntent.addCategory(BROADCAST_CATEGORY);
                        // Send also the status of the loader, to know what kind of error happened.
                        loadIntent.putExtra(EXTRA_STATUS, status.name());
                        loadIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(loadIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always works on lastPlaylist. Without one, ERROR_EXPANDING is
                // broadcast with no playlist ID.
                Playlist playlist = lastPlaylist;
                String playlistId;
                Playlist expandedPlaylist = null;
                Intent expandIntent;

                if (playlist != null) {
                    playlistId = playlist.id;

                    // Read the IDs of the resource arrays with files, titles, descriptions and track
                    // types from the intent extras, then expand the playlist with these arrays.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // If there is a filename to save the expanded playlist afterwards, set the appropriate
                    // flag.
                    boolean saveAfter = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before this point skips expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions =
                                            resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // The expander takes its defaults from the source playlist,
                                    // for entries without their own values.
                                    expander.baseUrl = playlist.baseUrl;
                                    expander.defaultTitle = playlist.defaultTitle;
                                    expander.defaultDescription = playlist.defaultDescription;
                                    expander.defaultTrackType = playlist.defaultTrackType;

                                    expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes)
                                            .toPlaylist();
                                }
                            }
                        }
                    }

                    // Cancellation takes priority over a returned playlist, as in ACTION_LOAD.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Hand the playlist to AudioService.
                        AudioService.playlistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            // Broadcast that the playlist was expanded, attaching its ID.
                            expandIntent = new Intent();

                            expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandIntent.addCategory(BROADCAST_CATEGORY);
                            // The expanded playlist replaces lastPlaylist, so a later ACTION_SAVE
                            // writes the expanded version.
                            lastPlaylist = expandedPlaylist;
                            expandIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                            broadcastManager.sendBroadcast(expandIntent);
                        }

                        // Saving runs after the expanded broadcast, so its outcome arrives as a
                        // separate SAVED or ERROR broadcast.
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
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
                Playlist playlist = lastPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Cancel is handled here, on the main thread, because onHandleIntent processes queued
            // intents one at a time, and a cancel queued behind a long load would only run after
            // it. The intent is still passed to super and reaches onHandleIntent, which does
            // nothing with it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Stop the loader or expander if running.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // This leads to onDestroy(), which cancels the loader or expander again if it is
                // still started or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
