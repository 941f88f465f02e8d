/*
 * Adapter bound to one AudioItem that passes stream info to the activity's onTrackInfoReceived and
 * records the station URL on some stream errors.
 */
package com.tellera.radio.costarica;

final class TrackResultListener implements StreamInfoReader.TrackListener {

    final ShoutcastradioActivity this$0;
    final AudioItem val$a;

    TrackResultListener(ShoutcastradioActivity activity, AudioItem audioitem) {
        this$0 = activity;
        val$a = audioitem;
    }

    @Override
    public final void onStreamInfo(TrackInfo2 trackinfo2) {
        ShoutcastradioActivity.onTrackInfoReceived(this$0, val$a, trackinfo2);
    }

    @Override
    public final void onStreamError(String stationurl, int code) {
        // Only codes -3 and -1 set failedStreamUrl; other codes are ignored.
        if (code==-3||code==-1) {
            this$0.failedStreamUrl = stationurl;
        }

    }
}
