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
 * Service that loads, expands and saves playlists
 */
public class ShoutcastradioPlaylistManager extends IntentService {

	/**
	 * Broadcast names are built on this prefix too, so getActionPrefix() gives receivers one
	 * prefix that matches every action and broadcast.
	 */
	private static final String ACTION_BASE = "com.tellera.radio.costarica.Shoutcastradio_1581536426_1405fa00b9.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

	private static final String EXTRA_BASE = "com.tellera.radio.costarica.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";

	private final static String BROADCAST_BASE = ACTION_BASE + "broadcast.";
	private final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
	private final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
	private final static String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
	private final static String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";

	/**
	 * These fields are volatile because onStartCommand runs on the main thread while
	 * onHandleIntent runs on the worker thread, and cancellation writes them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader storage;
	private volatile Playlist.Expander expander;
	private volatile boolean cancelRequested;
	/**
	 * This is static so the playlist outlives a service instance; EXPAND and SAVE work on whatever
	 * was last set here.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcaster;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	//------------------------------------------------
	//  Static methods for sending commands to the service
	//------------------------------------------------

	/**
	 * Creates an intent for loading a playlist file from internal storage
	 * without a maximum age.
	 */
	static Intent createLoadIntent(Context c, String filename) {
		Intent service;
		if ((service = new Intent(ACTION_LOAD, null, c, ShoutcastradioPlaylistManager.class)) != null) {
			service.putExtra(EXTRA_FILENAME, filename);
			// An age of 0 turns the age check off. This overrides the one-day default that
			// onHandleIntent uses when the extra is absent.
			service.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		}
		return service;
	}

	private static final String PLAYLIST_MANAGER_PREFS = "com.tellera.radio.costarica.Shoutcastradio_1581536426_1405fa00b9.PlaylistManager";

	/**
	 * Gets the prefix of the actions and broadcasts used by this service.
	 */
	public static String getActionPrefix() {
		return ACTION_BASE;
	}

	/**
	 * Gets the last stored playlist status.
	 *
	 * @param c context to use
	 * @return the status code or PlaylistStatus.UNKNOWN
	 * if the status was not known
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status;
		SharedPreferences prefs;
		if ((prefs = c.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE)) != null
				&& prefs.contains("STATUS")) {
			// valueOf throws if the stored name is no longer a PlaylistStatus constant, so
			// renaming a constant breaks statuses that are already stored.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		} else
			status = PlaylistStatus.UNKNOWN;
		return status;
	}

    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * Gets whether the service is busy expanding a playlist,
	 * according to the status stored in the shared preferences.
	 *
	 * @param c the context to use
	 * @return <code>true</code> if the service is currently
	 * busy expanding a playlist, <code>false</code> otherwise
	 */
	static boolean isExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets whether the service is busy loading or expanding a playlist.
	 *
	 * @return <code>true</code> if the service is currently
	 * busy loading or expanding, <code>false</code> otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets whether the service is busy saving or expanding a playlist.
	 *
	 * @return true if the service is currently
	 * busy saving or expanding, false otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	public ShoutcastradioPlaylistManager() {
		super("Shoutcastradio_1581536426_1405fa00b9_PlaylistManager");
	}

	/**
	 *  Loads a playlist from internal storage.
	 * @param filename the file from which the playlist should be loaded
	 * @param maxAgeMilliSecsMillisecs the maximum age of the file, or 0 for no limit
	 * @return the Playlist or null if it is missing, stale or could not be read
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecsMillisecs) {
		Playlist p = null;

		storage = new Playlist.PlaylistLoader();
		if (storage != null) {
			try {
				// The time is taken before reading, so reading time does not count toward the age.
				// For example, with a limit of 86,400,000 ms, a file stamped 90,000,000 ms earlier
				// is STALE. A negative age (a timestamp in the future) is also STALE.
				long now=System.currentTimeMillis();
				storage.readFile(this, filename);
				// A cancelled or failed read returns null; a failed one sets ERROR_LOADING.
				if (!storage.isCancelled() && !storage.isFailed()) {
					long age = now - storage.timestamp;
					if (maxAgeMilliSecsMillisecs > 0
							&& (age < 0 || age > maxAgeMilliSecsMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = storage.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels a running load or expansion and
	 * finally destroys the service.
	 */
	@Override
	public void onDestroy() {
		// A write in progress is left to finish; only reads, or writes while not SAVING, are
		// cancelled.
		if (this.status != PlaylistStatus.SAVING
		        /* do not interrupt saving */
		        && storage != null && (storage.isReading() || storage.isWriting())) {
			storage.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null && (expander.isWaiting() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 *  Handles the load, expand and save actions.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// default maximum age: one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L /* 1 d*/);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loading because a cancel can arrive on the main thread while
					// loadPlaylist runs.
					if (!cancelRequested
							&& (storage == null || !storage.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								// loading succeeded
								Intent result = new Intent();
								result.setAction(BROADCAST_PLAYLIST_LOADED);
								result.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);
								// AudioService is told before the LOADED broadcast goes out.
								AudioService.onPlaylistLoaded(playlist);
								result.putExtra(EXTRA_FILENAME, filename);
								result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(result);
							}
						} else { // loading failed
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
							result.putExtra(EXTRA_STATUS, status.name());
							result.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(result);
						}
					} else { // cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// This is a local snapshot, so a later setCurrentPlaylist cannot change the source
				// partway through.
				final Playlist source = currentPlaylist;
				if (source != null) {
					final String playlistId = source.id;
					boolean saveAfterExpanding = false;
					// All four ids are needed. With the default 0, getStringArray throws
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						saveAfterExpanding = true;
					}
					Playlist expanded = null;
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.Expander(source.id, source.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								Playlist.Expander exp = expander;
								exp.creator = source.creator;
								exp.info = source.info;
								exp.annotation = source.annotation;
								exp.image = source.image;
								expanded = exp.addItems(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked first, so a cancel during addItems wins even if build returned a
					// playlist.
					if (expander != null && expander.isCancelled()) { // cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) { // expansion succeeded
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist, before the current playlist
						// is replaced.
						AudioService.onPlaylistExpanded(expanded);
						Intent result = new Intent();
						result.setAction(BROADCAST_PLAYLIST_EXPANDED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expanded);
						result.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcaster.sendBroadcast(result);
						// The EXPANDED broadcast always comes before the save broadcasts.
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);
						}
					} else { // expansion failed
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist or a missing filename ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
		return;
	}

	/**
	 * Handles a cancel request at once, before the intent is queued.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			boolean cancDown = ACTION_CANCEL.equals(intent.getAction());
			if (cancDown) {
				cancelRequested = true;
				if (storage != null) {
					storage.state = Playlist.PlaylistLoader.State.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sets the status of the playlist manager
	 * in memory and in the preferences.
	 *
	 * @param ps the status
	 */
	private void setStatus(PlaylistStatus ps) {
		// The status is kept both in memory and in preferences, so other components can read it
		// through readStatus.
		status = ps;
		putStatus("STATUS", ps);
	}

	/**
	 * Broadcasts that a playlist was saved.
	 * The broadcast has a non-empty filename
	 * and a categories field set to DEFAULT.
	 *
	 * @param filename the file name used
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent msg = new Intent();
		msg.setAction(BROADCAST_PLAYLIST_SAVED);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(msg);
	}

	/**
	 * Saves a playlist to internal storage and sets the status.
	 * Success and errors are broadcast.
	 * @param pl the playlist
	 * @param filename the filename to use
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			boolean saved = false;

			// Replacing storage means a cancel or onDestroy acts on this writer.
			storage = new Playlist.PlaylistLoader(pl);
			if (storage != null) { // normally, this should never be false
				try {
					storage.writeFile(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					// also tell the world about this
					broadcastPlaylistSaved(filename);
				} catch (IOException ioe) {
					saved = false;
					ioe.printStackTrace();
				}
			}
			if (!saved) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Stores a status in the shared preferences.
	 * The status can be read using <code>readStatus()</code>
	 * and <code>isExpanding</code>.
	 *
	 * @param key used for writing into preferences
	 * @param status the status to write
	 */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences settings;
		if ((settings = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE)) != null) {
			SharedPreferences.Editor editor;
			if ((editor = settings.edit()) != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so a readStatus call right after sees the new
				// value.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an error with the current status
	 * and a categories field set to DEFAULT.
	 * Optionally, a filename and a playlist id can be supplied.
	 *
	 * @param filename the filename used
	 * @param playlistId the id of the playlist concerned
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent result = new Intent();
		result.setAction(BROADCAST_ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) result.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(result);
	}
}
