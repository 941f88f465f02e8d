package com.tellera.radio.costarica;

import android.content.Context;
import android.webkit.MimeTypeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache of one key: a CacheItem for each item URI, kept in the order the URIs came. The
 * items' files live in one directory. Past its size the oldest items leave the map, and the files
 * of those that have one are deleted and reported through deleteListener. It can be read from and
 * written to a file in the app's private files, and its methods may be called from any thread.
 */
public class AudioCacheMap
{
    public interface FileDeleteListener
    {
        void onFileDeleted(String key, String path, boolean ok);
    }

    /** Stands for no cache. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public volatile FileDeleteListener deleteListener;
    public volatile StatusListener statusListener;

    private final int maxSize;
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

    public AudioCacheMap(int maxSize, FileDeleteListener deleteListener)
    {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
    }

    public synchronized boolean contains(String uri)
    {
        return items.containsKey(uri);
    }

    /** The item of uri, or an empty one when the map does not hold uri. */
    public synchronized CacheItem getItem(String uri)
    {
        CacheItem item = items.get(uri);
        return (item != null) ? item : CacheItem.empty();
    }

    public CacheItem.CacheItemState getState(String uri)
    {
        return getItem(uri).state;
    }

    public boolean isAvailable(String uri)
    {
        return getItem(uri).flag;
    }

    public String getFileName(String uri)
    {
        return getItem(uri).path;
    }

    /** The full path of uri's file, or "" when it has none. */
    public String getFilePath(String uri)
    {
        String name = getItem(uri).path;
        return name.isEmpty() ? "" : new File(getDirectory(), name).getPath();
    }

    public String getDirectory()
    {
        return new File(RadioApplication.instance.getCacheDir(), "audio").getPath();
    }

    /** A new file name for uri inside the directory, with the extension of the URI. */
    public String getTempName(String uri)
    {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        return Integer.toHexString(uri.hashCode()) + "_" + System.currentTimeMillis()
            + (extension.isEmpty() ? "" : "." + extension);
    }

    /** Records path, a file name inside the directory, for uri. */
    public synchronized void setPath(String uri, String path)
    {
        item(uri).path = path;
    }

    public synchronized void setFlag(String uri, boolean flag)
    {
        item(uri).flag = flag;
    }

    public synchronized void setProgress(String uri, int progress)
    {
        item(uri).progress = progress;
    }

    public void setState(String uri, CacheItem.CacheItemState state)
    {
        synchronized (this)
        {
            item(uri).state = state;
        }
        tellStatus(uri, state);
    }

    public void setProgressState(String uri, int progress, CacheItem.CacheItemState state)
    {
        synchronized (this)
        {
            CacheItem item = item(uri);
            item.progress = progress;
            item.state = state;
        }
        tellStatus(uri, state);
    }

    /** Puts other's items into this map, in place of those it holds under the same URIs. */
    public void mergeFrom(AudioCacheMap other)
    {
        Map<String, CacheItem> merged;
        synchronized (other)
        {
            merged = new LinkedHashMap<String, CacheItem>(other.items);
        }
        synchronized (this)
        {
            items.putAll(merged);
            evict();
        }
    }

    /** Reads the items saved in the private file filename; FileNotFoundException when it is missing. */
    public void load(Context context, String filename) throws IOException
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(filename),
                                                                          StandardCharsets.UTF_8)))
        {
            JSONArray saved = new JSONArray(in.readLine());
            synchronized (this)
            {
                for (int i = 0; i < saved.length(); i++)
                {
                    JSONObject json = saved.getJSONObject(i);
                    CacheItem item = item(json.getString("uri"));
                    item.state = CacheItem.CacheItemState.valueOf(json.getString("state"));
                    item.flag = json.getBoolean("flag");
                    item.path = json.getString("path");
                    item.progress = json.getInt("progress");
                }
            }
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
    }

    /** Writes the items to the private file filename. */
    public synchronized void save(Context context, String filename) throws IOException
    {
        JSONArray saved = new JSONArray();
        try
        {
            for (Map.Entry<String, CacheItem> entry : items.entrySet())
            {
                CacheItem item = entry.getValue();
                saved.put(new JSONObject().put("uri", entry.getKey()).put("state", item.state.name())
                          .put("flag", item.flag).put("path", item.path).put("progress", item.progress));
            }
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE))
        {
            out.write(saved.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The item of uri, added when the map does not hold it yet. The caller holds the lock. */
    private CacheItem item(String uri)
    {
        CacheItem item = items.get(uri);
        if (item == null)
        {
            item = new CacheItem();
            items.put(uri, item);
            evict();
        }
        return item;
    }

    /**
     * Past maxSize, the oldest items leave, and the files of flagged ones are deleted. The caller
     * holds the lock.
     */
    private void evict()
    {
        Iterator<Map.Entry<String, CacheItem>> oldest = items.entrySet().iterator();
        while (items.size() > maxSize)
        {
            Map.Entry<String, CacheItem> entry = oldest.next();
            oldest.remove();
            if (entry.getValue().flag)
            {
                final String key = entry.getKey();
                final String path = new File(getDirectory(), entry.getValue().path).getPath();
                new FileDeleteTask(deleted -> {
                    FileDeleteListener listener = deleteListener;
                    if (listener != null)
                    {
                        listener.onFileDeleted(key, path, deleted);
                    }
                }).execute(path);
            }
        }
    }

    private void tellStatus(String uri, CacheItem.CacheItemState state)
    {
        StatusListener listener = statusListener;
        if (listener != null)
        {
            listener.onStatusChanged(uri, state);
        }
    }
}
