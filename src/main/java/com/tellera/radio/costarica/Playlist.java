/*
 * Holds a station's playlist as public String metadata fields plus an ordered list of AudioItems.
 * Every non-static String field it declares counts as metadata and is found by reflection, so
 * copying, saving and loading pick up a new field without more code. The loader writes one JSON
 * object keyed by field name, with an items array and a save time, and reads it back. The expander
 * collects items from parallel arrays and hands out a plain Playlist copy, and both report
 * progress through a LoaderState.
 */
package com.tellera.radio.costarica;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A station's playlist: its id, its metadata fields and its items. PlaylistLoader keeps it in a
 * file in the app's private files; PlaylistExpander builds it from the playlist arrays.
 */
public class Playlist
{
    public String id;
    public String title;
    public String description;
    public String artwork;
    public String author;
    public String category;
    public String album;
    public String annotation;
    public String artworkUrl;
    public String attributes;
    public String baseUrl;
    public String cacheDir;
    public String copyright;
    public String created;
    public String creator;
    public String currentIndex;
    public String currentPosition;
    public String descriptionTracker;
    public String descriptions;
    public String encoding;
    public String extras;
    public String fileTracker;
    public String files;
    public String format;
    public String genre;
    public String header;
    public String image;
    public String imagePath;
    public String imageUri;
    public String imageUrl;
    public String info;
    public String language;
    public String location;
    public String metadata;
    public String modified;
    public String name;
    public String numTracks;
    public String options;
    public String path;
    public String playState;
    public String playbackStatus;
    public String playingIndex;
    public String position;
    public String queueNextCached;
    public String repeat;
    public String repeatMode;
    public String shouldCache;
    public String shuffle;
    public String shuffleMode;
    public String shuffledIndexes;
    public String source;
    public String stationIndex;
    public String streamUrl;
    public String titleTracker;
    public String titles;
    public String trackDirectory;
    public String trackIndex;
    public String trackPosition;
    public String trackTypes;
    public String typeTracker;
    public String userAgent;
    public String version;
    public String website;

    /**
     * Final: the list object stays, and copy and expand only append to it.
     */
    public final List<AudioItem> items = new ArrayList<AudioItem>();

    /** Copies every metadata field and the items of from into to. */
    static void copy(Playlist from, Playlist to)
    {
        // Items are appended, not replaced, so a target that already has items ends up with both
        // sets; the AudioItem objects are shared, not cloned.
        try
        {
            for (Field field : metadataFields())
            {
                field.set(to, field.get(from));
            }
        }
        catch (IllegalAccessException e)
        {
            // The checked reflection error is rethrown unchecked, so copy declares no exception.
            throw new IllegalStateException(e);
        }
        to.items.addAll(from.items);
    }

    static List<Field> metadataFields()
    {
        List<Field> fields = new ArrayList<Field>();

        // Only fields declared on Playlist itself count, so a subclass's own fields are never
        // copied or saved; renaming a field renames its JSON key, and a file saved before the
        // rename loads that value as null.
        for (Field field : Playlist.class.getDeclaredFields())
        {
            // Non-String fields such as items are skipped here and handled apart.
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers()))
            {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Reads and writes a playlist file. Each call runs to its end on the caller's thread; state
     * tells how the last one ended, and a CANCELLED state stops the next one from starting.
     */
    public static class PlaylistLoader
    {
        public enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file read last was saved, in milliseconds since the epoch. */
        public long timestamp;

        private Playlist playlist;

        public PlaylistLoader()
        {
        }

        public PlaylistLoader(Playlist playlist)
        {
            this.playlist = playlist;
        }

        /** Reads filename from the app's private files; FileNotFoundException when it is missing. */
        public void load(Context context, String filename) throws IOException
        {
            // A cancelled loader returns at once, leaving its playlist and state untouched.
            if (isCancelled())
            {
                return;
            }
            state = LoaderState.RUNNING;
            try (InputStream in = context.openFileInput(filename))
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];

                for (int n; (n = in.read(buffer)) > 0; )
                {
                    bytes.write(buffer, 0, n);
                }
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                Playlist read = new Playlist();

                for (Field field : metadataFields())
                {
                    // A key absent from the file leaves the field null; since org.json drops a key
                    // put with a null value, a null field written by save comes back null here.
                    field.set(read, json.has(field.getName()) ? json.getString(field.getName()) : null);
                }
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++)
                {
                    JSONObject item = items.getJSONObject(i);
                    // Every item key is required; a missing one throws JSONException, which fails
                    // the whole load.
                    read.items.add(new AudioItem(item.getString("url"), item.getString("title"),
                                                 item.getString("description"), item.getString("type")));
                }
                timestamp = json.getLong("timestamp");
                // The new playlist replaces the old one only after all of it has parsed; a cancel
                // arriving mid-read still gets the new playlist but keeps the CANCELLED state.
                playlist = read;
                if (!isCancelled())
                {
                    state = LoaderState.FINISHED;
                }
            }
            catch (JSONException | IllegalAccessException e)
            {
                // JSON and reflection errors are not thrown: the caller learns of them only
                // through hasFailed, and the earlier playlist stays.
                state = LoaderState.FAILED;
            }
            catch (IOException e)
            {
                state = LoaderState.FAILED;
                // I/O errors, a missing file among them, are both recorded and rethrown.
                throw e;
            }
        }

        /** The playlist read by load, or the one given to the constructor. */
        public Playlist getPlaylist(Context context)
        {
            // context is unused; no reading happens here.
            return playlist;
        }

        /** Writes the playlist to filename in the app's private files, with the time of saving. */
        public void save(Context context, String filename) throws IOException
        {
            // Saving runs even when the loader is cancelled.
            state = LoaderState.RUNNING;
            // MODE_PRIVATE replaces any earlier content of the file.
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE))
            {
                JSONObject json = new JSONObject();

                for (Field field : metadataFields())
                {
                    // A null field adds no key, since org.json removes a mapping put with null.
                    json.put(field.getName(), field.get(playlist));
                }
                JSONArray items = new JSONArray();
                for (AudioItem item : playlist.items)
                {
                    items.put(new JSONObject().put("url", item.url).put("title", item.title)
                                              .put("description", item.description).put("type", item.type));
                }
                json.put("items", items);
                // The same time is kept in timestamp and written to the file, so a later load of
                // this file restores it.
                timestamp = System.currentTimeMillis();
                json.put("timestamp", timestamp);
                out.write(json.toString().getBytes("UTF-8"));
                state = LoaderState.FINISHED;
            }
            catch (JSONException | IllegalAccessException e)
            {
                state = LoaderState.FAILED;
                throw new IOException(e);
            }
            catch (IOException e)
            {
                state = LoaderState.FAILED;
                throw e;
            }
        }

        public boolean isCancelled()
        {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed()
        {
            return state == LoaderState.FAILED;
        }

        public boolean isPending()
        {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning()
        {
            return state == LoaderState.RUNNING;
        }
    }

    /**
     * Builds a playlist from the four playlist arrays: one AudioItem per file, with the title,
     * description and track type at the same index.
     */
    public static class PlaylistExpander extends Playlist
    {
        /**
         * Separate from any PlaylistLoader's state; not being a String field declared on Playlist,
         * it is never copied into built playlists.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        public PlaylistExpander(String id, String title)
        {
            this.id = id;
            this.title = title;
        }

        /**
         * titles, descriptions and trackTypes must each be at least as long as files, and their
         * extra entries are ignored; a second call appends the items again, and it returns this
         * for chaining.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
        {
            if (!isCancelled())
            {
                state = PlaylistLoader.LoaderState.RUNNING;
                // Cancel is checked before each item, so a cancel from another thread stops the
                // loop between items and keeps those already added; with three files and no
                // cancel, three items are added and state stays RUNNING.
                for (int i = 0; i < files.length && !isCancelled(); i++)
                {
                    items.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
                }
            }
            return this;
        }

        /** The expanded playlist, or null once cancelled. */
        public Playlist build()
        {
            if (isCancelled())
            {
                return null;
            }
            Playlist playlist = new Playlist();
            // The copy is a plain Playlist holding the same AudioItem objects; each build call
            // makes a fresh one.
            copy(this, playlist);
            // FINISHED is set only here, not by expand.
            state = PlaylistLoader.LoaderState.FINISHED;
            return playlist;
        }

        public void cancel()
        {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isCancelled()
        {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending()
        {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning()
        {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }
    }
}
