/*
 * Callback bound to one outer object and one AudioItem. It forwards stream info to the outer
 * class's static handleStreamInfo and records an error message only for selected error codes.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_351e20df2b$15 implements Downloader.TrackListener {

    final Shoutcastradio_1581536431_351e20df2b this$0;

    final AudioItem val$item;

    Shoutcastradio_1581536431_351e20df2b$15(Shoutcastradio_1581536431_351e20df2b radioservice,
            AudioItem audioitem) {
        this.this$0 = radioservice;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 streaminfo) {
        Shoutcastradio_1581536431_351e20df2b.handleStreamInfo(this$0, val$item, streaminfo);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 store the message in errorMessage; every other code is ignored.
        switch (i) {
            case -3:
            case -1:
                this$0.errorMessage = s;
                break;

            default:
                break;
        }
    }
}
