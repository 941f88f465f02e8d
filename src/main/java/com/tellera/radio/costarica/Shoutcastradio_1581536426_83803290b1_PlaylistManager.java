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
 * Functionality for loading, expanding and saving playlists that does not
 * run on the UI thread. Results are broadcast to the UI components.
 * 
 * Note that classes extending the IntentService are supposed to be stopped by
 * the system when all the commands that were delivered to the service were
 * processed. So there's no need to manually destroy or stop this service.
 */
public class Shoutcastradio_1581536426_83803290b1_PlaylistManager extends IntentService {

    // Actions for intents received by the service.
    private static final String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536426_83803290b1.PlaylistManager.action.CANCEL";
    /**
     * Actions and extras are only matched inside this app, so renaming a constant breaks every
     * sender and receiver that uses it.
     */
    private static final String ACTION_EXPAND = "com.tellera.radio.costarica.Shoutcastradio_1581536426_83803290b1.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.tellera.radio.costarica.Shoutcastradio_1581536426_83803290b1.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.tellera.radio.costarica.Shoutcastradio_1581536426_83803290b1.PlaylistManager.action.SAVE";
    
    // Parameters for intents received by the service.
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    // Default maximum age for a saved playlist (in milliseconds). This is
    // used when a load intent carries no maximum age.
    private static final long MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    // Actions used for intents broadcasted by the service.
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.tellera.radio.costarica.Shoutcastradio_1581536426_83803290b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536426_83803290b1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536426_83803290b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.tellera.radio.costarica.Shoutcastradio_1581536426_83803290b1.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_ERROR = "com.tellera.radio.costarica.Shoutcastradio_1581536426_83803290b1.PlaylistManager.broadcast.ERROR";

    // The most recently cached playlist, loaded or expanded.
    private static Playlist currentPlaylist;

    /**
     * Local broadcasts only reach receivers in this app's process. The manager is set in onCreate,
     * which runs before any intent is handled.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread. Once true, it stays
     * true for the life of this service instance, so later intents to the same instance are
     * reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy.
     * Volatile makes the latest expander visible there so it can be cancelled.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;

    // The status of the service.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Shoutcastradio_1581536426_83803290b1_PlaylistManager() {
        super("Shoutcastradio_1581536426_83803290b1_PlaylistManager");
    }

    /**
     * Create an intent for loading the playlist from a specific file using this
     * service, accepting playlists of any age.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1581536426_83803290b1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A maximum age of zero turns the age check in loadPlaylist off. A load intent without
        // this extra gets the one-day default of 86,400,000 ms instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Load the playlist stored in the given file.
     * <p>
     * Return the loaded playlist or null if an error occurred.
     *
     * @param fileName Name of the file to load.
     * @param maxAge If the loaded playlist is older than this age (in
     * milliseconds), then return null. Set to zero to load playlists of any
     * age.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        // Stays null on every failure, stale or cancelled path. The caller treats null as "not
        // loaded".
        Playlist playlist = null;
        PlaylistStatus status;

        // Kept in the field so onStartCommand can mark it cancelled while load() is still running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load(), so a slow load does not make the playlist look older than
                // it is.
                long date = System.currentTimeMillis();
                loader.load(this, fileName);

                // Stop if the loader was cancelled or failed.
                if (loader.hasFailed() || loader.isCancelled()) {
                    // A failed load is reported as ERROR_LOADING. The caller checks isCancelled()
                    // itself.
                    if (loader.hasFailed()) {
                        status = PlaylistStatus.ERROR_LOADING;
                        setStatus(status);
                    }
                    return playlist;
                }

                // Check the age of the stored playlist.
                long delay = date - loader.timestamp;
                // A negative delay means the saved timestamp is in the future, and that counts as
                // stale too. Example: maxAge 86,400,000 with a file saved 25 hours ago gives a
                // delay of 90,000,000, so the result is STALE.
                if (maxAge > 0 && (delay < 0 || delay > maxAge)) {
                    // The loaded playlist should not be used because it is stale.
                    status = PlaylistStatus.STALE;
                    setStatus(status);
                } else {
                    // Read the playlist from the loaded file.
                    playlist = loader.getPlaylist(this);
                    status = PlaylistStatus.FRESH;
                    setStatus(status);
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one because FileNotFoundException is
                // a subclass. A missing file is reported as NOT_FOUND, apart from other read
                // errors.
                status = PlaylistStatus.NOT_FOUND;
                setStatus(status);
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
                setStatus(status);
            }
        }

        return playlist;
    }

    /**
     * Return the current status flag of the service from the configuration
     * data.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences file name is the key prefix without its trailing dot. It must match the
        // name used in saveStatus.
        SharedPreferences prefs = context.getSharedPreferences(
                getPreferenceKeyPrefix().substring(0, getPreferenceKeyPrefix().length() - 1), Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws if the stored string is not an enum constant name. The shown code
            // only ever writes name().
            status = PlaylistStatus
                    .valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Return the prefix of the names used by this service's preferences.
     */
    public static String getPreferenceKeyPrefix() {
        return "com.tellera.radio.costarica.Shoutcastradio_1581536426_83803290b1.PlaylistManager.";
    }

    /**
     * Set the internal current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // A static field, so every service instance and caller in the process shares the same
        // cached playlist.
        currentPlaylist = playlist;
    }

    /**
     * Save the given playlist to a private file whose name is specified. If the
     * filename is not provided or no playlist is given, do not attempt to save
     * it.
     */
    private void savePlaylist(Playlist playlist,
                              String fileName) {
        // A null playlist, or a null or empty name, falls through to the ERROR_SAVING path below.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the field. onDestroy does not cancel the loader while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                // Returning here skips the error report. Reaching the lines below means the
                // preconditions failed or save() threw.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Set before broadcastError, which reads the status field into the broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Save the status flag of the service to the configuration data and update
     * the internal status flag.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first so broadcastError reports the new status even if persisting
        // it fails.
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Send a broadcast indicating that the playlist has been saved to disk.
     */
    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();

        // Use the action for the Intent filter and add the default category
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Operation results.
        intent.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Save the given status flag in the configuration data.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                getPreferenceKeyPrefix().substring(0, getPreferenceKeyPrefix().length() - 1), Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so getStatus sees the new
                // value once this returns.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Send an error broadcast carrying the current status of the service.
     */
    private void broadcastError(String fileName, String id) {
        Intent intent = new Intent();

        // Use the action for the Intent filter and add the default category
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Taken from the field, so callers must call setStatus before broadcastError to report the
        // right state.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Return the playlist most recently loaded or expanded, or null if no
     * playlist has been loaded or expanded yet.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Return true if the stored status says a playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status rather than the instance field, so it works without a
        // reference to the service. It reports whatever status was last stored.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if the stored status says a playlist is being loaded or
     * expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if the stored status says a playlist is being saved or
     * expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels a pending or running loader unless a save is in progress. The expander is cancelled
     * regardless of status.
     */
    @Override
    public void onDestroy() {
        // An operation is currently in progress. Cancel it for the effect of
        // finishing this service as soon as possible.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /*
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Create the playlist and broadcast its status.
        if (intent != null) {
            final String action = intent.getAction();

            // Load a playlist from a file and cache it.
            if (ACTION_LOAD.equals(action)) {
                PlaylistStatus status = PlaylistStatus.LOADING;
                // Persisted first so isLoadingOrExpanding returns true for the whole load.
                setStatus(status);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent always sends 0, so the one-day default applies only to intents
                // built elsewhere without this extra.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        MAX_AGE_MILLISECS);

                // Fail immediately if no filename is provided.
                if (fileName == null || "".equals(fileName)) {
                    status = PlaylistStatus.ERROR_LOADING;
                    setStatus(status);

                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAge);

                    // Checked after the load because loadPlaylist also returns null when
                    // cancelled. A cancelled expander left from an earlier intent also counts
                    // here.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Update the status and report the cancellation.
                        status = PlaylistStatus.CANCELLED_LOADING;
                        setStatus(status);

                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            // Construct an Intent tagged with the action, so
                            // that other components can be notified.
                            if (playlist != null) {
                                Intent filterIntent = new Intent();

                                // Use the action for the Intent filter and add
                                // the default category
                                filterIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                                filterIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Cache the loaded playlist.
                                currentPlaylist = playlist;
                                // Pass the loaded playlist to the audio service.
                                AudioService.onPlaylistLoaded(playlist);

                                // Add data to the Intent.
                                filterIntent.putExtra(EXTRA_FILENAME, fileName);
                                // Only the ID is sent. Receivers get the object itself through
                                // getCurrentPlaylist.
                                filterIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(filterIntent);
                            }
                        } else {
                            // Construct an Intent tagged with the action, so
                            // that other components can be notified.
                            Intent filterIntent = new Intent();

                            // Use the action for the Intent filter and add the
                            // default category
                            filterIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                            filterIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Add data to the Intent.
                            filterIntent.putExtra(EXTRA_STATUS, this.status.name());
                            // The status is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                            filterIntent.putExtra(EXTRA_FILENAME, fileName);

                            // Broadcast the Intent.
                            broadcastManager.sendBroadcast(filterIntent);
                        }
                    }
                }
            }
            // Expand the latest playlist that was either loaded from a file or
            // expanded. Optionally save the playlist after its expansion.
            else if (ACTION_EXPAND.equals(action)) {
                PlaylistStatus status = PlaylistStatus.EXPANDING;
                setStatus(status);

                // Get the cached playlist.
                Playlist playlist;
                // Expanding needs a playlist that was already loaded or expanded. Otherwise the
                // final else branch reports an error.
                Playlist cachedPlaylist = getCurrentPlaylist();
                if (cachedPlaylist != null) {
                    String playlistId = cachedPlaylist.id;

                    // Get some intent parameters.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                            0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);

                    // Save the playlist after being expanded only if requested
                    // and the filename is not empty.
                    boolean saveAfterExpanding = (!"".equals(fileName) && intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Expand the cached playlist with the given resources.
                    if (cancelled) {
                        // Do not expand the playlist and broadcast an error.
                        playlist = null;
                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(status);

                        broadcastError(null, cachedPlaylist.id);
                        return;
                    } else if (cachedPlaylist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Create an expander for the cached playlist.
                            expander = new Playlist.PlaylistExpander(cachedPlaylist.id, cachedPlaylist.name);
                            playlist = null;

                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Import the preset static fields from the cached playlist.
                                expander.description = cachedPlaylist.description;
                                expander.author = cachedPlaylist.author;
                                expander.genre = cachedPlaylist.genre;
                                expander.imageUrl = cachedPlaylist.imageUrl;

                                playlist = expander.expand(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // If the expander was cancelled, report it and stop.
                    if (expander != null && expander.isCancelled()) {
                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(status);

                        broadcastError(null, playlistId);
                    } else {
                        // If the operation succeeded, then set the internal
                        // current playlist and save it, depending on the given
                        // parameters.
                        if (playlist != null) {
                            status = PlaylistStatus.EXPANDED;
                            setStatus(status);

                            // Pass the expanded playlist to the audio service.
                            AudioService.onPlaylistExpanded(playlist);

                            // Construct an Intent tagged with the action, so that
                            // other components can be notified.
                            if (playlist != null) {
                                Intent filterIntent = new Intent();

                                // Use the action for the Intent filter and add
                                // the default category
                                filterIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                                filterIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Cache the expanded playlist.
                                currentPlaylist = playlist;

                                // Pass the expanded playlist's ID.
                                filterIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(filterIntent);
                            }

                            if (saveAfterExpanding) {
                                // Runs after the EXPANDED broadcast. A failed save overwrites the
                                // stored EXPANDED status with ERROR_SAVING.
                                savePlaylist(playlist, fileName);
                            }
                        } else {
                            // Report the failed expansion.
                            status = PlaylistStatus.ERROR_EXPANDING;
                            setStatus(status);

                            broadcastError(null, playlistId);
                        }
                    }
                }
                // Broadcast an error if no playlist is cached.
                else {
                    // The error broadcast carries neither a filename nor an ID because there is no
                    // playlist to name.
                    status = PlaylistStatus.ERROR_EXPANDING;
                    setStatus(status);

                    broadcastError(null, null);
                }
            }
            // Save the internal copy of the playlist to disk.
            else if (ACTION_SAVE.equals(action)) {
                PlaylistStatus status = PlaylistStatus.SAVING;
                // savePlaylist sets SAVING again and then moves to SAVED or ERROR_SAVING.
                setStatus(status);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is cached. With nothing loaded yet, this reports ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), fileName);
            }
            // Cancelling is handled in onStartCommand.
            else if (ACTION_CANCEL.equals(action)) {
                // The cancel intent is still queued and arrives here after onStartCommand has
                // already acted on it.
                ;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the given intent has been received for canceling the current
        // operation, then forward the termination message to the current
        // operator and exit the service.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Runs on the main thread before the intent is queued, so it can reach work the worker
            // thread is busy with right now.
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // Stops the service even if other intents are still queued. onDestroy then cancels any
            // pending work.
            stopSelf();
        }

        // The superclass still queues the intent, which onHandleIntent then ignores for cancel
        // actions.
        return super.onStartCommand(intent, flags, startId);
    }
}
