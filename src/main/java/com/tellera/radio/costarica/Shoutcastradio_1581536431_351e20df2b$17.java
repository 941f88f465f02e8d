/*
 * Runnable fallback for one AudioItem that shows station details without track data. It clears
 * dialog 3 and the previous info, fills only the station name and URL, marks the info ready and
 * shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_351e20df2b$17 implements Runnable {

    final Shoutcastradio_1581536431_351e20df2b this$0;
    final AudioItem val$item;

    Shoutcastradio_1581536431_351e20df2b$17(Shoutcastradio_1581536431_351e20df2b radioservice, AudioItem audioitem) {
        this.this$0 = radioservice;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Shoutcastradio_1581536431_351e20df2b.resetTrackInfo(this$0);
        // Here updateNowPlaying runs right after the reset, before stationName and url are
        // assigned, unlike the TrackInfoListener version, which calls it after filling the fields.
        Shoutcastradio_1581536431_351e20df2b.updateNowPlaying(this$0);
        this$0.stationName = val$item.title;
        this$0.title = "";
        this$0.artist = "";
        this$0.album = "";
        this$0.description = "";
        this$0.url = val$item.url;
        Shoutcastradio_1581536431_351e20df2b.updateTrackFields(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
