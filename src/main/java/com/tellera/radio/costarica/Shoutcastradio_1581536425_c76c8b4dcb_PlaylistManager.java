/*
 * Runs playlist work on an IntentService worker thread, which handles each LOAD, EXPAND or SAVE
 * intent in turn in onHandleIntent; CANCEL is caught earlier, in onStartCommand, so it can take
 * effect while other work runs. Every step records a PlaylistStatus both in a volatile field and
 * in shared preferences, so the static helpers getStatus, isLoading, isExpanding and isBusy can
 * read progress from any context. Results go out as local broadcasts carrying the filename,
 * playlist id or status name. A loaded or expanded playlist is kept in the static currentPlaylist,
 * which later EXPAND and SAVE intents read.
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

public class Shoutcastradio_1581536425_c76c8b4dcb_PlaylistManager
		extends IntentService {
	/**
	 * Name of the preferences file holding the last status under PREF_STATUS; getStatus and
	 * putStatus both open it with mode 0 (private).
	 */
	protected static final String PREFS_NAME_PLAYLISTMANAGER = "com.tellera.radio.costarica.Shoutcastradio_1581536425_c76c8b4dcb.PlaylistManager";
	protected static final String PREF_STATUS = "STATUS";
	/**
	 * Both the action strings and the broadcast actions below begin with this prefix, which
	 * getActionPrefix hands to callers.
	 */
	protected static final String ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536425_c76c8b4dcb.PlaylistManager.";
	protected static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	protected static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	protected static final String ACTION_EXPAND = ACTION_PREFIX
			+ "action.EXPAND";
	protected static final String ACTION_CANCEL = ACTION_PREFIX
			+ "action.CANCEL";
	/**
	 * EXTRA_FILENAME and EXTRA_STATUS are read from incoming intents and also put on outgoing
	 * broadcasts; the four *_RES_ID extras name string-array resources used only by EXPAND.
	 */
	protected static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
	protected static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	protected static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
	protected static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
	protected static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
	protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	protected static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
	/**
	 * These are sent only through LocalBroadcastManager, so they reach receivers inside this app's
	 * process.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536425_c76c8b4dcb.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536425_c76c8b4dcb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = "com.tellera.radio.costarica.Shoutcastradio_1581536425_c76c8b4dcb.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.tellera.radio.costarica.Shoutcastradio_1581536425_c76c8b4dcb.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.tellera.radio.costarica.Shoutcastradio_1581536425_c76c8b4dcb.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Static, so it outlives each service instance; setPlaylist, broadcastPlaylistLoaded and
	 * broadcastPlaylistExpanded write it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * broadcastError and broadcastPlaylistNotLoaded copy this value's name into EXTRA_STATUS, so
	 * setStatus must run before either is called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * cancelled, loader and expander are volatile because onStartCommand and onDestroy touch them
	 * on the main thread while onHandleIntent runs on the worker thread; once set, cancelled stays
	 * true for the rest of this instance.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Shoutcastradio_1581536425_c76c8b4dcb_PlaylistManager() {
		super("Shoutcastradio_1581536425_c76c8b4dcb_PlaylistManager");
	}

	/**
	 * Sets the max age to 0, which load() treats as no age limit; the one-day default applies only
	 * when the extra is missing.
	 */
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1581536425_c76c8b4dcb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is missing, stale, unreadable, or the loader was cancelled or
	 * failed.
	 */
	private Playlist load(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		try {
			loader = new Playlist.PlaylistLoader();
			if (loader != null) {
				// The time is taken before load(), so the time load() takes is not counted in the
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel or loader error, nothing is read. A loader error sets ERROR_LOADING; on
				// cancel the status stays LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: a timestamp 1,000 ms before now with a max age of 86,400,000 gives
					// an age of 1,000, so the playlist is read and marked FRESH. An age above the
					// limit, or a negative age (a timestamp in the future) with a positive max
					// age, gives STALE and returns null.
					long age = now - loader.timestamp;
					if (maxAgeMilliSecs <= 0 || age >= 0
							&& age <= maxAgeMilliSecs) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else
						setStatus(PlaylistStatus.STALE);
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException has to be caught before its superclass IOException, so that a
			// missing file reports NOT_FOUND and not ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored. Enum valueOf throws IllegalArgumentException
	 * if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				PREFS_NAME_PLAYLISTMANAGER, 0);
		if (prefs != null && prefs.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
					PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void save(Playlist playlist, String filename) {
		// A null or empty filename, or a null playlist, fails before any loader is built. The
		// error broadcast then carries no filename.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			// The loader is also used for writing. Storing it in the field lets onDestroy see it,
			// but onDestroy leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
		}
	}

	/**
	 * Each call writes both the field and the preferences, so getStatus from other components
	 * agrees with what this instance broadcasts.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_PLAYLISTMANAGER, 0);
		if (prefs != null) {
			SharedPreferences.Editor spe = prefs.edit();
			if (spe != null) {
				spe.putString(name, status.name());
				// commit() writes synchronously, so a getStatus call made right after setStatus
				// returns sees the new value.
				spe.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as busy in isBusy, while LOADING alone never makes
	 * isBusy true.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isBusy(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// This must be set before any intent is handled, because every broadcast method sends
		// through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running loader is marked cancelled unless a save is in progress, so that
		// the save can finish; a pending or running expander is cancelled.
		if (status != PlaylistStatus.SAVING &&
				loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent passedIntent) {
		if (passedIntent != null) {
			String action = passedIntent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the filename is checked, so a bad request briefly
				// reads as loading before ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String filename = passedIntent
						.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the default is one day: 24 * 60 * 60 * 1000 =
				// 86,400,000 ms.
				long maxAgeMilliSecs = passedIntent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = load(filename, maxAgeMilliSecs);

					// Cancellation takes precedence over the result, so even a playlist that was
					// read is dropped. The expander check also sees an expander left from an
					// earlier EXPAND in this instance.
					if (cancelled || loader != null && loader.isCancelled() ||
							expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null)
						broadcastPlaylistLoaded(playlist, filename);
					else
						broadcastPlaylistNotLoaded(playlist, filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on whatever currentPlaylist holds, so a playlist must have been
				// loaded or set first.
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				Playlist expandedPlaylist = null;

				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					playlistId = playlist.id;

					// Each id names a string-array resource; all four arrays are read and passed
					// to expand() together.
					int filesResId = passedIntent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					int titlesResId = passedIntent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = passedIntent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = passedIntent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = passedIntent
							.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion needs the flag and a filename that is not empty; a
					// null filename passes this test, and save() then rejects it with
					// ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(filename) &&
							passedIntent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrives before expansion starts ends the intent here, with the
					// playlist id in the error broadcast.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(
									playlist.id,
									playlist.title);
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								// The current playlist's metadata is copied onto the expander, so
								// the built playlist keeps it.
								expander.description = playlist.description;
								expander.version = playlist.version;
								expander.author = playlist.author;
								expander.created = playlist.created;
								// the playlist items are read from the given resource arrays
								expandedPlaylist = expander.expand(files,
										titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// AudioService hears of the new playlist first, then the broadcast
						// replaces currentPlaylist. Any save runs after that, so receivers get
						// EXPANDED before SAVED or ERROR.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						if (saveAfterExpand)
							save(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// save() sets SAVING again and handles a null currentPlaylist or filename.
				setStatus(PlaylistStatus.SAVING);
				String filename = passedIntent
						.getStringExtra(EXTRA_FILENAME);
				save(currentPlaylist, filename);
			}
		}
	}

	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		if (expandedPlaylist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// The playlist is replaced before receivers are told, so a receiver calling
			// getPlaylist gets the expanded one.
			currentPlaylist = expandedPlaylist;
			intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// The playlist is stored and AudioService informed before the broadcast, so receivers
			// that call getPlaylist see this playlist.
			currentPlaylist = playlist;
			AudioService.onPlaylistLoaded(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent passedIntent, int flags, int startId) {
		if (passedIntent != null) {
			String action = passedIntent.getAction();
			// CANCEL is handled here on the main thread, because onHandleIntent would only reach
			// it after the current work ends. The intent still goes to super, which queues it, but
			// onHandleIntent has no branch for it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(passedIntent, flags, startId);
	}
}
