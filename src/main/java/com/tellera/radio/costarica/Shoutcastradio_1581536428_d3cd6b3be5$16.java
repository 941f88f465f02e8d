/*
 * Handles a track-info result for one audio item: it removes dialog 3 and resets the activity's
 * track fields. It then fills the fields from the result, or blanks them when the result is null,
 * adds the item's title and description, refreshes the display, and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_d3cd6b3be5$16 implements TrackInfoListener {

    final Shoutcastradio_1581536428_d3cd6b3be5 outer;
    final AudioItem item;

     Shoutcastradio_1581536428_d3cd6b3be5$16(Shoutcastradio_1581536428_d3cd6b3be5 activity, AudioItem audioitem){
        this.outer = activity;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo){
        outer.removeDialog(3);
        Shoutcastradio_1581536428_d3cd6b3be5.resetTrackInfo(outer);
        outer.infoItemTitle = item.title;
        // A null result still opens the dialog, showing only the item's title and description.
        if( trackinfo != null ){
            outer.infoArtist = trackinfo.artist;
            outer.infoTitle = trackinfo.title;
            outer.infoAlbum = trackinfo.album;
        }
        else {
            outer.infoArtist = "";
            outer.infoTitle = "";
            outer.infoAlbum = "";
        }
        outer.infoComment = "";
        outer.infoItemDescription = item.description;
        Shoutcastradio_1581536428_d3cd6b3be5.refreshDisplay(outer);
        // showingTrackInfo is set before updatePlaybackState runs, so that call sees the track
        // info as shown.
        outer.showingTrackInfo = true;
        Shoutcastradio_1581536428_d3cd6b3be5.updatePlaybackState(outer);
        outer.showDialog(2);
    }
}
