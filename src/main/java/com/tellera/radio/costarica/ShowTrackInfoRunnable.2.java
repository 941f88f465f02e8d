package com.tellera.radio.costarica;

final class ShowTrackInfoRunnable implements Runnable {

    final ShoutcastradioActivity this$0;
    final AudioItem val$a;

    ShowTrackInfoRunnable(ShoutcastradioActivity activity, AudioItem audioitem) {
        this$0 = activity;
        val$a = audioitem;
    }

    @Override
    public final void run() {
        // This is the same as TrackInfoHandler with every track field empty, but updatePlaybackState runs
        // before the fields are set.
        this$0.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(this$0);
        ShoutcastradioActivity.updatePlaybackState(this$0);
        this$0.stationTitle = val$a.title;
        this$0.trackArtist = "";
        this$0.trackTitle = "";
        this$0.trackAlbum = "";
        this$0.trackComment = "";
        this$0.stationDescription = val$a.description;
        ShoutcastradioActivity.refreshDisplay(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
