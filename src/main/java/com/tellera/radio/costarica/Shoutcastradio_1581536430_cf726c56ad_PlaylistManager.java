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
 * The {@code IntentService} subclass that loads, expands and saves playlists in the background.
 */
public class Shoutcastradio_1581536430_cf726c56ad_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD =
			"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager.action.CANCEL";

	private static final String ACTION_PLAYLIST_LOADED =
			"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED =
			"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED =
			"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED =
			"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR =
			"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000, one day. This applies only when a load intent
	 * carries no max-age extra, because createLoadIntent always sets 0.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	private static final String KEY_STATUS = "STATUS";

	/**
	 * A summary of the most recent action (load or expand, etc.) made with the currently loaded
	 * playlist. May change the next time an action is taken.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The most recently loaded or expanded {@code Playlist}.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Responsible for loading and saving a {@code Playlist} file.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;

	/**
	 * Responsible for expanding the loaded {@code Playlist} with entries from resource string
	 * arrays.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set to {@code true} whenever the service receives the action
	 * {@link #ACTION_CANCEL}. It is then checked between phases of doing things.
	 */
	private volatile boolean cancelled;

	/**
	 * Use to broadcast intents that are captured by the receiver in the activity that controls
	 * the service.
	 */
	private LocalBroadcastManager broadcaster;

	public Shoutcastradio_1581536430_cf726c56ad_PlaylistManager() {
		// IntentService uses this name for its single worker thread, so intents are handled one at
		// a time in arrival order.
		super("Shoutcastradio_1581536430_cf726c56ad_PlaylistManager");
	}
	
	/**
	 * Defines a standard method for creating this Intent for a particular playlist file's
	 * absolute file name.
	 */
	static Intent createLoadIntent(final Context context, final String absFileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1581536430_cf726c56ad_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, absFileName);

		// 0 means no maximum age is applied, so the caller won't get a STALE status back
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// The platform may hand a null intent to an IntentService. It is ignored, and no status is
		// set or broadcast.
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// The intent is to load a playlist file, parse it, and store the result in static
			// memory.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing extra falls back to one day. An explicit 0 turns the staleness check off.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					DEFAULT_MAX_AGE_MILLISECS);

			// The error broadcast then has a status but no file name when the name is null.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation is checked after the load, so a cancelled load reports
				// CANCELLED_LOADING even if a playlist came back. This also overwrites a FRESH
				// status set inside loadPlaylist.
				if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {

					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Makes static member known to clients that check the intent's result code.
						setLoadedPlaylist(playlist);
						AudioService.onPlaylistLoaded(playlist);

						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						// Uniquely identifies this playlist.
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						// Sent only after setLoadedPlaylist, so a receiver calling
						// getLoadedPlaylist sees the new playlist.
						broadcaster.sendBroadcast(broadcastIntent);
					}
				} else {
					// Tells the receivers that the playlist was not loaded, with the status
					// and the file name.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Receivers can tell STALE, NOT_FOUND and ERROR_LOADING apart by this status.
					// A loader that failed without throwing reports ERROR_LOADING.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// If there is not a loaded playlist already...something went wrong.
			final Playlist origLoadedPlaylist = loadedPlaylist;
			final String playlistId;
			Playlist expandedPlaylist = null;
			if (origLoadedPlaylist == null) {
				// Expand request when there is no playlist to expand.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			} else {
				playlistId = origLoadedPlaylist.id;
			}
			
			// All four ids must be supplied. 0 is not a valid resource id, and getStringArray
			// throws Resources.NotFoundException for it.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int typeEntsResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty name turns off saving. A missing (null) name still passes here, and
			// savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpanding =
					! "".equals(filename) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, origLoadedPlaylist.id);
				return;
			} else if (origLoadedPlaylist != null) {
				Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(origLoadedPlaylist.id,
							origLoadedPlaylist.name);
					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descrs = res.getStringArray(descriptionsResId);
						String[] typeEnts = res.getStringArray(typeEntsResId);

						// Copies fields that got set up when the file was loaded to the
						// expander.
						expander.fileTracker = origLoadedPlaylist.fileTracker;
						expander.descriptionTracker = origLoadedPlaylist.descriptionTracker;
						expander.titleTracker = origLoadedPlaylist.titleTracker;
						expander.typeTracker = origLoadedPlaylist.typeTracker;

						// The expander was built with the original id and name, so the expanded
						// playlist keeps the same playlist id.
						expandedPlaylist = expander
								.expand(files, titles, descrs, typeEnts).build();
					}
				}
			}

			// A cancel that arrived during expand() wins over a result that was already produced.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);

				// Tells the audio service that the loaded playlist was expanded.
				AudioService.onPlaylistExpanded(expandedPlaylist);

				if (expandedPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Saves the expanded playlist to static memory, even if the file is never
					// saved.
					setLoadedPlaylist(expandedPlaylist);

					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}

				// The save comes after the EXPANDED broadcast, so receivers hear of the expansion
				// before PLAYLIST_SAVED or an ERROR.
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Saves the loaded playlist in the named playlist file.
			setStatus(PlaylistStatus.SAVING);

			// Whatever is in the static field is saved. If nothing was loaded, savePlaylist
			// reports ERROR_SAVING.
			Playlist playlistToSave = loadedPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlistToSave, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand().
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// onStartCommand runs on the main thread while work runs on the worker thread. A CANCEL
		// only queued for onHandleIntent would arrive after the current job finished. The flag is
		// never reset, so it stays true for the rest of this instance.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) {
				// Moves a running playlist file loading into the canceled state.
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// super still queues the intent, so CANCEL also reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Loads the playlist of a particular file.
	 * @return {@code null} if the load failed, was cancelled or found the file stale, a playlist
	 * otherwise.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		playlistFile = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistFile != null) {
			try {
				// Time the age of the loaded file is measured against.
				long nowTimeMillis = System.currentTimeMillis();

				playlistFile.load(this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// With a one-day maximum, a file stamped 25 h ago gives 90,000,000 >
					// 86,400,000 and is STALE. A timestamp in the future gives a negative age and
					// is also STALE.
					long ageMillis = nowTimeMillis - playlistFile.timestamp;
					// With a positive maximum age, a file older than it or dated in the future is stale.
					if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						// playlist is still null here, so neither loadedPlaylist nor AudioService
						// sees the stale file.
						return playlist;
					}
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else if (!playlistFile.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// If the load was cancelled, this returns null and the status stays LOADING. A
				// failure without an exception returns null with ERROR_LOADING.
				return playlist;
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
	 * Sets the status and persists it.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	@Override
	public void onDestroy() {
		// Cancels a <code>PlaylistLoader</code> that is still busy, unless a save is going on.
		if (status != PlaylistStatus.SAVING &&
				playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Persists the status in the shared preferences under the given key, so that it can be read
	 * by {@link #readStatus(ContextWrapper)}.
	 */
	private void saveStatus(final String sharedPrefsKey, final PlaylistStatus status) {
		// This must match the name in readStatus, or readers will see UNKNOWN.
		final String SHARED_PREFS_NAME =
				"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager";

		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(sharedPrefsKey, status.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// status as soon as setStatus returns.
				editor.commit();
			}
		}
	}

	private void savePlaylist(final Playlist playlist, final String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// This replaces any loading loader. onDestroy leaves it alone while the status is
			// SAVING.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null)
				return;
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Broadcasts that the playlist was saved in the given file.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Gets the status that is returned to the callers of public methods (i.e., ones called by
	 * activities, etc.). This reads the persisted status--The one set by this service.
	 * @param context Needed to retrieve SharedPreferences from Android.
	 * @return One of the semantic playlist statuses described in the enum.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// UNKNOWN is returned until the service has persisted a status.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final String SHARED_PREFS_NAME =
				"com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager";

		final SharedPreferences sharedPrefs =
			context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(KEY_STATUS)) {
			// valueOf needs an enum constant name. saveStatus only ever writes status.name().
			status = PlaylistStatus.valueOf(sharedPrefs.getString(KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Returns the playlist that was loaded or expanded most recently.
	 * @return {@code null} if no playlist is loaded.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Sets the static data member that saves the playlist that was loaded or expanded most
	 * recently.
	 */
	static void setLoadedPlaylist(final Playlist playlist) {
		// Static, so the playlist outlives this service instance and is shared with every caller
		// of getLoadedPlaylist.
		loadedPlaylist = playlist;
	}

	/**
	 * Returns whether the persisted status is loading or expanding.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns whether the persisted status is saving or expanding.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as saving because an expansion may end with a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if this service is in the process of expanding the currently loaded
	 * playlist.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Broadcasts an error with the current status and, where given, the file name and the
	 * playlist id.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Only the ACTION_ constants start with this prefix. The EXTRA_ keys use a shorter one.
	 */
	public static String getActionPrefix() {
		return "com.tellera.radio.costarica.Shoutcastradio_1581536430_cf726c56ad.PlaylistManager.";
	}

}
