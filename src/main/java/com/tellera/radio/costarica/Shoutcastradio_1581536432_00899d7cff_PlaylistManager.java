/*
 * Runs playlist work one intent at a time on the IntentService worker thread: it loads a playlist
 * file with an optional age limit, expands the current playlist from string-array resources, and
 * saves a playlist to a file. Results go out as local broadcasts, and the static currentPlaylist
 * holds the latest loaded or expanded playlist. Each stage is recorded by setStatus, both in a
 * field and under "STATUS" in SharedPreferences, which the static queries read. A cancel intent is
 * acted on in onStartCommand on the main thread, which flags the volatile cancelled, loader and
 * expander fields that the worker checks after its current step returns.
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

public class Shoutcastradio_1581536432_00899d7cff_PlaylistManager extends IntentService
{
    /**
     * Intent actions handled by onHandleIntent. CANCEL is also intercepted earlier in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.tellera.radio.costarica.Shoutcastradio_1581536432_00899d7cff.PlaylistManager.action.LOAD";

    private static final String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536432_00899d7cff.PlaylistManager.action.CANCEL";

    private static final String ACTION_SAVE = "com.tellera.radio.costarica.Shoutcastradio_1581536432_00899d7cff.PlaylistManager.action.SAVE";

    private static final String ACTION_EXPAND =
        "com.tellera.radio.costarica.Shoutcastradio_1581536432_00899d7cff.PlaylistManager.action.EXPAND";

    /**
     * Broadcast actions sent through LocalBroadcastManager, so only receivers registered in this
     * app's process get them.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED =
        "com.tellera.radio.costarica.Shoutcastradio_1581536432_00899d7cff.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ACTION_PLAYLIST_LOADED =
        "com.tellera.radio.costarica.Shoutcastradio_1581536432_00899d7cff.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
        "com.tellera.radio.costarica.Shoutcastradio_1581536432_00899d7cff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
        "com.tellera.radio.costarica.Shoutcastradio_1581536432_00899d7cff.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_ACTION_ERROR =
        "com.tellera.radio.costarica.Shoutcastradio_1581536432_00899d7cff.PlaylistManager.broadcast.ERROR";

    /**
     * Also the name of the SharedPreferences file where the status is stored, and the base of
     * getKeyPrefix.
     */
    private static final String PACKAGE_NAME =
        "com.tellera.radio.costarica.Shoutcastradio_1581536432_00899d7cff.PlaylistManager";

    /**
     * STATUS carries a PlaylistStatus name. The four resource-ID extras read as 0 when absent.
     */
    private static final String EXTRA_STATUS =
        "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
    
    private static final String EXTRA_FILENAME =
    	"com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
    
    private static final String EXTRA_PLAYLIST_ID =
    	"com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_FILES_RES_ID =
        "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID =
        "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    private static final String EXTRA_MAX_AGE_MILLISECS =
    	"com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Static, so it outlives a single service instance. It is written after a successful load or
     * expansion, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the main thread reads and changes these in onStartCommand and onDestroy
     * while the worker thread sets them. playlistFile holds the loader during a load and the saver
     * during a save.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    
    private volatile Playlist.PlaylistExpander expander;
    
    private volatile boolean cancelled;
    
    /**
     * In-memory copy of the status. The static queries read the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private LocalBroadcastManager broadcastManager;
    
    public Shoutcastradio_1581536432_00899d7cff_PlaylistManager()
    {
        super("Shoutcastradio_1581536432_00899d7cff_PlaylistManager");
    }

    public static String getKeyPrefix()
    {
        return PACKAGE_NAME + ".";
    }

    /**
     * Replaces the shared playlist without notifying AudioService or sending a broadcast.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist)
    {
        Shoutcastradio_1581536432_00899d7cff_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * A max age of 0 means no age limit in loadPlaylist. Without this extra, onHandleIntent would
     * use its one-day default.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context,
        		Shoutcastradio_1581536432_00899d7cff_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. The cancelled
     * case leaves the status as the caller set it, usually LOADING.
     */
    private Playlist loadPlaylist(String file, long maxAge)
    {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        
        if (playlistFile != null)
        {
            try
            {
            	// A maxAge of zero or less means there is no limit on age.
                long now = System.currentTimeMillis();
                // The clock is read before load, so time spent loading does not add to the
                // measured age.
                playlistFile.load(this, file);
                if (playlistFile.isCancelled()
                		|| playlistFile.hasFailed())
                {
                	if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                }
                else
                {
                	// Example with maxAge 86,400,000 (one day): a timestamp 90,000,000 ms before
                	// now exceeds the limit, so the result is STALE and null. A timestamp later
                	// than now gives a negative age, which is also STALE.
                	long ageMillis = now - playlistFile.timestamp;
                	if ((maxAge > 0)
                			&& ((ageMillis < 0) || (ageMillis > maxAge)))
                	{
                		setStatus(PlaylistStatus.STALE);
                	}
                	else
                	{
                		// This is the only branch that returns a playlist. Every other path
                		// returns null for onHandleIntent to report.
                		playlist = playlistFile.getPlaylist(this);
		                setStatus(PlaylistStatus.FRESH);
                	}
                }
            }
            catch (FileNotFoundException e)
            {
                // Caught before IOException, which it extends, so a missing file gets NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before any broadcast, since every send in this class uses this instance.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy()
    {
        // A save in progress is left alone, because playlistFile then holds the saver. A pending
        // or running load is set to CANCELLED.
        if ((status != PlaylistStatus.SAVING)
                && (playlistFile != null)
                && ((playlistFile.isPending())
                        || (playlistFile.isRunning())))
        {
        	playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null)
                && ((expander.isPending())
                        || (expander.isRunning())))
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
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 86,400,000 ms (24 × 60 × 60 × 1000) when the intent has no
                // max-age extra. createLoadIntent always supplies 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                // A null or empty filename fails at once with ERROR_LOADING. For null,
                // broadcastError adds no filename extra.
                if ((filename == null)
                        || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Checked after loading returns, because a cancel from onStartCommand can set
                    // these flags while the load runs. Cancellation wins over any playlist that
                    // was read.
                    if (cancelled
                            || ((playlistFile != null)
                                    && playlistFile.isCancelled())
                            || ((expander != null)
                                    && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null)
                    {
                    	// We were not able to load the playlist.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why loading failed: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    else
                    {
	                    if (playlist != null)
	                    {
	                        Intent broadcastIntent = new Intent();
	                        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // currentPlaylist and AudioService are updated before the broadcast
	                        // goes out, so a receiver calling getCurrentPlaylist gets this
	                        // playlist.
	                        currentPlaylist = playlist;
	                        AudioService.onPlaylistLoaded(playlist);
	                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	                        broadcastManager.sendBroadcast(broadcastIntent);
	                    }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever currentPlaylist holds at this moment. With no
                // playlist, it ends in ERROR_EXPANDING with no playlist ID.
                Playlist oldPlaylist = currentPlaylist;
                Playlist newPlaylist = null;
                String oldPlaylistId = null;
                if (oldPlaylist != null)
                {
                	oldPlaylistId = oldPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist later rejects it and reports
                    // ERROR_SAVING after the expansion itself succeeded.
                    boolean saveAfterExpanding = (!"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before expansion starts stops here, before any
                    // expander is created.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    }
                    else if (oldPlaylist != null)
                    {                        
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (expander != null)
                            {
                                // getStringArray throws Resources.NotFoundException for an ID that
                                // names no string array, such as the default 0.
                                String[] files =
                                    resources.getStringArray(filesResId);
                                String[] titles =
                                    resources.getStringArray(titlesResId);
                                String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                                String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);
                                // Copies the old playlist's index, repeat, shuffle and position
                                // onto the expander before expand and build run.
                                expander.currentIndex = oldPlaylist.currentIndex;
                                expander.repeat = oldPlaylist.repeat;
                                expander.shuffle = oldPlaylist.shuffle;
                                expander.position = oldPlaylist.position;
                                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is tested before the null check, so a cancelled expansion
                    // reports CANCELLED_EXPANDING even when build returned nothing.
                    if ((expander != null)
                            && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                    else if (newPlaylist == null)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the new playlist, and this happens before
                        // currentPlaylist is switched to it.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (newPlaylist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving happens after the expanded broadcast. The status moves from
                        // EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds. With no playlist or no filename,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((intent != null)
                && ACTION_CANCEL.equals(intent.getAction()))
        {
            // Runs on the main thread as soon as the cancel intent arrives rather than after
            // queued work, so the flags reach a load or expansion already running on the worker
            // thread.
            cancelled = true;
            if (playlistFile != null)
            {
            	playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed to super, which queues it, so onHandleIntent receives
        // it later and does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, a null filename and an empty filename all skip to ERROR_SAVING and an
        // error broadcast.
        if ((playlist != null)
                && (filename != null)
                && !"".equals(filename))
        {
        	setStatus(PlaylistStatus.SAVING);
        	// Replaces the loader in playlistFile, so a cancel from onStartCommand now marks this
        	// saver.
        	playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null)
            {
                return;
            }
            try
            {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error report below. An IOException falls through to it.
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
    
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        putStatus("STATUS", status);
    }
        
    private void putStatus(String key, PlaylistStatus status)
    {
        SharedPreferences sharedPrefs =
                getSharedPreferences(PACKAGE_NAME, 0);
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously on the calling thread, so the stored status is
                // updated before the next step, such as a broadcast.
                editor.commit();
            }
        }
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
    }
 
    private void broadcastError(String filename, String playlistId)
    {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status so a receiver can tell which stage failed, for example
		// CANCELLED_LOADING or ERROR_SAVING. The filename and ID extras are added only when
		// non-null.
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
    }

    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }

    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs =
                context.getSharedPreferences(PACKAGE_NAME, 0);
        if (sharedPrefs != null)
        {
            // Returns UNKNOWN when no status was ever stored. valueOf throws
            // IllegalArgumentException if the stored string names no PlaylistStatus constant.
            if (sharedPrefs.contains("STATUS"))
            {
                status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
    	// Reads the persisted status, so this and the two helpers below work from any component
    	// without a service instance.
    	PlaylistStatus status = getStatus(context);
    	return ((status == PlaylistStatus.LOADING)
    		|| (status == PlaylistStatus.EXPANDING));
    };
    
    static boolean isExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
    	return ((status == PlaylistStatus.SAVING)
    		|| (status == PlaylistStatus.EXPANDING));
    };
}
