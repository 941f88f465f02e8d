/*
 * Runs playlist work for the app on an IntentService worker thread: loading a playlist file,
 * expanding the current playlist from string-array resources, and saving it, with each outcome
 * reported as a local broadcast. Every step records a PlaylistStatus in a volatile field and also
 * in shared preferences under "STATUS". Other components can therefore query progress through
 * getStoredStatus and the isXxx helpers without binding to the service. A successful load or
 * expansion stores the playlist in the static currentPlaylist, which EXPAND reads as its source
 * and SAVE writes out, so a load must succeed first. CANCEL is acted on in onStartCommand on the
 * main thread, so it can flag a loader or expander that onHandleIntent is still running.
 */
package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581536428_9dc329ce46_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name shares the prefix from getActionPrefix, and onHandleIntent
	 * routes intents by comparing against these strings. Broadcasts go through
	 * LocalBroadcastManager, so only receivers in this process see them.
	 */
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
    /**
     * Both saveStatus and getStoredStatus must use this same preferences name, or stored status
     * would not be found.
     */
    private static final String PREFERENCES_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536428_9dc329ce46.PlaylistManager";

	/**
	 * Static, so the playlist outlives a single service instance and is still there when a later
	 * intent starts a new one.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	/**
	 * Set only by CANCEL in onStartCommand; it is checked after a load and before an expansion
	 * starts.
	 */
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcaster = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1581536428_9dc329ce46_PlaylistManager() {
		super("Shoutcastradio_1581536428_9dc329ce46_PlaylistManager");
	}

    public static String getActionPrefix() {
        return "com.tellera.radio.costarica.Shoutcastradio_1581536428_9dc329ce46.PlaylistManager.";
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which applies it only when
     * maxAgeMillis > 0. An intent without this extra gets a default of one day instead.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1581536428_9dc329ce46_PlaylistManager.class);
        loadIntent.putExtra(Shoutcastradio_1581536428_9dc329ce46_PlaylistManager.EXTRA_FILENAME, playlistFilename);
        loadIntent.putExtra(Shoutcastradio_1581536428_9dc329ce46_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return loadIntent;
    }

    /**
     * Gives UNKNOWN when the preferences or the key are absent. A stored string must be the name
     * of a PlaylistStatus constant, since valueOf rejects any other.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(Shoutcastradio_1581536428_9dc329ce46_PlaylistManager.PREFERENCES_NAME, 0);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the persisted status rather than the field, so it reflects the last setStatus made by
     * any instance of the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStoredStatus(contextWrapper);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStoredStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * While saving, this.loader holds the save loader (see savePlaylist), so the SAVING test keeps
	 * an in-progress save from being marked cancelled.
	 */
	@Override
	public void onDestroy() {
		// Stop any load or expansion still in progress.
		if (this.status != PlaylistStatus.SAVING && this.loader != null &&
				(this.loader.isPending() || this.loader.isRunning()))
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
			this.expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename;
		long maxAgeMillis;
		Playlist playlist = null;
		Intent broadcastIntent = null;
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a saved playlist older than one day (86,400,000 ms) counts as
				// stale.
				maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A null or empty filename fails at once; with null, broadcastError adds no
				// filename extra.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
			    	playlist = loadPlaylist(filename, maxAgeMillis);
			    	// Cancellation wins even if loadPlaylist returned a playlist, so a late cancel
			    	// still yields CANCELLED_LOADING and no PLAYLIST_LOADED broadcast.
			    	if (cancelled || (this.loader != null && this.loader.isCancelled())
			    			|| (this.expander != null && this.expander.isCancelled())) {
			    		setStatus(PlaylistStatus.CANCELLED_LOADING);
			    		broadcastError(filename, null);
			    	} else {
			    		if (playlist != null) {
				    		broadcastIntent = new Intent();
				    		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// Expander needs access to this one.
				    		setCurrentPlaylist(playlist);
				    		// AudioService learns of the playlist before the PLAYLIST_LOADED
				    		// broadcast goes out.
				    		AudioService.onPlaylistLoaded(playlist);
				    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				    		broadcaster.sendBroadcast(broadcastIntent);
			    		} else {
				    		broadcastIntent = new Intent();
				    		broadcastIntent.setAction(Shoutcastradio_1581536428_9dc329ce46_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
				    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// Here the status is whatever loadPlaylist left: STALE, NOT_FOUND or
				    		// ERROR_LOADING.
				    		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
				    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				    		this.broadcaster.sendBroadcast(broadcastIntent);
				    	}
			    	}
		    	}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works only from a playlist already set by a load or an earlier
				// expansion. Without one, it ends as ERROR_EXPANDING with an error broadcast that
				// carries no ids.
				Playlist sourcePlaylist = getCurrentPlaylist();
				if (sourcePlaylist != null) {
					String playlistId = sourcePlaylist.id;
					// The caller must supply all four array ids, since 0 is not a valid resource
					// id for getStringArray below.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveWhenFinished = false;
					// A null filename also passes this test, in which case savePlaylist later
					// rejects it and sets ERROR_SAVING.
					if (!"".equals(filename)) {
						saveWhenFinished = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					playlist = null;
					// A cancel that arrived before expansion began ends the intent here without
					// building an expander.
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else {
						if (sourcePlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);

								if (this.expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// Carry the source playlist's details over to the expanded one.
									this.expander.title = sourcePlaylist.title;
									this.expander.author = sourcePlaylist.author;
									this.expander.description = sourcePlaylist.description;
									this.expander.category = sourcePlaylist.category;
									// The four arrays are passed in matching order to expand, and
									// build produces the new playlist.
									playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// As with loading, a cancelled expander discards any built playlist.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the expanded playlist, before the current
						// playlist is replaced by it.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
				    		broadcastIntent = new Intent();
				    		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				    		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// Expander needs access to this one.
				    		setCurrentPlaylist(playlist);
				    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				    		broadcaster.sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast. Receivers therefore see
						// PLAYLIST_EXPANDED first, then either PLAYLIST_SAVED or an error with
						// ERROR_SAVING.
						if (saveWhenFinished) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds. If nothing has been loaded, savePlaylist
				// receives null and reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				playlist = getCurrentPlaylist();
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
		        if (this.loader != null)
		        	this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		        if (this.expander != null)
		        	this.expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the playlist only when the load neither fails nor is cancelled and the data is fresh
	 * enough; otherwise it returns null and leaves the reason in status. For example, with
	 * maxAgeMillis of 86,400,000 and a timestamp two days old, ageMillis is 172,800,000, so the
	 * status becomes STALE and null is returned. A timestamp in the future gives a negative age,
	 * which is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		long currentTimeMillis;
		long ageMillis;
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// The time is taken before the load, so age is measured from when loading started.
				currentTimeMillis = System.currentTimeMillis();
		    	this.loader.load(this, filename);
				// On cancel the status is left unchanged, on failure it becomes ERROR_LOADING, and
				// null is returned. The caller works out the outcome.
				if (this.loader.isCancelled() || this.loader.hasFailed()) {
					if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					ageMillis = currentTimeMillis - this.loader.timestamp;
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = this.loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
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

	/**
	 * Wraps the playlist in a new loader and writes it to filename. This replaces this.loader,
	 * which is why onDestroy checks for SAVING before cancelling it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
			    	this.loader.save(this, filename);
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
		this.broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * The status extra is read from the current status, so callers set the status before calling,
	 * as every caller here does.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		this.broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * The field serves this instance's own checks and messages, while the stored copy serves the
	 * static query helpers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		preferences = this.getSharedPreferences(Shoutcastradio_1581536428_9dc329ce46_PlaylistManager.PREFERENCES_NAME, 0);
		if (preferences != null) {
			editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so getStoredStatus sees the new status as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

}
