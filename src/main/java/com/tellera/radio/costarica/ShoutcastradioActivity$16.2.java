/*
 * When track info loads for one audio item, it clears and fills the activity's info fields,
 * refreshes the display, marks the info dialog as requested, and swaps dialog 3 for dialog 2.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$16
    implements TrackInfoListener
{
    final ShoutcastradioActivity outer;
    final AudioItem audioItem;

    ShoutcastradioActivity$16(ShoutcastradioActivity shoutcastradio, AudioItem audioitem)
    {
        outer = shoutcastradio;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(outer);
        outer.infoItemTitle = audioItem.title;
        // With null info, the track fields are left empty and the item title and description still
        // show.
        if (trackinfo != null)
        {
            outer.infoTrackTitle = trackinfo.title;
            outer.infoTrackArtist = trackinfo.artist;
            outer.infoTrackAlbum = trackinfo.album;
        } 
        else
        {
            outer.infoTrackTitle = "";
            outer.infoTrackArtist = "";
            outer.infoTrackAlbum = "";
        } 
        outer.infoTrackDetails = "";
        outer.infoItemDescription = audioItem.description;
        ShoutcastradioActivity.refreshDisplay(outer);
        outer.infoDialogRequested = true;
        ShoutcastradioActivity.updatePlaybackState(outer);
        outer.showDialog(2);
    }
}
