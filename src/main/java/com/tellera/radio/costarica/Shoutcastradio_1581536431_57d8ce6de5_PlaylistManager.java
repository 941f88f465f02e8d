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
 *  This service is used for loading, expanding and saving playlists. It also manages broadcast intents used
 *  to communicate state changes in the internal playlist model to other activities.
 */
public class Shoutcastradio_1581536431_57d8ce6de5_PlaylistManager extends IntentService
{
    /**
     * Used both as the SharedPreferences file name and as the action prefix. Changing it orphans
     * the persisted status and breaks callers that build actions from getActionPrefix().
     */
    private final static String SCOPE = "com.tellera.radio.costarica.Shoutcastradio_1581536431_57d8ce6de5.PlaylistManager";

    // Status of the most recent "current" save/load/expand/cancel - see below
    private final static String STATUS = "STATUS";

    // Supported action values for incoming intents
    private final static String ACTION_PREFIX = SCOPE+".";
    /**
     * Only LOAD, EXPAND and SAVE do work in onHandleIntent. CANCEL takes effect in onStartCommand.
     */
    private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    // Broadcast actions
    private final static String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * Every error broadcast carries EXTRA_STATUS, so receivers can tell which operation failed and
     * how.
     */
    private final static String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
    private final static String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    private final static String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    private final static String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";

    /**
     * Built independently of SCOPE. Senders and receivers must use exactly these key strings.
     */
    private final static String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.extra.";
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    // Default maximum age of a loaded playlist (one day)
    private final static long MAX_AGE_MILLISECS_DEFAULT = 86400000L;

    /**
     * Static, so it outlives each service instance, which IntentService destroys once its queue is
     * empty. It is also shared with setCurrentPlaylist() callers.
     */
    private static Playlist currentPlaylist = null;

    // Current status
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     * It is never cleared, so later EXPAND or LOAD requests handled by this instance report as
     * cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Holds the most recent load or save loader, so CANCEL and onDestroy act on whichever is
     * running.
     */
    volatile private Playlist.PlaylistLoader loader;
    volatile private Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Creates an Intent to load a playlist from the device file system.
     * @param context Calling context
     * @param filename XML file containing the playlist
     * @return Intent to load the playlist
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent ret = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536431_57d8ce6de5_PlaylistManager.class);

        // Note: no maxAgeMillis suppresses the check for stale data:
        ret.putExtra(Shoutcastradio_1581536431_57d8ce6de5_PlaylistManager.EXTRA_FILENAME, filename);
        // The default only applies when the extra is absent, so 0 must be put explicitly to
        // disable the age check.
        ret.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return(ret);
    }

    public Shoutcastradio_1581536431_57d8ce6de5_PlaylistManager()
    {
        super("Shoutcastradio_1581536431_57d8ce6de5_PlaylistManager");
        return;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        return;
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is not marked cancelled on destroy. Loads and expansions are.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
        return;
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL interrupts the running job
     * instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Allow the CANCEL action to interrupt us
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;

            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null)
            {
                expander.cancel();
            }

            stopSelf();
        }

        // CANCEL is still queued, but onHandleIntent ignores it.
        return(super.onStartCommand(intent, flags, startId));
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {   // Load a playlist from the device file system
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default is 24 × 60 × 60 × 1000 = 86400000 ms when the extra is missing.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);

                if ((filename != null) && (!"".equals(filename)))
                {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // Checked before the result, so a cancelled load reports CANCELLED_LOADING
                    // even if a playlist came back.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    if (loadedPlaylist != null)
                    {
                        if (loadedPlaylist != null)
                        {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            	            // Save a reference to the loaded playlist, no copy
                            currentPlaylist = loadedPlaylist;
                            AudioService.onPlaylistLoaded(loadedPlaylist);

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        return;
                    }
                    else
                    {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Carries the status set by loadPlaylist (STALE, NOT_FOUND or
                        // ERROR_LOADING).
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(broadcastIntent);

                        return;
                    }
                }

                // Reached only for a null or empty filename. The error broadcast then omits
                // EXTRA_FILENAME when it is null.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);

                return;
            }
            else if (ACTION_EXPAND.equals(action))
            {   // Expands a playlist based on a consistent set of string arrays
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlistOriginal = currentPlaylist;
                if (playlistOriginal != null)
                {
                    Playlist playlistExpanded = null;

                    final String playlistId = playlistOriginal.id;

                    // Missing extras default to 0, and getStringArray(0) throws
                    // Resources.NotFoundException. All four IDs must be supplied.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving, but a null one does not. savePlaylist
                    // then reports ERROR_SAVING.
                    boolean save = ((!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistOriginal.id);
                        return;
                    }
                    else
                    {
                        // Attempt to pull the playlist details from the resources specified in the intent:
                        if (playlistOriginal != null)
                        {
                            final Resources res = getResources();
                            if (res != null)
                            {
                                this.expander = new Playlist.PlaylistExpander(playlistOriginal.id, playlistOriginal.title);
                                if (this.expander != null)
                                {
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);

                                    this.expander.author = playlistOriginal.author;
                                    this.expander.copyright = playlistOriginal.copyright;
                                    this.expander.description = playlistOriginal.description;
                                    this.expander.artwork = playlistOriginal.artwork;

                                    // The four arrays are passed together and must describe the
                                    // same tracks.
                                    final Playlist.PlaylistExpander dumpedWithTracks = this.expander.expand(files, titles, descriptions, trackTypes);

                                    playlistExpanded = dumpedWithTracks.build();
                                }
                            }
                        }
                    }

                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                        return;
                    }
                    else
                    {   // Publish the expanded playlist:
                        if (playlistExpanded != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlistExpanded);
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);

                            return;
                        }

                        if (playlistExpanded != null)
                        {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Keep a reference to the expanded playlist
                            currentPlaylist = playlistExpanded;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (save)
                        {
                            // Runs after the EXPANDED broadcast. Save success or failure is
                            // reported separately.
                            savePlaylist(playlistExpanded, filename);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

                return;
            }
            else if (ACTION_SAVE.equals(action))
            {   // Save whatever playlist is current with the specified filename
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = currentPlaylist;

                savePlaylist(playlist, filename);

                return;
            }
            else if (ACTION_CANCEL.equals(action))
            {   // This does nothing as only the onStartCommand handles cancellations
            }
        }

        return;
    }

    /**
     * Returns null for cancelled, failed, stale, missing or unreadable files. All but cancelled
     * set a status here.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        Playlist playlist = null;
        
        loader = new Playlist.PlaylistLoader();
        
        if (loader == null)
        {
            return null;
        }

        try
        {
            // Taken before load(), so time spent reading does not count toward the age.
            final long now = System.currentTimeMillis();
            loader.load(this, fileName);
            
            if (loader.isCancelled() || loader.hasFailed())
            {
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
            
            // For example, a timestamp 25 h old gives 90000000 ms, which exceeds the default
            // 86400000 and is STALE. A future timestamp gives a negative age, which is also STALE
            // unless the check is disabled.
            final long ageMillis = now - loader.timestamp;
            
            //  Note: no maxAgeMillis suppresses the check for stale data:
            if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis)))
            {
                playlist = loader.getPlaylist(this);
            }
            else
            {
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            // Also set when the age check is disabled.
            setStatus(PlaylistStatus.FRESH);
        }
        catch (FileNotFoundException e)
        {
            setStatus(PlaylistStatus.NOT_FOUND);  
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return playlist;
    }

    /**
     * Get the status from the most recent "current" save/load/expand/cancel operation
     * @param cw Calling context
     * @return Current (cached and persisted) status
     */
    static PlaylistStatus getStatus(ContextWrapper cw)
    {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = cw.getSharedPreferences(SCOPE, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(STATUS))
            {   // Get the persisted status:
                // valueOf throws if the stored name no longer matches a constant, so renaming
                // PlaylistStatus values breaks previously persisted status.
                ret = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return(ret);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Updates the "current" playlist cached in this service. This value is returned by
     * getCurrentPlaylist().
     * @param playlist Playlist to cache
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
        return;
    }

    /**
     * Updates the status from the most recent save/load/expand/cancel operation
     * @param newStatus Current (cached and persisted) status
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        // Persisted with commit() so other components calling getStatus() see it immediately.
        saveStatus(STATUS, status);
        return;
    }

    /**
     * Persists a playlist to the device file system
     * @param playlist Playlist to save
     * @param filename XML file to save it to
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null current playlist (SAVE before any load) or a missing filename ends here.
        if ((playlist == null) || (filename == null) || ("".equals(filename)))
        {   // Attempt to save NULL playlist or an unspecified filename:
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replaces the load loader, so CANCEL targets the save. onDestroy skips it while status is
        // SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
        {
            return;
        }

        try
        {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

        return;
    }

    /**
     * Broadcasts an intent when a playlist is saved
     * @param filename File the playlist was saved to
     */
    private void broadcastPlaylistSaved(String filename)
    {   // No error; inform listeners that we have saved the playlist:
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);

        return;
    }

    /**
     * Persists a status value under the given key
     * @param name Preference key
     * @param status Status to persist
     */
    private void saveStatus(String name, PlaylistStatus status)
    {
        final SharedPreferences prefs = getSharedPreferences(SCOPE, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {   // Persist the status:
                editor.putString(name, status.name());
                editor.commit();
            }
        }

        return;
    }

    /**
     * Broadcasts load, expand and save errors.
     * @param filename Any file that may have been attempted to load
     * @param playlistId Any playlist that may have been attempted to expand or save
     */
    private void broadcastError(String filename, String playlistId)
    {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status field, so callers must call setStatus before broadcasting.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcastIntent);

        return;
    }

    /**
     * Get the most recent cached "current" playlist.
     * @return Current (cached) playlist
     */
    static Playlist getCurrentPlaylist()
    {
        return(currentPlaylist);
    }

    /**
     * Is the playlist currently being expanded?
     * @param cw Calling context
     * @return boolean
     */
    static boolean isExpanding(ContextWrapper cw)
    {
        final PlaylistStatus status = getStatus(cw);
        return((status == PlaylistStatus.EXPANDING));
    }

    /**
     * Is the playlist currently being loaded?
     * @param cw Calling context
     * @return boolean
     */
    static boolean isLoading(ContextWrapper cw)
    {
        final PlaylistStatus status = getStatus(cw);
        // Expanding counts as loading.
        return((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Is the playlist currently being saved?
     * @param cw Calling context
     * @return boolean
     */
    static boolean isBusySaving(ContextWrapper cw)
    {
        final PlaylistStatus status = getStatus(cw);
        // Expanding counts as saving because EXPAND may save afterwards.
        return((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }
}
