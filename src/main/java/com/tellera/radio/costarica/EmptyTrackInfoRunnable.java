package com.tellera.radio.costarica;

/**
 * Shows the stream dialog for an <code>AudioItem</code> without track information.
 */
final class EmptyTrackInfoRunnable implements Runnable {

    private final AudioActivity activity;
    private final AudioItem item;

    /**
     * Constructs the handler's runnable object.
     *
     * @param activity the activity that shows the dialog.
     * @param item     the corresponding <code>AudioItem</code>.
     */
    EmptyTrackInfoRunnable(AudioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows the stream dialog with empty track details.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.kill();
        activity.showStream();
        activity.streamTitle = item.title;
        // Empty strings rather than null, as AudioItemTrackInfoListener uses for a missing track.
        activity.trackTitle = "";
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackComment = "";
        activity.streamUrl = item.url;
        activity.setWakeLock();
        activity.showingStream = true;
        // Every field must be set before this call so the dialog shows this item's title and URL.
        activity.showDialog(2);
    }
}
