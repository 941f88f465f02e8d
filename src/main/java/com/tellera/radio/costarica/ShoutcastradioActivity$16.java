/*
 * Fills in and opens the track info dialog when track info for one station has loaded. It closes
 * dialog 3, clears the activity's info fields, refills them from the item and the result,
 * refreshes the display and playback state, then shows dialog 2.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$16
    implements TrackInfoListener
{

    final ShoutcastradioActivity SHRadio;
    final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        SHRadio.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(SHRadio);
        SHRadio.infoStation = item.name;
        // A null result still opens the dialog, showing empty artist, song and album fields
        // instead of old values.
        if(null != trackinfo)
        {
            SHRadio.infoArtist = trackinfo.artist;
            SHRadio.infoSong = trackinfo.song;
            SHRadio.infoAlbum = trackinfo.album;
        } else
        {
            SHRadio.infoArtist = "";
            SHRadio.infoSong = "";
            SHRadio.infoAlbum = "";
        }
        SHRadio.infoComment = "";
        SHRadio.infoUrl = item.url;
        ShoutcastradioActivity.refreshDisplay(SHRadio);
        SHRadio.showingTrackInfo = true;
        ShoutcastradioActivity.updatePlaybackState(SHRadio);
        SHRadio.showDialog(2);
    }

    ShoutcastradioActivity$16(ShoutcastradioActivity shoutcastradioActivity, AudioItem audioitem)
    {
        SHRadio = shoutcastradioActivity;
        item = audioitem;
    }

}
