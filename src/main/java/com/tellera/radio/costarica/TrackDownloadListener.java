/*
 * Forwards a downloader's callbacks for one AudioItem to its owner: track info is passed on with
 * the item attached, while an error only stores its message.
 */
package com.tellera.radio.costarica;

final class TrackDownloadListener implements Downloader.TrackListener {
	final Shoutcastradio_1581536427_3e10ed8e33 outer;
	final AudioItem item;

	TrackDownloadListener(Shoutcastradio_1581536427_3e10ed8e33 service, AudioItem item) {
	    outer = service;
	    this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 info) {
	    // The item is added here because the callback carries only the info.
	    outer.onTrackInfo(item, info);
	}

	@Override
	public final void onError(String message, int status) {
	    // only the codes -3 and -1 keep their message
	    if (status == -3 ||
	        status == -1) {
	    	outer.trackErrorMessage = message;
	    }
	}
}
