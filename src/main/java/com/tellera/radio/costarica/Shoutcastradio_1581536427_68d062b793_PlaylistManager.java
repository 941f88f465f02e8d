/*
 * Runs playlist load, expand and save jobs as an IntentService: onHandleIntent takes each request
 * on a worker thread and reports the result as a local broadcast. setStatus keeps progress as a
 * PlaylistStatus in a field and in private shared preferences, so the static readStatus,
 * isLoading, isSaving and isExpanding can query it from outside the service. The static
 * currentPlaylist links the jobs: LOAD sets it, EXPAND reads and replaces it, and SAVE writes it
 * out, so LOAD or setCurrentPlaylist must come first. CANCEL is caught in onStartCommand on the
 * main thread, where it flags the running loader and expander.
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

/**
 * IntentService queues intents and passes them to onHandleIntent one at a time on a single worker
 * thread, while onStartCommand and onDestroy run on the main thread.
 */
public class Shoutcastradio_1581536427_68d062b793_PlaylistManager extends IntentService
{
    /**
     * Request actions dispatched by onHandleIntent; ACTION_CANCEL does its work in onStartCommand
     * and is a no-op once it reaches onHandleIntent.
     */
    static final String ACTION_LOAD = "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager.action.CANCEL";
    /**
     * Result actions sent through LocalBroadcastManager, each with CATEGORY_DEFAULT;
     * BROADCAST_ERROR carries the status name that was current when it was sent.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager.broadcast.ERROR";

    /**
     * These extra keys use a shorter prefix than the action and broadcast names, so senders and
     * receivers must use these constants rather than building keys from getKeyPrefix.
     */
    static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
    static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Name of the private preferences file that holds the persisted status.
     */
    static final String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager";

    /**
     * The single preference key under which the status enum name is stored.
     */
    static final String STATUS_PREFIX = "STATUS";
    /**
     * 24 hours, used only when a LOAD intent has no max-age extra; intents from createLoadIntent
     * always carry 0 instead.
     */
    static final int DEFAULT_MAX_AGE_MILLISECS = 86400000;

    /**
     * Static so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy change the loader and expander state on the
     * main thread while onHandleIntent may be using them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL request and never cleared, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, which the framework runs before any intent is handled.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1581536427_68d062b793_PlaylistManager()
    {
        super(Shoutcastradio_1581536427_68d062b793_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 makes loadPlaylist skip its freshness check, so any copy that loads without
     * error or cancellation counts as FRESH.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536427_68d062b793_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
            (long) 0);

        return intent;
    }

    /**
     * Returns null unless the load succeeds and is fresh. On a cancelled loader, status stays as
     * the caller set it (LOADING); on a failed loader, it becomes ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;

        if (null != (loader = new Playlist.PlaylistLoader()))
        {
            try
            {
                // The time is taken before load runs, so the time spent reading the file does not
                // add to the computed age.
                long currTimeMillis = System.currentTimeMillis();

                loader.load(this, filename);

                if (loader.isCancelled() || loader.hasFailed())
                {
                    // leave playlist = null
                    if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                }
                else
                {
                    long loadAge = currTimeMillis -
                        loader.timestamp;

                    // With maxAge 86400000, a copy saved 25 h earlier gives loadAge 90000000 and
                    // is STALE. A timestamp in the future (negative age) is also STALE.
                    if (maxAge > 0 &&
                        (loadAge < 0 || loadAge > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // The playlist is built only once the age check has passed, so a stale
                        // copy is never turned into a Playlist.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch(FileNotFoundException e)
            {
                // This clause must come before the IOException clause because
                // FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e)
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }

        }

        return playlist;

    }

    /**
     * Returns UNKNOWN when the key was never written; valueOf throws IllegalArgumentException if
     * the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences
           (PREFS_NAME,
                    Context.MODE_PRIVATE);

        if (null != sp)
        {
            if (sp.contains(STATUS_PREFIX))
            {
                playlistStatus = PlaylistStatus.valueOf(
                    sp.getString(
                            STATUS_PREFIX,
                            PlaylistStatus.UNKNOWN.name()));
            }
        }

        return playlistStatus;
    }

    /**
     * Returns PREFS_NAME followed by a dot.
     */
    public static String getKeyPrefix()
    {
        return "com.tellera.radio.costarica.Shoutcastradio_1581536427_68d062b793.PlaylistManager.";
    }

    /**
     * Lets a caller seed the playlist that a later EXPAND or SAVE request will use.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }


    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and
     * broadcastError with that filename; a save that succeeds sets SAVED and then broadcasts
     * PLAYLIST_SAVED; an IOException also ends in ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (null != playlist && null != filename && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Storing the saving loader in the field lets CANCEL reach it; onDestroy leaves it
            // running because status is SAVING at this point.
            if (null == (loader = new Playlist.PlaylistLoader(playlist)))
            {
                return;
            }

            try
            {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                // fall through to setting error state
            }
        }

        // The status is set first because broadcastError reads the status field into its intent.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename,
            null);


    }

    /**
     * Every status change goes through here, so the field and the stored preference stay in step.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        saveStatus(STATUS_PREFIX, newStatus);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra(EXTRA_FILENAME,
                filename);

        broadcastManager.sendBroadcast(i);
    }

    private void saveStatus(String prefixedKey, PlaylistStatus newStatus)
    {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sp)
        {
            SharedPreferences.Editor spe = sp.edit();
            if (null != spe)
            {
                spe.putString(prefixedKey, newStatus.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows, and a receiver calling readStatus sees it.
                spe.commit();
            }
        }
    }

    /**
     * Reads the status field at send time, so callers must call setStatus before this; a null
     * filename or playlistId is left out of the intent.
     */
    private void broadcastError(
            String filename,
            String playlistId)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS,
            status.name());

        if (null != filename)
        {
            i.putExtra(EXTRA_FILENAME,
                filename);
        }

        if (null != playlistId)
        {
            i.putExtra(EXTRA_PLAYLIST_ID,
                playlistId);
        }

        broadcastManager.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist()
    {
        return(currentPlaylist);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) ==
            PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so during an expansion
     * isLoading, isSaving and isExpanding all return true.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus ps =
            readStatus(context);

        return ps == PlaylistStatus.LOADING ||
            ps == PlaylistStatus.EXPANDING;
    }
    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus ps =
            readStatus(context);

        return ps == PlaylistStatus.SAVING ||
            ps == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A running or pending loader is cancelled only when status is not SAVING, so a save in
     * progress is left to finish; a running or pending expander is always cancelled.
     */
    @Override
    public void onDestroy()
    {
        if (status != PlaylistStatus.SAVING &&
            loader != null &&
            (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null &&
           (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Every branch sets a status before it broadcasts, so the broadcast's status extra and
     * readStatus agree.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {

        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is set before the filename is checked, so a null or empty filename still
                // passes through LOADING on its way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename =
                    intent.getStringExtra(EXTRA_FILENAME);

                // The 24-hour default applies only when the extra is absent; an explicit 0 turns
                // the age check off.
                long maxAgeInMilliSecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist =
                    loadPlaylist(filename,
                        maxAgeInMilliSecs);

                // The expander test picks up a cancelled expansion left from an earlier EXPAND in
                // the same instance, and cancelled stays true after any CANCEL, so every later
                // load here ends as CANCELLED_LOADING.
                if (cancelled ||
                     (loader != null &&
                      loader.isCancelled()) ||
                     (expander != null &&
                      expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename,
                        null);
                    return;
                }

                if (null == playlist)
                {
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries STALE, NOT_FOUND or ERROR_LOADING.
                    i.putExtra(EXTRA_STATUS,
                        status.name());

                    i.putExtra(EXTRA_FILENAME,
                        filename);
                    broadcastManager.sendBroadcast(i);

                }
                else if (null != playlist)
                {
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);

                    // currentPlaylist is replaced and AudioService told before the broadcast goes
                    // out, so a receiver calling getCurrentPlaylist gets the new playlist.
                    currentPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);

                    i.putExtra(EXTRA_FILENAME,
                        filename);
                    i.putExtra(EXTRA_PLAYLIST_ID,
                        playlist.id);
                    broadcastManager.sendBroadcast(i);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // EXPANDING is set before currentPlaylist is checked, so a request with no current
                // playlist still passes through EXPANDING before ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (null != playlist)
                {
                    String playlistId = playlist.id;
                    // Each of the four array ids defaults to 0, which names no resource, so
                    // getStringArray throws Resources.NotFoundException if any id is missing from
                    // the intent.
                    int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID,
                           0);
                    int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID,
                            0);
                    int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                            0);

                    int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes the empty-string test, so with the flag set
                    // savePlaylist still runs and reports ERROR_SAVING for the null name.
                    boolean saveAfterExpanding =
                        (!"".equals(filename) &&
                         intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                        false));

                    Playlist expandedPlaylist;

                    // This flag is read only once, before expanding; a cancel that arrives during
                    // expansion is caught afterwards through expander.isCancelled.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                            playlist.id);
                        return;
                    }
                    else if (null != playlist)
                    {
                        Resources resources = getResources();
                        if (null != resources)
                        {
                            // The expander is built with the source playlist's id and title, and
                            // the next lines copy its description, category, author and image URL,
                            // so the expanded playlist keeps that metadata.
                            expander = new Playlist.PlaylistExpander(playlist.id,
                                playlist.title);
                            if (null != expander)
                            {
                                String[] files =
                                    resources.getStringArray(filesResId);
                                String[] titles =
                                    resources.getStringArray(titlesResId);
                                String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                                String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);

                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.author = playlist.author;
                                expander.imageUrl = playlist.imageUrl;

                                // The four arrays are passed in as they are read from resources,
                                // and build produces the new playlist.
                                expandedPlaylist = expander.expand(files,
                                    titles,
                                    descriptions,
                                    trackTypes).build();

                            }
                            else
                            {
                                expandedPlaylist = null;
                            }
                        }
                        else
                        {
                            expandedPlaylist = null;
                        }
                    }
                    else
                    {
                        expandedPlaylist = null;
                    }

                    // Checked after building so that a cancel arriving mid-expansion discards the
                    // result and leaves currentPlaylist unchanged.
                    if ((expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                            playlistId);
                        return;
                    }

                    if (null != expandedPlaylist)
                    {
                        // AudioService gets the expanded playlist before currentPlaylist is
                        // replaced and the broadcast is sent.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (null != expandedPlaylist)
                        {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expandedPlaylist;
                            i.putExtra(EXTRA_PLAYLIST_ID,
                                expandedPlaylist.id);
                            broadcastManager.sendBroadcast(i);
                        }

                        // Saving runs only after the EXPANDED broadcast, so receivers first get
                        // PLAYLIST_EXPANDED and then PLAYLIST_SAVED or an error.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,
                            playlistId);
                    }
                }
                else
                {
                    // With no current playlist there is neither a filename nor an id to report, so
                    // the error broadcast carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,
                        null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // SAVING is set even when currentPlaylist is null; savePlaylist then switches to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));

            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
                ;
            }
        }

        return;
    }

    /**
     * Runs on the main thread, so a CANCEL takes effect at once, even while onHandleIntent is busy
     * on the worker thread with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                if (loader != null)
                {
                    // The loader's state is set directly; loadPlaylist and onHandleIntent then see
                    // it through isCancelled.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // Stops the service after flagging the cancel; onDestroy then also cancels any
                // expander that is still pending or running.
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is still handed to IntentService so it is queued for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }


}
