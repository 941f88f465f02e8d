/*
 * Fills the activity's info fields from a TrackInfo for one station item, then shows dialog 2. It
 * removes dialog 3 and resets earlier track info. It sets the station title and subtitle from the
 * item and takes artist, title and album from the track info, or blanks them when it is null. It
 * then clears the comment, refreshes the display, marks track info as available and updates the
 * playback state.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536430_8918e44a0e$16
        implements TrackInfoListener {

    final Shoutcastradio_1581536430_8918e44a0e this$0;
    final AudioItem val$item;

    Shoutcastradio_1581536430_8918e44a0e$16(Shoutcastradio_1581536430_8918e44a0e shoutcastradio_1581536430_8918e44a0e, AudioItem audioitem) {
        this$0 = shoutcastradio_1581536430_8918e44a0e;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Shoutcastradio_1581536430_8918e44a0e.resetTrackInfo(this$0);
        this$0.infoStationTitle = val$item.title;
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoTitle = trackinfo.title;
            this$0.infoAlbum = trackinfo.album;
        } else {
            this$0.infoArtist = "";
            this$0.infoTitle = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoStationSubtitle = val$item.description;
        Shoutcastradio_1581536430_8918e44a0e.refreshDisplay(this$0);
        this$0.trackInfoAvailable = true;
        Shoutcastradio_1581536430_8918e44a0e.updatePlaybackState(this$0);
        this$0.showDialog(2);
    }
}
