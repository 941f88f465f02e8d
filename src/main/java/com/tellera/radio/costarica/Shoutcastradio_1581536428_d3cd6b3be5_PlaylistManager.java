/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: LOAD reads a
 * playlist file and checks its age, EXPAND rebuilds the shared playlist from string-array
 * resources, and SAVE writes the shared playlist to a file. Each step records a PlaylistStatus in
 * a volatile field and in private SharedPreferences, so other components can poll it through
 * readStatus and the is... helpers. Results go out as local broadcasts. The static sharedPlaylist
 * holds the last loaded or expanded playlist, and it is what EXPAND and SAVE act on, so a LOAD or
 * setSharedPlaylist must come first. CANCEL is handled in onStartCommand on the main thread, which
 * flags the running loader or expander before the intent is queued.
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

/**
 * {@link IntentService} subclass that loads, expands and saves playlists on a separate handler thread.
 */
public class Shoutcastradio_1581536428_d3cd6b3be5_PlaylistManager extends IntentService {
    /**
     * PREFIX names the SharedPreferences file that holds the status and starts every action and
     * broadcast name. EXTRA_PREFIX is a different, shorter string used only for extra keys.
     */
    private static final String PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536428_d3cd6b3be5.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager";
    private static final String BROADCAST_PREFIX = PREFIX + ".broadcast";
    /**
     * setStatus stores the enum's name() under this key, and readStatus parses it back with
     * valueOf.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * onHandleIntent handles these actions, but CANCEL also takes effect earlier, in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
    private static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";
    private static final String ACTION_SAVE = PREFIX + ".action.SAVE";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    /**
     * For LOAD, a value of zero or less turns off the age check.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    protected static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    protected static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

    /**
     * These are sent through LocalBroadcastManager, so only receivers registered in this app's
     * process get them.
     */
    private static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    private static final String ACTION_ERROR = BROADCAST_PREFIX + ".ERROR";

    /**
     * Static so it outlives each service instance. The service stops when its queue is empty, and
     * a later EXPAND or SAVE still finds the playlist here.
     */
    private static Playlist sharedPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistTask;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Mirrors the last status written to preferences. broadcastError and the NOT_LOADED broadcast
     * copy it into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL and never cleared, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1581536428_d3cd6b3be5_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Shoutcastradio_1581536428_d3cd6b3be5_PlaylistManager.class.getSimpleName());
    }

    /**
     * The max age is 0, so the staleness check in loadPlaylist is skipped and a file of any age
     * loads.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536428_d3cd6b3be5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, cancelled, failed, missing or unreadable. All but
     * cancelled set a matching status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMs) {
        Playlist playlist = null;
        // Kept in the field rather than a local, so a CANCEL or onDestroy can mark this loader
        // cancelled while load() is still running.
        playlistTask = new Playlist.PlaylistLoader();
        if (playlistTask != null) {
            try {
                // Taken before load(), so the time spent reading is not counted as age.
                final long now = System.currentTimeMillis();
                playlistTask.load(this, filename);
                // For a cancelled loader no branch matches. onHandleIntent then sees isCancelled()
                // and sets CANCELLED_LOADING.
                if (!playlistTask.isCancelled() && !playlistTask.hasFailed()) {
                    final long ageMs = now - playlistTask.timestamp;
                    // Example: maxAgeMs 86400000 and a timestamp 25 hours old gives ageMs
                    // 90000000, which is above the limit, so the status is STALE. A timestamp
                    // later than now gives a negative age, which is also STALE.
                    if (maxAgeMs > 0 && (ageMs < 0 || ageMs > maxAgeMs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // getPlaylist is called only in this branch, so a stale file is read but
                        // yields null.
                        playlist = playlistTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistTask.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the stored status instead of the field, so it works from any Context and after the
     * service instance is gone. Returns UNKNOWN until some status has been saved.
     */
    static PlaylistStatus readStatus(final ContextWrapper extractor) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = extractor.getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public static String getPrefix() {
        return PREFIX + ".";
    }

    /**
     * Lets other code set the playlist that EXPAND and SAVE work on without going through LOAD.
     */
    static void setSharedPlaylist(final Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. A missing input or an IOException ends
     * at ERROR_SAVING with an error broadcast carrying the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        final boolean hasFilename = (filename != null && !"".equals(filename));
        if (playlist != null && hasFilename) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so onDestroy sees this save loader. onDestroy leaves it
            // alone while the status is SAVING, so the write is not cancelled midway.
            playlistTask = new Playlist.PlaylistLoader(playlist);
            if (playlistTask == null) {
                return;
            }
            try {
                playlistTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here keeps a successful save from falling through to the error status
                // below.
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field and the stored value are updated together. Callers set the status before
     * broadcasting, because the broadcasts read the field.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously. It runs on the worker thread for every LOAD,
                // EXPAND and SAVE step.
                editor.commit();
            }

        }
    }

    /**
     * The status is taken from the current field, and the filename and playlist id are added only
     * when non-null. For example, expand errors pass a null filename, so only the id is sent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * These helpers read the stored status, so callers need only a Context and no reference to the
     * running service.
     */
    static boolean isExpanding(final ContextWrapper extractor) {
        final boolean isExpanding = readStatus(extractor) == PlaylistStatus.EXPANDING;
        return isExpanding;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper extractor) {
        final PlaylistStatus status = readStatus(extractor);
        final boolean isLoadingOrExpanding = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
        return isLoadingOrExpanding;
    }

    static boolean isSavingOrExpanding(final ContextWrapper extractor) {
        final PlaylistStatus status = readStatus(extractor);
        final boolean isSavingOrExpanding = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
        return isSavingOrExpanding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, because every broadcast helper sends through it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is still running or pending is marked cancelled unless a save is in
        // progress. The expander is cancelled whenever it has not finished.
        if (status != PlaylistStatus.SAVING && playlistTask != null && (playlistTask.isRunning() || playlistTask.isPending())) {
            playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 86400000 ms (24 hour) default applies only when the extra is absent.
                // createLoadIntent always puts 0.
                final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                boolean hasFilename = filename != null && !"".equals(filename);
                if (hasFilename) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMs);
                    // Checked after load() returns. It covers the service-wide flag, this loader,
                    // and any expander left from an earlier EXPAND on the same instance.
                    boolean isCancelled = cancelled
                            || (playlistTask != null && playlistTask.isCancelled())
                            || (expander != null && expander.isCancelled());
                    if (isCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent loadIntent = new Intent();
                                loadIntent.setAction(ACTION_PLAYLIST_LOADED);
                                loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // sharedPlaylist is set before AudioService is told and before the
                                // broadcast, so anyone reacting to either can read the new
                                // playlist through getSharedPlaylist.
                                sharedPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                loadIntent.putExtra(EXTRA_FILENAME, filename);
                                loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loadIntent);
                            }
                        } else {
                            // Receivers read the reason from the status: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            final Intent loadIntent = new Intent();
                            loadIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadIntent.putExtra(EXTRA_STATUS, status.name());
                            loadIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(loadIntent);
                        }
                    }
                } else {
                    // A missing or empty filename skips the load entirely.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on whatever playlist is shared at the moment it runs.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = sharedPlaylist;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.id;
                    Playlist expandedPlaylist = null;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the extra set and a filename that is not empty.
                    // savePlaylist still rejects a null filename.
                    final boolean hasFilename = "".equals(filename) == false;
                    final boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && hasFilename;
                    // A CANCEL that arrived before this intent started stops here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the current playlist's id and title and
                            // copies its description, artwork, author and genre.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.description = currentPlaylist.description;
                                expander.artwork = currentPlaylist.artwork;
                                expander.author = currentPlaylist.author;
                                expander.genre = currentPlaylist.genre;
                                // A CANCEL from onStartCommand can call expander.cancel() during
                                // this call. The check after it catches that.
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // If the expander was cancelled, its result is thrown away even when expand()
                    // produced a playlist.
                    final boolean isCancelled = (expander != null && expander.isCancelled());
                    if (isCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Gets the expanded playlist. sharedPlaylist is
                            // replaced with the expanded one just below.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                final Intent expandIntent = new Intent();
                                expandIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                                expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast, so receivers and a later SAVE see
                                // the expanded playlist.
                                sharedPlaylist = expandedPlaylist;
                                expandIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(expandIntent);
                            }
                            // Runs after the EXPANDED broadcast and moves the status on to SAVING,
                            // then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // With no shared playlist there is nothing to expand, so the error carries
                    // neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and does all the checks. A null sharedPlaylist
                // ends at ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = sharedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, so a CANCEL takes effect while
        // the worker is still busy with an earlier intent. The intent is then passed to super and
        // still reaches onHandleIntent, which does nothing with it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistTask != null) {
                playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which repeats the cancel checks on the
            // loader and expander.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
