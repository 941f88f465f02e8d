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
 * Loads, expands and saves {@link Playlist}s in the background. It is based on
 * {@link IntentService}, so each request is handled on a worker thread, and results are
 * reported through local broadcasts.
 */
public class Shoutcastradio_1581536424_b4d44e2b19_PlaylistManager extends IntentService {

    // The name of the SharedPreferences file used by this class.
    private static final String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536424_b4d44e2b19.PlaylistManager";

    // The prefix of this service's actions and broadcasts.
    private static final String KEY_PREFIX = PREFS_NAME + ".";

    // The key for the SharedPreferences status value.
    private static final String KEY_STATUS = "STATUS";

    // Intent actions for calling from activities.
    private static final String ACTION_LOAD = KEY_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = KEY_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = KEY_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = KEY_PREFIX + "action.CANCEL";

    // Intent extras for calling from activities.
    private static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.extra.";

    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
            + "SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    static final String BROADCAST_PREFIX = KEY_PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
            + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
            + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    // The Broadcast Manager used for local broadcasts within this app.
    private LocalBroadcastManager mBroadcastManager;

    // The status of the load, save, and expand operations.
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    // This flag is set to true when a CANCEL intent arrives.
    private volatile boolean mCancelled;

    // The Playlist currently being loaded/saved/expanded.
    private static Playlist sCurrentPlaylist;

    // Reads and writes the playlist file.
    private volatile Playlist.PlaylistLoader mPlaylistFile;

    // Builds an expanded playlist from resource arrays.
    private volatile Playlist.PlaylistExpander mPlaylistExpander;

    public Shoutcastradio_1581536424_b4d44e2b19_PlaylistManager() {
        super("Shoutcastradio_1581536424_b4d44e2b19_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD request for this service. Max age 0 turns off the staleness check in
     * loadPlaylist, and the one-day default in onHandleIntent never applies, because the extra is
     * always present.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1581536424_b4d44e2b19_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null, with status NOT_FOUND, ERROR_LOADING or STALE, when nothing usable was read.
     * If the loader reports failed right after read, it returns null with ERROR_LOADING; if it
     * reports cancelled, it also returns null and leaves the status the caller set.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMilliseconds) {
        // Playlist, with Audio Items
        Playlist playlist = null;
        mPlaylistFile = new Playlist.PlaylistLoader();
        if (mPlaylistFile != null) {
            try {
                long lastModifiedMilliseconds, timeNow, cachedPlaylistAgeMilliseconds;
                timeNow = System.currentTimeMillis();

                // Read the playlist file.
                mPlaylistFile.load(this, filename);

                // If the loader was cancelled or has failed, don't do anything.
                if (mPlaylistFile.isCancelled() || mPlaylistFile.hasFailed()) {
                    if (mPlaylistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }

                lastModifiedMilliseconds = mPlaylistFile.timestamp;
                // For example, now 1,000,000 and last modified 400,000 give an age of 600,000 ms.
                // A negative age means the file is dated in the future.
                cachedPlaylistAgeMilliseconds = timeNow - lastModifiedMilliseconds;

                // A positive maximum age makes a file older than it (or dated in the future)
                // count as stale.
                if (maxAgeMilliseconds > 0
                        && (cachedPlaylistAgeMilliseconds < 0 || cachedPlaylistAgeMilliseconds > maxAgeMilliseconds)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                // Get a Playlist (with Audio Items).
                playlist = mPlaylistFile.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass of IOException. That order is what gives NOT_FOUND instead of
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
     * if the stored string is not the name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPref;
        sharedPref = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            if (sharedPref.contains(KEY_STATUS)) {
                String currentStatusString = sharedPref.getString(KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name());
                defaultStatus = PlaylistStatus.valueOf(currentStatusString);
            }
        }
        return defaultStatus;
    }

    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }

    /**
     * The current playlist is static, so it outlives service instances. EXPAND and SAVE both act
     * on whatever is stored here.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends with ERROR_SAVING and an error broadcast,
     * and nothing is written. Otherwise the status moves from SAVING to SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING must be set before the write starts, because onDestroy only cancels the loader
        // when the status is not SAVING.
        setStatus(PlaylistStatus.SAVING);
        mPlaylistFile = new Playlist.PlaylistLoader(playlist);

        if (mPlaylistFile == null) {
            return;
        }

        try {
            mPlaylistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the in-memory status and the stored status in step. broadcastError reads mStatus, so
     * every error path must call this first.
     */
    private void setStatus(final PlaylistStatus status) {
        mStatus = status;
        // Persist the status so that other components can read it with readStatus().
        persistStatus(KEY_STATUS, status);
    }

    /**
     * Broadcasts that a playlist has been saved to the given file.
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        mBroadcastManager.sendBroadcast(i);
    }

    /*
     * Stores a status enum in a SharedPreferences file
     */
    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so readStatus in other components sees the new
                // value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast an error, including a filename for a filename-based operation (load or save).
     *
     * @param filename The filename, if the error was caused by a file op, or null.
     * @param playlistId The playlist id, if known, or null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent here is whatever setStatus stored last.
        i.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        mBroadcastManager.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * Convenience functions related to status.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A read or write in progress is marked cancelled unless a save is under way. A busy expander
     * is always cancelled.
     */
    @Override
    public void onDestroy() {
        // If we're not saving and the playlist file is still being processed, mark it as
        // cancelled.
        if (mStatus != PlaylistStatus.SAVING) {
            if (mPlaylistFile != null) {
                if (mPlaylistFile.isPending()
                        || mPlaylistFile.isRunning()) {

                    mPlaylistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (mPlaylistExpander != null) {
            if (mPlaylistExpander.isPending()
                    || mPlaylistExpander.isRunning()) {

                // Cancel the playlist expander so that it stops processing.
                mPlaylistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one request at a time. CANCEL reaches this method only after
     * onStartCommand has already acted on it.
     */
    @Override
    protected void onHandleIntent(Intent i) {

        if (i != null) {
            String action = i.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so an empty filename still
                // goes LOADING, then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = i.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                long maxAgeMillisecs = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Load the playlist from the file.
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Stop if loading or expanding was cancelled.
                if (mCancelled
                        || (mPlaylistFile != null && mPlaylistFile.isCancelled())
                        || (mPlaylistExpander != null && mPlaylistExpander.isCancelled())) {

                    // mCancelled is never reset, so once a CANCEL arrives, every later LOAD in
                    // this instance ends here.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    // Publish the loaded playlist and announce it.
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is stored before the broadcast, so receivers calling
                        // getCurrentPlaylist() get this one.
                        sCurrentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        mBroadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcast.putExtra(EXTRA_STATUS, mStatus.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    mBroadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the stored playlist, so a LOAD or setCurrentPlaylist must come
                // first.
                Playlist playlist = sCurrentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String id = playlist.id;
                // A missing extra leaves 0, which is not a valid resource id, so getStringArray
                // throws Resources.NotFoundException.
                int filesResId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int typesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = i.getStringExtra(EXTRA_FILENAME);
                // A null filename still passes this check. In that case savePlaylist rejects it
                // with ERROR_SAVING.
                boolean saveAfterExpanding = i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                        && !"".equals(filename);
                Playlist expandedPlaylist = null;
                if (mCancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    // Expand the playlist by building a new playlist from the resource arrays.
                    Resources resources = getResources();
                    if (resources != null) {
                        mPlaylistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (mPlaylistExpander != null) {
                            // Get the string arrays from the resources
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] types = resources.getStringArray(typesResId);

                            // Copy member variables for Audio Item construction from the
                            // Playlist to the Playlist Expander.
                            mPlaylistExpander.author = playlist.author;
                            mPlaylistExpander.album = playlist.album;
                            mPlaylistExpander.imageUri = playlist.imageUri;
                            mPlaylistExpander.genre = playlist.genre;

                            // Load all 4 arrays of Audio Items into the Playlist Expander.
                            expandedPlaylist = mPlaylistExpander.expand(files, titles, descriptions,
                                    types).build();
                        }
                    }
                }
                // The cancel check comes after build, so a cancel arriving during expand still
                // discards the result.
                if (mPlaylistExpander != null && mPlaylistExpander.isCancelled()) {
                    // The playlist expander has been cancelled.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one before receivers are told
                        // about it.
                        sCurrentPlaylist = expandedPlaylist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        mBroadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs after the expanded broadcast, and its SAVED or ERROR_SAVING
                    // status replaces EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(sCurrentPlaylist, i.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread while the worker may still be busy. The volatile fields let the
     * worker see the cancel. The CANCEL intent is still passed to super, where onHandleIntent
     * ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                mCancelled = true;
                if (mPlaylistFile != null) {
                    mPlaylistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (mPlaylistExpander != null) {
                    mPlaylistExpander.cancel();
                }
                // stopSelf() takes no start id, so it does not wait for requests queued after this
                // one.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
