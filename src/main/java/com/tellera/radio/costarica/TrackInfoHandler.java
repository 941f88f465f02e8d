/*
 * Listener that copies a received TrackInfo and the AudioItem's station title and description into
 * the activity, refreshes the display, marks track info ready, then swaps dialog 3 for dialog 2.
 */
package com.tellera.radio.costarica;

final class TrackInfoHandler
        implements TrackInfoListener {

    final ShoutcastradioActivity this$0;
    final AudioItem val$a;

    TrackInfoHandler(ShoutcastradioActivity activity, AudioItem audioitem) {
        this$0 = activity;
        val$a = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(this$0);
        this$0.stationTitle = val$a.title;
        // A null TrackInfo leaves artist, title and album empty strings rather than null.
        if (trackinfo != null) {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackTitle = trackinfo.title;
            this$0.trackAlbum = trackinfo.album;
        } else {
            this$0.trackArtist = "";
            this$0.trackTitle = "";
            this$0.trackAlbum = "";
        }
        this$0.trackComment = "";
        this$0.stationDescription = val$a.description;
        ShoutcastradioActivity.refreshDisplay(this$0);
        this$0.trackInfoReady = true;
        // Runs only after every field is set and trackInfoReady is true.
        ShoutcastradioActivity.updatePlaybackState(this$0);
        this$0.showDialog(2);
    }
}
