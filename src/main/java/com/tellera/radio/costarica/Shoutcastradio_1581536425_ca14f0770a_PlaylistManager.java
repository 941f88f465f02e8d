/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a saved playlist from a file,
 * EXPAND builds a larger playlist from the current one plus four string-array resources, and SAVE
 * writes the current playlist to a file. A CANCEL request is caught earlier, in onStartCommand, on
 * the main thread. Every step records a PlaylistStatus in the volatile field and in shared
 * preferences under "STATUS", so the static getStatus and is* helpers can report progress from any
 * context. The working playlist lives in a static field that LOAD and EXPAND replace and that SAVE
 * and EXPAND read. Results go out as local broadcasts carrying filename, playlist id and status
 * extras.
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

public class Shoutcastradio_1581536425_ca14f0770a_PlaylistManager
        extends IntentService
{
    /**
     * Static, so it outlives each service instance; getPlaylist, setPlaylist, LOAD and EXPAND all
     * share this one slot.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread to cancel the load
     * running on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by CANCEL in onStartCommand and never reset in this class, so later LOAD and EXPAND
     * intents handled by the same instance end as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the persisted status; broadcastError copies this field's name into its STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1581536425_ca14f0770a_PlaylistManager()
    {
        super("Shoutcastradio_1581536425_ca14f0770a_PlaylistManager");
    }

    /**
     * Sets a max age of 0, which loadPlaylist treats as "accept any age"; an intent without this
     * extra gets the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.action.LOAD",
                null, context, Shoutcastradio_1581536425_ca14f0770a_PlaylistManager.class);
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable or too old, or when the loader was
     * cancelled or failed. Only a cancel leaves the status as the caller set it; a failed loader
     * sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        // A new loader replaces the field on every call, so CANCEL and onDestroy act on the load
        // now running.
        loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader currentLoader = loader;
        Playlist playlist = null;
        if (currentLoader != null)
        {
            PlaylistStatus failure;
            try
            {
                // Taken before loading, so the age counts from the start of the request.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Example with the one-day default of 86,400,000 ms: a file stamped 90,000,000
                    // ms before the request gives an age above the limit, so the status becomes
                    // STALE and null is returned. A timestamp later than now gives a negative age,
                    // which is also treated as stale.
                    long age = now - loader.timestamp;
                    // a max age of 0 or less accepts a saved playlist of any age
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException e)
            {
                // A missing file ends as NOT_FOUND; both catch blocks fall through to the single
                // setStatus below and return null.
                failure = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(failure);
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so callers get an answer whether or not the service is running;
     * UNKNOWN is returned when no status has been stored yet. The stored text is the enum name
     * written by saveStatusPreference.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper)
    {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager",
                0);
        return preferences != null && preferences.contains("STATUS")
                ? PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : defaultStatus;
    }

    /**
     * Matches the start of every action and broadcast string used in this class; the extra keys
     * use a different prefix.
     */
    public static String getPrefix()
    {
        return "com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.";
    }

    /**
     * Lets callers seed the playlist that EXPAND starts from and that SAVE writes.
     */
    static void setPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips saving and ends as ERROR_SAVING with an
     * ERROR broadcast. On success it ends as SAVED with a PLAYLIST_SAVED broadcast; an IOException
     * ends as ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field while status is SAVING; onDestroy checks that status and
            // leaves this loader running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try
            {
                if (false) {
                    throw (IOException) null;
                }
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field before the preference, so a broadcast built right after a call already
     * carries the new status.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        this.status = newStatus;
        saveStatusPreference("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatusPreference(String key, PlaylistStatus value)
    {
        SharedPreferences preferences = getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager",
                0);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so each caller sets the final status first. The
     * filename and playlist id extras are left out when they are null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * These helpers all go through getStatus, so they reflect the last status persisted by any
     * instance.
     */
    static boolean isExpanding(ContextWrapper wrapper)
    {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper)
    {
        PlaylistStatus current = getStatus(wrapper);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper)
    {
        PlaylistStatus current = getStatus(wrapper);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast helper needs this; onCreate runs before onStartCommand and
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is not interrupted. A pending or running load is marked cancelled
        // directly, and a pending or running expansion is cancelled through its own method.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if ("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.action.LOAD"
                    .equals(action))
            {
                // LOADING is recorded before the filename is checked, so a null or empty filename
                // passes through LOADING and then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the limit is 86,400,000 ms, which is one day.
                long maxAgeMillis = intent.getLongExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // If the instance flag, the loader or the expander field shows a cancel, the
                    // request ends as CANCELLED_LOADING with an ERROR broadcast, even if a
                    // playlist was read.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled()))
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory("android.intent.category.DEFAULT");
                                // The static slot is replaced before AudioService and the
                                // receivers are told, so a getPlaylist call from either returns
                                // the new playlist.
                                currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                broadcast.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
                                broadcast.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                            return;
                        }
                        // Covers stale, missing and unreadable files, which the STATUS extra tells
                        // apart. A loader that failed gives ERROR_LOADING.
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        broadcast.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", this.status.name());
                        broadcast.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(broadcast);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Reached only for a null or empty filename.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            if ("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.action.EXPAND"
                    .equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on the static playlist; when nothing has been loaded or set, the request
                // ends as ERROR_EXPANDING with no id in the broadcast.
                Playlist source = currentPlaylist;
                if (source != null)
                {
                    String sourceId = source.id;
                    boolean saveAfterExpanding = false;
                    // All four ids are passed straight to getStringArray below, so the caller must
                    // supply every one of them.
                    int filesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    int descriptionsResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    int trackTypesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    String filename = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test because "".equals(null) is false, so
                    // savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(filename)
                            && intent.getBooleanExtra("com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false))
                    {
                        saveAfterExpanding = true;
                    }
                    Playlist expanded;
                    // Catches a CANCEL that arrived before expansion started, so no expander is
                    // created.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    }
                    else if (source != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // Kept in the field so that onStartCommand can cancel the expansion
                            // while it runs. The new playlist gets its id and title from the
                            // constructor and creator, location, info and image from the source.
                            this.expander = new Playlist.PlaylistExpander(source.id, source.title);
                            if (this.expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander currentExpander = this.expander;
                                currentExpander.creator = source.creator;
                                currentExpander.location = source.location;
                                currentExpander.info = source.info;
                                currentExpander.image = source.image;
                                // The four arrays are passed side by side to expand, and build
                                // produces the new Playlist object.
                                expanded = currentExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                            else
                            {
                                expanded = null;
                            }
                        }
                        else
                        {
                            expanded = null;
                        }
                    }
                    else
                    {
                        expanded = null;
                    }
                    // A cancel during expansion wins over a result, so a built playlist is dropped
                    // here.
                    if (this.expander != null && this.expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourceId);
                        return;
                    }
                    if (expanded != null)
                    {
                        // EXPANDED is recorded and AudioService is told before the static slot and
                        // the broadcast are updated.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expanded;
                            broadcast.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // Saving moves the status on through SAVING to SAVED or ERROR_SAVING, so
                        // EXPANDED is not the last status in that case.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expanded, filename);
                            return;
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourceId);
                    }
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            if ("com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.action.SAVE"
                    .equals(action))
            {
                // Saves whatever playlist the static slot holds; a null playlist or filename ends
                // as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME"));
                return;
            }
            // cancelling is done in onStartCommand
            "com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.action.CANCEL".equals(action);
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches a LOAD or EXPAND
     * while it is still running on the worker. It sets the flag, marks the loader and expander
     * cancelled, and then asks the service to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null
                && "com.tellera.radio.costarica.Shoutcastradio_1581536425_ca14f0770a.PlaylistManager.action.CANCEL"
                .equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
