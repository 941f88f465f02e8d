/*
 * Runs playlist work on the IntentService worker thread. A load intent reads a playlist file
 * through Playlist.PlaylistLoader and checks its age. An expand intent builds a new playlist from
 * the last one plus four string-array resources, and a save intent writes the last playlist to a
 * file. Each outcome goes out as a local broadcast and as a status stored in private
 * SharedPreferences, which the static helpers read back for other components. Cancel is handled on
 * the main thread in onStartCommand through the shared volatile flag, loader and expander, which
 * the worker checks after each step. Expand and save start from the static last playlist, so a
 * load or setLastPlaylist must come first.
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

public class Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts use this longer prefix, while the public extras use the shorter
     * EXTRA_PREFIX, so receivers must match each against its own prefix.
     */
    private static final String ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536427_3e10ed8e33.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.";

    //actions
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    //broadcasts
    private static final String ACTION_BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    //extras
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Derived by dropping the last character, so a prefix ending "PlaylistManager." gives the
     * preferences file name ending "PlaylistManager".
     */
    public static final String PREFERENCES_KEY = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1); //without trailing dot
    public static final String PREFERENCES_KEY_STATUS = "STATUS";

    //local broadcast manager
    private LocalBroadcastManager broadcastManager;

    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * hence volatile. savePlaylist reuses it to hold the saver, so it is not always a loading
     * loader.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Only ever set to true. After a cancel, every later LOAD and EXPAND on this instance reports
     * cancellation, while SAVE does not check it.
     */
    private volatile boolean cancelled;

    /**
     * Mirrors the value stored in preferences. broadcastError reads it to fill EXTRA_STATUS, so it
     * must be set before any error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives the service instance and is shared with AudioService callers through
     * getLastPlaylist and setLastPlaylist.
     */
    private static Playlist lastPlaylist;

    public Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager() {
        super("Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, because that check needs
        // maxAgeMillis > 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // no maximum age
        return intent;
    }    

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before onHandleIntent runs, since every result path sends through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Handled here on the main thread because onHandleIntent runs queued intents one at a
            // time, so a queued cancel would only be seen after the running load or expand had
            // finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    // loadPlaylist and onHandleIntent see this through loader.isCancelled() once
                    // load returns.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The cancel intent is still queued by the superclass; onHandleIntent deliberately ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader field holds the saver, so it is not cancelled and the save is
        // allowed to finish.
        if (!PlaylistStatus.SAVING.equals(status)) {
            //is loading?
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Playlist playlist;

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Stored before any work so that isLoadingOrExpanding reports true from other
                // components while the load runs.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day (86,400,000 ms); createLoadIntent passes
                // 0 to disable it.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L /*1 day = 24 hours * 60 minutes * 60 seconds * 1000 milliseconds */);
                playlist = null;

                // A null or empty name ends with ERROR_LOADING; broadcastError then leaves out the
                // filename extra if the name is null.
                if (filename != null && !"".equals(filename)) {
                    //load
                    playlist = loadPlaylist(filename, maxAgeMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Checked after the load returns. The expander may be left over from an earlier
                // expand on this instance, and a cancelled one here also counts.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    //cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    //loaded
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before AudioService is told and before the broadcast, so
                        // receivers that call getLastPlaylist already get the new playlist.
                        Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager.lastPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    //not loaded
                    //send broadcast with details
                    Intent broadcastIntent = new Intent();
                    // Failed loads use this dedicated broadcast rather than the ERROR one, with
                    // the reason in EXTRA_STATUS.
                    broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                playlist = null;
                // Local snapshot of the static, so the whole expansion works on one playlist even
                // if the static is replaced meanwhile.
                Playlist lastPlaylist = Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager.lastPlaylist;
                String playlistId, filename;
                boolean saveAfterExpanding;

                if (lastPlaylist != null) {
                    playlistId = lastPlaylist.id;

                    // Each missing ID defaults to 0, which getStringArray cannot resolve, so
                    // callers must supply all four array resource IDs.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0), titlesResId, descriptionsResId, trackTypesResId;

                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        //cancelled before even started expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, lastPlaylist.id);
                        return;
                    } else if (lastPlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Stored in the field, not a local, so onStartCommand and onDestroy
                            // can cancel it while expand runs.
                            expander = new Playlist.PlaylistExpander(lastPlaylist.id, lastPlaylist.title);

                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId), titles = resources.getStringArray(titlesResId),
                                        descriptions = resources.getStringArray(descriptionsResId), trackTypes = resources.getStringArray(trackTypesResId);

                                //transfer playlist properties to expander
                                expander.metadata = lastPlaylist.metadata;
                                expander.options = lastPlaylist.options;
                                expander.attributes = lastPlaylist.attributes;
                                expander.extras = lastPlaylist.extras;

                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during expansion discards any playlist that was built and reports
                    // CANCELLED_EXPANDING with the source playlist's id.
                    if (expander != null && expander.isCancelled()) {
                        //cancelled while expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the expanded playlist; the static is replaced with
                        // it only below.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager.lastPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Runs after the EXPANDED broadcast, so the status then moves on to SAVING
                        // and ends at SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            //save
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist has been loaded or set, so the error broadcast carries neither
                    // filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before any check; savePlaylist turns it into ERROR_SAVING if there is no
                // last playlist or no filename.
                setStatus(PlaylistStatus.SAVING);

                Playlist lastPlaylist = Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager.lastPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                //save
                savePlaylist(lastPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                //handled in onStartCommand
            }
        }
    }

    /**
     * Wraps the playlist in a new loader held in the shared field, so onDestroy sees a save in
     * progress. On success it sets SAVED, broadcasts and returns early. Invalid input or an
     * IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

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
     * Returns null for every outcome other than a fresh playlist and leaves the reason in status
     * for the caller's broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                long currentTime, playlistAge = 0;

                // Taken before the load, so time spent loading does not count toward the file's
                // age.
                currentTime = System.currentTimeMillis();

                loader.load(this, filename);

                // A cancel leaves status at LOADING here; the caller's cancel check turns it into
                // CANCELLED_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;    //cancelled or failed while loading
                }

                // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
                // currentTime, the age is 90,000,000, which exceeds the limit, giving STALE. A
                // timestamp in the future gives a negative age, which also counts as stale.
                playlistAge = currentTime - loader.timestamp;
                if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
                    //stale
                    setStatus(PlaylistStatus.STALE);
                    return null;
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return playlist;
    }

    private void broadcastPlaylistSaved(String filename) {
        //send broadcast (ACTION_BROADCAST_PLAYLIST_SAVED)
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        //send broadcast (ACTION_BROADCAST_ERROR)
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the current status field, which each caller sets just before calling this.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Keeps the in-memory field and the stored copy in step. The field feeds broadcasts, and the
     * stored copy feeds the static queries.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFERENCES_KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before the worker goes
                // on to the next step.
                editor.commit();
            }
        }
    }

    //--- static

    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned until the service has stored a status at least once.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);

        if (preferences != null) {
            if (preferences.contains(PREFERENCES_KEY_STATUS)) {
                result = PlaylistStatus.valueOf(preferences.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        // Reads the stored status, not an instance field, so it works from any component even when
        // no service instance exists.
        PlaylistStatus status = getStatus(contextWrapper);
        return (PlaylistStatus.LOADING.equals(status) || PlaylistStatus.EXPANDING.equals(status));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return PlaylistStatus.EXPANDING.equals(status);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (PlaylistStatus.SAVING.equals(status) || PlaylistStatus.EXPANDING.equals(status));
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * Lets a caller provide the playlist for a later expand or save without loading one from a
     * file.
     */
    static void setLastPlaylist(Playlist playlist) {
        Shoutcastradio_1581536427_3e10ed8e33_PlaylistManager.lastPlaylist = playlist;
    }

    /**
     * Exposed so that receivers outside this class can build the action names of these broadcasts.
     */
    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }
}
