package com.tellera.radio.costarica;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Deletes a file off the UI thread and tells its callback on the UI thread whether it did.
 */
public class FileDeleteTask
{
    public interface DeleteCallback
    {
        void onResult(boolean deleted);
    }

    private final DeleteCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileDeleteTask(DeleteCallback callback)
    {
        this.callback = callback;
    }

    public void execute(final String path)
    {
        new Thread(() -> {
            final boolean deleted = new File(path).delete();
            handler.post(() -> callback.onResult(deleted));
        }, "FileDeleteTask").start();
    }
}
