package com.tellera.radio.costarica;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the track now playing on a stream from its ICY metadata, off the UI thread, and reports
 * it on the UI thread. On failure the listener gets onError and then onTrackInfo(null).
 */
public class Downloader implements Runnable
{
    /** No connection, or the stream could not be read. */
    static final int ERROR_CONNECTION = -1;
    /** The server answered with an error status. */
    static final int ERROR_STATUS = -3;

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    interface TrackListener
    {
        void onTrackInfo(TrackInfo2 info);

        void onError(String message, int code);
    }

    private final String url;
    private final TrackListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public Downloader(String url, TrackListener listener)
    {
        this.url = url;
        this.listener = listener;
    }

    public void start()
    {
        new Thread(this, "Downloader").start();
    }

    /** No report reaches the listener after this. */
    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public void run()
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code >= 400)
            {
                fail(code + " " + connection.getResponseMessage(), ERROR_STATUS);
                return;
            }
            String genre = connection.getHeaderField("icy-genre");
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            String title = (metaInt > 0) ? readStreamTitle(connection.getInputStream(), metaInt) : "";
            report(new TrackInfo2(title, genre));
        }
        catch (IOException e)
        {
            fail(String.valueOf(e.getMessage()), ERROR_CONNECTION);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /** Skips metaInt bytes of audio and returns the StreamTitle of the metadata block after it. */
    private static String readStreamTitle(InputStream stream, int metaInt) throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        in.readFully(new byte[metaInt]);
        byte[] metadata = new byte[in.readUnsignedByte() * 16];
        in.readFully(metadata);
        Matcher matcher = STREAM_TITLE.matcher(new String(metadata, StandardCharsets.UTF_8));
        return matcher.find() ? matcher.group(1) : "";
    }

    private void fail(final String message, final int code)
    {
        handler.post(() -> {
            if (!cancelled)
            {
                listener.onError(message, code);
                listener.onTrackInfo(null);
            }
        });
    }

    private void report(final TrackInfo2 info)
    {
        handler.post(() -> {
            if (!cancelled)
            {
                listener.onTrackInfo(info);
            }
        });
    }
}
