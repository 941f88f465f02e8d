/*
 * Downloader.TrackListener bound to one Shoutcastradio_1581536429_2e0267221f and one AudioItem.
 * Track info is passed on to the static onTrackInfoReceived with that item, and an error with code
 * -3 or -1 stores its message in lastErrorMessage.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536429_2e0267221f$15
    implements Downloader.TrackListener
{

    final Shoutcastradio_1581536429_2e0267221f this$0;
    final AudioItem val$item;

    Shoutcastradio_1581536429_2e0267221f$15(Shoutcastradio_1581536429_2e0267221f shoutcastradio_1581536429_2e0267221f, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1581536429_2e0267221f;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo2)
    {
        Shoutcastradio_1581536429_2e0267221f.onTrackInfoReceived(this$0, val$item, trackinfo2);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Any other error code is ignored and leaves lastErrorMessage unchanged.
        if (i == -3 || i == -1)
        {
            this$0.lastErrorMessage = s;
        }
    }
}
