/*
 * Clears the activity's info fields for one audio item and fills only its title and description,
 * then refreshes the display and swaps dialog 3 for dialog 2.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$17
    implements Runnable
{
    final ShoutcastradioActivity outer;
    final AudioItem audioItem;

    ShoutcastradioActivity$17(ShoutcastradioActivity shoutcastradio, AudioItem audioitem)
    {
        outer = shoutcastradio;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(outer);
        ShoutcastradioActivity.updatePlaybackState(outer);
        // Unlike the loaded-info path, the playback state is updated before these fields are set.
        outer.infoItemTitle = audioItem.title;
        outer.infoTrackTitle = "";
        outer.infoTrackArtist = "";
        outer.infoTrackAlbum = "";
        outer.infoTrackDetails = "";
        outer.infoItemDescription = audioItem.description;
        ShoutcastradioActivity.refreshDisplay(outer);
        outer.infoDialogRequested = true;
        outer.showDialog(2);
    }
}
