package com.tellera.radio.costarica;

/**
 * Passes the stream info lookup result for an AudioItem on to the activity,
 * and keeps the message of certain warnings.
 */
final class Shoutcastradio_1581536430_47f8cc348e$15 implements Downloader.TrackListener
{
    final Shoutcastradio_1581536430_47f8cc348e this$0;
    final AudioItem val$audioItem;

    @Override
    public final void onTrackInfo(final TrackInfo2 streamInfo)
    {
        this$0.onTrackInfoReceived(this$0, val$audioItem, streamInfo);
    }

    @Override
    public final void onError(final String message, int warningNum)
    {
        // Only codes -3 and -1 keep their message in streamWarning. Every other code, including
        // ones not listed, is ignored and leaves the earlier message in place.
        switch(warningNum)
        {
        case -7: 
        case -6: 
        case -5: 
        case -4: 
        case -2: 
        case 0:
        case 1:
        default:
            break;
        case -3: 
        case -1: 
            this$0.streamWarning = message;
            break;
        }
    }

    Shoutcastradio_1581536430_47f8cc348e$15(Shoutcastradio_1581536430_47f8cc348e this$1, AudioItem audioitem)
    {
        this$0 = this$1;
        val$audioItem = audioitem;
    }
}
