/*
 * Loads a playlist from a file, expands the current playlist from string-array resources, or saves
 * it, handling one queued intent at a time on the IntentService worker thread. Each step records a
 * PlaylistStatus in the volatile field and in private SharedPreferences under "STATUS", so other
 * components follow progress through getStatus and the is... helpers. Results go out as local
 * broadcasts named with broadcastPrefix, and a loaded or expanded playlist replaces the static
 * currentPlaylist and is handed to AudioService. EXPAND and SAVE both read currentPlaylist, so a
 * load or setCurrentPlaylist must come first. A CANCEL intent is handled in onStartCommand on the
 * main thread, which sets the cancelled flag and cancels the active loader or expander.
 */
package com.tellera.radio.costarica;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

// Service class which is used for loading, expanding, and saving playlists
public class Shoutcastradio_1581536426_c0babd433f_PlaylistManager extends IntentService {
	/**
	 * Copy of the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast read it for their STATUS extra. It is volatile because onStartCommand and
	 * onDestroy read it on the main thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a CANCEL intent and checked by the worker between steps of a load
	 * or expansion.
	 */
	private volatile boolean cancelled;
	/**
	 * The in-flight loader, kept in a field so the main thread can mark it CANCELLED; savePlaylist
	 * also stores its saving loader here.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it outlives the service instance and is shared with callers through the getter
	 * and setter; EXPAND and SAVE use it as their source.
	 */
	private static Playlist currentPlaylist; 
	private static final String PACKAGE = "com.tellera.radio.costarica.Shoutcastradio_1581536426_c0babd433f";
	private static final String className = "PlaylistManager";
	private static final String actionPrefix = PACKAGE + "." + className + ".";
	private static final String broadcastPrefix = actionPrefix + "broadcast.";
	// Intent extras use a shorter prefix than actions and broadcasts
	private static final String extraPrefix = "com.tellera.radio.costarica.PlaylistManager.extra.";
    /**
     * Set in onCreate, before any intent is handled, so every broadcast method can use it.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1581536426_c0babd433f_PlaylistManager() {
		super("Shoutcastradio_1581536426_c0babd433f_PlaylistManager");
	}
	
    static final void setCurrentPlaylist(final Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	static final Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public static final String getActionPrefix() {
		return actionPrefix;
	}
	
	/**
	 * Reads the preferences file that saveStatus writes, so the name PACKAGE.className must match
	 * in both places. Returns UNKNOWN when no status was stored; a stored name that matches no
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static final PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = 
			context
				.getSharedPreferences(
					PACKAGE + "." + className, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			result = 
				PlaylistStatus.valueOf(
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}
	
	static final boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static final boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static final boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * MAX_AGE_MILLISECS is set to 0, which loadPlaylist treats as no age limit because it checks
	 * only maxAgeMillisecs > 0. An intent without the extra defaults to AlarmManager.INTERVAL_DAY
	 * instead.
	 */
	static final Intent createLoadIntent(final Context context, final String filename) {
		final Intent loadIntent = new Intent(actionPrefix + "action.LOAD", null, context, Shoutcastradio_1581536426_c0babd433f_PlaylistManager.class);
		loadIntent.putExtra(extraPrefix + "FILENAME", filename);
		loadIntent.putExtra(extraPrefix + "MAX_AGE_MILLISECS", 0L);
		
		return loadIntent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel the current loading operation
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		// Cancel the current expansion operation
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Load path: status LOADING, then ERROR_LOADING, CANCELLED_LOADING, or whatever
			// loadPlaylist recorded, each followed by a broadcast.
			if ((actionPrefix + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(extraPrefix + "FILENAME");
				final long maxAgeMilliSecs =
					intent.getLongExtra(
						extraPrefix + "MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist newPlaylist = 
						loadPlaylist(filename, maxAgeMilliSecs); 
					
					// Any one of the three cancellation signals wins over a non-null result, so a
					// playlist loaded just before a cancel is discarded.
					if (cancelled || (loader != null && loader.isCancelled()) || 
								(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								final Intent notifyIntent = new Intent();
								notifyIntent.setAction(
									broadcastPrefix + "PLAYLIST_LOADED");
								notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before AudioService is notified and the broadcast goes
								// out, so receivers calling getCurrentPlaylist see the new
								// playlist.
								Shoutcastradio_1581536426_c0babd433f_PlaylistManager.currentPlaylist = newPlaylist;
								// Hand the loaded playlist to the audio service
								AudioService.onPlaylistLoaded(newPlaylist);
								notifyIntent.putExtra(
									extraPrefix + "FILENAME", filename);
								notifyIntent.putExtra(
									extraPrefix + "PLAYLIST_ID",
									newPlaylist.id);
								
								broadcastManager.sendBroadcast(notifyIntent);
							}
						} else {
							// STATUS carries the reason set by loadPlaylist: STALE, NOT_FOUND or
							// ERROR_LOADING.
							final Intent notifyIntent = new Intent();
							notifyIntent.setAction(
								broadcastPrefix + "PLAYLIST_NOT_LOADED");
							notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notifyIntent.putExtra(
								extraPrefix + "STATUS", status.name());
							notifyIntent.putExtra(
								extraPrefix + "FILENAME", filename);
							
							broadcastManager.sendBroadcast(notifyIntent);
						}
					}
				}
			} else if ((actionPrefix + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist expandedPlaylist = null;
				// Snapshot of the static field, so a setCurrentPlaylist call during expansion does
				// not change the source mid-way.
				final Playlist sourcePlaylist = currentPlaylist;
				
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else	{
					final String filesList = sourcePlaylist.id; 
					// A missing id extra yields 0, which names no resource, so getStringArray
					// below would throw Resources.NotFoundException.
					final int filesResId = 
						intent.getIntExtra(extraPrefix + "FILES_RES_ID", 0); 
					final int titlesResId =
						intent.getIntExtra(extraPrefix + "TITLES_RES_ID", 0);
					final int descriptorsResId =
						intent.getIntExtra(extraPrefix + "DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId =
						intent.getIntExtra(extraPrefix + "TRACK_TYPES_RES_ID", 0);
					final String filename =
						intent.getStringExtra(extraPrefix + "FILENAME");
					// Requires a non-empty filename and the flag. A null filename passes this
					// check, but savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding =
						!"".equals(filename) && 
							intent.getBooleanExtra(
								extraPrefix + "SAVE_AFTER_EXPANDING", false);
					
					// Checked before any resources are read, so a cancel that arrives while the
					// intent waits in the queue skips the expansion work.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
		    		} else {
						if (sourcePlaylist != null) {
							final Resources res = this.getResources();
			
							if (res != null) {
								// Create a playlist expander to expand the playlist
								expander = 
									new Playlist.PlaylistExpander(
										sourcePlaylist.id, sourcePlaylist.name);
								
								if (expander != null) {
									final String[] fileList = res.getStringArray(filesResId);
									final String[] titleList = res.getStringArray(titlesResId);
									final String[] descriptorList =
										res.getStringArray(descriptorsResId);
									final String[] trackTypeList =
										res.getStringArray(trackTypesResId);
									
									// The constructor takes only id and name, so the remaining
									// metadata is copied over by hand.
									expander.creator = sourcePlaylist.creator;
									expander.info = sourcePlaylist.info;
									expander.annotation = sourcePlaylist.annotation;
									expander.image = sourcePlaylist.image;
									expandedPlaylist = 
										expander
											.expand(fileList, titleList, descriptorList, trackTypeList)
											.build();
								}
							}
						}
					}
					
					// If the expansion was cancelled, indicate that and return
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, filesList);
					} else if (expandedPlaylist != null) {
						// EXPANDED is recorded before the broadcast and the optional save;
						// savePlaylist then overwrites it with SAVING and SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService
							.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							final Intent notifyIntent = new Intent();
							notifyIntent.setAction(
								broadcastPrefix + "PLAYLIST_EXPANDED");
							notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Shoutcastradio_1581536426_c0babd433f_PlaylistManager.currentPlaylist = expandedPlaylist;
							notifyIntent.putExtra(
								extraPrefix + "PLAYLIST_ID",
								expandedPlaylist.id);
							
							broadcastManager.sendBroadcast(notifyIntent);
						}
						
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, filesList);
					}
				}
			} else if ((actionPrefix + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null currentPlaylist or a missing filename ends in ERROR_SAVING and an error
				// broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(extraPrefix + "FILENAME"));
			} else if ((actionPrefix + "action.CANCEL").equals(action)) {
				// Don't need to do anything here... cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Returns null when the load is cancelled, fails, is stale, is missing or cannot be read. Each
	 * case records its own status.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist result = null;
		// Stored in the field before load starts, so a CANCEL can set its state to CANCELLED while
		// it runs.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before loading, so the load time is not counted in the age. With maxAge
				// INTERVAL_DAY (86,400,000 ms) and a timestamp two days old, age is 172,800,000,
				// so the playlist is STALE and null is returned. A timestamp in the future gives a
				// negative age, which is also stale.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				
				// If the loader hasn't been cancelled and it doesn't have an error, put it's playlist
				// into the result
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					
					// If a max age is given and the playlist's age is negative or greater than it,
					// the playlist is stale and null is returned.
					if (maxAgeMillisecs > 0 && 
						(age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}

	private void savePlaylist(final Playlist playlistToSave, final String filename) {
		if (playlistToSave == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loading loader in the shared field, which is why onDestroy skips
			// cancelling it while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlistToSave);
			
			if (loader != null) {
				try {
					loader.save(this, filename);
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

	/**
	 * Updates the field first, then persists it. commit writes synchronously, so getStatus from
	 * another component sees the new value once this returns.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}
	
	private void saveStatus(final String statusKey, final PlaylistStatus newStatus) {
		final SharedPreferences prefs =
			getSharedPreferences(PACKAGE + "." + className, Context.MODE_PRIVATE);
		
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			
			if (edit != null) {
				edit.putString(statusKey, newStatus.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * Runs on the main thread as soon as an intent arrives, before it joins the queue, so a cancel
	 * takes effect while the worker is busy. The CANCEL intent is still queued by super and does
	 * nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(
		final Intent intent, final int flags, final int startId) {
		// If the intent's action is 'cancel', set cancel to true so that the current
		// loading or expanding operation can be cancelled.
		if (intent != null) {
			final String action = intent.getAction();

			// Check to see if the action is one which will cancel a current loading     
			// or expanding operation
			if ((actionPrefix + "action.CANCEL").equals(action)) {
				cancelled = true;
				
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				// Stop this service when cancelled
				this.stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent notifyIntent = new Intent();
		notifyIntent.setAction(
			broadcastPrefix + "PLAYLIST_SAVED");
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notifyIntent.putExtra(
			extraPrefix + "FILENAME", filename);
		
		broadcastManager.sendBroadcast(notifyIntent);
	}

	/**
	 * STATUS always reflects the current status field, so callers set the error status before
	 * calling this; filename and id are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent notifyIntent = new Intent();
		notifyIntent.setAction(
			broadcastPrefix + "ERROR");
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notifyIntent.putExtra(
			extraPrefix + "STATUS", status.name());
		
		if (filename != null) {
			notifyIntent.putExtra(
				extraPrefix + "FILENAME", filename);
		}
		
		if (playlistId != null) {
			notifyIntent.putExtra(
				extraPrefix + "PLAYLIST_ID", playlistId);
		}
		
		broadcastManager.sendBroadcast(notifyIntent);
	}
}
