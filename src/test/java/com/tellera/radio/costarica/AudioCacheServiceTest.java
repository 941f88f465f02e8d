/*
 * Exercises the audio cache service through its binder, as a station screen uses it. Each test
 * binds a fresh instance through ServiceHost.bindable and switches it to a cache key. It then
 * drives downloads, deletes and key switches, pumping the started intents with
 * ServiceHost.deliverAll or polling with ServiceHost.await before checking item states, cache
 * files and the broadcasts collected in heard. The last two tests drive the same service through
 * screens launched by StationScreenTest.launch. One test runs its own HttpServer so that a
 * download gets an HTML answer.
 */
package com.tellera.radio.costarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The audio cache through the bound AudioCacheService, as a station screen uses it, against the
 * local Icecast.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
    /**
     * Both URLs point at a server on localhost port 8000 that the tests expect to be running; only
     * TRACK is downloaded, while LIVE is only given a state.
     */
    static final String TRACK = "http://localhost:8000/track.mp3";
    static final String LIVE = "http://localhost:8000/radio.mp3";

    /** The AudioCache broadcasts heard since bind, with the ERROR_MESSAGE of an ERROR. */
    private final List<String> heard = new ArrayList<String>();

    /** Binds AudioCacheService as a station screen does, switched to key, and starts listening. */
    @SuppressWarnings("unchecked")
    private AudioCacheService bind(String key)
    {
        // The cast is unchecked because bindable returns a plain IBinder; bindable destroys the
        // instance it bound before, so only this one answers from here on.
        AudioCacheService cache = ((ServiceBinder<AudioCacheService>) ServiceHost.bindable(AudioCacheService.class)).getService();
        cache.switchCacheKey(key);
        // The receiver is registered only after this delivery, so broadcasts sent while the key
        // switch is delivered are not recorded in heard.
        ServiceHost.deliverAll();
        IntentFilter filter = new IntentFilter();
        // Each action is AUDIO_CACHE_BROADCAST plus one of these suffixes; onReceive strips the
        // prefix again, so heard holds entries such as "DELETED".
        for (String event : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR"})
        {
            filter.addAction(StationActivity.AUDIO_CACHE_BROADCAST + event);
        }
        // An IntentFilter matches only intents whose categories it all lists, so the filter
        // carries CATEGORY_DEFAULT in case the broadcasts do.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(cache).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String message = intent.getStringExtra("com.tellera.radio.costarica.extra.ERROR_MESSAGE");
                // An ERROR with a message is recorded as "ERROR " plus the message, for example
                // "ERROR Unacceptable type text/html"; other actions are recorded as the bare
                // suffix.
                heard.add(intent.getAction().substring(StationActivity.AUDIO_CACHE_BROADCAST.length())
                          + ((message != null) ? " " + message : ""));
            }
        }, filter);
        return cache;
    }

    @Test
    public void downloadsTheTrackIntoTheCacheDirectoryThenFindsItThereAndDeletesIt() throws Exception
    {
        AudioCacheService cache = bind("downloads");
        // The first request must be accepted; the download itself only runs when deliverAll hands
        // the started intent to a new service instance.
        assertTrue(cache.startDownload(TRACK));
        ServiceHost.deliverAll();
        File file = new File(cache.getCacheFilePath(TRACK));
        assertEquals(CacheItem.CacheItemState.DOWNLOADED, cache.getCacheItem(TRACK).state);
        // The file must sit directly in the cache directory, not in a folder below it.
        assertEquals(cache.getCachePath(), file.getParent());
        assertTrue(file.length() > 0);

        // No deliverAll here: the expected order in heard needs ALREADY_IN_CACHE to arrive before
        // DELETED, with only the main-looper idling in await to deliver them.
        cache.startDownload(TRACK);
        cache.deleteCacheItem(TRACK);
        // await idles only the main looper, every 20 ms, and fails after 15 seconds if the file or
        // the DELETED broadcast is still missing.
        ServiceHost.await(() -> !file.exists() && heard.contains("DELETED"));
        assertEquals(Arrays.asList("DOWNLOADED", "ALREADY_IN_CACHE", "DELETED"), heard);
        assertFalse(cache.isCacheAvailable(TRACK));
        // The second request was served from the cache, so the service left the foreground.
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void itemsSetBeforeTheFirstKeyAreMergedIntoThatKeysCache()
    {
        // Bound without the bind helper, so the service has no cache key yet when the state is
        // set.
        AudioCacheService cache = ((ServiceBinder<AudioCacheService>) ServiceHost.bindable(AudioCacheService.class)).getService();
        cache.setItemState(LIVE, CacheItem.CacheItemState.READY);
        cache.switchCacheKey("fresh");
        ServiceHost.deliverAll();
        // The item set while no key was chosen must appear in the cache of the first key switched
        // to.
        assertTrue(cache.hasCacheItem(LIVE));
    }

    @Test
    public void anHtmlAnswerEndsInErrorAndACancelledQueuedDownloadEndsCancelled() throws Exception
    {
        // The latch blocks the handler, so the page's answer stays pending while the track is
        // queued and cancelled behind it.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which getAddress reports back for the page
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try
            {
                answer.await();
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // Length -1 sends no body; with text/html as content type the download of the page
            // must end in ERROR.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String page = "http://localhost:" + server.getAddress().getPort() + "/";
        AudioCacheService cache = bind("errors");
        cache.startDownload(page);
        cache.startDownload(TRACK);
        // The cancel is issued while the track's request still waits in the started-services
        // queue, before any downloader has seen it.
        cache.cancelDownload(TRACK);

        // One FileDownloader gets the three requests, as on a device: the track waits behind the page.
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        // Drains every started intent into this one instance with start id 1, instead of
        // ServiceHost's new instance per intent.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
        {
            downloader.onStartCommand(intent, 0, 1);
        }
        // Releasing the latch lets the page answer; the wait below then lasts until the queued
        // track is reported CANCELLED.
        answer.countDown();
        ServiceHost.await(() -> cache.getCacheItem(TRACK).state == CacheItem.CacheItemState.CANCELLED);
        server.stop(0);
        assertEquals(CacheItem.CacheItemState.ERROR, cache.getCacheItem(page).state);
        // Exactly one broadcast: the page's error with its message, and nothing at all for the
        // cancelled track.
        assertEquals(Arrays.asList("ERROR Unacceptable type text/html"), heard);
        assertFalse(new File(cache.getCacheFilePath(TRACK)).exists());
    }

    @Test
    public void theCacheSurvivesASwitchCacheKeyRoundAndTakesInAMergedCacheFile() throws Exception
    {
        AudioCacheService cache = bind("first");
        cache.startDownload(TRACK);
        ServiceHost.deliverAll();
        String path = cache.getCacheFilePath(TRACK);
        cache.switchCacheKey("second");
        ServiceHost.deliverAll();
        // Drops the shared map held for "first", so switching back must rebuild that key's cache
        // from what was saved for it.
        AudioCacheService.putCache("first", null);
        cache.switchCacheKey("first");
        ServiceHost.deliverAll();
        assertTrue(cache.isCacheAvailable(TRACK));
        // The path for a URL stays the same after the key's cache is rebuilt.
        assertEquals(path, cache.getCacheFilePath(TRACK));

        cache.switchCacheKey("second");
        // LIVE is set under "second", so the merge can be checked to keep the items of both keys.
        cache.setItemState(LIVE, CacheItem.CacheItemState.READY);
        ServiceHost.deliverAll();
        assertFalse(cache.isCacheAvailable(TRACK));
        cache.mergeAndDeleteCache("first");
        ServiceHost.deliverAll();
        // getFileStreamPath gives the app-private file named after the key; waiting for it to
        // vanish shows that the merge also deletes the saved cache of "first".
        File saved = cache.getFileStreamPath("first");
        ServiceHost.await(() -> !saved.exists());
        assertTrue(cache.isCacheAvailable(TRACK) && cache.hasCacheItem(LIVE));
    }

    @Test
    public void aStationScreenDownloadsAFileItemKeepsItCachedAcrossARestartAndDeletesIt() throws Exception
    {
        // launch binds a fresh cache service and delivers the playlist work, so row 2 exists and
        // is laid out.
        Shoutcastradio_1581536425_f0fb8bba9a station = StationScreenTest.launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        RecyclerView list = (RecyclerView) station.findViewById(R.id.playlist);
        // The long press opens the row's context menu; the download entry is then picked with a
        // RoboMenuItem carrying MENU_DOWNLOAD.
        StationScreenTest.row(station, 2).performLongClick();
        station.onContextItemSelected(new RoboMenuItem(StationActivity.MENU_DOWNLOAD));
        ServiceHost.deliverAll();
        File file = new File(station.cacheService.getCacheFilePath(TRACK));
        assertTrue(file.exists());
        // description reads row 2's second text line; the " (downloaded)" suffix marks an item the
        // cache holds.
        assertEquals("A short recording (downloaded)", description(list));

        // The app restarts: the shared cache maps are gone and a new service is bound.
        AudioCacheService.putCache(Shoutcastradio_1581536425_f0fb8bba9a.class.getSimpleName(), null);
        // A second launch binds a new service, so the downloaded mark below must come from the
        // cache saved on disk.
        Shoutcastradio_1581536425_f0fb8bba9a again = StationScreenTest.launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        list = (RecyclerView) again.findViewById(R.id.playlist);
        assertEquals("A short recording (downloaded)", description(list));

        StationScreenTest.row(again, 2).performLongClick();
        again.onContextItemSelected(new RoboMenuItem(StationActivity.MENU_DELETE_DOWNLOAD));
        // Waits until both the file is gone and the service no longer reports the track as
        // available.
        ServiceHost.await(() -> !file.exists() && !again.cacheService.isCacheAvailable(TRACK));
        assertEquals("A short recording", description(list));
    }

    @Test
    public void aDownloadThatEndsAfterAnotherStationTookTheServiceIsRecordedInTheFirstStationsCache() throws Exception
    {
        Shoutcastradio_1581536425_f0fb8bba9a first = StationScreenTest.launch(Shoutcastradio_1581536425_f0fb8bba9a.class);
        StationScreenTest.row(first, 2).performLongClick();
        first.onContextItemSelected(new RoboMenuItem(StationActivity.MENU_DOWNLOAD));

        // Another station screen opens before the download runs and binds the same service.
        Robolectric.buildActivity(ShoutcastradioActivity.class).setup();
        // Runs the download and any key switch only now, after the other screen has taken the
        // service.
        ServiceHost.deliverAll();
        String key = Shoutcastradio_1581536425_f0fb8bba9a.class.getSimpleName();
        // Reading the file saved under the first screen's key shows the finished download was
        // recorded there, not under the second screen's key.
        AudioCacheMap saved = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
        saved.load(first, key);
        assertEquals(CacheItem.CacheItemState.DOWNLOADED, saved.getState(TRACK));

        // Built without launch, so the binder and service from before stay in place.
        Shoutcastradio_1581536425_f0fb8bba9a back = Robolectric.buildActivity(Shoutcastradio_1581536425_f0fb8bba9a.class).setup().get();
        ServiceHost.deliverAll();
        assertEquals("A short recording (downloaded)", description((RecyclerView) back.findViewById(R.id.playlist)));
    }

    private static String description(RecyclerView list)
    {
        // Lays the list out at 800 by 1200 so a view holder exists for position 2;
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        list.measure(800, 1200);
        list.layout(0, 0, 800, 1200);
        TextView text2 = (TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(android.R.id.text2);
        return text2.getText().toString();
    }
}
