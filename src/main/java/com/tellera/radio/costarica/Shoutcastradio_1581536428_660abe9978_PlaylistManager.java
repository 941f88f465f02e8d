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
 * This {@link IntentService} class is responsible for loading and saving playlist files and for
 * expanding playlists from string array resources.
 */
public class Shoutcastradio_1581536428_660abe9978_PlaylistManager extends IntentService {
    public static final String ACTION_PLAYLIST_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536428_660abe9978.PlaylistManager";
    public static final String EXTRA_PLAYLIST_PREFIX = "com.tellera.radio.costarica.PlaylistManager";
    public static final String ACTION_LOAD = ACTION_PLAYLIST_PREFIX + ".action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PLAYLIST_PREFIX + ".action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PLAYLIST_PREFIX + ".action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PLAYLIST_PREFIX + ".action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PLAYLIST_PREFIX
            + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PLAYLIST_PREFIX
            + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PLAYLIST_PREFIX
            + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PLAYLIST_PREFIX
            + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_ERROR = ACTION_PLAYLIST_PREFIX
            + ".broadcast.ERROR";
    public static final String EXTRA_STATUS = EXTRA_PLAYLIST_PREFIX + ".extra.STATUS";
    public static final String EXTRA_FILENAME = EXTRA_PLAYLIST_PREFIX + ".extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PLAYLIST_PREFIX + ".extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PLAYLIST_PREFIX
            + ".extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PLAYLIST_PREFIX + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PLAYLIST_PREFIX
            + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PLAYLIST_PREFIX
            + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PLAYLIST_PREFIX
            + ".extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PLAYLIST_PREFIX
            + ".extra.SAVE_AFTER_EXPANDING";

    /**
     * The preferences file is named after the action prefix. Changing that prefix moves the stored
     * status to a new, empty file, and readStatus then returns UNKNOWN.
     */
    private static final String PREFS_NAME = ACTION_PLAYLIST_PREFIX;
    private static final String PREF_STATUS = "STATUS";

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so the playlist outlives each service instance and is shared by all callers while
     * the process lives. It stays null until a load succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;

    /**
     * Build an Intent to load a Playlist file.
     *
     * @param context  the calling {@link Context}
     * @param filename name of the file containing the Playlist
     * @return {@link Intent} to launch the {@link Shoutcastradio_1581536428_660abe9978_PlaylistManager} in order to load the
     * Playlist
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1581536428_660abe9978_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero disables the age check in loadPlaylist, so a load built here never ends as STALE.
        // The 24-hour default in onHandleIntent applies only when this extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Read the current status of the PlaylistManager and return it
     *
     * @param context the context for reading the shared preferences
     * @return {@link PlaylistStatus} currently stored in the shared preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Reading the persisted status lets other components query progress without a reference to
        // the running service. A missing key yields UNKNOWN, and a stored string that is not a
        // PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN
                        .name()));
            }
        }
        return status;
    }

    /**
     * Check if the PlaylistManager is currently loading or expanding a Playlist
     *
     * @param context The application context
     * @return true if loading or expanding, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the PlaylistManager is currently expanding a Playlist.
     *
     * @param context The application context
     * @return true if expanding, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if the PlaylistManager is currently saving or expanding a Playlist.
     *
     * @param context The application context
     * @return true if saving or expanding, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Get the prefix of the action names handled by this service.
     *
     * @return action name prefix
     */
    public static String getActionPrefix() {
        // The trailing dot means only names that continue with a dot after the prefix match it.
        return ACTION_PLAYLIST_PREFIX + ".";
    }

    /**
     * Update the current {@link Playlist}.
     *
     * @param playlist the new current {@link Playlist}
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Get the current {@link Playlist}.
     *
     * @return the current {@link Playlist}
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Constructor used by the Android framework.
     */
    public Shoutcastradio_1581536428_660abe9978_PlaylistManager() {
        super(Shoutcastradio_1581536428_660abe9978_PlaylistManager.class.getSimpleName());
    }

    /**
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // A save in progress is not cancelled here, but a pending or running load is. The expander
        // is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here because onStartCommand runs on the main thread as soon as the
            // intent arrives. onHandleIntent takes queued intents one at a time on the worker
            // thread, so it would only see this one after the current load or expand had finished.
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
        // The cancel intent is still queued through the superclass, and onHandleIntent then
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 hours. It is used only when the caller supplied no max age.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                Playlist playlist = null;
                // An empty or missing filename ends as ERROR_LOADING without creating a loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                }
                // A cancel that arrived during the load wins even when the file was read, so no
                // playlist is published.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The status extra carries whatever loadPlaylist left, such as NOT_FOUND, STALE or
                // ERROR_LOADING.
                if (playlist == null) {
                    Intent resultIntent = new Intent();
                    resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    resultIntent.putExtra(EXTRA_STATUS, status.name());
                    resultIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(resultIntent);
                    return;
                } else {
                    if (playlist != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast so that a receiver calling getCurrentPlaylist
                        // sees the new playlist.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        resultIntent.putExtra(EXTRA_FILENAME, filename);
                        resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(resultIntent);
                    }
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on the playlist loaded earlier. Without one it fails at once
                // with ERROR_EXPANDING.
                final Playlist playlist = currentPlaylist;
                final String playlistId;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    playlistId = playlist.id;
                }
                Playlist expandedPlaylist = null;
                // Each id defaults to 0, which names no resource, and getStringArray throws
                // Resources.NotFoundException for it. Callers must pass all four array ids.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename passes this test, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            // Read the track data from the string array resources
                            final String[] filenames = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Then expand the Playlist.
                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            expander.category = playlist.category;
                            expander.imageUrl = playlist.imageUrl;
                            expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Cancellation is checked after building, so a cancel during expansion discards
                // the result instead of publishing it.
                if (expander != null) {
                    if (expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else {
                    // AudioService is given the expanded playlist. Receivers of the broadcast
                    // read the expanded one through getCurrentPlaylist.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcaster.sendBroadcast(resultIntent);
                    }
                    // Saving runs on the same worker thread after the expanded broadcast. The
                    // status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                return;
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds when this intent is handled, including a
                // playlist replaced by an earlier expand.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            } else if (ACTION_CANCEL.equals(action)) {
                return;
            }
        }
    }

    /**
     * Load a Playlist from a file
     *
     * @param filename      the name of the file
     * @param maxAgeMillis  maximum age of the Playlist in milliseconds. Set to zero to ignore this
     *                      condition.
     * @return {@link Playlist} loaded or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        try {
            if (loader != null) {
                // The time is taken before loading, so the duration of the load does not add to
                // the measured age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled load leaves the playlist null and the status at LOADING. A failed
                // load leaves the playlist null and sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long modifiedAgeMillis = now - loader.timestamp;
                    // A negative age, meaning a modification time in the future, also counts as
                    // stale. Example: with maxAgeMillis 86400000 and a file changed 25 hours ago,
                    // the age is 90000000, so the file is not read. Zero or a negative max age
                    // skips the check.
                    if (maxAgeMillis > 0 &&
                            (modifiedAgeMillis < 0 || modifiedAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Save the Playlist.
     *
     * @param playlist the {@link Playlist} to be saved
     * @param filename the name of the file to save it to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails before any loader is created.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader means onDestroy and ACTION_CANCEL now see the saving loader
            // rather than the loading one.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached only when save threw.
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Set the current {@link PlaylistStatus}
     *
     * @param status the new {@link PlaylistStatus}
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it, so setStatus must run before
        // each broadcastError call.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Save the current {@link PlaylistStatus}
     *
     * @param prefName the name of the preference for saving the status
     * @param value    the {@link PlaylistStatus} to be saved
     */
    private void saveStatus(String prefName, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefName, value.name());
                // commit blocks until the value is written, which is acceptable because every
                // caller runs on the worker thread.
                editor.commit();
            }
        }
    }


    /**
     * Broadcast an Intent reporting that an operation on a {@link Playlist} failed or was
     * cancelled, together with the current status.
     *
     * @param filename        file the operation was working on, or null
     * @param liveplaylistsId id of the {@link Playlist}, or null
     */
    private void broadcastError(String filename, String liveplaylistsId) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            resultIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (liveplaylistsId != null) {
            resultIntent.putExtra(EXTRA_PLAYLIST_ID, liveplaylistsId);
        }
        broadcaster.sendBroadcast(resultIntent);
    }

    /**
     * Broadcast an Intent that the current {@link Playlist} was saved, so that other interested
     * components can take action.
     *
     * @param filename file the {@link Playlist} was saved to
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(resultIntent);
    }
}
