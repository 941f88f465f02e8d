/*
 * Removes dialog 3 on the owner and shows a long toast saying the track info could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

	final Shoutcastradio_1581536426_f947360656 owner;
	
	TrackInfoErrorTask(final Shoutcastradio_1581536426_f947360656 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(
				owner,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
