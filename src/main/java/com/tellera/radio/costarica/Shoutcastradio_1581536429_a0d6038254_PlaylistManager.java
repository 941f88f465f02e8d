/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome to receivers in the same process through LocalBroadcastManager.
 * onHandleIntent dispatches on the intent action. A load reads a file through
 * Playlist.PlaylistLoader and checks its age. An expand builds a new playlist from four
 * string-array resources plus fields copied from the last playlist, and a save writes the last
 * playlist to a file. Every status change goes through setStatus, which also stores it in a
 * private shared-preferences file so that readStatus and the static is* helpers can query
 * progress. The static lastPlaylist carries a playlist from one request to the next, while a
 * cancel request is handled in onStartCommand before it is queued, so it can flag a loader or
 * expander that is still running.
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
 * An {@link IntentService} subclass that loads, expands and saves a playlist in a background
 * thread and passes results back via local broadcasts. The current status is kept in shared
 * preferences.
 */
public class Shoutcastradio_1581536429_a0d6038254_PlaylistManager extends IntentService
{

	private static final String ACTION_LOAD = "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager.action.LOAD";
	private static final String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager.action.EXPAND";

	private static final String PREFS_FILE = "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager";
	private static final String SHARED_PREFS_STATUS_KEY = "STATUS";

	private static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String ACTION_PLAYLIST_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_ERROR = "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager.broadcast.ERROR";
	/**
	 * Static, so it outlives a single service instance. It is set by a successful load, a
	 * successful expand or setLastPlaylist, and it is read by EXPAND and SAVE requests.
	 */
	private static Playlist lastPlaylist = null;
	private LocalBroadcastManager broadcastManager;

	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request, and nothing in this class clears it, so it stays true for the
	 * rest of this instance's life.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader fileLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	public Shoutcastradio_1581536429_a0d6038254_PlaylistManager()
	{
		// IntentService uses this string as the name of its worker thread.
		super("Shoutcastradio_1581536429_a0d6038254_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent returnIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536429_a0d6038254_PlaylistManager.class);
		returnIntent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
		returnIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

		return returnIntent;
	}

	/**
	 * Returns null when the playlist is stale, missing, failed or cancelled. A failed load sets
	 * ERROR_LOADING; a cancelled load that throws nothing leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis)
	{
		Playlist returnPlaylist = null;

		// Kept in a field rather than a local so that onStartCommand and onDestroy can mark it
		// cancelled while load() is still working.
		fileLoader = new Playlist.PlaylistLoader();
		if (fileLoader != null)
		{
			try
			{
				// The time is taken before the load, so the age is measured from when the request
				// started.
				long now = System.currentTimeMillis();

				fileLoader.load(this, fileName);

				if (!fileLoader.isCancelled() && !fileLoader.hasFailed())
				{
					long deltaMillis = (now - fileLoader.timestamp);
					// A max age of 0 or less turns the check off. For example, with maxAgeMillis
					// 60000, a file stamped 10000 ms before now is FRESH, one stamped 70000 ms
					// before now is STALE, and a timestamp later than now gives a negative delta,
					// which is also STALE.
					if (maxAgeMillis <= 0 || ((deltaMillis >= 0) && (deltaMillis <= maxAgeMillis)))
					{
						returnPlaylist = fileLoader.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					} else
					{
						setStatus(PlaylistStatus.STALE);
					}
				} else if (fileLoader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex)
			{
				// This catch must come before the IOException catch, because FileNotFoundException
				// is a subclass of it and Java rejects an unreachable catch clause.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex)
			{
				ex.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return returnPlaylist;
	}

	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = cw.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains(SHARED_PREFS_STATUS_KEY)))
		{
			// saveStatus stores status.name(), which valueOf maps back to the enum constant.
			returnStatus = PlaylistStatus.valueOf(prefs.getString(SHARED_PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return returnStatus;
	}

	public static String getActionPrefix()
	{
		// Every action and broadcast action constant above begins with this prefix. The extra keys
		// do not.
		return "com.tellera.radio.costarica.Shoutcastradio_1581536429_a0d6038254.PlaylistManager.";
	}

	/**
	 * Lets a caller provide the playlist that a later SAVE or EXPAND request will use, without
	 * loading one first.
	 */
	static void setLastPlaylist(Playlist playlist)
	{
		lastPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String fileName)
	{
		// A null playlist, or a null or empty file name, skips straight to the error path at the
		// end.
		if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
		{
			// SAVING is set before the write so that onDestroy leaves this loader running.
			setStatus(PlaylistStatus.SAVING);

			// Replaces any earlier loader in the field, so a cancel request now targets this save.
			fileLoader = new Playlist.PlaylistLoader(playlist);
			if (fileLoader == null)
			{
				return;
			}

			try
			{
				fileLoader.save(this, fileName);

				setStatus(PlaylistStatus.SAVED);

				broadcastPlaylistSaved(fileName);

				// Returning here keeps the success path from falling into the error reporting
				// below.
				return;
			} catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}

		// if we fall through to here there was an error
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		// The value goes both to the in-memory field, used by broadcasts and onDestroy, and to
		// shared preferences, used by the static readers.
		saveStatus(SHARED_PREFS_STATUS_KEY, status);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Created before any onHandleIntent call, and every broadcast method relies on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// stop a running loader unless a save is in progress
		if ((status != PlaylistStatus.SAVING) && (fileLoader != null) && (fileLoader.isPending() || fileLoader.isRunning()))
		{
			fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// Unlike the loader check above, the expander is cancelled whatever the current status is.
		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	private void broadcastPlaylistSaved(String fileName)
	{
		Intent returnIntent = new Intent();
		returnIntent.setAction(ACTION_PLAYLIST_SAVED);
		// Receivers' intent filters must list CATEGORY_DEFAULT, because every category on an
		// intent has to appear in the filter for the intent to match.
		returnIntent.addCategory(Intent.CATEGORY_DEFAULT);

		returnIntent.putExtra(EXTRA_FILENAME, fileName);

		broadcastManager.sendBroadcast(returnIntent);
	}

	/**
	 * Send broadcast saying there was an error.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent returnIntent = new Intent();
		returnIntent.setAction(ACTION_ERROR);
		returnIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Reads the status at send time, so receivers learn which failure happened, for example
		// ERROR_SAVING or CANCELLED_LOADING.
		returnIntent.putExtra(EXTRA_STATUS, status.name());

		if (fileName != null)
		{
			returnIntent.putExtra(EXTRA_FILENAME, fileName);
		}

		if (playlistId != null)
		{
			returnIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(returnIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{

		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				// LOADING is stored before the file name is checked, so isLoadingOrExpanding
				// reports true for the whole request.
				setStatus(PlaylistStatus.LOADING);

				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// This default applies only when the extra is missing; createLoadIntent always
				// puts 0.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if ((fileName == null) || ("".equals(fileName)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(fileName, null);

					return;
				}

				Playlist returnPlaylist = loadPlaylist(fileName, maxAgeMillis);

				// playlistExpander may still hold the expander from an earlier EXPAND handled by
				// this instance, so its cancelled state counts here as well.
				if (cancelled || ((fileLoader != null) && (fileLoader.isCancelled())) ||
						((playlistExpander != null) && (playlistExpander.isCancelled())))
				{
					// The cancelled check wins over whatever loadPlaylist decided, even FRESH, and
					// any loaded playlist is dropped.
					setStatus(PlaylistStatus.CANCELLED_LOADING);

					broadcastError(fileName, null);

				} else
				{
					if (returnPlaylist != null)
					{
						if (returnPlaylist != null)
						{
							Intent returnIntent = new Intent();
							returnIntent.setAction(ACTION_PLAYLIST_LOADED);
							returnIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// lastPlaylist is stored before AudioService and the receivers are
							// told, so getLastPlaylist already returns the new playlist when they
							// react.
							lastPlaylist = returnPlaylist;
							AudioService.onPlaylistLoaded(returnPlaylist);

							returnIntent.putExtra(EXTRA_FILENAME, fileName);
							returnIntent.putExtra(EXTRA_PLAYLIST_ID, returnPlaylist.id);

							broadcastManager.sendBroadcast(returnIntent);
						}
					} else
					{
						// send status broadcast saying playlist was not loaded
						Intent returnIntent = new Intent();
						returnIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						returnIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Here the status is STALE, NOT_FOUND or ERROR_LOADING.
						returnIntent.putExtra(EXTRA_STATUS, status.name());
						returnIntent.putExtra(EXTRA_FILENAME, fileName);

						broadcastManager.sendBroadcast(returnIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// work out which playlist the user wants to expand
				Playlist playlistToExpand = lastPlaylist;
				// The playlist is null when no load, expand or setLastPlaylist has happened in
				// this process.
				if (playlistToExpand == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);

					// if we can't find a playlist, there's nothing we can do
					return;
				}

				final String playlistId = playlistToExpand.id;

				// Callers must supply all four resource-id extras; 0 is the fallback when one is
				// absent, and 0 names no resource.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				Playlist expandedPlaylist = null;

				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A null file name passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(fileName) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				// This flag is checked only once, before the expansion starts; a cancel that
				// arrives during the expansion is caught through playlistExpander.isCancelled()
				// further down.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);

					broadcastError(null, playlistToExpand.id);
					return;
				} else
				{
					if (playlistToExpand != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// Kept in a field so that onStartCommand and onDestroy can cancel it
							// while expand() is running.
							playlistExpander =
									new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
							if (playlistExpander != null)
							{
								// we were able to create a playlist expander
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// The resource arrays supply only the tracks, so the station
								// metadata is copied from the source playlist.
								Playlist.PlaylistExpander expander = playlistExpander;
								expander.description =
										playlistToExpand.description;
								expander.streamUrl =
										playlistToExpand.streamUrl;
								expander.imageUrl =
										playlistToExpand.imageUrl;
								expander.category =
										playlistToExpand.category;

								expandedPlaylist =
										expander.expand(filenames, titles, descriptions, trackTypes).build();
							}
						}
					}
				}

				// Cancellation wins even when expandedPlaylist was already built.
				if ((playlistExpander != null) && (playlistExpander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);

					broadcastError(null, playlistId);
				} else
				{
					if (expandedPlaylist != null)
					{
						// The order is: the status becomes EXPANDED, AudioService is told,
						// lastPlaylist is replaced, the broadcast goes out, and then the optional
						// save moves the status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null)
						{
							Intent returnIntent = new Intent();
							returnIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							returnIntent.addCategory(Intent.CATEGORY_DEFAULT);

							lastPlaylist = expandedPlaylist;

							returnIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

							broadcastManager.sendBroadcast(returnIntent);
						}

						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, fileName);
						}
					} else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						// send error broadcast
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action))
			{
				// A null lastPlaylist makes savePlaylist report ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				// work out which playlist the user wants to save
				savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// the worker is busy with an earlier request. The CANCEL intent still goes to super and
		// reaches onHandleIntent, which ignores it.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
		{
			cancelled = true;

			if (fileLoader != null)
			{
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (playlistExpander != null)
			{
				playlistExpander.cancel();
			}

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	static Playlist getLastPlaylist()
	{
		return lastPlaylist;
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit() writes synchronously; every setStatus call runs on the worker thread.
				editor.commit();
			}
		}
	}

	/**
	 * Returns true if the stored status says a playlist is being expanded.
	 */
	static boolean isExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);

		// The stored value persists, so a status written by an earlier run stays until the next
		// setStatus.
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the stored status says a playlist is being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);

		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Returns true if the stored status says a playlist is being saved or expanded.
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);

		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
}
