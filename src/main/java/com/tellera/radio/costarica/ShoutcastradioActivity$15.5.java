package com.tellera.radio.costarica;

final class ShoutcastradioActivity$15
    implements Downloader.TrackListener
{

    @Override
    public final void onTrackLoaded(TrackInfo2 trackinfo2)
    {
        // Forwards the track to onTrackInfoReceived together with the item bound when this listener was
        // created.
        ShoutcastradioActivity.onTrackInfoReceived(activity, item, trackinfo2);
    }

    @Override
    public final void onError(String msg, int code)
    {
        // Only codes -3 and -1 record the message; any other error code is ignored.
        if (code == -3 || code == -1)
        {
            activity.trackErrorMessage = msg;
        }
    }

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item)
    {
        super();
        this.activity = activity;
        this.item = item;
    }

    final ShoutcastradioActivity activity;
    final AudioItem item;
}
