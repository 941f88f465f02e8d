/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on the owner.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {

	final Shoutcastradio_1581536427_dae844da21 owner;

	ShowTrackInfoErrorRunnable(Shoutcastradio_1581536427_dae844da21 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
