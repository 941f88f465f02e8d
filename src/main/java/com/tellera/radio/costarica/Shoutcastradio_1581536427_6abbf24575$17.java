/*
 * Fills the activity's info fields using only the captured item's title and description, with the
 * track fields left empty, then shows dialog 2 in place of dialog 3.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536427_6abbf24575$17
    implements Runnable
{
    final Shoutcastradio_1581536427_6abbf24575
        activity;

    final AudioItem
       item;

    Shoutcastradio_1581536427_6abbf24575$17(
            Shoutcastradio_1581536427_6abbf24575 activity,
            AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1581536427_6abbf24575.resetTrackInfo(activity);
        // Here updatePlaybackState runs before the fields are filled and before infoReady is set.
        Shoutcastradio_1581536427_6abbf24575.updatePlaybackState(activity);

        activity.infoName = this.item.title;
        activity.infoArtist = "";
        activity.infoTitle = "";
        activity.infoAlbum = "";
        activity.infoComment = "";

        activity.infoDescription =
            this.item.description;

        Shoutcastradio_1581536427_6abbf24575.refreshDisplay(activity);

        // infoReady is set only after refreshDisplay has run.
        activity.infoReady = true;
        activity.showDialog(2);
    }
}
