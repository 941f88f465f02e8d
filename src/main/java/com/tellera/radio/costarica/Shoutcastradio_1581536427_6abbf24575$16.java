/*
 * On receiving track info, fills the activity's info fields from the captured AudioItem and the
 * result, refreshes the display and shows dialog 2 in place of dialog 3.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536427_6abbf24575$16
    implements TrackInfoListener
{
    final Shoutcastradio_1581536427_6abbf24575
        activity;

    final AudioItem
       item;

    Shoutcastradio_1581536427_6abbf24575$16(
            Shoutcastradio_1581536427_6abbf24575 activity,
            AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);

        // The fields are reset before being filled, so nothing from a previous item remains.
        Shoutcastradio_1581536427_6abbf24575.resetTrackInfo(activity);

        activity.infoName = this.item.title;
        // A null result leaves artist, title and album as empty strings instead of null.
        if (trackInfo != null)
        {
            activity.infoArtist = trackInfo.artist;
            activity.infoTitle = trackInfo.title;
            activity.infoAlbum = trackInfo.album;
        }
        else
        {
            activity.infoArtist = "";
            activity.infoTitle = "";
            activity.infoAlbum = "";
        }
        activity.infoComment =
            "";

        activity.infoDescription =
            this.item.description;

        Shoutcastradio_1581536427_6abbf24575.refreshDisplay(activity);

        // infoReady is set after refreshDisplay and before updatePlaybackState runs.
        activity.infoReady = true;
        Shoutcastradio_1581536427_6abbf24575.updatePlaybackState(activity);

        activity.showDialog(2);
    }
}
