/*
 * Hands track info for one audio item on to the activity, and stores status text on the activity
 * for the codes -3 and -1.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$15
    implements TrackInfoReader.TrackListener
{
    final ShoutcastradioActivity outer;
    final AudioItem audioItem;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem audioitem)
    {
        outer = activity;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo)
    {
        // The item captured at construction goes with each result.
        ShoutcastradioActivity.onTrackInfoReceived(outer, audioItem, trackinfo);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Keep the message only for the codes -3 and -1
        if (i == -3 || i == -1)
        {
            outer.statusMessage = s;
        }
    }
}
