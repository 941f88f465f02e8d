/*
 * Adapts Downloader.TrackListener callbacks to a Shoutcastradio_1581536427_6abbf24575 activity and
 * the AudioItem captured at construction.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536427_6abbf24575$15
    implements Downloader.TrackListener
{
    final Shoutcastradio_1581536427_6abbf24575
        activity;

    final AudioItem
       item;

    Shoutcastradio_1581536427_6abbf24575$15(
            Shoutcastradio_1581536427_6abbf24575 activity,
            AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo)
    {
        // Track info is passed on, together with the captured item, to the activity's static
        // onTrackInfoReceived.
        Shoutcastradio_1581536427_6abbf24575.onTrackInfoReceived(
            this.activity, this.item,
            trackInfo);
    }

    @Override
    public final void onError(
        String errorMessage,
        int errorType)
    {

        // only these error types keep their message
        if (errorType == -3 ||
           errorType == -1)
        {
            // Any other error type is dropped, and trackError keeps its previous value.
            this.activity.trackError =
                errorMessage;
        }
    }
}
