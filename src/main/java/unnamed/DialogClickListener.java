/*
 * Opens one of two settings dialogs, chosen by mode: mode 0 edits the HTTP sink port and any other
 * mode edits the default track name. The fragment and the prefilled text come from the
 * constructor. Results flow back through the fragment, either by bindHttpSinkPort after the port
 * is stored or through a SettingsCallbacks given to the input dialog.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.MaterialDialog;

public final class DialogClickListener implements View.OnClickListener {
   public final int mode;
   public final SettingsFragment owner;
   public final String value;

   public DialogClickListener(SettingsFragment fragment, String text, int mode) {
      this.mode = mode;
      this.owner = fragment;
      this.value = text;
   }

   @Override
   public final void onClick(View view) {
      int mode = this.mode;
      String value = this.value;
      SettingsFragment fragment = this.owner;
      switch(mode) {
      case 0: {
         String[] titles = SettingsFragment.accordionTitles;
         // A one-element array lets the OK lambda read the flag that PortTextWatcher updates. It
         // starts true, so pressing OK on unedited text stores the prefilled value as the port.
         boolean[] valid = {true};
         View dialogView = View.inflate(fragment.getContext(), R.layout.dialog_edit_http_sink_port, null);
         EditText portText = (EditText)dialogView.findViewById(R.id.port);
         portText.setText(value);
         MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.getContext());
         builder.title(R.string.title_http_sink_port_setting);
         builder.customView(dialogView, false);
         builder.positiveText(R.string.dialog_ok);
         builder.negativeText(R.string.dialog_cancel);
         // OK stores the port only while the watcher judges it valid; the HTTP sink reads it when
         // its server starts.
         builder.onPositive((shown, which) -> {
            if (valid[0]) {
               WeltaLorApplication.preferences.edit().putInt("http_sink_port", Integer.parseInt(portText.getText().toString().trim())).apply();
               fragment.bindHttpSinkPort();
            }
         });
         MaterialDialog dialog = builder.show();
         // The watcher is attached only after show() because it needs the dialog that show()
         // returns.
         portText.addTextChangedListener(new PortTextWatcher(fragment, valid, portText, dialog));
         return;
      }
      default: {
         String[] titles = SettingsFragment.accordionTitles;
         Context context;
         MaterialInputDialogBuilder builder = new MaterialInputDialogBuilder(context = fragment.requireContext());
         builder.title = context.getText(R.string.dialog_default_track_name_title);
         // Accepts 0 to 50 characters, so an empty name passes; the hint shows the app name when
         // the field is blank.
         builder.setLengthRange(0, 50);
         builder.hint = WeltaLorApplication.getAppContext().getString(R.string.app_name);
         builder.text = value;
         builder.callback = new SettingsCallbacks(fragment);
         builder.buildDialog();
         return;
      }
      }
   }
}
