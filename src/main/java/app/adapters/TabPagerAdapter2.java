package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.c0_2;
import androidx.fragment.app.x_2;

import app.styles.FirstTabFragment;
import app.styles.SecondTabFragment;

/**
 * Two-tab pager adapter.
 */
public class TabPagerAdapter2 extends c0_2 {
    public TabPagerAdapter2(x_2 fm) {
        super(fm);
    }
    @Override
    public Fragment t(int i) {
        switch (i) {
            case 0: return new FirstTabFragment();
            case 1:return  new SecondTabFragment();
        }
        return null;
    }
    @Override
    public int d() {
        // Must match the number of cases above.
        return 2;
    }

}
