/*
 * Shows dialog 2 in place of dialog 3 using only the item's title and purchase URL, with artist,
 * art, search and shout fields blanked; updatePlaybackState runs before the fields are set.
 */
package com.tellera.radio.costarica;

final class RadioActivity$17 implements Runnable {
	RadioActivity$17(RadioActivity this$0, AudioItem paramAudioItem) {
		outer = this$0;
		item = paramAudioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		RadioActivity.resetTrackInfo(outer);
		RadioActivity.updatePlaybackState(outer);
		outer.trackTitle = item.title;
		outer.trackArtUrl = (outer.trackArtist = outer.trackSearchUrl = outer.trackShoutUrl = "");
		outer.trackPurchaseUrl = item.purchaseUrl;
		RadioActivity.refreshDisplay(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

	final RadioActivity outer;
	
	final AudioItem item;
}
