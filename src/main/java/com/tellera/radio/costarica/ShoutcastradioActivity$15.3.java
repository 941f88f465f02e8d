/*
 * Passes a track lookup result for one AudioItem to the activity's onTrackInfoReceived; an error
 * stores its message in errorMessage only for codes -3 and -1, and any other code is ignored.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$15
    implements TrackFetcher.TrackListener
{

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$15(ShoutcastradioActivity shoutcastradioactivity, AudioItem audioitem)
    {
        this$0 = shoutcastradioactivity;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo2)
    {
        ShoutcastradioActivity.onTrackInfoReceived(this$0, val$item, trackinfo2);
    }

    @Override
    public final void onError(String s, int i)
    {
        if (i == -3 || i == -1)
        {
            this$0.errorMessage = s;
        }
    }
}
