/*
 * Handles a failed track-info request by removing dialog 3 from the activity and showing the
 * unable_to_get_track_info string in a toast.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536424_b4d44e2b19$18 implements Runnable {
    final Shoutcastradio_1581536424_b4d44e2b19 this$0;                                          
                                                                                            
     Shoutcastradio_1581536424_b4d44e2b19$18                              // keep pointers to the objects that create this obj
    (final Shoutcastradio_1581536424_b4d44e2b19 mainactivity)               {                                       
        this$0 = mainactivity;
    }
    
	@Override
    public final void run()
    {
        this$0.removeDialog(3);
        // The duration argument 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
	
}
