package com.tellera.radio.costarica;

/**
 * Download callback for one audio item. Track info goes on to the activity through onTrackInfoReceived.
 */
final class ShoutcastradioActivity$15 implements Downloader.TrackListener {
	
	final ShoutcastradioActivity owner;
	final AudioItem item;
	
	ShoutcastradioActivity$15(final ShoutcastradioActivity outer, final AudioItem audioItem) {
		owner = outer;
		item = audioItem;
	}
	
	@Override
    public final void onTrackInfo(TrackInfo2 ti) {
    	ShoutcastradioActivity.onTrackInfoReceived(owner, item, ti);
    }

    @Override
    public final void onError(String msg, int id) {
		// Only error ids -3 and -1 record the message. Other ids are ignored.
		switch (id) {
		case -3:
        case -1:
		    owner.trackInfoError = msg;
			break;
		}
    }
}
