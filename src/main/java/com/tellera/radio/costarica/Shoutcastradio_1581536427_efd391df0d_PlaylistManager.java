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
import com.tellera.radio.costarica.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581536427_efd391df0d_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names build on PREFIX; extra keys use the separate EXTRA_PREFIX
	 * literal, so receivers must use these constants rather than rebuild the strings.
	 */
	private static final String PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536427_efd391df0d.PlaylistManager.";

	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	
	public static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.extra."; 
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	public static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	/**
	 * Static so the playlist survives between service instances, since an IntentService is
	 * destroyed once its queue is empty.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;  
	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because the worker thread assigns the loader and expander while onStartCommand and
	 * onDestroy read them on the main thread to cancel them.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Once set by a cancel, nothing in this class clears it, so later LOAD or EXPAND intents
	 * handled by the same instance also report cancellation.
	 */
	private volatile boolean cancelled;
	
	public Shoutcastradio_1581536427_efd391df0d_PlaylistManager() {
		super("Shoutcastradio_1581536427_efd391df0d_PlaylistManager");
	}
	
	/**
	 * Builds an explicit LOAD intent for this service; without the max-age extra, onHandleIntent
	 * would fall back to a 24 hour limit.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536427_efd391df0d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);	// a max age of 0 disables the staleness check
		return intent;
	}
	
	public static String getPrefix() {
		return PREFIX;
	}
	
	/**
	 * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. On cancel,
	 * status stays LOADING; a failure without an exception sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		PlaylistLoader loader = null;
		try {
			// Stored in the field as well as the local so a cancel can flip this loader's state
			// while load() is still running.
			this.loader = loader = new PlaylistLoader();
			if(loader != null) {
				// Time is taken before loading, so age is measured from when the request began.
				long currMillisecs = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					// a playlist older than the maximum age counts as stale
					long lastModMillisecs = loader.timestamp;
					long ageOfFilenameMillisecs = currMillisecs - lastModMillisecs;
					// With maxAge 86,400,000 (24 h) and a timestamp 25 h old, age is 90,000,000,
					// which exceeds the limit, so the status is STALE and null is returned; a
					// timestamp in the future gives a negative age and also counts as stale.
					if(maxAgeMillisecs > 0 && (ageOfFilenameMillisecs < 0 || ageOfFilenameMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {			
						Playlist playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						return playlist;
					}
				} else if(loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// The status is set before broadcastError because the broadcast reads the status field for
		// its EXTRA_STATUS.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing the loader field lets a cancel target the save, while onDestroy skips
		// cancelling whenever the status is SAVING.
		loader = new PlaylistLoader(playlist);
		if(loader == null) return;
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	}
	
	/**
	 * The field serves this instance's broadcasts; the preference copy serves the static getters
	 * elsewhere in the app.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}
	
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preference file name must match the one in putStatus. valueOf throws
		// IllegalArgumentException if the stored string is not a PlaylistStatus name.
		SharedPreferences sp = contextWrapper.getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536427_efd391df0d.PlaylistManager", Context.MODE_PRIVATE);
		if(sp != null && sp.contains("STATUS")) { 
			String s = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(s);
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = this.getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536427_efd391df0d.PlaylistManager", Context.MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if(ed != null) {
				ed.putString(key, status.name());
				// commit() writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				ed.commit();
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; every broadcast helper depends on it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A running save is left to finish so the file write is not cut off, while a pending or
		// running load or expansion is cancelled.
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = LoaderState.CANCELLED;
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			Playlist playlist = null;
			
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 24 * 3600 * 1000 = 86,400,000 ms applies only when the extra is
				// absent.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000L);				
				
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// loadPlaylist also returns null on cancel, so cancellation is checked first;
				// otherwise a cancelled load would be reported as PLAYLIST_NOT_LOADED.
				if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// broadcastPlaylistLoaded also makes this playlist current and notifies
				// AudioService.
				if (playlist != null) broadcastPlaylistLoaded(playlist, filename);
				else broadcastPlaylistNotLoaded(filename);
				
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist tmpPlaylist = null;
				Resources r = null;
				// Expansion works on the playlist made current by an earlier load, expansion or
				// setCurrentPlaylist.
				playlist = getCurrentPlaylist();
				String playlistId = playlist != null ? playlist.id : null;
				
				if(playlist != null) {
					
					// Each id defaults to 0, which is not a valid resource id, so callers must
					// pass all four arrays.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// An empty filename disables saving, but a missing one (null) does not; with
					// the flag set, savePlaylist then ends in ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if(cancelled) { 
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if((r = getResources()) != null) {
						// Assigned to the field before the long expand() so a cancel can reach it;
						// the metadata is copied from the current playlist so the expanded one
						// keeps it.
						expander = new PlaylistExpander(playlist.id, playlist.title);
						if(expander != null) {
							
							String[] sFiles = r.getStringArray(filesResId);
							String[] sTitles = r.getStringArray(titlesResId);
							String[] sDescriptions = r.getStringArray(descriptionsResId);
							String[] sTrackTypes = r.getStringArray(trackTypesResId);
							
							expander.description = playlist.description;
							expander.version = playlist.version;
							expander.author = playlist.author;
							expander.modified = playlist.modified;
							
							tmpPlaylist = expander.expand(sFiles, sTitles, sDescriptions, sTrackTypes).build();
						}
					}

					// Checked before the result, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if build() returned a playlist.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}

					// The status is set before the broadcast so it reads EXPANDED; a following
					// save then moves the status on to SAVING, SAVED or ERROR_SAVING.
					if(tmpPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(tmpPlaylist);
						broadcastPlaylistExpanded(tmpPlaylist);
						if(saveAfterExpanding) savePlaylist(tmpPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				
			} else if(ACTION_SAVE.equals(action)) {
				// savePlaylist sets the status again, or replaces it with ERROR_SAVING when there
				// is no current playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if(ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(loader != null) {
					loader.state = LoaderState.CANCELLED;
				}
				if(expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Makes the playlist current before any receiver reacts, so a receiver that calls
	 * getCurrentPlaylist gets the new playlist.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		AudioService.onPlaylistLoaded(playlist);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(i);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// STATUS carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
		i.putExtra(EXTRA_STATUS, status.name());
		i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_EXPANDED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The expanded playlist replaces the current one, so a later SAVE writes the expanded
		// version.
		currentPlaylist = playlist;
		i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(i);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is whatever the last setStatus call wrote, which tells receivers which
		// step failed.
		i.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) i.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null) i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(i);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
}
