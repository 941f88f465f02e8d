/*
 * Opens the track-info dialog for an audio item with no track details: it clears dialog 3, blanks
 * the artist, title, album and comment, fills in the item's title and description, and shows
 * dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_d3cd6b3be5$17 implements Runnable {
    final Shoutcastradio_1581536428_d3cd6b3be5 outer;
    final AudioItem item;

     Shoutcastradio_1581536428_d3cd6b3be5$17(Shoutcastradio_1581536428_d3cd6b3be5 activity, AudioItem audioitem){
        this.outer = activity;
        this.item = audioitem;
    }

    @Override
    public final void run(){
        outer.removeDialog(3);
        Shoutcastradio_1581536428_d3cd6b3be5.resetTrackInfo(outer);
        // Unlike the listener path, playback state is updated here before the fields are filled
        // and before showingTrackInfo is set.
        Shoutcastradio_1581536428_d3cd6b3be5.updatePlaybackState(outer);
        outer.infoItemTitle = item.title;
        outer.infoArtist = "";
        outer.infoTitle = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoItemDescription = item.description;
        Shoutcastradio_1581536428_d3cd6b3be5.refreshDisplay(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
