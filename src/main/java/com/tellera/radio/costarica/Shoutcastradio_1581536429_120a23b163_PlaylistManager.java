/*
 * Loads, expands and saves one playlist per intent on the IntentService worker thread, and reports
 * each result to receivers through local broadcasts. The intent's action picks the work. LOAD
 * reads a file through Playlist.PlaylistLoader and rejects it if it is older than the allowed age.
 * EXPAND rebuilds the shared current playlist from four string-array resources and can then save
 * it. SAVE writes the current playlist to a file. The current playlist is a static field, so
 * EXPAND and SAVE act on whatever an earlier LOAD or EXPAND left there. Each status change is also
 * written to SharedPreferences so the static helpers can report progress without a service
 * instance, and a CANCEL action is caught in onStartCommand on the main thread, ahead of the
 * queue.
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

public class Shoutcastradio_1581536429_120a23b163_PlaylistManager extends IntentService {

    /**
     * Static so it outlives each service instance; LOAD and EXPAND set it on success, and EXPAND
     * and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand, onDestroy and broadcastError read it on the main thread
     * while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader and expander are kept in fields, not locals, so a CANCEL arriving on the main
     * thread can reach the one that is running.
     */
    private volatile Playlist.PlaylistLoader fileLoader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by CANCEL and never reset, so once set every later LOAD on this instance ends as
     * CANCELLED_LOADING, and every later EXPAND that has a current playlist ends as
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * Created in onCreate; all result broadcasts go through it, so they reach only receivers
     * registered in this app process.
     */
    private LocalBroadcastManager broadcaster;

    public Shoutcastradio_1581536429_120a23b163_PlaylistManager() {
        super("Shoutcastradio_1581536429_120a23b163_PlaylistManager");
    }


    /**
     * Saves tracks under filename and broadcasts PLAYLIST_SAVED on success; a null playlist, a
     * null or empty filename, or an IOException falls through to ERROR_SAVING and an ERROR
     * broadcast carrying the filename.
     */
    private void savePlaylist(Playlist tracks, String filename) {

        if ((tracks != null) && (filename != null) && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Stored in the field while status is SAVING, so onDestroy leaves this loader
            // uncancelled.
            this.fileLoader = new Playlist.PlaylistLoader(tracks);

            if (this.fileLoader != null) {

                try {

                    this.fileLoader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    broadcastPlaylistSaved(filename);

                    // Returning here skips the shared error path below.
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns the playlist only when the loader finished without cancel or failure and the file is
     * young enough; every other outcome returns null and leaves the reason in status (STALE,
     * NOT_FOUND or ERROR_LOADING). A loader cancelled without failing leaves status at the LOADING
     * set by onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long ageInMillisecs) {

        Playlist tracks = null;

        this.fileLoader = new Playlist.PlaylistLoader();

        if (this.fileLoader != null) {

            try {

                // Taken before the load, so age is measured from when this request started rather
                // than from when the file finished reading.
                final long now = System.currentTimeMillis();

                this.fileLoader.load(this, filename);

                if (!this.fileLoader.isCancelled() && !this.fileLoader.hasFailed()) {

                    final long diff = now - this.fileLoader.timestamp;

                    // An ageInMillisecs of 0 or less turns the check off. With the default
                    // 86400000, a file stamped 90000000 ms before now gives diff 90000000 >
                    // 86400000, so it is STALE. A timestamp later than now gives a negative diff
                    // and is STALE as well.
                    if ((ageInMillisecs > 0) && ((diff < 0) || (diff > ageInMillisecs))) {

                        setStatus(PlaylistStatus.STALE);

                    } else {

                        tracks = this.fileLoader.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }

                } else if (this.fileLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return tracks;
    }

    /**
     * Updates the field that broadcasts read and stores the same value under STATUS, so the
     * in-process and stored views agree.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        storeStatus("STATUS", status);
    }

    private void storeStatus(String name, PlaylistStatus status) {

        // Same preference file name as in readStatus; both must change together or the static
        // helpers read nothing.
        final SharedPreferences settings = getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager", Context.MODE_PRIVATE);

        if (settings != null) {

            final SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {

                editor.putString(name, status.name());

                // commit writes synchronously, so a readStatus call made right after sees the new
                // value.
                editor.commit();

            }

        }

    }


    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1581536429_120a23b163_PlaylistManager.currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1581536429_120a23b163_PlaylistManager.currentPlaylist = currentPlaylist;
    }


    /**
     * Returns UNKNOWN when the key has never been written; otherwise it returns the last status
     * any instance stored, which stays in place after the service stops.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings = contextWrapper.getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager", Context.MODE_PRIVATE);

        if ((settings != null) && settings.contains("STATUS")) {

            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        }

        return status;
    }

    /**
     * EXPANDING counts as loading, as well as LOADING.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {

        final PlaylistStatus status = readStatus(contextWrapper);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING counts as saving too, since an EXPAND may end with a save.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {

        final PlaylistStatus status = readStatus(contextWrapper);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {

        final PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Every action and broadcast name used here starts with this string, so callers can build or
     * match those names from it.
     */
    public static String getActionPrefix() {

        return "com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.";
    }

    /**
     * Sets max age to 0L explicitly, which turns off the staleness check in loadPlaylist; without
     * this extra, onHandleIntent would default to 86400000 ms (one day).
     */
    static Intent createLoadIntent(Context context, String fileName) {

        final Intent intent = new Intent("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.action.LOAD", // NON-NLS
                null, context, Shoutcastradio_1581536429_120a23b163_PlaylistManager.class);

        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", fileName); // NON-NLS
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L); // NON-NLS

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must exist before any intent is handled because every outcome broadcasts through it;
        // onCreate runs before the first onStartCommand.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A save is left running so it can finish writing; a pending or running load is flagged
        // CANCELLED by setting its state directly.
        if ((this.status != PlaylistStatus.SAVING) && (this.fileLoader != null) && (this.fileLoader.isPending() || this.fileLoader.isRunning())) {

            this.fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.expander != null) {
            if ((this.expander.isPending() || this.expander.isRunning())) {

                this.expander.cancel();

            }
        }

        // Called after the flags are set, so they are in place before IntentService stops its
        // worker.
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread as each intent arrives, before it is queued for onHandleIntent,
        // so CANCEL can reach work already in progress instead of waiting its turn.
        if (intent != null) {

            final String action = intent.getAction();

            if ("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.action.CANCEL".equals(action)) { // NON-NLS

                this.cancelled = true;

                if (this.fileLoader != null) {

                    this.fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                }

                if (this.expander != null) {

                    this.expander.cancel();
                }

                // stopSelf() with no start id asks the service to stop even while other intents
                // are still queued.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued here and later reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if ("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.action.LOAD".equals(action)) { // NON-NLS

                // LOADING is stored before validation so readers see activity at once; the
                // empty-filename check below then overwrites it.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME"); // NON-NLS
                final long ageInMillisecs = intent.getLongExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000); // NON-NLS

                if ((filename == null) || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;

                }


                final Playlist tracks = loadPlaylist(filename, ageInMillisecs);

                // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                // even if tracks came back.
                if (this.cancelled || ((this.fileLoader != null) && this.fileLoader.isCancelled()) || ((this.expander != null) && this.expander.isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                } else if (tracks == null) {

                    final Intent notLoaded = new Intent();

                    notLoaded.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                    // Tells listeners why: NOT_FOUND, STALE or ERROR_LOADING.
                    notLoaded.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", this.status.name());
                    notLoaded.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);

                    this.broadcaster.sendBroadcast(notLoaded);


                } else {

                    final Intent loaded = new Intent();

                    loaded.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    loaded.addCategory(Intent.CATEGORY_DEFAULT);

                    // Stored before the broadcast because PLAYLIST_LOADED carries only the id, so
                    // receivers must fetch the playlist through getCurrentPlaylist.
                    setCurrentPlaylist(tracks);
                    AudioService.onPlaylistLoaded(tracks);

                    loaded.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
                    loaded.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", tracks.id);

                    this.broadcaster.sendBroadcast(loaded);

                }

            } else if ("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.action.EXPAND".equals(action)) { // NON-NLS

                setStatus(PlaylistStatus.EXPANDING);

                Playlist tracks = null;
                // EXPAND works on the shared current playlist, so a LOAD or an earlier EXPAND must
                // have succeeded first.
                Playlist currentPlaylist = getCurrentPlaylist();

                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String playlistId = currentPlaylist.id;

                // The default 0 is not a valid resource id, so callers must supply all four ids;
                // getStringArray throws Resources.NotFoundException for an id it cannot resolve.
                final int fileArrayId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID", 0); // NON-NLS
                final int titleArrayId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID", 0); // NON-NLS
                final int descArrayId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0); // NON-NLS
                final int typeArrayId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0); // NON-NLS
                final String filename = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME"); // NON-NLS
                // An empty filename forces save off. A null filename still reads the extra, and
                // savePlaylist then reports ERROR_SAVING.
                final boolean save = (("".equals(filename) ? false : intent.getBooleanExtra("com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))); // NON-NLS

                if (this.cancelled) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;

                } else if (currentPlaylist != null) {

                    final Resources resources = getResources();

                    if (resources != null) {

                        // The expander is built with only id and name; the remaining metadata is
                        // copied on the lines below.
                        this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

                        if (this.expander != null) {

                            final String[] files = resources.getStringArray(fileArrayId);
                            final String[] titles = resources.getStringArray(titleArrayId);
                            final String[] descriptions = resources.getStringArray(descArrayId);
                            final String[] types = resources.getStringArray(typeArrayId);

                            final Playlist.PlaylistExpander builder = this.expander;

                            builder.title = currentPlaylist.title;
                            builder.category = currentPlaylist.category;
                            builder.description = currentPlaylist.description;
                            builder.artwork = currentPlaylist.artwork;

                            // expand runs on this worker thread, while onStartCommand or onDestroy
                            // may call expander.cancel() at the same time.
                            tracks = builder.expand(files, titles, descriptions, types).build();

                        }

                    }

                }

                // Checked after expand returns, because cancel() may have been called from the
                // main thread while it ran; a cancelled result is dropped even if build returned
                // tracks.
                if ((this.expander != null) && this.expander.isCancelled()) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);

                } else if (tracks != null) {

                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(tracks);


                    if (tracks != null) {

                        final Intent expanded = new Intent();

                        expanded.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expanded.addCategory(Intent.CATEGORY_DEFAULT);

                        setCurrentPlaylist(tracks);

                        expanded.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", tracks.id);

                        this.broadcaster.sendBroadcast(expanded);

                    }

                    // The save runs after PLAYLIST_EXPANDED is sent; savePlaylist moves status to
                    // SAVING and then to SAVED or ERROR_SAVING, and sends its own broadcast.
                    if (save) {
                        savePlaylist(tracks, filename);
                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);

                }

            } else if ("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.action.SAVE".equals(action)) { // NON-NLS

                // SAVE writes whatever playlist is current; a null playlist or a missing filename
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME")); // NON-NLS

            } else if ("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.action.CANCEL".equals(action)) { // NON-NLS

                // Cancellation is handled in onStartCommand.

            }
        }
    }

    /**
     * The saved broadcast carries only the filename.
     */
    private void broadcastPlaylistSaved(String filename) {

        final Intent loaded = new Intent();

        loaded.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.broadcast.PLAYLIST_SAVED");
        loaded.addCategory(Intent.CATEGORY_DEFAULT);

        loaded.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);

        this.broadcaster.sendBroadcast(loaded);

    }

    /**
     * Always includes the current status name, so receivers can tell ERROR_* causes from
     * CANCELLED_* ones; the filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {

        final Intent error = new Intent();

        error.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536429_120a23b163.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);

        error.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", this.status.name());

        if (fileName != null) {

            error.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", fileName);

        }

        if (playlistId != null) {

            error.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        }

        this.broadcaster.sendBroadcast(error);

    }
}
