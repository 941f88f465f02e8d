/*
 * Fills the activity's info fields from one AudioItem alone, leaving artist, album, genre and
 * comment empty, then refreshes the display and swaps dialog 3 for dialog 2.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$17
    implements Runnable
{

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$17(ShoutcastradioActivity shoutcastradioactivity, AudioItem audioitem)
    {
        this$0 = shoutcastradioactivity;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(this$0);
        // Unlike the track info listener, playback state is updated here before the info fields
        // are filled rather than after.
        ShoutcastradioActivity.updatePlaybackState(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        ShoutcastradioActivity.refreshDisplay(this$0);
        this$0.infoDialogRequested = true;
        this$0.showDialog(2);
    }
}
