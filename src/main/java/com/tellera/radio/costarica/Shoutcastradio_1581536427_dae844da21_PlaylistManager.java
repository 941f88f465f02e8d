/*
 * Runs playlist load, expand and save jobs one at a time on a background worker, driven by
 * Intents, and reports each outcome as a local broadcast. Each step records a PlaylistStatus both
 * in a volatile field and in private shared preferences, so the static isLoading, isSaving and
 * isExpanding checks can read progress from any component holding a ContextWrapper. A loaded or
 * expanded playlist is kept in a static field that the expand and save actions later read, so
 * those actions need a playlist already made current by a load, an expansion or
 * setCurrentPlaylist. Cancel requests arrive through onStartCommand on the main thread and are
 * checked by the worker after each long step.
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

public class Shoutcastradio_1581536427_dae844da21_PlaylistManager extends IntentService {
	public static final String PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536427_dae844da21.PlaylistManager.";
	/**
	 * Preferences file that holds only the status under STATUS_KEY; setStatus writes it and
	 * readStatus reads it, so both must keep using this same name.
	 */
	private static final String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536427_dae844da21.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.extra.";
	// actions:
	private static final String ACTION_LOAD_PLAYLIST = PREFIX + "action.LOAD";
	static final String ACTION_EXPAND_PLAYLIST = PREFIX + "action.EXPAND";
	static final String ACTION_SAVE_PLAYLIST = PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	// extra parameters in Intents to the service:
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME"; // also for broadcasts
	/**
	 * Maximum file age in milliseconds; a missing extra means 86400000 ms (24 hours), and zero or
	 * less turns the age check off, as createLoadIntent does.
	 */
	private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	// broadcast notifications:
	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Assigned in onCreate; every broadcast method uses it, so none of them may run before the
	 * service is created.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Latest status, written only through setStatus; volatile because the worker thread writes it
	 * while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel intent on the main thread and checked by the worker between steps.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the loader of the current load or, during a save, the loader wrapping the playlist
	 * being saved; onStartCommand and onDestroy cancel through it from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so the current playlist is shared by every caller in the process and outlives the
	 * service instance between intents.
	 */
	private static Playlist currentPlaylist;
	public Shoutcastradio_1581536427_dae844da21_PlaylistManager() {
		// The name given to IntentService is used for its worker thread.
		super("Shoutcastradio_1581536427_dae844da21_PlaylistManager");
	}
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy() {
		// A save runs through the same loader field, so the SAVING check leaves a save's loader
		// alone while a pending or running load is cancelled.
		if (PlaylistStatus.SAVING != status && null != loader
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (null != expander
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (null != loader) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Every intent, cancel included, is still handed to the superclass, which queues it for
		// onHandleIntent; there the cancel branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis =
						intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
				// A missing or empty filename fails before any loader is made; the error broadcast
				// then has no filename extra when the value was null.
				if (null == filename || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Returns null for stale, missing or failed files, with the reason left in status.
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Checked after the load, so a cancel that lands mid-load discards even a
				// successfully loaded playlist.
				if (cancelled || (null != loader && loader.isCancelled())
						|| (null != expander && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// A null result is reported as not loaded, and that broadcast carries the status,
				// such as STALE or NOT_FOUND, as the reason.
				if (null != playlist) {
					broadcastPlaylistLoaded(filename, playlist);
				} else {
					broadcastPlaylistNotLoaded(filename);
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the static current playlist, so a load or earlier expansion
				// must have set it first.
				final Playlist originalPlaylist = getCurrentPlaylist();
				if (null == originalPlaylist) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String originalPlaylistId = originalPlaylist.id;
				// All four resource ids must be supplied; a missing one stays 0, which is no valid
				// resource id, so the getStringArray calls below would throw
				// Resources.NotFoundException.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off, while a null one still reaches savePlaylist,
				// which then reports ERROR_SAVING.
				final boolean saveExpandedPlaylist =
						(!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				final Playlist expandedPlaylist;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				} else if (null != originalPlaylist) {
					final Resources resources = getResources();
					if (null != resources) {
						expander =
								new Playlist.PlaylistExpander(originalPlaylist.id,
										originalPlaylist.name);
						if (null != expander) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							// Metadata that the expander constructor does not take is copied from
							// the original so the expanded playlist keeps it.
							expander.description = originalPlaylist.description;
							expander.author = originalPlaylist.author;
							expander.genre = originalPlaylist.genre;
							expander.imageUrl = originalPlaylist.imageUrl;
							expandedPlaylist = expander.expand(files, titles,
									descriptions, trackTypes).build();
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
				} else {
					expandedPlaylist = null;
				}
				// A cancel from onStartCommand can land during expand. The built result is then
				// discarded instead of broadcast.
				if (null != expander && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylistId);
					return;
				}
				if (null != expandedPlaylist) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told about the expanded playlist. The expanded one becomes
					// current inside broadcastPlaylistExpanded.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					broadcastPlaylistExpanded(expandedPlaylist);
					// Saving comes after the broadcast, so status moves EXPANDED, SAVING, then
					// SAVED or ERROR_SAVING, and receivers hear of the expansion before the file
					// is written.
					if (saveExpandedPlaylist) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					// A missing Resources object and a null build both end here as
					// ERROR_EXPANDING.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, originalPlaylistId);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; with none, savePlaylist fails with
				// ERROR_SAVING.
				final Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	/**
	 * Returns the playlist only when the loader is neither cancelled nor failed and the file is
	 * not stale; otherwise returns null with the reason in status. A cancelled loader returns null
	 * without changing status, so the caller's cancel check decides the outcome.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (null != loader) {
			try {
				// Time is taken before loading so the load's own duration does not count toward
				// the file's age.
				final long timeNowMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!(loader.isCancelled() || loader.hasFailed())) {
					final long fileAgeMillis = (timeNowMillis - loader.timestamp);
					// Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms old, the age
					// exceeds the limit and status becomes STALE; a timestamp later than now gives
					// a negative age, which also counts as stale.
					if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException exc) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException exc) {
				exc.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	/**
	 * Writes the playlist through a PlaylistLoader that wraps it, then broadcasts saved or error;
	 * a null playlist or a null or empty filename fails early with ERROR_SAVING.
	 */
	private void savePlaylist(final Playlist playlist,
			final String filename) {
		if (null == playlist || null == filename || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Reuses the loader field, so a cancel intent arriving during the save writes CANCELLED
		// into this saving loader's state.
		loader = new Playlist.PlaylistLoader(playlist);
		if (null == loader) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException exc) {
			exc.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	/**
	 * Status goes to the field, for broadcasts from this instance, and to preferences, for the
	 * static readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS_KEY, status);
	}
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != sharedPrefs) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (null != editor) {
				editor.putString(key, status.name());
				// commit finishes the write before returning, so a receiver reacting to the
				// broadcast that follows reads the new status through readStatus; it blocks only
				// the worker thread.
				editor.commit();
			}
		}
	}
	/**
	 * Error broadcasts carry the status set just before, so receivers can tell causes such as
	 * NOT_FOUND, CANCELLED_LOADING or ERROR_SAVING apart; filename and playlist id are added only
	 * when not null.
	 */
	private void broadcastError(final String filename,
			final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (null != playlistId) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	private void broadcastPlaylistLoaded(final String filename,
			final Playlist playlist) {
		if (null != playlist) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist is made current and AudioService is told before the broadcast, so a
			// receiver calling getCurrentPlaylist gets the new one.
			setCurrentPlaylist(playlist);
			AudioService.onPlaylistLoaded(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	private void broadcastPlaylistNotLoaded(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	private void broadcastPlaylistExpanded(final Playlist expandedPlaylist) {
		if (null != expandedPlaylist) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(expandedPlaylist);
			intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	/**
	 * Reads the status the worker last stored, or UNKNOWN if none; a stored name that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != sharedPrefs && sharedPrefs.contains(STATUS_KEY)) {
			String statusStr =
					sharedPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusStr);
		}
		return result;
	}
	public static String getPrefix() {
		return PREFIX;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	/**
	 * Builds a load intent with max age 0, which disables the staleness check so a file of any age
	 * loads.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent =
				new Intent(ACTION_LOAD_PLAYLIST, null, context, Shoutcastradio_1581536427_dae844da21_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, (long) 0);
		return intent;
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and also as saving in isSaving.
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}
}
