/*
 * Track-info callback for one AudioItem. It clears dialog 3 and the previous track data, fills the
 * station and track fields from the item and the received info, marks the info ready, then shows
 * dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_351e20df2b$16 implements TrackInfoListener {

    final Shoutcastradio_1581536431_351e20df2b this$0;
    final AudioItem val$item;

    Shoutcastradio_1581536431_351e20df2b$16(Shoutcastradio_1581536431_351e20df2b radioservice, AudioItem audioitem) {
        this.this$0 = radioservice;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Shoutcastradio_1581536431_351e20df2b.resetTrackInfo(this$0);
        this$0.stationName = val$item.title;
        // A null result leaves title, artist and album as empty strings rather than null, so later
        // field updates get defined values.
        if (trackinfo != null) {
            this$0.title = trackinfo.title;
            this$0.artist = trackinfo.artist;
            this$0.album = trackinfo.album;
        } else {
            this$0.title = "";
            this$0.artist = "";
            this$0.album = "";
        }
        this$0.description = "";
        this$0.url = val$item.url;
        Shoutcastradio_1581536431_351e20df2b.updateTrackFields(this$0);
        // Set only after all fields and updateTrackFields are done, just before the now-playing
        // update and dialog 2.
        this$0.trackInfoReady = true;
        Shoutcastradio_1581536431_351e20df2b.updateNowPlaying(this$0);
        this$0.showDialog(2);
    }
}
