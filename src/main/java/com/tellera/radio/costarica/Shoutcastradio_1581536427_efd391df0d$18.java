/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, using the outer
 * object as the toast's Context.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536427_efd391df0d$18 implements Runnable {
	final Shoutcastradio_1581536427_efd391df0d outer;
	Shoutcastradio_1581536427_efd391df0d$18(final Shoutcastradio_1581536427_efd391df0d this$0) {
		this.outer = this$0;
	}
	@Override
	public void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
