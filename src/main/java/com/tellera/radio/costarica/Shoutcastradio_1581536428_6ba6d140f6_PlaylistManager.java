/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus both in the
 * volatile field and in SharedPreferences, so the static helpers can read progress from any
 * context. A load fills the static currentPlaylist; expand reads and replaces it, and save writes
 * it out, so both need a playlist loaded first or set through setCurrentPlaylist. Cancel requests
 * are caught in onStartCommand and flag the running loader or expander.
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

public class Shoutcastradio_1581536428_6ba6d140f6_PlaylistManager extends IntentService
{
    /**
     * Created in onCreate; every broadcast below goes through it, so results stay inside the app
     * process.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Also serves as the prefix of every ACTION_ and BROADCAST_ string, which getActionPrefix
     * exposes with a trailing dot.
     */
    private static final String PLAYLIST_MANAGER_PREFS = "com.tellera.radio.costarica.Shoutcastradio_1581536428_6ba6d140f6.PlaylistManager";
    private static final String BROADCAST_PLAYLIST_LOADED = PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_PREFS + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = PLAYLIST_MANAGER_PREFS + ".broadcast.ERROR";
    private static final String ACTION_LOAD = PLAYLIST_MANAGER_PREFS + ".action.LOAD";
    private static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String ACTION_SAVE = PLAYLIST_MANAGER_PREFS + ".action.SAVE";
    private static final String ACTION_EXPAND = PLAYLIST_MANAGER_PREFS + ".action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String ACTION_CANCEL = PLAYLIST_MANAGER_PREFS + ".action.CANCEL";
    private static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * getStatus reads this value back with valueOf, so only PlaylistStatus constant names may be
     * stored under it, as putStatus does.
     */
    private static final String STATUS_KEY = "STATUS";
    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while
     * onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only set to true, so once a cancel arrives every later expand request handled by this
     * service instance ends as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives the service instance and is shared by the load, expand and save
     * actions and the static accessors.
     */
    private static Playlist currentPlaylist;
    /**
     * Replaced on each load and save; the main thread reads it to cancel the work in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1581536428_6ba6d140f6_PlaylistManager()
    {
        super("Shoutcastradio_1581536428_6ba6d140f6_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent addressed to this service for the file named s.
     */
    static Intent buildLoadIntent(Context context, String s)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, com.tellera.radio.costarica.Shoutcastradio_1581536428_6ba6d140f6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, s);
        // a max age of 0 accepts a saved playlist of any age
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status, so it works even when the service is not running; returns
     * UNKNOWN when the key has never been written.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, 0);
        return sharedpreferences != null && sharedpreferences.contains(STATUS_KEY)
                ? PlaylistStatus.valueOf(sharedpreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()))
                : playliststatus;
    }

    /**
     * Returns null when the loader is cancelled or failed, when the file is stale, or on an I/O
     * error. Only the stale, failed and exception paths change the status here.
     */
    private Playlist loadPlaylist(String s, long l)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            PlaylistStatus failure;
            try
            {
                // Taken before load, so time spent reading is not counted toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, s);
                // A cancelled load matches neither branch, so it returns null with status still
                // LOADING; onHandleIntent then reports CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long age = now - loader.timestamp;
                    // Example: with l = 3600000 and a timestamp two hours old, age = 7200000 > l,
                    // so STALE; a timestamp in the future (negative age) is also stale, and l = 0
                    // skips the check.
                    if (l > 0L && (age < 0L || age > l))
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
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // before the general one to report NOT_FOUND.
                failure = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }
            // Both exception paths set their status here and then return null.
            setStatus(failure);
        }
        return playlist;
    }

    /**
     * Lets other code supply the playlist that later expand and save requests use, without a load.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    public static String getActionPrefix()
    {
        return PLAYLIST_MANAGER_PREFS + ".";
    }

    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
     * broadcast; success ends as SAVED with a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String s)
    {
        if (playlist != null && s != null && !"".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a cancel arriving during the save targets this loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.save(this, s);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(s);
                return;
            }
            catch (IOException e)
            {
                // Falls through to the ERROR_SAVING status and error broadcast below.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * Keeps the in-memory copy, used by broadcastError and onDestroy, in step with the persisted
     * copy that the static helpers read.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        putStatus(STATUS_KEY, playliststatus);
    }

    private void broadcastPlaylistSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, s);
        broadcaster.sendBroadcast(intent);
    }

    private void putStatus(String s, PlaylistStatus playliststatus)
    {
        SharedPreferences sharedpreferences = getSharedPreferences(PLAYLIST_MANAGER_PREFS, 0);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString(s, playliststatus.name());
                // commit() writes synchronously, so a getStatus call made right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * s is the filename and s1 the playlist id, each left out when null; the broadcast carries the
     * current status, so callers set the status first.
     */
    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if (s != null)
        {
            intent.putExtra(EXTRA_FILENAME, s);
        }
        if (s1 != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, s1);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Finished states such as FRESH or EXPANDED count as not busy here; only the persisted LOADING
     * and EXPANDING values do.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // onCreate runs before any intent is handled, so broadcaster is set before any broadcast
        // is sent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Loader cancellation is skipped while status is SAVING, so a save under way is left to
        // finish; an expander still pending or running is cancelled either way.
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
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String s = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms (24 hours) applies only when the extra is absent;
                // buildLoadIntent always sets 0.
                long l = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (s != null && !"".equals(s))
                {
                    Playlist playlist = loadPlaylist(s, l);
                    // Checked before the null test, so a cancel wins even if the load returned
                    // data; expander may remain from an earlier expand in this service instance.
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(s, null);
                        return;
                    }
                    if (playlist != null)
                    {
                        Intent loaded = new Intent();
                        loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                        loaded.addCategory("android.intent.category.DEFAULT");
                        // Published before AudioService is told and the broadcast is sent, so
                        // receivers calling getCurrentPlaylist see the new playlist.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        loaded.putExtra(EXTRA_FILENAME, s);
                        loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(loaded);
                        return;
                    } else
                    {
                        Intent notLoaded = new Intent();
                        notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoaded.addCategory("android.intent.category.DEFAULT");
                        // Status is STALE, NOT_FOUND or ERROR_LOADING.
                        notLoaded.putExtra(EXTRA_STATUS, status.name());
                        notLoaded.putExtra(EXTRA_FILENAME, s);
                        broadcaster.sendBroadcast(notLoaded);
                        return;
                    }
                } else
                {
                    // A null or empty filename is reported as ERROR_LOADING without touching the
                    // loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(s, null);
                    return;
                }
            }
            if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Captured before expansion so the cancel and error broadcasts name the original
                // playlist.
                String id = playlist.id;
                // All four ids are needed: a missing extra leaves 0, which getStringArray cannot
                // resolve, and it throws Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String s1 = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test because "".equals(null) is false; if saving is
                // requested, savePlaylist then rejects the filename with ERROR_SAVING.
                boolean flag = !"".equals(s1) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expanded = null;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null)
                        {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander current = expander;
                            current.description = playlist.description;
                            current.artwork = playlist.artwork;
                            current.author = playlist.author;
                            current.genre = playlist.genre;
                            expanded = current.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel can arrive while expand() runs, so the result is checked afterwards and
                // dropped if the expander was cancelled.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
                if (expanded != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    // Replaces the loaded playlist, so a later save or expand works on the
                    // expanded one.
                    currentPlaylist = expanded;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    broadcaster.sendBroadcast(expandedIntent);
                    if (flag)
                    {
                        savePlaylist(expanded, s1);
                    }
                    return;
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
            }
            if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; if none is set, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            }
            // cancelling is handled in onStartCommand
            ACTION_CANCEL.equals(action);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // Runs on the main thread when the intent arrives, not in queue order, so it can interrupt
        // work in onHandleIntent; super still queues the intent, and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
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
        return super.onStartCommand(intent, i, j);
    }
}
