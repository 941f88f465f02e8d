/*
 * Passes track info for one AudioItem to RadioActivity and keeps the error message only for
 * response codes -3 and -1.
 */
package com.tellera.radio.costarica;

final class RadioActivity$15 implements Downloader.TrackListener {
	RadioActivity$15(RadioActivity this$0, AudioItem paramAudioItem) {
		outer = this$0;
		item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 streamInfo) {
		RadioActivity.onTrackInfoReceived(outer, item, streamInfo);
	}
	

	@Override
	public final void onError(String message, int responseCode) {
		// Errors with any other code are dropped without being recorded.
		if ((responseCode == -3) ||
		    (responseCode == -1)) {
			outer.lastErrorMessage = message;
		}
	}
	
	final RadioActivity outer;
	
	final AudioItem item;
}
