/*
 * Listener that copies received track metadata into the player activity's info fields, taking name
 * and URL from the audio item, then refreshes the views, calls resetPlaybackState and shows dialog
 * 2.
 */
package com.tellera.radio.costarica;

final class TrackInfoDisplayListener implements TrackInfoListener {
    private final Shoutcastradio_PlayerActivity owner;
    private final AudioItem item;

    TrackInfoDisplayListener(Shoutcastradio_PlayerActivity parent, AudioItem item) {
        owner = parent;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Shoutcastradio_PlayerActivity.clearTrackInfo(owner);
        owner.infoName = item.title;
        // A null track info leaves artist, title and album as empty strings rather than null, and
        // the comment is always blanked.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoTitle = trackInfo.title;
            owner.infoAlbum = trackInfo.album;
        } else {
            owner.infoArtist = "";
            owner.infoTitle = "";
            owner.infoAlbum = "";
        }
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Shoutcastradio_PlayerActivity.refreshTrackViews(owner);
        owner.trackInfoLoaded = true;
        Shoutcastradio_PlayerActivity.resetPlaybackState(owner);
        owner.showDialog(2);
    }
}
