/*
 * Forwards track metadata for one captured audio item to the activity's static handler, and
 * records some error messages on the activity.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536432_b0eeedbef8$15 implements Downloader.TrackListener {
	final /* synthetic */ Shoutcastradio_1581536432_b0eeedbef8 this$0;
	final /* synthetic */ AudioItem val$item;

	Shoutcastradio_1581536432_b0eeedbef8$15(
			Shoutcastradio_1581536432_b0eeedbef8 paramMainActivity,
			AudioItem paramAudioItem) {
		this.this$0 = paramMainActivity;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 paramTrackMetadata) {
		Shoutcastradio_1581536432_b0eeedbef8.onTrackInfoReceived(this.this$0,
				this.val$item, paramTrackMetadata);
	}

	@Override
	public final void onError(String paramString, int paramInt) {
		// Only codes -3 and -1 set trackError; any other code leaves its earlier value in place.
		if ((paramInt == -3) || (paramInt == -1)) {
			this.this$0.trackError = paramString;
		}
	}
}
