/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, and
 * reports each outcome through LocalBroadcastManager intents. Every step records a PlaylistStatus
 * both in a volatile field and in private SharedPreferences, so the static readStatus helpers can
 * check progress from any ContextWrapper without binding to the service. Loaded and expanded
 * playlists are kept in the static currentPlaylist and handed to AudioService. A later expand or
 * save works on that playlist, so a load or setCurrentPlaylist must come first. Cancel requests
 * arrive in onStartCommand on the main thread and set flags that the worker checks after each job.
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

public class Shoutcastradio_1581536429_2994fbfeda_PlaylistManager extends IntentService {

	/**
	 * Shared prefix of every broadcast and command action; getActionPrefix exposes it so receivers
	 * can match on it.
	 */
	private static final String ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2994fbfeda.PlaylistManager.";
	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
	/**
	 * Private, so only createLoadIntent sets it. A load intent built any other way lacks it, and
	 * onHandleIntent then falls back to a one-day limit of 86400000 ms.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Preferences file holding the last status under PREF_STATUS. It outlives the service, so the
	 * last status written stays there until the next setStatus.
	 */
	public static final String SHARED_PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536429_2994fbfeda.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and mark these as
	 * cancelled while onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once an ACTION_CANCEL sets this, it stays true for the life of this service instance, and
	 * each later load or expand handled by the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static so it outlives the service instance; load, expand, save, setCurrentPlaylist and
	 * getCurrentPlaylist all share it without locking.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1581536429_2994fbfeda_PlaylistManager() {
		super("Shoutcastradio_1581536429_2994fbfeda_PlaylistManager");
	}

	/**
	 * Create an intent to load a specific playlist
	 *
	 * @param context
	 * @param internalFileName Internal file name of the playlist to load
	 * @return Created intent
	 */
	static Intent createLoadIntent(Context context, String internalFileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536429_2994fbfeda_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, internalFileName);
		// A max age of 0 turns off the freshness check in loadPlaylist, so a playlist of any age
		// is accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}

	/**
	 * Load and return a playlist (fresh only) from an internal file
	 *
	 * @param filename
	 * @param maxAgeInMS
	 * @return The playlist, or null if none (including if expired)
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMS) {
		Playlist playlist = null;
		// Kept in the field so a cancel from the main thread can reach the loader while load runs
		// on the worker thread.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load so the time spent loading does not add to the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A failed load sets ERROR_LOADING; a cancelled one returns null without changing
				// status, so it stays at whatever the caller set (LOADING from onHandleIntent).
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;			// Nothing to do/cancelled
				}
				long age = now - loader.timestamp;
				// Example: with maxAgeInMS 86400000 and a file stamped 90000000 ms before now, age
				// is over the limit, so the result is STALE. A negative age, meaning a timestamp
				// in the future, is also stale. A maxAgeInMS of 0 or less skips the check.
				if (maxAgeInMS > 0 && (age < 0 || age > maxAgeInMS)) {
					// Stale
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				// Only a load that is uncancelled, successful and fresh reaches here. Every other
				// path returns null with STALE, NOT_FOUND or ERROR_LOADING set.
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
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
	 * Reads the status the worker last committed, or UNKNOWN if the key was never written.
	 * Enum.valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
	 * name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Lets callers supply the playlist that ACTION_EXPAND and ACTION_SAVE work on without loading
	 * one first.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty name fails fast with ERROR_SAVING and an ACTION_ERROR
		// broadcast. Otherwise the status goes to SAVING and then to SAVED with
		// ACTION_PLAYLIST_SAVED, or to ERROR_SAVING if the write throws.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// While status is SAVING, onDestroy does not cancel this loader, so a save keeps running
		// while the service is torn down.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}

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

	/**
	 * Writes the field and the preference together. commit is synchronous, so readStatus from
	 * another component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatusPref(String pref, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(pref, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra carries the current status field, so callers set the failure status first to
		// tell receivers which failure happened.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		// These helpers read the persisted status, not the field, so they work from any context
		// without a service instance.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean ok = status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
		return ok;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean ok = status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
		return ok;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before onHandleIntent runs, since every broadcast helper sends through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Interrupt the processing thread
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect at once
		// instead of waiting behind the job being handled. The cancel intent still goes to super
		// and later reaches onHandleIntent, where it does nothing.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		Playlist playlist;
		if (ACTION_LOAD.equals(action)) {
			// LOADING is set before the name is checked, so pollers see progress; a null or empty
			// name ends as ERROR_LOADING with an error broadcast.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAgeInMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			playlist = loadPlaylist(filename, maxAgeInMS);
			// A cancel flagged during the load wins over any result, including a playlist that
			// loaded fine.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist != null) {
				if (playlist != null) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(ACTION_PLAYLIST_LOADED);
					sendIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
					// Stored before the broadcast, so receivers that call getCurrentPlaylist see
					// the new playlist.
					currentPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					sendIntent.putExtra(EXTRA_FILENAME, filename);
					sendIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(sendIntent);
				}
			} else {
				Intent sendIntent = new Intent();
				sendIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
				sendIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
				// The status here is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
				sendIntent.putExtra(EXTRA_STATUS, status.name());
				sendIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(sendIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expands the static currentPlaylist using four string-array resource ids from the
			// extras; a missing extra defaults to 0. With no current playlist, the job ends as
			// ERROR_EXPANDING with no id in the error.
			playlist = currentPlaylist;
			String expandedPlaylistId = null;
			if (playlist != null) {
				expandedPlaylistId = playlist.id;
				int fileIDsRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Only an empty name is excluded here, so a null filename with the flag set still
				// reaches savePlaylist, which rejects it with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Kept in the field so onStartCommand or onDestroy can cancel it while
							// expand runs.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.numTracks);
							if (expander != null) {
								String[] fileIDs = res.getStringArray(fileIDsRes);
								String[] titles = res.getStringArray(titlesRes);
								String[] descriptions = res.getStringArray(descriptionsRes);
								String[] trackTypes = res.getStringArray(trackTypesRes);
								expander.title = playlist.title;
								expander.category = playlist.category;
								expander.description = playlist.description;
								expander.artworkUrl = playlist.artworkUrl;

								expandedPlaylist = expander.expand(fileIDs, titles, descriptions, trackTypes).build();
							}
						}
					}
				}
				// Outcomes are checked in order: a cancelled expander first, then a built
				// playlist, and otherwise ERROR_EXPANDING.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, expandedPlaylistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent sendIntent = new Intent();
						sendIntent.setAction(ACTION_PLAYLIST_EXPANDED);
						sendIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						sendIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(sendIntent);
					}
					// The save runs after the EXPANDED broadcast, so receivers get the expanded
					// playlist before the status moves on to SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, expandedPlaylistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// savePlaylist sets SAVING again; a null currentPlaylist ends as ERROR_SAVING with an
			// error broadcast.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Nothing to do
		}
	}
}
