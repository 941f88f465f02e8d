/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536428_d3cd6b3be5$18 implements Runnable {

    final Shoutcastradio_1581536428_d3cd6b3be5 outer;

     Shoutcastradio_1581536428_d3cd6b3be5$18(Shoutcastradio_1581536428_d3cd6b3be5 activity){
        this.outer = activity;
    }

    @Override
    public final void run(){
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
