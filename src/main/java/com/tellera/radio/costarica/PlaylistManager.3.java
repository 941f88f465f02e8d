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
 * Loads, expands and saves playlists in the background.
 */
public class PlaylistManager extends IntentService {

    // Prefix of the action and broadcast names; also the name of the shared preferences
    // file that keeps the status.
    private static final String PLAYLIST_MANAGER_ID = "com.tellera.radio.costarica.Shoutcastradio_1581536429_898c5de4e8.PlaylistManager";

    // Prefix of the extra names.
    private static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.extra.";

    // Local Broadcast Action Intents
    public static final String PLAYLIST_LOADED = PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_EXPANDED = PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED = PLAYLIST_MANAGER_ID + ".broadcast.PLAYLIST_SAVED";
    public static final String ERROR = PLAYLIST_MANAGER_ID + ".broadcast.ERROR";

    // Action Intents
    public static final String ACTION_LOAD = PLAYLIST_MANAGER_ID + ".action.LOAD";
    public static final String ACTION_EXPAND = PLAYLIST_MANAGER_ID + ".action.EXPAND";
    public static final String ACTION_SAVE = PLAYLIST_MANAGER_ID + ".action.SAVE";
    public static final String ACTION_CANCEL = PLAYLIST_MANAGER_ID + ".action.CANCEL";

    // Extras
    public static final String FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String STATUS = EXTRA_PREFIX + "STATUS";
    public static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    // The last playlist to be loaded or expanded.
    private static Playlist currentPlaylist;

    /**
     * Returns the prefix of this component's names, ending in a dot.
     *
     * @return the name prefix
     */
    public static String getPrefsName() {
        // The shared preferences file that holds the status is named without this trailing dot.
        return PLAYLIST_MANAGER_ID + '.';
    }

    /**
     * Returns the current playlist, if any.
     *
     * @return the current <code>Playlist</code> or <code>null</code> if there
     * isn't one.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the current <code>Playlist</code>.
     *
     * @param playlist the <code>Playlist</code> passed to this component.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The field is static, so the playlist outlives a single service instance. Later EXPAND
        // and SAVE intents operate on it.
        currentPlaylist = playlist;
    }

    /**
     * Creates an intent that asks this service to load a playlist file,
     * whatever its age.
     *
     * @param filename the file name of the playlist to load.
     * @return the load intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so the file loads whatever
        // its timestamp.
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns <code>true</code> if the state of the current playlist is <code>EXPANDING</code>.
     *
     * @return true/false
     */
    static boolean isExpanding(ContextWrapper cw) {
        // Reads the persisted status, so the answer reflects the last status written even after
        // the service has stopped.
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns <code>true</code> if the state of the current playlist is <code>LOADING</code>
     * or <code>EXPANDING</code>.
     *
     * @return true/false
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns <code>true</code> if the state of the current playlist is <code>SAVING</code>
     * or <code>EXPANDING</code>.
     *
     * @return true/false
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the current <code>PlaylistStatus</code>.
     * Previously persisted in shared preferences.
     *
     * @return the current status.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = cw.getSharedPreferences(PLAYLIST_MANAGER_ID, Context.MODE_PRIVATE);
        // With no stored status the result is UNKNOWN. The stored string must be the name of a
        // PlaylistStatus constant, or valueOf throws IllegalArgumentException.
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread. Once set it stays set for this service instance, so queued intents
     * handled afterwards also report cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Kept in fields so a cancel arriving on the main thread can reach the loader or expander that
     * the worker thread is using.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public PlaylistManager() {
        super("Shoutcastradio_1581536429_898c5de4e8_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // IntentService handles intents one at a time on a worker thread, but onStartCommand
            // runs on the main thread as each intent arrives. Cancelling here therefore reaches
            // work already in progress instead of waiting behind it in the queue.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still queued and reaches onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // During a save the loader is the one writing the file, so it is left to finish.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // The max age below defaults to 24 × 60 × 60 × 1000 = 86,400,000 ms.
                // createLoadIntent passes 0 instead, which disables the age check.
                String playlistFilename = intent.getStringExtra(FILENAME);
                // Defaults to one day.
                long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);

                // There's no point going on if the playlist file name is null or empty.
                // We'd never find it and never return with either failure or success result.
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    // With a null or empty name the error broadcast carries only the STATUS extra,
                    // plus FILENAME when it is empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }

                // Try to load the playlist from disk.
                Playlist playlist = loadPlaylist(playlistFilename, maxAge);

                // If the task was cancelled report back to the client immediately
                // so that it can release the loading dialog etc.
                if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                    // Checked after the load returns, so a cancel that arrived during a successful
                    // load still wins and no playlist is broadcast. The expander checked here
                    // belongs to an earlier EXPAND in this service instance.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }
                // Otherwise we should have a valid playlist to return to the client
                // to cache.
                else if (playlist != null) {
                    if (playlist != null) {
                        // Notify the UI that the playlist load succeeded.
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(PLAYLIST_LOADED);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before broadcasting so receivers calling getCurrentPlaylist see the
                        // new playlist.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        playlistLoadedIntent.putExtra(FILENAME, playlistFilename);
                        playlistLoadedIntent.putExtra(PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(playlistLoadedIntent);
                    }
                } else {
                    // Otherwise we failed to load the playlist file.
                    // Notify UI that the playlist load failed,
                    // explicitly stating the name of the initial playlist that failed to load.
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // STATUS carries the reason loadPlaylist recorded, such as NOT_FOUND, STALE or
                    // ERROR_LOADING.
                    playlistNotLoadedIntent.putExtra(STATUS, this.status.name());
                    playlistNotLoadedIntent.putExtra(FILENAME, playlistFilename);
                    broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the playlist left by a previous load or expand. Without one it
                // fails straight away.
                Playlist current = currentPlaylist;
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Captured so the error broadcasts below can name the playlist.
                String id = current.id;
                Playlist playlist = null;
                int filesId = 0;
                int titlesId = 0;
                int descriptionsId = 0;
                int trackTypesId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;

                // A missing resource id stays 0, and getStringArray(0) throws
                // Resources.NotFoundException, so all four ids must be supplied.
                filesId = intent.getIntExtra(FILES_RES_ID, 0);
                titlesId = intent.getIntExtra(TITLES_RES_ID, 0);
                descriptionsId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                trackTypesId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(FILENAME);
                // "".equals(null) is false, so a null file name still requests a save.
                // savePlaylist then rejects it with ERROR_SAVING.
                saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                } else if (current != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(current.id, current.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesId);
                            String[] titles = resources.getStringArray(titlesId);
                            String[] descriptions = resources.getStringArray(descriptionsId);
                            String[] trackTypes = resources.getStringArray(trackTypesId);
                            expander.creator = current.creator;
                            expander.image = current.image;
                            expander.annotation = current.annotation;
                            expander.info = current.info;
                            playlist = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                        }
                    }
                }
                // If the task was cancelled report back to the client immediately
                // so that it can release the expanding dialog etc.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the expanded playlist.
                    // currentPlaylist is only replaced by the expanded one below.
                    AudioService.onPlaylistExpanded(playlist);

                    if (playlist != null) {
                        // Notify the UI that the playlist expansion succeeded.
                        Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction(PLAYLIST_EXPANDED);
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast so receivers reading getCurrentPlaylist
                        // get the expanded playlist.
                        currentPlaylist = playlist;
                        playlistExpandedIntent.putExtra(PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(playlistExpandedIntent);
                    }
                    // If requested we now save the expanded playlist.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever was last loaded or expanded. If there is none, savePlaylist
                // reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(FILENAME);
                // Try to save the playlist to disk.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Loads a playlist file and returns the <code>Playlist</code> object.
     *
     * @return the playlist, or <code>null</code> if the file was not found, is older
     * than <code>maxAge</code>, could not be read or loading was stopped.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        long age = 0;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading so the time spent reading the file does not count toward
                // its age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // Cancelled or failed loads return null. A failed load records ERROR_LOADING; a
                // cancelled one leaves the status as it was, LOADING.
                if (loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                long created = loader.timestamp;
                age = now - created;
                // Example: with maxAge 86,400,000, a timestamp 90,000,000 ms before now gives age
                // 90,000,000, which is stale. A timestamp in the future (age < 0) is stale too. A
                // maxAge of 0 or less skips the check.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
                return playlist;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
        }
        return playlist;
    }

    /**
     * Saves a <code>Playlist</code> to a file.
     *
     * @param filename the <code>Playlist</code> file name.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty file name, falls through to ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {

            // Set here as well because EXPAND calls this directly. onDestroy relies on SAVING to
            // leave the loader running.
            setStatus(PlaylistStatus.SAVING);

            // Wrap the playlist in a loader, which writes it out.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                // SAVED is written before the broadcast so receivers that call readStatus see it.
                setStatus(PlaylistStatus.SAVED);
                // Notify the UI that the playlist has been saved.
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on invalid input and on an IOException alike. The FILENAME extra is left out
        // when the name is null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Persists the current <code>PlaylistStatus</code>
     * by saving it to shared preferences.
     *
     * @param status current status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // commit() writes synchronously, so readStatus from other components sees the new status
        // as soon as this returns. The key "STATUS" must match the one readStatus reads.
        putStatus("STATUS", this.status);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction(ERROR);
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status already set, so callers must call setStatus before this.
        playlistErrorIntent.putExtra(STATUS, this.status.name());
        if (filename != null) {
            playlistErrorIntent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
            playlistErrorIntent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(playlistErrorIntent);
    }

    private void broadcastSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(playlistSavedIntent);
    }

    /**
     * Persists the specified <code>PlaylistStatus</code> in shared preferences.
     *
     * @param key    the shared preferences key.
     * @param status the <code>PlaylistStatus</code> to persist.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = this.getSharedPreferences(PLAYLIST_MANAGER_ID, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
}
