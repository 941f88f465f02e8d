/*
 * Track info listener that removes dialog 3, resets and refills the activity's info fields from
 * the received info and the bound audio item, refreshes the display and playback state, then shows
 * dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_7b05894b12$16 implements TrackInfoListener
{
    Shoutcastradio_1581536431_7b05894b12$16(Shoutcastradio_1581536431_7b05894b12 shoutcastradio_1581536431_7b05894b12, AudioItem audioitem)
    {
        activity = shoutcastradio_1581536431_7b05894b12;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1581536431_7b05894b12.resetTrackInfo(activity);
        activity.infoItemTitle = audioItem.title;
        // A null result still opens the dialog, with artist, track title and album set to empty
        // strings rather than left null.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoTrackTitle = trackinfo.title;
            activity.infoAlbum = trackinfo.album;
        } else
        {
            activity.infoArtist = "";
            activity.infoTrackTitle = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoItemDescription = audioItem.description;
        Shoutcastradio_1581536431_7b05894b12.refreshDisplay(activity);
        // trackInfoShown is set after the fields are filled and the display refreshed, and before
        // updatePlaybackState and showDialog run.
        activity.trackInfoShown = true;
        Shoutcastradio_1581536431_7b05894b12.updatePlaybackState(activity);
        activity.showDialog(2);
    }

    final Shoutcastradio_1581536431_7b05894b12 activity;
    final AudioItem audioItem;
}
