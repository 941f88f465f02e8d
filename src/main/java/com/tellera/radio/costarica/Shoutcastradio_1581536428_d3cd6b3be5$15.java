/*
 * Listens for one audio item's track download: received track info is passed to the activity's
 * onTrackInfoReceived together with that item, and only errors with code -3 or -1 save their
 * message on the activity.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_d3cd6b3be5$15 implements Downloader.TrackListener {

    final Shoutcastradio_1581536428_d3cd6b3be5 outer;
     final AudioItem item;

     Shoutcastradio_1581536428_d3cd6b3be5$15(Shoutcastradio_1581536428_d3cd6b3be5 activity, AudioItem audioitem){
        this.outer = activity;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo2){
        Shoutcastradio_1581536428_d3cd6b3be5.onTrackInfoReceived(outer, item, trackinfo2);
    }

    @Override
    public final void onError(String s, int i){
        // Errors with any other code are ignored and leave lastErrorMessage unchanged.
        if( i == -3 || i == -1 ){
            outer.lastErrorMessage = s;
        }
    }

}
