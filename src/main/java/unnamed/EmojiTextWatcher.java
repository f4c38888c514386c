package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * TextWatcher that processes the editable text using EmojiCompat to update existing Emoji spans in
 * place.
 */
public final class EmojiTextWatcher implements TextWatcher {

    public ReProcessEmojiInitCallback initCallback;
    public final EditText editText;
    public boolean enabled;

    /**
     * Constructs the TextWatcher for the given EditText.
     *
     * @param editText EditText instance (cannot be null)
     */
    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    // no-op
    @Override
    public void afterTextChanged(final Editable s) {
    }

    // no-op
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {
        // Edit mode covers layout previews, where no processing is done.
        if (editText.isInEditMode() || !enabled) {
            return;
        }
        // Runs only once EmojiCompat exists and the text did not shrink; pure deletions are
        // skipped.
        if (EmojiCompat.sInstance != null && before <= count) {
            if (s instanceof Spannable) {
                final int loadState = EmojiCompat.getInstance().getLoadState();
                // States 0 and 3 fall through to register the callback below. Any state other than
                // 1 and those two returns.
                if (loadState != 0) {
                    if (loadState == 1) {
                        // Loaded: process the changed range right away
                        final Spannable spannable = (Spannable) s;
                        EmojiCompat.getInstance().process(spannable, start, start + count);
                        return;
                    }
                    if (loadState != 3) {
                        return;
                    }
                }
                // Not loaded yet: reprocess the text once loading finishes
                final EmojiCompat emojiCompat = EmojiCompat.getInstance();
                // One callback is created per watcher and reused across registrations.
                if (initCallback == null) {
                    initCallback = new ReProcessEmojiInitCallback(editText);
                }
                emojiCompat.registerInitCallback(initCallback);
            }
        }
    }

    /**
     * Reprocesses the whole text of the given EditText once EmojiCompat has loaded, keeping
     * the current selection.
     *
     * @param editText the editText being modified
     * @param emojiCompatLoadState the load state of EmojiCompat; only 1 (loaded) triggers
     * processing
     */
    public static void reprocess(final EditText editText, final int emojiCompatLoadState) {
        if (emojiCompatLoadState != 1) {
            return;
        }
        // Detached views are skipped.
        if (editText == null || !editText.isAttachedToWindow()) {
            return;
        }
        final Editable editableText = editText.getEditableText();
        // The selection is captured before processing and restored after it; each end is used only
        // when it is non-negative.
        final int selectionStart = Selection.getSelectionStart(editableText);
        final int selectionEnd = Selection.getSelectionEnd(editableText);
        final EmojiCompat emojiCompat = EmojiCompat.getInstance();
        // A null editable counts as length 0.
        final int length = editableText == null ? 0 : editableText.length();
        emojiCompat.process(editableText, 0, length);
        if (selectionStart >= 0 && selectionEnd >= 0) {
            Selection.setSelection(editableText, selectionStart, selectionEnd);
        } else if (selectionStart >= 0) {
            Selection.setSelection(editableText, selectionStart);
        } else if (selectionEnd >= 0) {
            Selection.setSelection(editableText, selectionEnd);
        }
    }
}
