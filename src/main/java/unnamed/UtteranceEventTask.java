package unnamed;

import android.util.Log;

import app.weltalor.util.CommonUtils;

/**
 * On the Dispatchable's handler: an utterance ended (code 1 done, 0 error), so the next waiting
 * text is spoken. Ignored once the Dispatchable is shut down.
 */
public final class UtteranceEventTask implements Runnable {
    public final TtsProgressListener listener;
    public final String utteranceId;
    public final int code;

    public UtteranceEventTask(TtsProgressListener listener, String utteranceId, int code) {
        this.listener = listener;
        this.utteranceId = utteranceId;
        this.code = code;
    }

    @Override
    public final void run() {
        Dispatchable owner = listener.owner;
        if (owner.state != 1) {
            return;
        }
        if (code == 0) {
            CommonUtils.log(Log.WARN, "Failed to speak utterance " + utteranceId, null);
        }
        owner.activeRequest = null;
        owner.processQueue();
    }
}
