/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome by local broadcast while recording progress as a PlaylistStatus.
 * Callers send ACTION_LOAD (see createLoadIntent), ACTION_EXPAND or ACTION_SAVE intents.
 * ACTION_CANCEL is acted on in onStartCommand, on the main thread, so it can reach a loader or
 * expander the worker is still running. A successful load or expand becomes the static current
 * playlist that later expand and save requests work on, so those need one set beforehand. Each
 * status change is also written to shared preferences, so readStatus and the is... helpers can
 * report it from any context.
 */
package com.tellera.radio.costarica;

import static com.tellera.radio.costarica.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581536424_781b431b7e_PlaylistManager extends IntentService {
    private static final String TAG = "Shoutcastradio_1581536424_781b431b7e_PlaylistManager";       //$NON-NLS-1$

    /**
     * All four ACTION_ constants start with this prefix, and getActionPrefix returns it;
     * BROADCAST_PREFIX holds the same text, so action and broadcast names differ only in their
     * action. or broadcast. segment.
     */
    private static final String ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536424_781b431b7e.PlaylistManager.";       //$NON-NLS-1$

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";                                      //$NON-NLS-1$
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";                                  //$NON-NLS-1$
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";                                      //$NON-NLS-1$
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";                                  //$NON-NLS-1$

    private static final String BROADCAST_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536424_781b431b7e.PlaylistManager.";    //$NON-NLS-1$

    /**
     * Name of the private preferences file; in this class putStatus writes only the PREF_STATUS
     * entry to it.
     */
    private static final String PREFERENCES_FILENAME = "com.tellera.radio.costarica.Shoutcastradio_1581536424_781b431b7e.PlaylistManager";  //$NON-NLS-1$

    private static final String PREF_STATUS = "STATUS";                       //$NON-NLS-1$

    /**
     * onHandleIntent reads FILENAME for all three actions, MAX_AGE only for LOAD, and the four
     * resource-id extras plus SAVE_AFTER_EXPANDING only for EXPAND; FILENAME is also put on
     * outgoing broadcasts.
     */
    public static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";                                    //$NON-NLS-1$
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";                           //$NON-NLS-1$
    public static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";                                //$NON-NLS-1$
    public static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";                               //$NON-NLS-1$
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";                         //$NON-NLS-1$
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";                  //$NON-NLS-1$
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";       //$NON-NLS-1$

    /**
     * Put on loaded, expanded and error broadcasts to name the playlist concerned.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";                                        //$NON-NLS-1$

    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";                  //$NON-NLS-1$
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";                //$NON-NLS-1$
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";                //$NON-NLS-1$
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";                  //$NON-NLS-1$
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";                                //$NON-NLS-1$

    /**
     * Carries the status name on not-loaded and error broadcasts.
     */
    public static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";                                           //$NON-NLS-1$

    /**
     * Static, so the playlist outlives this service instance, which IntentService stops once its
     * queue is empty.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the last status passed to setStatus; volatile because onDestroy reads it
     * on the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The loader field holds either the load in progress or, after savePlaylist, the saver;
     * volatile so onStartCommand and onDestroy on the main thread see what the worker thread
     * assigned.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by ACTION_CANCEL and never cleared, so any load or expand this instance handles
     * afterwards is reported as cancelled.
     */
    private volatile boolean cancelled;

   public Shoutcastradio_1581536424_781b431b7e_PlaylistManager() {
        // IntentService names its worker thread with TAG.
        super(TAG);
    }

    /**
     * The max age of 0 makes loadPlaylist accept the file whatever its timestamp.
     */
    static Intent createLoadIntent(final Context context, 
                                   final String streamPlaylistFilename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536424_781b431b7e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, streamPlaylistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Force it to be loaded always
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Shoutcastradio_1581536424_781b431b7e_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * These checks read the persisted status, not the instance field, so they work with no running
     * instance; they also return whatever was stored last, including a status left by an instance
     * that has since stopped.
     */
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == SAVING || status == EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == LOADING || status == EXPANDING;
    }

    /**
     * Returns UNKNOWN when the preference is missing; a stored value is turned back into the enum
     * with valueOf, which expects the exact name putStatus wrote.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here rather than in the constructor, because the service's context is attached
        // only by the time onCreate runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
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
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is cancelled unless status is SAVING, because the loader field
        // then holds the saver from savePlaylist; a pending or running expansion is cancelled in
        // every case.
        if (status != SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String filename;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                long maxAgeMillisecs;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the intent lacks the extra; createLoadIntent
                // always puts 0.
                maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day
                // A null or empty filename skips loading and reports ERROR_LOADING through the
                // error broadcast.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation overrides a result: even if a playlist was read, the cancel
                    // flag, a cancelled loader, or an expander left cancelled by an earlier expand
                    // in this instance turns the outcome into CANCELLED_LOADING.
                    if (cancelled || loader != null && loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // The status is FRESH here, set by loadPlaylist.
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // The broadcast carries the status loadPlaylist left behind: NOT_FOUND,
                        // STALE or ERROR_LOADING. It is also ERROR_LOADING when the loader failed
                        // without an exception.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    // Kept in a local for the error broadcasts, since broadcastPlaylistExpanded
                    // replaces the current playlist.
                    final String playlistId = currentPlaylist.id;
                    // A missing resource-id extra yields 0.
                    final int expandedFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int expandedTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int expandedDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int expandedTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a non-empty filename; a null filename passes
                    // this test, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // A cancel received at any earlier point in this instance's life stops the
                    // expansion before any resources are read.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and name, and the
                            // lines below copy its description, author, category and version, so
                            // the expanded playlist keeps them.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                            if (expander != null) {
                                String[] expandedFiles = resources.getStringArray(expandedFilesResId);
                                String[] expandedTitles = resources.getStringArray(expandedTitlesResId);
                                String[] expandedDescriptions = resources.getStringArray(expandedDescriptionsResId);
                                String[] expandedTrackTypes = resources.getStringArray(expandedTrackTypesResId);

                                expander.description = currentPlaylist.description;
                                expander.author = currentPlaylist.author;
                                expander.category = currentPlaylist.category;
                                expander.version = currentPlaylist.version;

                                expandedPlaylist = expander.expand(expandedFiles, expandedTitles,
                                		expandedDescriptions,
                                		expandedTrackTypes).build();
                            }
                        }
                    }
                    // Checked after expand returns, so a cancel that arrived during expansion
                    // reports CANCELLED_EXPANDING even when a playlist was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(EXPANDED);
                        // AudioService gets the expanded playlist.
                        // broadcastPlaylistExpanded then makes the expanded one current.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        // The save runs in this same worker call after the expanded broadcast is
                        // sent, so the saved or error broadcast follows it.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a filename nor
                    // a playlist id.
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);
                // savePlaylist sets SAVING again, and reports ERROR_SAVING if there is no current
                // playlist or the filename is null or empty.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
        }
    }

    /**
     * Returns the playlist only when the loader succeeded and the file is fresh enough; every
     * other path returns null and leaves the reason in status. A cancelled load sets no status
     * here, so it stays LOADING until the caller sets CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                // The request time is taken before load, so the time spent loading is not counted
                // in the file's age.
                final long requestTime = System.currentTimeMillis();
                loader.load(this, filename);
                if(! loader.isCancelled() &&
                        ! loader.hasFailed() ) {            // If not cancelled or errors
                    // Example: with the one-day default of 86400000 ms, a timestamp 3600000 ms
                    // before the request gives an age of 3600000 and FRESH; an age of 90000000
                    // gives STALE, and so does a timestamp after the request, whose age is
                    // negative.
                    final long ageMillisecs = requestTime - loader.timestamp;
                    if(maxAgeMillisecs <= 0 ||      // Always force loading
                            ( ageMillisecs >= 0 &&  // Prevent setting a clock in future and keeping playlist loaded
                                    ageMillisecs <= maxAgeMillisecs ) ) {
                        // If getPlaylist throws IOException, FRESH is skipped and the status
                        // becomes ERROR_LOADING.
                        playlist = loader.getPlaylist(this);
                        setStatus(FRESH);
                    } else {
                        // A stale playlist is not returned, so onHandleIntent sends the not-loaded
                        // broadcast carrying STALE.
                        setStatus(STALE);
                    }
                } else if (! loader.isCancelled()) {
                    setStatus(ERROR_LOADING);
                }
            } catch(final FileNotFoundException e) {
                setStatus(NOT_FOUND);
            } catch (final IOException e) {
				e.printStackTrace();
				setStatus(ERROR_LOADING);
			}
        }
        return playlist;
    }

    /**
     * Writes through a new loader wrapping the playlist, which replaces the loader field so
     * onDestroy's SAVING check applies to it. A null playlist, a null or empty filename, or an
     * IOException all fall through to ERROR_SAVING and the error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if(playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
					e.printStackTrace();
				}
            }
        }					
        setStatus(ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The current playlist and AudioService are updated before the broadcast is sent, so a
     * receiver calling getCurrentPlaylist sees the new one; a null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        if(playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            AudioService.onPlaylistLoaded(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Unlike the load path, this does not notify AudioService; onHandleIntent does that before
     * calling it.
     */
    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if(playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Carries the status name so a receiver can tell NOT_FOUND, STALE and ERROR_LOADING apart.
     */
    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Filename and playlist id are added only when non-null, so a receiver has to check whether
     * each extra is present.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every status change goes both to the volatile field, read by onDestroy and the broadcasts,
     * and to the preferences file, read by readStatus.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(final String preferenceName, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(preferenceName, status.name());
                // commit writes to disk before returning, which here blocks only the worker
                // thread.
                edit.commit();
            }
        }
    }
    
}
