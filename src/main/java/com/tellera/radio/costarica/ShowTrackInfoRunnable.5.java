/*
 * Runnable that fills the player activity's track-info fields from an audio item alone, then
 * refreshes the views, marks the info as loaded and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class ShowTrackInfoRunnable implements Runnable {
    private final Shoutcastradio_PlayerActivity owner;
    private final AudioItem item;

    ShowTrackInfoRunnable(Shoutcastradio_PlayerActivity parent, AudioItem item) {
        owner = parent;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Shoutcastradio_PlayerActivity.clearTrackInfo(owner);
        Shoutcastradio_PlayerActivity.resetPlaybackState(owner);
        owner.infoName = item.title;
        // Only the item's title and URL are known here; artist, title, album and comment are
        // blanked so no earlier values stay shown.
        owner.infoArtist = "";
        owner.infoTitle = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Shoutcastradio_PlayerActivity.refreshTrackViews(owner);
        owner.trackInfoLoaded = true;
        owner.showDialog(2);
    }
}
