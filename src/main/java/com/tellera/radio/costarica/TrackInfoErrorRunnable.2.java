/*
 * Closes the owner's dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final Shoutcastradio_1581536429_898c5de4e8 owner;
	
	TrackInfoErrorRunnable(final Shoutcastradio_1581536429_898c5de4e8 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();						
	}
}
