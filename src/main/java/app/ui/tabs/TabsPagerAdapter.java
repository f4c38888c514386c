package app.ui.tabs;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import b.l.b.f0;
import b.l.b.k0;

public class TabsPagerAdapter extends k0 {

    /**
     * Read once when the class loads, so the application context must already exist.
     */
    public static final String[] menuTabs;
    static {
        menuTabs = WeltaLorApplication.getAppContext().getResources().getStringArray(R.array.menu_tabs);
    }

    public TabsPagerAdapter(f0 fm) {
        super(fm);
    }

}
