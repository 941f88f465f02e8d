/*
 * Runs playlist work one request at a time on a background worker: it loads a playlist from a
 * file, expands the current playlist with entries from string-array resources, or saves a playlist
 * to a file. Results go out as local broadcasts. Each step's status is held in the volatile status
 * field and also written to shared preferences, so other components can query it through
 * readStatus and the is… helpers without a reference to the service. The loaded or expanded
 * playlist lives in a static field shared with callers through getCurrentPlaylist and
 * setCurrentPlaylist, and AudioService is notified before the broadcast goes out. CANCEL requests
 * are caught in onStartCommand on the main thread, which flags the running loader or expander so
 * the worker notices.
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

public class Shoutcastradio_1581536426_4a103a4485_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD = "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager.action.EXPAND";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Error broadcasts always carry EXTRA_STATUS with the status name at send time; the filename
	 * and playlist id are added only when known.
	 */
	public static final String BROADCAST_ERROR = "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * A value of zero or less turns the age check off. When the extra is absent, LOAD defaults it
	 * to 86400000 ms (24 × 60 × 60 × 1000, one day).
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";	
	public static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";	
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";	
	/**
	 * Together with PREF_STATUS, this names the preferences entry where every status change is
	 * stored for other components to read.
	 */
	public static final String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";

	/**
	 * Static, so it is shared with the static accessors and with every instance of the service,
	 * and it outlives a single service instance.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader fileTask;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Starts as UNKNOWN for each new instance, even if the persisted status from an earlier run
	 * says something else.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Returns the same text as PREFS_NAME followed by a dot.
	 */
	public static String getPrefix() {
		return "com.tellera.radio.costarica.Shoutcastradio_1581536426_4a103a4485.PlaylistManager.";
	}
	
	public Shoutcastradio_1581536426_4a103a4485_PlaylistManager() {
		super("Shoutcastradio_1581536426_4a103a4485_PlaylistManager");
	}
		
	@Override
	public void onCreate() {
		super.onCreate();	
		// The broadcast helpers depend on this, so onCreate must run before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // This runs on the main thread before the intent is queued, so a CANCEL takes effect at
	    // once instead of waiting behind a running load or expand. The intent is still passed to
	    // super and queued afterwards, but onHandleIntent matches no branch for it. The cancelled
	    // flag is never reset, so any later LOAD or EXPAND on this same instance reports
	    // cancellation.
	    if(intent != null) {
            String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {            
				cancelled = true;
				if(fileTask != null) fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if(expander != null) expander.cancel();
				stopSelf();
            } 
	    }
	    return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Cancel unfinished playlist loading (unless saving) or expanding when this service is destroyed
		if(status != PlaylistStatus.SAVING && fileTask != null && (fileTask.isRunning() || fileTask.isPending())) fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if(expander != null && (expander.isRunning() || expander.isPending())) expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) return;
		String action = intent.getAction();
		if(ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);			
			String filename = intent.getStringExtra(EXTRA_FILENAME);						
			// The fallback of one day applies only when the caller leaves the extra out;
			// createLoadIntent always sets it to 0.
			long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);			
			// A null name sends the error without a filename extra. An empty name sends it with
			// the empty string.
			if(filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				// Blocks the worker thread until loading finishes, and sets the status itself
				// unless loading was cancelled.
				Playlist playlist = loadPlaylist(filename, maxAgeMs);
				// Cancellation is recognised from the service flag or from the cancelled state of
				// either task field.
				if(cancelled || (fileTask != null && fileTask.isCancelled()) || (expander != null && expander.isCancelled())) {
					// Cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);								
				} else {
					// A null result goes out as NOT_LOADED carrying the status. That status is
					// STALE, NOT_FOUND or ERROR_LOADING.
					if(playlist != null) {
						if(playlist != null) {						
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is assigned before AudioService and the receivers
							// hear about it, so getCurrentPlaylist already returns the new
							// playlist by then. The status stays FRESH, as set by loadPlaylist.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}					
				} 
			}

		} else if(ACTION_EXPAND.equals(action)) {
			
			setStatus(PlaylistStatus.EXPANDING);
			// Takes a local snapshot so that a concurrent setCurrentPlaylist cannot change which
			// playlist is being expanded partway through.
			Playlist originalPlaylist = currentPlaylist;
			if(originalPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);									
				broadcastError(null, null);
				return;
			}
			Playlist playlist = null;
			// All four ids must name string-array resources. The default 0 names none, and
			// getStringArray would then throw Resources.NotFoundException.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);	
			String currentPlaylistId = originalPlaylist.id;
			boolean saveAfterExpanding = false;
			// A null filename also passes this test, so the flag is honoured. savePlaylist then
			// rejects the null name with ERROR_SAVING.
			if(!"".equals(filename)) {
				saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}
			if(cancelled) {
				// Cancelled
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, originalPlaylist.id);								
				return;
			} else {
				Resources resources = getResources();
				if(resources != null) {
					// The expander is stored in the field before expand runs so that a CANCEL
					// arriving on the main thread can reach it mid-expansion.
					expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
					if(expander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);									
						// Populate the expander with the original playlist state
						expander.currentIndex = originalPlaylist.currentIndex;
						expander.currentPosition = originalPlaylist.currentPosition;
						expander.shuffleMode = originalPlaylist.shuffleMode;
						expander.repeatMode = originalPlaylist.repeatMode;
						playlist = expander.expand(files, titles, descriptions, trackTypes).build();										
					}
				}
			}
			// Expander cancellation takes precedence, even if a playlist was built.
			if(expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylistId);
			} else {
				if(playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist, and this happens
					// before currentPlaylist is replaced.
					AudioService.onPlaylistExpanded(playlist);
					if(playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					// Saving happens after the EXPANDED broadcast. The persisted status then moves
					// on to SAVING and finally to SAVED or ERROR_SAVING.
					if(saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentPlaylistId);
				}			
			}
		} else if(ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);						
			// Saves whatever the static current playlist is. If none has been loaded, the result
			// is ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME)); 
		}
	}
		
	/**
	 * Returns null when the file is stale, missing, failed or was cancelled. On cancellation no
	 * status is set here, so it stays LOADING until the caller sets CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		Playlist playlist = null;
		fileTask = new Playlist.PlaylistLoader();
		if(fileTask != null) {
			try {
				// The start time is taken before the load, so age is measured from when the
				// request began.
				long startTimestamp = System.currentTimeMillis();
				fileTask.load(this, filename);
				if(!fileTask.isCancelled() && !fileTask.hasFailed()) {
					long fileDate = fileTask.timestamp;
					long fileAge = startTimestamp - fileDate;
					// Example: with maxAgeMs 86400000 and a file timestamp two days old, fileAge
					// is 172800000, which exceeds the limit, so the status is STALE and null is
					// returned. A negative age (timestamp in the future) also counts as stale,
					// while maxAgeMs 0 skips the check entirely.
					if(maxAgeMs > 0 && (fileAge < 0 || fileAge > maxAgeMs)) {
						// File age exceeds maximum allowed age
						setStatus(PlaylistStatus.STALE);
					} else {
						// The playlist is built only for a file that passed the age check.
						playlist = fileTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if(fileTask.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}	
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces fileTask with a loader wrapping the playlist. onDestroy leaves it alone
			// while the status is SAVING.
			fileTask = new Playlist.PlaylistLoader(playlist);
			if(fileTask != null) {
				try {
					// Blocking call with no cancellation check. SAVED is set only if it returns
					// without an IOException.
					fileTask.save(this, filename);
					setStatus(PlaylistStatus.SAVED);									
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Each transition updates both the in-memory field and the persisted copy, so the two match
	 * after every call from this service.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);		
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);		
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously. All callers run on the worker thread, so readers
				// see the value once the call returns.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has ever been stored. valueOf throws IllegalArgumentException
	 * if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper channelProvider) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = channelProvider.getSharedPreferences(PREFS_NAME, 0);	
		if(settings != null && settings.contains(PREF_STATUS)) {
			String status = settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(status);
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper channelProvider) {
		PlaylistStatus status = readStatus(channelProvider);			
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * These helpers read the persisted status rather than any service instance, so they work from
	 * any context sharing the preferences.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper channelProvider) {
		PlaylistStatus status = readStatus(channelProvider);			
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper channelProvider) {
		PlaylistStatus status = readStatus(channelProvider);			
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536426_4a103a4485_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);		
		// A max age of 0 disables the age check, so a load started from this intent never ends as
		// STALE.
		long maxAgeMs = 0;
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMs);		
		return intent;		
	}

	/**
	 * Whatever is set here becomes the input for the next EXPAND or SAVE.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
}
