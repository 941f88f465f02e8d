/*
 * Shows the info dialog for a bound AudioItem using only the item's title and description, with
 * artist, title, album and comment left empty.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$17
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(activity);
        // Unlike the track-info listener, this updates playback state before the fields are filled
        // and before infoReady is set.
        ShoutcastradioActivity.updatePlaybackState(activity);
        activity.infoItemTitle = item.title;
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoItemDescription = item.description;
        ShoutcastradioActivity.refreshDisplay(activity);
        activity.infoReady = true;
        activity.showDialog(2);
    }

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    final ShoutcastradioActivity activity;
    final AudioItem item;
}
