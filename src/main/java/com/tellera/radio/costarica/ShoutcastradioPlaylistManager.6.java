/*
 * Runs playlist jobs one at a time on the IntentService worker thread. A LOAD reads a saved file,
 * an EXPAND rebuilds the current playlist with tracks from four string-array resources, and a SAVE
 * writes the current playlist to a file. Each step records its progress with setStatus, which
 * keeps the status in a field and in private SharedPreferences so the static helpers can read it
 * from any component. Results go out as local broadcasts, and loaded or expanded playlists are
 * also kept in the static currentPlaylist and passed to AudioService. A CANCEL intent is caught in
 * onStartCommand on the main thread, so it can stop a job that is already running.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists on a
 * worker thread and reports the results as local broadcasts.
 */
public class ShoutcastradioPlaylistManager extends IntentService {
	/**
	 * Prefix for the action and broadcast names; getPrefix exposes it so receivers can match them.
	 * Extras use the shorter EXTRA_PREFIX instead.
	 */
	private static final String PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536429_cd835fd358" + ".PlaylistManager.";
	/**
	 * Private preferences file that holds the persisted status under STATUS_PREF.
	 */
	private static final String PREFERENCES_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536429_cd835fd358" + ".PlaylistManager";
	private static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.";

	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Carries a PlaylistStatus name in error and not-loaded broadcasts, so receivers can tell
	 * which step failed.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String STATUS_PREF = "STATUS";
	/**
	 * Shared by every caller of the static accessors. It is replaced by a successful load or
	 * expansion and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Last status set by this instance. It is volatile because jobs set it on the worker thread
	 * while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Workers of the current or latest job. They are written on the worker thread and cancelled
	 * from the main thread by onStartCommand or onDestroy.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set by a CANCEL intent and kept set for the rest of this instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * Created in onCreate, so every broadcast helper depends on onCreate having run first.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * The name is given to the IntentService worker thread.
	 */
	public ShoutcastradioPlaylistManager() {
		super("Shoutcastradio_1581536429_cd835fd358_PlaylistManager");
	}

	/**
	 * Creates an intent that loads the given playlist file without any age
	 * limit.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the staleness check. An intent without this extra would get the
		// one-day default in onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null for a stale, missing or unreadable file, setting STALE, NOT_FOUND or
	 * ERROR_LOADING. If the loader is cancelled or has failed after open, it returns null, and a
	 * failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before open, so the age is measured from when the request
				// started.
				long now = System.currentTimeMillis();

				// This may throw IOException
				loader.open(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// Example: with a max age of 86400000 (one day) and a timestamp two days old,
					// age is 172800000, which is over the limit, so the result is STALE. A
					// timestamp in the future gives a negative age and is stale too.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						// This playlist is stale
						setStatus(PlaylistStatus.STALE);
						return null;
					}

					// This may throw IOException
					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, ContextWrapper.MODE_PRIVATE);
		if (preferences != null && preferences.contains(STATUS_PREF)) {
			// A stored string that is not a PlaylistStatus constant name makes valueOf throw
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(preferences.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * Sets the current Playlist. It is kept in a static field, so it is lost
	 * when the process is killed.
	 *
	 * @param playlist
	 *            Playlist to set as current Playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A missing playlist, or a null or empty filename, is reported as ERROR_SAVING without
		// touching any file.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// The writer is kept in the loader field so onDestroy can see it; onDestroy leaves it
		// running while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}

		try {
			loader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Each status change goes to the field, for this instance's broadcasts, and to preferences,
	 * for the static readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_PREF, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, ContextWrapper.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is on disk before the job
				// continues and readStatus sees it at once.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction(BROADCAST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// The status field names the failed step, such as ERROR_LOADING or CANCELLED_EXPANDING.
		// Filename and playlist id are added only when they are known.
		error.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			error.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(error);
	}

	/**
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status rather than the field, so they need no service
	 * instance and report the last stored state.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop a running loader unless a save is in progress
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// Stop a running expansion
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on its worker thread and holds further intents until it
		// returns, so LOAD, EXPAND and SAVE jobs never overlap.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so isLoadingOrExpanding
				// reports busy from the start.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the max age defaults to 86400000 ms, which is one day.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// A cancel request sets the flag and cancels both workers, so any one of the three
				// marks this load as cancelled, even if a playlist was read.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					// We have been cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				} else if (playlist != null) {
					broadcastPlaylistLoaded(filename, playlist);
				} else {
					// Leave the current playlist unchanged
					broadcastPlaylistNotLoaded(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works from a snapshot of the current playlist. With none set, it fails
				// at once with ERROR_EXPANDING.
				final Playlist oldPlaylist = currentPlaylist;
				String playlistId = null;
				Playlist newPlaylist = null;

				if (oldPlaylist != null) {
					playlistId = oldPlaylist.id;
					// Each id names a string-array resource that is read below; a missing extra
					// leaves the id as 0.
					final int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int resIdDescs = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int resIdTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving is requested only for a non-empty filename. A null filename passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveFile = !"".equals(filename)
							? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

					if (cancelled) {
						// We have been cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (oldPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(resIdFiles);
								String[] titles = resources.getStringArray(resIdTitles);
								String[] descriptions = resources.getStringArray(resIdDescs);
								String[] trackTypes = resources.getStringArray(resIdTypes);

								// The new playlist keeps the old one's id, name, description,
								// genre, author and version, so receivers can match it by playlist
								// id.
								expander.description = oldPlaylist.description;
								expander.genre = oldPlaylist.genre;
								expander.author = oldPlaylist.author;
								expander.version = oldPlaylist.version;
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						// We have been cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService receives the new playlist, before it is broadcast.
						AudioService.onPlaylistExpanded(newPlaylist);

						broadcastPlaylistExpanded(newPlaylist);

						// Saving runs only after the expansion has been broadcast, so a failed
						// save sends an error broadcast after the expanded one.
						if (saveFile) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Report the error without a filename or playlist id
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever playlist is current when the job runs, not one carried in
				// the intent.
				final Playlist oldPlaylist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(oldPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// The static playlist and AudioService are updated before the broadcast goes out, so
			// receivers calling getCurrentPlaylist see the new one.
			currentPlaylist = playlist;
			AudioService.onPlaylistLoaded(playlist);
			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status usually gives the reason: STALE, NOT_FOUND or ERROR_LOADING, as set by
		// loadPlaylist.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent expand = new Intent();
			expand.setAction(BROADCAST_PLAYLIST_EXPANDED);
			expand.addCategory(Intent.CATEGORY_DEFAULT);
			// Setting currentPlaylist here makes the expanded playlist the source for a later SAVE
			// or EXPAND.
			currentPlaylist = playlist;
			expand.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(expand);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf asks the system to stop the service, which leads to onDestroy.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed to super; if it reaches onHandleIntent, it does
		// nothing there.
		return super.onStartCommand(intent, flags, startId);
	}
}
