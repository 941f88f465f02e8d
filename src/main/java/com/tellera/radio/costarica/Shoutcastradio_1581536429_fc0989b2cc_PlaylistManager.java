package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads playlists from playlist files.  Also saves playlists to playlist files.
 * Loading a playlist is accomplished by calling the static method
 * createLoadIntent() to obtain an Intent which can be started by the
 * caller.  This will run in and shutdown its own Service, so the caller
 * is free to run simultaneously with other components, such as the main
 * operation of the audioService.
 * A loaded playlist that is older than the maximum age given in the load
 * Intent is treated as stale and is not returned.  If no maximum age is given,
 * one day is used;  a maximum age of zero disables the age check.
 * When status changes and when operations complete, broadcasts will report the changes.
 */
public class Shoutcastradio_1581536429_fc0989b2cc_PlaylistManager extends IntentService {
    /**
     * Each action string is matched with equals() in onHandleIntent or onStartCommand, so it must
     * stay identical to the value the callers put in their Intents.
     */
    private static final String ACTION_LOAD = "com.tellera.radio.costarica.Shoutcastradio_1581536429_fc0989b2cc.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.tellera.radio.costarica.Shoutcastradio_1581536429_fc0989b2cc.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.tellera.radio.costarica.Shoutcastradio_1581536429_fc0989b2cc.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536429_fc0989b2cc.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
    public static final String BROADCAST_ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536429_fc0989b2cc.PlaylistManager.broadcast.";
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
    /**
     * 24 × 3,600,000 = 86,400,000 ms. Applies only when a load Intent carries no max-age extra at
     * all.
     */
    public static final long DEFAULT_MAX_AGE = 24L * DateUtils.HOUR_IN_MILLIS;

    // Used by this stand-alone service and by other components, to report the status of the loading/expanding/saving operation
    static final String PREF_FILE_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536429_fc0989b2cc.PlaylistManager";
    static final String PREF_STATUS = "STATUS";
    /**
     * Static, so it outlives each short-lived service instance and is shared with
     * setCurrentPlaylist/getCurrentPlaylist. The instance fields are volatile because
     * onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the
     * IntentService worker thread.
     */
    private static Playlist currentPlaylist = null;
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by an ACTION_CANCEL in onStartCommand, and never cleared for the life of this
     * instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    // Common prefix of the names used by this service
    static final String ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536429_fc0989b2cc.PlaylistManager.";

    /**
     * IntentService uses this name for its worker thread.
     */
    public Shoutcastradio_1581536429_fc0989b2cc_PlaylistManager() {
        super(Shoutcastradio_1581536429_fc0989b2cc_PlaylistManager.class.getSimpleName());
    }

    // Called by the caller to generate a Load Intent and then call startService(intent)
    // to initiate playlist loading in this service
    static Intent createLoadIntent(Context context, String filename) {
        // Puts in a max age of 0, so loads started through this Intent skip the staleness check;
        // the one-day default never applies to them.
        Intent intent = new Intent(ACTION_LOAD, null, context,Shoutcastradio_1581536429_fc0989b2cc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // Loads a playlist from a playlist file, then returns it
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return playlist;
        try {
            // The time is taken before the read, so a slow read does not add to the measured age.
            long currentTimeMillis = System.currentTimeMillis();
            loader.load(this, filename);
            if ((!loader.isCancelled()) && (!loader.hasFailed())) {
                // Example: max age 86,400,000 and age 90,000,000 gives STALE. A negative age
                // (timestamp in the future) is also stale. A max age of 0 accepts any age.
                long playlistAgeMillis = currentTimeMillis - loader.timestamp;
                if ((maxAgeMillisecs > 0)
                    && ((playlistAgeMillis < 0) || (playlistAgeMillis > maxAgeMillisecs))) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException ex) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    // Called by the caller to obtain the current status of the PlaylistManager
    static PlaylistStatus readStatus(ContextWrapper app) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = app.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    // Called by the caller to update the current playlist in the PlaylistManager
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Saves a playlist to a playlist file
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saveFailed = true;
        if ((playlist != null)
            && (filename != null)
            && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Reusing the loader field lets onDestroy see this writer; onDestroy leaves it alone
            // while the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Cleared only after the write and the SAVED broadcast have both gone through.
                saveFailed = false;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (saveFailed) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates both the field, which this instance's broadcasts read, and the shared preferences,
     * which other components read through readStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent resultBroadcast = new Intent();
        resultBroadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        resultBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        resultBroadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(resultBroadcast);
    }

    // Saves the status of the playlist manager in the app's preferences
    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, newStatus.name());
                // commit() writes synchronously, so readStatus in another component sees the new
                // status once this returns.
                prefsEditor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers must call setStatus before this. The
     * filename and ID extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent resultBroadcast = new Intent();
        resultBroadcast.setAction(BROADCAST_ACTION_ERROR);
        resultBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        resultBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            resultBroadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            resultBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(resultBroadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Called by the caller to determine if the PlaylistManager is already expanding (queuing) playlists
    static boolean isExpanding(ContextWrapper app) {
        PlaylistStatus currStatus = readStatus(app);
        return (currStatus == PlaylistStatus.EXPANDING);
    }

    // Called by the caller to determine if the PlaylistManager is already loading playlists
    static boolean isLoading(ContextWrapper app) {
        // EXPANDING counts as loading too.
        PlaylistStatus currStatus = readStatus(app);
        return ((currStatus == PlaylistStatus.LOADING)
            || (currStatus == PlaylistStatus.EXPANDING));
    }

    // Called by the caller to determine if the PlaylistManager is expanding (queuing) or saving playlists
    static boolean isSavingOrExpanding(ContextWrapper app) {
        PlaylistStatus currStatus = readStatus(app);
        return ((currStatus == PlaylistStatus.SAVING)
            || (currStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing (status SAVING) is not cancelled, so a save in progress runs to
        // completion.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null)
                    && ((loader.isPending())
                    || (loader.isRunning()))) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null)
            && ((expander.isPending())
            || (expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Get the keys of the playlist:  the playlist filename and the maximum age of the playlist (used to reject stale playlists)
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to DEFAULT_MAX_AGE; an explicit 0 disables the age
                // check.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                if ((filename == null)
                    || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked after the load, so it overrides a playlist that did
                // load; currentPlaylist is then left unchanged.
                if ((cancelled)
                        || ((loader != null)
                        && (loader.isCancelled()))
                        || ((expander != null)
                        && (expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {  // Loading succeeded
                    // Notify the caller about the loaded playlist, with its filename and playlist ID
                    if (playlist != null) {
                        Intent resultBroadcast = new Intent();
                        resultBroadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                        resultBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only after a load that was neither cancelled
                        // nor stale.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        resultBroadcast.putExtra(EXTRA_FILENAME, filename);
                        resultBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(resultBroadcast);
                    }
                } else {  // Loading failed, or the playlist is stale
                    // Notify the caller about the playlist that did not load, with the status and the filename of that playlist
                    Intent resultBroadcast = new Intent();
                    resultBroadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                    resultBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                    resultBroadcast.putExtra(EXTRA_STATUS, status.name());
                    resultBroadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(resultBroadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand the current playlist into tracks, taken from the string array resources given in the Intent
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on currentPlaylist; with none, it reports ERROR_EXPANDING with
                // no filename or ID.
                Playlist prevPlaylist = currentPlaylist;
                String prevFilename = null;
                if (prevPlaylist != null) {  // Previous playlist
                    prevFilename = prevPlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist playlist = null;
                // All four IDs default to 0, and getStringArray(0) throws
                // Resources.NotFoundException, so every one of these extras is required.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename is null, which passes the empty-string check; savePlaylist
                // then rejects it and reports ERROR_SAVING.
                boolean saveAfterExpanding = ((!"".equals(filename))
                    && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, prevFilename);
                    return;
                } else {
                    if (prevPlaylist != null) {  // Previous playlist
                        Resources appResources = getResources();
                        if (appResources != null) {
                            expander = new Playlist.PlaylistExpander(prevPlaylist.id, prevPlaylist.name);
                            if (expander != null) {
                                String[] files = appResources.getStringArray(filesResId);
                                String[] titles = appResources.getStringArray(titlesResId);
                                String[] descriptions = appResources.getStringArray(descriptionsResId);
                                String[] trackTypes = appResources.getStringArray(trackTypesResId);
                                // Carries the station, track position, track index and play state
                                // of the previous playlist into the expanded one.
                                expander.stationIndex = prevPlaylist.stationIndex;
                                expander.trackPosition = prevPlaylist.trackPosition;
                                expander.trackIndex = prevPlaylist.trackIndex;
                                expander.playState = prevPlaylist.playState;
                                playlist = expander.expand(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                }
                if ((expander != null)
                    && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, prevFilename);
                } else if (playlist != null) {  // Expansion succeeded
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is handed the expanded playlist;
                    // currentPlaylist switches to the expanded one just below.
                    AudioService.onPlaylistExpanded(playlist);
                    // Notify the caller about the expanded playlist, with its playlist ID
                    if (playlist != null) {
                        Intent resultBroadcast = new Intent();
                        resultBroadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                        resultBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        resultBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(resultBroadcast);
                    }
                    if (saveAfterExpanding) {
                        // Runs after the EXPANDED broadcast, so receivers get EXPANDED first and
                        // then SAVED or an error.
                        savePlaylist(playlist, filename);
                    }
                } else {  // Expansion failed
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, prevFilename);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Save the current playlist to the filename given in the Intent
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread even while onHandleIntent is busy with an earlier Intent,
        // which is what lets a cancel interrupt it. stopSelf then ends the service, and onDestroy
        // cancels again. The CANCEL Intent is still passed to super, so it is queued and handled
        // as a no-op.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
