package onlineexam;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;

/**
 * Pager with exactly two tabs, each built fresh on request.
 */
public class ExamPagerAdapter extends FragmentPagerAdapter {
    public ExamPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // number of pages
    @Override
    public int getCount() {
        // Must match the cases handled in getItem(); raising it without adding a case makes getItem() return
        // null.
        return 2;
    }

    // fragment shown on the given page
    @Override
    public Fragment getItem(int i) {
        // Positions outside 0 and 1 return null.
        switch (i) {
            case 0:
                return new FirstTabFragment();

            case 1:
                return new SecondTabFragment();
            default:
                return null;

        }
    }
}
