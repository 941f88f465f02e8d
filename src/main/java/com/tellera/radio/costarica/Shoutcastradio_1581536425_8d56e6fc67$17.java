/*
 * Fallback for when no track info is available: closes dialog 3, resets the track fields, shows
 * only the item's title and URL with blank track details, and opens dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536425_8d56e6fc67$17 implements Runnable {
    final Shoutcastradio_1581536425_8d56e6fc67 activity;
    final AudioItem item;

    Shoutcastradio_1581536425_8d56e6fc67$17(final Shoutcastradio_1581536425_8d56e6fc67 _activity, final AudioItem _item) {
        activity = _activity;
        item = _item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1581536425_8d56e6fc67.resetTrackInfo(activity);
        // Unlike the track-info listener, this updates the playback state before the fields are
        // filled in.
        Shoutcastradio_1581536425_8d56e6fc67.updatePlaybackState(activity);
        activity.itemTitle = item.title;
        activity.trackArtist = "";
        activity.trackTitle = "";
        activity.trackAlbum = "";
        activity.trackDetails = "";
        activity.itemUrl = item.url;
        Shoutcastradio_1581536425_8d56e6fc67.refreshDisplay(activity);
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }
}
