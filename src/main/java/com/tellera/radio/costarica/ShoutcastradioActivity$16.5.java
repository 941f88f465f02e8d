/*
 * Receives track info for a bound AudioItem, copies its artist, title and album plus the item's
 * title and description into the activity's info fields, then swaps dialog 3 for dialog 2.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$16
    implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(activity);
        activity.infoItemTitle = item.title;
        // A null result still shows the info dialog, with empty artist, title and album in place
        // of the track's values.
        if (info != null)
        {
            activity.infoArtist = info.artist;
            activity.infoTitle = info.title;
            activity.infoAlbum = info.album;
        } else
        {
            activity.infoArtist = "";
            activity.infoTitle = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoItemDescription = item.description;
        ShoutcastradioActivity.refreshDisplay(activity);
        // infoReady is set only after the fields are filled and the display refreshed, and before
        // updatePlaybackState runs.
        activity.infoReady = true;
        ShoutcastradioActivity.updatePlaybackState(activity);
        activity.showDialog(2);
    }

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    final ShoutcastradioActivity activity;
    final AudioItem item;
}
