/*
 * When run, removes dialog 0x3 from its owner and shows a long toast with the
 * unable_to_get_track_info string; the owner serves as the toast's Context.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
	final Shoutcastradio_1581536427_3e10ed8e33 outer;
	
	TrackInfoFailedRunnable(Shoutcastradio_1581536427_3e10ed8e33 service) {
	    outer = service;
	}


	@Override
	public final void run() {
	    outer.removeDialog(0x3);
	    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
	            .show();
	}

}
