/*
 * Runs playlist loading, expanding and saving on the worker thread of an IntentService, chosen by
 * the intent's action, and reports each outcome through local broadcasts. Every step records a
 * status both in memory and in shared preferences, so the static getStatus, isLoading, isSaving
 * and isExpanding helpers can answer other components without binding to the service. The loaded
 * or expanded playlist lives in a static field, and the expand and save actions act on whatever
 * that field holds, so a load or a setCurrentPlaylist call must come first. A cancel request is
 * caught in onStartCommand, which sets a volatile flag and marks the active loader or expander
 * cancelled; onHandleIntent checks these after its long steps.
 */
package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1581536428_c8b38bfecb_PlaylistManager extends IntentService {

    /**
     * Returned by getActionPrefix; every action and broadcast name below begins with this text.
     */
    private static final String ACTION_PREFIX = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager.";

    /**
     * Name of the shared preferences file that holds only the persisted status, under
     * STATUS_VALUE.
     */
    private static final String PREFERENCES_NAME = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager";

    private static final String LOAD_PLAYLIST_ACTION = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager.action.LOAD";
    private static final String EXPAND_PLAYLIST_ACTION = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager.action.EXPAND";
    private static final String SAVE_PLAYLIST_ACTION = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager.action.SAVE";
    private static final String CANCEL_ACTION = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent through the local broadcaster; receivers tell outcomes apart by
     * action and by the STATUS, FILENAME and PLAYLIST_ID extras.
     */
    private static final String PLAYLIST_SAVED_BROADCAST = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_ERROR_BROADCAST = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager.broadcast.ERROR";
    private static final String PLAYLIST_LOADED_BROADCAST = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST = "com.tellera.radio.costarica.Shoutcastradio_1581536428_c8b38bfecb.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys use a shorter prefix than the actions, so senders must use these constants rather
     * than building keys from getActionPrefix.
     */
    private static final String FILENAME_EXTRA = "com.tellera.radio.costarica.PlaylistManager.extra.FILENAME";
    private static final String MAX_AGE_EXTRA = "com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String STATUS_EXTRA = "com.tellera.radio.costarica.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_ID_EXTRA = "com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID";
    private static final String FILES_RES_ID_EXTRA = "com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = "com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = "com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Preference key under which the current status is stored
    private static final String STATUS_VALUE = "STATUS";

    /**
     * Volatile because the worker thread replaces it while onStartCommand and onDestroy read it
     * and mark it cancelled from another thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    /**
     * Also reused as the cancellation target; it keeps the expander from the latest expand
     * request.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;

    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast read it
     * to fill their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a cancel request; no code here clears it, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist outlives the service instance and is shared by every caller of
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1581536428_c8b38bfecb_PlaylistManager() {
        super("Shoutcastradio_1581536428_c8b38bfecb_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness test, because loadPlaylist compares ages only when
     * maxAge is above 0; an intent without this extra would get the 24-hour default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(LOAD_PLAYLIST_ACTION, null, context, Shoutcastradio_1581536428_c8b38bfecb_PlaylistManager.class);
        loadIntent.putExtra(FILENAME_EXTRA, filename);
        loadIntent.putExtra(MAX_AGE_EXTRA, 0L);

        return loadIntent;
    }

    /**
     * Returns the playlist only when the loader succeeds and the data is fresh enough; every other
     * outcome returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String name, long maxAge) {
        Playlist p = null;

        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader == null) {
            return null;
        }

        try {
            // The time is taken before loading, so the age is measured from when the request
            // started.
            long now = System.currentTimeMillis();
            playlistLoader.load(this, name);
            // A cancelled load returns null without changing the status, leaving onHandleIntent to
            // detect the cancel and report CANCELLED_LOADING.
            if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                if (playlistLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }

            long age = now - playlistLoader.timestamp;

            // Example: with maxAge 86,400,000 and a timestamp 100,000,000 ms before now, age
            // exceeds maxAge and the result is STALE with no playlist; a timestamp in the future
            // gives a negative age and is also STALE.
            if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                setStatus(PlaylistStatus.STALE);
            }
            else {
                p = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        }
        catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to be
            // reported as NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return p;
    }

    /**
     * Reads the status persisted by setStatus and falls back to UNKNOWN when no status has been
     * written; values round-trip through the enum's name().
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences appPreferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
        if (appPreferences != null && appPreferences.contains(STATUS_VALUE)) {
            status = PlaylistStatus.valueOf(appPreferences.getString(STATUS_VALUE, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets callers supply the playlist that the expand and save actions will work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Ends in SAVED with a saved broadcast, or in ERROR_SAVING with an error broadcast when the
     * input is missing or the write throws an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The loader wrapping the playlist replaces any earlier loader, and since status is
        // already SAVING, onDestroy will not mark it cancelled.
        playlistLoader = new Playlist.PlaylistLoader(playlist);

        if (playlistLoader == null) {
            return;
        }
        else {
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory field and the preference in step, so the static queries see each change.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_VALUE, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(PLAYLIST_SAVED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(FILENAME_EXTRA, filename);

        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences appPreferences = getSharedPreferences(PREFERENCES_NAME, 0);

        if (appPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = appPreferences.edit();

        if (editor == null) {
            return;
        }

        editor.putString(key, status.name());
        // commit writes synchronously, so a getStatus call made after setStatus returns reads the
        // new value.
        editor.commit();
    }

    /**
     * The current status goes into the STATUS extra so one error action can cover load, expand,
     * save and cancel failures; filename and playlist id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(PLAYLIST_ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(STATUS_EXTRA, status.name());

        if (filename != null) {
            intent.putExtra(FILENAME_EXTRA, filename);
        }

        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = Shoutcastradio_1581536428_c8b38bfecb_PlaylistManager.getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        // EXPANDING counts as loading here.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        // EXPANDING also counts as saving, since an expand request may save the result afterwards.
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcaster must exist before onHandleIntent runs, because every broadcast method
        // uses it; onCreate is called before any intent is handled.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks an unfinished loader cancelled unless a save is in progress, then cancels an
        // unfinished expander.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String
                action = intent.getAction();

        if (LOAD_PLAYLIST_ACTION.equals(action)) {
            // The LOADING status is persisted before the filename is checked, so isLoading reports
            // true for the whole request.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(FILENAME_EXTRA);
            // Without the extra, the max age defaults to 24 hours, 86,400,000 ms.
            long maxAge = intent
                    .getLongExtra(MAX_AGE_EXTRA, 24 * 3600 * 1000);

            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAge);

            // Cancellation found after loading overrides whatever status loadPlaylist set, so
            // receivers see CANCELLED_LOADING.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is replaced before AudioService and the receivers are
                    // told, so getCurrentPlaylist already returns the new playlist when they
                    // react.
                    currentPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastIntent.putExtra(FILENAME_EXTRA, filename);
                    broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }

                return;
            }

            // A null result without a cancel lands here; the STATUS extra carries the reason, such
            // as STALE, NOT_FOUND or ERROR_LOADING.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(STATUS_EXTRA, status.name());
            broadcastIntent.putExtra(FILENAME_EXTRA, filename);
            broadcaster.sendBroadcast(broadcastIntent);
        }
        else if (EXPAND_PLAYLIST_ACTION.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding needs an already loaded or set playlist; with none, the request ends as
            // ERROR_EXPANDING.
            Playlist playlist = currentPlaylist;

            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String playlistId = playlist.id;
            Resources res = null;
            int filesResId = 0;
            int titlesResId = 0;
            int descriptionsResId = 0;
            int trackTypesResId = 0;
            String filename = null;
            boolean saveAfterExpanding = false;
            Playlist expanded = null;

            // Each resource id falls back to 0 when its extra is missing, and getStringArray
            // rejects 0 with Resources.NotFoundException.
            filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
            titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
            descriptionsResId = intent
                    .getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
            trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA,
                    0);
            filename = intent.getStringExtra(FILENAME_EXTRA);
            // A null filename still passes this test, since "".equals(null) is false; savePlaylist
            // then rejects it and reports ERROR_SAVING.
            saveAfterExpanding = ((!"".equals(filename)) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false));

            // A cancel that arrived before this point stops the request before any resources are
            // read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if ((playlist != null) && ((res = getResources()) != null)) {
                // The expander takes the id and name, and the lines below copy the remaining
                // metadata, so the expanded playlist keeps the original's details.
                playlistBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                if (playlistBuilder != null) {
                    String[] files = res.getStringArray(filesResId);
                    String[] titles = res.getStringArray(titlesResId);
                    String[] descriptions = res.getStringArray(descriptionsResId);
                    String[] trackTypes = res.getStringArray(trackTypesResId);

                    playlistBuilder.description = playlist.description;
                    playlistBuilder.imageUrl = playlist.imageUrl;
                    playlistBuilder.author = playlist.author;

                    playlistBuilder.genre = playlist.genre;

                    // expand feeds the four parallel arrays into the builder, and build produces
                    // the new playlist.
                    expanded = playlistBuilder
                            .expand(files, titles, descriptions, trackTypes)
                            .build();
                }
            }

            // Checked after build so a cancel during expand discards the result.
            if ((playlistBuilder != null) && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // EXPANDED is stored before AudioService and the receivers are told, so status queries
            // made while they react already see it.
            if (expanded != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expanded);

                if (expanded != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist replaces the static one, so a later save action writes
                    // the expanded version.
                    currentPlaylist = expanded;
                    broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, expanded.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }

                // The save reuses the filename from this intent and sets its own SAVING, SAVED or
                // ERROR_SAVING status after EXPANDED.
                if (saveAfterExpanding) {
                    savePlaylist(expanded, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
        else if (SAVE_PLAYLIST_ACTION.equals(action)) {
            // With no current playlist, savePlaylist moves this status straight to ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(FILENAME_EXTRA);
            savePlaylist(currentPlaylist, filename);
        }
        else if (CANCEL_ACTION.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests are handled here, on the thread that receives the start commands, rather
        // than waiting in the queue behind the work they should stop.
        if (intent != null && CANCEL_ACTION.equals(intent.getAction())) {
            cancelled = true;

            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (playlistBuilder != null) {
                playlistBuilder.cancel();
            }

            stopSelf();
        }

        // The cancel intent is still queued by super, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
