/*
 * Closes dialog 3 and shows the unable_to_get_track_info string to the user as a long toast on the
 * owner.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536425_ca14f0770a$18 implements Runnable {
	Shoutcastradio_1581536425_ca14f0770a$18(Shoutcastradio_1581536425_ca14f0770a shoutcastradio_1581536425_ca14f0770a) {
		this.owner = shoutcastradio_1581536425_ca14f0770a;
	}

	@Override
	public final void run() {
			owner.removeDialog(3);
			Toast.makeText(
					owner, 
					R.string.unable_to_get_track_info,
					Toast.LENGTH_LONG).show();
	}
	
	final Shoutcastradio_1581536425_ca14f0770a owner;
}
