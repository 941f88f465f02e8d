/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the current playlist in a static field shared with AudioService and other callers.
 * onHandleIntent picks the work from the action suffix added to getActionPrefix() and records each
 * step through setStatus. setStatus also writes the status to private SharedPreferences, so the
 * static readStatus helpers can query it from any Context. Results go out as local broadcasts. A
 * CANCEL intent is acted on in onStartCommand on the main thread, where it flags the loader and
 * expander the worker thread is using; the volatile fields carry that shared state between the two
 * threads.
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
 * PlaylistManager is an IntentService which loads and saves playlists. It also
 * Expands Playlists and broadcasts the status of playlist management
 * to enable the UI to update.
 * @see android.app.IntentService
 */
public class Shoutcastradio_1581536426_0a4130b104_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance; LOAD and EXPAND replace it, SAVE writes it
     * out, and the static accessors read or set it from other code.
     */
    private static Playlist playList;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * In-memory copy of the last status; broadcastError puts it in the intent, so setStatus must
     * run before every error broadcast or receivers get the previous status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set in onStartCommand on CANCEL and never cleared here, so it stays true for the rest of
     * this service instance's life and fails every later LOAD or EXPAND as cancelled.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1581536426_0a4130b104_PlaylistManager() {
        super("Shoutcastradio_1581536426_0a4130b104_PlaylistManager");
    }

    /**
     * Actions and broadcasts are this prefix plus a suffix such as action.LOAD or broadcast.ERROR;
     * extra keys use their own fixed prefix instead.
     */
    public static String getActionPrefix() {
        return "com.tellera.radio.costarica.Shoutcastradio_1581536426_0a4130b104"+".PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return playList;
    }

    static void setCurrentPlaylist(Playlist p) {
        playList = p;
    }

    /**
     * Returns a playlist only if the load ended without cancel or failure and passed the age
     * check; every other path returns null and leaves the reason in status. Example: with
     * max_age_millisecs 86,400,000 and a timestamp 90,000,000 ms before now, age exceeds the limit
     * and the status becomes STALE. A max age of zero or less skips the check, and a negative age
     * (timestamp after now) also counts as stale.
     */
    private Playlist loadPlaylist(String loc, long max_age_millisecs) {
        // Kept in the field so onStartCommand and onDestroy can cancel it from the main thread
        // while the load runs.
        loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader l = loader;
        if (l != null) {
            try {
                // Taken before load, so time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                l.load(this, loc);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    if (max_age_millisecs > 0 && (age < 0 || age > max_age_millisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    Playlist p = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    return p;
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                return null;
            } catch (FileNotFoundException e) {
                // No return here: control reaches the final return null, with NOT_FOUND kept as
                // the status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return null;
    }

    /**
     * Writes every change to preferences so the status outlives this instance and readStatus can
     * see it; the field copy feeds broadcastError.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(
                "com.tellera.radio.costarica.Shoutcastradio_1581536426_0a4130b104" +
                        ".PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();
            if (ed != null) {
                ed.putString(name, status.name());
                // commit writes synchronously, so a readStatus call made right after sees the new
                // value.
                ed.commit();
            }
        }
    }

    /**
     * Gives UNKNOWN when no status was ever stored. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = cw.getSharedPreferences(
                "com.tellera.radio.costarica.Shoutcastradio_1581536426_0a4130b104" +
                        ".PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            String s = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            ret = PlaylistStatus.valueOf(s);
        }
        return ret;
    }

    /**
     * A null playlist, or a null or empty location, fails at once with ERROR_SAVING. Otherwise the
     * status goes SAVING then SAVED or ERROR_SAVING, and each result is broadcast with the
     * location.
     */
    private void savePlaylist(Playlist p, String loc) {
        if (p == null || loc == null || "".equals(loc)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(loc, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Reuses the loader field for the save, which is why onDestroy leaves the loader alone
        // while status is SAVING.
        loader = new Playlist.PlaylistLoader(p);
        if (loader != null) {
            try {
                loader.save(this, loc);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(loc);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(loc, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String loc) {
        Intent i = new Intent();
        i.setAction(getActionPrefix()+"broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", loc);
        localBroadcastManager.sendBroadcast(i);
    }

    private void broadcastError(String loc, String id) {
        Intent i = new Intent();
        i.setAction(getActionPrefix()+"broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", status.name());
        if (loc != null) {
            i.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", loc);
        }
        if (id != null) {
            i.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * MAX_AGE_MILLISECS is 0 here, which turns off the staleness check in loadPlaylist, unlike the
     * one-day default used when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String loc) {
        Intent i = new Intent(getActionPrefix()+"action.LOAD", null, context,
                Shoutcastradio_1581536426_0a4130b104_PlaylistManager.class);
        i.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", loc);
        i.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
    }
    /**
     * These helpers read the stored status, not the field, so they work from any ContextWrapper
     * without a service instance.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus s = readStatus(cw);
        return s == PlaylistStatus.LOADING ||
                s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus s = readStatus(cw);
        return s == PlaylistStatus.SAVING ||
                s == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancelling is skipped during SAVING, so a save running through the shared loader field
        // is not marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status, if it is still pending or running.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix()+"action.LOAD").equals(action)) {
                // Set before the filename is checked, so readers see LOADING as soon as the
                // request starts.
                setStatus(PlaylistStatus.LOADING);
                String location = intent
                        .getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
                // When the extra is absent the default is 24 * 60000 * 60 = 86,400,000 ms, one
                // day.
                long max_age = intent
                        .getLongExtra("com.tellera.radio.costarica.PlaylistManager"
                                        +".extra.MAX_AGE_MILLISECS",
                                24 * 60000L * 60L);
                if (location == null || "".equals(location)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(location, null);
                    return;
                }
                Playlist p = loadPlaylist(location, max_age);
                // Checked after loading because a CANCEL handled on the main thread can arrive
                // mid-load; any of the three cancel signals turns the result into
                // CANCELLED_LOADING even when a playlist was read.
                if (!cancelled
                        && (loader == null || !loader.isCancelled())
                        && (expander == null || !expander.isCancelled())) {
                    if (p != null) {
                        if (p != null) {
                            Intent i = new Intent();
                            i.setAction(getActionPrefix()
                                    +"broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist and AudioService are updated before the
                            // broadcast, so receivers that call getCurrentPlaylist see the new
                            // playlist.
                            playList = p;
                            AudioService.onPlaylistLoaded(p);
                            i.putExtra("com.tellera.radio.costarica.PlaylistManager"
                                            +".extra.FILENAME",
                                    location);
                            i.putExtra("com.tellera.radio.costarica.PlaylistManager"
                                            +".extra.PLAYLIST_ID",
                                    p.id);
                            localBroadcastManager.sendBroadcast(i);
                        }
                    } else {
                        Intent i = new Intent();
                        i.setAction(getActionPrefix()
                                +"broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Holds the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        i.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS",
                                status.name());
                        i.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME",
                                location);
                        localBroadcastManager.sendBroadcast(i);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(location, null);
                }
            } else if ((getActionPrefix()
                +"action.EXPAND").equals(action)) {
                // Builds a new playlist from the current static one plus four string-array
                // resource ids taken from the extras, using PlaylistExpander.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = playList;
                Playlist p2 = null;
                if (p != null) {
                    int files_id = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager"
                            +".extra.FILES_RES_ID", 0);
                    int titles_id = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager"
                            +".extra.TITLES_RES_ID", 0);
                    int desc_id = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager"
                            +".extra.DESCRIPTIONS_RES_ID", 0);
                    int types_id = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager"
                            +".extra.TRACK_TYPES_RES_ID", 0);
                    String loc = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager"
                            +".extra.FILENAME");
                    // Only an empty filename turns off saving; a null one lets save_after through,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean save_after = !"".equals(loc)
                            && intent.getBooleanExtra(
                            "com.tellera.radio.costarica.PlaylistManager"
                                    +".extra.SAVE_AFTER_EXPANDING",
                            false);

                    // A cancel that arrived before expansion began stops here, before any expander
                    // is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                        return;
                    } else if (p != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before expanding so a CANCEL can reach it.
                            // Description, category, artwork and creator are copied from the
                            // source playlist before expand runs.
                            expander = new Playlist.PlaylistExpander(p.id,
                                    p.title);
                            if (expander != null) {
                                final String[] files = res//NOPMD
                                        .getStringArray(files_id);
                                final String[] titles = res//NOPMD
                                        .getStringArray(titles_id);
                                final String[] descriptions = res//NOPMD
                                        .getStringArray(desc_id);
                                final String[] trackTypes = res//NOPMD
                                        .getStringArray(types_id);
                                expander.description = p.description;
                                expander.category = p.category;
                                expander.artwork = p.artwork;
                                expander.creator = p.creator;
                                p2 = expander.expand(files,
                                        titles, descriptions,
                                        trackTypes).build();
                            }
                        }
                    }
                    // A cancel during expand wins over any built result, so p2 is then dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                        return;
                    } else if (p2 != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist p2. The current playlist is
                        // replaced by p2 just below.
                        AudioService.onPlaylistExpanded(p2);
                        if (p2 != null) {
                            Intent i = new Intent();
                            i.setAction(getActionPrefix()
                                            +"broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            playList = p2;
                            i.putExtra("com.tellera.radio.costarica.PlaylistManager"
                                            +".extra.PLAYLIST_ID",
                                    p2.id);
                            localBroadcastManager.sendBroadcast(i);
                        }
                        // Saving runs after the EXPANDED broadcast, so listeners get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
                        if (save_after) {
                            savePlaylist(p2, loc);
                        }
                        return;
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, p.id);
                        return;
                    }
                } else {
                    // No current playlist, so the error carries neither a filename nor a playlist
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if ((getActionPrefix()
                    +"action.SAVE").equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING when playList or the filename is
                // missing.
                setStatus(PlaylistStatus.SAVING);
                String loc = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager"
                        +".extra.FILENAME");
                savePlaylist(playList, loc);
            } else if ((getActionPrefix()
                    +"action.CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }


    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier intent is still being handled. The CANCEL intent is still passed to super and queued
     * afterwards, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checking if the service has been asked to stop
        if (intent != null) {
            final String action = intent.getAction();
            if ((Shoutcastradio_1581536426_0a4130b104_PlaylistManager.getActionPrefix()
                    +"action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    //Force Loader to stop
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which makes its own cancel checks on loader and
                // expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
