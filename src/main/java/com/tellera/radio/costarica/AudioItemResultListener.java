package com.tellera.radio.costarica;

/**
 * Receives the stream information looked up for an <code>AudioItem</code>.
 */
final class AudioItemResultListener implements MediaLoader.ResultListener {

    private final AudioActivity activity;
    private final AudioItem item;

    /**
     * Constructs a new <code>AudioItemResultListener</code>
     * for an <code>AudioItem</code>
     *
     * @param activity the activity that shows the result.
     * @param item     the corresponding <code>AudioItem</code>.
     */
    AudioItemResultListener(AudioActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Called when a result has been obtained.
     *
     * @param stream the <code>StreamInfo</code> obtained
     */
    @Override
    public final void onResult(StreamInfo stream) {
        // The result goes straight to the activity, which shows the stream dialog for this item.
        activity.showStreamDialog(item, stream);
    }

    /**
     * Called when an error occurs whilst obtaining a result.
     *
     * @param error     the error message.
     * @param errorCode the error code.
     */
    @Override
    public final void onError(String error, int errorCode) {
        // Only error codes -3 and -1 store the message on the activity. Every other code is
        // ignored.
        if (errorCode == -3 || errorCode == -1) {
            activity.errorMessage = error;
        }
    }
}
