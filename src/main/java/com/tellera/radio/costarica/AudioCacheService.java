/*
 * An Android service that keeps one active in-memory audio cache and tracks downloads into it.
 * Requests arrive through onStartCommand or the AudioCacheManager methods and are handed to
 * separate services: FileDownloader, AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater.
 * Their results come back as local broadcasts to four inner receivers. Those receivers update item
 * states in currentCache and keep a pending-download set and an active-download counter, which
 * controls the foreground notification; they then re-send AudioCache.broadcast.* events. Maps are
 * keyed by cache file name in a static map that outlives the service; currentKey names the active
 * one, and comparing modified and saved times decides when a save starts.
 */
package com.tellera.radio.costarica;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements AudioCacheManager by passing item queries and state changes to currentCache. Every
 * such method checks currentCache for null, which it becomes in onDestroy, and returns an empty or
 * false result in that case.
 */
public class AudioCacheService extends Service implements AudioCacheManager {

    /**
     * Handles FileDownloader broadcasts. An event changes currentCache only when its cache file
     * name equals currentKey or the URI is already in currentCache. A DOWNLOADED for another cache
     * file is also forwarded to AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String filename = intent.getStringExtra("com.tellera.radio.costarica.extra.AUDIO_CACHE_FILENAME");
            // True only when the request was tagged with the active cache's key, as download()
            // does with AUDIO_CACHE_FILENAME. A missing extra counts as another cache.
            final boolean isCurrentCache = filename != null && filename.equals(currentKey);

            if ("com.tellera.radio.costarica.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra("com.tellera.radio.costarica.extra.FROM_URI");
                // A missing or empty URI is skipped here without returning. Only one action string
                // can match, so no later branch runs anyway.
                if (fromUri != null && fromUri.length() > 0 && (isCurrentCache || currentCache.contains(fromUri))) {
                    final String toPath = intent.getStringExtra("com.tellera.radio.costarica.extra.TO_PATH");

                    currentCache.setState(fromUri, CacheItem.CacheItemState.DOWNLOADING);
                    // Recording the URI means its later DOWNLOADED, CANCELLED or ERROR event
                    // decrements activeDownloadCount. The set holds each URI once, so a repeated
                    // DOWNLOADING for the same URI adds nothing.
                    addPendingDownload(fromUri);

                    broadcastDownloading(fromUri, toPath);
                }
            }

            if ("com.tellera.radio.costarica.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.tellera.radio.costarica.extra.FROM_URI");
                if (fromUri == null || fromUri.length() == 0) {
                    return;
                }

                // Only modify the cache when the request was intended for the current cache file
                // or the item is already known to it.
                if (isCurrentCache || currentCache.contains(fromUri)) {
                    final String toPath = intent.getStringExtra("com.tellera.radio.costarica.extra.TO_PATH");

                    // The flag goes to true together with the DOWNLOADED state. deleteCacheItem
                    // sets it back to false together with READY.
                    currentCache.setFlag(fromUri, true);
                    currentCache.setState(fromUri, CacheItem.CacheItemState.DOWNLOADED);

                    // Trigger the autoplay intent
                    if (intent.getBooleanExtra("com.tellera.radio.costarica.extra.AUTOPLAY", false)) {
                        PendingIntent start = intent.getParcelableExtra("com.tellera.radio.costarica.extra.AUTOPLAY_INTENT");
                        if (start != null) {
                            try {
                                start.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // Only decrement the active count for downloads to the current cache
                    // or downloads this service is waiting for.
                    final boolean decrementActiveDownloads = isCurrentCache || isPending(fromUri);

                    // pendingDownloads goes back to null once empty. isPending and
                    // addPendingDownload both treat null as an empty set.
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    broadcastDownloaded(fromUri, toPath);

                    // Example: two downloads started give activeDownloadCount 2. The first
                    // DOWNLOADED brings it to 1 and keeps the notification. The second brings it
                    // to 0, which starts a save if the cache changed and drops the foreground
                    // notification. Clamping at 0 stops stray events from driving the count
                    // negative.
                    if (decrementActiveDownloads) {
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }

                // The download belongs to another cache file: let the updater record it there.
                if (isCurrentCache == false) {
                    // This also runs when the block above applied, so an item already in
                    // currentCache but requested for another cache file is recorded in both
                    // places. Forwarding needs a non-empty file name, URI and target path.
                    final String toPath = intent.getStringExtra("com.tellera.radio.costarica.extra.TO_PATH");
                    if (filename != null && !filename.isEmpty()
                            && fromUri != null && !fromUri.isEmpty()
                            && toPath != null && !toPath.isEmpty()) {
                        final Intent service = new Intent("com.tellera.radio.costarica.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);

                        if (intent != null) {
                            // All of the downloader's extras are copied first, then the file name,
                            // KEY and PATH are set on top so those three always hold the checked
                            // values.
                            service.putExtras(intent.getExtras());
                        }
                        service.putExtra("com.tellera.radio.costarica.extra.AUDIO_CACHE_FILENAME", filename);
                        service.putExtra("com.tellera.radio.costarica.extra.KEY", fromUri);
                        service.putExtra("com.tellera.radio.costarica.extra.PATH", toPath);

                        ContextCompat.startForegroundService(AudioCacheService.this, service);
                    }
                }
            }

            // Progress only refreshes the notification text and bar; item state, the pending set
            // and the counter are left alone.
            if ("com.tellera.radio.costarica.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUri = intent.getStringExtra("com.tellera.radio.costarica.extra.FROM_URI");
                if (fromUri == null || fromUri.length() == 0) {
                    return;
                }

                if (isCurrentCache || currentCache.contains(fromUri)) {
                    final long bytes = intent.getLongExtra("com.tellera.radio.costarica.extra.PROGRESS_BYTES", 0);
                    final long total = intent.getLongExtra("com.tellera.radio.costarica.extra.TOTAL_BYTES", 0);
                    final String fpath = intent.getStringExtra("com.tellera.radio.costarica.extra.TO_PATH");
                    String fname = "";

                    // Keeps only the text after the last '/', or after the last '\\' if there is
                    // no slash. For example, "/data/cache/a.mp3" becomes "a.mp3". A path with
                    // neither separator is shown whole, and a missing path shows empty text.
                    if (fpath != null) {
                        fname = fpath;
                        int pos = fname.lastIndexOf('/');
                        if (pos < 0) {
                            pos = fname.lastIndexOf('\\');
                        }
                        if (pos >= 0) {
                            fname = fname.substring(pos + 1);
                        }
                    }

                    // The builder is shared, so the progress set here stays on it until changed.
                    // download() later builds from it with only the text reset.
                    final Notification notification = getNotificationBuilder()
                            .setContentText(fname)
                            .setProgress((int)total, (int)bytes, false)
                            .build();

                    // Using the same id that startForeground used updates the foreground
                    // notification in place instead of adding a second one.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }

            // Cancellation sets the CANCELLED state. The pending entry is removed and the counter
            // lowered only for the current cache or a pending URI, and no DOWNLOADED broadcast is
            // sent.
            if ("com.tellera.radio.costarica.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.tellera.radio.costarica.extra.FROM_URI");
                if (fromUri == null || fromUri.length() == 0) {
                    return;
                }

                if (isCurrentCache || currentCache.contains(fromUri)) {
                    currentCache.setState(fromUri, CacheItem.CacheItemState.CANCELLED);

                    // Only decrement the active count for downloads to the current cache
                    // or downloads this service is waiting for.
                    if (isCurrentCache || isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }

            // A non-empty downloader message is relayed with the URI as FILE. Otherwise
            // broadcastError sends a generic error whose FILE is empty. The counter handling
            // matches CANCELLED.
            if ("com.tellera.radio.costarica.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.tellera.radio.costarica.extra.FROM_URI");
                if (fromUri == null || fromUri.length() == 0) {
                    return;
                }

                if (isCurrentCache || currentCache.contains(fromUri)) {
                    currentCache.setState(fromUri, CacheItem.CacheItemState.ERROR);

                    final String errorMessage = intent.getStringExtra("com.tellera.radio.costarica.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        final Intent error = new Intent();

                        error.setAction("com.tellera.radio.costarica.AudioCache.broadcast.ERROR");
                        error.addCategory(Intent.CATEGORY_DEFAULT);
                        error.putExtra("com.tellera.radio.costarica.extra.ERROR_MESSAGE", errorMessage).putExtra("com.tellera.radio.costarica.extra.FILE", fromUri);

                        localBroadcastManager.sendBroadcast(error);
                    }
                    else {
                        broadcastError();
                    }

                    // Only decrement the active count for downloads to the current cache
                    // or downloads this service is waiting for.
                    if (isCurrentCache || isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts only to the outcome of the save it is waiting for, named by savingFileName. Each
     * outcome clears savingFileName, so startSaver accepts the next save of that file.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.tellera.radio.costarica.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String filename = intent.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    // Only a successful save moves lastSavedTime. After a cancelled or failed
                    // save, isCacheModified stays true and the next saveCacheIfChanged tries
                    // again.
                    lastSavedTime = System.currentTimeMillis();

                    broadcastSaved(filename);
                    savingFileName = "";

                    if (pendingKey != null && pendingKey.length() > 0) {
                        loadCache(pendingKey);
                        pendingKey = "";
                    }
                }
            }
            else if ("com.tellera.radio.costarica.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    broadcastCancelled(filename);

                    savingFileName = "";

                    if (pendingKey != null && pendingKey.length() > 0) {
                        loadCache(pendingKey);
                        pendingKey = "";
                    }
                }
            }
            else if ("com.tellera.radio.costarica.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    broadcastError();

                    savingFileName = "";

                    if (pendingKey != null && pendingKey.length() > 0) {
                        loadCache(pendingKey);
                        pendingKey = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results for two kinds of request, told apart by the
     * MERGE_AND_DELETE extra. A plain load comes from loadCache for the active key. A
     * merge-and-delete load of another file comes from mergeAndDeleteCache.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.tellera.radio.costarica.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    // Merge the current cache into the loaded one and delete the loaded file
                    final boolean merge = intent.getBooleanExtra("com.tellera.radio.costarica.extra.MERGE_AND_DELETE", false);
                    if (merge) {
                        if (filename != null && filename.length() > 0 && !filename.equals(currentKey)) {
                            // The loaded map is taken from the static cacheMap under filename. If
                            // none is registered there, the merge branch does nothing at all.
                            AudioCacheMap cache = getCache(filename);
                            if (cache != null) {
                                if (cache != null) {
                                    cache.deleteListener = deleteCallback;
                                    cache.statusListener = broadcastingListener;
                                    // The current items are merged into the loaded map. That map
                                    // then becomes currentCache and is registered under
                                    // currentKey, so the active key now refers to the combined
                                    // map.
                                    if (cache != currentCache && currentCache != null) {
                                        cache.mergeFrom(currentCache);
                                    }
                                    currentCache = cache;
                                    putCache(currentKey, currentCache);
                                }
                                // The source file is deleted in the background and its name is
                                // flagged not found, so mergeAndDeleteCache will not request it
                                // again. Its entry is also dropped from cacheMap.
                                final File file = getFileStreamPath(filename);
                                final String fname = file.getAbsolutePath();
                                if (file.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public void onResult(boolean deleted) {
                                        }
                                    }).execute(fname);
                                }
                                markNotFound(AudioCacheService.this, filename);

                                if (filename != null && filename.length() > 0 && cacheMap != null) {
                                    cacheMap.remove(filename);
                                }

                                // Marking the cache modified makes the next saveCacheIfChanged
                                // write the combined map under currentKey.
                                lastModifiedTime = System.currentTimeMillis();

                                broadcastLoaded(filename);
                            }
                        }
                    }
                    else if (filename.equals(currentKey)) {
                        // A plain LOADED is applied only for the key that is still active; a load
                        // for a key switched away from is ignored. Since currentKey already equals
                        // filename, switchCache takes the map registered under it and merges the
                        // items gathered meanwhile into it.
                        switchCache(filename, true);
                        if (filename.equals(pendingKey)) {
                            pendingKey = "";
                        }

                        lastModifiedTime = System.currentTimeMillis();

                        broadcastLoaded(filename);

                        // Cleared last, so a later loadCache of the same file is accepted again.
                        loadingFileName = "";
                    }
                }
            }
            else if ("com.tellera.radio.costarica.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
                if (filename != null && filename.equals(loadingFileName)) {
                    broadcastCancelled(filename);

                    loadingFileName = "";
                }
            }
            else if ("com.tellera.radio.costarica.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                // For a merge request, a missing file is remembered in preferences so it is not
                // asked for again. For the plain load being awaited, it becomes a generic error.
                final String filename = intent.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
                final boolean merge = intent.getBooleanExtra("com.tellera.radio.costarica.extra.MERGE_AND_DELETE", false);
                if (merge) {
                    markNotFound(AudioCacheService.this, filename);
                }
                else if (filename != null && filename.equals(loadingFileName)) {
                    broadcastError();

                    loadingFileName = "";
                }
            }
            else if ("com.tellera.radio.costarica.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
                final boolean merge = intent.getBooleanExtra("com.tellera.radio.costarica.extra.MERGE_AND_DELETE", false);
                // Errors during a merge-and-delete load produce no broadcast and set no not-found
                // flag. A later mergeAndDeleteCache therefore tries that file again.
                if (!merge && filename != null && filename.equals(loadingFileName)) {
                    broadcastError();

                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Receives the outcome of SET_DOWNLOADED requests forwarded for other cache files. A key still
     * pending here is removed and counted down as in FileDownloaderReceiver. On SAVED, DOWNLOADED
     * is broadcast whether or not the key was pending.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.tellera.radio.costarica.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String key = intent.getStringExtra("com.tellera.radio.costarica.extra.KEY");
                if (key != null && key.length() > 0) {
                    final String path = intent.getStringExtra("com.tellera.radio.costarica.extra.PATH");

                    // Fires the autoplay PendingIntent when the broadcast carries one, in the same
                    // way as the downloader path.
                    if (intent.getBooleanExtra("com.tellera.radio.costarica.extra.AUTOPLAY", false)) {
                        PendingIntent start = intent.getParcelableExtra("com.tellera.radio.costarica.extra.AUTOPLAY_INTENT");
                        if (start != null) {
                            try {
                                start.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                    else {
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if ("com.tellera.radio.costarica.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String key = intent.getStringExtra("com.tellera.radio.costarica.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ("com.tellera.radio.costarica.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String key = intent.getStringExtra("com.tellera.radio.costarica.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * These name the save and the load in flight, and empty means none. Each one keeps the same
     * file from being started twice and filters outcome broadcasts to the awaited file.
     */
    private String savingFileName;
    private String loadingFileName;

    /**
     * Both hold System.currentTimeMillis values. Example: a status change at 1000 after a save at
     * 900 makes the cache modified until a SAVED sets lastSavedTime to a later time.
     */
    private long lastSavedTime;
    private long lastModifiedTime;

    /**
     * File name of the active cache, empty until the first switchCacheKey. download() tags
     * requests with it, and the receivers compare incoming AUDIO_CACHE_FILENAME values against it.
     */
    private String currentKey = "";
    private String pendingKey = "";

    /**
     * This map is static, so maps stay in it across service instances in the process. startSaver
     * registers a map here before passing only the file name to AudioCacheSaver. putCache creates
     * the map on first use.
     */
    private static Map<String, AudioCacheMap> cacheMap;
    /**
     * URIs handed to the downloader whose outcome has not arrived yet; null when there are none.
     */
    private Set<String> pendingDownloads;

    LocalBroadcastManager localBroadcastManager;

    /**
     * Rises once per started download through startForegroundNotification and falls once per
     * outcome of a current-cache or pending download. At zero it triggers a conditional save and
     * leaves the foreground state.
     */
    private int activeDownloadCount;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Passed as the first constructor argument of every AudioCacheMap this service creates.
     */
    private static final int MAX_CACHE_SIZE = 1024;

    static int getMaxCacheSize() {
        return MAX_CACHE_SIZE;
    }

    /**
     * Given to every map this service installs, so deletions reported by a map become a DELETED
     * broadcast or an error message naming the path.
     */
    private AudioCacheMap.FileDeleteListener deleteCallback = new AudioCacheMap.FileDeleteListener() {
        @Override
        public void onFileDeleted(String key, String path, boolean ok) {
            if (ok) {
                broadcastDeleted(key, path);
            }
            else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Created at construction, so the field is set before onCreate. Its status listener is
     * attached only in onCreate.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(getMaxCacheSize(), deleteCallback);

    /**
     * Attached to whichever map is current. Each status change marks the cache modified,
     * broadcasts STATUS_CHANGE and is passed on to statusListener when one is set.
     */
    private StatusListener broadcastingListener = new StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.CacheItemState state) {
            lastModifiedTime = System.currentTimeMillis();
            broadcastStatusChanged(key, state);
            if (statusListener != null) {
                statusListener.onStatusChanged(key, state);
            }
        }
    };

    private StatusListener statusListener;

    /**
     * Built once and reused for all download notifications on the audio_cache channel.
     * setOnlyAlertOnce keeps repeated progress updates from alerting again, and setOngoing keeps
     * the notification from being swiped away.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Each call counts one more active download. startForeground with the same id replaces the
     * notification, so several downloads share a single one.
     */
    private void startForegroundNotification(Notification notification) {
        activeDownloadCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * A null or empty key is ignored, and a null cache removes the entry. ConcurrentHashMap
     * rejects null values, which the remove branch avoids.
     */
    public static void putCache(String key, AudioCacheMap cache) {
        if (key == null || key.length() <= 0) return;

        if (cacheMap == null) {
            cacheMap = new ConcurrentHashMap<>();
        }
        if (cacheMap != null) {
            if (cache != null) {
                cacheMap.put(key, cache);
            }
            else {
                cacheMap.remove(key);
            }
        }
    }

    /**
     * Returns null for a null or empty key, or before any putCache has created the map.
     */
    public static AudioCacheMap getCache(String key){
        if (key != null && key.length() > 0 && cacheMap != null) {
            return cacheMap.get(key);
        }
        return null;
    }

    /**
     * Writes notfound_<filename> into the AudioCacheService preferences, the same key
     * mergeAndDeleteCache reads. apply() commits in the background.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + filename, true);
                editor.apply();
            }
        }
    }

    /**
     * Registers the map in cacheMap under filename and starts AudioCacheSaver with only the file
     * name. A repeat request for the file already being saved is dropped. A different file name
     * replaces savingFileName, so outcomes of the earlier save are then ignored by
     * AudioCacheSaverReceiver.
     */
    private void startSaver(String filename, AudioCacheMap cache) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (cache == null) {
            return;
        }
        if (!filename.equals(savingFileName)) {
            final Intent service = new Intent(this, AudioCacheSaver.class);
            putCache(filename, cache);
            service.putExtra("com.tellera.radio.costarica.extra.FILENAME", filename);
            savingFileName = filename;
            ContextCompat.startForegroundService(this, service);
        }
    }

    // Switch to the cache for the given key:
    // - If a cache exists for the key, use it (optionally merging the current cache into it)
    // - Otherwise create a new one (with the same optional merge) and start loading it from disk
    private void switchCache(String key, boolean merge) {
        // Example: switching from key A to a new key B with merge false leaves A's map in cacheMap
        // (switchCacheKey stored it), installs an empty map for B, and asks the loader for file B.
        AudioCacheMap cache = getCache(key);
        if (cache == null) {
            AudioCacheMap collected = currentCache;
            currentCache = new AudioCacheMap(getMaxCacheSize(), deleteCallback);
            if (merge && collected != null) {
                currentCache.mergeFrom(collected);
            }
            currentCache.statusListener = broadcastingListener;
            putCache(key, currentCache);

            // Try loading the disk cache
            loadCache(key);

        }
        else {
            // The listeners are attached again because onDestroy clears them on the map that was
            // current, and that map may still sit in cacheMap.
            cache.deleteListener = deleteCallback;
            cache.statusListener = broadcastingListener;
            if (merge && currentCache != null && cache != currentCache) {
                cache.mergeFrom(currentCache);
            }
            currentCache = cache;
        }
        // currentKey changes only after the map is installed. The loader's LOADED broadcast for
        // this key is then accepted by AudioCacheLoaderReceiver.
        currentKey = key;
    }

    final void loadCache(String filename) {
        // Starts AudioCacheLoader unless that same file is already loading. loadingFileName stays
        // set until the loader receiver sees LOADED, CANCELLED or an error for it.
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFileName)) {
            final Intent service = new Intent(this, AudioCacheLoader.class);
            service.putExtra("com.tellera.radio.costarica.extra.FILENAME", filename);
            loadingFileName = filename;
            startService(service);

            if (filename.equals(pendingKey)) {
                pendingKey = "";
            }
        }
    }

    private void saveCacheIfChanged() {
        // Saves the active map under currentKey only when it changed after the last successful
        // save. Called when active downloads reach zero and from onDestroy.
        if (isCacheModified()) {
            System.currentTimeMillis();

            switchCacheSave();
        }
    }

    private boolean isCacheModified() {
        return lastModifiedTime > lastSavedTime;
    }

    private void switchCacheSave() {
        startSaver(currentKey, currentCache);
    }

    /**
     * ArraySet keeps one entry per URI, so adding a URI that is already pending is harmless.
     */
    private void addPendingDownload(String uri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(uri);
    }

    final boolean isPending(String uri) {
        // Handles both a null set and a null URI by returning false.
        return (pendingDownloads != null && uri != null && pendingDownloads.contains(uri));
    }

    private void saveCache(String filename) {
        // Saves currentCache under the given name, which may differ from currentKey when
        // SAVE_CACHE names a file. startSaver then also registers the current map under that name
        // in cacheMap.
        startSaver(filename, currentCache);
    }

    private void broadcastDownloading(String fromUri, String toPath) {
        final Intent intent = new Intent();

        intent.setAction("com.tellera.radio.costarica.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.costarica.extra.FROM_URI", fromUri);
        intent.putExtra("com.tellera.radio.costarica.extra.TO_PATH", toPath);

        // All AudioCache.broadcast.* events go through LocalBroadcastManager, so they reach only
        // receivers inside this app's process.
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * download() sends this instead of starting a transfer when the file for the item is already
     * on disk.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        final Intent intent = new Intent();

        intent.setAction("com.tellera.radio.costarica.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.costarica.extra.FROM_URI", fromUri);
        intent.putExtra("com.tellera.radio.costarica.extra.TO_PATH", toPath);

        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        final Intent intent = new Intent();

        intent.setAction("com.tellera.radio.costarica.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.costarica.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        final Intent intent = new Intent();

        intent.setAction("com.tellera.radio.costarica.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.costarica.extra.FROM_URI", fromUri);
        intent.putExtra("com.tellera.radio.costarica.extra.TO_PATH", toPath);

        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath) {
        final Intent intent = new Intent();

        intent.setAction("com.tellera.radio.costarica.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.costarica.extra.FROM_URI", fromUri);
        intent.putExtra("com.tellera.radio.costarica.extra.TO_PATH", toPath);

        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        final Intent intent = new Intent();

        intent.setAction("com.tellera.radio.costarica.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.costarica.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        final Intent intent = new Intent();

        intent.setAction("com.tellera.radio.costarica.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.costarica.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The state is sent as its enum name, so receivers compare strings. A null status would throw
     * at name().
     */
    private void broadcastStatusChanged(String filename, CacheItem.CacheItemState status) {
        final Intent intent = new Intent();

        intent.setAction("com.tellera.radio.costarica.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.costarica.extra.STATUS", status.name());
        intent.putExtra("com.tellera.radio.costarica.extra.FILE", filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        final Intent intent = new Intent();

        intent.setAction("com.tellera.radio.costarica.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.costarica.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.tellera.radio.costarica.extra.FILE", fromUri);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * A generic error with an empty FILE extra, used where no message is available.
     */
    final void broadcastError() {
        final Intent intent = new Intent();

        intent.setAction("com.tellera.radio.costarica.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.tellera.radio.costarica.extra.FILE", "");

        localBroadcastManager.sendBroadcast(intent);
    }

    /* lifecycle */

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a new ServiceBinder wrapping this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        // Sets up broadcasting, the notification channel and the four receivers. Each receiver is
        // registered only while its field is null, so the same object never registers one twice.
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (android.app.NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. This one is low importance, hidden on the
        // lock screen, and has no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // A missing map or the shared EMPTY instance is replaced with a fresh map before the
        // listener is attached, so the listener never ends up on EMPTY.
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(getMaxCacheSize(), deleteCallback);
        }
        currentCache.statusListener = broadcastingListener;

        // Register (once) for receiving any FileDownloader broadcasts
        if (downloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.tellera.radio.costarica.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.tellera.radio.costarica.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.tellera.radio.costarica.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.tellera.radio.costarica.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.tellera.radio.costarica.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        // Register (once) for receiving any AudioCacheSaver broadcasts
        if (saverReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.tellera.radio.costarica.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.tellera.radio.costarica.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.tellera.radio.costarica.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);

                // Starts empty so the first save request for any file is accepted.
                savingFileName = "";
            }
        }

        // Register (once) for receiving any AudioCacheLoader broadcasts
        if (loaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.tellera.radio.costarica.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.tellera.radio.costarica.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.tellera.radio.costarica.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.tellera.radio.costarica.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);

                // Starts empty so the first load request for any file is accepted.
                loadingFileName = "";
            }
        }

        // Register (once) for receiving any AudioCacheUpdater broadcasts
        if (updaterReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.tellera.radio.costarica.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.tellera.radio.costarica.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.tellera.radio.costarica.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the final save, so no outcome can reach this instance
        // after currentCache becomes null. The SAVED broadcast for that last save is therefore not
        // handled here.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;

            savingFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveCacheIfChanged();

        // Listeners are detached because this map may stay in the static cacheMap after the
        // service is gone.
        if (currentCache != null) {
            // Stop listening
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the action; START and SET_ITEM only make sure the service is running.
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new intents are pending.
        final String action = intent.getAction();
        if (action.equals("com.tellera.radio.costarica.AudioCache.action.START")) {
            // nothing to do
        }
        else if (action.equals("com.tellera.radio.costarica.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
            // Without a FILENAME extra, the active key is used. If both are empty, saveCache
            // returns without starting anything.
            if ((filename == null || filename.length() == 0) && currentKey != null && currentKey.length() > 0) {
                filename = currentKey;
            }

            final boolean onlyIfChanged = intent.getBooleanExtra("com.tellera.radio.costarica.extra.ONLY_IF_CHANGED", false);
            // With ONLY_IF_CHANGED set, the save is skipped when nothing changed since the last
            // successful save; otherwise it always starts.
            if (!onlyIfChanged || isCacheModified()) {
                saveCache(filename);
            }
        }
        else if (action.equals("com.tellera.radio.costarica.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
            // Same fallback to currentKey as SAVE_CACHE. loadCache ignores an empty name and a
            // file that is already loading.
            if ((filename == null || filename.length() == 0) && currentKey != null && currentKey.length() > 0) {
                filename = currentKey;
            }

            loadCache(filename);
        }
        else if (action.equals("com.tellera.radio.costarica.AudioCache.action.SET_ITEM")) {
            // nothing to do
        }
        else if (action.equals("com.tellera.radio.costarica.AudioCache.action.DOWNLOAD")) {
            final String fromUri = intent.getStringExtra("com.tellera.radio.costarica.extra.FROM_URI");
            final boolean overwrite = intent.getBooleanExtra("com.tellera.radio.costarica.extra.OVERWRITE", false);
            final boolean autoplay = intent.getBooleanExtra("com.tellera.radio.costarica.extra.AUTOPLAY", false);
            final PendingIntent then = intent.getParcelableExtra("com.tellera.radio.costarica.extra.AUTOPLAY_INTENT");

            download(fromUri, overwrite, autoplay, then);
        }
        else if (action.equals("com.tellera.radio.costarica.AudioCache.action.DELETE")) {
            final String fromUri = intent.getStringExtra("com.tellera.radio.costarica.extra.FROM_URI");

            deleteCacheItem(fromUri);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    /* interface */

    @Override
    public final boolean deleteCacheItem(String uri) {
        // Needs a network connection and an item the cache reports available, and then returns
        // true even when the item has no path. An existing file is deleted in the background, and
        // only on success is the item unflagged, set READY and announced as DELETED. If the file
        // is already gone, the reset happens at once without a broadcast.
        if (currentCache != null && uri != null && uri.length() > 0
                && NetworkUtils.isNetworkAvailable() && currentCache.isAvailable(uri)) {
            final String path = currentCache.getFilePath(uri);
            if (path != null && path.length() > 0) {
                final File file = new File(path);
                if (file.exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public void onResult(boolean deleted) {
                            if (deleted) {
                                currentCache.setFlag(uri, false);
                                currentCache.setState(uri, CacheItem.CacheItemState.READY);

                                broadcastDeleted(uri, path);
                            }
                            else {
                                broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    }).execute(path);
                }
                else {
                    currentCache.setFlag(uri, false);
                    currentCache.setState(uri, CacheItem.CacheItemState.READY);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final String getCachePath() {
        if (currentCache != null) {
            return currentCache.getDirectory();
        }
        return "";
    }

    @Override
    public final CacheItem getCacheItem(String uri) {
        if (currentCache != null) {
            // Returns CacheItem.empty() rather than null once currentCache is gone.
            return currentCache.getItem(uri);
        }
        return CacheItem.empty();
    }

    @Override
    public final boolean hasCacheItem(String uri) {
        if (currentCache != null) {
            return currentCache.contains(uri);
        }
        return false;
    }

    @Override
    public final boolean isCacheAvailable(String uri) {
        if (currentCache != null) {
            return currentCache.isAvailable(uri);
        }
        return false;
    }

    @Override
    public final String getCacheFilePath(String uri) {
        if (currentCache != null) {
            return currentCache.getFilePath(uri);
        }
        return "";
    }

    @Override
    public final String getCachedFileName(String uri) {
        if (currentCache != null) {
            return currentCache.getFileName(uri);
        }
        return "";
    }

    // Return true if started (or already available), false otherwise
    @Override
    public final boolean download(String itemKey, boolean overwrite, boolean autoplay, PendingIntent then) {
        // A URI that is already pending returns true without a second request, even when overwrite
        // is set.
        if (isPending(itemKey)) {
            return true;
        }

        if (currentCache != null && itemKey != null && itemKey.length() > 0) {
            // Without overwrite, an item the cache reports available counts as done only if its
            // file still exists. Otherwise it is downloaded again.
            if (!overwrite && currentCache.isAvailable(itemKey)) {
                String path = currentCache.getFilePath(itemKey);
                File file = new File(path);
                if (file.exists()) {
                    currentCache.setState(itemKey, CacheItem.CacheItemState.READY);
                    broadcastAlreadyInCache(itemKey, path);
                    return true;
                }
            }

            // Returns false while offline, before the counter or the notification is touched, so
            // no foreground state is left behind.
            if (!NetworkUtils.isNetworkAvailable()) {
                return false;
            }

            // The counter rises here and falls when the outcome broadcast arrives. The empty text
            // is replaced by file names from PROGRESS updates.
            startForegroundNotification(getNotificationBuilder()
                    .setContentText("")
                    .build());

            currentCache.setState(itemKey, CacheItem.CacheItemState.QUEUED);

            File cacheDir = new File(currentCache.getDirectory());
            cacheDir.mkdirs();

            // The item's path is switched to a temp name before the request is built. TO_PATH
            // below is therefore whatever getFilePath returns for that temp name.
            String partialFilename = currentCache.getTempName(itemKey);

            currentCache.setPath(itemKey, partialFilename);

            final Intent service = new Intent(this, FileDownloader.class);

            // FROM
            service.putExtra("com.tellera.radio.costarica.extra.FROM_URI", itemKey);
            // TO
            service.putExtra("com.tellera.radio.costarica.extra.TO_PATH", currentCache.getFilePath(itemKey));
            // Accept-Header
            service.putExtra("com.tellera.radio.costarica.extra.ACCEPT_HEADER", "audio/*");

            service.putExtra("com.tellera.radio.costarica.extra.AUTOPLAY", autoplay);
            // If the cache is switched before the download finishes, this tag no longer equals
            // currentKey, and FileDownloaderReceiver forwards the result to AudioCacheUpdater.
            service.putExtra("com.tellera.radio.costarica.extra.AUDIO_CACHE_FILENAME", currentKey);

            // TIMESTAMP
            service.putExtra("com.tellera.radio.costarica.extra.TIMESTAMP", System.currentTimeMillis());

            if (then != null) {
                service.putExtra("com.tellera.radio.costarica.extra.AUTOPLAY_INTENT", then);
            }

            service.putExtra("com.tellera.radio.costarica.extra.OVERWRITE", false);

            final ArrayList<String> rejectedTypes = new ArrayList<>();
            rejectedTypes.add("text/html");

            service.putStringArrayListExtra("com.tellera.radio.costarica.extra.UNACCEPTABLE_MIME_TYPES", rejectedTypes);

            startService(service);

            // Added after the request starts; a later DOWNLOADING broadcast adds the same URI
            // again with no effect.
            addPendingDownload(itemKey);

            return true;
        }
        return false;
    }

    @Override
    public final boolean startDownload(String uri) {
        return download(uri, false, false, null);
    }

    @Override
    public final void cancelDownload(String uri) {
        // Only items in QUEUED or DOWNLOADING state lead to a cancel request, tagged with the URI
        // and the active cache file name. The counter is lowered not here but in the receivers
        // when a cancel outcome arrives.
        if (currentCache != null && uri != null && uri.length() > 0) {
            final CacheItem.CacheItemState state = currentCache.getState(uri);
            if (state == CacheItem.CacheItemState.QUEUED || state == CacheItem.CacheItemState.DOWNLOADING) {
                final Intent service = new Intent("com.tellera.radio.costarica.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);

                service.putExtra("com.tellera.radio.costarica.extra.FROM_URI", uri);
                service.putExtra("com.tellera.radio.costarica.extra.TIMESTAMP", System.currentTimeMillis());
                service.putExtra("com.tellera.radio.costarica.extra.AUDIO_CACHE_FILENAME", currentKey);

                startService(service);
            }
        }
    }

    public final void switchCacheKey(String key) {
        // The same key returns at once. The first switch, while currentKey is empty, merges the
        // items gathered so far into the new key's map. Later switches store and save the old map
        // under its own key, then switch without merging. Example: with currentKey "A",
        // switchCacheKey("B") saves A and installs B's map.
        if (key.length() > 0) {
            if (currentCache != null) {
                if (key.equals(currentKey)) {
                    return;
                }

                if (currentKey == null || currentKey.length() <= 0) {
                    switchCache(key, true);
                    return;
                }

                putCache(currentKey, currentCache);
                saveCache(currentKey);
            }
            switchCache(key, false);
        }
    }

    public final void mergeAndDeleteCache(String key) {
        // Skips files already flagged not found, and skips the active key. Otherwise it asks the
        // loader for the file with MERGE_AND_DELETE. AudioCacheLoaderReceiver then merges the
        // current items into it and deletes the file.
        if (key.length() > 0) {
            boolean notFound = false;
            if (key.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean("notfound_" + key, false);
                }
            }
            if (!notFound && !key.equals(currentKey)) {
                final Intent service = new Intent(this, AudioCacheLoader.class);

                service.putExtra("com.tellera.radio.costarica.extra.FILENAME", key);
                service.putExtra("com.tellera.radio.costarica.extra.MERGE_AND_DELETE", true);

                startService(service);
            }
        }
    }

    @Override
    public final void setItemState(String uri, CacheItem.CacheItemState state) {
        // These setters do nothing once currentCache has been cleared in onDestroy.
        if (currentCache != null) {
            currentCache.setState(uri, state);
        }
    }

    @Override
    public final void setItemProgressState(String uri, int progress, CacheItem.CacheItemState state) {
        if (currentCache != null) {
            currentCache.setProgressState(uri, progress, state);
        }
    }

    @Override
    public final void setItemProgress(String uri, int progress) {
        if (currentCache != null) {
            currentCache.setProgress(uri, progress);
        }
    }

    @Override
    public final void setItemFlag(String uri, boolean flag) {
        if (currentCache != null) {
            currentCache.setFlag(uri, flag);
        }
    }
}
