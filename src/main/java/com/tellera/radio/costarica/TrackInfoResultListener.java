/*
 * Fills the outer object's track fields for one AudioItem from a TrackInfo result, then shows
 * dialog 2 after clearing the others. A null result leaves artist, album and genre empty, and
 * comment is always cleared.
 */
package com.tellera.radio.costarica;

final class TrackInfoResultListener implements TrackInfoListener {
    TrackInfoResultListener(Shoutcastradio_1581536426_1405fa00b9 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.removeDialogs();
        outer.itemTitle = item.title;
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.itemUrl = item.url;
        // Texts are set before updateMainLayout and showDialog so both show the new values.
        outer.setDialogTexts();
        outer.showingTrackInfo = true;
        outer.updateMainLayout();
        outer.showDialog(2);
    }
    final Shoutcastradio_1581536426_1405fa00b9 outer;
    final AudioItem item;
}
