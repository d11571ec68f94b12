package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.c0_2;

/**
 * Two-page fragment adapter.
 */
public class TabPagerAdapter extends c0_2 {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment t(int position) {

        return null;
    }

    @Override
    public int d() {

        return 2;
    }

}
