/*
 * Listener that ties one activity to one audio item: track info goes to the activity's static
 * onTrackInfoReceived together with that item, and some errors are recorded on the activity.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_7b05894b12$15 implements Downloader.TrackListener
{
    Shoutcastradio_1581536431_7b05894b12$15(Shoutcastradio_1581536431_7b05894b12 shoutcastradio_1581536431_7b05894b12, AudioItem audioitem)
    {
        activity = shoutcastradio_1581536431_7b05894b12;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo2)
    {
        Shoutcastradio_1581536431_7b05894b12.onTrackInfoReceived(activity, audioItem, trackinfo2);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 store the message in trackError; any other code is ignored and
        // leaves the earlier value in place.
        if (i == -3 || i == -1)
        {
            activity.trackError = s;
        }
    }

    final Shoutcastradio_1581536431_7b05894b12 activity;
    final AudioItem audioItem;
}
