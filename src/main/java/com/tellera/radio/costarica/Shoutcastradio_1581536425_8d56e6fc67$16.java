/*
 * When track info arrives, closes dialog 3, resets the activity's track fields, fills them from
 * the item and the track info, refreshes the display, updates the playback state and opens dialog
 * 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536425_8d56e6fc67$16 implements TrackInfoListener {
    final Shoutcastradio_1581536425_8d56e6fc67 activity;
    final AudioItem item;

    Shoutcastradio_1581536425_8d56e6fc67$16(final Shoutcastradio_1581536425_8d56e6fc67 _activity, final AudioItem _item) {
        activity = _activity;
        item = _item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        // Reset comes first so the values assigned below are not wiped out.
        Shoutcastradio_1581536425_8d56e6fc67.resetTrackInfo(activity);
        activity.itemTitle = item.title;
        if (trackInfo != null) {
            activity.trackArtist = trackInfo.artist;
            activity.trackTitle = trackInfo.title;
            activity.trackAlbum = trackInfo.album;
        } else {
            activity.trackArtist = "";
            activity.trackTitle = "";
            activity.trackAlbum = "";
        }
        activity.trackDetails = "";
        activity.itemUrl = item.url;
        Shoutcastradio_1581536425_8d56e6fc67.refreshDisplay(activity);
        activity.showTrackInfo = true;
        Shoutcastradio_1581536425_8d56e6fc67.updatePlaybackState(activity);
        activity.showDialog(2);
    }
}
