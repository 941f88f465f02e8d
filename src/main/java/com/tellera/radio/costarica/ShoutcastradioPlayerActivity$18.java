/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class ShoutcastradioPlayerActivity$18 implements Runnable
{
    final ShoutcastradioPlayerActivity this$0;
    
    ShoutcastradioPlayerActivity$18(final ShoutcastradioPlayerActivity activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
