/*
 * Replaces dialog 3 with dialog 2 after filling RadioActivity's track fields from the item and the
 * received info, then refreshes the display and playback state.
 */
package com.tellera.radio.costarica;

final class RadioActivity$16 implements TrackInfoListener {
	RadioActivity$16(RadioActivity this$0, AudioItem paramAudioItem) {
		outer = this$0;
		item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo) {
		outer.removeDialog(3);
		RadioActivity.resetTrackInfo(outer);
		// The title always comes from the item, not from the track info.
		outer.trackTitle = item.title;
		if (paramTrackInfo != null) {
			outer.trackArtist = paramTrackInfo.artist;
			outer.trackArtUrl = paramTrackInfo.artUrl;
			outer.trackSearchUrl = paramTrackInfo.searchUrl;
		} else {
			// With no info, artist and both URLs are blanked.
			outer.trackArtist = outer.trackArtUrl = outer.trackSearchUrl = "";
		}
		outer.trackShoutUrl = "";
		outer.trackPurchaseUrl = item.purchaseUrl;
		RadioActivity.refreshDisplay(outer);
		outer.showingTrackInfo = true;
		RadioActivity.updatePlaybackState(outer);
		outer.showDialog(2);
	}
	
	final RadioActivity outer;
	
	final AudioItem item;
}
