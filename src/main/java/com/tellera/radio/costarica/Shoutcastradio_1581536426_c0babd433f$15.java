/*
 * Listener tied to one owner and one audio item, passing track info from the downloader to the
 * owner's onTrackInfoReceived along with that item, and recording some error messages on the
 * owner.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536426_c0babd433f$15 implements Downloader.TrackListener
{

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo2)
    {
        Shoutcastradio_1581536426_c0babd433f.onTrackInfoReceived(this$0, item, trackinfo2);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Keep the message only for these error codes.
        if(i == -3 || i == -1)
            this$0.lastErrorMessage = s;
    }

    final Shoutcastradio_1581536426_c0babd433f this$0;
    final AudioItem item;

    Shoutcastradio_1581536426_c0babd433f$15(Shoutcastradio_1581536426_c0babd433f shoutcastradio_1581536426_c0babd433f, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1581536426_c0babd433f;
        item = audioitem;
    }
}
