package unnamed;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the Locale/Tasker plug-in edit screens. Leaving the screen saves the setting in the
 * subclass's finish; the Cancel item sets canceled first, so finish returns no result and the host
 * keeps its previous setting.
 */
public abstract class PluginActivity extends Activity {
    public boolean canceled;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, android.R.id.closeButton, Menu.NONE, android.R.string.cancel)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.closeButton) {
            canceled = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
