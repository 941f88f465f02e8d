/*
 * Track listener that hands each result, with its audio item, to the activity's
 * onTrackInfoReceived. It keeps error text from status updates in trackInfoError.
 */
package com.tellera.radio.costarica;

final class AudioItemTrackListener implements TrackInfoTask.TrackListener
{
    final Shoutcastradio_1581536432_30f8e515df outer;

    private final AudioItem item;


    AudioItemTrackListener(Shoutcastradio_1581536432_30f8e515df mainActivity, AudioItem audioItem)
    {
        this.outer = mainActivity;
        item = audioItem;
    }

    @Override
    public final void onTrackResult(TrackResult trackInfo)
    {
        Shoutcastradio_1581536432_30f8e515df.onTrackInfoReceived(outer, item, trackInfo);
    }

    @Override
    public final void onStatus(String status, int progress)
    {
        // Only progress codes -3 and -1 store the status text. All other progress values are
        // ignored.
        if ((progress == -3)
            || (progress == -1))
        {
            outer.trackInfoError = status;
        }
    }
}
