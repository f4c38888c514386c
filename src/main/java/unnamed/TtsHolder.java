package unnamed;

import android.speech.tts.TextToSpeech;

/**
 * The text-to-speech engine of a Dispatchable.
 */
public final class TtsHolder {
    public final TextToSpeech textToSpeech;

    public TtsHolder(TextToSpeech textToSpeech) {
        this.textToSpeech = textToSpeech;
    }
}
