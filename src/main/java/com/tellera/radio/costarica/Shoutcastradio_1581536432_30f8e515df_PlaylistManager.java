package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.tellera.radio.costarica.Playlist.PlaylistExpander;
import com.tellera.radio.costarica.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

// a task for asynchronously loading, expanding, and saving playlists
public class Shoutcastradio_1581536432_30f8e515df_PlaylistManager extends IntentService
{   // static object for storing state
    /**
     * Static so the playlist outlives this service instance, which IntentService stops once its
     * queue is empty; loads and expands replace it, and other classes read it through
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    // sends the outcome of each task to local receivers
    private LocalBroadcastManager broadcastManager = null;

    // current status of the playlist manager
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // volatile so that a cancel action can reach the playlist loader or expander
    private volatile PlaylistLoader loader = null;

    /**
     * Volatile because onStartCommand runs on the main thread and cancels this expander while
     * onHandleIntent is still using it on the worker thread.
     */
    private volatile PlaylistExpander expander = null;
    
    // playlist is cancelled when set to true
    private volatile boolean cancelled = false;

    // create an intent that asks the manager to load a playlist
    static Intent createLoadIntent(Context context,
                                                 String filename)
    {   // create intent with parameters
        // The explicit class targets this service only, and the action selects the LOAD branch in
        // onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD, null,
                                   context,
                                   Shoutcastradio_1581536432_30f8e515df_PlaylistManager.class);
        
        // put the playlist filename as an extra
        intent.putExtra(EXTRA_FILENAME, filename);
        // a maximum age of zero accepts a playlist of any age
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }
    
    /**
     * Must keep the {preferences name}.action.{action name} format of the other actions. It is
     * checked in onStartCommand before the intent is queued.
     */
    private static final String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536432_30f8e515df.PlaylistManager.action.CANCEL";

    // return a status from the permanent storage
    static PlaylistStatus readStatus(ContextWrapper context)
    {   // status stays unknown unless one is stored
        // Stays UNKNOWN when no status was ever stored, or when preferences are unavailable.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        // status is stored as a shared preference
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null)
        {   // get the status if present
            if (preferences.contains(PREFERENCE_KEY_STATUS))
            {   // convert the playlist status name into its enum constant
                String statusName = preferences.getString(PREFERENCE_KEY_STATUS,
                                                          PlaylistStatus.UNKNOWN.name());
                // A stored name that matches no PlaylistStatus constant makes valueOf throw
                // IllegalArgumentException.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        
        return status;
    }

    /**
     * Reads the stored status, so the answer reflects the last setStatus even after the service
     * has stopped. Any other state, including an error, returns false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {   // status indicates the manager is busy and cannot service other requests
        PlaylistStatus status = readStatus(context);
        
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * LOADING is not included here. Only SAVING and EXPANDING count as busy for this check.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {   // status indicates the manager is busy and cannot service other requests
        PlaylistStatus status = readStatus(context);
        
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }
    
    static boolean isExpanding(ContextWrapper context)
    {   // status indicates that the expanding task is running
        PlaylistStatus status = readStatus(context);
        
        return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * May return null until a load or expand has succeeded.
     */
    static Playlist getCurrentPlaylist()
    {   // return the shared playlist object
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {   // set the playlist object
        currentPlaylist = playlist;
    }

    /**
     * IntentService needs a public no-argument constructor. The name given here names its worker
     * thread.
     */
    public Shoutcastradio_1581536432_30f8e515df_PlaylistManager()
    {   // constructor for the request manager
        super("Shoutcastradio_1581536432_30f8e515df_PlaylistManager");
    }
    
    @Override
    public void onCreate()
    {   // create the service
        super.onCreate();
        
        // get an instance of the broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    // called when the service terminates
    @Override
    public void onDestroy()
    {   // stop the playlist loader if loading the playlist
        // While the status is SAVING the loader is left running, so a save in progress is not
        // marked cancelled.
        if ((status != PlaylistStatus.SAVING) &&
            (loader != null) && (loader.isPending() || loader.isRunning()))
        {   // stop loading
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }
        
        // stop the playlist expander if expanding
        if ((expander != null) &&
            (expander.isPending() || expander.isRunning()))
        {   // stop expanding
            expander.cancel();
        }
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {   // enforce action constraints
        // Null intents are ignored.
        if (intent != null)
        {   // get the action from the intent
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {   // change the status to indicate the work is in progress
                setStatus(PlaylistStatus.LOADING);

                // get parameters from the intent specifying what to do
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Falls back to one day when the extra is absent. createLoadIntent always sends 0,
                // which disables the age check.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                           DAY_MILLISECS);
                
                // empty filename is an error
                if ((filename == null) || "".equals(filename))
                {   // update the status because loading failed
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // broadcast the error message so the UI can respond
                    broadcastError(filename, null);
                }
                else
                {   // load the playlist
                    // loadPlaylist replaces the loader field. Cancelled is never reset, so after
                    // one cancel every later load in this instance reports CANCELLED_LOADING.
                    Playlist playlist = loadPlaylist(filename,
                                                     maxAgeMillisecs);
                    // if cancelled then...
                    if (cancelled ||
                        (loader != null) && loader.isCancelled() ||
                        (expander != null) && expander.isCancelled())
                    {   // the loading was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // broadcast the error message so the UI can respond
                        broadcastError(filename, null);
                    }
                    // if the playlist was loaded then...
                    else if (playlist != null)
                    {   // broadcast the loaded playlist
                        // Also makes the loaded playlist current.
                        broadcastLoadOrAbort(playlist, filename);
                    }
                    // there must be an error, so broadcast a failed to load message
                    else
                    {   // broadcast the error message so the UI can respond
                        // loadPlaylist has already set STALE, NOT_FOUND or ERROR_LOADING, and that
                        // status is carried in the broadcast.
                        broadcastNotLoaded(filename);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {   // change the status to indicate the work is in progress
                setStatus(PlaylistStatus.EXPANDING);

                // get the stored playlist
                Playlist playlist = currentPlaylist;
                // Stays null when there is no current playlist. That case skips expanding and ends
                // in ERROR_EXPANDING.
                String playlistId = null;
                if (playlist != null)
                {   // store the playlist id for use in error messages
                    playlistId = playlist.id;
                }

                // arrange storage for the expanded playlist
                Playlist expandedPlaylist = null;
                
                // get parameters from the intent specifying what to do
                int filesResId =
                    intent.getIntExtra(
                        EXTRA_FILES_RES_ID, 0);
                // A missing resource id extra leaves 0, which is not a valid resource id, so
                // getStringArray throws Resources.NotFoundException.
                int titlesResId =
                    intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId =
                    intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId =
                        intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);

                String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still passes this test. savePlaylist then reports ERROR_SAVING.
                boolean saveAfterLoading = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                           false);

                // if cancelled before starting then...
                if ((playlist != null) && cancelled)
                {   // update the status because expanding failed
                    // A cancel that arrived before expanding starts skips creating an expander.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // broadcast the error message so the UI can respond
                    broadcastError(null, playlistId);
                    return;
                }
                // get the playlist and resources
                else if (playlist != null)
                {   // get a reference to the application resources
                    Resources resources = getResources();
                    if (resources != null)
                    {   // create a playlist expander for the playlist
                        // A new expander for each request, so onStartCommand can cancel the one
                        // currently running.
                        expander =
                            new PlaylistExpander(playlist.id,
                                                 playlist.name);
                        if (expander != null)
                        {   // arrays will be populated with values from the resources
                            String[] files =
                                resources.getStringArray(filesResId);
                            String[] titles =
                                resources.getStringArray(titlesResId);
                            String[] descriptions =
                                resources.getStringArray(descriptionsResId);
                            String[] trackTypes =
                                resources.getStringArray(trackTypesResId);
                            
                            // copy the playlist settings to the expander
                            expander.shuffle = playlist.shuffle;
                            expander.shuffledIndexes = playlist.shuffledIndexes;
                            expander.playingIndex = playlist.playingIndex;
                            expander.repeat = playlist.repeat;
    
                            // expand the arrays into the expandedPlaylist object
                            expandedPlaylist =
                                expander.expand(files, titles, descriptions,
                                           trackTypes).build();
                        }
                    }
                }
                
                // if the expander was cancelled then...
                if ((playlist != null) && (expander != null) && expander.isCancelled())
                {   // the new playlist must be discarded when cancelled
                    expandedPlaylist = null;
                    // the expanding was cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // broadcast the error message so the UI can respond
                    broadcastError(null, playlistId);
                }
                else if (expandedPlaylist != null)
                {   // the playlist was expanded, so update the status
                    // AudioService receives the expanded playlist. The expanded one becomes
                    // current only in broadcastExpanded.
                    setStatus(PlaylistStatus.EXPANDED);
                    // notify AudioService of the expanded playlist
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    
                    // broadcast the expanded playlist
                    if (expandedPlaylist != null)
                    {   // broadcast the expanded playlist
                        broadcastExpanded(expandedPlaylist);
                    }
    
                    // if saving the playlist is requested then...
                    if (saveAfterLoading)
                    {   // save the expanded playlist
                        // Saving moves the status from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else
                {   // update the status because expanding failed
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // broadcast the error message so the UI can respond
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {   // change the status to indicate the work is in progress
                // Saves whatever playlist is current. A null playlist or empty filename ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // get the playlist to save from the service object
                Playlist playlist = currentPlaylist;
                
                // get parameters from the intent specifying what to do
                String filename =
                    intent.getStringExtra(EXTRA_FILENAME);

                // save the playlist
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {   // nothing to do here, cancelling is handled in onStartCommand
            }
        }
    }
    
    // request the playlist manager to cancel its background task
    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId)
    {   // if a cancel request then...
        // Handled here on the main thread because onHandleIntent runs queued intents one at a
        // time, so a cancel queued behind the running task would arrive too late.
        if ((intent != null) &&
            ACTION_CANCEL.equals(intent.getAction()))
        {   // flag the cancel so that the background task stops
            cancelled = true;
            // if loading a playlist then...
            if (loader != null)
            {   // stop loading
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
            // if expanding a playlist then...
            if (expander != null)
            {   // stop expanding
                expander.cancel();
            }
            // stop the task
            stopSelf();
        }
        
        // The cancel intent is still queued and ignored by onHandleIntent.
        return super.onStartCommand(intent,
                                    flags,
                                    startId);
    }
    
    // load a playlist from a file
    private Playlist loadPlaylist(String filename,
                                  long maxAgeMillisecs)
    {   // the loaded playlist, or null when none was loaded
        Playlist playlist = null;
        
        // create a playlist loader for loading files
        loader = new PlaylistLoader();
        // if there is a loader to load files then...
        if (loader != null)
        {   try
            {   // get the time before loading
                // Age is measured from before the load. For example, saved at 1,000,000 and now
                // 87,400,000 gives 86,400,000, exactly one day, which is not stale with the
                // one-day default.
                long now = System.currentTimeMillis();
                // load a playlist from the file
                loader.load(this, filename);
                // if loading was neither cancelled nor failed then...
                if (!loader.isCancelled() && !loader.hasFailed())
                {   // calculate the age of the loaded playlist
                    // A negative age means the saved time is in the future, and it counts as
                    // stale.
                    long playlistAgeMillisecs =
                        now - loader.timestamp;
                    // if a maximum age was specified and
                    // the playlist age is invalid or too old then...
                    if ((maxAgeMillisecs > 0L) &&
                        ((playlistAgeMillisecs < 0L) ||
                         (playlistAgeMillisecs > maxAgeMillisecs)))
                    {   // update the status because the playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {   // create the playlist from the loaded data
                        // STALE, cancelled or failed loads leave the playlist null.
                        playlist = loader.getPlaylist(this);
                        // update the status before broadcasting the loaded playlist
                        // so that the broadcast receiver sees the correct status
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                // if loading failed without an exception then...
                else if (loader.hasFailed())
                {   // update the status because loading failed
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            // we couldn't find the playlist, so update the status
            catch (FileNotFoundException e)
            {   // update the status because loading failed
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            // we couldn't read the playlist because another error occurred
            catch (IOException e)
            {   // print a message so that this error can be debugged
                // A cancelled load that throws nothing leaves the status at LOADING.
                e.printStackTrace();
                // update the status because loading failed
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    // save a playlist to a file
    private void savePlaylist(Playlist playlist,
                              String filename)
    {   // if no file or playlist then...
        if ((playlist == null) ||
            (filename == null) || "".equals(filename))
        {   // update the status because the operation failed
            // The broadcast carries ERROR_SAVING and the filename when one was given.
            setStatus(PlaylistStatus.ERROR_SAVING);
            // broadcast the error message so the UI can respond
            broadcastError(filename, null);
        }
        else
        {   // change the status to indicate the work is in progress
            // Set again because the EXPAND path reaches here with status EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            try
            {   // create a loader for the playlist
                // Reuses the loader field, so onDestroy and a cancel can reach it during the save.
                loader = new PlaylistLoader(playlist);
                if (loader != null)
                {   // write the playlist to the file
                    loader.save(this, filename);
                    // update the status because saving succeeded
                    setStatus(PlaylistStatus.SAVED);
                    // broadcast the saved playlist
                    broadcastSaved(filename);
                }
            }
            // we couldn't save the file
            catch (IOException e)
            {   // print a message so that this error can be debugged
                e.printStackTrace();
                // update the status because saving failed
                setStatus(PlaylistStatus.ERROR_SAVING);
                // broadcast the error message so the UI can respond
                broadcastError(filename, null);
            }
        }
    }
    
    // get the shared preferences of the playlist manager
    private static SharedPreferences getPreferences(ContextWrapper context)
    {   // get the shared preferences of the playlist manager
        // Private mode keeps the status file readable only by this application.
        return context.getSharedPreferences(MANAGER_PREFERENCES,
                                            Context.MODE_PRIVATE);
    }
    
    // store the status so that other components can read it
    private void setStatus(PlaylistStatus status)
    {   // keep the status
        // The field feeds the EXTRA_STATUS of broadcasts, and the preference is read by readStatus
        // in other components.
        this.status = status;
        // store the status enum name
        putStatus(PREFERENCE_KEY_STATUS, status);
    }
    
    // store a status string in the shared preferences
    private void putStatus(String key, PlaylistStatus status)
    {   // get the shared preferences of the playlist manager
        SharedPreferences prefs = getPreferences(this);
        if (prefs != null)
        {   // edit the preferences object
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {   // store the status enum name
                // Stored by enum name so readStatus can map it back with valueOf.
                editor.putString(key, status.name());
                // commit the changes to shared storage
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field, so setStatus must be called before any broadcast.
     */
    private void broadcastOutcome(Intent intent, String action, String filename, String playlistId)
    {   // specify the action
        intent.setAction(action);
        // specify the category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // add the status name as a parameter
        intent.putExtra(EXTRA_STATUS , status.name());
        
        // specify filename if supplied
        if (filename != null)
        {   // add the filename as a parameter
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        // specify playlistId if supplied
        if (playlistId != null)
        {   // add the playlist id as a parameter
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        // broadcast the intent so the service or UI can respond
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * The filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {   // create the intent to broadcast
        Intent intent = new Intent();
        
        // report the error so the UI can respond
        broadcastOutcome(intent, ACTION_BROADCAST_ERROR, filename, playlistId);
    }
    
    /**
     * Sent for STALE, NOT_FOUND or ERROR_LOADING outcomes, with that status attached.
     */
    private void broadcastNotLoaded(String filename)
    {   // create the intent to broadcast
        Intent intent = new Intent();
        
        // report that the playlist was not loaded so the UI can respond
        broadcastOutcome(intent, ACTION_BROADCAST_PLAYLIST_NOT_LOADED, filename, null);
    }
    
    /**
     * Unlike broadcastOutcome, this carries no status extra.
     */
    private void broadcastLoadOrAbort(Playlist playlist, String filename)
    {   // create the intent to broadcast
        Intent intent = new Intent();
        
        // specify the action
        intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
        // specify the category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A null playlist still broadcasts PLAYLIST_LOADED, but with no extras and without
        // changing the current playlist.
        if (playlist != null)
        {   // make the playlist current
            currentPlaylist = playlist;
            // notify AudioService of the loaded playlist
            AudioService.onPlaylistLoaded(playlist);
            // add the filename as a parameter
            intent.putExtra(EXTRA_FILENAME, filename);
            // add the playlist id as a parameter
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        }

        // broadcast the playlist loaded intent so the service
        // or UI can get the playlist if needed
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * The playlist is made current before the broadcast, so receivers calling getCurrentPlaylist
     * get the expanded one.
     */
    private void broadcastExpanded(Playlist playlist)
    {   // create the intent to broadcast
        Intent intent = new Intent();
        
        // specify the action
        intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
        // specify the category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // make the playlist current
        currentPlaylist = playlist;
        // add the playlist id as a parameter
        intent.putExtra(EXTRA_PLAYLIST_ID,
                        playlist.id);

        // broadcast the playlist expanded intent so the service
        // or UI can get the playlist if needed
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Carries no status extra. Receivers can read SAVED through readStatus.
     */
    private void broadcastSaved(String filename)
    {   // create the intent to broadcast
        Intent intent = new Intent();
        
        // specify the action
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        // specify the category
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // add the filename as a parameter
        intent.putExtra(EXTRA_FILENAME, filename);

        // broadcast the playlist saved intent so the service
        // or UI can respond
        broadcastManager.sendBroadcast(intent);
    }
    
    // preferences
    private final static String MANAGER_PREFERENCES = "com.tellera.radio.costarica.Shoutcastradio_1581536432_30f8e515df.PlaylistManager";
    /**
     * Also passed as the EXTRA_STATUS value in broadcasts.
     */
    private final static String PREFERENCE_KEY_STATUS = "STATUS";

    // task actions are in the format {preferences name}.action.{action name}
    private static String actionPrefix = MANAGER_PREFERENCES + ".";

    // processing actions
    public static String getActionPrefix()
    {   // return the action prefix
        return actionPrefix;
    }
    /**
     * For example, ACTION_LOAD is MANAGER_PREFERENCES followed by ".action.LOAD".
     */
    private final static String ACTION_LOAD =
        actionPrefix + "action.LOAD";
    private final static String ACTION_EXPAND =
        actionPrefix + "action.EXPAND";
    private final static String ACTION_SAVE =
        actionPrefix + "action.SAVE";

    // broadcast messages to the UI or AudioService
    private final static String ACTION_BROADCAST_PLAYLIST_LOADED =
        actionPrefix + "broadcast.PLAYLIST_LOADED";
    /**
     * Broadcasts use the same prefix with "broadcast." in place of "action.".
     */
    private final static String ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
            actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
    private final static String ACTION_BROADCAST_PLAYLIST_EXPANDED =
            actionPrefix + "broadcast.PLAYLIST_EXPANDED";
    private final static String ACTION_BROADCAST_PLAYLIST_SAVED =
            actionPrefix + "broadcast.PLAYLIST_SAVED";
    private final static String ACTION_BROADCAST_ERROR =
        actionPrefix + "broadcast.ERROR";

    // extras use a shorter prefix than the actions
    private final static String extraPrefix =
        "com.tellera.radio.costarica.PlaylistManager.";

    // load playlist parameters
    private final static String EXTRA_MAX_AGE_MILLISECS =
        extraPrefix + "extra.MAX_AGE_MILLISECS";
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
     */
    private final static long DAY_MILLISECS =
        1000L * 60L * 60L * 24L;
    private final static String EXTRA_FILENAME =
        extraPrefix + "extra.FILENAME";
    private final static String EXTRA_SAVE_AFTER_EXPANDING =
            extraPrefix + "extra.SAVE_AFTER_EXPANDING";
    private final static String EXTRA_FILES_RES_ID =
        extraPrefix + "extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID =
        extraPrefix + "extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID =
        extraPrefix + "extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID =
            extraPrefix + "extra.TRACK_TYPES_RES_ID";

    // PlaylistStatus
    private final static String EXTRA_STATUS =
        extraPrefix + "extra.STATUS";

    // playlist messages
    private final static String EXTRA_PLAYLIST_ID =
        extraPrefix + "extra.PLAYLIST_ID";
}
