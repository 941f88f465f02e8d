/*
 * Passes a download's stream results to the owning screen: track info is applied to the given
 * item, and for error codes -3 and -1 the message is stored as the owner's lastStreamMessage,
 * while other codes are ignored.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_9dc329ce46$15
    implements Downloader.TrackListener
{

    final Shoutcastradio_1581536428_9dc329ce46 owner;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo2 streaminfo)
    {
        Shoutcastradio_1581536428_9dc329ce46.applyStreamInfo(owner, item, streaminfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        if (i == -3 || i == -1)
        {
            owner.lastStreamMessage = s;
        }
    }

    Shoutcastradio_1581536428_9dc329ce46$15(Shoutcastradio_1581536428_9dc329ce46 shoutcastradio_1581536428_9dc329ce46, AudioItem audioitem)
    {
        owner = shoutcastradio_1581536428_9dc329ce46;
        item = audioitem;
    }
}
