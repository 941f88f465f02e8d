/*
 * Relays the callbacks of a Downloader track listener to the enclosing object. Track info goes,
 * with the seed item, to the static onTrackInfoReceived, while an error's message is kept only for
 * codes -3 and -1.
 */
package com.tellera.radio.costarica;

/**
* Passes loaded track info to the activity and keeps the message of errors -1 and -3.
*/
final class Shoutcastradio_1581536424_eaf6f81ca9$15 implements Downloader.TrackListener 
{
    final Shoutcastradio_1581536424_eaf6f81ca9 this$0;
    final AudioItem val$seedItem;

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo2)
    {
        Shoutcastradio_1581536424_eaf6f81ca9.onTrackInfoReceived(this$0, val$seedItem, trackinfo2);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Any other error code is ignored, so trackInfoError keeps whatever value it held before.
        if(i == -3 || i == -1)
            this$0.trackInfoError = s;
    }

    Shoutcastradio_1581536424_eaf6f81ca9$15(Shoutcastradio_1581536424_eaf6f81ca9 shoutcastradio_1581536424_eaf6f81ca9, AudioItem audioitem)
    {
        this$0 = shoutcastradio_1581536424_eaf6f81ca9;
        val$seedItem = audioitem;
    }
}
