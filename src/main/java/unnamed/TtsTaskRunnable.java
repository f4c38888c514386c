package unnamed;

import android.speech.tts.TextToSpeech;

public final class TtsTaskRunnable implements Runnable {

    public final int kind;
    public final StatusNotifier owner;

    public TtsTaskRunnable(StatusNotifier statusNotifier, int kind) {
        this.kind = kind;
        this.owner = statusNotifier;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        StatusNotifier statusNotifier = this.owner;
        switch (kind) {
            // Pending handler messages are removed before the engine shuts down. The notifier ends
            // in state 6 with no pending items or current item.
            case 0:
                statusNotifier.handler.removeCallbacksAndMessages(null);
                TtsHolder ttsHolder = statusNotifier.ttsHolder;
                if (ttsHolder != null) {
                    ((TextToSpeech) ttsHolder.textToSpeech).shutdown();
                    statusNotifier.ttsHolder = null;
                }
                statusNotifier.state = 6;
                statusNotifier.pendingItems.clear();
                statusNotifier.current = null;
                return;
            default:
                // Resumes only from state 3 with items waiting. The state is set to 1 before the
                // queue is processed.
                if (statusNotifier.state != 3) {
                    return;
                }
                if (!statusNotifier.pendingItems.isEmpty()) {
                    statusNotifier.state = 1;
                    statusNotifier.processQueue();
                    return;
                }
                return;
        }
    }
}
