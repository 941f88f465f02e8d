/*
 * Loads, expands and saves playlists on the IntentService worker thread, with the intent action
 * choosing LOAD, EXPAND or SAVE. Each step records a PlaylistStatus both in a field and in shared
 * preferences, so static helpers can read progress from any context, and each outcome goes out as
 * a local broadcast. A loaded or expanded playlist becomes the static current playlist and is
 * handed to AudioService. EXPAND and SAVE work on that current playlist, so a LOAD or
 * setCurrentPlaylist must come first. CANCEL is caught in onStartCommand on the main thread and
 * flags the loader, the expander and a volatile flag that the worker checks between steps.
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

public class ShoutcastradioPlaylistManager
    extends IntentService
{

    /**
     * Common prefix of this service's action and broadcast strings, letting callers build or match
     * them without repeating it.
     */
    public static String getActionPrefix()
    {
        return "com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.";
    }

    /**
     * Builds a LOAD intent for the given file name with a max age of 0, which turns off the age
     * test in loadPlaylist so any saved playlist is accepted.
     */
    static Intent createLoadIntent(Context context, String s)
    {
        Intent intent = new Intent("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.action.LOAD", null, context, ShoutcastradioPlaylistManager.class);
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Reads the named playlist through a new loader kept in the field, so cancel requests can
     * reach it. The playlist is returned only when the read neither failed nor was cancelled and
     * it passes the age test. Otherwise the result is null, with the status set to STALE,
     * NOT_FOUND or ERROR_LOADING, or left as it was on cancellation.
     */
    private Playlist loadPlaylist(String s, long l)
    {
        loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader playlistloader = loader;
        Playlist playlist = null;
        if (playlistloader != null)
        {
            PlaylistStatus playliststatus;
            try
            {
                // The clock is read before the file, so the age is measured from when the load
                // began.
                long l1 = System.currentTimeMillis();
                loader.read(this, s);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Age of the stored playlist: a start of 10,000 ms and a stored timestamp of
                    // 4,000 give 6,000, which a max age of 5,000 rejects as STALE while a max age
                    // of 0 skips the test.
                    long l2 = l1 - loader.timestamp;
                    // A positive max age rejects playlists older than it or dated in the future
                    if (l > 0L && (l2 < 0L || l2 > l))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // Returns null when the loader was cancelled or failed without an exception; a
                // failure sets ERROR_LOADING.
                return playlist;
            }
            catch (FileNotFoundException filenotfoundexception)
            {
                // A missing file maps to NOT_FOUND so receivers can tell it apart from other read
                // errors, which become ERROR_LOADING.
                playliststatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
                playliststatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(playliststatus);
        }
        return playlist;
    }

    /**
     * Reads the last recorded status from shared preferences, so any context can check progress
     * without a service instance; UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager", 0);
        return sharedpreferences != null && sharedpreferences.contains(STATUS)
                ? PlaylistStatus.valueOf(sharedpreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name())) : playliststatus;
    }

    /**
     * Replaces the static playlist that EXPAND and SAVE work on; it is shared by every service
     * instance and by callers of getCurrentPlaylist.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to the named file. A null playlist, a null or empty name, or an
     * IOException ends in ERROR_SAVING plus an error broadcast. Success sets SAVED and broadcasts
     * PLAYLIST_SAVED. The loader is stored in the field so cancel handling can reach it.
     */
    private void savePlaylist(Playlist playlist, String s)
    {
        if (playlist != null && s != null && !"".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.write(this, s);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(s);
                return;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * Keeps the in-memory status, which broadcasts report, in step with the persisted copy read by
     * getStatus; commit writes synchronously, so getStatus sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        putStatus(STATUS, playliststatus);
    }

    /**
     * Each of these status tests reads the persisted status, so it reflects the last step recorded
     * by any running or finished instance.
     */
    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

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

    /**
     * Sends a local ERROR broadcast carrying the current status name, so receivers learn which
     * step failed; file name and playlist id are added only when non-null.
     */
    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", status.name());
        if (s != null)
        {
            intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", s);
        }
        if (s1 != null)
        {
            intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", s1);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reports a finished save with the file name it was written to.
     */
    private void broadcastPlaylistSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", s);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the status by enum name, which getStatus turns back into the enum with valueOf.
     */
    private void putStatus(String s, PlaylistStatus playliststatus)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager", 0);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString(s, playliststatus.name());
                editor.commit();
            }
        }
    }

    private static final String STATUS = "STATUS";
    private LocalBroadcastManager broadcastManager;
    /**
     * Loader and expander are volatile because onStartCommand and onDestroy touch them on the main
     * thread while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the persisted status and is the value the broadcasts report.
     */
    private volatile PlaylistStatus status;
    /**
     * Static, so a playlist set by a LOAD outlives one service instance and later EXPAND or SAVE
     * intents find it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by a CANCEL intent; the worker checks it after loading and before expanding.
     */
    private volatile boolean cancelled;

    /**
     * The name passed to the superclass labels the worker thread; status stays UNKNOWN until the
     * first intent is handled.
     */
    public ShoutcastradioPlaylistManager()
    {
        super("Shoutcastradio_1581536428_bfc5febb4a_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Local broadcasts stay inside the app process; this manager must exist before
        // onHandleIntent sends anything.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // On shutdown, a running read or write is marked cancelled unless the status is SAVING, so
        // a save in progress is left to finish; an expander still parsing or building is cancelled
        // as well.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isParsing() || expander.isBuilding()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // Runs on the main thread as each intent arrives and before it is queued, so a CANCEL
        // reaches the work currently inside onHandleIntent; the intent is still passed on and
        // later ignored by onHandleIntent.
        if (intent != null && "com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.action.CANCEL".equals(intent.getAction()))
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

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        String s = intent.getAction();
        if ("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.action.LOAD".equals(s))
        {
            setStatus(PlaylistStatus.LOADING);
            String s1 = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
            // This default max age applies only when the extra is missing; createLoadIntent always
            // sets 0.
            long l = intent.getLongExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
            if (s1 != null && !"".equals(s1))
            {
                Playlist playlist = loadPlaylist(s1, l);
                // Any cancel, from the flag, the loader or a leftover expander, turns the result
                // into CANCELLED_LOADING even if a playlist was read.
                if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
                {
                    if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent1.addCategory("android.intent.category.DEFAULT");
                            // The playlist becomes current before AudioService and the receivers
                            // hear of it, so their calls to getCurrentPlaylist already see it.
                            setCurrentPlaylist(playlist);
                            AudioService.onPlaylistLoaded(playlist);
                            intent1.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", s1);
                            intent1.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(intent1);
                        }
                        return;
                    }
                    Intent intent2 = new Intent();
                    intent2.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    // Carries the status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
                    intent2.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", status.name());
                    intent2.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", s1);
                    broadcastManager.sendBroadcast(intent2);
                    return;
                }
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(s1, null);
                return;
            }
            // A null or empty file name never reaches the loader.
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(s1, null);
            return;
        }
        if ("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.action.EXPAND".equals(s))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // Without a current playlist the result is ERROR_EXPANDING with no playlist id in the
            // broadcast.
            Playlist playlist1 = getCurrentPlaylist();
            if (playlist1 != null)
            {
                String s2 = playlist1.id;
                boolean flag = false;
                // These four extras are string-array resource ids; a missing one gives 0, for
                // which getStringArray throws Resources.NotFoundException.
                int j = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID", 0);
                int k = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID", 0);
                int i1 = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int j1 = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String s3 = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
                // Saving after expansion needs the boolean extra; a null file name passes this
                // test and then ends in ERROR_SAVING inside savePlaylist.
                if (!"".equals(s3) && intent.getBooleanExtra("com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                {
                    flag = true;
                }
                Playlist playlist2;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist1.id);
                    return;
                } else
                if (playlist1 != null)
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        // The expander takes id, title, author, image URL, description and link
                        // from the current playlist, and builds a new playlist from the arrays
                        // passed in the order files, titles, descriptions and track types.
                        expander = new Playlist.PlaylistExpander(playlist1.id, playlist1.title);
                        if (expander != null)
                        {
                            String as[] = resources.getStringArray(j);
                            String as1[] = resources.getStringArray(k);
                            String as2[] = resources.getStringArray(i1);
                            String as3[] = resources.getStringArray(j1);
                            Playlist.PlaylistExpander playlistexpander = expander;
                            playlistexpander.author = playlist1.author;
                            playlistexpander.imageUrl = playlist1.imageUrl;
                            playlistexpander.description = playlist1.description;
                            playlistexpander.link = playlist1.link;
                            playlist2 = playlistexpander.expand(as, as1, as2, as3).build();
                        } else
                        {
                            playlist2 = null;
                        }
                    } else
                    {
                        playlist2 = null;
                    }
                } else
                {
                    playlist2 = null;
                }
                // A cancel during expansion wins over a playlist that was already built.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, s2);
                    return;
                }
                if (playlist2 != null)
                {
                    // The status becomes EXPANDED before the broadcast; when saving was requested,
                    // savePlaylist then moves it to SAVING and on to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist2);
                    if (playlist2 != null)
                    {
                        Intent intent3 = new Intent();
                        intent3.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent3.addCategory("android.intent.category.DEFAULT");
                        setCurrentPlaylist(playlist2);
                        intent3.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlist2.id);
                        broadcastManager.sendBroadcast(intent3);
                    }
                    if (flag)
                    {
                        savePlaylist(playlist2, s3);
                        return;
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, s2);
                }
                return;
            }
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }
        if ("com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.action.SAVE".equals(s))
        {
            // Writes the current playlist; with none set, savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME"));
            return;
        }
        // Cancelling is handled in onStartCommand
        "com.tellera.radio.costarica.Shoutcastradio_1581536428_bfc5febb4a.PlaylistManager.action.CANCEL".equals(s);
    }

}
