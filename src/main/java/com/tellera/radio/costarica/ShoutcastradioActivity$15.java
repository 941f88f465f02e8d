/*
 * Forwards track info received from a Downloader to the activity together with the station item
 * captured at construction, and stores some status strings on the activity.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$15
    implements Downloader.TrackListener
{

    final ShoutcastradioActivity SHRadio;
    final AudioItem item;

    @Override
    public final void onTrackInfoReceived(TrackInfo2 trackinfo2)
    {
        // Calls the activity's static handler so the received info is tied to this item rather
        // than to whatever is playing at that moment.
        ShoutcastradioActivity.onTrackInfoReceived(SHRadio, item, trackinfo2);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Only the messages for codes -3 and -1 are kept.
        if(i == -3 || i == -1)
            SHRadio.statusMessage = s;
    }

    ShoutcastradioActivity$15(ShoutcastradioActivity shoutcastradioActivity, AudioItem audioitem)
    {
        SHRadio = shoutcastradioActivity;
        item = audioitem;
    }

}
