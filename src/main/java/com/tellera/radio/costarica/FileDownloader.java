package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request after the other, and reports each download
 * in local broadcasts that echo the request's extras: DOWNLOADING, PROGRESS, then DOWNLOADED,
 * CANCELLED or ERROR. An answer whose type is among UNACCEPTABLE_MIME_TYPES is an ERROR. The
 * CANCEL action stops the download of its FROM_URI, whether running or queued.
 */
public class FileDownloader extends IntentService
{
    static final String ACTION_CANCEL = "com.tellera.radio.costarica.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.tellera.radio.costarica.FileDownloader.broadcast.";
    private static final String EXTRA = "com.tellera.radio.costarica.extra.";

    /** URIs whose download is cancelled; written on the main thread, read on the worker. */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader()
    {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The CANCEL intent is queued too: once it is handled, every download queued before it has
        // seen the cancel, and the URI is cleared.
        if (ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent request)
    {
        String fromUri = request.getStringExtra(EXTRA + "FROM_URI");
        if (ACTION_CANCEL.equals(request.getAction()))
        {
            cancelled.remove(fromUri);
            return;
        }
        if (cancelled.remove(fromUri))
        {
            send("CANCELLED", request);
            return;
        }
        File file = new File(request.getStringExtra(EXTRA + "TO_PATH"));
        send("DOWNLOADING", request);
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setRequestProperty("Accept", request.getStringExtra(EXTRA + "ACCEPT_HEADER"));
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
            List<String> unacceptable = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (code >= 400)
            {
                fail(request, code + " " + connection.getResponseMessage());
            }
            else if ((unacceptable != null) && unacceptable.contains(type))
            {
                fail(request, "Unacceptable type " + type);
            }
            else if (copy(connection, file, request))
            {
                send("DOWNLOADED", request);
            }
            else
            {
                file.delete();
                send("CANCELLED", request);
            }
        }
        catch (IOException e)
        {
            file.delete();
            fail(request, String.valueOf(e.getMessage()));
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /** Writes the answer to file with PROGRESS broadcasts; false when the download was cancelled. */
    private boolean copy(HttpURLConnection connection, File file, Intent request) throws IOException
    {
        String fromUri = request.getStringExtra(EXTRA + "FROM_URI");
        long total = Math.max(0, connection.getContentLengthLong());
        long bytes = 0;
        long reported = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
        {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                if (cancelled.remove(fromUri))
                {
                    return false;
                }
                out.write(buffer, 0, n);
                bytes += n;
                if (bytes - reported >= 65536)
                {
                    progress(request, bytes, total);
                    reported = bytes;
                }
            }
        }
        progress(request, bytes, total);
        return true;
    }

    private void progress(Intent request, long bytes, long total)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast("PROGRESS", request)
            .putExtra(EXTRA + "PROGRESS_BYTES", bytes).putExtra(EXTRA + "TOTAL_BYTES", total));
    }

    private void fail(Intent request, String message)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast("ERROR", request)
            .putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void send(String event, Intent request)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast(event, request));
    }

    private static Intent broadcast(String event, Intent request)
    {
        return new Intent(BROADCAST + event).addCategory(Intent.CATEGORY_DEFAULT).putExtras(request);
    }
}
