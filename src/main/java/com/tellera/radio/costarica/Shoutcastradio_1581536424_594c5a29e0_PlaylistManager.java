/*
 * Loads, expands and saves a playlist on the worker thread of an IntentService, and reports each
 * step through local broadcasts plus a status kept both in a field and in shared preferences.
 * onHandleIntent dispatches on the action: LOAD reads a file with Playlist.PlaylistLoader and
 * checks its age, EXPAND builds a full playlist from four string-array resources with
 * Playlist.PlaylistExpander, and SAVE writes the current playlist. The last loaded or expanded
 * playlist sits in a static field shared through getCurrentPlaylist and setCurrentPlaylist, and it
 * is the input for EXPAND and SAVE. CANCEL arrives through onStartCommand on the main thread and
 * flags the running loader or expander while onHandleIntent is still working.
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

public class Shoutcastradio_1581536424_594c5a29e0_PlaylistManager extends IntentService {
    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread; every change goes through setStatus so the stored copy follows.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set by CANCEL and never cleared, so LOAD and EXPAND requests handled later by the same
     * instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load and by each save, so a cancel acts on the most recent one.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives the service instance and is shared with callers of getCurrentPlaylist
     * and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1581536424_594c5a29e0_PlaylistManager() {
        // The name given to super is used for the worker thread.
        super("Shoutcastradio_1581536424_594c5a29e0_PlaylistManager");
        // Starts as UNKNOWN and is not stored in preferences until the first setStatus call.
        this.status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while
     * onHandleIntent is still busy with an earlier intent. The CANCEL intent is still passed to
     * super and queued, but onHandleIntent matches no branch for it.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    // The loader is cancelled by setting its state field, while the expander has
                    // its own cancel method.
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, i, i2);
    }

    @Override
    public void onDestroy() {
        // A loader in use while the status is SAVING is left untouched, so only a pending or
        // running load is cancelled, never a save in progress.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each branch first sets an in-progress status and then ends with at least one broadcast whose
     * status extra, where present, is the status set just before it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Resources resources;
        Playlist playlist = null;
        if (intent != null) {
            String action = intent.getAction();
            if ("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
                // The default max age is 86400000 ms, one day; createLoadIntent passes 0 instead,
                // which loadPlaylist treats as no age limit.
                long maxAge = intent.getLongExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename fails before any file access; with null, the error
                // broadcast carries no FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loaded = loadPlaylist(filename, maxAge);
                // Cancellation wins over a result: even a fully loaded playlist is dropped when
                // CANCEL arrived meanwhile, or when the expander kept from an earlier EXPAND
                // reports cancelled.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (loaded != null) {
                    broadcastPlaylistLoaded(loaded, filename);
                    return;
                } else {
                    // The broadcast carries the status loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING. A failed read also leaves ERROR_LOADING.
                    broadcastPlaylistNotLoaded(filename);
                    return;
                }
            } else if ("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the rest of this branch works on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                Playlist current = currentPlaylist;
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = current.id;
                // All four ids must be supplied: 0 is not a valid resource id, and getStringArray
                // throws for it.
                int filesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.tellera.radio.costarica.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME");
                // With an empty filename no save is requested. A null filename still passes this
                // test, so savePlaylist later reports ERROR_SAVING for it when the save flag is
                // true.
                boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra("com.tellera.radio.costarica.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
                // A CANCEL seen before the expander exists skips the resource reads entirely.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                } else if (current != null && (resources = getResources()) != null) {
                    // A new expander replaces any earlier one, so the cancel checks below and
                    // onDestroy act on this expansion; metadata that the constructor does not take
                    // is copied onto it before expand runs.
                    this.expander = new Playlist.PlaylistExpander(current.id, current.name);
                    if (this.expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander currentExpander = this.expander;
                        currentExpander.description = current.description;
                        currentExpander.category = current.category;
                        currentExpander.creator = current.creator;
                        currentExpander.info = current.info;
                        // If build gives null, playlist stays null, and the code below reports
                        // that as ERROR_EXPANDING.
                        playlist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
                // A cancelled expander gives CANCELLED_EXPANDING even when a playlist was built.
                if (this.expander == null || !this.expander.isCancelled()) {
                    if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    // The status is set before the broadcast so receivers that call readStatus see
                    // EXPANDED. AudioService and the broadcast both get the expanded
                    // playlist.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(playlist);
                    // The save runs after the expanded broadcast, so SAVED or ERROR_SAVING follows
                    // as a second broadcast and replaces EXPANDED as the stored status.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again and then SAVED or ERROR_SAVING; a null current
                // playlist or a missing filename goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME"));
            }
        }
    }

    /**
     * This returns a playlist only when it was read and is fresh enough. A cancelled read returns
     * null without changing the status; a failed read sets ERROR_LOADING. The time is taken before reading, so read
     * time does not count toward the age. For example, with maxAge 86400000, a file saved 25 h
     * earlier has an age of 90000000 and is STALE. A timestamp in the future gives a negative age
     * and is also STALE.
     */
    private Playlist loadPlaylist(String str, long maxAge) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, str);
                if (this.loader.isCancelled()) {
                    return null;
                }
                if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                long age = currentTimeMillis - this.loader.timestamp;
                // A maxAge of 0 or less turns off the age check, so any file read without failure
                // counts as FRESH.
                if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                    Playlist loaded = this.loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    return loaded;
                }
                setStatus(PlaylistStatus.STALE);
                return null;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Keeps the field and the stored copy in step; commit writes synchronously, so a readStatus
     * call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    /**
     * Stored as the enum constant's name under the given key, in a private preferences file (mode
     * 0).
     */
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Gives UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
     * the stored text is not the name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager", 0);
        return (sharedPreferences == null || !sharedPreferences.contains("STATUS")) ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * Every action and broadcast string in this class starts with this prefix, ending in its dot;
     * the extra keys use a different prefix.
     */
    public static String getPackagePrefix() {
        return "com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.";
    }

    static Intent createLoadIntent(Context context, String str) {
        Intent intent = new Intent("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1581536424_594c5a29e0_PlaylistManager.class);
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", str);
        // A max age of 0 means a load started through this intent accepts a file of any age.
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading here.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as saving too, because an expansion may be followed by a save in the
        // same intent.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // Static and unsynchronized; the EXPAND branch copies the value into a local once before
        // using it.
        currentPlaylist = playlist;
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        // STATUS carries the status set just before this call, so receivers can tell which step
        // failed; FILENAME and PLAYLIST_ID are added only when non-null.
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory("android.intent.category.DEFAULT");
            // currentPlaylist and AudioService are updated before sending, so a receiver that
            // calls getCurrentPlaylist finds the loaded playlist.
            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", filename);
            intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory("android.intent.category.DEFAULT");
            // Unlike the loaded case, AudioService is not notified here; onHandleIntent calls it
            // before this method.
            currentPlaylist = playlist;
            intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String str) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", str);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String str) {
        Intent intent = new Intent();
        intent.setAction("com.tellera.radio.costarica.Shoutcastradio_1581536424_594c5a29e0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.STATUS", this.status.name());
        // Unlike broadcastError, FILENAME is always put, even when it is null.
        intent.putExtra("com.tellera.radio.costarica.PlaylistManager.extra.FILENAME", str);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skip straight to ERROR_SAVING
        // below.
        if ((playlist == null || filename == null || "".equals(filename)) ? false : true) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a CANCEL during the save sets the state of this saving
            // loader.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                // After an IOException, control falls through to the error status and broadcast
                // below; the success path returns before them.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
}
