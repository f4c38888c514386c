package unnamed;

public final class TtsTaskRunnable implements Runnable {

    public final int kind;
    public final Dispatchable owner;

    public TtsTaskRunnable(Dispatchable dispatchable, int kind) {
        this.kind = kind;
        this.owner = dispatchable;
    }

    @Override
    public final void run() {
        Dispatchable dispatchable = this.owner;
        switch (kind) {
            // Pending handler messages are removed before the engine shuts down. The notifier ends
            // in state 6 with no pending items or current item.
            case 0:
                dispatchable.handler.removeCallbacksAndMessages(null);
                TtsHolder ttsHolder = dispatchable.ttsHolder;
                if (ttsHolder != null) {
                    ttsHolder.textToSpeech.shutdown();
                    dispatchable.ttsHolder = null;
                }
                dispatchable.state = 6;
                dispatchable.queue.clear();
                dispatchable.activeRequest = null;
                return;
            default:
                // Resumes only from state 3 with items waiting. The state is set to 1 before the
                // queue is processed.
                if (dispatchable.state != 3) {
                    return;
                }
                if (!dispatchable.queue.isEmpty()) {
                    dispatchable.state = 1;
                    dispatchable.processQueue();
                    return;
                }
                return;
        }
    }
}
