package unnamed;

import android.text.Editable;

public final class TextChangeListener implements TextWatcher2 {
    public final PopupMenuClickListener owner;

    public TextChangeListener(PopupMenuClickListener popupMenuClickListener) {
        owner = popupMenuClickListener;
    }

    @Override
    public void afterTextChanged(ChangeEvent event, Editable e) {
        ((SinkDevice) owner.payload).setAlias(e.toString());
    }
}
