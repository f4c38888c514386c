package unnamed;

import android.view.View;

import app.weltalor.WeltaLorApplication;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Answers the receiver's option dialogs: the rename input stores the new alias, the audio format
 * list stores the chosen codec (list position minus one, as the "default" entry comes first).
 */
public final class TextChangeListener implements MaterialDialog.InputCallback, MaterialDialog.ListCallbackSingleChoice {
    public final PopupMenuClickListener owner;

    public TextChangeListener(PopupMenuClickListener popupMenuClickListener) {
        owner = popupMenuClickListener;
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence input) {
        ((SinkDevice) owner.payload).setAlias(input.toString());
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        WeltaLorApplication.preferences.edit().putInt("deviceCodec" + ((SinkDevice) owner.payload).id, which - 1).apply();
        return true;
    }
}
