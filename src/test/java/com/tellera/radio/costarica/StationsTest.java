/*
 * Robolectric test that reads the app's activities from the package manager, launches each one as
 * a StationActivity through the StationScreenTest helpers, and checks the track info shown for the
 * first playlist row. The second test takes three stations through a failed lookup and then a
 * lookup against a plain HTTP server. Both tests use reflection to read values from each station's
 * own fields.
 */
package com.tellera.radio.costarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every station screen of the manifest, started as the launcher starts it, with the local Icecast
 * running; each one's track info goes through its own listener classes.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsTest
{
    /**
     * Builds the list from the manifest, so asSubclass throws ClassCastException if any declared
     * activity is not a StationActivity.
     */
    static List<Class<? extends StationActivity>> stations() throws Exception
    {
        List<Class<? extends StationActivity>> stations = new ArrayList<Class<? extends StationActivity>>();
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        for (ActivityInfo activity : packages.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                                                             PackageManager.GET_ACTIVITIES).activities)
        {
            stations.add(Class.forName(activity.name).asSubclass(StationActivity.class));
        }
        return stations;
    }

    /** The station's own fields of type, by name. */
    static List<Object> fields(StationActivity activity, Class<?> type) throws IllegalAccessException
    {
        List<Object> values = new ArrayList<Object>();
        // getDeclaredFields covers only the concrete station class, not fields inherited from
        // StationActivity.
        for (Field field : activity.getClass().getDeclaredFields())
        {
            // The types must match exactly, so a Boolean field is not collected when boolean.class
            // is asked for.
            if (field.getType() == type)
            {
                values.add(field.get(activity));
            }
        }
        return values;
    }

    @Test
    public void everyStationListsItsPlaylistAndShowsTheStreamTrack() throws Exception
    {
        List<Class<? extends StationActivity>> stations = stations();
        // This count must equal the number of manifest activities, so adding or removing a station
        // means changing 38.
        assertEquals(38, stations.size());
        for (Class<? extends StationActivity> station : stations)
        {
            StationActivity activity = StationScreenTest.launch(station);
            assertEquals(station.getName(), "Radio Costa Rica Live", StationScreenTest.rowText(activity, 1));
            String text = StationScreenTest.trackInfoOfRow(activity, 1);
            // Every station keeps the artist; not every one keeps the track's title.
            assertTrue(station + ": " + text, text.contains("Los Ticos"));
            // Each station must declare exactly one boolean field, and it must be true after the
            // lookup.
            assertEquals(station.getName(), List.of(true), fields(activity, boolean.class));
        }
    }

    @Test
    public void failedAndUntitledLookupsOfOneStationOfEachPart() throws Exception
    {
        HttpServer server = StationScreenTest.plainServer();
        // The port is read from the server's bound address, so any free port works.
        String url = "http://localhost:" + server.getAddress().getPort() + "/plain.mp3";
        try
        {
            for (Class<? extends StationActivity> station : List.of(Shoutcastradio_1581536425_ca14f0770a.class,
                                                                   Shoutcastradio_1581536430_47f8cc348e.class,
                                                                   Shoutcastradio_1581536429_cd835fd358.class))
            {
                StationActivity activity = StationScreenTest.launch(station);
                StationScreenTest.assertLookupFails(activity, "http://localhost:8000/missing.mp3");
                // After the failed lookup, at least one String field of the station must hold a
                // value starting with "404"; null fields are skipped.
                assertTrue(station.getName(), fields(activity, String.class).stream()
                    .anyMatch(value -> (value != null) && value.toString().startsWith("404")));

                activity.startTrackInfoLookup(new AudioItem(url, "Plain", "Plain stream", "stream"));
                String text = StationScreenTest.dialogTwoText();
                // The plain stream has no track metadata, so the dialog must show the item's title
                // "Plain" and nothing from the other stream.
                assertTrue(station + ": " + text, text.contains("Plain") && !text.contains("Los Ticos"));
                assertEquals(station.getName(), List.of(true), fields(activity, boolean.class));
            }
        }
        finally
        {
            // Runs in finally so the server is stopped at once even when an assertion fails.
            server.stop(0);
        }
    }
}
