/*
 * Handles a track info result for one AudioItem by closing dialog 3, rebuilding the activity's
 * info fields from the item and the result, refreshing the display and playback state, then
 * opening dialog 2.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$16
    implements TrackInfoListener
{

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$16(ShoutcastradioActivity shoutcastradioactivity, AudioItem audioitem)
    {
        this$0 = shoutcastradioactivity;
        val$item = audioitem;
    }

    @Override
    public final void onInfoResult(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(this$0);
        this$0.infoTitle = val$item.title;
        // A null result leaves artist, album and genre empty, so dialog 2 still opens with the
        // item's title and description.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        ShoutcastradioActivity.refreshDisplay(this$0);
        this$0.infoDialogRequested = true;
        ShoutcastradioActivity.updatePlaybackState(this$0);
        this$0.showDialog(2);
    }
}
