/*
 * Receives speech progress callbacks and posts each finished or failed utterance to the owner's
 * handler as an UtteranceEventTask, with code 1 for done and 0 for error; start events are
 * ignored.
 */
package unnamed;

import android.speech.tts.UtteranceProgressListener;

public final class TtsProgressListener extends UtteranceProgressListener {
    public final Dispatchable owner;

    public TtsProgressListener(Dispatchable dispatchTarget) {
        this.owner = dispatchTarget;
    }

    @Override
    public final void onDone(String utteranceId) {
        this.owner.handler.post(new UtteranceEventTask(this, utteranceId, 1));
    }

    @Override
    public final void onError(String utteranceId) {
        this.owner.handler.post(new UtteranceEventTask(this, utteranceId, 0));
    }

    @Override
    public final void onStart(String utteranceId) {
    }
}
