/*
 * Runs playlist work as an IntentService: LOAD reads a stored playlist and checks its age, EXPAND
 * rebuilds the current playlist from four string-array resources, and SAVE writes the current
 * playlist to a file. IntentService runs these intents one at a time on a worker thread, while
 * CANCEL is acted on in onStartCommand on the main thread so it reaches work already running. Each
 * step is recorded with setStatus, which keeps it in a field and in SharedPreferences so the
 * static isLoading, isSaving and isExpanding queries can read it without this instance. Results go
 * out as local broadcasts. The static currentPlaylist is set by a successful LOAD or EXPAND, and
 * EXPAND and SAVE act on it, so they need a playlist loaded or set first.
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

public class PlaylistManager
    extends IntentService
{
    /**
     * Static, so it outlives each service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist callers; EXPAND and SAVE read it, and a successful LOAD or EXPAND
     * replaces it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onDestroy reads it on the main thread while the worker thread writes it;
     * broadcastError copies it into the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the latest load or save, so onStartCommand and onDestroy can mark it
     * CANCELLED from the main thread while the worker is still using it.
     */
    private volatile Playlist.PlaylistLoader storage = null;
    private volatile Playlist.PlaylistExpander expander = null;
    /**
     * Set by a CANCEL intent and kept for the rest of this instance's life, so every later LOAD
     * and EXPAND handled by this instance reports itself as cancelled.
     */
    private volatile boolean cancelled = false;

    /**
     * Local broadcasts reach only receivers registered in this app's own process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager = null;

    public PlaylistManager()
    {
        // IntentService uses this string as the name of its worker thread.
        super("Shoutcastradio_1581536425_f0fb8bba9a_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service. An empty or null filename makes the load
     * end in ERROR_LOADING.
     */
    static Intent newLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context,
                                   PlaylistManager.class);
        intent.putExtra(getExtraPrefix() + "FILENAME", filename);
        // A max age of zero accepts the stored playlist whatever its age
        intent.putExtra(getExtraPrefix() + "MAX_AGE_MILLISECS", 0L);
        
        return intent;
    }

    /**
     * Public so callers can build EXPAND, SAVE and CANCEL actions. Extra keys use the different
     * prefix from getExtraPrefix, so they must be built with that method and not with this one.
     */
    public static String getActionPrefix()
    {
        return "com.tellera.radio.costarica.Shoutcastradio_1581536425_f0fb8bba9a.PlaylistManager.";
    }

    private static String getBroadcastActionPrefix()
    {
        return getActionPrefix() + "broadcast.";
    }

    private static String getExtraPrefix()
    {
        return "com.tellera.radio.costarica.PlaylistManager.extra.";
    }

    /**
     * Reads the persisted status, so it answers correctly even when this service is not running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading as well, so this stays true for the whole of an expand.
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as saving too, because an expand may end by saving the playlist.
     */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns null on a stale, missing, unreadable, failed or cancelled load. A failed load
     * sets ERROR_LOADING; a cancelled load sets no status here, so the status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;

        // The loader goes into the field before load starts, so a CANCEL arriving during the load
        // can set its state.
        storage = new Playlist.PlaylistLoader();
        
        if (storage != null)
        {
            try
            {
                // The time is taken before the load, so the time spent loading does not add to the
                // age. Example: maxAgeMillis 86400000 and a timestamp two days old give an age of
                // 172800000, which is too old and gives STALE; a timestamp in the future gives a
                // negative age and is also stale.
                long now = System.currentTimeMillis();

                storage.load(this, filename);

                if (!storage.isCancelled() &&
                   !storage.hasFailed())
                {
                    long age = (now - storage.timestamp);
                    boolean tooOld = ((maxAgeMillis > 0) &&
                                      ((age < 0) || (age > maxAgeMillis)));
                    
                    if (tooOld)
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (storage.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. If either is missing, or the write
     * throws, the status becomes ERROR_SAVING and an ERROR broadcast is sent; otherwise it becomes
     * SAVED and PLAYLIST_SAVED is sent.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean saved = false;

        if ((playlist != null) &&
           ((filename != null) && !"".equals(filename)))
        {
            // While the status is SAVING, onDestroy leaves the loader alone, so a write in
            // progress is not cancelled.
            setStatus(PlaylistStatus.SAVING);
        
            storage = new Playlist.PlaylistLoader(playlist);

            if (storage != null)
            {
                try
                {
                    storage.save(this, filename);
                    
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    
                    saved = true;
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }
        
        if (!saved)
        {
            // The status is set before the broadcast because broadcastError puts the current
            // status into the intent.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Uses the same preference file and key as saveStatus, and gives UNKNOWN when nothing has been
     * stored yet. valueOf needs the stored string to name a constant, which holds because
     * setStatus writes status.name().
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536425_f0fb8bba9a.PlaylistManager",
                                                                      android.content.Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains("STATUS"))
            {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Sets the field and persists the value in one call. commit writes synchronously, so a static
     * readStatus right after this sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536425_f0fb8bba9a.PlaylistManager",
                                                       android.content.Context.MODE_PRIVATE);
        
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();

        intent.setAction(getBroadcastActionPrefix() + "PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(getExtraPrefix() + "FILENAME", filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The STATUS extra is taken from the field, so callers set the failing status first. FILENAME
     * and PLAYLIST_ID are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();

        intent.setAction(getBroadcastActionPrefix() + "ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(getExtraPrefix() + "STATUS", status.name());

        if (filename != null)
        {
            intent.putExtra(getExtraPrefix() + "FILENAME", filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(getExtraPrefix() + "PLAYLIST_ID", playlistId);
        }
        
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // LocalBroadcastManager needs a Context, so it is created here, before any intent reaches
        // onHandleIntent.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // The loader is not cancelled during SAVING. A pending or running expander is cancelled in
        // any case.
        if ((status != PlaylistStatus.SAVING) && (storage != null) &&
            (storage.isRunning() || storage.isPending()))
        {
            storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
        
            if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
                cancelled = true;
                
                if (storage != null)
                {
                    storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                
                // Stopping the service leads to onDestroy, which cancels the workers again if they
                // are still pending or running.
                stopSelf();
            }
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ((getActionPrefix() + "action.LOAD").equals(action))
            {
                // LOADING is persisted first, so isLoading is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(getExtraPrefix() + "FILENAME");
                // Defaults to one day
                long maxAgeMillis = intent.getLongExtra(getExtraPrefix() + "MAX_AGE_MILLISECS",
                                                        86400000L);
                Playlist playlist = null;
                
                if ((filename != null) && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked before the result, because a cancelled load returns
                    // null just as a failed one does. It looks at the flag and at the loader's and
                    // the expander's own cancelled states.
                    boolean cancelledLoading = (cancelled ||
                                                ((storage != null) && storage.isCancelled()) ||
                                                ((expander != null) && expander.isCancelled()));
                    if (cancelledLoading)
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        /* Use the broadcast Intent to send the result back.
                         */
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(getBroadcastActionPrefix() + "PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced before AudioService is told and before
                        // the broadcast, so a receiver that calls getCurrentPlaylist gets the new
                        // playlist.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        broadcastIntent.putExtra(getExtraPrefix() + "FILENAME", filename);
                        broadcastIntent.putExtra(getExtraPrefix() + "PLAYLIST_ID", playlist.id);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    else
                    {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(getBroadcastActionPrefix() + "PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(getExtraPrefix() + "STATUS", status.name());
                        broadcastIntent.putExtra(getExtraPrefix() + "FILENAME", filename);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    // A missing or empty filename skips the load entirely.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ((getActionPrefix() + "action.EXPAND").equals(action))
            {
                // EXPAND works on the current playlist. With no playlist it sends an ERROR
                // broadcast that has neither a filename nor an id.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;

                if (playlist != null)
                {
                    Playlist expandedPlaylist = null;
                    String playlistId = playlist.id;
                    // Each of the four ids must name a string-array resource; the default of zero
                    // names none.
                    int resId = intent.getIntExtra(getExtraPrefix() + "FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(getExtraPrefix() + "TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(getExtraPrefix() + "DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(getExtraPrefix() + "TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(getExtraPrefix() + "FILENAME");
                    // A null filename passes the empty-string test, so with the flag set,
                    // saveAfterExpanding is true, and savePlaylist then rejects the null name with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = ((!"".equals(filename)) &&
                                                  intent.getBooleanExtra(getExtraPrefix() + "SAVE_AFTER_EXPANDING",
                                                                         false));
                    // A CANCEL received earlier in this instance stops the expand before any
                    // resources are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources res = getResources();
                        
                        if (res != null)
                        {
                            // The expander is kept in the field so CANCEL and onDestroy can call
                            // cancel() on it. It copies the source playlist's id, title and
                            // metadata, so the expanded playlist keeps them.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            
                            if (expander != null)
                            {
                                String[] files = res.getStringArray(resId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;
                                expander.author = playlist.author;
                                expander.category = playlist.category;

                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked first, because expand and build may return a partial
                    // or null result after cancel().
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the expanded playlist.
                        // currentPlaylist switches to the expanded one below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        
                        /* Use the broadcast Intent to send the result back.
                         */
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(getBroadcastActionPrefix() + "PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(getExtraPrefix() + "PLAYLIST_ID", expandedPlaylist.id);

                        broadcastManager.sendBroadcast(broadcastIntent);

                        // The save runs after the EXPANDED broadcast, so receivers get
                        // PLAYLIST_SAVED or ERROR as a separate broadcast later.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ((getActionPrefix() + "action.SAVE").equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                
                // Saves whatever the current playlist is, so a null one ends in ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(getExtraPrefix() + "FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
                // Cancelling is handled in onStartCommand()
            }
        }
    }
}
