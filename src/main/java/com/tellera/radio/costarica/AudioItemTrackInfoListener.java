package com.tellera.radio.costarica;

/**
 * Shows the stream dialog once track information for an <code>AudioItem</code> arrives.
 */
final class AudioItemTrackInfoListener implements TrackInfoListener {

    private final AudioActivity activity;
    private final AudioItem item;

    /**
     * Constructs a new <code>AudioItemTrackInfoListener</code>
     * for an <code>AudioItem</code>
     *
     * @param activity the activity that shows the dialog.
     * @param item     the corresponding <code>AudioItem</code>.
     */
    AudioItemTrackInfoListener(AudioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Called when track information is available to display the Stream modal dialog with the
     * supplied track information.
     *
     * @param track  the <code>TrackInfo</code> to display in the modal dialog.
     */
    @Override
    public final void onTrackInfo(TrackInfo track) {
        activity.removeDialog(3);
        activity.kill();
        activity.streamTitle = item.title;
        // A null track still opens the dialog, with empty strings so that no track field is left
        // null.
        if (track != null) {
            activity.trackTitle = track.title;
            activity.trackArtist = track.artist;
            activity.trackAlbum = track.album;
        } else {
            activity.trackTitle = "";
            activity.trackArtist = "";
            activity.trackAlbum = "";
        }
        activity.trackComment = "";
        activity.streamUrl = item.url;
        activity.setWakeLock();
        activity.showingStream = true;
        activity.showStream();
        // All fields are assigned before dialog 2 is shown, so it displays this item's title, URL
        // and track details.
        activity.showDialog(2);
    }
}
