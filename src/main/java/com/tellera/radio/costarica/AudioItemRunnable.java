/*
 * Runnable that closes dialog 3 and resets the activity's track info. It fills only the title and
 * URL from the given audio item, then refreshes the display and opens dialog 2.
 */
package com.tellera.radio.costarica;

final class AudioItemRunnable
    implements Runnable
{
    final Shoutcastradio_1581536432_30f8e515df outer;

    private final AudioItem item;

    AudioItemRunnable(Shoutcastradio_1581536432_30f8e515df mainActivity, AudioItem audioItem)
    {
        this.outer = mainActivity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1581536432_30f8e515df.resetTrackInfo(outer);
        Shoutcastradio_1581536432_30f8e515df.updatePlaybackState(outer);
        outer.infoTitle = item.title;
        // The other fields are blanked so they do not keep values from an earlier item.
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Shoutcastradio_1581536432_30f8e515df.refreshDisplay(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
