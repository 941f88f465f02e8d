/*
 * Track listener bound to one Shoutcastradio_1581536430_8918e44a0e instance and one AudioItem.
 * Track info is passed on to onTrackInfoReceived along with that item, and error text with code -3
 * or -1 is stored in lastTrackInfoError; other codes are ignored.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536430_8918e44a0e$15 implements Downloader.TrackListener {
	final Shoutcastradio_1581536430_8918e44a0e this$0;
	final AudioItem val$item;

	Shoutcastradio_1581536430_8918e44a0e$15(Shoutcastradio_1581536430_8918e44a0e shoutcastradio_1581536430_8918e44a0e, AudioItem audioitem)
	{
		this.this$0 = shoutcastradio_1581536430_8918e44a0e;
		this.val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackinfo)
	{
		Shoutcastradio_1581536430_8918e44a0e.onTrackInfoReceived(this.this$0, this.val$item, trackinfo);
	}

	@Override
	public final void onError(String errStr, int errCode)
	{
		if (errCode == -3 || errCode == -1)
			this$0.lastTrackInfoError = errStr;
	}
}
