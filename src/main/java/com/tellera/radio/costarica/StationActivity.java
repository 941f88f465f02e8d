package com.tellera.radio.costarica;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * What every station screen shares: its playlist, got from the station's PlaylistManager and
 * shown in a list; playing an item; and the track-info lookup, whose results the station's own
 * listener classes put into dialog 2 (dialog 3 shows while the lookup runs); and the audio cache
 * (AudioCacheService, bound under the station's key), which downloads items, plays them from
 * their cached files and marks them in the list.
 */
public abstract class StationActivity extends Activity
{
    static final String EXTRA_PREFIX = "com.tellera.radio.costarica.PlaylistManager.extra.";
    static final int MENU_TRACK_INFO = 1;
    static final int MENU_DOWNLOAD = 2;
    static final int MENU_CANCEL_DOWNLOAD = 3;
    static final int MENU_DELETE_DOWNLOAD = 4;
    static final String AUDIO_CACHE_BROADCAST = "com.tellera.radio.costarica.AudioCache.broadcast.";

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private String playlistTitle = "";
    private String actionPrefix;
    private AudioItem contextItem;
    private Downloader lookup;
    private String trackInfoText = "";
    private String playingTitle;
    private TextView nowPlaying;
    private RecyclerView list;
    AudioCacheService cacheService;

    /**
     * The station's PlaylistManager's LOAD intent for filename. A station whose own
     * PlaylistManager is built uses that one; the others use PlaylistManager.
     */
    Intent playlistLoadIntent(String filename)
    {
        return PlaylistManager.newLoadIntent(this, filename);
    }

    /** Hands seed to the station's PlaylistManager when it is not null; returns its current playlist. */
    Playlist managerPlaylist(Playlist seed)
    {
        if (seed != null)
        {
            PlaylistManager.setCurrentPlaylist(seed);
        }
        return PlaylistManager.getCurrentPlaylist();
    }

    /** The station's own listener for the track-info lookup of item. */
    abstract Downloader.TrackListener newTrackListener(AudioItem item);

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction().substring(actionPrefix.length() + "broadcast.".length());
            if ("PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
            }
            else if ("PLAYLIST_LOADED".equals(action) || "PLAYLIST_EXPANDED".equals(action))
            {
                showPlaylist(managerPlaylist(null));
            }
            else if ("ERROR".equals(action))
            {
                Toast.makeText(StationActivity.this, R.string.unable_to_load_playlist, Toast.LENGTH_LONG).show();
            }
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            cacheService = ((ServiceBinder<AudioCacheService>) binder).getService();
            cacheService.switchCacheKey(StationActivity.this.getClass().getSimpleName());
            list.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheService = null;
        }
    };

    /** Marks the cached items anew on each change of the cache; shows the message of an ERROR. */
    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String message = intent.getStringExtra("com.tellera.radio.costarica.extra.ERROR_MESSAGE");
            if ((AUDIO_CACHE_BROADCAST + "ERROR").equals(intent.getAction()) && (message != null))
            {
                Toast.makeText(StationActivity.this, message, Toast.LENGTH_LONG).show();
            }
            list.getAdapter().notifyDataSetChanged();
        }
    };

    String playlistFilename()
    {
        return getClass().getSimpleName() + ".playlist";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station);
        nowPlaying = (TextView) findViewById(R.id.now_playing);
        list = (RecyclerView) findViewById(R.id.playlist);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL));
        list.setAdapter(new PlaylistAdapter());

        Intent load = playlistLoadIntent(playlistFilename());
        actionPrefix = load.getAction().substring(0, load.getAction().length() - "action.LOAD".length());
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"})
        {
            filter.addAction(actionPrefix + "broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(load);

        IntentFilter cacheFilter = new IntentFilter(AUDIO_CACHE_BROADCAST + "STATUS_CHANGE");
        cacheFilter.addAction(AUDIO_CACHE_BROADCAST + "LOADED");
        cacheFilter.addAction(AUDIO_CACHE_BROADCAST + "ERROR");
        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(cacheReceiver, cacheFilter);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheReceiver);
        unbindService(cacheConnection);
        endTrackInfoLookup();
        super.onDestroy();
    }

    /** Seeds the PlaylistManager and has it expand the playlist arrays and save the result. */
    private void expandPlaylist()
    {
        Playlist seed = new Playlist();
        seed.id = getClass().getSimpleName();
        seed.title = seed.name = getString(R.string.playlist_title);
        managerPlaylist(seed);
        Intent load = playlistLoadIntent(playlistFilename());
        startService(new Intent(actionPrefix + "action.EXPAND").setComponent(load.getComponent())
            .putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename())
            .putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.playlist_files)
            .putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.playlist_titles)
            .putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
            .putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
            .putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true));
    }

    private void showPlaylist(Playlist playlist)
    {
        if (playlist != null)
        {
            // A PlaylistManager that builds the playlist under another name than its title leaves
            // the title empty: the screen's own title stands in.
            playlistTitle = (playlist.title != null) ? playlist.title : getTitle().toString();
            items.clear();
            items.addAll(playlist.items);
            list.getAdapter().notifyDataSetChanged();
        }
    }

    /** True when item's file is in the audio cache. */
    boolean isCached(AudioItem item)
    {
        return (cacheService != null) && cacheService.isCacheAvailable(item.url);
    }

    /** Plays item, from its cached file when it has one. */
    void play(AudioItem item)
    {
        String source = isCached(item) ? cacheService.getCacheFilePath(item.url) : item.url;
        startService(AudioService.newPlayIntent(this, source, item.title));
        playingTitle = item.title;
        showNowPlaying();
    }

    /** Shows dialog 3 and looks up the track now playing on item's stream. */
    void startTrackInfoLookup(AudioItem item)
    {
        endTrackInfoLookup();
        showDialog(3);
        lookup = new Downloader(item.url, newTrackListener(item));
        lookup.start();
    }

    /**
     * Where the station's lookup listener hands its result (on the UI thread): a failed lookup
     * runs failed, a stream without a title runs noTitle, and a title goes to found.
     */
    void deliverTrackInfo(TrackInfo2 result, TrackInfoListener found, Runnable noTitle, Runnable failed)
    {
        if (result == null)
        {
            runOnUiThread(failed);
        }
        else if (result.streamTitle.isEmpty())
        {
            runOnUiThread(noTitle);
        }
        else
        {
            found.onTrackInfo(new TrackInfo(result));
        }
    }

    /** Stops the running lookup. */
    void endTrackInfoLookup()
    {
        if (lookup != null)
        {
            lookup.cancel();
            lookup = null;
        }
    }

    /** The station's info fields, shown in dialog 2. */
    void setTrackInfoText(String... fields)
    {
        StringBuilder text = new StringBuilder();
        for (String field : fields)
        {
            if ((field != null) && !field.isEmpty())
            {
                text.append(text.length() > 0 ? "\n" : "").append(field);
            }
        }
        trackInfoText = text.toString();
    }

    /** Refreshes the now-playing line. */
    void showNowPlaying()
    {
        nowPlaying.setText((playingTitle != null) ? getString(R.string.now_playing, playingTitle) : "");
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == 2)
        {
            return new AlertDialog.Builder(this).setTitle(R.string.track_info).setMessage(trackInfoText)
                .setPositiveButton(android.R.string.ok, null).create();
        }
        if (id == 3)
        {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            return progress;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            ((AlertDialog) dialog).setMessage(trackInfoText);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        contextItem = (AudioItem) view.getTag();
        menu.setHeaderTitle(contextItem.title);
        menu.add(0, MENU_TRACK_INFO, 0, R.string.track_info);
        if ("file".equals(contextItem.type))
        {
            menu.add(0, MENU_DOWNLOAD, 0, R.string.download);
            menu.add(0, MENU_CANCEL_DOWNLOAD, 0, R.string.cancel_download);
            menu.add(0, MENU_DELETE_DOWNLOAD, 0, R.string.delete_download);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == MENU_TRACK_INFO)
        {
            startTrackInfoLookup(contextItem);
            return true;
        }
        if (menuItem.getItemId() == MENU_DOWNLOAD)
        {
            cacheService.startDownload(contextItem.url);
            return true;
        }
        if (menuItem.getItemId() == MENU_CANCEL_DOWNLOAD)
        {
            cacheService.cancelDownload(contextItem.url);
            return true;
        }
        if (menuItem.getItemId() == MENU_DELETE_DOWNLOAD)
        {
            cacheService.deleteCacheItem(contextItem.url);
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /** A row of the list: the header, or an item with a divider above it. */
    static class Row extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.DividerCondition
    {
        Row(View view)
        {
            super(view);
        }

        @Override
        public boolean isDividerAllowed()
        {
            return getItemViewType() == 1;
        }
    }

    /** Row 0 is the playlist's title; the rows after it are its items. */
    private class PlaylistAdapter extends RecyclerView.Adapter<Row>
    {
        @Override
        public int getItemViewType(int position)
        {
            return (position == 0) ? 0 : 1;
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType)
        {
            int layout = (viewType == 0) ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2;
            return new Row(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(Row row, int position)
        {
            TextView text1 = (TextView) row.itemView.findViewById(android.R.id.text1);
            if (position == 0)
            {
                text1.setText(playlistTitle);
                return;
            }
            final AudioItem item = items.get(position - 1);
            text1.setText(item.title);
            ((TextView) row.itemView.findViewById(android.R.id.text2)).setText(
                isCached(item) ? getString(R.string.downloaded_description, item.description) : item.description);
            row.itemView.setTag(item);
            row.itemView.setOnClickListener(view -> play(item));
            registerForContextMenu(row.itemView);
        }

        @Override
        public int getItemCount()
        {
            return items.size() + 1;
        }
    }
}
