package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.ArrayDeque;

/**
 * Speaks the stream status ("accessibilitySpeakStreamStatus") for NotificationService: texts wait
 * in queue and are spoken one at a time on the main thread. state: 0 no engine, 1 speaking,
 * 2 engine starting, 3 idle with an engine, 6 shut down.
 */
public final class Dispatchable implements TextToSpeech.OnInitListener {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayDeque<String> queue = new ArrayDeque<>();
    public TtsHolder ttsHolder;
    public int state;
    public String activeRequest;

    public Dispatchable(Context context) {
        this.context = context;
    }

    @Override
    public void onInit(int status) {
        handler.post(new IntValueTask(this, status, 0));
    }

    /**
     * The engine's start result, on the main thread: on success waiting texts are spoken, else the
     * engine is dropped with them. Once shut down, a late engine is only released.
     */
    public void dispatch(int status) {
        if (state == 6) {
            if (ttsHolder != null) {
                ttsHolder.textToSpeech.shutdown();
                ttsHolder = null;
            }
            return;
        }
        if (status == TextToSpeech.SUCCESS) {
            ttsHolder.textToSpeech.setOnUtteranceProgressListener(new TtsProgressListener(this));
            state = 1;
            processQueue();
        } else {
            ttsHolder.textToSpeech.shutdown();
            ttsHolder = null;
            queue.clear();
            state = 0;
        }
    }

    /**
     * Queues a text on the main thread: starts the engine if there is none, or wakes an idle one.
     */
    public void speak(String text) {
        handler.post(() -> {
            queue.add(text);
            if (state == 0) processQueue(); else new TtsTaskRunnable(this, 1).run();
        });
    }

    /**
     * Starts the engine if there is none, else speaks the next waiting text, or goes idle.
     */
    public void processQueue() {
        if (ttsHolder == null) {
            state = 2;
            ttsHolder = new TtsHolder(new TextToSpeech(context, this));
            return;
        }
        activeRequest = queue.poll();
        if (activeRequest == null) {
            state = 3;
            return;
        }
        ttsHolder.textToSpeech.speak(activeRequest, TextToSpeech.QUEUE_ADD, null, String.valueOf(activeRequest.hashCode()));
    }
}
