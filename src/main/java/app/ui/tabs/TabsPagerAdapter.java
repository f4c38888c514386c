/*
 * Supplies a ViewPager with its tabs: the count and titles come from a string array read once when
 * the class loads. Each position gets a new fragment, a SettingsFragment at the settings index and
 * a SinksFragment everywhere else.
 */
package app.ui.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.weltalor.WeltaLorApplication;
import app.weltalor.activities.MainActivity;
import app.weltalor.trial.R;

import unnamed.SettingsFragment;
import unnamed.SinksFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    public static final String[] menuTabs;
    static {
        // Runs at class load, so the application context must exist before this class is first
        // used.
        menuTabs = WeltaLorApplication.getAppContext().getResources().getStringArray(R.array.menu_tabs);
    }

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * One page per tab title: the settings at MainActivity.TAB_INDEX_SETTINGS, the receivers after it.
     */
    @Override
    public Fragment getItem(int position) {
        return position == MainActivity.TAB_INDEX_SETTINGS ? new SettingsFragment() : new SinksFragment();
    }

    @Override
    public int getCount() {
        return menuTabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuTabs[position];
    }

}
