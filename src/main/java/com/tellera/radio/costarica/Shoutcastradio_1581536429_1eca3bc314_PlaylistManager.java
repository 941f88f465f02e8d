/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * keeping the resulting playlist in a static field shared by the whole process. Each step records
 * a status both in a volatile field and in shared preferences, so other components can poll it
 * through the static status helpers without binding to the service. Outcomes go out as local
 * broadcasts carrying the filename, playlist id or status name, and a successful load or expand
 * also calls AudioService directly. A CANCEL action is acted on in onStartCommand, ahead of the
 * worker queue, by flagging and cancelling whatever loader or expander is active.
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

public class Shoutcastradio_1581536429_1eca3bc314_PlaylistManager extends IntentService {
	/**
	 * Process-wide; written by load and expand results and by setCurrentPlaylist, and read by
	 * EXPAND and SAVE as their input.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy read and write them on the
	 * main thread while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader playlistFile;
	/**
	 * Mirrors the last value passed to setStatus; broadcastError copies its name, so a status must
	 * be set before each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1581536429_1eca3bc314_PlaylistManager() {
		super("Shoutcastradio_1581536429_1eca3bc314_PlaylistManager");
	}

	public static String getKeyPrefix() {
		return "com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.";
	}

	/**
	 * These checks read the persisted status, not the instance field, so they work from any
	 * component even when no service instance exists; the stored value can remain from an earlier
	 * run.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Builds a LOAD request with a max age of 0, which loadPlaylist treats as no age limit, so a
	 * saved playlist of any age is accepted; a LOAD intent without this extra falls back to one
	 * day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1581536429_1eca3bc314_PlaylistManager.class);
		intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns UNKNOWN when the preferences lack the key; a stored string goes to valueOf, which
	 * throws IllegalArgumentException if it names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager", 0);
		if ((prefs != null) && (prefs.contains("STATUS"))) {
			String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Requires a non-null playlist and a non-empty filename, otherwise it reports ERROR_SAVING
	 * with an error broadcast. On success the status goes SAVING then SAVED and a PLAYLIST_SAVED
	 * broadcast names the file; an IOException from save ends in ERROR_SAVING. The loader is kept
	 * in playlistFile so onDestroy can see it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		try {
			if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
				setStatus(PlaylistStatus.SAVING);
				playlistFile = new Playlist.PlaylistLoader(playlist);
				if (playlistFile == null) {
					return;
				}
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} else {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Returns the playlist only when it loaded, was not cancelled, did not fail and passes the age
	 * check; otherwise it returns null and the status tells why: STALE, ERROR_LOADING, NOT_FOUND,
	 * or left at LOADING when the loader was cancelled, which the caller then reports.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist pl = null;
		try {
			this.playlistFile = new Playlist.PlaylistLoader();
			if (this.playlistFile != null) {
				// Taken before load, so time spent loading does not count toward the playlist's
				// age.
				long now = System.currentTimeMillis();
				this.playlistFile.load(this, filename);
				if ((!this.playlistFile.isCancelled()) && (!this.playlistFile.hasFailed())) {
					long pl_age = now - this.playlistFile.timestamp;
					// if max_age is set, then check age of playlist
					if ((maxAge <= 0) || ((pl_age >= 0) && (pl_age <= maxAge))) {
						pl = this.playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (this.playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return pl;
	}

	/**
	 * Persists synchronously through putStatus, whose commit writes before returning, so
	 * readStatus in any component sees the change before the next step or broadcast.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		putStatus("STATUS", newStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Receivers get the current status name; filename and playlist id are added only when
	 * non-null, so an EXPAND failure carries at most the id.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be ready before any intent is handled, since every outcome is broadcast through it.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a running or pending load is marked
		// cancelled.
		if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null) &&
				((this.playlistFile.isRunning()) || (this.playlistFile.isPending()))) {
			this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((this.expander != null) &&
				((this.expander.isRunning()) || (this.expander.isPending()))) {
			this.expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A restarted service can deliver a null intent, and there is nothing to do then.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
			// defaults to one day
			long maxAge = intent.getLongExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

			// An empty or missing filename fails before any loading, with ERROR_LOADING.
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAge);

			// Checked after loading because a CANCEL can arrive on the main thread at any time;
			// the flag, a cancelled loader or a cancelled expander each count, and the result is
			// dropped.
			if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) ||
					((this.expander != null) && (this.expander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// PLAYLIST_NOT_LOADED carries the status set by loadPlaylist, such as STALE, NOT_FOUND
			// or ERROR_LOADING, so receivers can tell the causes apart.
			if (playlist == null) {
				Intent resultIntent = new Intent();
				resultIntent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				resultIntent.addCategory("android.intent.category.DEFAULT");
				resultIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", this.status.name());
				resultIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
				this.broadcastManager.sendBroadcast(resultIntent);
			} else if (playlist != null) {
				Intent resultIntent = new Intent();
				resultIntent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.broadcast.PLAYLIST_LOADED");
				resultIntent.addCategory("android.intent.category.DEFAULT");
				// The shared playlist is replaced before AudioService is notified, so
				// getCurrentPlaylist already returns it during that call.
				currentPlaylist = playlist;
				AudioService.onPlaylistLoaded(playlist);
				resultIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
				resultIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
				this.broadcastManager.sendBroadcast(resultIntent);
			}
		} else if ("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// EXPAND works on the playlist from an earlier LOAD or setCurrentPlaylist; without one
			// it fails at once with ERROR_EXPANDING and neither filename nor id.
			Playlist oldPlaylist = currentPlaylist;

			Playlist newPlaylist = null;

			if (oldPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			String playlistID = oldPlaylist.id;

			// Each of these four extras must name a string-array resource; a missing extra gives
			// 0, which getStringArray rejects with Resources.NotFoundException.
			int filesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			String filename = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
			// A missing filename is null rather than empty, so it passes this test and
			// savePlaylist then reports ERROR_SAVING.
			boolean savePlaylist = (!"".equals(filename)) && (intent.getBooleanExtra("com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
			if (this.cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, oldPlaylist.id);
				return;
			} else if (oldPlaylist != null) {
				Resources res = getResources();
				if (res != null) {
					// The expander starts from the old playlist's id and title and copies its
					// author, artwork, description and genre, so the built playlist keeps those
					// alongside entries from the four resource arrays.
					this.expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
					if (this.expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] tracktypes = res.getStringArray(trackTypesResId);
						this.expander.author = oldPlaylist.author;
						this.expander.artwork = oldPlaylist.artwork;
						this.expander.description = oldPlaylist.description;
						this.expander.genre = oldPlaylist.genre;
						newPlaylist = this.expander.expand(files, titles, descriptions, tracktypes).build();
					}
				}
			}

			// A CANCEL that arrived during expand is detected here and the built result is
			// dropped.
			if ((this.expander != null) && (this.expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistID);
				return;
			}

			// Status becomes EXPANDED and AudioService is told before currentPlaylist is swapped
			// and PLAYLIST_EXPANDED is sent.
			if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(newPlaylist);
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistID);
				return;
			}

			if (newPlaylist != null) {
				Intent resultIntent = new Intent();
				resultIntent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				resultIntent.addCategory("android.intent.category.DEFAULT");
				currentPlaylist = newPlaylist;
				resultIntent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
				this.broadcastManager.sendBroadcast(resultIntent);
			}

			// Saving follows the broadcast, so receivers can see EXPANDED before the status moves
			// to SAVING and then SAVED or ERROR_SAVING.
			if (savePlaylist) {
				savePlaylist(newPlaylist, filename);
			}
		} else if ("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.action.SAVE".equals(action)) {
			// SAVE writes the shared playlist; if none is set, savePlaylist reports ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
			savePlaylist(playlist, filename);
		} else if ("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.action.CANCEL".equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL reaches a
		// loader or expander the worker thread is still running. The cancelled flag is only ever
		// set to true on this instance, and stopSelf asks the service to stop.
		if ((intent != null) && ("com.tellera.radio.costarica.Shoutcastradio_1581536429_1eca3bc314.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			this.cancelled = true;
			if (this.playlistFile != null) {
				this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
