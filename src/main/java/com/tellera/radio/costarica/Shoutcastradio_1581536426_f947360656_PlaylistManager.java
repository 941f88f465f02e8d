/*
 * Runs playlist work on the IntentService worker thread: a load intent reads a playlist file and
 * checks its age, an expand intent builds a fuller playlist from the current one plus four
 * string-array resources, and a save intent writes the current playlist to a file. Each step
 * records a PlaylistStatus both in a field and in private shared preferences, so other code can
 * query progress through the static helpers without a service reference. Results go out as local
 * broadcasts, and the loaded or expanded playlist is kept in a static field. A cancel intent is
 * caught in onStartCommand so it can stop work already running.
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

public class Shoutcastradio_1581536426_f947360656_PlaylistManager extends IntentService
{
	/**
	 * Every ACTION_ and BROADCAST_ string starts with the value returned by getActionPrefix; the
	 * EXTRA_ strings do not.
	 */
	public static final String ACTION_LOAD = "com.tellera.radio.costarica.Shoutcastradio_1581536426_f947360656.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.tellera.radio.costarica.Shoutcastradio_1581536426_f947360656.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.tellera.radio.costarica.Shoutcastradio_1581536426_f947360656.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.tellera.radio.costarica.Shoutcastradio_1581536426_f947360656.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_STATUS = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED = 
			"com.tellera.radio.costarica.Shoutcastradio_1581536426_f947360656.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.tellera.radio.costarica.Shoutcastradio_1581536426_f947360656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.tellera.radio.costarica.Shoutcastradio_1581536426_f947360656.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
			"com.tellera.radio.costarica.Shoutcastradio_1581536426_f947360656.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = 
			"com.tellera.radio.costarica.Shoutcastradio_1581536426_f947360656.PlaylistManager.broadcast.ERROR";
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
	 * the main thread; it holds the loader of the latest load, or a loader wrapping the playlist
	 * during a save.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static so it outlives the service instance; broadcastPlaylistLoaded and
	 * broadcastPlaylistExpanded replace it, and expand and save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Mirrors the value in preferences; the broadcasts send its name as EXTRA_STATUS, so it must
	 * be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel intent on the main thread and checked on the worker thread after a load and
	 * before an expansion.
	 */
	private volatile boolean cancelled;
	
	private static final String PREFS_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536426_f947360656.PlaylistManager";
	private static final String STATUS_KEY = "STATUS"; 
	
	public static String getActionPrefix()
	{
		return PREFS_NAME + ".";
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		// Reads the stored status, not a field, so it works with no service instance; a status
		// left by an earlier run holds until overwritten.
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when the preferences or the key are absent; a stored string naming no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			if (preferences.contains(STATUS_KEY))
			{
				status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Returns an Intent that loads the given playlist file, whatever its age.
	 */
	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536426_f947360656_PlaylistManager.class);
		intent.putExtra(Shoutcastradio_1581536426_f947360656_PlaylistManager.EXTRA_FILENAME, fileName);
		// A max age of 0 makes loadPlaylist skip the staleness check.
		intent.putExtra(Shoutcastradio_1581536426_f947360656_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Shoutcastradio_1581536426_f947360656_PlaylistManager()
	{
		super("Shoutcastradio_1581536426_f947360656_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader used for saving is left alone, so a save in progress is not marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
		{
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Runs on the single worker thread, one queued intent at a time.
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Default when the extra is absent: 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						24 * 60 * 60 * 1000);
				if (fileName != null && !"".equals(fileName))
				{
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation wins over a result: a playlist that did load is dropped and
					// receivers get an error with CANCELLED_LOADING.
					if (cancelled || playlistFile != null && playlistFile.isCancelled() || expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null)
					{
						broadcastPlaylistLoaded(fileName, playlist);
					}
					else
					{
						// Reached for a stale, missing or failed file; loadPlaylist has already
						// set the status that goes out with this broadcast.
						broadcastPlaylistNotLoaded(fileName);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works from the static current playlist, so a successful load or
				// setCurrentPlaylist must come first.
				Playlist loadedPlaylist = currentPlaylist;
				String playlistId = null;
				Playlist expandedPlaylist = null;
				if (loadedPlaylist != null)
				{
					playlistId = loadedPlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test when the flag is true; savePlaylist then
					// rejects it and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(saveFilename) && 
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
						return;
					}
					else if (loadedPlaylist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// Stored in the field so onStartCommand and onDestroy can cancel it
							// while expand runs.
							expander = new Playlist.PlaylistExpander(loadedPlaylist.id, 
									loadedPlaylist.name);
							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies the metadata so the expanded playlist keeps the loaded
								// one's description, author, genre and source.
								expander.description = loadedPlaylist.description;
								expander.author = loadedPlaylist.author;
								expander.genre = loadedPlaylist.genre;
								expander.source = loadedPlaylist.source;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Checked after expand returns, so a cancelled expansion discards whatever it
					// built.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService hears first; broadcastPlaylistExpanded then makes the
						// expanded list current, so a later save writes it.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						if (saveAfterExpanding)
						{
							// Runs on the same worker thread, so status moves EXPANDED, then
							// SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, saveFilename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current; a null playlist or file name ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, 
						intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches a load or expansion
     * already running; the cancel intent still goes to super and later reaches onHandleIntent,
     * which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // onDestroy then cancels again any loader or expander still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
	
	/**
	 * Returns a playlist only if the loader neither was cancelled nor failed and the file is
	 * fresh. With a max age of 86,400,000, a timestamp two hours old gives age 7,200,000 and
	 * FRESH; 25 hours old, or a timestamp after now (negative age), gives STALE and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null)
		{
			try
			{
				// The time is taken before loading, so the time spent loading does not add to the
				// file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled, non-failed loader sets no status here, so it stays LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
				{
					long age = now - playlistFile.timestamp;
					// a max age of zero or less never makes the file stale
					if (maxAgeMillis <= 0 || 
							age >= 0 && age <= maxAgeMillis)
					{
						// If the loader was cancelled, status stays LOADING; if it failed, it is
						// ERROR_LOADING. Either way null is returned.
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistFile.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// Caught before IOException, its superclass, so receivers can tell a missing file
				// from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	
	/**
	 * Success means save returned without an IOException; otherwise ERROR_SAVING is broadcast with
	 * the file name, which may be null.
	 */
	private void savePlaylist(Playlist playlist, String saveFilename)
	{
		boolean success = false;
		if (playlist != null 
				&& saveFilename != null && !"".equals(saveFilename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces the load loader in the field; with status SAVING, onDestroy does not cancel
			// it.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile != null)
			{
				try
				{
					playlistFile.save(this, saveFilename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(saveFilename);
					success = true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (!success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFilename, null);
		}
	}

	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// commit writes synchronously, so readStatus sees the new value as soon as this returns.
		saveStatus(STATUS_KEY, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(String fileName, Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before AudioService and receivers are told, so a receiver calling
			// getCurrentPlaylist gets this playlist.
			currentPlaylist = playlist;
			AudioService.onPlaylistLoaded(playlist);
			intent.putExtra(EXTRA_FILENAME, fileName);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist expandedPlaylist)
	{
		if (expandedPlaylist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = expandedPlaylist;
			intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}	

	private void broadcastPlaylistSaved(String saveFilename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, saveFilename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Every caller sets the status first, since it is read here; file name and id are added only
	 * when non-null, so receivers see absent extras instead.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
		{
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
}
