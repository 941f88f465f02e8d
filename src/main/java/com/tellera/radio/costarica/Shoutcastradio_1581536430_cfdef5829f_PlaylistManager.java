/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Every step records a PlaylistStatus
 * both in a field and in private shared preferences, so other components can poll it through the
 * static readStatus helpers. The playlist most recently loaded or expanded is kept in a static
 * field. Expand and save requests read that field, so they need a prior load or setCurrentPlaylist
 * call. Cancel requests are caught in onStartCommand on the main thread, where they flag the
 * running loader or expander before the queued work reaches them.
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

/*
 * Manages playlist loading, saving, expansion and cancellation.
 */

public class Shoutcastradio_1581536430_cfdef5829f_PlaylistManager extends IntentService {

    /**
     * Static so that it outlives a single service instance: an IntentService stops itself when its
     * queue empties, and later instances and other classes still reach the last playlist through
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Set in onCreate and used for every broadcast, so results are delivered only within this
     * app's process.
     */
    private LocalBroadcastManager
            broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy inspect or change it on the main thread while
     * onHandleIntent replaces it on the worker thread; each load and each save creates a new one.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Uses the same threading as loader; only an expand request creates one, and it stays set
     * after the expand ends, so the cancel check in the load branch also looks at it.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a cancel request in onStartCommand and read by the load and expand branches on
     * the worker thread.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status; broadcastError and the not-loaded broadcast send its
     * name, so each caller sets the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Action, extra and broadcast names are built from these prefixes, and receivers must match
     * the full strings; for example, a loaded playlist arrives as BROADCAST_PREFIX followed by
     * PLAYLIST_LOADED.
     */
    private static final String ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536430_cfdef5829f.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.extra.";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    // list of extra property names
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * A value of 0 or less turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    // list of action names
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // list of broadcast names
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Preferences file that holds the persisted status under PREF_STATUS; setStatus writes it and
     * readStatus reads it.
     */
    private static final String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536430_cfdef5829f.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Creates an PlaylistManager IntentService.
     */
    public Shoutcastradio_1581536430_cfdef5829f_PlaylistManager() {
        // The name labels the worker thread that IntentService creates.
        super("Shoutcastradio_1581536430_cfdef5829f_PlaylistManager");
    }

    /**
     * Builds an intent that loads filename with no age limit once it is passed to startService;
     * the explicit 0L matters because onHandleIntent otherwise defaults to one day.
     */
    static Intent createLoadIntent(Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536430_cfdef5829f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // by default, no expiry
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, stale, or the loader was cancelled or
     * failed. Every path except cancel sets a status that explains why.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMS) {
        // Stays null unless the loader succeeds and the age check passes.
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        try {
            if (loader != null) {
                // The time is taken before load, so a slow load does not count toward the file's
                // age.
                final long nowMillisecs = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with maxAgeMS at 86,400,000 and a loader timestamp 90,000,000 ms
                    // before now, ageMS is 90,000,000, which is above the limit, so the status
                    // becomes STALE and null is returned; a timestamp later than now gives a
                    // negative age, which is also STALE unless maxAgeMS is 0 or less.
                    final long ageMS = nowMillisecs - loader.timestamp;
                    if (maxAgeMS <= 0L || (ageMS >= 0L && ageMS <= maxAgeMS)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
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
     * Reads the persisted status so callers outside the service can check progress; it returns
     * UNKNOWN when the key was never written, and a stored name that is not an enum constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
            String status = preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other classes install the playlist that a later save or expand request will use.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Shoutcastradio_1581536430_cfdef5829f_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
     * Otherwise the playlist is wrapped in a new loader and written, and SAVED is broadcast on
     * success. The status stays SAVING during the write, and onDestroy checks for that status so
     * it does not cancel a save in progress.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every status change goes through here, so the field sent in broadcasts and the persisted
     * value read by readStatus stay equal.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(final String key, final PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made right after this sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so the specific failure, such as NOT_FOUND,
     * CANCELLED_LOADING or ERROR_EXPANDING, must be set before this call; filename and playlist ID
     * are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers compare the persisted status, so they report what the service last wrote; a
     * value such as LOADING stays in the preferences until a later status replaces it.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, since every branch of onHandleIntent can
        // broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish. Otherwise a pending or running loader is marked
        // cancelled by setting its state directly, and a pending or running expander is cancelled,
        // so work stops when the service is destroyed.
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

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the worker thread one intent at a time, in arrival order, so a save queued after
        // an expand sees the expanded playlist; an intent with no action or an unknown action does
        // nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the limit defaults to 86,400,000 ms, which is one day;
                // intents from createLoadIntent always carry 0.
                final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                // A missing or empty filename is reported as ERROR_LOADING without creating a
                // loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMS);
                    // Cancellation takes priority over the result: even when loadPlaylist returned
                    // a playlist, it is discarded and CANCELLED_LOADING is broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent intentExtra = new Intent();
                            intentExtra.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentExtra.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is replaced before AudioService is notified and
                            // before the broadcast goes out, so a receiver that calls
                            // getCurrentPlaylist sees the new playlist; the status stays FRESH as
                            // set by loadPlaylist.
                            Shoutcastradio_1581536430_cfdef5829f_PlaylistManager.currentPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            intentExtra.putExtra(EXTRA_FILENAME, filename);
                            intentExtra.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentExtra);
                        }
                    } else {
                        Intent intentExtra = new Intent();
                        intentExtra.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentExtra.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                        intentExtra.putExtra(EXTRA_STATUS, status.name());
                        intentExtra.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(intentExtra);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static playlist is copied into a local so that a setCurrentPlaylist call
                // from another thread cannot change it partway through the expand.
                final Playlist currentPlaylist = Shoutcastradio_1581536430_cfdef5829f_PlaylistManager.currentPlaylist;
                String currentPlaylistID = null;
                Playlist playlist = null;
                if (currentPlaylist != null) {
                    currentPlaylistID = currentPlaylist.id;
                    // Each ID names a string array resource, and a missing extra gives 0.
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename other than the empty string; a null
                    // filename passes this test and then fails in savePlaylist with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before the expand started ends the request here,
                    // before any expander is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the current playlist's id and name here, and its
                            // description, genre, author and image URL below, so all of these come
                            // from the current playlist.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResID);
                                final String[] titles = resources.getStringArray(titlesResID);
                                final String[] descriptions = resources.getStringArray(descriptionsResID);
                                final String[] trackTypes = resources.getStringArray(trackTypesResID);
                                expander.description = currentPlaylist.description;
                                expander.genre = currentPlaylist.genre;
                                expander.author = currentPlaylist.author;
                                expander.imageUrl = currentPlaylist.imageUrl;
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a playlist built after a
                    // cancel is not published.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistID);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is passed the expanded playlist. The static field is
                        // replaced just below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent intentExtra = new Intent();
                            intentExtra.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentExtra.addCategory(Intent.CATEGORY_DEFAULT);
                            Shoutcastradio_1581536430_cfdef5829f_PlaylistManager.currentPlaylist = playlist;
                            intentExtra.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentExtra);
                        }
                        // The save runs synchronously on this thread and moves the status from
                        // EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistID);
                    }
                } // end if expanding playlist
                else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            // save playlist
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // With no current playlist, savePlaylist reports ERROR_SAVING; otherwise it sets
                // SAVING again before writing.
                savePlaylist(Shoutcastradio_1581536430_cfdef5829f_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Runs on the main thread when startService is called, before the intent is queued, so a
        // cancel can reach work already running in onHandleIntent.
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
                // Stopping the service leads to onDestroy, which checks the loader and expander
                // again.
                stopSelf();
            }
        }
        // The cancel intent is still queued by super, but its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
