/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A LOAD reads a playlist file through
 * Playlist.PlaylistLoader and checks its age. On success it stores the playlist in the static
 * sharedPlaylist and hands it to AudioService. EXPAND and SAVE work on that shared playlist, so
 * each needs an earlier successful load or a setSharedPlaylist call. Every state change goes
 * through setStatus, which saves the PlaylistStatus in SharedPreferences so the static isLoading,
 * isExpanding and isSaving checks can read it from other components. A CANCEL intent is acted on
 * in onStartCommand, on the main thread, so it can interrupt the request the worker is running.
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

public class Shoutcastradio_1581536431_351e20df2b_PlaylistManager extends IntentService
{

    private static final    String                    INTENT_PREFIX                       = "com.tellera.radio.costarica.Shoutcastradio_1581536431_351e20df2b.PlaylistManager.";
    /**
     * SharedPreferences file that holds the saved status under the key STATUS, written by
     * writeStatusPref and read by getStatus.
     */
    private static final    String                    PREFS_NAME                          = "com.tellera.radio.costarica.Shoutcastradio_1581536431_351e20df2b.PlaylistManager";

    // Broadcast actions
    private static final    String                    ACTION_PLAYLIST_LOADED              = INTENT_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final    String                    ACTION_PLAYLIST_NOT_LOADED          = INTENT_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final    String                    ACTION_PLAYLIST_EXPANDED            = INTENT_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final    String                    ACTION_PLAYLIST_SAVED               = INTENT_PREFIX + "broadcast.PLAYLIST_SAVED";
    public  static final    String                    ACTION_ERROR                        = INTENT_PREFIX + "broadcast.ERROR";

    // Actions handled by this service
    public  static final    String                    ACTION_LOAD                         = INTENT_PREFIX + "action.LOAD";
    public  static final    String                    ACTION_EXPAND                       = INTENT_PREFIX + "action.EXPAND";
    public  static final    String                    ACTION_SAVE                         = INTENT_PREFIX + "action.SAVE";
    public  static final    String                    ACTION_CANCEL                       = INTENT_PREFIX + "action.CANCEL";

    // Extras used with the above actions and broadcasts
    public  static final    String                    EXTRA_FILENAME                      = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
    public  static final    String                    EXTRA_MAX_AGE_MILLISECS             = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final    String                    EXTRA_STATUS                        = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
    public  static final    String                    EXTRA_PLAYLIST_ID                   = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
    public  static final    String                    EXTRA_FILES_RES_ID                  = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
    public  static final    String                    EXTRA_TITLES_RES_ID                 = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
    public  static final    String                    EXTRA_DESCRIPTIONS_RES_ID           = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public  static final    String                    EXTRA_TRACK_TYPES_RES_ID            = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public  static final    String                    EXTRA_SAVE_AFTER_EXPANDING          = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Last status set on this instance. broadcastPlaylistNotLoaded and broadcastError copy its
     * name into EXTRA_STATUS, and onDestroy reads it to leave a running save alone. It is volatile
     * because onDestroy runs on the main thread while the worker writes it.
     */
    private volatile        PlaylistStatus            status                              = PlaylistStatus.UNKNOWN;
    /**
     * Playlist that EXPAND and SAVE operate on. It is static, so it outlives each service instance
     * and is shared with every caller of getSharedPlaylist.
     */
    private static          Playlist                  sharedPlaylist;

    /**
     * The current loader and expander are kept in fields so that onStartCommand and onDestroy, on
     * the main thread, can cancel the work the worker thread is doing.
     */
    private volatile        Playlist.PlaylistLoader   playlistLoader;
    private volatile        Playlist.PlaylistExpander playlistExpander;

    /**
     * Set only by a CANCEL intent in onStartCommand; LOAD checks it after loading and EXPAND
     * checks it before building the expander.
     */
    private volatile        boolean                   cancelled;


    private                 LocalBroadcastManager     broadcastManager;


    public Shoutcastradio_1581536431_351e20df2b_PlaylistManager() { super("Shoutcastradio_1581536431_351e20df2b_PlaylistManager"); }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // LocalBroadcastManager delivers every broadcast below only within this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish: the loader is marked cancelled only when the
        // status is not SAVING, while a pending or running expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING)
        {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Handles incoming intents
     *
     * @param intent
     * The value passed to {@link android.content.Context#startService(android.content.Intent)}
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L /* 1 day */);

                // A null or empty filename skips loading and reports ERROR_LOADING through
                // broadcastError.
                if (filename != null && !"".equals(filename))
                {
                    // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING and returns the
                    // loader's playlist only on the FRESH path. A null result is broadcast as not
                    // loaded, with that status in EXTRA_STATUS.
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is tested before the result, so a load cancelled after it
                    // produced a playlist still reports CANCELLED_LOADING, and that playlist never
                    // becomes the shared one.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                        broadcastPlaylistLoaded(playlist, filename);
                    else
                        broadcastPlaylistNotLoaded(filename);
                } else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs the shared playlist from an earlier LOAD or setSharedPlaylist. With
                // none, it reports ERROR_EXPANDING with neither a filename nor a playlist id.
                final Playlist srcPlaylist = getSharedPlaylist();

                Playlist expandedPlaylist = null;
                if(srcPlaylist != null) {
                    String sourcePlaylistId = srcPlaylist.id;
                    // All four resource ids must be supplied, because the default 0 is not a valid
                    // resource id and getStringArray would throw Resources.NotFoundException.
                    int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test, so SAVE_AFTER_EXPANDING is still read, and
                    // savePlaylist then rejects the null name with ERROR_SAVING. An empty filename
                    // turns saving off.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel that arrived before this point skips building the expander and
                    // reports CANCELLED_EXPANDING with the source playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcPlaylist.id);
                        return;
                    } else if (srcPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander is stored in the field before expand runs, so a CANCEL
                            // arriving during expansion can reach it through onStartCommand.
                            playlistExpander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.name);
                            if (playlistExpander != null) {
                                String[] fileNames = res.getStringArray(fileNamesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Carry the source playlist's properties over to the expanded one
                                Playlist.PlaylistExpander expander = playlistExpander;
                                expander.description = srcPlaylist.description;
                                expander.image = srcPlaylist.image;
                                expander.author = srcPlaylist.author;
                                expander.category = srcPlaylist.category;
                                expandedPlaylist = expander.expand(fileNames, titles, descriptions,
                                        trackTypes).build();
                            }
                        }
                    }

                    // The expander's own cancel flag is checked after expand returns. A cancelled
                    // expansion is reported as an error even if it built a playlist, and nothing
                    // is saved.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the expanded playlist, which also becomes the
                        // shared playlist through the broadcast below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);

                        // Saving runs in the same worker call after the expanded broadcast, so the
                        // status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action))
            {
                // SAVING is set before validation, so a save with no shared playlist or no
                // filename goes straight from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getSharedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            // IntentService queues intents for the worker, so a CANCEL handled only in
            // onHandleIntent would wait behind the running request. Handling it here, on the main
            // thread, flags the loader and expander while they run.
            if (ACTION_CANCEL.equals(intent.getAction()))
            {
                cancelled = true;

                if (playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();

                // stopSelf stops the whole service, not just the current request, after the
                // running work has been flagged.
                this.stopSelf();
            }
        }

        // The CANCEL intent is still passed to super, which queues it for onHandleIntent, where it
        // is ignored.
        return super.onStartCommand(intent, flags, startId);
    }

    public static String getActionPrefix()
    {
        return INTENT_PREFIX;
    }

    /**
     * Builds a LOAD intent aimed at this service. With the age check off, any playlist found on
     * disk loads as FRESH unless the loader fails.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(Shoutcastradio_1581536431_351e20df2b_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1581536431_351e20df2b_PlaylistManager.class);

        intent.putExtra(Shoutcastradio_1581536431_351e20df2b_PlaylistManager.EXTRA_FILENAME, filename);
        // A maximum age of 0 disables the age check
        intent.putExtra(Shoutcastradio_1581536431_351e20df2b_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null)
        {
            try
            {
                // The time is taken before load, so the time spent reading the file does not count
                // toward its age.
                long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.load(this, filename);

                // If the loader was cancelled or failed, this returns null. A failure sets
                // ERROR_LOADING; after a cancel the status stays LOADING.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
                {
                    long ageOfPlaylistOnDisk = currentTimeMillis - playlistLoader.timestamp;

                    // With the default maxAge of 86400000 ms, a file saved 90000000 ms ago is
                    // older than maxAge and becomes STALE. A negative age, from a timestamp later
                    // than now, is STALE too. A stale playlist is not returned.
                    if (maxAge > 0 && (ageOfPlaylistOnDisk < 0 || ageOfPlaylistOnDisk > maxAge))
                        setStatus(PlaylistStatus.STALE);
                    else
                    {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistLoader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            } catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist through a PlaylistLoader wrapped around it. A null playlist, a null or
     * empty filename, or an IOException from save all end in ERROR_SAVING and an error broadcast.
     * Success sets SAVED and broadcasts the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean error = false;

        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // This loader replaces the one from the last load in the field, so CANCEL can mark it
            // cancelled. onDestroy skips it while the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null)
            {
                try
                {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e)
                {
                    e.printStackTrace();
                    error = true;
                }
            }
        } else
        {
            error = true;
        }

        if (error)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the in-memory status and saves it. commit writes synchronously, so a reader in
     * another component sees the new status once this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        writeStatusPref("STATUS", status);
    }

    /**
     * Reads the saved status, so it reflects the last setStatus call of any instance of this
     * service, or UNKNOWN if nothing was ever written. A stored name that matches no
     * PlaylistStatus constant would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences appPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (appPrefs != null && appPrefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(appPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    private void writeStatusPref(String name, PlaylistStatus value)
    {
        SharedPreferences appPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (appPrefs != null)
        {
            SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
            if (appPrefsEditor != null)
            {
                appPrefsEditor.putString(name, value.name());
                appPrefsEditor.commit();
            }
        }
    }

    /**
     * Reports EXPANDING as loading, as well as LOADING.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) { return (getStatus(context) == PlaylistStatus.EXPANDING); }

    /**
     * Returns true for EXPANDING as well as SAVING.
     */
    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns the playlist set by the last successful LOAD or EXPAND, or by setSharedPlaylist. It
     * is null before any of these.
     */
    static Playlist getSharedPlaylist()
    {
        return sharedPlaylist;
    }

    static void setSharedPlaylist(Playlist playlist)
    {
        sharedPlaylist = playlist;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The shared playlist and AudioService are updated before the broadcast goes out, so a
        // receiver that calls getSharedPlaylist gets this playlist.
        sharedPlaylist = playlist;
        AudioService.onPlaylistLoaded(playlist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // EXTRA_STATUS tells receivers why the load produced nothing, such as STALE or NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        // Nothing is broadcast for a null playlist.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Expansion replaces the shared playlist, so a later SAVE writes the expanded one.
            sharedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every failure and cancellation path ends here, and EXTRA_STATUS tells them apart. The
     * filename and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }
}
