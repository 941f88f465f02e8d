/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_Activity$18 implements Runnable {
	final Shoutcastradio_Activity outer;
	Shoutcastradio_Activity$18(Shoutcastradio_Activity activity) {  outer = activity; }
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
