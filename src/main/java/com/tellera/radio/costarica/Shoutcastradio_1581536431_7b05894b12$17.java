/*
 * Runnable that shows dialog 2 with only the bound audio item's title and description, with every
 * track-specific field left empty, after removing dialog 3 and resetting the activity's track
 * info.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_7b05894b12$17 implements Runnable
{
    Shoutcastradio_1581536431_7b05894b12$17(Shoutcastradio_1581536431_7b05894b12 shoutcastradio_1581536431_7b05894b12, AudioItem audioitem)
    {
        activity = shoutcastradio_1581536431_7b05894b12;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1581536431_7b05894b12.resetTrackInfo(activity);
        // Unlike the track info listener, playback state is updated here before the info fields
        // are filled and before trackInfoShown becomes true.
        Shoutcastradio_1581536431_7b05894b12.updatePlaybackState(activity);
        activity.infoItemTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoTrackTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoItemDescription = audioItem.description;
        Shoutcastradio_1581536431_7b05894b12.refreshDisplay(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }

    final Shoutcastradio_1581536431_7b05894b12 activity;
    final AudioItem audioItem;
}
