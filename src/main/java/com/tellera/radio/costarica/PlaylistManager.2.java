/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome to in-process receivers through LocalBroadcastManager. Every step
 * records a PlaylistStatus both in the status field and in private SharedPreferences, so the
 * static helpers can check progress from other components. Load reads a file through
 * Playlist.PlaylistLoader and checks its age. Expand builds a full playlist from the compact
 * currentPlaylist plus four string-array resources and can then save it. Cancel requests arrive in
 * onStartCommand on the main thread and set flags that the worker checks after its blocking load
 * or build.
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

public class PlaylistManager extends IntentService {

	/** This class contains the implementation of actions for loading, saving, expanding and broadcasting entire playlists
	 * using IntentService and LocalBroadcastManager
	 * 
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Mirrors the value persisted by setStatus(); broadcastError() and the not-loaded broadcast
	 * read it, so a status must be set before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives a single service instance; successful load and expand set it, and
	 * expand and save read it.
	 */
	private static Playlist currentPlaylist;
	private volatile boolean cancelled;
	
	public static String getActionPrefix() { return ("com.tellera.radio.costarica.Shoutcastradio_1581536425_f16dc52150.PlaylistManager."); };
	private static final String EXTRA_PREFIX = ("com.tellera.radio.costarica" + ".PlaylistManager.extra.");
	private static final String EXTRA_FILENAME = (EXTRA_PREFIX + "FILENAME");
	private static final String EXTRA_SAVE_AFTER_EXPANDING = (EXTRA_PREFIX + "SAVE_AFTER_EXPANDING");
	private static final String EXTRA_MAX_AGE_MILLISECS = (EXTRA_PREFIX + "MAX_AGE_MILLISECS");
	private static final String EXTRA_FILES_RES_ID = (EXTRA_PREFIX + "FILES_RES_ID");
	private static final String EXTRA_TITLES_RES_ID = (EXTRA_PREFIX + "TITLES_RES_ID");
	private static final String EXTRA_DESCRIPTIONS_RES_ID = (EXTRA_PREFIX + "DESCRIPTIONS_RES_ID");
	private static final String EXTRA_TRACK_TYPES_RES_ID = (EXTRA_PREFIX + "TRACK_TYPES_RES_ID");
	private static final String EXTRA_PLAYLIST_ID = (EXTRA_PREFIX + "PLAYLIST_ID");
	private static final String EXTRA_STATUS = (EXTRA_PREFIX + "STATUS");
	private static final String APP_ACTION_PREFIX = ("com.tellera.radio.costarica" + ".Shoutcastradio_1581536425_f16dc52150.PlaylistManager.action.");
	private static final String BROADCAST_ACTION_PREFIX = ("com.tellera.radio.costarica" + ".Shoutcastradio_1581536425_f16dc52150.PlaylistManager.broadcast.");
	private static final String ACTION_LOAD = (APP_ACTION_PREFIX + "LOAD");
	private static final String ACTION_EXPAND = (APP_ACTION_PREFIX + "EXPAND");
	private static final String ACTION_SAVE = (APP_ACTION_PREFIX + "SAVE");
	private static final String ACTION_CANCEL = (APP_ACTION_PREFIX + "CANCEL");
	private static final String BROADCAST_PLAYLIST_LOADED = (BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED");
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = (BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED");
	private static final String BROADCAST_PLAYLIST_SAVED = (BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED");
	private static final String BROADCAST_PLAYLIST_EXPANDED = (BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED");
	private static final String BROADCAST_ERROR = (BROADCAST_ACTION_PREFIX + "ERROR");
	private static final String PREFS_NAME = ("com.tellera.radio.costarica" + ".Shoutcastradio_1581536425_f16dc52150.PlaylistManager");
	private static final String PREF_STATUS = ("STATUS");

	/**
	 * Returns UNKNOWN when nothing has been stored yet; the stored string must be an enum name,
	 * which holds because saveStatus() writes status.name().
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// Reads the status last stored by setStatus()
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return (status);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * A max age of 0 overrides the one-day default read in onHandleIntent, so loads started here
	 * accept a playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return (intent);
	}

	static Playlist getCurrentPlaylist() {
		return (currentPlaylist);
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public PlaylistManager() {
		super("Shoutcastradio_1581536425_f16dc52150_PlaylistManager");
	}
	
	/**
	 * commit() writes synchronously, so getStatus() sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onHandleIntent and every broadcast helper rely on this being set before the first intent
		// is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before the blocking load so isLoadingOrExpanding() reports true for its
				// whole duration.
				setStatus(PlaylistStatus.LOADING);
				String filename;
				Playlist playlist;
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation can come from the flag, the loader or an expander left from an
					// earlier expand; any of them discards even a successfully loaded playlist and
					// replaces the status with CANCELLED_LOADING.
					if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is set before AudioService is told, so
								// getCurrentPlaylist() already returns the new playlist during
								// that call.
								currentPlaylist = playlist;
								AudioService.onPlaylistLoaded(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the outcome set by loadPlaylist(): STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expansion needs a compact playlist already in place; with none, it ends with
				// ERROR_EXPANDING and an error broadcast carrying neither filename nor id.
				Playlist compactPlaylist = currentPlaylist;
				if (compactPlaylist != null) {
					String compactPlaylistId = compactPlaylist.id;
					// All four resource ids must be supplied; a missing one stays 0, which
					// getStringArray() rejects with Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs both the flag and a non-empty filename; a null filename still
					// passes this test, and savePlaylist() then ends with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// The flag is checked once before building; a cancel arriving during the build
					// is caught through the expander below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, compactPlaylist.id);
						return;
					}
					else {
						if (compactPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(compactPlaylist.id, compactPlaylist.name);
								if (expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// Carries the playback state of the compact playlist (index,
									// shuffle, repeat, position) into the expanded one.
									expander.currentIndex = compactPlaylist.currentIndex;
									expander.shuffleMode = compactPlaylist.shuffleMode;
									expander.repeatMode = compactPlaylist.repeatMode;
									expander.position = compactPlaylist.position;
									// Builds synchronously on this thread; keeping the builder in
									// the expander field lets onStartCommand cancel it part-way.
									playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, compactPlaylistId);
					}
					else {
						if (playlist != null) {
							// When saving follows, savePlaylist() overwrites EXPANDED with SAVING
							// and then SAVED or ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							// This is called with the expanded playlist while currentPlaylist still
							// points to the compact one. It is replaced only below.
							AudioService.onPlaylistExpanded(playlist);
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, compactPlaylistId);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds; a null playlist or a missing filename ends
				// with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist;
				String filename;
				playlist = currentPlaylist;
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		};
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while a save is in progress, so an ongoing save is not marked
		// cancelled.
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Stores the enum name under the given key; getStatus() reads it back with valueOf().
	 */
	private void saveStatus(String pref, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(pref, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns a playlist only if loading succeeded, was not cancelled and is fresh enough,
	 * otherwise null with STALE, NOT_FOUND or ERROR_LOADING; a cancel without failure returns null
	 * and leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load, so age is measured from when loading began.
				long then = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: then = 1,000,000 and timestamp = 900,000 give an age of 100,000,
					// within the 86,400,000 default, so FRESH; a timestamp after then gives a
					// negative age, which counts as STALE whenever maxAge is positive.
					long playlistAge = then - loader.timestamp;
					// A non-positive maximum age accepts a playlist of any age
					if ((maxAgeMilliSecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMilliSecs))) {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return (playlist);
	}

	/**
	 * Success sets SAVED and sends the saved broadcast; every other path falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any loader left from a load, so onDestroy and cancel now act on this save.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Carries the current status, so callers set the failure status first; filename and id extras
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

}
