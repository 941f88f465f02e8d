/*
 * Runs the same playlist scenarios against each PlaylistManager service in the manifest, which the
 * test requires to number 42. Each manager class uses its own action and extra prefixes, so the
 * code finds them by reflection: helper picks the static load-intent factory, playlist getter or
 * setter by signature. The prefixes are then cut from a load intent's action and from its FILENAME
 * extra. Each check delivers through ServiceHost, collects with listen and compares the action
 * sequence built by actions. cancelQueued pauses a manager's worker looper so that a CANCEL
 * arrives while another intent is still queued.
 */
package com.tellera.radio.costarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** The manager's static method that is a load-intent factory, a playlist getter or setter. */
    static Method helper(Class<?> manager, Class<?> returns, Class<?>... parameters)
    {
        for (Method method : manager.getDeclaredMethods())
        {
            // A match must be static and have exactly this return type and these parameter types
            // in order; for an Intent return the name must also contain "loadintent" in any case,
            // so other static Intent factories taking a Context and a String are passed over.
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
                && Arrays.equals(method.getParameterTypes(), parameters)
                && (returns != Intent.class || method.getName().toLowerCase().contains("loadintent")))
            {
                // Lets the test invoke helpers that are not public.
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError(manager + " has no such helper");
    }

    /** The extras prefix the manager's load intent speaks. */
    static String extraPrefix(Intent load)
    {
        // For an extra key made of a prefix plus "FILENAME" this returns the prefix; get throws if
        // the load intent has no such extra.
        String key = load.getExtras().keySet().stream().filter(k -> k.endsWith("FILENAME")).findFirst().get();
        return key.substring(0, key.length() - "FILENAME".length());
    }

    /** Collects the manager's local broadcasts, as a station screen receives them. */
    static List<Intent> listen(String prefix)
    {
        // Each call registers a new receiver and none is unregistered, so earlier lists for the
        // same prefix keep filling as well.
        List<Intent> received = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" })
        {
            filter.addAction(prefix + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /** Every metadata field and item of a playlist, as one text. */
    static String contents(Playlist playlist) throws IllegalAccessException
    {
        StringBuilder text = new StringBuilder();
        for (Field field : Playlist.metadataFields())
        {
            // Fields come out in metadataFields order as name=value, followed by one
            // url|title|description|type line per item, so two playlists with equal contents give
            // equal text.
            text.append(field.getName()).append('=').append(field.get(playlist)).append('\n');
        }
        for (AudioItem item : playlist.items)
        {
            text.append(item.url).append('|').append(item.title).append('|').append(item.description).append('|').append(item.type).append('\n');
        }
        return text.toString();
    }

    static String actions(List<Intent> broadcasts, String prefix)
    {
        StringBuilder names = new StringBuilder();
        for (Intent intent : broadcasts)
        {
            // With the manager's prefix removed, the result reads like "broadcast.PLAYLIST_SAVED
            // broadcast.PLAYLIST_LOADED".
            names.append(intent.getAction().substring(prefix.length())).append(' ');
        }
        return names.toString().trim();
    }

    /** The PlaylistManagers of the manifest. */
    private List<Class<?>> managers() throws Exception
    {
        List<Class<?>> managers = new ArrayList<Class<?>>();
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services)
        {
            // Managers are picked from the manifest's services by the "PlaylistManager" ending of
            // their class names.
            if (service.name.endsWith("PlaylistManager"))
            {
                managers.add(Class.forName(service.name));
            }
        }
        // The fixed count makes a manager added to or dropped from the manifest fail here.
        assertEquals(42, managers.size());
        return managers;
    }

    private Intent loadIntent(Class<?> manager, String filename) throws Exception
    {
        // Invoked with a null target because the helper is static; the arguments are the
        // application context and the filename.
        return (Intent) helper(manager, Intent.class, Context.class, String.class).invoke(null, app, filename);
    }

    private static String actionPrefix(Intent load)
    {
        // Assumes the load action ends in "action.LOAD" and keeps what comes before it as the
        // manager's action prefix.
        return load.getAction().substring(0, load.getAction().length() - "action.LOAD".length());
    }

    /** The EXPAND intent a station screen sends, after it has seeded the manager's current playlist. */
    private Intent seededExpandIntent(Class<?> manager, Intent load, String filename) throws Exception
    {
        Playlist seed = new Playlist();
        for (Field field : Playlist.metadataFields())
        {
            // Each metadata field gets a String naming it and the manager, such as "title of
            // SomeManager", so a field lost in saving or loading shows up in contents.
            field.set(seed, field.getName() + " of " + manager.getSimpleName());
        }
        // The setter is the static void method taking a Playlist, which seeds the manager's
        // current playlist.
        helper(manager, void.class, Playlist.class).invoke(null, seed);
        String extra = extraPrefix(load);
        // The EXPAND action reuses the load's action prefix; the four resource arrays fill the
        // items, and SAVE_AFTER_EXPANDING makes the expand also write the playlist to filename.
        return new Intent(actionPrefix(load) + "action.EXPAND", null, app, manager)
            .putExtra(extra + "FILES_RES_ID", R.array.playlist_files)
            .putExtra(extra + "TITLES_RES_ID", R.array.playlist_titles)
            .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
            .putExtra(extra + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
            .putExtra(extra + "SAVE_AFTER_EXPANDING", true)
            .putExtra(extra + "FILENAME", filename);
    }

    /** Queues an intent behind the manager's held worker thread, then sends CANCEL, as a user's cancel arrives. */
    private void cancelQueued(Class<?> manager, Intent load, Intent queued)
    {
        Service service = Robolectric.buildService(manager.asSubclass(Service.class), load).create().get();
        // The worker looper is read from the field named mServiceLooper of the created service.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        // Pausing holds the queued intent's message, so it cannot run before the CANCEL is handed
        // over.
        shadowOf(worker).pause();
        service.onStartCommand(queued, 0, 1);
        // The CANCEL arrives with start id 2 while the intent from start id 1 is still held on the
        // paused worker.
        service.onStartCommand(new Intent(actionPrefix(load) + "action.CANCEL", null, app, manager), 0, 2);
        // ServiceHost.idle then runs the loopers, so that the manager's answer to the cancelled
        // work is broadcast.
        ServiceHost.idle();
    }

    @Test
    public void everyManagerLoadsNothingThenExpandsSavesAndLoadsTheSavedPlaylist() throws Exception
    {
        for (Class<?> manager : managers())
        {
            String name = manager.getName();
            String filename = manager.getSimpleName() + ".json";
            Intent load = loadIntent(manager, filename);
            String prefix = actionPrefix(load);
            String extra = extraPrefix(load);
            List<Intent> received = listen(prefix);

            // No file exists yet, so the first load must answer only PLAYLIST_NOT_LOADED with
            // status NOT_FOUND.
            ServiceHost.deliver(load);
            assertEquals(name, "broadcast.PLAYLIST_NOT_LOADED", actions(received, prefix));
            assertEquals(name, "NOT_FOUND", received.get(0).getStringExtra(extra + "STATUS"));

            ServiceHost.deliver(seededExpandIntent(manager, load, filename));
            // The getter with no parameters returns the manager's current playlist, which the
            // arrays expanded to two items.
            Playlist expanded = (Playlist) helper(manager, Playlist.class).invoke(null);
            assertEquals(name, 2, expanded.items.size());
            // The expanded playlist must be the very object AudioService holds.
            assertSame(name, expanded, AudioService.getPlaylist());

            ServiceHost.deliver(load);
            // received keeps the earlier broadcasts, so the expected text is the whole sequence
            // since listen, ending with the second load.
            assertEquals(name, "broadcast.PLAYLIST_NOT_LOADED broadcast.PLAYLIST_EXPANDED broadcast.PLAYLIST_SAVED broadcast.PLAYLIST_LOADED",
                         actions(received, prefix));
            Playlist loaded = (Playlist) helper(manager, Playlist.class).invoke(null);
            // The loaded playlist is a new object read from the file, yet its fields and items
            // match the expanded one.
            assertNotSame(name, expanded, loaded);
            assertEquals(name, contents(expanded), contents(loaded));
        }
    }

    @Test
    public void everyManagerReportsACancelBeforeAQueuedExpandOnceAsCancelledExpanding() throws Exception
    {
        for (Class<?> manager : managers())
        {
            Intent load = loadIntent(manager, "cancelled.json");
            String prefix = actionPrefix(load);
            List<Intent> received = listen(prefix);

            cancelQueued(manager, load, seededExpandIntent(manager, load, "cancelled.json"));

            // Exactly one broadcast, an ERROR, although the queued EXPAND had everything it
            // needed.
            assertEquals(manager.getName(), "broadcast.ERROR", actions(received, prefix));
            assertEquals(manager.getName(), "CANCELLED_EXPANDING", received.get(0).getStringExtra(extraPrefix(load) + "STATUS"));
        }
    }

    @Test
    public void everyManagerReportsAnUnreadableFileAsErrorLoading() throws Exception
    {
        for (Class<?> manager : managers())
        {
            // An empty file of that name, so the load finds a file but cannot read a playlist from
            // it.
            app.openFileOutput("unreadable.json", Context.MODE_PRIVATE).close();
            Intent load = loadIntent(manager, "unreadable.json");
            List<Intent> received = listen(actionPrefix(load));

            ServiceHost.deliver(load);
            assertEquals(manager.getName(), 1, received.size());
            assertEquals(manager.getName(), "ERROR_LOADING", received.get(0).getStringExtra(extraPrefix(load) + "STATUS"));
        }
    }

    @Test
    public void everyManagerReportsACancelBeforeAQueuedLoadAsCancelledLoadingAndKeepsItFromAudioService() throws Exception
    {
        for (Class<?> manager : managers())
        {
            String filename = "queued" + manager.getSimpleName() + ".json";
            Intent load = loadIntent(manager, filename);
            String prefix = actionPrefix(load);
            // A saved playlist, so the queued load would succeed.
            ServiceHost.deliver(seededExpandIntent(manager, load, filename));
            // Clears AudioService's playlist, so the null check at the end shows the cancelled
            // load never reached it.
            AudioService.onPlaylistLoaded(null);
            // Listening starts after the expand, so its broadcasts are not counted.
            List<Intent> received = listen(prefix);

            // The load intent itself is the one held in the queue behind the paused worker.
            cancelQueued(manager, load, load);

            assertEquals(manager.getName(), "broadcast.ERROR", actions(received, prefix));
            assertEquals(manager.getName(), "CANCELLED_LOADING", received.get(0).getStringExtra(extraPrefix(load) + "STATUS"));
            assertNull(manager.getName(), AudioService.getPlaylist());
        }
    }
}
