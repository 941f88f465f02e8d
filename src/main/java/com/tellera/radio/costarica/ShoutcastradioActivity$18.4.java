package com.tellera.radio.costarica;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
	
	final ShoutcastradioActivity owner;
	
	ShoutcastradioActivity$18(final ShoutcastradioActivity outer) {
		owner = outer;
	}
	
	/**
	 * Used when track info cannot be obtained. Dialog 3 is removed and a long toast is shown
	 * instead of the track dialog.
	 */
	@Override
    public final void run() {
        // Display a message to the user that track info not available
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
