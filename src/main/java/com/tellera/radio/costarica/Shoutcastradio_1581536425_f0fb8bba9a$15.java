/*
 * Track listener tied to one activity and audio item. Each track info it receives goes to the
 * activity's static onTrackInfoReceived. Of the errors, only codes -3 and -1 store their message
 * in the activity's statusMessage; it ignores all other codes.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536425_f0fb8bba9a$15
        implements Downloader.TrackListener
{
    final Shoutcastradio_1581536425_f0fb8bba9a activity;
    final AudioItem item;

    Shoutcastradio_1581536425_f0fb8bba9a$15(Shoutcastradio_1581536425_f0fb8bba9a activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo)
    {
        Shoutcastradio_1581536425_f0fb8bba9a.onTrackInfoReceived(this.activity, this.item, trackInfo);
    }

    @Override
    public final void onError(String message, int code)
    {
        if ((code == -3) || (code == -1)) {
            this.activity.statusMessage = message;
        }
    }
}
