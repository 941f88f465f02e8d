/*
 * Runs playlist load, expand, save and cancel requests as a background intent service, handling
 * queued intents one at a time and reporting each outcome through in-app local broadcasts.
 * onHandleIntent dispatches on the intent action to loadPlaylist, the expander or savePlaylist.
 * Each step records a PlaylistStatus both in a field and in private shared preferences, so the
 * static helpers can read progress through any ContextWrapper. A successful load or expand
 * replaces the process-wide current playlist, which expand and save then read, so a load must
 * succeed before either does useful work. Cancel requests are caught in onStartCommand, ahead of
 * the queue, and flag the running loader or expander.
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

public class Shoutcastradio_1581536430_47f8cc348e_PlaylistManager extends IntentService
{

	/**
	 * Prefix shared by the action and broadcast names below, and returned by getKeyPrefix.
	 */
	private static final String KEY_PREFIX_PLAYLIST_MANAGER = "com.tellera.radio.costarica.Shoutcastradio_1581536430_47f8cc348e.PlaylistManager.";
	
	/**
	 * Preferences file holding the persisted status; readStatus and saveStatus must use this same
	 * name to see each other's value.
	 */
	private static final String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536430_47f8cc348e.PlaylistManager";
	
	private static final String KEY_PLAYLIST_MANAGER_STATUS = "STATUS";
	
    public static final String ACTION_LOAD = KEY_PREFIX_PLAYLIST_MANAGER+"action.LOAD";
    public static final String ACTION_SAVE = KEY_PREFIX_PLAYLIST_MANAGER+"action.SAVE";
    public static final String ACTION_EXPAND = KEY_PREFIX_PLAYLIST_MANAGER+"action.EXPAND";
    public static final String ACTION_CANCEL = KEY_PREFIX_PLAYLIST_MANAGER+"action.CANCEL";

    public static final String BROADCAST_ACTION_PREFIX = KEY_PREFIX_PLAYLIST_MANAGER+"broadcast.";
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX+"PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX+"PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX+"PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX+"PLAYLIST_EXPANDED"; 
    public static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_PREFIX+"ERROR";

    /**
     * Extras use a different prefix from the actions, so senders must use these constants rather
     * than building keys from getKeyPrefix.
     */
    public static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX+"FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX+"STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
    

	/**
	 * Used only when a load intent has no max-age extra: 60*60*24*1000 = 86,400,000 ms.
	 * createLoadIntent always passes an explicit value, so this default does not apply to its
	 * intents.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 60L * 60L * 24L * 1000L; // 1 day

    private LocalBroadcastManager broadcastManager;

	/**
	 * Mirrors the last value written by setStatus; broadcastError and the not-loaded broadcast
	 * read it to report why a request ended. Volatile because onDestroy reads it on the main
	 * thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Loader for the current load or save; onStartCommand and onDestroy set its state to CANCELLED
	 * from the main thread while the worker may be using it.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a cancel intent and never reset in this class, so once set, every later load or
     * expand handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static so it outlives a single service instance; the expand and save actions read the
     * playlist that an earlier load or expand stored here.
     */
    private static Playlist currentPlaylist;
    

    public Shoutcastradio_1581536430_47f8cc348e_PlaylistManager()
    {
        // The name given to IntentService labels its worker thread.
        super("Shoutcastradio_1581536430_47f8cc348e_PlaylistManager");
    }

    /**
     * Builds an explicit load request aimed at this service for the given file.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
    	Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536430_47f8cc348e_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        //a max age of 0 disables the age check on the loaded playlist
    	return intent;
    }
    
    /**
     * Returns the loaded playlist, or null when it is missing, stale, failed or cancelled. The
     * cause is left in status, except for cancellation, which leaves status at LOADING for
     * onHandleIntent to detect through the loader.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
    	Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null)
		{
			try {
				// The time is taken before load, so the time spent reading does not count toward
				// the playlist's age.
				long now = System.currentTimeMillis();
				this.loader.load(this, filename);			
				if (!this.loader.isCancelled() && !this.loader.hasFailed())
				{
					if (maxAgeMillisecs > 0L)
					{
						// Example: with the default maximum of 86,400,000 ms and a timestamp saved
						// 90,000,000 ms ago, the age exceeds the limit and the result is STALE and
						// null. A negative age, from a timestamp later than now, is also treated
						// as stale.
						long ageMillisecs = now - this.loader.timestamp;
						if (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs)
						{
							setStatus(PlaylistStatus.STALE);
							return playlist;
						}
					}
					playlist = this.loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);						
				}
				else if (this.loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (FileNotFoundException e) 
			{
				// FileNotFoundException is caught before the general IOException because it is a
				// subclass; it maps to NOT_FOUND rather than ERROR_LOADING.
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
    
    /**
     * Reads the persisted status, so it reflects the last status written by any instance of this
     * service, even after the service has stopped. Returns UNKNOWN if nothing has been written.
     * valueOf needs the stored text to be an exact constant name, which saveStatus provides by
     * writing name().
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences sharedPrefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (sharedPrefs != null)
    	{
    		if (sharedPrefs.contains(KEY_PLAYLIST_MANAGER_STATUS))
    		{
        		String value = sharedPrefs.getString(KEY_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name());
        		status = PlaylistStatus.valueOf(value);
    		}
    	}
    	return status;
    }

    public static String getKeyPrefix()
    {
    	return KEY_PREFIX_PLAYLIST_MANAGER;
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }

    
    /**
     * Writes the playlist to the named file through a loader built around it. A null playlist or a
     * null or empty filename skips the write and goes straight to ERROR_SAVING and an error
     * broadcast, as does an IOException; only a completed write yields SAVED and the saved
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
		if (playlist != null && filename != null && !("".equals(filename)))
		{
	       	setStatus(PlaylistStatus.SAVING);		
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null)
			{
				return;
			}
			try 
			{
				this.loader.save(this, filename);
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
     * Updates the field and the preference together, so readers of the field in this instance and
     * callers of readStatus agree.
     */
    private void setStatus(PlaylistStatus status)
    {
    	this.status = status;
    	saveStatus(KEY_PLAYLIST_MANAGER_STATUS, status);
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(Shoutcastradio_1581536430_47f8cc348e_PlaylistManager.EXTRA_FILENAME, filename);
    	this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value)
    {
    	SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (sharedPrefs != null)
    	{
    		SharedPreferences.Editor editor = sharedPrefs.edit();
    		if (editor != null)
    		{
    			editor.putString(key, value.name());
    			// commit writes synchronously, so the new status is stored before any broadcast
    			// that follows it, and a receiver that calls readStatus sees it.
    			editor.commit();
    		}
    	}
    }
    
    /**
     * Carries the current status so receivers can tell which failure occurred; filename and
     * playlist id are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_ACTION_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(Shoutcastradio_1581536430_47f8cc348e_PlaylistManager.EXTRA_STATUS, this.status.name());
    	if (filename != null)
    	{
        	intent.putExtra(Shoutcastradio_1581536430_47f8cc348e_PlaylistManager.EXTRA_FILENAME, filename);    		
    	}
    	if (playlistId != null)
    	{
        	intent.putExtra(Shoutcastradio_1581536430_47f8cc348e_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);    		
    	}
    	this.broadcastManager.sendBroadcast(intent);
	}
 
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }
    
    /**
     * These checks read the persisted status rather than the field, so they work from any context
     * without a service instance.
     */
    static boolean isExpanding(ContextWrapper wrapper)
    {
    	return PlaylistStatus.EXPANDING.equals(readStatus(wrapper));
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper wrapper)
    {
    	PlaylistStatus status = readStatus(wrapper);
    	return (PlaylistStatus.LOADING.equals(status) || PlaylistStatus.EXPANDING.equals(status));
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper)
    {
    	PlaylistStatus status = readStatus(wrapper);
    	return (PlaylistStatus.SAVING.equals(status) || PlaylistStatus.EXPANDING.equals(status));
    }
    
    
	@Override
    public void onCreate()
	{
        super.onCreate();
        // Local broadcasts reach only receivers registered inside this app's process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
	
	@Override
	public void onDestroy()
	{
		//stop any loading still in progress
		if (!PlaylistStatus.SAVING.equals(this.status))
		{
    	    if (this.loader != null && (this.loader.isPending() || this.loader.isRunning()))
    	    {
    	   		this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	    }
		}
	    if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
	    {
	    	this.expander.cancel();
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
				// LOADING is stored first, so status checks made while the file is read report a
				// load in progress.
				setStatus(PlaylistStatus.LOADING);            	
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS); 
    	    	if (filename == null || "".equals(filename))
    	    	{
					setStatus(PlaylistStatus.ERROR_LOADING);				
            		broadcastError(filename, null);
            		return;
    	    	}
    	    	Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
    	    	// Cancellation is checked before the null result because a cancelled load also
    	    	// returns null, and it must be reported as CANCELLED_LOADING rather than as not
    	    	// loaded.
    	    	if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))
    	    	{
					setStatus(PlaylistStatus.CANCELLED_LOADING);				
            		broadcastError(filename, null);
            		return;
    	    	}
    	    	else if (playlist == null)
    	    	{
    	        	Intent loadedIntent = new Intent();
    	        	loadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
    	        	loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	        	// The status tells receivers why nothing loaded, such as STALE, NOT_FOUND or
    	        	// ERROR_LOADING.
    	        	loadedIntent.putExtra(EXTRA_STATUS, this.status.name());
    	        	loadedIntent.putExtra(EXTRA_FILENAME, filename);
    	    		this.broadcastManager.sendBroadcast(loadedIntent);
    	    		return;
    	    	}
    	    	else
    	    	{
        			if (playlist != null)
        			{
            	        Intent loadedIntent = new Intent();
            	        loadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
            	        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            	        // The current playlist is stored before AudioService is told and before
            	        // the broadcast, so code reacting to either can read it through
            	        // getCurrentPlaylist.
            	        setCurrentPlaylist(playlist);
            	        AudioService.onPlaylistLoaded(playlist);
            	        loadedIntent.putExtra(EXTRA_FILENAME, filename);
            	        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            	        this.broadcastManager.sendBroadcast(loadedIntent);
                	}
        			return;
    	    	}
            }
            else if (ACTION_EXPAND.equals(action))
            {
				setStatus(PlaylistStatus.EXPANDING);
            	String playlistId;
            	Playlist playlist = null;
            	boolean saveAfterExpanding;
            	// Expansion builds on the playlist from an earlier load; without one, the request
            	// ends in ERROR_EXPANDING with no filename or id attached.
            	Playlist originalPlaylist = getCurrentPlaylist();
                if (originalPlaylist != null)
                {	
                	playlistId = originalPlaylist.id;
                	// Each resource id defaults to 0 when its extra is absent; all four are looked
                	// up as string-array resources below.
                	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0); 
                	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0); 
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the boolean extra set and a filename other than the empty
                    // string. A missing filename is null, which passes this test; savePlaylist
                    // then rejects it with ERROR_SAVING.
                    saveAfterExpanding = ((!("".equals(filename))) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)); 
    	    	    if (this.cancelled)
    	            {     		
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);				
    	            	broadcastError(null, originalPlaylist.id);
    	            	return;
	    	    	}
    	    	    else if (originalPlaylist != null)
    	        	{    			
    	            	Resources resources = getResources();
    	            	if (resources != null)
    	            	{
    	        			// The expander takes only id and name, so the remaining metadata is
    	        			// copied from the original before expand runs.
    	        			this.expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
    	        			if (this.expander != null)
    	        			{
            	            	String[] filesArray = resources.getStringArray(filesResId);
            	            	String[] titlesArray = resources.getStringArray(titlesResId);
            	            	String[] descriptionsArray = resources.getStringArray(descriptionsResId);
            	            	String[] trackTypesArray = resources.getStringArray(trackTypesResId);
            	            	this.expander.description = originalPlaylist.description;
            	            	this.expander.language = originalPlaylist.language; 
            	            	this.expander.category = originalPlaylist.category; 
            	            	this.expander.version = originalPlaylist.version; 
                        		playlist = this.expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
    	        			}
    	            	}
    	        	}
    	        	// A cancel arriving during expand is detected here, after the work, and
    	        	// replaces the result with CANCELLED_EXPANDING.
    	        	if (this.expander != null && this.expander.isCancelled())
    	    	    {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);				
    	            	broadcastError(null, originalPlaylist.id);
    	                return;
    	            }
    				if (playlist == null)
    				{
    					setStatus(PlaylistStatus.ERROR_EXPANDING);				
    	    	    	broadcastError(null, playlistId);
    	            	return;
    				}
    				else
    				{
    					// The expanded playlist replaces the current one, so a later save action
    					// writes the expanded version.
    					setStatus(PlaylistStatus.EXPANDED);	
    					AudioService.onPlaylistExpanded(playlist);
            			if (playlist != null)
            			{
                	        Intent expandedIntent = new Intent();
                	        expandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                	        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	        setCurrentPlaylist(playlist);
                	        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                	        this.broadcastManager.sendBroadcast(expandedIntent);
                    	}            			
        	    	    if (saveAfterExpanding)
        	    	    {
        	    	    	// The save runs on the same worker thread, moves status through SAVING
        	    	    	// to SAVED or ERROR_SAVING, and sends its own broadcast after the
        	    	    	// expanded one.
        	    	    	savePlaylist(playlist, filename);
        	    	    }
    					return;
    				}
                }
                else
                {
					setStatus(PlaylistStatus.ERROR_EXPANDING);				
        			broadcastError(null, null);
                	return;
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
            	// Status becomes SAVING before the current playlist is read; savePlaylist sets it
            	// again.
            	setStatus(PlaylistStatus.SAVING);
            	Playlist playlist = getCurrentPlaylist();
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
            	//already set by onStartCommand
            }
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
        if (intent != null)
        {
	        // onStartCommand runs on the main thread before the intent is queued, so a cancel
	        // takes effect while an earlier intent is still being handled on the worker thread.
	        // The cancel intent is still passed on and queued, and onHandleIntent does nothing
	        // with it.
	        if (ACTION_CANCEL.equals(intent.getAction()))	        
	        {
	        	this.cancelled = true;
	    	    if (this.loader != null)
	    	    {
	    	   		this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	            }
	    	    if (this.expander != null)
	    	    {
	    	    	this.expander.cancel();
	    	    }
	    	    this.stopSelf();
	        }
        }
        return super.onStartCommand(intent, flags, startId);
	}
	
}
