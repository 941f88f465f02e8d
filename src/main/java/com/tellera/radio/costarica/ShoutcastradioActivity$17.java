/*
 * Opens the track info dialog for a station with only its name and URL filled in, and empty
 * artist, song, album and comment fields.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$17
    implements Runnable
{

    final ShoutcastradioActivity SHRadio;
    final AudioItem item;

    @Override
    public final void run()
    {
        SHRadio.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(SHRadio);
        // Playback state is updated here before the fields are filled and before showingTrackInfo
        // is set, unlike the listener in ShoutcastradioActivity$16.
        ShoutcastradioActivity.updatePlaybackState(SHRadio);
        SHRadio.infoStation = item.name;
        SHRadio.infoArtist = "";
        SHRadio.infoSong = "";
        SHRadio.infoAlbum = "";
        SHRadio.infoComment = "";
        SHRadio.infoUrl = item.url;
        ShoutcastradioActivity.refreshDisplay(SHRadio);
        SHRadio.showingTrackInfo = true;
        SHRadio.showDialog(2);
    }

    ShoutcastradioActivity$17(ShoutcastradioActivity shoutcastradioActivity, AudioItem audioitem)
    {
        SHRadio = shoutcastradioActivity;
        item = audioitem;
    }

}
