/*
 * Feeds a pager two tabs, creating a new FirstTabFragment for index 0 and a new SecondTabFragment
 * for index 1; getCount keeps indices to those two, and any other index gets null.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;

import app.styles.FirstTabFragment;
import app.styles.SecondTabFragment;

public class TabPagerAdapter2 extends FragmentPagerAdapter {
    public TabPagerAdapter2(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0: return new FirstTabFragment();
            case 1:return  new SecondTabFragment();
        }
        return null;
    }
    @Override
    public int getCount() {
        return 2;
    }

}
